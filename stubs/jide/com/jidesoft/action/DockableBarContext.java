/*
 * Stand-in for the JIDE commercial class com.jidesoft.action.DockableBarContext (jide-action is
 * not served by any registry). Written from its callers (guido/GuidoToolBar, through
 * CommandBar.getContext()): where a DockableBar is first placed (init side and mode) and whether
 * it is hidden now.
 */
package com.jidesoft.action;

public class DockableBarContext {

    /** Sides, as the callers pass them. */
    public static final int DOCK_SIDE_NORTH = 1;
    public static final int DOCK_SIDE_SOUTH = 2;
    public static final int DOCK_SIDE_EAST = 4;
    public static final int DOCK_SIDE_WEST = 8;

    /** Modes: 1, the default, docks the bar at its init side; 2 floats it in its own window. */
    public static final int STATE_DOCKED = 1;
    public static final int STATE_FLOATING = 2;

    private int initSide = DOCK_SIDE_NORTH;
    private int initMode = STATE_DOCKED;
    private boolean hidden = false;
    private boolean floating = false;

    public int getInitSide() {
        return initSide;
    }

    public void setInitSide(int initSide) {
        this.initSide = initSide;
    }

    public int getInitMode() {
        return initMode;
    }

    public void setInitMode(int initMode) {
        this.initMode = initMode;
    }

    public boolean isHidden() {
        return hidden;
    }

    void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    boolean isFloating() {
        return floating;
    }

    void setFloating(boolean floating) {
        this.floating = floating;
    }
}
