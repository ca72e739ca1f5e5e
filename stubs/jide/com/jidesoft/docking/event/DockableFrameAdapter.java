/*
 * Stand-in for the JIDE commercial class com.jidesoft.docking.event.DockableFrameAdapter
 * (jide-docking is not served by any registry). Written from its callers: a listener whose
 * subclasses override only the notifications they need; the others are ignored.
 */
package com.jidesoft.docking.event;

public class DockableFrameAdapter implements DockableFrameListener {

    public DockableFrameAdapter() {
    }

    /** Ignored unless overridden. */
    public void dockableFrameAdded(DockableFrameEvent e) {
    }

    /** Ignored unless overridden. */
    public void dockableFrameRemoved(DockableFrameEvent e) {
    }

    /** Ignored unless overridden. */
    public void dockableFrameShown(DockableFrameEvent e) {
    }

    /** Ignored unless overridden. */
    public void dockableFrameHidden(DockableFrameEvent e) {
    }

    /** Ignored unless overridden. */
    public void dockableFrameActivated(DockableFrameEvent e) {
    }

    /** Ignored unless overridden. */
    public void dockableFrameDeactivated(DockableFrameEvent e) {
    }
}
