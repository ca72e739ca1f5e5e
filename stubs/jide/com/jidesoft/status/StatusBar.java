/*
 * Stand-in for the JIDE commercial class com.jidesoft.status.StatusBar (jide-components is not
 * served by any registry). Written from its callers (client/AboutBox, guido/GuidoStatusBar): a
 * panel that lays its items out in a row with the jide-oss JideBoxLayout; an item added with
 * JideBoxLayout.VARY takes the spare width, one added with FIX (or no constraint) keeps its
 * preferred width.
 */
package com.jidesoft.status;

import com.jidesoft.swing.JideBoxLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class StatusBar extends JPanel {

    public StatusBar() {
        setLayout(new JideBoxLayout(this, JideBoxLayout.X_AXIS, 2));
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    }
}
