/*
 * Turns a wrong argument count into a Tcl error. It writes the usage message into the interpreter
 * result and carries the TCL.ERROR completion code. One constructor serves commands and one serves
 * object methods; both build their text through join.
 */
package com.lannovan.guido;

import tcl.lang.Interp;
import tcl.lang.TCL;
import tcl.lang.TclException;

/**
 * This is an exception to be thrown (by print out into the interpreter) when a Guido command or
 * object method is called with the wrong arguments. The message gives the expected form, in the
 * manner of Tcl's own "wrong # args" errors.
 */
public class GuidoInvalidSignatureException extends TclException
{
	/**
	 * For a Guido command, e.g. GuidoFrame: 'wrong # args: should be "GuidoFrame name {command
	 * body}"'.
	 */
	public GuidoInvalidSignatureException(Interp interp, String cmdName, String signature)
	{
		// Sets the completion code to error. The message goes into the result only when there is
		// an interpreter.
		super(TCL.ERROR);
		// A null interpreter still yields the error code, but the result is left untouched.
		if (interp != null)
		{
			interp.setResult("wrong # args: should be \"" + join(cmdName, signature) + "\"");
		}
	}

	/**
	 * For an object method: 'wrong # args: should be "main_frame setLabel text" (GuidoFrame)'.
	 * The signature comes from Guido.getMethodSignature and may be empty for a method without
	 * arguments.
	 */
	public GuidoInvalidSignatureException(Interp interp, String methodName, String type, String objectName, String signature)
	{
		super(TCL.ERROR);
		if (interp != null)
		{
			interp.setResult("wrong # args: should be \"" + join(objectName + " " + methodName, signature) + "\" (" + type + ")");
		}
	}

	private static String join(String head, String signature)
	{
		// An empty signature drops the trailing space. For example "main_frame setNoMLT" with ""
		// gives "main_frame setNoMLT", not "main_frame setNoMLT ".
		if (signature == null || signature.length() == 0)
		{
			return head;
		}
		return head + " " + signature;
	}
}
