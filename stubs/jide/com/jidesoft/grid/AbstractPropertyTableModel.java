/*
 * Stand-in for the JIDE commercial class com.jidesoft.grid.AbstractPropertyTableModel (jide-grids
 * is not served by any registry). Written from its callers (guido/GuidoPropertiesPane's
 * EmptyTableModel, PropertyTableModel, PropertyTable): a two-column table model (name, value)
 * with one row per Property. Editing a value sets it on the property and tells the property's
 * listeners.
 */
package com.jidesoft.grid;

import javax.swing.table.AbstractTableModel;

public abstract class AbstractPropertyTableModel extends AbstractTableModel {

    static final int NAME_COLUMN = 0;
    static final int VALUE_COLUMN = 1;

    /** The property shown in the row, or null for a row that holds none. */
    public abstract Property getProperty(int rowIndex);

    /** The number of rows. */
    public abstract int getPropertyCount();

    /**
     * Rows here are flat, one per property; JIDE's model can also show category rows and
     * expandable child properties.
     */
    public int getRowCount() {
        return getPropertyCount();
    }

    public int getColumnCount() {
        return 2;
    }

    public String getColumnName(int column) {
        return column == NAME_COLUMN ? "Name" : "Value";
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        Property p = getProperty(rowIndex);
        if (p == null) {
            return null;
        }
        if (columnIndex == NAME_COLUMN) {
            return p.getDisplayName();
        }
        return p.hasValue() ? p.getValue() : null;
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        Property p = getProperty(rowIndex);
        return columnIndex == VALUE_COLUMN && p != null && p.isEditable();
    }

    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        Property p = getProperty(rowIndex);
        if (p == null || columnIndex != VALUE_COLUMN) {
            return;
        }
        Object old = p.hasValue() ? p.getValue() : null;
        p.setValue(value);
        p.fireValueChanged(old, value);
        fireTableCellUpdated(rowIndex, columnIndex);
    }
}
