/*
 * Static helpers that carry out the GuidoTableCell row operations against the table's
 * GuidoTableModel. Each method first finds the cell's model column through getColumnIndex. A cell
 * with no table yields -1, and the operation then does nothing, returns null or returns false. The
 * Relative variants add the offset to the table's current row and then call the row-indexed ones.
 */
package com.lannovan.guido;

import javax.swing.table.TableCellEditor;

/**
 * The work behind the GuidoTableCell row methods, shared by the widgets that can be table columns.
 * Rows are those of the table's GuidoTableModel (the rows the table shows); the column is the one
 * the cell widget stands for.
 */
public class GuidoTableCellHelper
{
	/**
	 * Private so no instance is made; only the static methods are used.
	 */
	private GuidoTableCellHelper()
	{
	}

	/**
	 * @return the model column of the cell in its table, or -1 when it is no column
	 */
	private static int getColumnIndex(GuidoTableCell cell)
	{
		GuidoTable table = cell.getColumnsTable();
		return (table != null) ? table.getDataModelIndexOf(cell) : -1;
	}

	/**
	 * Sets the cell of the row. When that cell is being edited, the editor shows the value too.
	 * A row the table doesn't have is ignored.
	 */
	public static void setCurrentValue(GuidoTableCell cell, int row, String value)
	{
		int column = getColumnIndex(cell);
		if (column >= 0)
		{
			GuidoTable table = cell.getColumnsTable();
			GuidoTableModel model = table.getGuidoTableModel();
			if (model.isValidRow(row))
			{
				model.setValueAt(value, row, column);
				// View and model column numbers differ once columns are moved, so the editing
				// column is converted to a model index before comparing. Without this check, an
				// open editor on this cell would keep showing the old text.
				if (table.isEditing() && table.getEditingRow() == row
					&& table.convertColumnIndexToModel(table.getEditingColumn()) == column)
				{
					TableCellEditor editor = cell.getTableCellEditor();
					if (editor instanceof GuidoTableCellEditor)
					{
						((GuidoTableCellEditor)editor).setCellEditorValue(value);
					}
				}
				// Dependents are told only after both the model and any open editor hold the new
				// value.
				cell.fireGuidoDependencyEvent();
			}
		}
	}

	public static void setCurrentValueRelative(GuidoTableCell cell, int offset, String value)
	{
		GuidoTable table = cell.getColumnsTable();
		if (table != null)
		{
			// With current row 4 and offset -1 this sets row 3; a row outside the model is then
			// dropped by setCurrentValue.
			setCurrentValue(cell, table.getCurrentRow() + offset, value);
		}
	}

	/**
	 * @return the value of the cell of the row; an empty cell gives the column's default value,
	 *	a row the table doesn't have gives null
	 */
	public static String getCurrentValue(GuidoTableCell cell, int row)
	{
		int column = getColumnIndex(cell);
		if (column >= 0)
		{
			GuidoTableModel model = cell.getColumnsTable().getGuidoTableModel();
			if (model.isValidRow(row))
			{
				Object value = model.getValueAt(row, column);
				// A null model value reads as the column default, so new rows show the default
				// without it being stored in the model.
				return (value == null) ? cell.getDefaultValue() : value.toString();
			}
		}
		return null;
	}

	public static String getCurrentValueRelative(GuidoTableCell cell, int offset)
	{
		GuidoTable table = cell.getColumnsTable();
		if (table != null)
		{
			return getCurrentValue(cell, table.getCurrentRow() + offset);
		}
		return null;
	}

	public static boolean isInputAllowed(GuidoTableCell cell, int row)
	{
		int column = getColumnIndex(cell);
		if (column >= 0)
		{
			// There is no row check here; what a row outside the model gives depends on the
			// model's isCellEnabled.
			return cell.getColumnsTable().getGuidoTableModel().isCellEnabled(row, column);
		}
		return false;
	}

	public static boolean isInputAllowedRelative(GuidoTableCell cell, int offset)
	{
		GuidoTable table = cell.getColumnsTable();
		if (table != null)
		{
			return isInputAllowed(cell, table.getCurrentRow() + offset);
		}
		return false;
	}

	public static void setInputAllowed(GuidoTableCell cell, int row, boolean isEnabled)
	{
		int column = getColumnIndex(cell);
		if (column >= 0)
		{
			cell.getColumnsTable().getGuidoTableModel().setCellEnabled(isEnabled, row, column);
		}
	}

	public static void setInputAllowedRelative(GuidoTableCell cell, int offset, boolean isEnabled)
	{
		GuidoTable table = cell.getColumnsTable();
		if (table != null)
		{
			setInputAllowed(cell, table.getCurrentRow() + offset, isEnabled);
		}
	}

	/**
	 * Validates the column's value on every row that takes input, stopping at the first row that
	 * fails; that row becomes the table's current row so the user sees it. The outcome is left
	 * in the cell's validated flag.
	 */
	public static void isGuidoValid(GuidoTableCell cell)
	{
		GuidoTable table = cell.getColumnsTable();
		int column = getColumnIndex(cell);
		// The flag is set true before the scan. A cell outside a table, or one where every row
		// passes, counts as valid. A failing row reaches the flag only through the validate call,
		// since nothing here sets it false.
		cell.setValidated(true);
		if (table == null || column < 0)
		{
			return;
		}
		GuidoTableModel model = table.getGuidoTableModel();
		for (int row = 0; row < model.getRowCount(); row++)
		{
			// Rows that take no input are skipped, in the same way a widget's own isGuidoValid
			// treats disabled input as valid.
			if (model.isCellEnabled(row, column)
				&& !cell.getValidation().validate(getCurrentValue(cell, row)))
			{
				table.setCurrentRow(row);
				// A column hidden from the view converts to -1; the current row still moves but no
				// cell is selected.
				int viewColumn = table.convertColumnIndexToView(column);
				if (viewColumn >= 0)
				{
					table.changeSelection(row, viewColumn, false, false);
				}
				return;
			}
		}
	}
}
