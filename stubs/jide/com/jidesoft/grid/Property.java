/*
 * Stand-in for the JIDE commercial class com.jidesoft.grid.Property (jide-grids is not served by
 * any registry). Written from its callers (the anonymous properties of gui/nodes/*NodeBase,
 * gui/XMLPropertyHandlerImpl.CustomProperty, guido/GuidoPropertiesPane.WrappedProperty,
 * selection/SelectionList): one row of a PropertyTable. Subclasses hold the value; the property
 * holds its name, display name, description, category, type, editability, converter and editor
 * contexts and cell editor, and tells its PropertyChangeListeners when any of these or its value
 * (through the table) changes.
 */
package com.jidesoft.grid;

import com.jidesoft.converter.ConverterContext;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.CellEditor;

public abstract class Property {

    private String name;
    private String displayName = null;
    private String description = null;
    private String category = null;
    private boolean editable = true;
    private Class<?> type = String.class;
    private ConverterContext converterContext = null;
    private EditorContext editorContext = null;
    private CellEditor cellEditor = null;

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    public Property(String name) {
        this(name, null);
    }

    public Property(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public abstract Object getValue();

    public abstract void setValue(Object value);

    /** False when the property has no value to show (its cell stays empty). */
    public abstract boolean hasValue();

    public String getName() {
        return name;
    }

    /** The text of the name column: the display name, or the name if none is set. */
    public String getDisplayName() {
        return displayName != null ? displayName : name;
    }

    public void setDisplayName(String displayName) {
        String old = this.displayName;
        this.displayName = displayName;
        changeSupport.firePropertyChange("displayName", old, displayName);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        String old = this.description;
        this.description = description;
        changeSupport.firePropertyChange("description", old, description);
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        String old = this.category;
        this.category = category;
        changeSupport.firePropertyChange("category", old, category);
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        boolean old = this.editable;
        this.editable = editable;
        changeSupport.firePropertyChange("editable", old, editable);
    }

    public Class<?> getType() {
        return type;
    }

    public void setType(Class<?> type) {
        Class<?> old = this.type;
        this.type = type;
        changeSupport.firePropertyChange("type", old, type);
    }

    public ConverterContext getConverterContext() {
        return converterContext;
    }

    public void setConverterContext(ConverterContext converterContext) {
        this.converterContext = converterContext;
    }

    public EditorContext getEditorContext() {
        return editorContext;
    }

    public void setEditorContext(EditorContext editorContext) {
        this.editorContext = editorContext;
    }

    /**
     * The editor of the value cell: the one set on the property, otherwise a new one from
     * CellEditorManager for the property's type and editor context.
     */
    public CellEditor getCellEditor() {
        if (cellEditor != null) {
            return cellEditor;
        }
        return CellEditorManager.getEditor(getType(), getEditorContext());
    }

    public void setCellEditor(CellEditor cellEditor) {
        this.cellEditor = cellEditor;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        changeSupport.addPropertyChangeListener(l);
    }

    /** Tells the listeners that the table changed the value. */
    void fireValueChanged(Object oldValue, Object newValue) {
        changeSupport.firePropertyChange("value", oldValue, newValue);
    }

    public String toString() {
        return getDisplayName();
    }
}
