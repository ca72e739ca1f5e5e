/*
 * Stand-in for the JIDE commercial class com.jidesoft.grid.BooleanCheckBoxCellEditor (jide-grids
 * is not served by any registry). Written from its callers (gui/XMLPropertyHandlerImpl,
 * CellEditorManager): a check box editor for Boolean values; a click toggles the value and
 * commits it. CONTEXT is the editor context of properties that want it.
 */
package com.jidesoft.grid;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class BooleanCheckBoxCellEditor extends AbstractPropertyCellEditor {

    public static final EditorContext CONTEXT = new EditorContext("BooleanCheckBoxCellEditor");

    private final JCheckBox checkBox = new JCheckBox();

    public BooleanCheckBoxCellEditor() {
        checkBox.setHorizontalAlignment(SwingConstants.LEFT);
        checkBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                stopCellEditing();
            }
        });
    }

    Component getEditorComponent(JTable table) {
        checkBox.setBackground(table.getSelectionBackground());
        return checkBox;
    }

    void setEditorValue(Object value) {
        checkBox.setSelected(Boolean.TRUE.equals(value) || "true".equalsIgnoreCase(String.valueOf(value)));
    }

    public Object getCellEditorValue() {
        return Boolean.valueOf(checkBox.isSelected());
    }
}
