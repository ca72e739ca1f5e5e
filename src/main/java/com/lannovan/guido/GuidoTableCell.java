/*
 * The contract a widget keeps so it can stand for one column of a GuidoTable: setAsTableColumn
 * binds it to a table. After that, the row-indexed value and input-allowed methods read and write
 * that column of the table's model. The Relative forms take their row from the table's current row
 * plus an offset.
 */
package com.lannovan.guido;

import java.awt.event.KeyEvent;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * A widget that can also be a column of a GuidoTable. Created inside a GuidoTable's body, the
 * widget becomes the column: its editor and renderer edit and draw the cells, its validation checks
 * every row, and its value is the value on the table's current row.
 * <p>
 * Row indexes are model rows; the "Relative" methods take an offset from the table's current row.
 * GuidoTableCellHelper does the work for the implementing widgets.
 */
public interface GuidoTableCell extends GuidoWidget
{
	/**
	 * @return true when the widget is a column of a table
	 */
	public boolean isTableColumn();

	/**
	 * Makes the widget the column at index of the table.
	 */
	public void setAsTableColumn(GuidoTable table, int index);

	/**
	 * @return the table the widget is a column of, or null
	 */
	public GuidoTable getColumnsTable();

	/**
	 * @return the value a new row's cell shows
	 */
	public String getDefaultValue();

	/**
	 * Sets what getDefaultValue reports; GuidoTableCellHelper returns that value for any cell
	 * whose model value is null.
	 */
	public void setDefaultValue(String value);

	/**
	 * @return the editor of the column's cells, or null when the cells can't be edited
	 */
	public TableCellEditor getTableCellEditor();

	public TableCellRenderer getTableCellRenderer();

	/**
	 * Row is a model row; GuidoTableCellHelper ignores a row the model doesn't have.
	 */
	public void setCurrentValue(int row, String value);

	/**
	 * An offset of 0 is the current row and -1 the row above it.
	 */
	public void setCurrentValueRelative(int offset, String value);

	public String getCurrentValue(int row);

	public String getCurrentValueRelative(int offset);

	public boolean isInputAllowed(int row);

	public boolean isInputAllowedRelative(int offset);

	public void setInputAllowed(int row, boolean isEnabled);

	public void setInputAllowedRelative(int offset, boolean isEnabled);

	/**
	 * Handles a key as the widget itself would. A column widget hands its keys to its table (so
	 * that they move through the table); this is how the table, or a widget holding it, still has
	 * the widget handle a key.
	 */
	public void reallyProcessKeyEvent(KeyEvent event);
}
