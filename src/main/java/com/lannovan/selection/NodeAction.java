/*
 * Base class for a named action on a selection list. Subclasses carry out applyTo asynchronously
 * and return a future. The name is the key under which NodeActionManager registers the action and
 * looks it up.
 */
package com.lannovan.selection;

import java.util.concurrent.Future;

/**
 * An action on the nodes of a selection list, e.g. one the server registered for the nodes
 * of some types. It is offered in the context menu when its conditions hold for the selection.
 */
public abstract class NodeAction {

	private final String name;
	private final String caption;

	/**
	 * @param name The name the action is registered and invoked by
	 * @param caption The text the action is shown with
	 */
	public NodeAction(String name, String caption) {
		this.name = name;
		this.caption = caption;
	}

	public String getName() {
		return name;
	}

	/**
	 * Apply the action to the nodes of the list.
	 * @return completes when the action has been carried out
	 */
	public abstract Future<Object> applyTo(SelectionList list);

	public String toString() {
		return "NodeAction[name=" + name + ",caption=" + caption + "]";
	}
}
