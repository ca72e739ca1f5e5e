/*
 * Implements the Tcl creation command for GuidoScrollPane: it checks the arguments, builds the
 * pane from its name and body, and returns it to the script as a reflected Java object.
 */
package com.lannovan.guido;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.ReflectObject;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/*******************************************************************************
 * Tcl command that creates a GuidoScrollPane.
 ******************************************************************************/

public class GuidoScrollPaneCmd implements Command {

    @Override
    public void cmdProc(Interp interp, TclObject[] argv) throws TclException {

        // argv[0] is the command word itself, so exactly a name and a body are required.
        if (argv.length != 3) {
            throw new GuidoInvalidSignatureException(
                    interp,
                    "GuidoScrollPane",
                    "name {command body}");
        }

        String name = argv[1].toString();
        TclObject body = argv[2];

        GuidoScrollPane scrollPane = new GuidoScrollPane(interp, name, body);
        // The script receives a ReflectObject handle typed by the pane's runtime class.
        interp.setResult(ReflectObject.newInstance(interp, scrollPane.getClass(),
                scrollPane));
    }
}
