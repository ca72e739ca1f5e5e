/*
 * Constructing an instance registers, with JIDE's CellEditorManager, a factory for String cells in
 * the editor context named by Context_String. Each editor it creates is a list combo box over
 * UNITS that also accepts typed text.
 */
package com.lannovan.gui;

import com.jidesoft.combobox.ListComboBox;
import com.jidesoft.grid.CellEditorFactory;
import com.jidesoft.grid.CellEditorManager;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.ListComboBoxCellEditor;

import javax.swing.CellEditor;
import javax.swing.ComboBoxModel;

/**
 * The <code>UnitCell</code> class edits a ruler's units text as a combo box that offers the
 * common length units and still takes any other text.
 * @see com.jidesoft.grid.ListComboBoxCellEditor
 */
public class UnitCell {

	/**
	 * Cells get this editor only when they ask for it under this same context name; getContext
	 * returns it.
	 */
	public String Context_String = "Unit-Editable";

	private static final String[] UNITS = { "m", "km", "ft", "yd", "mi" };

	public UnitCell() {
		CellEditorManager.registerEditor(String.class, new CellEditorFactory() {

			public CellEditor create() {
				return new ListComboBoxCellEditor(UNITS) {
					protected ListComboBox createListComboBox(ComboBoxModel model, Class expectedClass) {
						ListComboBox listComboBox = super.createListComboBox(model, expectedClass);
						// Editable, so a unit that is not listed can be typed.
						listComboBox.setEditable(true);
						return listComboBox;
					}
				};
			}
		}, new EditorContext(Context_String));
	}

	public String getContext()
	{
		return this.Context_String;
	}

}
