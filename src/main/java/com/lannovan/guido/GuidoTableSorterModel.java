/*
 * Shows the wrapped model's rows in sorted order without moving the data. indexes maps each view
 * row to an inner-model row, and getValueAt, setValueAt, removeRow and the cell-enabled methods
 * translate through it. Once addMouseListenerToHeaderInTable is installed, a header click stops
 * any cell edit and sorts by the clicked column through sortByColumn, which merges with
 * shuttlesort and compare. Any change event from the inner model resets the mapping to identity
 * and forgets the sort column, so rows appear in inner-model order until the next sort.
 */
package com.lannovan.guido;

import com.lannovan.datatype.DataType;
import com.lannovan.gui.Messager;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

public class GuidoTableSorterModel extends GuidoTableModel
{
	/**
	 * indexes[v] is the inner-model row shown at view row v.
	 */
	int			indexes[];
	/**
	 * The model column currently sorted on, or -1 when unsorted.
	 */
	int			column = -1;
	/**
	 * The data type whose compareString orders values; it is set by sortByColumn before compare
	 * runs.
	 */
	DataType	column_type = null;
	boolean		ascending = true;
	boolean		doColumnSort = true;

	public GuidoTableSorterModel()
	{
		indexes = new int[0];	// for consistency
	}

	/**
	 * Does not run the no-argument constructor; indexes is filled by setModel instead.
	 */
	public GuidoTableSorterModel(GuidoTableModel model)
	{
		setModel(model);
	}

	public void setColumnSort(boolean s)
	{
		doColumnSort = s;
	}

	public void sortColumn(MouseEvent e, JTable table)
	{
		if (doColumnSort)
		{
            TableCellEditor editor = table.getCellEditor();
			if (editor != null)
			{
				editor.stopCellEditing();
			}
			 
			TableColumnModel colModel = table.getColumnModel();
			// Converting the click position through the view's column order lets sorting follow
			// columns that have been moved by dragging.
			int viewColumn = colModel.getColumnIndexAtX(e.getX());
			int column = table.convertColumnIndexToModel(viewColumn);
			// Only single clicks on an actual column sort; clicks past the last column give -1 and
			// double clicks are ignored.
			if(e.getClickCount() == 1 && column != -1)
			{
				int shiftPressed = e.getModifiers() & InputEvent.SHIFT_MASK;

				// Shift-click sorts descending, a plain click ascending.
				sortByColumn(column, shiftPressed == 0);
			}
		}
	}

