/*
 * Lists a database table's field names in a combo box that Tcl scripts drive by method name.
 * cmdProc passes each Tcl call down a chain of handlers, ending with
 * processTableFieldBrowserMethods, which maps Tcl method names onto the setters and getters here.
 * The database and the table are each given either as a handle or as the name of a global Tcl
 * variable holding one. updateBrowserList resolves both, sends them with the allowed field types
 * to the server function TableFieldBrowser, and loads the returned names as items. A handle or
 * variable must therefore be set for both before updateBrowserList is called, or it returns false
 * and leaves the items as they were.
 */
package com.lannovan.guido;

import com.lannovan.client.ClientManager;
import com.lannovan.client.ExecServerFunction;
import com.lannovan.data.DataBuffer;
import com.lannovan.data.DataValue;
import com.lannovan.util.TimedOutException;

import tcl.lang.Interp;
import tcl.lang.TCL;
import tcl.lang.TclBoolean;
import tcl.lang.TclException;
import tcl.lang.TclInteger;
import tcl.lang.TclObject;
import tcl.lang.TclString;

public class GuidoTableFieldBrowser extends GuidoComboBox 
{
	// Tcl variable name containing database handle
	private String databaseVarName = null;
	/**
	 * When set directly, this handle takes precedence over databaseVarName in getDatabaseHandle.
	 */
	private String databaseHandle = null;
	// Tcl Variable name containing table handle
	private String tableVarName = null;
	/**
	 * When set directly, this handle takes precedence over tableVarName in getTableHandle.
	 */
	private String tableHandle = null;
	/**
	 * Sent to the server as given; null is sent as "all".
	 */
	private String allowedFieldTypes = null;

	public GuidoTableFieldBrowser()
	{
		super();
		setUseMLT(false);
	}

	public GuidoTableFieldBrowser(Interp interp, String iName, TclObject tclBody) 
		throws TclException
	{
		this();
		GuidoObjectHelper.jaclConstructor(this, interp, iName, tclBody);
	}

	/**
	 * Tries each handler in turn, and the first that returns true has handled the call, so a
	 * method name claimed by an earlier handler never reaches a later one. argv[1] holds the
	 * method name, and a name that no handler claims raises GuidoUnknownMethodException.
	 */
	public void cmdProc(Interp interp, TclObject argv[])
		throws TclException
	{
		String type = argv[0].toString();
		String methodName = argv[1].toString();

		if (GuidoObjectHelper.processObjectMethods(interp, argv, this)) 
		{
			return;
		}	
		if (GuidoWidgetHelper.processWidgetMethods(interp, argv, this))
		{
			return;
		}
		if (GuidoWidgetHelper.processStandardValidationMethods(interp, argv, this))
		{
			return;
		}
		if (GuidoEventHandler.processCallbackMethods(interp, argv, this))
		{
			return;
		}
		if (processComboBoxMethods(interp, argv))
		{
			return;
		}
		if (processTableFieldBrowserMethods(interp, argv))
		{
			return;
		}

		throw new GuidoUnknownMethodException(interp, "GuidoTableFieldBrowser", getName(), methodName);
	}

	public void setDatabaseVar(String varName)
	{
		databaseVarName = varName;
	}

	public String getDatabaseVar()
	{
		return databaseVarName;
	}

	public void setDatabaseHandle(String varName)
	{
		databaseHandle = varName;
	}

	/**
	 * Returns the directly set handle if there is one; otherwise it reads the global Tcl variable
	 * named by databaseVarName in this frame's interpreter. A TclException from that read, such as
	 * for an unset variable, is swallowed and yields null, as does having neither value set.
	 */
	public String getDatabaseHandle()
	{
		if (databaseHandle != null)
		{
			return databaseHandle;
		}

		String handleVar = getDatabaseVar();
		if (handleVar != null)
		{
			Interp interp = Guido.getInterpForFrame(this);
			try
			{
				return interp.getVar(handleVar, TCL.GLOBAL_ONLY).toString();
			}
			catch (TclException e)
			{
			}
		}
		return null;
	}
	
