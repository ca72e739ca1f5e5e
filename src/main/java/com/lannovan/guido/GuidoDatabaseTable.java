/*
 * Provides a Tcl-scriptable table widget backed by a GuidoDatabaseTableModel, which the
 * constructor hands to GuidoTable before passing the interpreter, name and body to
 * GuidoObjectHelper.jaclConstructor and calling init. Script commands arrive at cmdProc, which
 * handles database setup (table name, query rows, handle, column headings), input enabling,
 * connection and paging, and passes every other command to GuidoTable. Each paging command asks
 * the model to move and hands the returned index to a DatabaseRowHeaderPanel, so the row numbers
 * at the left continue from the page's offset. isGuidoValid commits any open cell edit before
 * asking the model to apply changes.
 */
package com.lannovan.guido;

import com.lannovan.gui.Messager;

import java.util.Vector;

import javax.swing.JLabel;

import tcl.lang.Interp;
import tcl.lang.TclBoolean;
import tcl.lang.TclException;
import tcl.lang.TclInteger;
import tcl.lang.TclObject;

/**
* This GuidoWidget class creates a table which is bound to a database
*/
public class GuidoDatabaseTable extends GuidoTable
{
	public GuidoDatabaseTable(Interp interp,String name, TclObject body) throws TclException
	{
		// The model has to be created here, because getDatabaseModel and
		// getGuidoDatabaseTableModel cast the table model to GuidoDatabaseTableModel and would
		// throw ClassCastException on any other type.
		super(new GuidoDatabaseTableModel());
		GuidoObjectHelper.jaclConstructor(this,interp,name,body);

		init();
	}

	public void cmdProc(Interp interp, TclObject argv[]) throws TclException
	{
		String cmd   = argv[1].toString();

		if ( cmd.equals( "setInitialRows" )) {
			// setInitialRows is rejected as unknown here instead of falling through to
			// super.cmdProc, so scripts cannot set a fixed row count on this table.
			throw new GuidoUnknownMethodException(interp,"GuidoTable",getName(),cmd);
		}

		else if ( cmd.equals( "setTableName" )) {
			(getDatabaseModel()).setTableName(argv[2].toString());
		}

		else if ( cmd.equals( "addQueryRow" )) {
			(getDatabaseModel()).addQueryRow(argv[2].toString(),argv[3].toString(),argv[4].toString());
		}

		else if ( cmd.equals( "setDatabaseHandle" )) {
			(getDatabaseModel()).setDatabaseHandle(argv[2].toString());
		}

		else if ( cmd.equals( "setColumnHeadings" )) {
			// Every argument after the command name becomes one heading, in order, and the
			// TclObjects themselves are stored; "setColumnHeadings Id Name" yields a two-element
			// vector.
			Vector columns = new Vector();

			for ( int i=2; i<argv.length; i++ ) {
				columns.add(argv[i]);
			}

			(getDatabaseModel()).setColumnNames(columns);
		}

		else if ( cmd.equals( "setInputAllowed" )) {
			if ( argv.length != 3 )
				throw new GuidoInvalidSignatureException(interp,"setInputAllowed",getType_2(),getName(), Guido.getMethodSignature("setInputAllowed"));

			getGuidoTableModel().setTableEnabled(Guido.stringToBoolean(interp,argv[2].toString()));
		}

		else if ( cmd.equals( "isInputAllowed" )) {
			if ( argv.length != 2 )
				throw new GuidoInvalidSignatureException(interp,"isInputAllowed",getType_2(),getName(), Guido.getMethodSignature("isInputAllowed"));

			interp.setResult( TclBoolean.newInstance(getGuidoTableModel().isTableEnabled()) );
		}

		else if ( cmd.equals( "connectToDatabase" )) {
			if ( argv.length != 2 )
				throw new GuidoInvalidSignatureException(interp,"connectToDatabase",getType_2(),getName(), Guido.getMethodSignature("connectToDatabase"));

			connect();
		}

		else if ( cmd.equals( "disconnectFromDatabase" )) {
			if ( argv.length != 2 )
				throw new GuidoInvalidSignatureException(interp,"disconnectFromDatabase",getType_2(),getName(), Guido.getMethodSignature("disconnectFromDatabase"));

			disconnect();
		}

		else if ( cmd.equals( "nextPage" )) {
			if ( argv.length != 2 )
				throw new GuidoInvalidSignatureException(interp,"nextPage",getType_2(),getName(), Guido.getMethodSignature("nextPage"));

			int index = getGuidoDatabaseTableModel().nextPage();
			// This cast holds only because getRowHeaderPanel below is overridden to create a
			// DatabaseRowHeaderPanel.
			DatabaseRowHeaderPanel header = (DatabaseRowHeaderPanel)getRowHeaderPanel();
			header.setBaseIndex(index);
		}

		else if ( cmd.equals( "lastPage" )) {
			if ( argv.length != 2 )
				throw new GuidoInvalidSignatureException(interp,"lastPage",getType_2(),getName(), Guido.getMethodSignature("lastPage"));

			// Pages are numbered from 1 (firstPage uses gotoPage(1)), so going to getNumPages()
			// lands on the final page.
			int index = getGuidoDatabaseTableModel().gotoPage(getGuidoDatabaseTableModel().getNumPages());
			DatabaseRowHeaderPanel header = (DatabaseRowHeaderPanel)getRowHeaderPanel();
			header.setBaseIndex(index);
		}

		else if ( cmd.equals( "firstPage" )) {
			if ( argv.length != 2 )
				throw new GuidoInvalidSignatureException(interp,"firstPage",getType_2(),getName(), Guido.getMethodSignature("firstPage"));

			int index = getGuidoDatabaseTableModel().gotoPage(1);
			DatabaseRowHeaderPanel header = (DatabaseRowHeaderPanel)getRowHeaderPanel();
			header.setBaseIndex(index);
		}

		else if ( cmd.equals( "prevPage" )) {
			if ( argv.length != 2 )
				throw new GuidoInvalidSignatureException(interp,"prevPage",getType_2(),getName(), Guido.getMethodSignature("prevPage"));

			int index = getGuidoDatabaseTableModel().prevPage();
			DatabaseRowHeaderPanel header = (DatabaseRowHeaderPanel)getRowHeaderPanel();
			header.setBaseIndex(index);
		}

		else if ( cmd.equals( "goToPage" )) {
			if ( argv.length != 3 )
				throw new GuidoInvalidSignatureException(interp,"goToPage",getType_2(),getName(), Guido.getMethodSignature("goToPage"));

			// A non-numeric page argument makes Integer.parseInt throw NumberFormatException
			// rather than a TclException.
			int index = getGuidoDatabaseTableModel().gotoPage(Integer.parseInt(argv[2].toString()));
			DatabaseRowHeaderPanel header = (DatabaseRowHeaderPanel)getRowHeaderPanel();
			header.setBaseIndex(index);
		}

		else if ( cmd.equals( "getPage" )) {
			if ( argv.length != 2 )
				throw new GuidoInvalidSignatureException(interp,"goToPage",getType_2(),getName(), Guido.getMethodSignature("goToPage"));

			interp.setResult( TclInteger.newInstance(getGuidoDatabaseTableModel().getPageNumber()) );
		}

		else if ( cmd.equals( "getNumPages" )) {
			if ( argv.length != 2 )
				throw new GuidoInvalidSignatureException(interp,"getNumPages",getType_2(),getName(), Guido.getMethodSignature("getNumPages"));

			interp.setResult( TclInteger.newInstance(getGuidoDatabaseTableModel().getNumPages()) );
		} 

		else {
			super.cmdProc(interp,argv);
		}
	}

