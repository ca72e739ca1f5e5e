/*
 * Shared base of the stand-ins for the JIDE commercial combo boxes ColorComboBox and
 * FileNameChooserComboBox (jide-components is not served by any registry); the project never
 * names it. A field showing the value and an arrow button that drops down a PopupPanel (from
 * createPopupComponent) in a window of its own below the field; the panel's choice becomes the
 * value, and the ItemListeners are told.
 */
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicArrowButton;

public abstract class PopupComboBox extends JPanel implements java.awt.ItemSelectable {

    private Object selectedItem = null;
    private final JTextField field = new JTextField();
    private JDialog popup = null;

    PopupComboBox(boolean editable) {
        super(new BorderLayout());
        field.setEditable(editable);
        field.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        field.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setSelectedItem(fromText(field.getText()));
            }
        });
        setBorder(UIManager.getBorder("TextField.border"));
        add(field, BorderLayout.CENTER);
        AbstractButton button = createButton();
        button.setFocusable(false);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (popup == null) {
                    showPopup();
                } else {
                    hidePopup();
                }
            }
        });
        add(button, BorderLayout.EAST);
    }

    /** The panel to drop down. */
    public abstract PopupPanel createPopupComponent();

    /** The text the field shows for a value. */
    abstract String toText(Object value);

    /** The value of a text typed in the field. */
    abstract Object fromText(String text);

    /** The arrow button that drops the panel down. */
    public AbstractButton createButton() {
        return createDefaultButton();
    }

    protected JButton createDefaultButton() {
        return new BasicArrowButton(SwingConstants.SOUTH);
    }

    JTextField getField() {
        return field;
    }

    public Object getSelectedItem() {
        return field.isEditable() ? fromText(field.getText()) : selectedItem;
    }

    public void setSelectedItem(Object item) {
        Object old = selectedItem;
        selectedItem = item;
        field.setText(toText(item));
        if (old != null) {
            fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, old, ItemEvent.DESELECTED));
        }
        fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
    }

    public Object[] getSelectedObjects() {
        Object item = getSelectedItem();
        return item == null ? new Object[0] : new Object[] {item};
    }

    public void addItemListener(ItemListener l) {
        listenerList.add(ItemListener.class, l);
    }

    public void removeItemListener(ItemListener l) {
        listenerList.remove(ItemListener.class, l);
    }

    private void fireItemStateChanged(ItemEvent e) {
        for (ItemListener l : listenerList.getListeners(ItemListener.class)) {
            l.itemStateChanged(e);
        }
    }

    /** Drops the panel down below the field; it closes on a choice, a cancel or losing focus. */
    void showPopup() {
        final PopupPanel panel = createPopupComponent();
        if (panel == null || !isShowing()) {
            return;
        }
        panel.setSelectedObject(getSelectedItem());
        Window owner = SwingUtilities.getWindowAncestor(this);
        final JDialog dialog = new JDialog(owner);
        dialog.setUndecorated(true);
        panel.setBorder(BorderFactory.createLineBorder(UIManager.getColor("controlDkShadow")));
        dialog.getContentPane().add(panel, BorderLayout.CENTER);
        panel.setListener(new PopupPanel.Listener() {
            public void chosen(Object value) {
                hidePopup();
                setSelectedItem(value);
            }

            public void cancelled() {
                hidePopup();
            }
        });
        dialog.addWindowListener(new WindowAdapter() {
            public void windowDeactivated(WindowEvent e) {
                if (popup == dialog) {
                    hidePopup();
                }
            }
        });
        dialog.pack();
        Point p = getLocationOnScreen();
        dialog.setLocation(p.x, p.y + getHeight());
        popup = dialog;
        dialog.setVisible(true);
    }

    void hidePopup() {
        if (popup != null) {
            JDialog d = popup;
            popup = null;
            d.dispose();
        }
    }
}
