package com.lannovan.guido;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.ReflectObject;
import tcl.lang.TclException;
import tcl.lang.TclObject;

public class GuidoFileChooserCmd implements Command {

    public void cmdProc( Interp interp, TclObject argv[] ) throws TclException {
        // Expects exactly "GuidoFileChooser name body". This command always builds the chooser for
        // use as an embedded component.
        if ( argv.length != 3 ) {
            throw new GuidoInvalidSignatureException( interp, "GuidoFileChooser", "name {command body}" );
        }

        // Create the new TclObject for this file chooser
        String name = argv[1].toString();
        TclObject body = argv[2];
        GuidoFileChooser fileChooser = new GuidoFileChooser( interp, name, body );

		// Remove action buttons and listeners since there are none when
		// GuidoFileChooser is displayed as a component (ie. created locally)
		fileChooser.removeButtonsAndKeyListeners();
		
        // The handle is returned only after the buttons and key listeners are removed, so scripts
        // never receive a chooser that still has them.
        interp.setResult( ReflectObject.newInstance( interp, fileChooser.getClass(), fileChooser ));
    }
}
