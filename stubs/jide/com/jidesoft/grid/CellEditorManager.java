/*
 * Stand-in for the JIDE commercial class com.jidesoft.grid.CellEditorManager (jide-grids is not
 * served by any registry). Written from its callers (gui/FontCell, gui/PenCell,
 * gui/nodes/PlotLabelNodeBase, gui/nodes/PlotTextNodeBase) and from Property.getCellEditor: a
 * registry of cell editor factories by value type and EditorContext. A lookup tries the type and
 * then its superclasses under the property's context, then under the default context, then falls
 * back to the built-in editor for the type (check box, integer, double, colour, file, text).
 */
package com.jidesoft.grid;

import java.awt.Color;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.CellEditor;

public class CellEditorManager {

    private static final Map<Class<?>, Map<EditorContext, CellEditorFactory>> factories =
        new HashMap<Class<?>, Map<EditorContext, CellEditorFactory>>();

    protected CellEditorManager() {
    }

    /**
     * Registers the factory for values of the type under the context; a later registration for
     * the same type and context replaces it.
     */
    public static synchronized void registerEditor(Class<?> type, CellEditorFactory factory, EditorContext context) {
        Map<EditorContext, CellEditorFactory> byContext = factories.get(type);
        if (byContext == null) {
            byContext = new HashMap<EditorContext, CellEditorFactory>();
            factories.put(type, byContext);
        }
        byContext.put(context == null ? EditorContext.DEFAULT_CONTEXT : context, factory);
    }

    /** A new editor for a value of the type under the context. */
    static CellEditor getEditor(Class<?> type, EditorContext context) {
        // This lookup is package-private in this stub, unlike JIDE, whose
        // CellEditorManager.getEditor is public and can be called from any package.
        CellEditorFactory factory = null;
        synchronized (CellEditorManager.class) {
            if (context != null) {
                factory = find(type, context);
            }
            if (factory == null) {
                factory = find(type, EditorContext.DEFAULT_CONTEXT);
            }
        }
        if (factory != null) {
            CellEditor editor = factory.create();
            if (editor != null) {
                return editor;
            }
        }
        return createDefaultEditor(type, context);
    }

    private static CellEditorFactory find(Class<?> type, EditorContext context) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            Map<EditorContext, CellEditorFactory> byContext = factories.get(c);
            if (byContext != null && byContext.get(context) != null) {
                return byContext.get(context);
            }
        }
        return null;
    }

    private static CellEditor createDefaultEditor(Class<?> type, EditorContext context) {
        if (type == Boolean.class || type == boolean.class || BooleanCheckBoxCellEditor.CONTEXT.equals(context)) {
            return new BooleanCheckBoxCellEditor();
        }
        if (MultilineStringCellEditor.CONTEXT.equals(context)) {
            return new MultilineStringCellEditor();
        }
        if (type == Integer.class || type == int.class) {
            return new IntegerCellEditor();
        }
        if (type == Double.class || type == double.class) {
            return new DoubleCellEditor();
        }
        if (type != null && Color.class.isAssignableFrom(type)) {
            return new ColorCellEditor();
        }
        if (type == File.class) {
            return new FileNameCellEditor();
        }
        return new TextFieldCellEditor(type == null ? String.class : type);
    }
}
