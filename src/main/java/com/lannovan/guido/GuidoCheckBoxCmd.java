/*
 * Tcl command that turns "GuidoCheckBox name body" into a GuidoCheckBox, whose constructor applies
 * the body through GuidoObjectHelper.jaclConstructor.
 */
package com.lannovan.guido;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.ReflectObject;
import tcl.lang.TclException;
import tcl.lang.TclObject;

public class GuidoCheckBoxCmd implements Command {

    /**
     * Expects exactly "GuidoCheckBox name body". The result is a reflect handle to the Java object,
     * which scripts use to call its methods.
     */
    public void cmdProc( Interp interp, TclObject argv[] ) throws TclException {
        // Any word count other than three raises before a widget is built.
        if ( argv.length != 3 ) {
            throw new GuidoInvalidSignatureException( interp, "GuidoCheckBox", "name {command body}" );
        }

        String name = argv[1].toString();
        TclObject body = argv[2];
        GuidoCheckBox guidoCheckBox = new GuidoCheckBox( interp, name, body );
        interp.setResult( ReflectObject.newInstance( interp, guidoCheckBox.getClass(), guidoCheckBox ));
    }
}
