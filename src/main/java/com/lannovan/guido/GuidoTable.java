/*
 * A JTable built from Tcl. Each cell widget passed to addGuidoObject becomes a model column and a
 * TableColumn that carries the widget as identifier, editor source and renderer source. The rows
 * live in a CellModel behind a GuidoTableSorterModel. Listeners keep currentRow and currentColumn
 * in step with the selection, and the row header in step with every model event. The Tcl
 * constructor hands the body to jaclConstructor and only then runs init, which adds initial_rows
 * rows within maximum_rows. Validation, key forwarding and cleanup all walk the model's column
 * widgets.
 */
package com.lannovan.guido;

import com.lannovan.client.ClientManager;
import com.lannovan.mlt.GuidoMLTHandler;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclBoolean;
import tcl.lang.TclException;
import tcl.lang.TclInteger;
import tcl.lang.TclObject;

/**
 * A table on a form. Each widget created in its body that can be a table cell (GuidoField,
 * GuidoComboBox, GuidoBrowser, TextStyles, ...) becomes a column: the widget edits and draws the
 * column's cells and validates each of its rows. Form scripts reach a cell as
 * <code>table(row).column</code> through getField/setField.
 * <p>
 * The rows are held by a CellModel, seen through a GuidoTableSorterModel so that a click on a
 * column header sorts the rows (shift-click sorts them descending). Row numbers are shown in the
 * row header of the enclosing scroll pane.
 * <p>
 * Tcl methods besides the common ones: setInitialRows n, setMinimumRowCount n,
 * setMaximumRowCount n, getMaximumRowCount, getRowCount, addRow ?index?, removeRow ?index?,
 * getCurrentRow, setColumnSort true|false.
 *
 * @see GuidoTableCmd
 */
public class GuidoTable extends JTable implements Command, GuidoContainer, LazySized
{
	/**
	 * The fewest rows removeRow leaves and the most rows addRow makes.
	 */
	int minimum_rows = 0;
	/**
	 * Integer.MAX_VALUE means no limit. Lowering it never trims existing rows; it only makes later
	 * addRow calls refuse.
	 */
	int maximum_rows = Integer.MAX_VALUE;

	/**
	 * The rows the table starts with, and the default number of rows of the defaults manager.
	 */
	private int initial_rows = 0;

	/**
	 * -1 means no current row. Set by selection, editCellAt and setCurrentRow, and pulled back by
	 * removeRow when it falls past the last row.
	 */
	private int currentRow = -1;
	private int currentColumn = -1;

	/**
	 * Created on first use by getRowHeaderPanel; updateRowHeader and configureEnclosingScrollPane
	 * both go through that getter.
	 */
	protected RowHeaderPanel rowPanel = null;

	private GuidoLabel label = null;
	private GuidoEventHandler guidoEventHandler = null;
	private GuidoAncestry ancestry = null;
	private Object layoutConstraint = null;
	private boolean dependentSet = false;
	protected GuidoLazySizer sizer;

