/*
 * Shared base of the stand-ins for the JIDE commercial cell editors of com.jidesoft.grid
 * (jide-grids is not served by any registry); the project never names it. A table cell editor
 * that knows the Property of the row it edits (its type and converter context), checks the new
 * value with validate() before it is committed, and refuses to stop editing while the value is
 * invalid.
 */
package com.jidesoft.grid;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.validation.ValidationResult;

import java.awt.Component;
import java.awt.Toolkit;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public abstract class AbstractPropertyCellEditor extends AbstractCellEditor implements TableCellEditor {

    private Object originalValue = null;
    private Class<?> type = null;
    private ConverterContext converterContext = null;

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
                                                 int column) {
        Property p = null;
        if (table.getModel() instanceof AbstractPropertyTableModel) {
            p = ((AbstractPropertyTableModel) table.getModel()).getProperty(table.convertRowIndexToModel(row));
        }
        type = p != null ? p.getType() : (value != null ? value.getClass() : null);
        converterContext = p != null ? p.getConverterContext() : null;
        originalValue = value;
        Component c = getEditorComponent(table);
        setEditorValue(value);
        return c;
    }

    /** The type of the property being edited (null before editing starts). */
    Class<?> getType() {
        return type;
    }

    ConverterContext getConverterContext() {
        return converterContext;
    }

    /** The component that edits the cell. */
    abstract Component getEditorComponent(JTable table);

    /** Shows the value in the editor component. */
    abstract void setEditorValue(Object value);

    /** Whether the editor holds a value of the property's type (e.g. a number that parses). */
    boolean isEditorValueValid() {
        return true;
    }

    /**
     * Checks a new value before it is committed. A result that is not valid keeps the editor
     * open; null or ValidationResult.OK lets the value through.
     */
    public ValidationResult validate(Object oldValue, Object newValue) {
        return ValidationResult.OK;
    }

    public boolean stopCellEditing() {
        ValidationResult result = validate(originalValue, getCellEditorValue());
        if ((result != null && !result.isValid()) || !isEditorValueValid()) {
            Toolkit.getDefaultToolkit().beep();
            return false;
        }
        return super.stopCellEditing();
    }
}
