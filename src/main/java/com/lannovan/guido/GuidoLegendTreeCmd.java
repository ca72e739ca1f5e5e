/*
 * Implements the Tcl command that builds a GuidoLegendTree from a name and a script body. It
 * returns the new tree to the script as a reflect handle.
 */
package com.lannovan.guido;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.ReflectObject;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 *  Tcl command that creates a GuidoLegendTree
 */
public class GuidoLegendTreeCmd implements Command {
  
    /**
     * Expects the arguments: command, widget name, body.
     */
    public void cmdProc( Interp interp, TclObject[] argv ) throws TclException {
      
	// The command word counts as argv[0], so a call with name and body has exactly three elements.
	if ( argv.length != 3 )
	    throw new GuidoInvalidSignatureException( interp, "GuidoLegendTree", "name {command body}" );

	String name     = argv[1].toString();
	TclObject body  = argv[2];

	// If construction throws a TclException, it propagates before any result is set.
	GuidoLegendTree widget = new GuidoLegendTree( interp, name, body );

	// The Tcl result is a reflect handle to the new widget.
	interp.setResult( ReflectObject.newInstance( interp,  widget.getClass(), widget ) );

    }// end cmdProc()

}
