/*
 * Stand-in for the JIDE commercial interface com.jidesoft.docking.event.DockableFrameListener
 * (jide-docking is not served by any registry). Written from its callers: the listener a
 * DockableFrame notifies when its docking manager adds, removes, shows, hides, activates or
 * deactivates it.
 */
package com.jidesoft.docking.event;

import java.util.EventListener;

/**
 * This stub has six methods; JIDE's interface also has others, such as dockableFrameMaximized.
 */
public interface DockableFrameListener extends EventListener {

    /** The frame was added to a docking manager. */
    void dockableFrameAdded(DockableFrameEvent e);

    /** The frame was removed from its docking manager. */
    void dockableFrameRemoved(DockableFrameEvent e);

    /** The frame became visible in the layout. */
    void dockableFrameShown(DockableFrameEvent e);

    /** The frame was taken out of view (closed by the user or hidden by the program). */
    void dockableFrameHidden(DockableFrameEvent e);

    /** The frame became the active frame of its docking manager. */
    void dockableFrameActivated(DockableFrameEvent e);

    /** The frame stopped being the active frame. */
    void dockableFrameDeactivated(DockableFrameEvent e);
}
