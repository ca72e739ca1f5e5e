/*
 * Tcl command that creates a GuidoFontNameBrowser from a name and a body script and returns it to
 * the interpreter as a reflected object.
 */
package com.lannovan.guido;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.ReflectObject;
import tcl.lang.TclException;
import tcl.lang.TclObject;

public class GuidoFontNameBrowserCmd implements Command
{
    /* (non-Javadoc)
     * @see tcl.lang.Command#cmdProc(tcl.lang.Interp, tcl.lang.TclObject[])
     */
    public void cmdProc( Interp interp, TclObject argv[])
        throws TclException
    {
        // Exactly three words are required, the command, the widget name and the body; any other
        // count throws with the usage "name {command body}".
        if ( argv.length != 3 )
        {
            throw new GuidoInvalidSignatureException(interp,"GuidoFontNameBrowser","name {command body}");
        }
        String name=argv[1].toString();
        TclObject argv2= argv[2];

        // Create GuidoFontNameBrowser
        //
        GuidoFontNameBrowser fontNameSelector
            = new GuidoFontNameBrowser(interp, name, argv2);
        interp.setResult( ReflectObject.newInstance(interp, fontNameSelector.getClass(), fontNameSelector ) );
   }
}
