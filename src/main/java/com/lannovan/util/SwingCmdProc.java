/*
 * A Tcl command interface with an extra method that holds the work to run on the Swing event
 * thread.
 */
package com.lannovan.util;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * A Tcl command whose work must run on the Swing thread. Its cmdProc hands the call to
 * TclUtils.runProcOnSwingThread, which calls swingCmdProc there.
 */
public interface SwingCmdProc extends Command {

    void swingCmdProc(Interp interp, TclObject argv[]) throws TclException;
}
