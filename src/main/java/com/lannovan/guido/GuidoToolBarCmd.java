/*
 * Tcl command that creates a GuidoToolBar from a name and a Tcl body and hands it back as a
 * reflect handle. The interpreter calls cmdProc, which forwards to TclUtils.runProcOnSwingThread.
 * swingCmdProc then checks the argument count and builds the tool bar.
 */
package com.lannovan.guido;

import com.lannovan.util.SwingCmdProc;
import com.lannovan.util.TclUtils;

import tcl.lang.Interp;
import tcl.lang.ReflectObject;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * "GuidoToolBar name {command body}" creates a tool bar on the Swing thread and returns it as a
 * reflected object.
 */
public class GuidoToolBarCmd implements SwingCmdProc
{
    public void swingCmdProc(Interp interp, TclObject argv[])
        throws TclException
    {
        // The command word, the name and the body must all be present; any other count throws
        // before a tool bar exists.
        if (argv.length != 3)
        {
            throw new GuidoInvalidSignatureException(interp, "GuidoToolBar",
                                                     "name {command body}");
        }

        String name = argv[1].toString();
        TclObject body = argv[2];

        // The body is passed as the unevaluated TclObject; the GuidoToolBar constructor decides
        // what to do with it.
        GuidoToolBar toolBar = new GuidoToolBar(interp, name, body);

        interp.setResult(ReflectObject.newInstance(interp, toolBar.getClass(), toolBar));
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
