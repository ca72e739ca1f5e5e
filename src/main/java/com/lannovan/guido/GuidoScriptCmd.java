/*
 * A Tcl command that takes a script name and optional extra words. Building the GuidoScript runs
 * the script immediately. The object is then returned as the command result and queued for cleanup
 * when the interpreter is a GuidoInterp.
 */
package com.lannovan.guido;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.ReflectObject;
import tcl.lang.TclException;
import tcl.lang.TclObject;

public class GuidoScriptCmd implements Command {

	public void cmdProc(
		Interp interp,
		TclObject[] argv)
		throws TclException {

		if (argv.length < 2)
			throw new GuidoInvalidSignatureException(interp, "GuidoScript", "{command body}");

		GuidoScript script = null;

		TclObject name = argv[1];
		if (argv.length == 2) {
			script = new GuidoScript(interp, name);
		} else {
			String args = argv[2].toString();
			// Joins the extra words with single spaces; "GuidoScript s a b c" passes "a b c".
			for (int i = 3; i < argv.length; i++) {
				args += " ";
				args += argv[i].toString();
			}

			script = new GuidoScript(interp, name, args);
		}

		interp.setResult(ReflectObject.newInstance(interp, script.getClass(), script));

    // Reached only if the script ran without throwing, so a failed script is never queued.
    if (interp instanceof GuidoInterp) 
      ((GuidoInterp)interp).queueForCleanup(script);
	}
}