	/**
	* Returns the model
	*/
	public GuidoDatabaseTableModel getGuidoDatabaseTableModel() {
		return (GuidoDatabaseTableModel)getGuidoTableModel();
	}
	public void connect() {
		getDatabaseModel().connect(this);
	}
	public void disconnect() {
		getDatabaseModel().disconnect();
	}
	/**
	 * Adds a row to the database table
	 */
	public boolean addRow(int index) {
		boolean result = false;
		// While the model reports isCounting nothing is added and false is returned. Otherwise the
		// row is always appended at getRowCount(), whatever index is passed, and index is used
		// only to read column 0 of that row, discarding the value.
		if (!getDatabaseModel().isCounting())
		{
			result = super.addRow(getRowCount());
			getValueAt(index,0);
		}
		return result;
	}
	/**
	 * Need to do the apply procedure here for the table to include 
	 * all cell editting
	 */
	public boolean isGuidoValid() {
		 //If currently editing in a cell, then update the model with the new value
		 if (this.isEditing()) { 
		 	// Stopping the edit first pushes the editor's value into the model; without it
		 	// applyChanges would not see the cell still being typed in.
		 	editingStopped(null); 
		 }
		 
		boolean result = getDatabaseModel().applyChanges(); 
		Messager.debug(this,"isGuidoValid = "+result); 
		return result;
	}	
	/**
	 * Need to ensure that the paged database rowheader can be used
	 */
	protected RowHeaderPanel getRowHeaderPanel() {
		// The panel is created once, on first request, and the same instance is returned on every
		// later call.
		if (rowPanel == null) {
			Messager.debug("Creating DatabaseRowHeaderPanel");
			rowPanel = new DatabaseRowHeaderPanel();
		}
		return rowPanel;
	}

	public GuidoDatabaseTableModel getDatabaseModel() {
		return (GuidoDatabaseTableModel)getModel();
	}

	/**
	 * This class extends the default table RowHeaderPanel to support display of a paged
	 * database (eg. not all rows from 1 to n are displayed so cannot just loop in a sequence)
	 */
	protected class DatabaseRowHeaderPanel extends GuidoTable.VisibleRowHeaderPanel
	{
		/**
		 * Offset added to each label's 1-based position; 0 means numbering starts at 1.
		 */
		int m_baseIndex = 0;

		DatabaseRowHeaderPanel() {
			super();
		}

		// Call this to use a base of numbers 
		public void setBaseIndex(int index)
		{
			m_baseIndex = index;

			for ( int i=0; i<getComponentCount(); i++ ) {
				// Assumes each child component of the panel is a JLabel.
				JLabel header = (JLabel)getComponent(i);
				// With a base index of 20, the first label (i = 0) shows "21" and the second "22".
				String text = String.valueOf(i+1+m_baseIndex);
				header.setText(text);
			}
		}
	}
}
