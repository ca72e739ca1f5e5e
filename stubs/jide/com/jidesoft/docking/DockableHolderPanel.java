/*
 * Stand-in for the JIDE commercial class com.jidesoft.docking.DockableHolderPanel (jide-docking is
 * not served by any registry). Written from its callers (guido/GuidoDocumentPane): a panel that
 * holds a DefaultDockingManager and shows its layout of dockable frames.
 */
package com.jidesoft.docking;

import java.awt.Frame;

import javax.swing.JPanel;

public class DockableHolderPanel extends JPanel implements DockableHolder {

    private final DockingManager dockingManager;

    /**
     * @param owner the window the panel lives in; floating frames are owned by it. May be null,
     *              then the panel's window ancestor is used.
     */
    public DockableHolderPanel(Frame owner) {
        dockingManager = new DefaultDockingManager(owner, this);
    }

    public DockingManager getDockingManager() {
        return dockingManager;
    }
}
