/*
 * Tcl command that builds a GuidoFrame from a name and a body script through the Swing-thread
 * helper, then returns it as a reflected object. Only a frame named basic_frame also gets a
 * short-lived owned dialog, which is shown, hidden and disposed before the result is set.
 */
package com.lannovan.guido;

import com.lannovan.util.SwingCmdProc;
import com.lannovan.util.TclUtils;

import javax.swing.JDialog;

import tcl.lang.Interp;
import tcl.lang.ReflectObject;
import tcl.lang.TclException;
import tcl.lang.TclObject;

public class GuidoFrameCmd implements SwingCmdProc
{
    public void swingCmdProc(Interp interp, TclObject argv[])
        throws TclException
    {
        // Three words are required, the command, the frame name and the body; any other count
        // throws with the usage "name {command body}".
        if (argv.length != 3)
        {
            throw new GuidoInvalidSignatureException(interp, "GuidoFrame",
                                                     "name {command body}");
        }

        String name = argv[1].toString();
        TclObject body = argv[2];

        GuidoFrame guidoFrame = new GuidoFrame(interp, name, body);

        // for the 'basic_frame', briefly show and dispose a throwaway dialog owned by it
        if( name.equals("basic_frame") )
        {
            JDialog dud=new JDialog(guidoFrame,false);
            dud.setVisible(true);
            dud.setVisible(false);
            dud.dispose();
            dud=null;
        }
        
        interp.setResult(ReflectObject.newInstance(interp, guidoFrame.getClass(),
                                         guidoFrame));
    }

    /**
     * Hands the call to TclUtils.runProcOnSwingThread with this object, as GuidoFormCmd does, so
     * the frame is built in swingCmdProc.
     */
    public void cmdProc(Interp interp, TclObject argv[])
        throws TclException
    {
        TclUtils.runProcOnSwingThread(this, interp, argv);
    }
}
