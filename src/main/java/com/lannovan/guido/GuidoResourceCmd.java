/*
 * A Tcl command whose only subcommand, get, returns the named resource from the shared
 * ClientManager as a Tcl string. Fewer than three words, or any other subcommand, raise an
 * invalid-signature error.
 */
package com.lannovan.guido;

import com.lannovan.client.ClientManager;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;
import tcl.lang.TclString;

public class GuidoResourceCmd implements Command {
    public void cmdProc(
		Interp interp,
		TclObject[] argv)
        throws TclException {

		if (argv.length < 3)
			throw new GuidoInvalidSignatureException(
				interp, 
				"GuidoResource", "name {command body}");

		String function = argv[1].toString();
		if (function.equals("get")) {
			ClientManager cm = ClientManager.getSharedInstance();
			// Only argv[2] is used; extra words are ignored.
			interp.setResult(TclString.newInstance(cm.getResource(argv[2].toString())));
			return;
		}

		throw new GuidoInvalidSignatureException(
			interp, 
			"GuidoResource", "name {command body}");
	}
}
