/*
 * Callback interface through which a dependent object hears that an object it depends on has
 * changed.
 */
package com.lannovan.guido;

/**
 * Listener told when an object this one depends on has changed (see
 * GuidoUIObject.setDependent).
 */
public interface GuidoDependencyListener extends GuidoEventListener
{
	public void guidoDependencyEvent(GuidoDependencyEvent event);
}
