/*
 * Provides a Tcl-scriptable combo box filled with table names fetched from the server. cmdProc
 * tries a fixed chain of dispatchers (object, legacy callback, widget, validation, callback, combo
 * box, then this class's own commands), stops at the first that claims the command, and raises an
 * unknown-method error if none does. The database handle comes from setDatabaseHandle or, when
 * that is unset, from a script variable named by setDatabaseVar and read at lookup time.
 * updateBrowserList packs the handle, a table-type filter and an editable flag into a DataBuffer,
 * runs the "DatabaseTableBrowser" server function and loads the returned TableName values as the
 * combo box items.
 */
package com.lannovan.guido;

import com.lannovan.client.ClientManager;
import com.lannovan.client.ExecServerFunction;
import com.lannovan.data.DataBuffer;
import com.lannovan.data.DataValue;
import com.lannovan.util.TimedOutException;

import tcl.lang.Interp;
import tcl.lang.TclBoolean;
import tcl.lang.TclException;
import tcl.lang.TclObject;
import tcl.lang.TclString;

public class GuidoDatabaseTableBrowser extends GuidoComboBox
{
    private String databaseVarName = null;
    private String databaseHandle = null;
    private String allowedTableTypes = null;

    public GuidoDatabaseTableBrowser() {
        super();
        setUseMLT(false);
    }

    public GuidoDatabaseTableBrowser(Interp interp, String name, TclObject body) throws TclException {
        // Calling this() first makes setUseMLT(false) take effect before jaclConstructor processes
        // the script body.
        this();
        GuidoObjectHelper.jaclConstructor(this, interp, name, body);
    }
    public void cmdProc(Interp interp, TclObject argv[]) throws TclException
    {
        argv[0].toString();
        String cmd     = argv[1].toString();

        // Order matters: if two dispatchers know the same command name, the earlier one wins, and
        // this class's own commands are tried last.
        if ( GuidoObjectHelper.processObjectMethods(interp,argv,this)) {
            return;
        }
        else if ( GuidoObjectHelper.processLegacyCallbackMethods(interp,argv,this) ) { 
            return;
        }
        else if ( GuidoWidgetHelper.processWidgetMethods(interp,argv,this) ) { 
            return;
        }
        else if ( GuidoWidgetHelper.processStandardValidationMethods(interp,argv,this) ) {
            return;
        }
        else if ( GuidoEventHandler.processCallbackMethods(interp,argv,this) ) { 
            return;
        }
        else if ( processComboBoxMethods(interp,argv) ) {
            return;
        }

        else if ( processDatabaseTableBrowserMethods(interp,argv) ) {
            return;
        }

        else {
            throw new GuidoUnknownMethodException(interp, "GuidoDatabaseTableBrowser", getName(),
                    cmd);
        }
    }

    /**
     * Sets the databaseVar used in the guido script from where 
     * database handle should be found
     */
    public void setDatabaseVar(String var) {
        databaseVarName = var;
    }

    /**
     * Returns the name of the variable in which the database handle is stored
     */
    public String getDatabaseVar() {
        return databaseVarName;
    }

    /**
     * Sets the database handle directly
     */
    public void setDatabaseHandle(String handle) {
        databaseHandle = handle;
    }
    
