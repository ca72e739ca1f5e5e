package com.lannovan.gui;

import com.lannovan.client.ClientManager;
import com.lannovan.guido.Guido;
import com.lannovan.guido.GuidoBrowser;
import com.lannovan.guido.GuidoForm;
import com.lannovan.guido.GuidoObjectHelper;
import com.lannovan.guido.GuidoUIObject;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.util.HashSet;

import javax.swing.DefaultFocusManager;

/**
 * This is an overload of <code>DefaultFocusManager</code> specific to Lannovan
 * needs.  Focus traversal follows the next/previous focus targets configured in Guido,
 * skipping components that do not accept input, and falls back to the default
 * traversal otherwise.  When disabled, the accessor methods all return <code>null</code>.
 */
public class LannovanFocusManager extends DefaultFocusManager {
	boolean isDisabled;
	/**
	 * Sets whether the Focus Manager is enabled.
	 * @param flag	<code>true</code> to enable the Focus Manager (default), <code>false</code> to disable.
	 */
    public void setEnabled(boolean flag) {
    	// Stored inverted so the default false value of the field means enabled.
    	isDisabled = ! flag;
    }

    /**
     * Private helper method to obtain internal field components as needed when a target is specified by name.
     * @return	the core focus target for Guido browser objects; otherwise the input component.
     */
    private Component getComponentToFocus(Component c) {
        if (c != null && c instanceof GuidoBrowser) {
            GuidoBrowser gb = (GuidoBrowser)c;
            c = gb.getBrowserField();
        }
        return c;
    }

    /**
     * Private helper method to locate component with desired name.
     * @param aContainer	the container where we should start a search for components
     * @param name	the name of the desired component
     * @return	the found component
     */
    private Component findComponentByName(Container aContainer, String name) {
        // Searches the container and then each ancestor in turn, so a name can refer to a
        // component outside aContainer. The tree lock keeps the hierarchy from changing meanwhile.
        synchronized(aContainer.getTreeLock()) {
            Component result = null;
            for (Container parent = aContainer; parent != null; parent = parent.getParent()) {
                result = Guido.getComponentByName(parent, name);
                if (result != null) break;
            }
            return getComponentToFocus(result);
        }
    }
    /**
     * Private helper method to test component acceptability for focus targeting.
     * @param c	the component to test
     * @return	<code>true</code> if the component is acceptable for targeting, otherwise <code>false</code>.
     */
    private boolean acceptable(Component c) {
    	boolean accept = true;
    	if (c==null) accept = false;
    	else if (c instanceof GuidoUIObject) {
    		GuidoUIObject g = (GuidoUIObject)c;
    		if (!g.isInputAllowed()) accept = false;
    	}
    	// Besides the Swing focus rules, a Guido object must also currently allow input.
    	return accept && c.isFocusable() && c.isVisible() && c.isEnabled();
    }

    /**
     * Equivalent to <code>DefaultFocusManager.getComponentAfter( aContainer, aComponent)</code>
     */
    public Component getComponentAfter(Container aContainer, Component originalComponent) {
    	// The Guido focus chain is followed, and the default successor is used wherever no target
    	// is named or the name is not found. The visited set ends the walk on a cycle. If no
    	// acceptable component turns up, the default successor of the original is returned.
    	if (isDisabled) return null;
    	Component aComponent = originalComponent;
    
        /* Lets remember our starting point so that we can avoid an
         * infinite loop.
         */
        HashSet visited = new HashSet();

        do {
        	visited.add(aComponent);
            String nextName = GuidoObjectHelper.getNextFocusableComponentName(aComponent);
            Component nextComponent = null;
            if (nextName != null) nextComponent = findComponentByName(aContainer, nextName);
            if (nextComponent == null) {
	            try {
	                // The default manager may reject the component; the exception is treated as
	                // "no successor", which ends the walk.
	                nextComponent = super.getComponentAfter(aContainer, aComponent);
	            } catch (IllegalArgumentException exception) {
	            }
            }
            aComponent = nextComponent;
        } while (! (aComponent == null || visited.contains(aComponent) || acceptable(aComponent)));
        if (! acceptable(aComponent)) {
        	aComponent = super.getComponentAfter(aContainer, originalComponent);
        }
        return aComponent;
    }

    /**
     * Equivalent to <code>DefaultFocusManager.getComponentBefore( aContainer, aComponent)</code>
     */
    public Component getComponentBefore(Container aContainer, Component originalComponent) {
    	if (isDisabled) return null;
    	Component aComponent = originalComponent;

        /* Lets remember our starting point so that we can avoid an
         * infinite loop.
         */
        HashSet visited = new HashSet();

        do {
        	visited.add(aComponent);
            Component prevComponent = GuidoObjectHelper.getPrevFocusableComponent(aComponent);
            if (prevComponent == null) {
            	prevComponent = super.getComponentBefore(aContainer, aComponent);
            }
            aComponent = prevComponent;
        } while (! (aComponent == null || visited.contains(aComponent) || acceptable(aComponent)));
        if (! acceptable(aComponent)) {
        	aComponent = super.getComponentBefore(aContainer, originalComponent);
        }
        return aComponent;
    }

    /**
     * Equivalent to <code>DefaultFocusManager.getFirstComponent( aContainer)</code>
     */
    public Component getFirstComponent(Container aContainer) {
    	if (isDisabled) return null;
        Component result = null;
        GuidoForm form = Guido.getForm(aContainer);
        if (form != null) {
            String nextName = GuidoObjectHelper.getNextFocusableComponentName(form);
            // The form's configured first target is used as is, without the acceptable() check the
            // traversal methods apply.
            if (nextName != null) result = findComponentByName(aContainer, nextName);
        }
        if (result == null) {
            result = super.getFirstComponent(aContainer);
        }
        return result;
    }

    /**
     * Equivalent to <code>DefaultFocusManager.getLastComponent( aContainer)</code>
     */
    public Component getLastComponent(Container aContainer) {
    	if (isDisabled) return null;
        return super.getLastComponent(aContainer);
    }
    public void processKeyEvent(java.awt.Component focusedComponent, java.awt.event.KeyEvent event) {
		// While a macro is paused, any key press other than Shift, Caps Lock, Ctrl, Alt or Tab
		// cancels the pause and is swallowed. These keys and all other event types reach normal
		// handling.
		if (ClientManager.getSharedInstance().macroIsPaused()) {
			if (event.getID()==KeyEvent.KEY_PRESSED) {
        		switch (event.getKeyCode()) {
        		case KeyEvent.VK_SHIFT:
        		case KeyEvent.VK_CAPS_LOCK:
        		case KeyEvent.VK_CONTROL:
				case KeyEvent.VK_ALT:
				case KeyEvent.VK_TAB:
					break;
				default:
					// unpause the macro and consume the event so Swing doesn't
					// do anything with it
					ClientManager.getSSIGUIChannel().macroCancelPause();
					event.consume();
					return;
		        }
			}
		}

		super.processKeyEvent(focusedComponent, event);
	}
}
