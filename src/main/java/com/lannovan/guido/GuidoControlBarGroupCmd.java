package com.lannovan.guido;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.ReflectObject;
import tcl.lang.TclException;
import tcl.lang.TclObject;

public class GuidoControlBarGroupCmd implements Command
{
	@Override
	public void cmdProc(Interp interp, TclObject[] argv) throws TclException
	{
		// This command expects exactly a name and a body. The group is returned as a reflected
		// object so scripts can call its methods by reference.
		if( argv.length != 3 )
		{
			throw new GuidoInvalidSignatureException( interp, "GuidoControlBarGroup", "name {command body}" );
		}
		
		String				name		= argv[1].toString();
		TclObject			body		= argv[2];
		
		GuidoControlBarGroup groupBar	= new GuidoControlBarGroup(interp, name, body);		
		// need to return a reference to the object so that the name info (which was passed to the constructor) can be retrieved
		interp.setResult(ReflectObject.newInstance(interp, groupBar.getClass(), groupBar));
	}
}