    /**
     * Returns the database handle 
     */
    public String getDatabaseHandle() {

        // An explicitly set handle always wins; when both a handle and a variable name are set,
        // the variable is never read.
        if (databaseHandle != null) {
            return databaseHandle;
        }
        String handleVar = getDatabaseVar();
        if (handleVar != null) {
            Interp interp = Guido.getInterpForFrame(this);
            try {
                // The variable is read each time in the interpreter found for this widget's frame;
                // if the read fails, for example because the variable is unset, null is returned
                // instead of an error.
                return interp.getVar(handleVar, 1).toString();
            } catch (tcl.lang.TclException tclEx) {
                return null;
            }
        }
        return null;
    }
    /**
     * Sets the table types to be displayed
     */
    public void setTableTypes(String types) {
        allowedTableTypes = types;
    }
    /**
     * isEditable is sent to the server as the given string, without checking it.
     */
    public boolean updateBrowserList(String isEditable) {
        boolean listUpdated = false;

        String databaseHandle = getDatabaseHandle();
        if (databaseHandle != null) {
            // If the factory returns null, no server call is made and false is returned.
            DataBuffer dataBuffer = ClientManager.getDataBufferFactory().create();
            if (dataBuffer != null) {
                dataBuffer.setStringValue("DatabaseHandle",databaseHandle);

                // When no types were set, the filter "all" is sent.
                if (allowedTableTypes == null) {
                    dataBuffer.setStringValue("allowedTableTypes","all");
                }
                else
                {
                    dataBuffer.setStringValue("allowedTableTypes",allowedTableTypes);
                }

                dataBuffer.setStringValue("isEditable",isEditable);

                try {
                    int success = ExecServerFunction.exec("DatabaseTableBrowser",dataBuffer);
                    // Any non-negative result counts as success, so true is returned even when no
                    // usable TableName value comes back and the list is left unchanged.
                    if (success >= 0) {
                        listUpdated = true;

                        //Get the list of tablenames from the datavalue returned from ExecServerFunction
                        DataValue tableNameValuesDV = dataBuffer.getValue("TableName");
                        String tableNameList[];
                        DataValue tablename;
                        if (tableNameValuesDV != null) {
                            // Only an aggregate TableName value replaces the items; a missing or
                            // single non-aggregate value leaves the current list as it is.
                            if (tableNameValuesDV.isAggregate()) {
                                tableNameList = new String[tableNameValuesDV.cardinality()];
                                for ( int i=0; i<tableNameValuesDV.cardinality(); i++ ) {
                                    tablename = tableNameValuesDV.getValue(i);
                                    String tableNameStr = tablename.getStringValue();
                                    tableNameList[i] = tableNameStr;
                                }
                                setMultipleItems(tableNameList);
                            }
                        }
                    }
                } catch (TimedOutException e) {
                }
                // Disposal runs on both the success path and the timeout path.
                dataBuffer.dispose();
            }
        }
        return listUpdated;
    }
    private boolean processDatabaseTableBrowserMethods(Interp interp, TclObject[] argv) throws TclException {
        String cmd;
        // Starts true, and only the final else clears it, which tells cmdProc to raise its
        // unknown-method error.
        boolean methodFound = true;

        argv[0].toString();
        cmd      = argv[1].toString();

        if ( cmd.equals( "setDatabaseVar")) {
            if ( argv.length != 3 ) {
                throw new GuidoInvalidSignatureException(interp,"setDatabaseVar",getType_2(),getName(), Guido.getMethodSignature("setDatabaseVar"));
            }
            setDatabaseVar(argv[2].toString());
        }
        else if ( cmd.equals( "getDatabaseVar") ) {
            if ( argv.length != 2 ) {
                throw new GuidoInvalidSignatureException(interp,"getDatabaseVar",getType_2(),getName(),Guido.getMethodSignature("getDatabaseVar"));
            }
            // If no variable name was set, getDatabaseVar returns null and that is what gets
            // wrapped as the result.
            interp.setResult(TclString.newInstance(getDatabaseVar()));
        }

        else if ( cmd.equals( "setDatabaseHandle") ) {
            if ( argv.length != 3 ) {
                throw new GuidoInvalidSignatureException(interp,"setDatabaseHandle",getType_2(),getName(), Guido.getMethodSignature("setDatabaseHandle"));
            }
            setDatabaseHandle(argv[2].toString());
        }
        
        else if ( cmd.equals( "getDatabaseHandle") ) {
            if ( argv.length != 2 ) {
                throw new GuidoInvalidSignatureException(interp,"getDatabaseHandle",getType_2(),getName(),Guido.getMethodSignature("getDatabaseHandle"));
            }
            // This may trigger a variable read and can yield null when neither a handle nor a
            // readable variable exists.
            interp.setResult(TclString.newInstance(getDatabaseHandle()));
        }

        else if ( cmd.equals( "setTableTypes") ) {
            if ( argv.length != 3 ) {
                throw new GuidoInvalidSignatureException(interp,"setTableTypes",getType_2(),getName(),Guido.getMethodSignature("setTableTypes"));
            }
            setTableTypes(argv[2].toString());
        }

        else if ( cmd.equals( "updateBrowserList") ) {
            // The editable argument is optional; with no argument, "false" is sent.
            if ( argv.length == 3 ) {
            	boolean b = updateBrowserList(argv[2].toString());
                interp.setResult(TclBoolean.newInstance(b));
            }
            else if ( argv.length == 2 ) {
            	boolean b = updateBrowserList("false");
                interp.setResult(TclBoolean.newInstance(b));
            } else {
                throw new GuidoInvalidSignatureException(interp,"updateBrowserList",getType_2(),getName(),Guido.getMethodSignature("updateBrowserList"));
            }
        }

        else {
            methodFound = false;
        }

        return methodFound;
    }
}
