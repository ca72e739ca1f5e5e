/*
 * Stand-in for the JIDE commercial interface com.jidesoft.docking.DockingManager (jide-docking is
 * not served by any registry). Written from its callers in gui/, guido/ and client/: the manager
 * of the DockableFrames of one window, which adds, shows, hides, activates, moves, docks,
 * auto-hides, maximizes and removes them. Frames are named by their keys; sides are 1 above
 * (north), 2 below (south), 4 right (east), 8 left (west) and 16 on (tabbed with / centre).
 * DefaultDockingManager is the implementation.
 */
package com.jidesoft.docking;

import com.jidesoft.swing.JideTabbedPane;

import java.util.Collection;
import java.util.List;

public interface DockingManager {

    /**
     * Called for every tabbed pane (FrameContainer) the manager creates, so the application can
     * set up its tabs.
     */
    interface TabbedPaneCustomizer {
        void customize(JideTabbedPane tabbedPane);
    }

    /** The frame registered under the key, or null. */
    DockableFrame getFrame(String key);

    /** The keys of all registered frames, in the order they were added. */
    List<String> getAllFrameNames();

    /** The keys of all registered frames, in the order they were added. */
    Collection<String> getAllFrames();

    /** Registers the frame and, unless its init mode is hidden, places it in the layout. */
    void addFrame(DockableFrame frame);

    /** Takes the frame out of the layout (it is hidden first if shown) and unregisters it. */
    void removeFrame(String key);

    /** Puts a hidden frame back into the layout where it was, or at its init side. */
    void showFrame(String key);

    /** Takes the frame out of view; it stays registered. */
    void hideFrame(String key);

    /** Shows the frame if needed, brings its tab to front and makes it the active frame. */
    void activateFrame(String key);

    /** Switches the frame between docked and auto-hidden (a button on the side bar). */
    void toggleAutohideState(String key);

    /** The key of the maximized frame, or null. */
    String getMaximizedFrame();

    /** Maximizes the frame's tab group over the whole layout, or restores the layout. */
    void toggleMaximizeState(String key);

    /** Moves the frame into the tab group of the target frame. */
    void moveFrame(String key, String targetKey);

    /** Moves the frame beside the target frame (side 1, 2, 4, 8) or into its tab group (16). */
    void moveFrame(String key, String targetKey, int side);

    /** Docks the frame at an outer side of the layout, at position index among the frames there. */
    void dockFrame(String key, int side, int index);

    /** Holds back layout changes until loadLayoutData. */
    void beginLoadLayoutData();

    /** Lays out all frames and applies the window settings. */
    void loadLayoutData();

    /** Hides the empty work area that centre frames are tabbed into. */
    void hideWorkspace();

    /** 0 drags split dividers live; any other mode drags an outline. */
    void setOutlineMode(int mode);

    void setPopupMenuCustomizer(PopupMenuCustomizer customizer);

    void setHeavyweightComponentEnabled(boolean enabled);

    void setUseFrameBounds(boolean use);

    void setUseFrameState(boolean use);

    void setShowInitial(boolean show);

    void setShowTitleBar(boolean show);

    void setEasyTabDock(boolean easy);

    void setFloatable(boolean floatable);

    /** Updates the look and feel of every frame, shown or not. */
    void updateComponentTreeUI();
}
