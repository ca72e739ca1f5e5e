/*
 * Holds one page of a server database table as the rows of a Guido table, and keeps local edits
 * until they are sent. connect reads the first page on a background thread and loads it on the
 * Swing thread. gotoPage and applyChanges call the server on the caller's thread. recordIds,
 * changedRows and deletedRecords must stay in step with the rows: recordIds holds one id per row,
 * changedRows holds row indices, and deletedRecords holds server ids. Every edit path (setValueAt,
 * addRow, removeRow) updates them, while load and clearRows reset them.
 */
package com.lannovan.guido;

import com.lannovan.client.ExecServerFunction;
import com.lannovan.data.DataBuffer;
import com.lannovan.data.DataValue;
import com.lannovan.gui.Messager;
import com.lannovan.util.ThreadManager;
import com.lannovan.util.TimedOutException;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * The rows of a GuidoDatabaseTable: one page (PAGE_SIZE records) at a time of a table of a
 * database on the server, the records that match the query rows. Each column is a field of the
 * table, named by its heading (setColumnNames) or else by the name of its cell widget.
 * <p>
 * Edits are kept until applyChanges sends them: changed and added records with
 * DatabaseTableUpdate, together with the records removed. Pages are read with
 * DatabaseTableQuery:
 * <ul>
 * <li>DatabaseTableQuery: DatabaseHandle, TableName, Columns (list), Query (list of
 * "column\noperator\nvalue"), FirstRecord, NumRecords; answers RowCount (all matching records),
 * RecordIds (list) and Values (the page's values, row by row).</li>
 * <li>DatabaseTableUpdate: DatabaseHandle, TableName, Columns, RecordIds (-1 for a new record),
 * Values (row by row), DeletedRecords (list).</li>
 * </ul>
 */
public class GuidoDatabaseTableModel extends GuidoTable.CellModel
{
	/**
	 * Records per page; it sets both NumRecords and the FirstRecord offset of each query.
	 */
	public static final int PAGE_SIZE = 100;

	private String databaseHandle = null;
	private String tableName = null;
	private Vector<String> query = new Vector<String>();
	private Vector<String> columnNames = null;

	/**
	 * One id per displayed row, in row order; -1 marks a row added locally that the server has not
	 * stored yet.
	 */
	private Vector<Integer> recordIds = new Vector<Integer>();
	/**
	 * Indices of rows to send on the next applyChanges, both edited and new ones.
	 */
	private Set<Integer> changedRows = new HashSet<Integer>();
	/**
	 * Server ids of removed rows; new rows are never listed here because they have no id.
	 */
	private Vector<Integer> deletedRecords = new Vector<Integer>();

	private int pageNumber = 1;
	/**
	 * Total number of matching records on the server as last reported, not the number of rows
	 * shown; getNumPages depends on it.
	 */
	private int rowCount = 0;
	/**
	 * Set on the calling thread and cleared on the Swing thread; volatile so isCounting sees the
	 * latest value from any thread.
	 */
	private volatile boolean counting = false;
	/**
	 * gotoPage and applyChanges do nothing against the server until a first page has loaded.
	 */
	private boolean connected = false;

	public GuidoDatabaseTableModel()
	{
	}

	public void setDatabaseHandle(String handle)
	{
		databaseHandle = handle;
	}

	public void setTableName(String name)
	{
		tableName = name;
	}

	/**
	 * Adds a condition the records must meet, e.g. "depth" "&gt;" "100".
	 */
	public void addQueryRow(String column, String operator, String value)
	{
		query.add(column + "\n" + operator + "\n" + value);
	}

	/**
	 * Names the table's field of each column, in column order.
	 */
	public void setColumnNames(Vector names)
	{
		// Each name is stored as its toString, so any element type is accepted; the old list is
		// replaced, not merged.
		columnNames = new Vector<String>();
		for (int i = 0; i < names.size(); i++)
		{
			columnNames.add(names.get(i).toString());
		}
		// The column headings come from these names, so the table rebuilds its structure.
		fireTableStructureChanged();
	}

	/**
	 * @return the field of the column: its heading, else its widget's name
	 */
	public String getColumnName(int column)
	{
		// An index outside the given names, or no names at all, falls back to the cell widget's
		// name, and then to "".
		if (columnNames != null && column >= 0 && column < columnNames.size())
		{
			return columnNames.get(column);
		}
		GuidoTableCell cell = getGuidoTableCell(column);
		return (cell == null) ? "" : cell.getName();
	}

	/**
	 * @return true while the first page is being read after connecting
	 */
	public boolean isCounting()
	{
		return counting;
	}

	/**
	 * Reads the first page of matching records, in the background; the table numbers its rows
	 * from the first record again.
	 */
	public void connect(final GuidoDatabaseTable table)
	{
		// Raised before the thread starts, so isCounting is already true when connect returns.
		counting = true;
		ThreadManager.invoke("databaseTable", new Runnable()
		{
			public void run()
			{
				// The server call runs on the "databaseTable" thread so the Swing thread is not
				// blocked while it waits.
				final DataBuffer page = query(1);
				// Rows and flags are changed on the Swing thread, where the table reads the model.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						counting = false;
						// On a failed or timed-out query the model stays disconnected, with
						// counting cleared and no rows.
						if (page != null)
						{
							connected = true;
							load(page, 1);
							((GuidoDatabaseTable.DatabaseRowHeaderPanel)table.getRowHeaderPanel()).setBaseIndex(0);
						}
					}
				});
			}
		});
	}

	/**
	 * Drops the rows and the edits not applied.
	 */
	public void disconnect()
	{
		// Uses clearRows, so pending edits are lost without being sent.
		connected = false;
		clearRows();
		rowCount = 0;
		pageNumber = 1;
	}

	public int getPageNumber()
	{
		return pageNumber;
	}

	public int getNumPages()
	{
		// Rounds up, with at least one page: 250 records give (250+99)/100 = 3 pages, and 0
		// records give 1.
		return Math.max(1, (rowCount + PAGE_SIZE - 1) / PAGE_SIZE);
	}

	/**
	 * Shows the page (from 1); a page out of range shows the nearest one. The edits not applied
	 * are dropped.
	 * @return the index of the page's first record
	 */
	public int gotoPage(int page)
	{
		// Clamped into 1..getNumPages(): with 3 pages, a request for 7 becomes 3 and a request for
		// 0 becomes 1.
		page = Math.max(1, Math.min(page, getNumPages()));
		// When not connected, or when the query fails, pageNumber and the rows stay as they were.
		if (connected)
		{
			DataBuffer buffer = query(page);
			if (buffer != null)
			{
				load(buffer, page);
			}
		}
		// Uses pageNumber, which changes only after a successful load; page 3 gives (3-1)*100 =
		// 200.
		return (pageNumber - 1) * PAGE_SIZE;
	}

	public int nextPage()
	{
		return gotoPage(pageNumber + 1);
	}

	public int prevPage()
	{
		return gotoPage(pageNumber - 1);
	}

	/**
	 * Sends the edits: the changed and new records and the records removed. The page is read
	 * again afterwards, so new records get their ids.
	 * @return false when the server refused them (they are kept) or there is no connection
	 */
	public boolean applyChanges()
	{
		if (!connected)
		{
			return false;
		}
		// No edits means nothing to send, so this counts as success without calling the server.
		if (changedRows.isEmpty() && deletedRecords.isEmpty())
		{
			return true;
		}
		DataBuffer buffer = request();
		// For each changed row, its id goes to RecordIds and one value per column goes to Values,
		// so the server reads Values in row-major order matched to RecordIds. A null cell is sent
		// as "".
		for (int row = 0; row < getRowCount(); row++)
		{
			if (changedRows.contains(Integer.valueOf(row)))
			{
				buffer.setIntegerValue("RecordIds(-1)", recordIds.get(row).intValue());
				for (int column = 0; column < getColumnCount(); column++)
				{
					Object value = getValueAt(row, column);
					buffer.setStringValue("Values(-1)", (value == null) ? "" : value.toString());
				}
			}
		}
		for (int i = 0; i < deletedRecords.size(); i++)
		{
			buffer.setIntegerValue("DeletedRecords(-1)", deletedRecords.get(i).intValue());
		}
		boolean applied = false;
		try
		{
			// A negative result or a timeout leaves applied false; changedRows and deletedRecords
			// are not cleared, so the edits stay pending.
			applied = ExecServerFunction.exec("DatabaseTableUpdate", buffer) >= 0;
		}
		catch (TimedOutException e)
		{
			Messager.debug(this, "DatabaseTableUpdate timed out");
		}
		if (applied)
		{
			// load replaces the rows and clears the edit records, so new rows come back with their
			// server ids.
			DataBuffer page = query(pageNumber);
			if (page != null)
			{
				load(page, pageNumber);
			}
		}
		return applied;
	}

	/*
	 * Edits ************************************************************
	 */

	public void setValueAt(Object value, int row, int column)
	{
		// The value is stored first; only a valid row index is then marked for sending.
		super.setValueAt(value, row, column);
		if (isValidRow(row))
		{
			changedRows.add(Integer.valueOf(row));
		}
	}

	/**
	 * A new record, sent by the next applyChanges.
	 */
	public void addRow(Vector values, int index)
	{
		// A negative index or one past the end adds the record at the end.
		if (index < 0 || index > getRowCount())
		{
			index = getRowCount();
		}
		// Marks are shifted before the new row is marked; otherwise the new mark would be shifted
		// as well.
		shiftChangedRows(index, 1);
		recordIds.add(index, Integer.valueOf(-1));
		changedRows.add(Integer.valueOf(index));
		super.addRow(values, index);
	}

	/**
	 * The record is deleted by the next applyChanges.
	 */
	public void removeRow(int index)
	{
		if (isValidRow(index))
		{
			// Only stored records (id >= 0) are queued for deletion; a new row that was never sent
			// just disappears.
			int id = recordIds.remove(index).intValue();
			if (id >= 0)
			{
				deletedRecords.add(Integer.valueOf(id));
			}
			changedRows.remove(Integer.valueOf(index));
			// Marks above the removed row move down one: with marks {2,5}, removing row 2 drops 2
			// and turns 5 into 4.
			shiftChangedRows(index + 1, -1);
			super.removeRow(index);
		}
	}

	/**
	 * Moves the changed marks of the rows from index on by the offset.
	 */
	private void shiftChangedRows(int index, int offset)
	{
		// A new set is built instead of changing changedRows while iterating over it.
		Set<Integer> shifted = new HashSet<Integer>();
		for (Integer row : changedRows)
		{
			// For index 3 and offset 1, {1,3,4} becomes {1,4,5}.
			shifted.add(Integer.valueOf(row.intValue() >= index ? row.intValue() + offset : row.intValue()));
		}
		changedRows = shifted;
	}

	/*
	 * Server ***********************************************************
	 */

	/**
	 * @return a buffer naming the database, the table and the columns' fields
	 */
	private DataBuffer request()
	{
		DataBuffer buffer = new DataBuffer();
		buffer.setStringValue("DatabaseHandle", databaseHandle);
		buffer.setStringValue("TableName", tableName);
		for (int column = 0; column < getColumnCount(); column++)
		{
			// Columns are sent in column order; load relies on this to place each value in Values
			// back in its column.
			buffer.setStringValue("Columns(-1)", getColumnName(column));
		}
		return buffer;
	}

	/**
	 * @return the answer to the query for the page, or null when it failed
	 */
	private DataBuffer query(int page)
	{
		DataBuffer buffer = request();
		// Each query row becomes one Query entry, and each entry packs column, operator and value
		// separated by newlines.
		for (int i = 0; i < query.size(); i++)
		{
			buffer.setStringValue("Query(-1)", query.get(i));
		}
		// FirstRecord is zero-based: page 3 starts at record 200.
		buffer.setIntegerValue("FirstRecord", (page - 1) * PAGE_SIZE);
		buffer.setIntegerValue("NumRecords", PAGE_SIZE);
		try
		{
			// The answer is read from the same buffer that carried the request.
			if (ExecServerFunction.exec("DatabaseTableQuery", buffer) >= 0)
			{
				return buffer;
			}
			Messager.debug(this, "DatabaseTableQuery failed on " + tableName);
		}
		catch (TimedOutException e)
		{
			Messager.debug(this, "DatabaseTableQuery timed out");
		}
		return null;
	}

	private void clearRows()
	{
		// super.removeRow is used so these removals are not recorded as deletions; rows go from
		// the end.
		while (getRowCount() > 0)
		{
			super.removeRow(getRowCount() - 1);
		}
		recordIds.clear();
		changedRows.clear();
		deletedRecords.clear();
	}

	/**
	 * Replaces the rows by the page's records.
	 */
	private void load(DataBuffer page, int number)
	{
		clearRows();
		// A missing RowCount is taken as 0, which leaves a single page.
		Integer count = page.getIntegerValue("RowCount");
		rowCount = (count == null) ? 0 : count.intValue();
		pageNumber = number;
		DataValue ids = page.getValue("RecordIds");
		DataValue values = page.getValue("Values");
		int columns = getColumnCount();
		if (ids != null && ids.isAggregate())
		{
			// The number of rows follows RecordIds. Values are read row-major, so row 2, column 1
			// of a 4-column table is value 2*4+1 = 9, and a value past the end of Values becomes
			// "".
			for (int row = 0; row < ids.cardinality(); row++)
			{
				Vector<Object> cells = new Vector<Object>();
				for (int column = 0; column < columns; column++)
				{
					int i = row * columns + column;
					cells.add((values != null && values.isAggregate() && i < values.cardinality())
						? values.getValue(i).getStringValue() : "");
				}
				recordIds.add(ids.getValue(row).getIntegerValue());
				// super.addRow is used so loaded rows are not marked as changed and do not get -1
				// ids.
				super.addRow(cells, row);
			}
		}
	}
}
