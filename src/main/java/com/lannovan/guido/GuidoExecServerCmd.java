/*
 * Runs the GuidoExecServer Tcl command: it parses the body into a fresh data buffer, passes the
 * buffer with the given name to ExecServerFunction.exec, and returns the buffer's name as the Tcl
 * result.
 */
package com.lannovan.guido;

import com.lannovan.client.ClientManager;
import com.lannovan.client.ExecServerFunction;
import com.lannovan.data.DataBuffer;
import com.lannovan.util.ParseException;
import com.lannovan.util.TclUtils;
import com.lannovan.util.TimedOutException;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;
import tcl.lang.TclString;

public class GuidoExecServerCmd implements Command {

    public void cmdProc( Interp interp, TclObject argv[] ) throws TclException {

        // Expects exactly the command word, a function name and a body; any other count raises the
        // signature error.
        if ( argv.length != 3 ) {
            throw new GuidoInvalidSignatureException( interp, "GuidoExecServer", "name {command body}" );
        }

        // Create a new server data buffer for the result
        DataBuffer result = ClientManager.getDataBufferFactory().create();
        // Only a GuidoInterp can queue the buffer for cleanup; under other interpreter types it is
        // left unqueued.
        if (interp instanceof GuidoInterp)
        	((GuidoInterp) interp).queueForCleanup(result);
        
        try {
	        // Parsing fills the buffer before exec runs, so a parse failure reaches the catch
	        // below without exec being called.
	        TclUtils.parseVariableBody( argv[2].toString(), result );
	        ExecServerFunction.exec( argv[1].toString(), result );
	        interp.setResult( TclString.newInstance( result.getName() ) );
        } catch ( TimedOutException toe ) {
        	// Timeouts and parse errors are rethrown as Tcl errors prefixed with the command and
        	// function name, so the script sees which call failed.
        	throw new TclException( interp, "GuidoExecServer " + argv[1] + " " + toe.toString() );
        } catch ( ParseException pe ) {
        	throw new TclException( interp, "GuidoExecServer " + argv[1] + " " + pe.toString() );
        }
    }
}
