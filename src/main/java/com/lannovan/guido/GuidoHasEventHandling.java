/*
 * Event plumbing of a Guido object. Implementers such as GuidoLabel forward every call to the
 * GuidoEventHandler that getGuidoEventHandler returns, so listeners added here and events fired
 * here all meet in that one handler.
 */
package com.lannovan.guido;

/**
 * An object whose Guido events (actions, validation) reach registered listeners and Tcl
 * callbacks through its GuidoEventHandler.
 */
public interface GuidoHasEventHandling
{
	/**
	 * Add a listener; action, dependency and validation listeners are told apart by type.
	 */
	public void addGuidoListener(GuidoEventListener l);

	public void removeGuidoListener(GuidoEventListener l);

	/**
	 * Notify all listeners that have registered for GuidoActionEvents of the given type
	 * ("initial", "final", "valueChanged", "stateChanged", ...).
	 */
	public void fireGuidoActionEvent(String type);

	/**
	 * Notify all listeners that have registered for GuidoValidationEvents.
	 */
	public void fireGuidoValidationEvent();

	public GuidoEventHandler getGuidoEventHandler();
}
