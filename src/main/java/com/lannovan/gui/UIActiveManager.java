/*
 * A static counter records how deeply form showings are nested, and only the first and last
 * transitions touch components. Registered components sit in a weak map, while their saved states
 * sit in a plain map that holds them strongly until the interface is active again. Every enable
 * change is handed to SwingTools.invokeLaterIfNeeded instead of being made directly, but the
 * current state is read at once on the calling thread. All entry points are synchronized on the
 * class, so the counter and both maps change together.
 */
package com.lannovan.gui;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the user interface inactive while forms are shown. Every form shown calls nestedDisableUI
 * and every form hidden calls nestedEnableUI; while at least one form is shown the registered
 * components (menu items, combo boxes marked "setUIActive") are disabled, and each gets back the
 * state it had when the first form came up.
 */
public class UIActiveManager
{
	/**
	 * Registered components. The keys are held weakly so a registration never keeps a discarded
	 * component alive.
	 */
	private static WeakHashMap<UIActivationListener, Boolean> components =
		new WeakHashMap<UIActivationListener, Boolean>();

	/**
	 * Enabled state of each component at the moment the interface was made inactive.
	 */
	private static Map<UIActivationListener, Boolean> savedStates =
		new HashMap<UIActivationListener, Boolean>();

	/**
	 * Nesting depth of nestedDisableUI calls not yet matched by nestedEnableUI; zero means the
	 * interface is active.
	 */
	private static int disableCount = 0;

	private UIActiveManager()
	{
	}

	/**
	 * @return true while no form holds the user interface inactive
	 */
	public static synchronized boolean isUIActive()
	{
		return disableCount == 0;
	}

	/**
	 * A component registered while the interface is inactive is disabled at once.
	 */
	public static synchronized void registerComponent(final UIActivationListener component)
	{
		// A repeated registration is ignored, so the state saved for a component is never
		// overwritten by its already-disabled state.
		if (component == null || components.containsKey(component))
		{
			return;
		}
		components.put(component, Boolean.TRUE);
		if (disableCount > 0)
		{
			// The state is saved before the disable is queued, so the last nestedEnableUI restores
			// what the component had.
			savedStates.put(component, Boolean.valueOf(component.isEnabled()));
			setEnabledLater(component, false);
		}
	}

	/**
	 * A component deregistered while the interface is inactive gets its saved state back.
	 */
	public static synchronized void deregisterComponent(UIActivationListener component)
	{
		if (component == null)
		{
			return;
		}
		components.remove(component);
		// Removing the saved state stops the final nestedEnableUI from changing a component that
		// is no longer registered.
		Boolean saved = savedStates.remove(component);
		if (saved != null)
		{
			setEnabledLater(component, saved.booleanValue());
		}
	}

	/**
	 * Makes the interface inactive; calls nest, so only the first disables the components.
	 */
	public static synchronized void nestedDisableUI()
	{
		disableCount++;
		if (disableCount == 1)
		{
			Messager.debug("UIActiveManager: user interface inactive");
			for (UIActivationListener component : components.keySet())
			{
				// The state is read now, while the disable itself is only queued.
				savedStates.put(component, Boolean.valueOf(component.isEnabled()));
				setEnabledLater(component, false);
			}
		}
	}

	/**
	 * Undoes one nestedDisableUI; the last one gives every component its saved state back. An
	 * unmatched call is ignored.
	 */
	public static synchronized void nestedEnableUI()
	{
		// This keeps the count from going negative, which would otherwise make isUIActive report
		// false with no form shown.
		if (disableCount == 0)
		{
			return;
		}
		disableCount--;
		if (disableCount == 0)
		{
			Messager.debug("UIActiveManager: user interface active");
			for (Map.Entry<UIActivationListener, Boolean> entry : savedStates.entrySet())
			{
				setEnabledLater(entry.getKey(), entry.getValue().booleanValue());
			}
			// Clearing the saved states makes the next disable cycle save fresh states.
			savedStates.clear();
		}
	}

	private static void setEnabledLater(final UIActivationListener component, final boolean enabled)
	{
		SwingTools.invokeLaterIfNeeded(new Runnable()
			{
				public void run()
				{
					component.setEnabled(enabled);
				}
			});
	}
}
