/*
 * Part of the stand-ins for the JIDE commercial grid classes (jide-grids is not served by any
 * registry); the project never names it. The default renderer of CellRendererManager: a Boolean
 * as a check box, a Color as a swatch with its RGB text, anything else as the text the jide-oss
 * ObjectConverterManager gives for the row's Property type and converter context.
 */
package com.jidesoft.grid;

import com.jidesoft.converter.ObjectConverterManager;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class PropertyValueRenderer extends DefaultTableCellRenderer {

    private final JCheckBox checkBox = new JCheckBox();

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        Property p = null;
        if (table.getModel() instanceof AbstractPropertyTableModel) {
            p = ((AbstractPropertyTableModel) table.getModel()).getProperty(table.convertRowIndexToModel(row));
        }
        Class<?> type = p != null ? p.getType() : (value != null ? value.getClass() : String.class);
        if (value instanceof Boolean || type == Boolean.class) {
            checkBox.setSelected(Boolean.TRUE.equals(value));
            checkBox.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            checkBox.setEnabled(p == null || p.isEditable());
            return checkBox;
        }
        Component c = super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
        String text;
        if (value == null) {
            text = "";
        } else if (value instanceof Color) {
            Color color = (Color) value;
            text = color.getRed() + ", " + color.getGreen() + ", " + color.getBlue();
        } else {
            text = ObjectConverterManager.toString(value, type == null ? value.getClass() : type,
                p != null ? p.getConverterContext() : null);
            if (text == null) {
                text = value.toString();
            }
        }
        setText(text);
        setBorder(value instanceof Color ? BorderFactory.createMatteBorder(2, 2, 2, 16, (Color) value)
            : BorderFactory.createEmptyBorder(1, 2, 1, 2));
        setEnabled(p == null || p.isEditable());
        return c;
    }
}
