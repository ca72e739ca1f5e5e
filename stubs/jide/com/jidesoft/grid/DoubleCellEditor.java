/*
 * Stand-in for the JIDE commercial class com.jidesoft.grid.DoubleCellEditor (jide-grids is not
 * served by any registry). Written from its callers (gui/XMLPropertyHandlerImpl's
 * BoundedDoubleCellEditor, CellEditorManager): a text field editor whose text must be a number;
 * the value is a Double.
 */
package com.jidesoft.grid;

public class DoubleCellEditor extends TextFieldCellEditor {

    public DoubleCellEditor() {
        super(Double.class);
    }

    Object convert(String text) {
        try {
            return Double.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
