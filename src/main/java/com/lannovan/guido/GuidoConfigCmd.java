/*
 * Implements the Tcl command that builds the client configuration from a name and a body. It
 * checks the argument count, constructs a GuidoConfig, and returns it as a reflected handle.
 */
package com.lannovan.guido;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.ReflectObject;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * "GuidoConfig name {command body}" builds the client configuration: the settings and the frames
 * of its body. The result, a reflected GuidoConfig, is what the start script must return.
 */
public class GuidoConfigCmd implements Command
{
  public void cmdProc(Interp interp, TclObject[] argv) throws TclException
  {
    // Expects argv of command, name and body.
    if (argv.length != 3)
    	throw new GuidoInvalidSignatureException(interp, "GuidoConfig",
    			                                     "name {command body}");

    String name = argv[1].toString();
    TclObject body = argv[2];

    // The GuidoConfig constructor receives the interpreter together with the name and body.
    GuidoConfig cfg = new GuidoConfig(interp, name, body);

    // The result is a reflect handle to the new GuidoConfig.
    interp.setResult(ReflectObject.newInstance(interp,
        cfg.getClass(), cfg));
  }
}
