/*
 * Stand-in for the JIDE commercial class com.jidesoft.status.LabelStatusBarItem (jide-components
 * is not served by any registry). Written from its callers (client/AboutBox): a status bar item
 * that shows a line of text in a sunken box.
 */
package com.jidesoft.status;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LabelStatusBarItem extends JPanel {

    /**
     * Here the string becomes the label's text. In JIDE the constructor's string names the item,
     * and the shown text is set separately.
     */
    public LabelStatusBarItem(String text) {
        super(new BorderLayout());
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(),
            BorderFactory.createEmptyBorder(0, 3, 0, 3)));
        JLabel label = new JLabel(text);
        add(label, BorderLayout.CENTER);
    }
}
