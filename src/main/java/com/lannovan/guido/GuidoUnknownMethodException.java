/*
 * A Tcl error raised when a Guido object receives a method name that its handlers do not
 * recognize. It carries TCL.ERROR as its completion code and, when an interpreter is given, writes
 * a readable message into that interpreter's result.
 */
package com.lannovan.guido;

import tcl.lang.Interp;
import tcl.lang.TCL;
import tcl.lang.TclException;

/**
 * This is an exception to be thrown (by print out into the interpreter) when a method is called
 * on a Guido object that none of its method handlers knows.
 */
public class GuidoUnknownMethodException extends TclException
{
	/**
	 * @param interp the interpreter that gets the message, may be null
	 * @param type the Guido type, e.g. "GuidoPanel"
	 * @param objectName the name of the object the method was called on
	 * @param methodName the unknown method
	 */
	public GuidoUnknownMethodException(Interp interp, String type, String objectName, String methodName)
	{
		// Sets the completion code to error. The message goes into the result only when there is
		// an interpreter.
		super(TCL.ERROR);
		if (interp != null)
		{
			// For type "GuidoPanel", object "p1" and method "foo", the result reads: GuidoError:
			// Unknown method "foo" for GuidoPanel "p1".
			interp.setResult("GuidoError: Unknown method \"" + methodName + "\" for " + type + " \"" + objectName + "\".");
		}
	}
}
