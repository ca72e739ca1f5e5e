package com.lannovan.guido;

import tcl.lang.Interp;
import tcl.lang.TCL;
import tcl.lang.TclException;

/**
 * This is an exception to be thrown (by print out into the interpreter) when a valid syntactical tclobject form
 * is entered in an invalid context.  For eg. all GDS method calls are invalid outside a script body.
 */

public class GuidoInvalidContextException extends TclException
{
	public GuidoInvalidContextException(Interp interp, String cmdName, String contextName)
	{
		// Sets the completion code to error. The message goes into the result only when there is
		// an interpreter.
		super(TCL.ERROR);
		if (interp != null) {
			String s = "GuidoError: Invalid context for " + cmdName + ". " + "Cannot use " + cmdName
					+ " outside a " + contextName + " body.";
			interp.setResult(s);
		}
	}
}
