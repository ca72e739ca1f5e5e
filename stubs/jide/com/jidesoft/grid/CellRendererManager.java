/*
 * Stand-in for the JIDE commercial class com.jidesoft.grid.CellRendererManager (jide-grids is not
 * served by any registry). Written from its callers (gui/nodes/PlotLabelNodeBase,
 * gui/nodes/PlotTextNodeBase) and from PropertyTable: a registry of table cell renderers by value
 * type and EditorContext, looked up like CellEditorManager's editors. Without a registration a
 * Boolean shows as a check box, a Color as a swatch, anything else as the text its
 * ObjectConverter gives.
 */
package com.jidesoft.grid;

import java.util.HashMap;
import java.util.Map;

import javax.swing.table.TableCellRenderer;

public class CellRendererManager {

    private static final Map<Class<?>, Map<EditorContext, TableCellRenderer>> renderers =
        new HashMap<Class<?>, Map<EditorContext, TableCellRenderer>>();

    private static final TableCellRenderer defaultRenderer = new PropertyValueRenderer();

    protected CellRendererManager() {
    }

    public static synchronized void registerRenderer(Class<?> type, TableCellRenderer renderer, EditorContext context) {
        Map<EditorContext, TableCellRenderer> byContext = renderers.get(type);
        if (byContext == null) {
            byContext = new HashMap<EditorContext, TableCellRenderer>();
            renderers.put(type, byContext);
        }
        byContext.put(context == null ? EditorContext.DEFAULT_CONTEXT : context, renderer);
    }

    /**
     * This method is package-private in this stub, unlike JIDE, whose
     * CellRendererManager.getRenderer is public and can be called from any package.
     */
    static synchronized TableCellRenderer getRenderer(Class<?> type, EditorContext context) {
        TableCellRenderer r = null;
        if (context != null) {
            r = find(type, context);
        }
        if (r == null) {
            r = find(type, EditorContext.DEFAULT_CONTEXT);
        }
        return r != null ? r : defaultRenderer;
    }

    private static TableCellRenderer find(Class<?> type, EditorContext context) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            Map<EditorContext, TableCellRenderer> byContext = renderers.get(c);
            if (byContext != null && byContext.get(context) != null) {
                return byContext.get(context);
            }
        }
        return null;
    }
}
