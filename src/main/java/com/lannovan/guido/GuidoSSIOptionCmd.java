/*
 * A Tcl command that reads and writes client options. It supports get, set and status_set on a
 * named option, and macro, which reports whether a macro is playing. Each subcommand requires an
 * exact word count.
 */
package com.lannovan.guido;

import com.lannovan.client.ClientManager;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclBoolean;
import tcl.lang.TclException;
import tcl.lang.TclObject;
import tcl.lang.TclString;

public class GuidoSSIOptionCmd implements Command {
    public void cmdProc(
		Interp interp,
		TclObject[] argv)
        throws TclException {

		// This only limits the count to 2–4 words; each branch below checks its own exact count.
		if (argv.length != 4 && argv.length != 3 && argv.length != 2)
			throw new GuidoInvalidSignatureException(
				interp, 
				"GuidoSSIOption", "[macro|get option|set option value|status_set option value]");

		if (argv[1].toString().equals("get") && argv.length == 3) {
			String option = argv[2].toString();
			String value = ClientManager.getSSIOption(option);
			interp.setResult(TclString.newInstance(value));
		} else if (argv[1].toString().equals("set") && argv.length == 4) {
			String option = argv[2].toString();
			ClientManager.setSSIOption(option, argv[3].toString());
		} else if (argv[1].toString().equals("status_set") && argv.length == 4) {
			String option = argv[2].toString();
			ClientManager.getSharedInstance().updateStatus(option, argv[3].toString());
		} else if (argv[1].toString().equals("macro") && argv.length == 2) {
			boolean isMacro = ClientManager.getSharedInstance().macroIsPlaying();
			interp.setResult(TclBoolean.newInstance(isMacro));
		} else {
			throw new GuidoUnknownMethodException(
				interp, 
				"GuidoSSIOption", "GuidoSSIOption", argv[1].toString());
		}
	}
}