	public void addMouseListenerToHeaderInTable(JTable table)
	{ 
	    table.setColumnSelectionAllowed(false);
		MouseAdapter listMouseListener = new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				sortColumn(e, table);
			}
		};
		JTableHeader th = table.getTableHeader();
		th.addMouseListener(listMouseListener);
	}

	public void setModel(GuidoTableModel model)
	{
		super.setModel(model);
		column = -1;
		reallocateIndexes();
	}

	/**
	 * Compares two inner-model rows by their string values in the sort column using column_type.
	 * Empty and null values sort after all others in both directions; other results are reduced to
	 * -1, 0 or 1 and negated when descending. Example: descending, "b" against "a" gives 1 from
	 * the type, negated to -1, so "b" comes first.
	 */
	public int compare(int row1, int row2) throws IllegalArgumentException
	{
		int		result = 0;
		Object o1 = model.getValueAt(row1, column);
		Object o2 = model.getValueAt(row2, column);
		String	a = null, b = null;

		// Empty strings and nulls sort after all other values.

		if(o1 != null && !o1.equals(""))
		{
			a = (String) o1;
			if(o2 == null || o2.equals(""))
			{
				result = -1;
			}
			else
			{
				b = (String) o2;

				result = column_type.compareString(a, b);

				// Adapt result to possible inconsistent sign used to denote less than and greater than
				if (result != 0)	// if result == 0 don't change it
				{
					if (result > 0)
						result = 1;
					else
						if (result < 0)
							result = -1;

					// If the order is set to descending reverse the result
					if(!ascending)
					{
						result = -result;
					}
				}
			}
		}
		else if(o2 != null && !o2.equals(""))
		{
			result = 1;
		}
		else
		{
			result = 0;
		}

		return result;
	}

	/**
	 * Resets the mapping to identity, for example [0, 1, 2] for three rows, and sizes it to the
	 * inner model's current row count.
	 */
	public void reallocateIndexes()
	{
		indexes = new int[model.getRowCount()];

		for (int i=0 ; i<model.getRowCount() ; i++)
		{
			indexes[i] = i;
		}
	}

	/**
	 * Resets before re-firing, so listeners that read values during the event see the inner
	 * model's current rows.
	 */
	public void tableChanged(TableModelEvent e)
	{
		reallocateIndexes();
		column = -1;
		super.tableChanged(e);
	}

	public void sortByColumn(int column, boolean ascending)
	{
		//
		// This code assumes string data.
		//

		column_type = getDataType(column);
		// Columns without a data type cannot be sorted, and the call then does nothing.
		if (column_type != null)
		{
			this.ascending = ascending;
			this.column = column;

			// shuttlesort writes into indexes directly, so the backup is what restores the earlier
			// order when a comparison throws IllegalArgumentException.
			int backup[] = indexes.clone();
			try
			{
				// A copy is the source and indexes the target; shuttlesort swaps their roles at
				// each level of recursion.
				shuttlesort(indexes.clone(), indexes, 0, indexes.length);
			}
			catch (IllegalArgumentException iae)
			{
				Messager.report("VALIDATION_FAILED");
				indexes = backup;
			}
			// Calls the parent's tableChanged so listeners are notified without the override here
			// resetting the new order.
			super.tableChanged(new TableModelEvent(this));
		}
	}
	
	/**
	 * Merge sort over the range [low, high) that alternates from and to between recursion levels,
	 * so each half is sorted into from before being merged into to.
	 */
	public void shuttlesort(int[] from, int[] to, int low, int high) throws IllegalArgumentException
	{
		if (high - low < 2)
		{
			return;
		}
		int middle = (low + high)/2;
		shuttlesort(to, from, low, middle);
		shuttlesort(to, from, middle, high);
		int p = low;
		int q = middle;
		// Shortcut for ranges of four or more: when the last row of the lower half is not greater
		// than the first row of the upper half, the halves are already in order and are copied
		// across. Example: halves [1, 2] and [3, 4] are copied as they are.
		if(high - low >= 4 && compare(from[middle - 1], from[middle]) <= 0)
		{
			for (int i = low; i < high; i++)
			{
				to[i] = from[i];
			}
			return;
		}

		for (int i = low; i < high; i++)
		{
			// Takes from the lower half while it has rows left and its head is not greater, so
			// equal rows keep their earlier order and the sort is stable.
			if (q >= high || (p < middle && compare(from[p], from[q]) <= 0))
			{
				to[i] = from[p++];
			}
			else
			{
				to[i] = from[q++];
			}
		}
	}

	/**
	 * The row, the cell and its enabled state are those of the data row shown at the view row.
	 */
	public void removeRow(int index)
	{
		super.removeRow(isValidRow(index) ? indexes[index] : index);
	}

	public boolean isCellEnabled(int row, int column)
	{
		// Out-of-range rows are passed through unmapped, so the parent's range check reports them
		// as disabled.
		return super.isCellEnabled(isValidRow(row) ? indexes[row] : row, column);
	}

	public void setCellEnabled(boolean isEnabled, int row, int column)
	{
		super.setCellEnabled(isEnabled, isValidRow(row) ? indexes[row] : row, column);
	}

	public Object getValueAt(int row, int column)
	{
		// Rows past the end of the mapping are reported on standard error and read as null instead
		// of raising an exception.
		if (row >= indexes.length)
		{
			System.err.println("GuidoTableSorterModel.getValueAt(" + row + ","+column+"): index out of bounds");
			return null;
		}

		if (model == null)
		{
			return null;
		}
		
		return model.getValueAt(indexes[row], column);
	}

	public void setValueAt(Object aValue, int aRow, int aColumn)
	{
		if (aRow >= indexes.length)
		{
			System.err.println("GuidoTableSorterModel.setValueAt(" + aRow + ","+aColumn+"): index out of bounds");
			return;
		}
		
		if (model == null)
		{
			return;
		}

		// Writes to the inner-model row shown at aRow, so the edit lands on the data row that
		// appears at that position.
		model.setValueAt(aValue, indexes[aRow], aColumn);
	}
}
