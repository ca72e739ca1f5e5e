/*
 * Stand-in for the JIDE commercial class com.jidesoft.grid.MultilineStringCellRenderer
 * (jide-grids is not served by any registry). Written from its callers
 * (gui/nodes/PlotLabelNodeBase, gui/nodes/PlotTextNodeBase): shows text over several wrapped
 * lines and makes its row tall enough for them.
 */
package com.jidesoft.grid;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

public class MultilineStringCellRenderer extends JTextArea implements TableCellRenderer {

    public MultilineStringCellRenderer() {
        setLineWrap(true);
        setWrapStyleWord(true);
        setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        setFont(table.getFont());
        setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        setText(value == null ? "" : value.toString());
        int width = table.getColumnModel().getColumn(column).getWidth();
        setSize(width, Short.MAX_VALUE);
        int height = Math.max(table.getRowHeight(), getPreferredSize().height);
        if (table.getRowHeight(row) != height) {
            table.setRowHeight(row, height);
        }
        return this;
    }
}
