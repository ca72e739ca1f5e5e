/*
 * Tcl command that turns a name and a script body into a GuidoTabbedPane and returns a reflect
 * handle to it. cmdProc passes the call to TclUtils.runProcOnSwingThread with this object, and
 * swingCmdProc does the check, the construction and the result setting.
 */
package com.lannovan.guido;

import com.lannovan.util.SwingCmdProc;
import com.lannovan.util.TclUtils;

import tcl.lang.Interp;
import tcl.lang.ReflectObject;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * "GuidoTabbedPane name {command body}" creates a tabbed pane on the Swing thread and returns it as a
 * reflected object.
 */
public class GuidoTabbedPaneCmd implements SwingCmdProc
{
    public void swingCmdProc(Interp interp, TclObject argv[])
        throws TclException
    {
        // Exactly three words are expected: command, name and body. Any other count reports the
        // usage signature.
        if (argv.length != 3)
        {
            throw new GuidoInvalidSignatureException(interp, "GuidoTabbedPane",
                                                     "name {command body}");
        }

        String name = argv[1].toString();
        TclObject body = argv[2];

        GuidoTabbedPane tabbedPane = new GuidoTabbedPane(interp, name, body);

        // The handle is typed by the pane's runtime class, so scripts can call its methods through
        // the handle.
        interp.setResult(ReflectObject.newInstance(interp, tabbedPane.getClass(), tabbedPane));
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
