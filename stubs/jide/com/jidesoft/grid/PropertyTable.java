/*
 * Stand-in for the JIDE commercial class com.jidesoft.grid.PropertyTable (jide-grids is not served
 * by any registry). Written from its callers (guido/GuidoPropertiesPane,
 * gui/XMLPropertyHandlerImpl): a table of Property rows, name and value, grouped under category
 * rows that a click folds in or out. Each value is drawn by the renderer CellRendererManager has
 * for the property's type and editor context, and edited by the property's own cell editor (or
 * the one CellEditorManager makes for it).
 */
package com.jidesoft.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class PropertyTable extends JTable {

    /** Draws category rows (bold, with a fold sign) and property names (indented). */
    private final DefaultTableCellRenderer nameRenderer = new DefaultTableCellRenderer() {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                       boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
            String category = categoryAt(row);
            if (category != null) {
                boolean expanded = ((PropertyTableModel) getModel()).isCategoryExpanded(category);
                setText(column == 0 ? (expanded ? "\u2212 " : "+ ") + category : "");
                setFont(table.getFont().deriveFont(Font.BOLD));
                if (!isSelected) {
                    setBackground(categoryBackground());
                }
                setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
            } else {
                setFont(table.getFont());
                setBorder(BorderFactory.createEmptyBorder(1, 14, 1, 2));
                Property p = propertyAt(row);
                if (p != null) {
                    setToolTipText(p.getDescription());
                    setEnabled(p.isEditable());
                }
            }
            return this;
        }
    };

    public PropertyTable() {
        this(new PropertyTableModel(new java.util.ArrayList<Property>()));
    }

    public PropertyTable(PropertyTableModel model) {
        super(model);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setSurrendersFocusOnKeystroke(true);
        getTableHeader().setReorderingAllowed(false);
        setRowHeight(Math.max(getRowHeight(), 20));
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                int row = rowAtPoint(e.getPoint());
                String category = categoryAt(row);
                if (category != null) {
                    ((PropertyTableModel) getModel()).toggleCategory(category);
                }
            }
        });
    }

    private Color categoryBackground() {
        Color c = UIManager.getColor("Panel.background");
        return c != null ? c : Color.LIGHT_GRAY;
    }

    private String categoryAt(int row) {
        TableModel m = getModel();
        if (row < 0 || !(m instanceof PropertyTableModel)) {
            return null;
        }
        return ((PropertyTableModel) m).getCategoryAt(convertRowIndexToModel(row));
    }

    private Property propertyAt(int row) {
        TableModel m = getModel();
        if (row < 0 || !(m instanceof AbstractPropertyTableModel)) {
            return null;
        }
        return ((AbstractPropertyTableModel) m).getProperty(convertRowIndexToModel(row));
    }

    /** Unfolds every category. */
    public void expandAll() {
        if (getModel() instanceof PropertyTableModel) {
            ((PropertyTableModel) getModel()).expandAll();
        }
    }

    /** Folds every category in. */
    void collapseAll() {
        // Only a PropertyTableModel can fold its rows. This method is package-private in this
        // stub, while JIDE's PropertyTable offers collapseAll publicly.
        if (getModel() instanceof PropertyTableModel) {
            ((PropertyTableModel) getModel()).collapseAll();
        }
    }

    /** The property of the selected row, or null. */
    Property getSelectedProperty() {
        // Package-private in this stub, while JIDE's PropertyTable offers getSelectedProperty
        // publicly. A header row or no selection (row -1) gives null here.
        return propertyAt(getSelectedRow());
    }

    public TableCellRenderer getCellRenderer(int row, int column) {
        Property p = propertyAt(row);
        if (column == 1 && p != null) {
            return CellRendererManager.getRenderer(p.getType(), p.getEditorContext());
        }
        return nameRenderer;
    }

    public TableCellEditor getCellEditor(int row, int column) {
        Property p = propertyAt(row);
        if (column == 1 && p != null) {
            javax.swing.CellEditor editor = p.getCellEditor();
            if (editor instanceof TableCellEditor) {
                return (TableCellEditor) editor;
            }
        }
        return super.getCellEditor(row, column);
    }
}
