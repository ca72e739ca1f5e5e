/*
 * Stand-in for the JIDE commercial class com.jidesoft.grid.ListComboBoxCellEditor (jide-grids is
 * not served by any registry). Written from its callers (gui/XMLPropertyHandlerImpl,
 * gui/FontCell, gui/PenCell): edits a cell with a ListComboBox of given items (from
 * createListComboBox, which subclasses adjust); choosing an item commits it.
 */
package com.jidesoft.grid;

import com.jidesoft.combobox.ListComboBox;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JTable;

public class ListComboBoxCellEditor extends AbstractPropertyCellEditor {

    private final ComboBoxModel model;
    private ListComboBox comboBox = null;
    private boolean settingValue = false;

    public ListComboBoxCellEditor(Object[] items) {
        this(new DefaultComboBoxModel(items));
    }

    public ListComboBoxCellEditor(Vector<?> items) {
        this(new DefaultComboBoxModel(items));
    }

    public ListComboBoxCellEditor(ComboBoxModel model) {
        this.model = model;
    }

    /** The combo box that edits the cell; made once, when editing first starts. */
    protected ListComboBox createListComboBox(ComboBoxModel model, Class type) {
        return new ListComboBox(model);
    }

    Component getEditorComponent(JTable table) {
        if (comboBox == null) {
            comboBox = createListComboBox(model, getType());
            comboBox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED && !settingValue && !comboBox.isEditable()) {
                        stopCellEditing();
                    }
                }
            });
            comboBox.addActionListener(e -> {
                if (!settingValue && comboBox.isEditable() && "comboBoxEdited".equals(e.getActionCommand())) {
                    stopCellEditing();
                }
            });
        }
        comboBox.setFont(table.getFont());
        return comboBox;
    }

    void setEditorValue(Object value) {
        settingValue = true;
        try {
            if (value != null) {
                comboBox.setSelectedItem(value);
            }
        } finally {
            settingValue = false;
        }
    }

    public Object getCellEditorValue() {
        if (comboBox == null) {
            return model.getSelectedItem();
        }
        if (comboBox.isEditable() && comboBox.getEditor() != null) {
            Object typed = comboBox.getEditor().getItem();
            Object selected = comboBox.getSelectedItem();
            // Text typed over the selected item's text stands for itself.
            if (typed != null && (selected == null || !typed.toString().equals(selected.toString()))) {
                return typed;
            }
            return selected;
        }
        return comboBox.getSelectedItem();
    }
}
