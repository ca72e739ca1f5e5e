/*
 * Handles the Tcl command "GuidoApp name {command body}". After cancelling the client's current
 * activity, it builds a GuidoApp from the name and body and returns it to the interpreter as a
 * reflected Java object.
 */
package com.lannovan.guido;

import com.lannovan.client.ClientManager;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.ReflectObject;
import tcl.lang.TclException;
import tcl.lang.TclObject;

public class GuidoAppCmd implements Command
{
  public void cmdProc(Interp interp, TclObject[] argv) throws TclException
  {
    // argv[0] is the command word itself, so exactly two arguments are required.
    if (argv.length != 3)
    	throw new GuidoInvalidSignatureException(interp, "GuidoApp",
    			                                     "name {command body}");
    
    // Get ready for command processing
    ClientManager.getSharedInstance().cancelCurrentActivity();

    String name = argv[1].toString();
    String cmdBody = argv[2].toString();

    GuidoApp cfg = new GuidoApp(interp, name, cmdBody);

    interp.setResult(ReflectObject.newInstance(interp,
        cfg.getClass(), cfg));
  }
}
