/*
 * Implements the GuidoFileBrowserField Tcl command, which needs exactly a name and a body and
 * returns the new GuidoFileBrowserField to the script as a reflected object handle.
 */
package com.lannovan.guido;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.ReflectObject;
import tcl.lang.TclException;
import tcl.lang.TclObject;

public class GuidoFileBrowserFieldCmd implements Command {

    public void cmdProc( Interp interp, TclObject argv[] ) throws TclException {

        if ( argv.length != 3 )
            throw new GuidoInvalidSignatureException( interp, "GuidoFileBrowserField", "name {command body}" );

        // Create the new TclObject for this field
        String name = argv[1].toString();
        TclObject body = argv[2];
        GuidoFileBrowserField fileBrowser = new GuidoFileBrowserField( interp, name, body );
        // The handle uses the object's runtime class, so a script can call that class's public
        // methods on the result.
        interp.setResult( ReflectObject.newInstance( interp, fileBrowser.getClass(), fileBrowser ));
    }
}
