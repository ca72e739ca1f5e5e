/*
 * An EventObject with no extra fields; the validated object is carried as the source.
 */
package com.lannovan.guido;

import java.util.EventObject;

/**
 * Sent to the validation listeners of an object when it is validated. The source is the object.
 */
public class GuidoValidationEvent extends EventObject
{
	public GuidoValidationEvent(Object source)
	{
		super(source);
	}
}
