package com.lannovan.guido;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.ReflectObject;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * The GuidoPropertiesCmd class implementes the "GuidoProperties" Guido Command.
 * 
 */

public class GuidoPropertiesCmd implements Command {

  /**
   * Create a new "GuidoProperties" Tcl command
   */

  public void cmdProc(Interp interp, TclObject argv[]) 
	 throws TclException {
    // construct the Guido Command
    if (argv.length != 3) {
	  // Exactly three words are expected: the command, the object name and the body script.
	  throw new GuidoInvalidSignatureException
	      (interp, "GuidoProperties", "name {command body}");
    }

    String name = argv[1].toString();
    TclObject body = argv[2];
    GuidoProperties prop = new GuidoProperties(interp, name, body);
    // The Tcl result is a reflect handle to the new object.
    interp.setResult(ReflectObject.newInstance(interp, 
                                               prop.getClass(), 
					       prop));
    return;
  }  
}
