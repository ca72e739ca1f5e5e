/*
 * Tracks the current selection context from keyboard focus. A listener on the permanent focus
 * owner walks up from the focused component to the nearest Guido object that names a context, and
 * any change of context is passed to every registered listener. Separately, the class keeps a
 * most-recent-first list of at most ten server commands, each as an action that reruns it through
 * ClientManager.
 */
package com.lannovan.selection;

import com.lannovan.client.ClientManager;
import com.lannovan.guido.GuidoUIObject;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;

/**
 * Follows which selection list the user works with: the selection context is the name of that
 * list ("graphics", "navigator"...). A Guido object names its context in its Guido property
 * "lannovan.SelectionContext"; when the focus moves into it (or into a component inside it) that
 * context becomes current and the listeners are told.
 * <p>
 * It also keeps the server commands used last, for the context menu.
 */
public class SelectionContextManager
{
	public static final String CONTEXT_PROPERTY = "lannovan.SelectionContext";

	// how many recent commands are kept
	private static final int MRU_SIZE = 10;

	public interface ContextChangeListener
	{
		public void contextChanged(String newContext);
	}

	/**
	 * A recently used server command, which runs it again.
	 */
	public static class NamedAction extends AbstractAction
	{
		private final String command;

		public NamedAction(String command) {
			// The command text also serves as the action's name, so it is what a menu shows.
			super(command);
			this.command = command;
		}

		public void actionPerformed(ActionEvent e) {
			ClientManager.getSharedInstance().invokeServerCommand(command);
		}
	}

	private String context = null;
	private Vector<ContextChangeListener> listeners = new Vector<ContextChangeListener>();
	// the most recent first
	private LinkedList<NamedAction> recentCommands = new LinkedList<NamedAction>();

	/**
	 * Starts following the focus of the current keyboard focus manager.
	 */
	public SelectionContextManager() {
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener(
			"permanentFocusOwner", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent event) {
					// When focus leaves the application the new value is null and is ignored, so
					// the last context stays current.
					if (event.getNewValue() instanceof Component)
						focusChanged((Component)event.getNewValue());
				}
			});
	}

	public void addChangeListener(ContextChangeListener listener) {
		listeners.add(listener);
	}

	/**
	 * @return the recent server commands, the most recent first
	 */
	public synchronized List<NamedAction> getMRUList() {
		return new ArrayList<NamedAction>(recentCommands);
	}

	/**
	 * Put the server command at the head of the recent commands.
	 */
	public synchronized void addRecentCommand(String command) {
		// An earlier entry for the same command is removed so that each command appears once. The
		// break right after remove ends the loop before the iterator is used again.
		for (NamedAction action : recentCommands) {
			if (action.command.equals(command)) {
				recentCommands.remove(action);
				break;
			}
		}
		recentCommands.addFirst(new NamedAction(command));
		// Adding an eleventh distinct command drops the oldest one from the tail.
		if (recentCommands.size() > MRU_SIZE)
			recentCommands.removeLast();
	}

	private void focusChanged(Component focused) {
		for (Component c = focused; c != null; c = c.getParent()) {
			// The search goes outward from the focused component. A Guido object without the
			// property does not stop it, and if no object names a context, the current one is
			// kept.
			if (c instanceof GuidoUIObject) {
				Object newContext = ((GuidoUIObject)c).getGuidoProperty(CONTEXT_PROPERTY);
				if (newContext != null) {
					setContext(newContext.toString());
					return;
				}
			}
		}
	}

	private void setContext(String newContext) {
		// Only the compare-and-set is locked. Listeners are called outside the lock on a snapshot
		// array, so a listener may add listeners without affecting this round. The first context
		// always counts as a change, because context starts as null.
		synchronized (this) {
			if (newContext.equals(context))
				return;
			context = newContext;
		}
		for (ContextChangeListener listener : listeners.toArray(new ContextChangeListener[0]))
			listener.contextChanged(newContext);
	}
}
