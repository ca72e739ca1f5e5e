/*
 * Event whose source is the object that changed, passed to that object's dependents.
 */
package com.lannovan.guido;

import java.util.EventObject;

/**
 * Sent to the dependents of an object when that object has changed. The source is the changed
 * object.
 */
public class GuidoDependencyEvent extends EventObject
{
	public GuidoDependencyEvent(Object source)
	{
		super(source);
	}
}
