/*
 * Tcl command that builds a GuidoForm dialog. cmdProc passes itself to
 * TclUtils.runProcOnSwingThread, and swingCmdProc does the work: it checks the arguments, picks an
 * owner frame, builds the form from the name and body, sets its icon and returns the form as a
 * reflected object.
 */
package com.lannovan.guido;

import com.lannovan.client.ClientManager;
import com.lannovan.util.SwingCmdProc;
import com.lannovan.util.TclUtils;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import tcl.lang.Interp;
import tcl.lang.ReflectObject;
import tcl.lang.TclException;
import tcl.lang.TclObject;

public class GuidoFormCmd implements SwingCmdProc
{
    public void swingCmdProc( Interp interp, TclObject argv[])
        throws TclException
    {
        if( argv.length != 3 )
        {
            throw new GuidoInvalidSignatureException(interp,"GuidoForm","name {command body}");
        }
        String name = argv[1].toString();
        TclObject body = argv[2];

        // Create GuidoForm
        //
        JFrame parentFrame = ClientManager.getActiveFrame();
        // With no active frame, a new JFrame becomes the owner only when GuidoFrame.getIconURL
        // returns a URL; otherwise the form is built with a null owner.
        if( parentFrame == null )
        {
            Class c = GuidoFrame.class;
            URL url = GuidoFrame.getIconURL( c );
            if( url != null )
            {
                parentFrame = new JFrame();
            }
        }
        GuidoForm guidoForm = new GuidoForm( parentFrame, interp, name, body );
        // use the icon resource of GuidoFrame
        Class toUse = GuidoFrame.class;
        // The path is resolved relative to GuidoFrame's package. When the resource is missing, the
        // form keeps its default icon.
        URL iconURL = toUse.getResource( "Resources/dummyIcon.png" );
        if( iconURL != null )
        {
            Image image = new ImageIcon( iconURL ).getImage();
            guidoForm.setIconImage( image );
        }

        interp.setResult( ReflectObject.newInstance( interp, guidoForm.getClass(), guidoForm ) );
    }
    
    public void cmdProc( Interp interp, TclObject argv[])
        throws TclException
    {
        TclUtils.runProcOnSwingThread( this, interp, argv );
    }
}
