/*
 * Stand-in for the JIDE commercial class com.jidesoft.grid.IntegerCellEditor (jide-grids is not
 * served by any registry). Written from its callers (gui/XMLPropertyHandlerImpl's
 * BoundedIntegerCellEditor, CellEditorManager): a text field editor whose text must be a whole
 * number; the value is an Integer.
 */
package com.jidesoft.grid;

public class IntegerCellEditor extends TextFieldCellEditor {

    public IntegerCellEditor() {
        super(Integer.class);
    }

    Object convert(String text) {
        try {
            return Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
