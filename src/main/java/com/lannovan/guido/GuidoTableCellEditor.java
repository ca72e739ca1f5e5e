package com.lannovan.guido;

import javax.swing.table.TableCellEditor;

/**
 * The cell editor of a GuidoTableCell column. Besides the Swing editor methods it lets the form
 * put a value into the editor while the cell is being edited (setField on the cell being edited,
 * or a value picked from the defaults menu).
 */
public interface GuidoTableCellEditor extends TableCellEditor
{
	/**
	 * Shows the value in the editor component of the cell being edited.
	 */
	public void setCellEditorValue(String value);
}
