/*
 * Turns an attribute command run inside an object's body into a method call on the object
 * currently being built, mapping the attribute name to a method through Guido.getAttributeMethod.
 */
package com.lannovan.guido;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;
import tcl.lang.TclString;

public class GuidoAttributeCmd implements Command
{
  public void cmdProc(Interp interp, TclObject[] argv) throws TclException
    {
      GuidoObject guidoCurrentObject = ((GuidoInterp)interp).peekCurrentObject();

	if (guidoCurrentObject == null)
	  throw new GuidoInvalidContextException(interp, argv[0].toString(),"GuidoObject");
	
	String attrib = argv[0].toString();
	String method = Guido.getAttributeMethod(attrib);
	
	// Prepends the object's proc name and the method: argv {attr v1 v2} becomes {procName method
	// v1 v2}, one element longer than argv.
	TclObject[] args = new TclObject[argv.length+1];
	args[0] = TclString.newInstance(guidoCurrentObject.getProcName());
	args[1] = TclString.newInstance(method);
	
	System.arraycopy(argv,1,args,2,argv.length-1);	
	
	((Command)guidoCurrentObject).cmdProc(interp,args);
    }
}
