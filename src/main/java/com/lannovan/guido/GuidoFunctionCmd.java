package com.lannovan.guido;

import com.lannovan.client.ClientManager;
import com.lannovan.mlt.MLTHandler;

import java.awt.Component;
import java.awt.Container;
import java.util.Vector;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;
import tcl.lang.TclString;

/**
 * Implementation of the <b>GuidoFunction</b> TCL command.
 * <P>
 * This command is a wrapper for static helper functions.
 */
public class GuidoFunctionCmd implements Command
{
	/**
	 * Process the GuidoFunction command - switches to the relevant function handler
	 * @param interp The TCL interpreter execution was called by.
	 * @param argv The array of parameters (including the command keyword).
	 */
	public void cmdProc(final Interp interp, TclObject[] argv) throws TclException
	{	
		if(argv.length < 2)
			throw new GuidoInvalidSignatureException(interp, "GuidoMessage", "name {command body}");
			
		String function = argv[1].toString();
		
		// Function "getComponentByName"
		// ---------------------------------------------------------------------------------------------
		//  
		if (function.equalsIgnoreCase("getComponentByName"))
		{
			if(argv.length != 4)
				throw new GuidoInvalidSignatureException(interp, "GuidoFunction", "GuidoFunction getComponentByName <name> <container>");

			// The container is looked up by its Tcl command name. If that is not a Container, or
			// no GuidoObject of that name is found, no result is set.
			Object obj = interp.getCommand(argv[3].toString());
			
			if (obj instanceof Container)
			{
				Component c = Guido.getComponentByName((Container)obj, argv[2].toString());
				if (c instanceof GuidoObject)
				{
					String procName = ((GuidoObject)c).getProcName();
					// The component is registered as a command only once. An existing command of
					// the same name is kept.
					if (interp.getCommand(procName) == null)
					{
						interp.createCommand(procName, (Command)c);
					}
					interp.setResult(TclString.newInstance(procName));
				}
			}
		}
	
		// Function translate. Returns the translated text for the given key and arguments.
		// 
		else if (function.equalsIgnoreCase("translate"))
		{
			if(argv.length < 3)
				throw new GuidoInvalidSignatureException(interp, "GuidoFunction", "GuidoFunction translate <key> {<arg1> {<arg2> ... } }");
			
			String key = argv[2].toString();
			// Stays null when only the key is given.
			Vector args = null;
			if(argv.length > 3)
			{
				args = new Vector();
				for(int i=3;i<argv.length;i++)
					args.add(argv[i].toString());
			}
			// Clear the result first so the check below can tell whether a translation was already
			// applied.
			interp.setResult( TclString.newInstance("") );
					
			MLTHandler handler = new com.lannovan.mlt.MLTHandler()
			{
				public synchronized void applyTranslatedText(String text)
				{
					interp.setResult( TclString.newInstance(text) );
					notifyAll();
				}
			};
			
			// The result is set by applyTranslatedText(); if that already happened
			// during registration then the result will not be "" (and there is no need to wait).
			synchronized (handler)
			{
				ClientManager.getMLT().registerMessageTranslation(key, args, handler);
				if(interp.getResult().toString().equals(""))
				{
					try
					{
						// The wait holds the handler's monitor, and applyTranslatedText is
						// synchronized on the same object, so a translation arriving after the
						// check cannot notify before this thread waits. An interrupt ends the wait
						// and leaves the result as it is.
						handler.wait();
					}
					catch(InterruptedException e)
					{
					}
				}
			}
		}
	}

}
