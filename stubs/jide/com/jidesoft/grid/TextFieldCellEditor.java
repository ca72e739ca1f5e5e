/*
 * Shared base of the stand-ins for the JIDE commercial text cell editors of com.jidesoft.grid
 * (IntegerCellEditor, DoubleCellEditor; jide-grids is not served by any registry), also the
 * default editor of other types: a text field whose text becomes a value of the property's type
 * (through the jide-oss ObjectConverterManager, with the property's converter context).
 */
package com.jidesoft.grid;

import com.jidesoft.converter.ObjectConverterManager;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextField;

public class TextFieldCellEditor extends AbstractPropertyCellEditor {

    private final Class<?> valueType;
    private final JTextField textField = new JTextField();

    /**
     * Package-private in this stub, while JIDE's TextFieldCellEditor has a public constructor
     * taking the value type.
     */
    TextFieldCellEditor(Class<?> valueType) {
        this.valueType = valueType;
        textField.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        // Enter commits the value (refused while it is invalid).
        textField.addActionListener(e -> stopCellEditing());
    }

    /** The field the text is typed in. */
    protected JTextField getTextField() {
        return textField;
    }

    Component getEditorComponent(JTable table) {
        textField.setFont(table.getFont());
        return textField;
    }

    void setEditorValue(Object value) {
        if (value == null) {
            textField.setText("");
        } else if (value instanceof Number || value instanceof String) {
            textField.setText(value.toString());
        } else {
            textField.setText(ObjectConverterManager.toString(value, type(), getConverterContext()));
        }
    }

    private Class<?> type() {
        Class<?> t = getType();
        return (t == null || t == Object.class) ? valueType : t;
    }

    /** The typed text as a value of the property's type, or the text itself if it doesn't convert. */
    public Object getCellEditorValue() {
        Object value = convert(textField.getText());
        return value != null ? value : textField.getText();
    }

    boolean isEditorValueValid() {
        return convert(textField.getText()) != null;
    }

    /** The text as a value of the type, or null if it is not one. */
    Object convert(String text) {
        Class<?> t = type();
        if (t == String.class || t == Object.class) {
            return text;
        }
        try {
            return ObjectConverterManager.fromString(text, t, getConverterContext());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
