/*
 * Implements the Tcl command that builds a GuidoCommandChooser. cmdProc forwards to
 * TclUtils.runProcOnSwingThread, which leads to swingCmdProc, where the chooser is constructed.
 * The reflected chooser becomes the Tcl result.
 */
package com.lannovan.guido;

import com.lannovan.util.SwingCmdProc;
import com.lannovan.util.TclUtils;

import tcl.lang.Interp;
import tcl.lang.ReflectObject;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * "GuidoCommandChooser name {command body}" creates a command chooser on the Swing thread and returns it as a
 * reflected object.
 */
public class GuidoCommandChooserCmd implements SwingCmdProc
{
    public void swingCmdProc(Interp interp, TclObject argv[])
        throws TclException
    {
        // argv holds the command word, the name and the body, so exactly three words are accepted.
        if (argv.length != 3)
        {
            throw new GuidoInvalidSignatureException(interp, "GuidoCommandChooser",
                                                     "name {command body}");
        }

        String name = argv[1].toString();
        TclObject body = argv[2];

        GuidoCommandChooser commandChooser = new GuidoCommandChooser(interp, name, body);

        // The handle is made for the object's runtime class, so Tcl scripts can call its public
        // Java methods.
        interp.setResult(ReflectObject.newInstance(interp, commandChooser.getClass(), commandChooser));
    }

    /**
     * Hands the call to TclUtils.runProcOnSwingThread; the object itself is built in swingCmdProc.
     */
    public void cmdProc(Interp interp, TclObject argv[])
        throws TclException
    {
        TclUtils.runProcOnSwingThread(this, interp, argv);
    }
}
