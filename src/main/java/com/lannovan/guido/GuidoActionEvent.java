/*
 * Carries one named Guido action to listeners. The constructor passes the source to EventObject
 * and keeps the cause, the action name and the item. Only the action name has a getter, and
 * toString prints all four.
 */
package com.lannovan.guido;

import java.util.EventObject;

/**
 * A Guido action: a named change on a Guido object ("initial", "final", "valueChanged",
 * "stateChanged", "focusGained", ...), possibly caused by a Swing or AWT event, and possibly about
 * one item of the object, such as a tree node.
 */
public class GuidoActionEvent extends EventObject
{
	private EventObject cause = null;
	private String actionType = null;
	private Object item = null;

	/**
	 * @param source the object that fires the event
	 * @param cause the event behind the action, or null
	 * @param actionType the action name
	 * @param item what the action is about: the Guido object itself, or one of its items
	 */
	public GuidoActionEvent(Object source, EventObject cause, String actionType, Object item)
	{
		super(source);
		this.cause = cause;
		this.actionType = actionType;
		this.item = item;
	}

	public String getActionType()
	{
		return actionType;
	}

	/**
	 * Shows the action type, the item and the causing event, if any.
	 */
	public String toString()
	{
		StringBuffer details = new StringBuffer();
		details.append("(" + getClass().getName() + ")");
		details.append("[action=" + actionType);
		// A GuidoObject item is printed by its getName rather than its own toString, any other
		// non-null item by toString, and a null item is left out.
		if (item instanceof GuidoObject)
		{
			details.append(",object=" + ((GuidoObject)item).getName());
		}
		else if (item != null)
		{
			details.append(",item=" + item);
		}
		if (cause != null)
		{
			// Only the class name of the cause is printed, never its contents.
			details.append(",cause=" + cause.getClass().getName());
		}
		details.append("]");
		return details.toString();
	}
}
