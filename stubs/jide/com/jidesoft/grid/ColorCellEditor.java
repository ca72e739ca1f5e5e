/*
 * Stand-in for the JIDE commercial class com.jidesoft.grid.ColorCellEditor (jide-grids is not
 * served by any registry). Written from its callers (gui/XMLPropertyHandlerImpl,
 * CellEditorManager): edits a Color cell with a ColorComboBox (from createColorComboBox, which
 * subclasses adjust); choosing a colour commits it.
 */
package com.jidesoft.grid;

import com.jidesoft.combobox.ColorComboBox;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JTable;

public class ColorCellEditor extends AbstractPropertyCellEditor {

    private ColorComboBox comboBox = null;
    private boolean settingValue = false;

    public ColorCellEditor() {
    }

    /** The combo box that edits the cell; made once, when editing first starts. */
    protected ColorComboBox createColorComboBox() {
        return new ColorComboBox();
    }

    Component getEditorComponent(JTable table) {
        if (comboBox == null) {
            comboBox = createColorComboBox();
            comboBox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED && !settingValue) {
                        stopCellEditing();
                    }
                }
            });
        }
        return comboBox;
    }

    void setEditorValue(Object value) {
        settingValue = true;
        try {
            comboBox.setSelectedItem(value);
        } finally {
            settingValue = false;
        }
    }

    public Object getCellEditorValue() {
        return comboBox == null ? null : comboBox.getSelectedItem();
    }
}
