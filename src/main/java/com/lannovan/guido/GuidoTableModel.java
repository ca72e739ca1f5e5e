/*
 * Wraps another GuidoTableModel and forwards rows, columns, values and the per-column and per-cell
 * enabled flags to it, so that subclasses can sit between a table and its data. setModel registers
 * this wrapper as a listener on the inner model, and tableChanged re-fires each inner event to the
 * wrapper's own listeners. With no inner model the wrapper reports zero rows and columns and null
 * values, and edits do nothing. Enabled state is layered: a cell is enabled only if it is in
 * range, the whole table is enabled, its column is enabled and the inner model enables it.
 */
package com.lannovan.guido;

import com.lannovan.datatype.DataType;

import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

public class GuidoTableModel extends AbstractTableModel implements TableModelListener
{
	/**
	 * The wrapped model, which stays null until setModel is called.
	 */
	protected GuidoTableModel model;
	protected boolean isTableEnabled = true;
	
	
	public GuidoTableModel()
	{
	}

	public GuidoTableModel(GuidoTableModel model)
	{
		this();
		setModel(model);
	}

	public void addColumn(GuidoTableCell widget, int index) 
	{
		if (model != null)
		{	
			model.addColumn(widget, index);
		}
	}

	public void removeColumn(int index) 
	{ 
		if (isValidColumn(index) && model != null)
		{
			model.removeColumn(index);
		}
	}	

	public void addRow(Vector cells, int index) 
	{
		if (model != null)
		{	
			model.addRow(cells, index);
		}
	}

	public void addRow(int index) 
	{
		if (model != null)
		{
			model.addRow(index);
		}
	}

	public void removeRow(int index) 
	{
		if (isValidRow(index) && model != null)
		{
			model.removeRow(index);
		}
	}

	public GuidoTableModel getModel()
	{
		return model;
	}
	
	/**
	 * The model must not be null, since this wrapper adds itself to it as a listener.
	 */
	public void setModel(GuidoTableModel model)
	{
		this.model = model;
		model.addTableModelListener(this);
	}
	
	public GuidoTableCell getGuidoTableCell(int column)
	{
		if (isValidColumn(column) && model != null)
		{
			return model.getGuidoTableCell(column);
		}		
		return null;
	}	

	public DataType getDataType(int column)
	{
		DataType result = null;
		GuidoTableCell cell = getGuidoTableCell(column);
		if (cell != null)
		{
			GuidoValidation validation = cell.getValidation();
			if (validation != null)
			{
				result = validation.getDataType();
			}
		}
		return result;
	}
	
	public boolean isTableEnabled()
	{
		return isTableEnabled;
	}
	
	/**
	 * Fires a full data change only when the flag actually changes, so that views redraw the
	 * editable state.
	 */
	public void setTableEnabled(boolean isEnabled)
	{
		if (isTableEnabled != isEnabled)
		{
			isTableEnabled = isEnabled;
			fireTableDataChanged();
		}
	}
	
	/**
	 * Out-of-range columns count as disabled; for an in-range column the table-wide flag is
	 * checked before the inner model is asked.
	 */
	public boolean isColumnEnabled(int column) 
	{
		boolean enabled = false;
		if (isValidColumn(column))
		{
			enabled = isTableEnabled();
			if (enabled && model != null)
			{
				enabled = model.isColumnEnabled(column);
			}
		}
		return enabled;
	}

	public void setColumnEnabled(boolean isEnabled, int column)
	{
		if (model != null)
		{
			model.setColumnEnabled(isEnabled, column);
		}
	}
	
	/**
	 * An in-range cell must pass the table and column checks before the inner model's own cell
	 * flag is consulted.
	 */
	public boolean isCellEnabled(int row, int column) 
	{
		boolean enabled = false;
		if (isValidCell(row, column))
		{
			enabled = isColumnEnabled(column);
			if (enabled && model != null)
			{
				enabled = model.isCellEnabled(row, column);
			}
		}
		return enabled;
	}

	public void setCellEnabled(boolean isEnabled, int row, int column)
	{
		if (model != null)
		{
			model.setCellEnabled(isEnabled, row, column);
		}
	}
	
	public JComponent getRowHeader(int rowIndex)
	{
		return null;
	}

	public boolean isValidRow(int row)
	{
		return (row >= 0 && row < getRowCount());
	}

	public boolean isValidColumn(int column)
	{
		return (column >= 0 && column < getColumnCount());
	}

	public boolean isValidCell(int row, int column)
	{
		return (isValidRow(row) && isValidColumn(column));
	}

	/**
	 * Example: with 10 rows the event covers rows 0 to 9 of the given column, and with no rows the
	 * range is 0 to -1.
	 */
	public void fireTableColumnUpdated(int column)
	{
		fireTableChanged(new TableModelEvent(
			this, 
			0, 
			getRowCount() - 1, 
			column, 
			TableModelEvent.UPDATE));
	}
	
	public Object getValueAt(int row, int column)
	{
		if (model != null)
		{
			return model.getValueAt(row, column);
		}
		return null;
	}

	public void setValueAt(Object value, int row, int column)
	{
		if (model != null)
		{	
			 model.setValueAt(value, row, column);
		}
	}

	public int getRowCount()
	{
		if (model != null)
		{
			return model.getRowCount();
		}
		return 0;
	}
	
	public int getColumnCount()
	{
		if (model != null)
		{
			return model.getColumnCount();
		}
		return 0;
	}
	
	public String getColumnName(int column)
	{
		if (model != null)
		{
			return model.getColumnName(column);
		}
		return "";
	}

	/**
	 * Returns the class of the column's DataType object itself, not the class of its values, and
	 * null when the column has no cell, validation or data type.
	 */
	public Class getColumnClass(int column)
	{
		Class result = null;
		DataType datatype = getDataType(column);
		if (datatype != null)
		{
			result = datatype.getClass();
		}
		return result;
	}

	/**
	 * An enabled cell still counts as read-only when its column's GuidoTableCell has no editor; a
	 * column with no cell at all stays editable.
	 */
	public boolean isCellEditable(int row, int column)
	{
		boolean editable = isCellEnabled(row, column);
		if (editable)
		{
			GuidoTableCell cell = getGuidoTableCell(column);
			if (cell != null && cell.getTableCellEditor() == null)
			{
				editable = false;
			}
		}			
		return editable;
	}

	public void tableChanged(TableModelEvent e)
	{
		fireTableChanged(e);
	}

	/**
	 * Removes columns from the last one down, so removing a column never shifts the index of a
	 * column still to be removed.
	 */
	public void cleanup()
	{
		for (int i=getColumnCount()-1; i>=0; i--)
		{
			removeColumn(i);
		}
	}
}