	/**
	 * Creates the table on the model, which becomes the table's GuidoTableModel.
	 */
	public GuidoTable(GuidoTableModel model)
	{
		super(model);
		sizer = new GuidoLazySizer(this);
		guidoEventHandler = new GuidoEventHandler(this);
		// Columns come only from addGuidoObject. With auto-creation off, the structure events
		// fired by CellModel.addColumn do not rebuild the column model and drop the editors and
		// renderers taken from the widgets.
		setAutoCreateColumnsFromModel(false);
		// With single selection, getSelectedRow is the one selected row that currentRow follows.
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Header dragging is off, so view columns keep the order their widgets were added in.
		getTableHeader().setReorderingAllowed(false);

		// the current row and column follow the selection
		getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// Adjusting events are skipped, so a drag sets currentRow once it settles. A
				// cleared selection (-1) leaves currentRow as it was.
				if (!e.getValueIsAdjusting() && getSelectedRow() >= 0)
				{
					currentRow = getSelectedRow();
				}
			}
		});
		getColumnModel().getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				if (!e.getValueIsAdjusting() && getSelectedColumn() >= 0)
				{
					currentColumn = getSelectedColumn();
				}
			}
		});

		// the row headers follow the rows
		model.addTableModelListener(new TableModelListener()
		{
			public void tableChanged(TableModelEvent e)
			{
				// The listener sits on the model passed in, so any event from it, including cell
				// updates, refreshes the row numbers.
				updateRowHeader();
			}
		});
	}

	/**
	 * The Tcl constructor: "GuidoTable name body"; the columns are the cell widgets of the body.
	 */
	public GuidoTable(Interp interp, String name, TclObject body) throws TclException
	{
		// The sorter wraps an empty CellModel; columns and rows arrive later.
		this(new GuidoTableSorterModel(new CellModel()));
		GuidoObjectHelper.jaclConstructor(this, interp, name, body);

		// init runs after jaclConstructor, so row counts set through Tcl methods before this point
		// are used. The initial rows are then filled with the defaults of the columns already
		// added.
		init();
	}

	/**
	 * Finishes the table once its body has made the columns: adds the initial rows and lets a
	 * sorting model sort on header clicks.
	 */
	protected void init()
	{
		// The loop stops at initial_rows or when addRow refuses at maximum_rows, so it always
		// ends. Example: initial 5 and maximum 3 give 3 rows.
		while (getRowCount() < initial_rows && addRow())
		{
		}
		// Only a sorter model gets header-click sorting; a table built on another GuidoTableModel
		// skips it.
		if (getModel() instanceof GuidoTableSorterModel)
		{
			((GuidoTableSorterModel)getModel()).addMouseListenerToHeaderInTable(this);
		}
		updateRowHeader();
	}

	public String toString()
	{
		return "(" + getClass().getName() + ")[name=" + getName() + "]";
	}

	/**
	 * @return the model of the table
	 */
	public GuidoTableModel getGuidoTableModel()
	{
		// The cast requires the table's model to be a GuidoTableModel; any other model makes this
		// throw ClassCastException.
		return (GuidoTableModel)getModel();
	}

	/**
	 * @return the column widget of that name, or null
	 */
	public GuidoTableCell getGuidoTableCellByName(String name)
	{
		GuidoTableModel model = getGuidoTableModel();
		// Searches the model's columns, so a widget is found even without a view column. With
		// duplicate names, the first column wins.
		for (int i = 0; i < model.getColumnCount(); i++)
		{
			GuidoTableCell cell = model.getGuidoTableCell(i);
			if (cell != null && name.equals(cell.getName()))
			{
				return cell;
			}
		}
		return null;
	}

	/**
	 * @return the model column of the cell widget, or -1 when it is no column of the table
	 */
	public int getDataModelIndexOf(GuidoTableCell cell)
	{
		GuidoTableModel model = getGuidoTableModel();
		for (int i = 0; i < model.getColumnCount(); i++)
		{
			// Compared by identity, not by name.
			if (model.getGuidoTableCell(i) == cell)
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return the index of the cell widget's column in the table's column model, or -1 when the
	 *	table doesn't show it
	 */
	public int getColumnModelIndexOf(GuidoTableCell cell)
	{
		for (int i = 0; i < getColumnModel().getColumnCount(); i++)
		{
			// View columns carry their widget as identifier, so this gives the view position,
			// which can differ from getDataModelIndexOf's model index.
			if (getColumnModel().getColumn(i).getIdentifier() == cell)
			{
				return i;
			}
		}
		return -1;
	}

	/*
	 * Rows *************************************************************
	 */

	public int getDefaultNumberOfRows()
	{
		return initial_rows;
	}

	public int getMaximumRowCount()
	{
		return maximum_rows;
	}

	/**
	 * Appends a row.
	 */
	public boolean addRow()
	{
		// getRowCount is the position after the last row, so this call appends.
		return addRow(getRowCount());
	}

	/**
	 * Inserts a row of the columns' default values at index (appended when index is past the
	 * end), unless the table has its maximum number of rows.
	 * @return whether a row was added
	 */
	public boolean addRow(int index)
	{
		// Checked first, so a full table returns false without ending the edit in progress.
		if (getRowCount() >= maximum_rows)
		{
			return false;
		}
		// The edit is committed before the insert, so the typed value lands in the row it was
		// typed in rather than in a row the insert shifted.
		stopEditor();
		// Example: with 4 rows, an index of 9 or -1 both become 4, which appends.
		if (index < 0 || index > getRowCount())
		{
			index = getRowCount();
		}
		getGuidoTableModel().addRow(index);
		return true;
	}

	/**
	 * Removes the row at index, unless the table has only its minimum number of rows left.
	 * @return whether the row was removed
	 */
	public boolean removeRow(int index)
	{
		// Example: with minimum_rows 1 and one row left, removeRow(0) returns false and the row
		// stays.
		if (getRowCount() <= minimum_rows || index < 0 || index >= getRowCount())
		{
			return false;
		}
		// A pending edit is cancelled, not committed, since its row is going away.
		if (isEditing())
		{
			getCellEditor().cancelCellEditing();
		}
		getGuidoTableModel().removeRow(index);
		// Example: with 3 rows and currentRow 2, removing row 2 leaves currentRow 1. Removing the
		// only row leaves it at -1.
		if (currentRow >= getRowCount())
		{
			currentRow = getRowCount() - 1;
		}
		return true;
	}

	/**
	 * @return the row being worked on: the last one selected, edited or set, -1 for none
	 */
	public int getCurrentRow()
	{
		return currentRow;
	}

	public void setCurrentRow(int row)
	{
		currentRow = row;
	}

	public int getCurrentColumn()
	{
		return currentColumn;
	}

	public void setCurrentColumn(int column)
	{
		currentColumn = column;
	}

	/**
	 * Editing a cell makes it the current one.
	 */
	public boolean editCellAt(int row, int column, EventObject e)
	{
		// Negative indices leave the current cell alone. The current cell is set even when super
		// then refuses to start editing.
		if (row >= 0 && column >= 0)
		{
			currentRow = row;
			currentColumn = column;
		}
		return super.editCellAt(row, column, e);
	}

	/**
	 * Ends the edit in progress, keeping the value typed.
	 */
	public void stopEditor()
	{
		// getCellEditor is null while nothing is being edited. stopCellEditing may refuse an
		// invalid value, and its result is not checked here.
		TableCellEditor editor = getCellEditor();
		if (editor != null)
		{
			editor.stopCellEditing();
		}
	}

	/**
	 * The column widgets hand their keys to the table: the table's keys (moving between cells,
	 * ending the edit, ...) act first, and a key the table leaves is handled by the widget being
	 * edited as its own (typing into the cell). An apply key applies the form.
	 */
	public void processKeyEvent(KeyEvent event)
	{
		// an apply key applies the form, as it does in the form's fields, rather than editing
		if (event.getID() == KeyEvent.KEY_PRESSED && Guido.isApplyKey(event.getKeyCode()))
		{
			// The key is taken over only inside a GuidoForm window; elsewhere it gets normal table
			// handling.
			Window window = SwingUtilities.windowForComponent(this);
			if (window instanceof GuidoForm)
			{
				// The edit is committed first, so the applied form sees the value being typed.
				stopEditor();
				event.consume();
				((GuidoForm)window).tryToApplyFrame();
				return;
			}
		}
		super.processKeyEvent(event);
		// A source other than the table means the key came from a column widget. Only a key the
		// table left unconsumed goes back to that widget.
		if (!event.isConsumed() && event.getSource() != this)
		{
			Component c = (Component)event.getSource();
			// Walks up from the source, since the key may come from a component inside the cell
			// widget. A cell belonging to another table is passed over.
			while (c != null && !(c instanceof GuidoTableCell && ((GuidoTableCell)c).getColumnsTable() == this))
			{
				c = c.getParent();
			}
			// When no cell of this table encloses the source, the key ends with the table's own
			// handling.
			if (c != null)
			{
				((GuidoTableCell)c).reallyProcessKeyEvent(event);
			}
		}
	}

	/**
	 * Commits the edit in progress, then validates every column.
	 * @return false at the first column with a value that doesn't validate
	 */
	public boolean isGuidoValid()
	{
		// The edit is committed first, so the value being typed is validated too.
		stopEditor();
		GuidoTableModel model = getGuidoTableModel();
		for (int i = 0; i < model.getColumnCount(); i++)
		{
			GuidoTableCell cell = model.getGuidoTableCell(i);
			// Columns are checked in model order, and a null widget counts as valid.
			if (cell != null && !cell.isGuidoValid())
			{
				return false;
			}
		}
		return true;
	}

	/*
	 * Row header *******************************************************
	 */

	/**
	 * The row numbers of the table, created on first use.
	 */
	protected RowHeaderPanel getRowHeaderPanel()
	{
		if (rowPanel == null)
		{
			// Lazy creation gives updateRowHeader a panel when the model listener calls it during
			// construction, before configureEnclosingScrollPane has run.
			rowPanel = new VisibleRowHeaderPanel();
		}
		return rowPanel;
	}

	private void updateRowHeader()
	{
		// Every row shares getRowHeight, so the header lines up only while rows keep that single
		// height. init calls this again after all columns have raised the height.
		getRowHeaderPanel().setRows(getGuidoTableModel(), getRowCount(), getRowHeight());
	}

	/**
	 * In a scroll pane the table also puts its row numbers in the pane's row header.
	 */
	protected void configureEnclosingScrollPane()
	{
		// JTable's own version installs the column header; this adds the row header beside it.
		super.configureEnclosingScrollPane();
		// getUnwrappedParent skips any JLayer that wraps the table.
		Container parent = SwingUtilities.getUnwrappedParent(this);
		if (parent instanceof JViewport)
		{
			Container pane = parent.getParent();
			// Applies only when the table is the pane's main view, not when it sits in a header
			// viewport.
			if (pane instanceof JScrollPane && ((JScrollPane)pane).getViewport() == parent)
			{
				((JScrollPane)pane).setRowHeaderView(getRowHeaderPanel());
			}
		}
	}

	/**
	 * The row header shown beside the table: one numbered label a row.
	 */
	protected class VisibleRowHeaderPanel extends RowHeaderPanel
	{
		protected VisibleRowHeaderPanel()
		{
			super();
		}
	}

	/*
	 * Columns **********************************************************
	 */

	/**
	 * A cell widget becomes the table's next column; anything else is not taken.
	 */
	public void addGuidoObject(Object obj)
	{
		if (obj instanceof GuidoTableCell)
		{
			GuidoTableCell cell = (GuidoTableCell)obj;
			GuidoTableModel model = getGuidoTableModel();
			// The new column goes last: its model index is the current column count. Example: with
			// two columns, the third widget gets index 2 in both the model and the view.
			int index = model.getColumnCount();

			// The widget learns its table and index before model.addColumn fires its structure
			// event.
			cell.setAsTableColumn(this, index);
			model.addColumn(cell, index);

			// TableColumn(index) ties the view column to that model column. The widget as
			// identifier lets getColumn(obj) and getColumnModelIndexOf find it.
			TableColumn column = new TableColumn(index);
			column.setIdentifier(cell);
			column.setCellEditor(cell.getTableCellEditor());
			column.setCellRenderer(cell.getTableCellRenderer());
			if (obj instanceof Component)
			{
				// the rows are high enough for the widget that edits the cells
				Dimension size = ((Component)obj).getPreferredSize();
				column.setPreferredWidth(size.width);
				// Row height only grows. Example: widget heights 16, then 22, then 18 leave a row
				// height of 22.
				setRowHeight(Math.max(getRowHeight(), size.height));
			}
			addColumn(column);

			// The column is passed in directly, so the header can be set even though no lookup by
			// index is done.
			applyTranslatedLabel(cell.getLabelMLTKey(), cell, column, index);
		}
	}

	public void addGuidoObject(Object obj, Object constraint)
	{
		// The constraint is ignored; columns are ordered by when they were added.
		addGuidoObject(obj);
	}

	/**
	 * Removes the column of a cell widget.
	 */
	public void removeGuidoObject(Object obj)
	{
		if (obj instanceof GuidoTableCell)
		{
			// The edit is committed before its column can disappear.
			stopEditor();
			GuidoTableModel model = getGuidoTableModel();
			for (int i = 0; i < model.getColumnCount(); i++)
			{
				if (model.getGuidoTableCell(i) == obj)
				{
					// getColumn finds the view column by its identifier, the widget. It throws
					// IllegalArgumentException when the widget has no view column.
					removeColumn(getColumn(obj));
					model.removeColumn(i);
					// the columns after it move one to the left in the model
					for (int c = 0; c < getColumnModel().getColumnCount(); c++)
					{
						TableColumn column = getColumnModel().getColumn(c);
						if (column.getModelIndex() > i)
						{
							column.setModelIndex(column.getModelIndex() - 1);
						}
					}
					// Only the first model column holding the widget is removed.
					break;
				}
			}
		}
	}

	/**
	 * Shows the translation of the label key as the header of the cell's column (looked up as
	 * the column at index when no column is given); with no key the header is the cell's name.
	 */
	public void applyTranslatedLabel(String key, GuidoTableCell cell, final TableColumn column, int index)
	{
		// index is used only when column is null, and must then be a valid view index or getColumn
		// throws.
		final TableColumn target = (column != null) ? column : getColumnModel().getColumn(index);
		// The handler writes to the captured column, so a translation that arrives later still
		// reaches this header.
		GuidoMLTHandler handler = new GuidoMLTHandler()
		{
			public void applyTranslatedText(String text)
			{
				target.setHeaderValue(text);
				if (getTableHeader() != null)
				{
					// resizeAndRepaint makes the header recompute its size for the new text.
					getTableHeader().resizeAndRepaint();
				}
			}
		};
		// Example: with no key, the header shows the cell's name. With a key but no translation
		// manager, the key itself is shown.
		if (key == null)
		{
			handler.applyTranslatedText(cell.getName());
		}
		else if (ClientManager.getMLT() != null)
		{
			ClientManager.getMLT().registerGuidoTranslation(key, handler);
		}
		else
		{
			handler.applyTranslatedText(key);
		}
	}

	/**
	 * Shows the label as the header of the cell's column in the table (the cell's name when
	 * there is no label).
	 */
	public static void setTableCellColumnHeadingLabel(GuidoTable table, GuidoLabel label, GuidoTableCell cell,
		TableColumn column, int index)
	{
		// A null label sends a null key, so the header falls back to the cell's name.
		table.applyTranslatedLabel((label == null) ? null : label.getMLTKey(), cell, column, index);
	}

	/*
	 * Tcl methods ******************************************************
	 */

	public void cmdProc(Interp interp, TclObject[] argv) throws TclException
	{
		String method = argv[1].toString();

		// Table methods are tried first, so a table method name hides the same name in the common
		// helpers.
		if (processTableMethods(interp, argv)) {
			return;
		} else if (GuidoObjectHelper.processObjectMethods(interp, argv, this)) {
			return;
		} else if (GuidoEventHandler.processCallbackMethods(interp, argv, this)) {
			return;
		} else {
			throw new GuidoUnknownMethodException(interp, "GuidoTable", getName(), method);
		}
	}

	private boolean processTableMethods(Interp interp, TclObject[] argv) throws TclException
	{
		boolean processed = true;
		String method = argv[1].toString();

		if (method.equals("setInitialRows")) {
			if (argv.length != 3) {
				// Each setter takes exactly one value, and TclInteger.get raises a TclException
				// for a non-integer.
				throw new GuidoInvalidSignatureException(interp, method, getType_2(), getName(), Guido.getMethodSignature(method));
			}
			// Only stored. init reads it once, during the Tcl constructor, so setting it later
			// adds no rows.
			initial_rows = TclInteger.get(interp, argv[2]);
		} else if (method.equals("setMinimumRowCount")) {
			if (argv.length != 3) {
				throw new GuidoInvalidSignatureException(interp, method, getType_2(), getName(), Guido.getMethodSignature(method));
			}
			// Affects only later removeRow calls; a table already below the minimum gets no rows
			// added.
			minimum_rows = TclInteger.get(interp, argv[2]);
		} else if (method.equals("setMaximumRowCount")) {
			if (argv.length != 3) {
				throw new GuidoInvalidSignatureException(interp, method, getType_2(), getName(), Guido.getMethodSignature(method));
			}
			maximum_rows = TclInteger.get(interp, argv[2]);
		} else if (method.equals("getMaximumRowCount")) {
			interp.setResult(TclInteger.newInstance(getMaximumRowCount()));
		} else if (method.equals("getRowCount")) {
			interp.setResult(TclInteger.newInstance(getRowCount()));
		} else if (method.equals("getCurrentRow")) {
			interp.setResult(TclInteger.newInstance(getCurrentRow()));
		} else if (method.equals("addRow")) {
			if (argv.length > 3) {
				throw new GuidoInvalidSignatureException(interp, method, getType_2(), getName(), Guido.getMethodSignature(method));
			}
			// With an index, the row goes there and an out-of-range index appends. The Tcl result
			// is false when maximum_rows is reached.
			boolean added = (argv.length == 3) ? addRow(TclInteger.get(interp, argv[2])) : addRow();
			interp.setResult(TclBoolean.newInstance(added));
		} else if (method.equals("removeRow")) {
			if (argv.length > 3) {
				throw new GuidoInvalidSignatureException(interp, method, getType_2(), getName(), Guido.getMethodSignature(method));
			}
			// without an index the current row goes, else the last
			int row = (argv.length == 3) ? TclInteger.get(interp, argv[2])
				: (currentRow >= 0 ? currentRow : getRowCount() - 1);
			// Example: 3 rows and no current row remove row 2; with currentRow 0, row 0 goes. A
			// refusal gives a Tcl false.
			interp.setResult(TclBoolean.newInstance(removeRow(row)));
		} else if (method.equals("setColumnSort")) {
			if (argv.length != 3) {
				throw new GuidoInvalidSignatureException(interp, method, getType_2(), getName(), Guido.getMethodSignature(method));
			}
			// On a model that cannot sort, the call is accepted and does nothing.
			if (getModel() instanceof GuidoTableSorterModel) {
				((GuidoTableSorterModel)getModel()).setColumnSort(Guido.stringToBoolean(interp, argv[2].toString()));
			}
		} else {
			// false lets cmdProc go on to the next helper.
			processed = false;
		}
		return processed;
	}

	/*
	 * GuidoUIObject ****************************************************
	 */

	public GuidoObject getObject()
	{
		return GuidoObjectHelper.getObject(this);
	}

	public String getProcName()
	{
		return GuidoObjectHelper.getProcName(this);
	}

	public String getType_2()
	{
		return GuidoObjectHelper.getType(this);
	}

	public void setGuidoLabel(String newLabel)
	{
		label = GuidoObjectHelper.setGuidoLabel(this, newLabel);
	}

	public GuidoLabel getGuidoLabel()
	{
		return label;
	}

	public String getLabelText()
	{
		return GuidoObjectHelper.getLabelText(this);
	}

	public String getLabelMLTKey()
	{
		return GuidoObjectHelper.getLabelMLTKey(this);
	}

	public void setWidthBaseChar(double x)
	{
		sizer.setWidthBaseChar(x);
	}

	public double getWidthBaseChar()
	{
		return sizer.getWidthBaseChar();
	}

	public void setHeightBaseChar(double y)
	{
		sizer.setHeightBaseChar(y);
	}

	public double getHeightBaseChar()
	{
		return sizer.getHeightBaseChar();
	}

	public Dimension getSuperPreferredSize()
	{
		// Unlike the radio button, the Swing size exposed here is the scrollable viewport size,
		// matching the override below.
		return super.getPreferredScrollableViewportSize();
	}

	/**
	 * A width or height given in characters sets the size the scroll pane shows.
	 */
	public Dimension getPreferredScrollableViewportSize()
	{
		return sizer.getPreferredSize();
	}

	public void setFontStyle(String style)
	{
		GuidoObjectHelper.setFontStyle(this, style);
	}

	public String getFontStyle()
	{
		return GuidoObjectHelper.getFontStyle(this);
	}

	public void setLayoutConstraint(Object constraint)
	{
		layoutConstraint = constraint;
	}

	public String getLayoutConstraint()
	{
		return (String)layoutConstraint;
	}

	public JToolTip createToolTip()
	{
		return GuidoObjectHelper.createToolTip(this);
	}

	public Point getToolTipLocation(MouseEvent me)
	{
		return GuidoObjectHelper.getToolTipLocation(this, me);
	}

	public String getToolTipText()
	{
		return GuidoObjectHelper.getToolTipText(this, super.getToolTipText());
	}

	/**
	 * Input into the table as a whole: a table that doesn't take input has no editable cell.
	 */
	public void setInputAllowed(boolean flag)
	{
		// The model flag and the helper flag are both set, and isInputAllowed requires both to be
		// true.
		getGuidoTableModel().setTableEnabled(flag);
		GuidoObjectHelper.setInputAllowed(this, flag);
	}

	public boolean isInputAllowed()
	{
		return getGuidoTableModel().isTableEnabled() && GuidoObjectHelper.isInputAllowed(this);
	}

	public void setDependent(Object source)
	{
		// Dependency events fire only after this is called, as in the other widgets.
		dependentSet = true;
		if (source instanceof GuidoObject)
		{
			addGuidoListener(((GuidoUIObject)source).getGuidoEventHandler().getGuidoDependencyListener());
		}
	}

	public void addGuidoListener(GuidoEventListener l)
	{
		guidoEventHandler.addGuidoListener(l);
	}

	public void removeGuidoListener(GuidoEventListener l)
	{
		guidoEventHandler.removeGuidoListener(l);
	}

	public void fireGuidoActionEvent(String description)
	{
		guidoEventHandler.fireGuidoActionEvent(description);
	}

	public void fireGuidoDependencyEvent()
	{
		if (dependentSet)
		{
			guidoEventHandler.fireGuidoDependencyEvent();
		}
	}

	public void fireGuidoValidationEvent()
	{
		guidoEventHandler.fireGuidoValidationEvent();
	}

	public GuidoEventHandler getGuidoEventHandler()
	{
		return guidoEventHandler;
	}

	/**
	 * Key/value store for scripts and helpers. A put replaces any earlier value, and a missing key
	 * reads as null.
	 */
	private HashMap<String, Object> guido_properties = new HashMap<String, Object>();

	public void setGuidoProperty(String key, Object value)
	{
		guido_properties.put(key, value);
	}

	public Object getGuidoProperty(String key)
	{
		return guido_properties.get(key);
	}

	public void clearGuidoProperties()
	{
		guido_properties.clear();
	}

	public Ancestry getAncestry()
	{
		if (ancestry == null)
		{
			// Built on first request and reused afterwards.
			ancestry = new GuidoAncestry(this);
		}
		return ancestry;
	}

	/**
	 * Cleans up the column widgets with the table.
	 */
	public void guidoObjectCleanup()
	{
		// The edit is stopped before the column widgets are cleaned up, since the editor comes
		// from one of them.
		stopEditor();
		GuidoTableModel model = getGuidoTableModel();
		for (int i = 0; i < model.getColumnCount(); i++)
		{
			GuidoTableCell cell = model.getGuidoTableCell(i);
			if (cell != null)
			{
				cell.guidoObjectCleanup();
			}
		}
		// The model is cleaned after the widgets, which are reached through it.
		model.cleanup();
		GuidoObjectHelper.guidoObjectCleanup(this);
		if (guidoEventHandler != null)
		{
			// The field takes whatever cleanup returns; the null check covers a handler that is
			// already cleared.
			guidoEventHandler = guidoEventHandler.cleanup();
		}
	}

	/**
	 * The rows of a GuidoTable: one value per row and column cell widget, and whether each
	 * column and cell takes input. A new row takes the default value of each column.
	 */
	public static class CellModel extends GuidoTableModel
	{
		/**
		 * cells, rows and cellsEnabled stay parallel: every row vector and every cellsEnabled row
		 * holds one entry per cell, in the same order, and the four add and remove methods keep
		 * them in step.
		 */
		protected Vector<GuidoTableCell> cells = new Vector<GuidoTableCell>();
		protected Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		/**
		 * One flag per column, read by isColumnEnabled together with the base class's answer.
		 */
		protected Vector<Boolean> columnsEnabled = new Vector<Boolean>();
		protected Vector<Vector<Boolean>> cellsEnabled = new Vector<Vector<Boolean>>();

		public CellModel()
		{
		}

		private static Object defaultValue(GuidoTableCell cell)
		{
			String value = cell.getDefaultValue();
			// A widget without a default gives "", so no cell starts out null.
			return (value == null) ? "" : value;
		}

		public void addColumn(GuidoTableCell widget, int index)
		{
			// An out-of-range index appends the column.
			if (index < 0 || index > cells.size())
			{
				index = cells.size();
			}
			cells.add(index, widget);
			columnsEnabled.add(index, Boolean.TRUE);
			// Existing rows get the new column's default and an enabled flag at the same position,
			// so every row stays as wide as cells.
			for (int row = 0; row < rows.size(); row++)
			{
				rows.get(row).add(index, defaultValue(widget));
				cellsEnabled.get(row).add(index, Boolean.TRUE);
			}
			// A structure event, since columns may have shifted; the GuidoTable has auto-creation
			// off, so it keeps its own columns.
			fireTableStructureChanged();
		}

		public void removeColumn(int index)
		{
			// An index that fails isValidColumn changes nothing and fires no event.
			if (isValidColumn(index))
			{
				cells.remove(index);
				columnsEnabled.remove(index);
				for (int row = 0; row < rows.size(); row++)
				{
					rows.get(row).remove(index);
					cellsEnabled.get(row).remove(index);
				}
				fireTableStructureChanged();
			}
		}

		/**
		 * Inserts a row holding the given values, one a column (missing ones take the
		 * column's default).
		 */
		public void addRow(Vector values, int index)
		{
			if (index < 0 || index > rows.size())
			{
				index = rows.size();
			}
			Vector<Object> row = new Vector<Object>();
			Vector<Boolean> enabled = new Vector<Boolean>();
			for (int column = 0; column < cells.size(); column++)
			{
				// Example: with 3 columns and values [a, null], the row becomes [a, default of
				// column 1, default of column 2]. Values past the column count are dropped.
				if (values != null && column < values.size() && values.get(column) != null)
				{
					row.add(values.get(column));
				}
				else
				{
					row.add(defaultValue(cells.get(column)));
				}
				// Every new cell starts enabled.
				enabled.add(Boolean.TRUE);
			}
			rows.add(index, row);
			cellsEnabled.add(index, enabled);
			fireTableRowsInserted(index, index);
		}

		public void addRow(int index)
		{
			addRow(null, index);
		}

		public void removeRow(int index)
		{
			// An index that fails isValidRow changes nothing and fires no event.
			if (isValidRow(index))
			{
				rows.remove(index);
				cellsEnabled.remove(index);
				fireTableRowsDeleted(index, index);
			}
		}

		public GuidoTableCell getGuidoTableCell(int column)
		{
			return isValidColumn(column) ? cells.get(column) : null;
		}

		public boolean isColumnEnabled(int column)
		{
			// The flag here is read only when super.isColumnEnabled returns true.
			return super.isColumnEnabled(column) && columnsEnabled.get(column).booleanValue();
		}

		public void setColumnEnabled(boolean isEnabled, int column)
		{
			if (isValidColumn(column))
			{
				columnsEnabled.set(column, Boolean.valueOf(isEnabled));
				fireTableColumnUpdated(column);
			}
		}

		public boolean isCellEnabled(int row, int column)
		{
			// A cell is enabled only when the base class and the per-cell flag both allow it; the
			// flag is read only after super returns true.
			return super.isCellEnabled(row, column) && cellsEnabled.get(row).get(column).booleanValue();
		}

		public void setCellEnabled(boolean isEnabled, int row, int column)
		{
			if (isValidCell(row, column))
			{
				cellsEnabled.get(row).set(column, Boolean.valueOf(isEnabled));
				fireTableCellUpdated(row, column);
			}
		}

		public Object getValueAt(int row, int column)
		{
			// Out-of-range cells read as null rather than throwing.
			return isValidCell(row, column) ? rows.get(row).get(column) : null;
		}

		public void setValueAt(Object value, int row, int column)
		{
			// Writes to invalid cells are dropped. A valid write fires a cell update, which the
			// GuidoTable's listener also turns into a row header refresh.
			if (isValidCell(row, column))
			{
				rows.get(row).set(column, value);
				fireTableCellUpdated(row, column);
			}
		}

		public int getRowCount()
		{
			return rows.size();
		}

		public int getColumnCount()
		{
			return cells.size();
		}

		/**
		 * @return the column's label, else the name of its widget
		 */
		public String getColumnName(int column)
		{
			GuidoTableCell cell = getGuidoTableCell(column);
			if (cell == null)
			{
				return "";
			}
			String text = cell.getLabelText();
			// The view's header usually shows the header value set by applyTranslatedLabel; this
			// name is what the model reports. Example: a widget labelled "Qty" gives "Qty", and an
			// unlabelled one gives its name.
			return (text != null) ? text : cell.getName();
		}
	}
}
