/*
 * Stand-in for the JIDE commercial class com.jidesoft.docking.event.DockableFrameEvent
 * (jide-docking is not served by any registry). Written from its callers: the event a
 * DockableFrame sends to its DockableFrameListeners, naming the frame and what happened to it.
 */
package com.jidesoft.docking.event;

import com.jidesoft.docking.DockableFrame;

import java.awt.AWTEvent;

public class DockableFrameEvent extends AWTEvent {

    public static final int DOCKABLE_FRAME_ADDED = AWTEvent.RESERVED_ID_MAX + 5001;
    public static final int DOCKABLE_FRAME_REMOVED = DOCKABLE_FRAME_ADDED + 1;
    public static final int DOCKABLE_FRAME_SHOWN = DOCKABLE_FRAME_ADDED + 2;
    public static final int DOCKABLE_FRAME_HIDDEN = DOCKABLE_FRAME_ADDED + 3;
    public static final int DOCKABLE_FRAME_ACTIVATED = DOCKABLE_FRAME_ADDED + 4;
    /**
     * This stub defines only six ids; JIDE's DockableFrameEvent also has others, such as for
     * maximized frames.
     */
    public static final int DOCKABLE_FRAME_DEACTIVATED = DOCKABLE_FRAME_ADDED + 5;

    public DockableFrameEvent(DockableFrame source, int id) {
        super(source, id);
    }

    public DockableFrame getDockableFrame() {
        return (DockableFrame) getSource();
    }
}
