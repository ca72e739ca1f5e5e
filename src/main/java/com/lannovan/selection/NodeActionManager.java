/*
 * Holds the registered node actions by name, each with its conditions and a temporary flag, and
 * synchronizes every access on the manager. registerAction adds or replaces an action,
 * clearTemporaryActions drops the temporary ones, and getActionNamesFor filters the actions with
 * ActionConditions.holdFor for a given selection.
 */
package com.lannovan.selection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * The node actions known to the client, each with the conditions under which it applies. The
 * server registers them on the SELECTION channel; temporary ones are dropped when the server
 * clears them.
 */
public class NodeActionManager {

	/**
	 * Set by every constructor call, so getInstance returns null until a manager is made.
	 */
	private static NodeActionManager instance = null;

	private static class Entry {
		final ActionConditions conditions;
		final NodeAction action;
		final boolean temporary;

		Entry(ActionConditions conditions, NodeAction action, boolean temporary) {
			this.conditions = conditions;
			this.action = action;
			this.temporary = temporary;
		}
	}

	// by action name, in the order registered
	private LinkedHashMap<String, Entry> actions = new LinkedHashMap<String, Entry>();

	/**
	 * The last one made is the one getInstance returns.
	 */
	public NodeActionManager() {
		instance = this;
	}

	public static NodeActionManager getInstance() {
		return instance;
	}

	/**
	 * Register the action, replacing one of the same name.
	 */
	public synchronized void registerAction(ActionConditions conditions, NodeAction action,
			boolean isTemporary) {
		// Replacing an action under an existing name keeps that name's position in the
		// LinkedHashMap, so listings follow the order of first registration. The conditions must
		// not be null, because getActionNamesFor calls holdFor on them.
		actions.put(action.getName(), new Entry(conditions, action, isTemporary));
	}

	public synchronized void clearTemporaryActions() {
		// Removal goes through the iterator, because removing from the map directly while looping
		// would throw ConcurrentModificationException.
		for (Iterator<Entry> it = actions.values().iterator(); it.hasNext();) {
			if (it.next().temporary)
				it.remove();
		}
	}

	/**
	 * @return the action registered under the name, or null
	 */
	public synchronized NodeAction getAction(String name) {
		Entry entry = actions.get(name);
		return (entry == null) ? null : entry.action;
	}

	/**
	 * @param list The selection, may be null
	 * @return the names of the actions whose conditions hold for the selection
	 */
	public synchronized Collection<String> getActionNamesFor(SelectionList list) {
		// A new list is returned, so callers can use it after the lock is released.
		ArrayList<String> names = new ArrayList<String>();
		for (Entry entry : actions.values()) {
			if (entry.conditions.holdFor(list))
				names.add(entry.action.getName());
		}
		return names;
	}
}
