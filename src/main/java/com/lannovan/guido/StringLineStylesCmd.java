/*
 * A Tcl command taking a name and a body, which builds a StringLineStyles from them with the
 * interpreter and returns it wrapped as a reflect object.
 */
package com.lannovan.guido;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.ReflectObject;
import tcl.lang.TclException;
import tcl.lang.TclObject;

public class StringLineStylesCmd implements Command {

	public StringLineStylesCmd() {}

	public void cmdProc(Interp interp, TclObject argv[]) throws TclException {
		// Exactly three words are required, the command word, name and body.
		if (argv.length != 3)
			throw new GuidoInvalidSignatureException(interp, "StringLineStyles",
					"name {command body}");

		String name = argv[1].toString();
		TclObject body = argv[2];

		StringLineStyles stringLineSC = new StringLineStyles(interp, name, body);
		interp.setResult(ReflectObject.newInstance(interp, stringLineSC.getClass(),
				stringLineSC));
	}

}
