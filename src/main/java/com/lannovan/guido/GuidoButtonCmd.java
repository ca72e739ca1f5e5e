package com.lannovan.guido;

import com.jidesoft.action.CommandBar;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.ReflectObject;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * This is a universal button command which will create either a GuidoButton 
 * or GuidoToolbarButton depending on the parent (the CommandBar). 
 */
public class GuidoButtonCmd implements tcl.lang.Command {	
	public void cmdProc(Interp interp, TclObject[] argv) throws TclException {
		// Expects exactly the command word, the widget name and the configuration body.
		if (argv.length != 3)
			throw new GuidoInvalidSignatureException(
					interp, "GuidoButton", "name {command body}");
		
		String name = argv[1].toString();
		TclObject body = argv [2];

		Object button = null;
		
		// The parent is taken from the interpreter's current-object stack. A CommandBar parent
		// gets a toolbar button, and anything else gets a plain GuidoButton.
		GuidoObject guidoCurrentObject  = ((GuidoInterp) interp).peekCurrentObject ();
		
		if (guidoCurrentObject instanceof CommandBar) {
			button = new GuidoToolbarButton(interp, name, body);
		} else {
			button = new GuidoButton (interp, name, body);
		}
		   
		// The result wraps the concrete class, so toolbar buttons are exposed under their own
		// type.
		interp.setResult(ReflectObject.newInstance(interp, button.getClass(), button));
	}
}
