/*
 * Stand-in for the JIDE commercial class com.jidesoft.grid.PropertyTableModel (jide-grids is not
 * served by any registry). Written from its callers (guido/GuidoPropertiesPane,
 * gui/XMLPropertyHandlerImpl, introspector.BeanIntrospector): the rows of a list of properties,
 * grouped by category. Each category (in the order it first appears) has a header row that
 * folds its properties in or out; properties without a category come first, without a header.
 * The rows follow changes of the properties' category, name, description and editability.
 */
package com.jidesoft.grid;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

public class PropertyTableModel extends AbstractPropertyTableModel {

    private final List<Property> properties;
    /** Each row: a category name (String, a header row) or a Property. */
    private final List<Object> rows = new ArrayList<Object>();
    private final Set<String> collapsed = new HashSet<String>();

    public PropertyTableModel(List<? extends Property> properties) {
        this.properties = new ArrayList<Property>(properties);
        PropertyChangeListener listener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                if ("value".equals(e.getPropertyName())) {
                    return;
                }
                // A new category moves rows; anything else only redraws them. Translations may
                // arrive on other threads, so the rows change on the event thread.
                final boolean moved = "category".equals(e.getPropertyName());
                Runnable update = new Runnable() {
                    public void run() {
                        if (moved) {
                            refresh();
                        } else if (!rows.isEmpty()) {
                            fireTableRowsUpdated(0, rows.size() - 1);
                        }
                    }
                };
                if (SwingUtilities.isEventDispatchThread()) {
                    update.run();
                } else {
                    SwingUtilities.invokeLater(update);
                }
            }
        };
        for (Property p : this.properties) {
            p.addPropertyChangeListener(listener);
        }
        buildRows();
    }

    private void buildRows() {
        rows.clear();
        Map<String, List<Property>> byCategory = new LinkedHashMap<String, List<Property>>();
        for (Property p : properties) {
            String category = p.getCategory();
            if (category == null || category.length() == 0) {
                rows.add(p);
                continue;
            }
            List<Property> list = byCategory.get(category);
            if (list == null) {
                list = new ArrayList<Property>();
                byCategory.put(category, list);
            }
            list.add(p);
        }
        for (Map.Entry<String, List<Property>> e : byCategory.entrySet()) {
            rows.add(e.getKey());
            if (!collapsed.contains(e.getKey())) {
                rows.addAll(e.getValue());
            }
        }
    }

    private void refresh() {
        buildRows();
        fireTableDataChanged();
    }

    public Property getProperty(int rowIndex) {
        if (rowIndex < 0 || rowIndex >= rows.size()) {
            return null;
        }
        Object row = rows.get(rowIndex);
        return row instanceof Property ? (Property) row : null;
    }

    public int getPropertyCount() {
        return rows.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        String category = getCategoryAt(rowIndex);
        if (category != null) {
            return columnIndex == NAME_COLUMN ? category : null;
        }
        return super.getValueAt(rowIndex, columnIndex);
    }

    /** The category of a header row, or null if the row shows a property. */
    String getCategoryAt(int rowIndex) {
        if (rowIndex < 0 || rowIndex >= rows.size()) {
            return null;
        }
        Object row = rows.get(rowIndex);
        return row instanceof String ? (String) row : null;
    }

    boolean isCategoryExpanded(String category) {
        return !collapsed.contains(category);
    }

    /** Folds the properties of a category in or out. */
    void toggleCategory(String category) {
        if (!collapsed.remove(category)) {
            collapsed.add(category);
        }
        refresh();
    }

    void expandAll() {
        collapsed.clear();
        refresh();
    }

    void collapseAll() {
        for (Property p : properties) {
            if (p.getCategory() != null && p.getCategory().length() > 0) {
                collapsed.add(p.getCategory());
            }
        }
        refresh();
    }

    /** Gives every property of the category the new category name. */
    public void renameCategory(String oldName, String newName) {
        if (oldName == null || newName == null || oldName.equals(newName)) {
            return;
        }
        if (collapsed.remove(oldName)) {
            collapsed.add(newName);
        }
        for (Property p : properties) {
            if (oldName.equals(p.getCategory())) {
                p.setCategory(newName);
            }
        }
        refresh();
    }
}
