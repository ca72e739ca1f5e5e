/*
 * Stand-in for the JIDE commercial class com.jidesoft.grid.MultilineStringCellEditor (jide-grids
 * is not served by any registry). Written from its callers (gui/nodes/PlotLabelNodeBase,
 * gui/nodes/PlotTextNodeBase): a text area editor for text of several lines (Enter starts a new
 * line; the edit is committed when the cell is left). CONTEXT is the editor context it and
 * MultilineStringCellRenderer are registered under.
 */
package com.jidesoft.grid;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

public class MultilineStringCellEditor extends AbstractPropertyCellEditor {

    public static final EditorContext CONTEXT = new EditorContext("MultilineString");

    private final JTextArea textArea = new JTextArea();
    private final JScrollPane scrollPane = new JScrollPane(textArea);

    public MultilineStringCellEditor() {
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        scrollPane.setBorder(null);
    }

    Component getEditorComponent(JTable table) {
        textArea.setFont(table.getFont());
        return scrollPane;
    }

    void setEditorValue(Object value) {
        textArea.setText(value == null ? "" : value.toString());
    }

    public Object getCellEditorValue() {
        return textArea.getText();
    }
}
