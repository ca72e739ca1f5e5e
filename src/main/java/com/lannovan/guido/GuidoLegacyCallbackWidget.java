/*
 * Defines the switches a widget exposes for running old-style JaclObject callbacks, one setter and
 * getter pair per callback kind. The flags are read back by whatever code fires the callbacks.
 */
package com.lannovan.guido;

/**
 * A widget that can also run the old-style JaclObject callbacks. Each flag is switched on by the
 * matching Tcl method (setLegacyAction, setLegacyDependency, ...; see
 * GuidoObjectHelper.processLegacyCallbackMethods).
 */
public interface GuidoLegacyCallbackWidget extends GuidoWidget
{
	/**
	 * Each setter only stores the switch for its callback kind, and the matching getter reports
	 * it.
	 */
	public void setLegacyAction(boolean flag);

	public boolean getLegacyAction();

	public void setLegacyDependency(boolean flag);

	public boolean getLegacyDependency();

	public void setLegacyValidation(boolean flag);

	public boolean getLegacyValidation();

	public void setLegacyFocusGainedAction(boolean flag);

	public boolean getLegacyFocusGainedAction();

	public void setLegacyFocusLostAction(boolean flag);

	public boolean getLegacyFocusLostAction();
}
