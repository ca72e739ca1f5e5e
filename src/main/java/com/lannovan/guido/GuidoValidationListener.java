/*
 * Listener type, within the GuidoEventListener family, that receives GuidoValidationEvent.
 */
package com.lannovan.guido;

/**
 * Listener told when an object is being validated, e.g. before a form is applied.
 */
public interface GuidoValidationListener extends GuidoEventListener
{
	public void guidoValidationEvent(GuidoValidationEvent event);
}