	public void setTableVar(String varName)
	{
		tableVarName = varName;
	}
	public String getTableVar()
	{
		return tableVarName;
	}
	public void setTableHandle(String varName)
	{
		tableHandle = varName;
	}

	/**
	 * Resolved the same way as getDatabaseHandle, from tableHandle first and then from the global
	 * variable named by tableVarName.
	 */
	public String getTableHandle()
	{
		if (tableHandle != null)
		{
			return tableHandle;
		}

		String handleVar = getTableVar();
		if (handleVar != null)
		{
			Interp interp = Guido.getInterpForFrame(this);
			try
			{
				return interp.getVar(handleVar, TCL.GLOBAL_ONLY).toString();
			}
			catch (TclException e)
			{
			}
		}
		return null;
	}

	public void setFieldTypes(String fieldTypeList)
	{
		allowedFieldTypes = fieldTypeList;
	}

	/**
	 * Returns true whenever the server call returns a non-negative status, even if no field names
	 * came back. Returns false when either handle is missing, no buffer could be created, the call
	 * returned a negative status or it timed out.
	 */
	public boolean updateBrowserList()
	{
		String oldval = "";
		
		boolean status = false;
		
		// When this combo box edits a cell of a table that has a current row, the cell's value is
		// remembered so it can be reselected after the items are replaced; otherwise the empty
		// string is reselected.
		if (table != null && table.getCurrentRow() >= 0)
		{
			int column = table.getColumnModelIndexOf(this);
			GuidoTableModel model = table.getGuidoTableModel();
			// String.valueOf turns a null cell value into the text "null".
			oldval = String.valueOf(model.getValueAt(table.getCurrentRow(), column));
		}
		
		String handle = getDatabaseHandle();
		String tableName = getTableHandle();
		if (handle != null && tableName != null)
		{
			DataBuffer buffer = ClientManager.getDataBufferFactory().create();			
			if (buffer != null)
			{
				buffer.setStringValue("DatabaseHandle", handle);
				buffer.setStringValue("TableName", tableName);
				// A null type list means no restriction and is sent as "all".
				if (allowedFieldTypes == null)
					buffer.setStringValue("allowedFieldTypes", "all");
				else
					buffer.setStringValue("allowedFieldTypes", allowedFieldTypes);
					
				try 
				{
					if (ExecServerFunction.exec("TableFieldBrowser", buffer) >= 0)
					{
						status = true;
						// The names come back as an aggregate value under FieldName; a missing or
						// non-aggregate value leaves the current items untouched while the status
						// stays true.
						DataValue value = buffer.getValue("FieldName");
						if (value != null && value.isAggregate())
						{
							String fieldNames[] = new String[value.cardinality()];
							for (int i=0; i<value.cardinality(); i++)
							{
								fieldNames[i] = value.getValue(i).getStringValue();
							}
							setMultipleItems(fieldNames);
							// Reselects the value the edited cell held before the items were
							// replaced.
							setSelectedItem(oldval);
						}
					}
				} 
				catch (TimedOutException e) 
				{
				}
				// Reached after success, failure and timeout alike, because the TimedOutException
				// is caught above.
				buffer.dispose();			
			}
		}
		return status;
	}
	
