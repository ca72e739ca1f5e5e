/*
 * Tcl command that makes a GuidoComboBox from a name and a class init body and returns a reflect
 * handle to it for scripts to call methods on.
 */
package com.lannovan.guido;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.ReflectObject;
import tcl.lang.TclException;
import tcl.lang.TclObject;

public class GuidoComboBoxCmd implements Command {

    /**
     * Expects exactly "GuidoComboBox name body". The result is a reflect handle to the Java object,
     * which scripts use to call its methods.
     */
    public void cmdProc( Interp interp, TclObject argv[] ) throws TclException {
        // Exactly a name and a body must follow the command word; any other count raises the
        // signature error.
        if ( argv.length != 3 ) {
            throw new GuidoInvalidSignatureException( interp, "GuidoComboBox", "name {command body}" );
        }

        String name = argv[1].toString();
        TclObject body = argv[2];
        GuidoComboBox guidoComboBox = new GuidoComboBox( interp, name, body );
        interp.setResult( ReflectObject.newInstance( interp, guidoComboBox.getClass(), guidoComboBox ));
    }
}
