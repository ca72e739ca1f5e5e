/*
 * Tcl command that builds a GuidoDocumentPane from a name and a body, rejecting any other argument
 * count, and returns the new pane to the interpreter as a reflected Java object.
 */
package com.lannovan.guido;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.ReflectObject;
import tcl.lang.TclException;
import tcl.lang.TclObject;

public class GuidoDocumentPaneCmd implements Command {
    public void cmdProc(Interp interp, TclObject argv[])	throws TclException {

        if (argv.length != 3) {
            throw new GuidoInvalidSignatureException(interp,"GuidoDocumentPane","name {command body}");
        }

        String name = argv[1].toString();
        TclObject body = argv[2];
        GuidoDocumentPane panel = new GuidoDocumentPane(interp,name,body);
        interp.setResult(ReflectObject.newInstance(interp, panel.getClass(), panel));
    }
}
