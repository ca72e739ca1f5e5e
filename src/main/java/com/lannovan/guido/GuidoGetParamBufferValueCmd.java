/*
 * Implements a Tcl command taking a buffer name and a value name: it creates the buffer through
 * the client's factory, looks up the named value and sets the interpreter result to its string, or
 * to a Tcl list of element strings when the value is aggregate. A wrong argument count, unknown
 * buffer or missing value raises a TclException.
 */
package com.lannovan.guido;

import com.lannovan.client.ClientManager;
import com.lannovan.data.DataBuffer;
import com.lannovan.data.DataValue;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclList;
import tcl.lang.TclObject;
import tcl.lang.TclString;

public class GuidoGetParamBufferValueCmd implements Command
{
	public GuidoGetParamBufferValueCmd()
	{
	}

	public void cmdProc(Interp interp, TclObject[] argv) throws TclException {
		
		if(argv.length != 3)
				throw new GuidoInvalidSignatureException(interp, "GuidoGetParamBufferValue", "name {command body}");

		// On a GuidoInterp the new buffer is queued for cleanup before the null check.
		DataBuffer DB = ClientManager.getDataBufferFactory().create(argv[1].toString());
		if(interp instanceof GuidoInterp)
		{
			((GuidoInterp)interp).queueForCleanup(DB);
		}
		if(DB != null)
		{
				  
			DataValue v = DB.getValue(argv[2].toString());
			if(v !=null)
			{
				if(v.isAggregate())
				{
					TclObject list = TclList.newInstance();
					for(int i=0;i<v.cardinality();i++)					
						TclList.append(interp, list, TclString.newInstance( v.getValue(i).getStringValue() ));
					interp.setResult( list );
				}
				else
					interp.setResult( TclString.newInstance( v.getStringValue() ) );
				
			}
			else
				throw new TclException(interp,"invalid variable name '" + argv[2] + "'" + "Databuffer is: " + DB + "\n");
		}
		else
			throw new TclException(interp,"invalid buffer name '" + argv[1] + "'");
	}

}