	/**
	 * Returns false when the method name is none of its own, so that cmdProc can report it as
	 * unknown. Each setter here takes exactly one argument (argv length 3) and each getter none
	 * (length 2); any other count throws GuidoInvalidSignatureException with the method's
	 * registered signature.
	 */
	private boolean processTableFieldBrowserMethods(Interp interp, TclObject argv[])
		throws TclException
	{
		boolean processed = true;
		String type = argv[0].toString();
		String methodName = argv[1].toString();

		if (methodName.equals("setDatabaseVar"))
		{
			if (argv.length != 3)
			{
				throw new GuidoInvalidSignatureException(interp, 
					"setDatabaseVar", 
					this.getType_2(),
					this.getName(),
					Guido.getMethodSignature("setDatabaseVar"));
			}
			setDatabaseVar(argv[2].toString());
		}
		else if (methodName.equals("getDatabaseVar"))
		{
			if (argv.length != 2)
			{
				throw new GuidoInvalidSignatureException(interp, 
					"getDatabaseVar", 
					this.getType_2(),
					this.getName(),
					Guido.getMethodSignature("getDatabaseVar"));
			}
			interp.setResult(TclString.newInstance(getDatabaseVar()));
		}
		else if (methodName.equals("setDatabaseHandle"))
		{
			if (argv.length != 3)
			{
				throw new GuidoInvalidSignatureException(interp, 
					"setDatabaseHandle", 
					this.getType_2(),
					this.getName(),
					Guido.getMethodSignature("setDatabaseHandle"));
			}
			setDatabaseHandle(argv[2].toString());
		}
		else if (methodName.equals("getDatabaseHandle"))
		{
			if (argv.length != 2)
			{
				throw new GuidoInvalidSignatureException(interp, 
					"getDatabaseHandle", 
					this.getType_2(),
					this.getName(),
					Guido.getMethodSignature("getDatabaseHandle"));
			}
			interp.setResult(TclString.newInstance(getDatabaseHandle()));
		}
		else if (methodName.equals("setFieldTypes"))
		{
			if (argv.length != 3)
			{
				throw new GuidoInvalidSignatureException(interp, 
					"setFieldTypes", 
					this.getType_2(),
					this.getName(),
					Guido.getMethodSignature("setFieldTypes"));
			}
			setFieldTypes(argv[2].toString());
		}
		else if (methodName.equals("setTableVar"))
		{
			if (argv.length != 3)
			{
				throw new GuidoInvalidSignatureException(interp, 
					"setTableVar", 
					this.getType_2(),
					this.getName(),
					Guido.getMethodSignature("setTableVar"));
			}
			setTableVar(argv[2].toString());
		}
		else if (methodName.equals("getTableVar"))
		{
			if (argv.length != 2)
			{
				throw new GuidoInvalidSignatureException(interp, 
					"getTableVar", 
					this.getType_2(),
					this.getName(),
					Guido.getMethodSignature("getTableVar"));
			}
			interp.setResult(TclString.newInstance(getTableVar()));
		}
		else if (methodName.equals("setTableHandle"))
		{
			if (argv.length != 3)
			{
				throw new GuidoInvalidSignatureException(interp, 
					"setTableHandle", 
					this.getType_2(),
					this.getName(),
					Guido.getMethodSignature("setTableHandle"));
			}
			setTableHandle(argv[2].toString());
		}
		else if (methodName.equals("getTableHandle"))
		{
			if (argv.length != 2)
			{
				throw new GuidoInvalidSignatureException(interp, 
					"getTableHandle", 
					this.getType_2(),
					this.getName(),
					Guido.getMethodSignature("getTableHandle"));
			}
			interp.setResult(TclString.newInstance(getTableHandle()));
		}
		else if (methodName.equals("updateBrowserList"))
		{
			if (argv.length != 2)
			{
				throw new GuidoInvalidSignatureException(interp,
					"updateBrowserList",
					this.getType_2(),
					this.getName(),
					Guido.getMethodSignature("updateBrowserList"));
			}
			// The Tcl result is the boolean status from updateBrowserList.
			interp.setResult(TclBoolean.newInstance(updateBrowserList()));
		}
		else if (methodName.equals("findItemIndex"))
		{
			if (argv.length != 3)
			{
				throw new GuidoInvalidSignatureException(interp, 
					"findItemIndex", 
					this.getType_2(),
					this.getName(),
					Guido.getMethodSignature("findItemIndex"));
			}
			interp.setResult(TclInteger.newInstance(findIndexOf(argv[2].toString())));
		}
		else if (methodName.equals("setSelectedIndex"))
		{
			if (argv.length != 3)
			{
				throw new GuidoInvalidSignatureException(interp, 
					"setSelectedIndex", 
					this.getType_2(),
					this.getName(),
					Guido.getMethodSignature("setSelectedIndex"));
			}
			// TclInteger.get throws TclException when the argument is not an integer, so no
			// selection change happens then.
			setSelectedIndex(TclInteger.get(interp, argv[2]));
		}
		else
		{
			processed = false;
		}
		return processed;
	}
}
