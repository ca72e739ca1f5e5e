package com.lannovan.guido;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.ReflectObject;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * The GuidoProgressPanelCmd class implementes the "GuidoProgressPanel" Guido Command.
 * 
 */

public class GuidoProgressPanelCmd implements Command {

  /**
   * Create a new "GuidoProgressPanel" Tcl command
   */

  public void cmdProc(Interp interp, TclObject argv[]) 
	 throws TclException {
    // construct the Guido Command
    if (argv.length != 3) {
	  // Exactly three words are expected: the command, the object name and the body script.
	  throw new GuidoInvalidSignatureException(interp, "GuidoProgressPanel",
                                 "name {command body}");
    }

    String name = argv[1].toString();
    TclObject body = argv[2];
    GuidoProgressPanel panel = new GuidoProgressPanel(interp, name, body);
    // The Tcl result is a reflect handle to the new panel, not its name.
    interp.setResult(ReflectObject.newInstance(interp, 
                                               panel.getClass(), 
					       panel));
    return;
  }  
}
