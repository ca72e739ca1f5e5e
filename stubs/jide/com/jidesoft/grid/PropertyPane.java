/*
 * Stand-in for the JIDE commercial class com.jidesoft.grid.PropertyPane (jide-grids is not served
 * by any registry). Written from its callers (guido/GuidoPropertiesPane,
 * gui/XMLPropertyHandlerImpl): a PropertyTable in a scroll pane, with an optional tool bar
 * (unfold / fold all categories) and an optional description panel that shows the name and
 * description of the selected property.
 */
package com.jidesoft.grid;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class PropertyPane extends JPanel {

    private final PropertyTable table;
    private final JToolBar toolBar = new JToolBar();
    private JComponent descriptionPanel = null;
    private final JLabel nameLabel = new JLabel();
    private final JTextArea descriptionArea = new JTextArea(3, 20);

    public PropertyPane(PropertyTable table) {
        super(new BorderLayout());
        this.table = table;

        toolBar.setFloatable(false);
        JButton expand = new JButton("+");
        expand.setToolTipText("Expand all");
        expand.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                PropertyPane.this.table.expandAll();
            }
        });
        JButton collapse = new JButton("\u2212");
        collapse.setToolTipText("Collapse all");
        collapse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                PropertyPane.this.table.collapseAll();
            }
        });
        // This stub's tool bar has only the expand and collapse buttons, unlike JIDE's
        // PropertyPane, whose tool bar also has buttons to switch between a categorized and an
        // alphabetical view.
        toolBar.add(expand);
        toolBar.add(collapse);
        add(toolBar, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);

        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    showSelected();
                }
            }
        });
        final TableModelListener modelListener = new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                showSelected();
            }
        };
        table.getModel().addTableModelListener(modelListener);
        table.addPropertyChangeListener("model", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                if (e.getOldValue() instanceof javax.swing.table.TableModel) {
                    ((javax.swing.table.TableModel) e.getOldValue()).removeTableModelListener(modelListener);
                }
                PropertyPane.this.table.getModel().addTableModelListener(modelListener);
                showSelected();
            }
        });
        setShowDescription(true);
    }

    public void setShowToolBar(boolean show) {
        toolBar.setVisible(show);
        revalidate();
    }

    /** Shows or hides the description panel (made by createDescriptionPanel when first shown). */
    public void setShowDescription(boolean show) {
        if (show && descriptionPanel == null) {
            descriptionPanel = createDescriptionPanel();
            add(descriptionPanel, BorderLayout.SOUTH);
        }
        if (descriptionPanel != null) {
            descriptionPanel.setVisible(show);
        }
        revalidate();
    }

    /** The panel below the table that shows the selected property's name and description. */
    protected JComponent createDescriptionPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 2));
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
            BorderFactory.createEmptyBorder(3, 4, 3, 4)));
        nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD));
        descriptionArea.setEditable(false);
        descriptionArea.setLineWrap(true);
        descriptionArea.setWrapStyleWord(true);
        descriptionArea.setOpaque(false);
        descriptionArea.setFont(nameLabel.getFont().deriveFont(Font.PLAIN));
        panel.add(nameLabel, BorderLayout.NORTH);
        panel.add(descriptionArea, BorderLayout.CENTER);
        panel.setPreferredSize(new Dimension(100, 70));
        return panel;
    }

    /** Shows a name and description in the description panel. */
    protected void updateDescription(String name, String description) {
        nameLabel.setText(name == null ? "" : name);
        descriptionArea.setText(description == null ? "" : description);
    }

    private void showSelected() {
        Property p = table.getSelectedProperty();
        if (p != null) {
            updateDescription(p.getDisplayName(), p.getDescription());
        }
    }
}
