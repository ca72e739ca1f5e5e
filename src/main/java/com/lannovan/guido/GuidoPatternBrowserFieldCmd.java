/*
 * Tcl command that builds a GuidoPatternBrowserField from a name and a body and sets the
 * interpreter result to a reflect handle for the new field.
 */
package com.lannovan.guido;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.ReflectObject;
import tcl.lang.TclException;
import tcl.lang.TclObject;

public class GuidoPatternBrowserFieldCmd implements Command {

    /**
     * Expects exactly "GuidoPatternBrowserField name body". The result is a reflect handle to the Java object,
     * which scripts use to call its methods.
     */
    public void cmdProc( Interp interp, TclObject argv[] ) throws TclException {
        // Three entries are the command word, the name and the body; any other count throws before
        // the field is built.
        if ( argv.length != 3 ) {
            throw new GuidoInvalidSignatureException( interp, "GuidoPatternBrowserField", "name {command body}" );
        }

        String name = argv[1].toString();
        TclObject body = argv[2];
        // The constructor names the inner field and runs jaclConstructor with the body, so a
        // failure there propagates with no result set.
        GuidoPatternBrowserField guidoPatternBrowserField = new GuidoPatternBrowserField( interp, name, body );
        interp.setResult( ReflectObject.newInstance( interp, guidoPatternBrowserField.getClass(), guidoPatternBrowserField ));
    }
}
