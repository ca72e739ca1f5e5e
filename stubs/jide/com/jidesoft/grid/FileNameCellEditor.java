/*
 * Stand-in for the JIDE commercial class com.jidesoft.grid.FileNameCellEditor (jide-grids is not
 * served by any registry). Written from its callers (gui/XMLPropertyHandlerImpl,
 * CellEditorManager): edits a file name cell with a FileNameChooserComboBox (from
 * createFileNameChooserComboBox, which subclasses adjust); a chosen file commits its path, and
 * Enter commits the typed name.
 */
package com.jidesoft.grid;

import com.jidesoft.combobox.FileNameChooserComboBox;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.JTable;

public class FileNameCellEditor extends AbstractPropertyCellEditor {

    private FileNameChooserComboBox comboBox = null;
    private boolean settingValue = false;

    public FileNameCellEditor() {
    }

    /** The combo box that edits the cell; made once, when editing first starts. */
    protected FileNameChooserComboBox createFileNameChooserComboBox() {
        return new FileNameChooserComboBox();
    }

    Component getEditorComponent(JTable table) {
        if (comboBox == null) {
            comboBox = createFileNameChooserComboBox();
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
            comboBox.setSelectedItem(value instanceof File ? ((File) value).getPath() : value);
        } finally {
            settingValue = false;
        }
    }

    /** The file name, as a File when the property is of that type. */
    public Object getCellEditorValue() {
        Object name = comboBox == null ? null : comboBox.getSelectedItem();
        if (name != null && getType() == File.class) {
            return new File(name.toString());
        }
        return name;
    }
}
