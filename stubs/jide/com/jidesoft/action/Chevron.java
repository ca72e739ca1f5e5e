/*
 * Stand-in for the JIDE commercial class com.jidesoft.action.Chevron (jide-action is not served by
 * any registry). Written from its callers (guido/GuidoObjectHelper): the button at the end of a
 * CommandBar that appears when the bar is too short for all its items; it pops up a menu of the
 * items that did not fit, each of which clicks the hidden item.
 */
package com.jidesoft.action;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

public class Chevron extends JButton {

    private final List<Component> hiddenItems = new ArrayList<Component>();

    Chevron() {
        super("\u00bb");
        setFocusable(false);
        setMargin(new java.awt.Insets(0, 2, 0, 2));
        setVisible(false);
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showHiddenItems();
            }
        });
    }

    /** Called by the bar's layout with the items it had no room for. */
    void setHiddenItems(List<Component> items) {
        hiddenItems.clear();
        hiddenItems.addAll(items);
        setVisible(!items.isEmpty());
    }

    private void showHiddenItems() {
        JPopupMenu menu = new JPopupMenu();
        for (Component c : hiddenItems) {
            if (c instanceof AbstractButton) {
                final AbstractButton button = (AbstractButton) c;
                String text = button.getText();
                if (text == null || text.length() == 0) {
                    text = button.getToolTipText();
                }
                JMenuItem item = new JMenuItem(text, button.getIcon());
                item.setEnabled(button.isEnabled());
                item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        button.doClick();
                    }
                });
                menu.add(item);
            } else if (c instanceof JToolBar.Separator && menu.getComponentCount() > 0) {
                menu.addSeparator();
            }
        }
        if (menu.getComponentCount() > 0) {
            menu.show(this, 0, getHeight());
        }
    }
}
