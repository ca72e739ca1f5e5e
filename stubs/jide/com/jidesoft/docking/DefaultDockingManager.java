/*
 * Stand-in for the JIDE commercial class com.jidesoft.docking.DefaultDockingManager (jide-docking
 * is not served by any registry). Written from its callers in gui/, guido/ and client/: the
 * docking manager of one window, on plain Swing and jide-oss.
 *
 * Layout: the docked frames form a tree of tab groups (FrameContainer, a JideTabbedPane) and
 * splits (ContainerContainer, a JideSplitPane) shown in the holder's centre. Frames docked at an
 * outer side with dockFrame share one stack per side. Auto-hidden frames become buttons on a side
 * bar at the holder's edge and slide out over the layout when their button is pressed; floating
 * frames sit in their own dialog. Frames docked at the centre are tabbed into the work area until
 * hideWorkspace.
 */
package com.jidesoft.docking;

import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.swing.JideSplitPane;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * Keeps every frame by key, and keeps the docked ones in a tree of tab and split nodes. Each call
 * edits that tree, then relayout rebuilds the Swing components from it; between
 * beginLoadLayoutData and loadLayoutData the rebuild is held back. Frames are placed only through
 * these calls and the context menu: this stub has no dragging of frames.
 */
public class DefaultDockingManager implements DockingManager {

    /** A node of the docked layout. */
    private abstract static class Node {
        SplitNode parent;
    }

    /** Frames tabbed together; shown as a FrameContainer. */
    private static final class TabNode extends Node {
        final List<DockableFrame> frames = new ArrayList<DockableFrame>();
        DockableFrame selected;
        FrameContainer container;
        /** The work area: kept (shown empty) while the workspace is visible. */
        boolean workspace;
    }

    /** Nodes side by side (HORIZONTAL_SPLIT) or above each other (VERTICAL_SPLIT). */
    private static final class SplitNode extends Node {
        final int orientation;
        /** Non-zero for the stack of frames docked at that outer side. */
        final int side;
        final List<Node> children = new ArrayList<Node>();

        SplitNode(int orientation, int side) {
            this.orientation = orientation;
            this.side = side;
        }
    }

    private final Container holder;
    private final Window owner;
    private final JPanel dockArea = new JPanel(new BorderLayout());
    private final JPanel workspacePanel = new JPanel();
    private final Map<Integer, JPanel> sideBars = new HashMap<Integer, JPanel>();

    private final Map<String, DockableFrame> frames = new LinkedHashMap<String, DockableFrame>();
    private final Map<DockableFrame, JDialog> floatingDialogs = new HashMap<DockableFrame, JDialog>();
    /**
     * For a frame taken out of the layout, a frame it was next to and on which side of it
     * (16 when tabbed with it), so showFrame can put it back there.
     */
    private final Map<String, String> lastNeighbour = new HashMap<String, String>();
    private final Map<String, Integer> lastSide = new HashMap<String, Integer>();
    /** For an auto-hidden frame, the side bar it sits on. */
    private final Map<String, Integer> autohideSide = new HashMap<String, Integer>();

    private Node root;
    private TabNode workspaceNode;
    private String activeKey = null;
    private String maximizedKey = null;

    private JPanel slideOut = null;
    private DockableFrame slideOutFrame = null;

    private boolean loading = false;
    private boolean rebuilding = false;
    private Rectangle loadBounds = null;
    private int loadState = Frame.NORMAL;

    private boolean heavyweightComponentEnabled = false;
    private boolean useFrameBounds = true;
    private boolean useFrameState = true;
    private boolean showInitial = true;
    private boolean showTitleBar = true;
    private boolean easyTabDock = false;
    private boolean floatable = true;
    private int outlineMode = 0;
    private PopupMenuCustomizer popupMenuCustomizer = null;
    private TabbedPaneCustomizer tabbedPaneCustomizer = null;

    /**
     * @param owner  the window of the layout (floating frames are owned by it); null means the
     *               holder's window ancestor
     * @param holder the container the layout is shown in; the manager sets its layout
     */
    public DefaultDockingManager(Window owner, Container holder) {
        this.owner = owner;
        this.holder = holder;
        workspaceNode = new TabNode();
        workspaceNode.workspace = true;
        root = workspaceNode;

        holder.setLayout(new BorderLayout());
        holder.add(dockArea, BorderLayout.CENTER);
        int[] sides = {DockableFrame.DOCK_SIDE_NORTH, DockableFrame.DOCK_SIDE_SOUTH,
            DockableFrame.DOCK_SIDE_EAST, DockableFrame.DOCK_SIDE_WEST};
        String[] places = {BorderLayout.NORTH, BorderLayout.SOUTH, BorderLayout.EAST, BorderLayout.WEST};
        for (int i = 0; i < sides.length; i++) {
            JPanel bar = new JPanel();
            boolean vertical = sides[i] == DockableFrame.DOCK_SIDE_EAST || sides[i] == DockableFrame.DOCK_SIDE_WEST;
            bar.setLayout(vertical ? new BoxLayout(bar, BoxLayout.Y_AXIS) : new FlowLayout(FlowLayout.LEFT, 2, 0));
            bar.setVisible(false);
            sideBars.put(sides[i], bar);
            holder.add(bar, places[i]);
        }

        Toolkit.getDefaultToolkit().addAWTEventListener(new ClickActivator(this), AWTEvent.MOUSE_EVENT_MASK);
        relayout();
    }

    /**
     * Makes a frame the active frame when the mouse is pressed inside it. Holds its manager
     * weakly and leaves the toolkit once the manager is gone.
     */
    private static final class ClickActivator implements AWTEventListener {
        private final WeakReference<DefaultDockingManager> manager;

        ClickActivator(DefaultDockingManager manager) {
            this.manager = new WeakReference<DefaultDockingManager>(manager);
        }

        public void eventDispatched(AWTEvent event) {
            DefaultDockingManager m = manager.get();
            if (m == null) {
                Toolkit.getDefaultToolkit().removeAWTEventListener(this);
                return;
            }
            if (event.getID() == MouseEvent.MOUSE_PRESSED && event.getSource() instanceof Component) {
                Component c = (Component) event.getSource();
                DockableFrame f = (c instanceof DockableFrame) ? (DockableFrame) c
                    : (DockableFrame) SwingUtilities.getAncestorOfClass(DockableFrame.class, c);
                if (f != null && f.getKey() != null && m.frames.get(f.getKey()) == f && !f.isActive()) {
                    m.activateFrame(f.getKey());
                }
            }
        }
    }

    public void setTabbedPaneCustomizer(TabbedPaneCustomizer customizer) {
        this.tabbedPaneCustomizer = customizer;
        // Tab groups made before the customizer was set get it too.
        for (TabNode t : tabNodes(root, new ArrayList<TabNode>())) {
            if (t.container != null && customizer != null) {
                customizer.customize(t.container);
            }
        }
    }

    // ---------------------------------------------------------------- frames

    public DockableFrame getFrame(String key) {
        return key == null ? null : frames.get(key);
    }

    public List<String> getAllFrameNames() {
        return new ArrayList<String>(frames.keySet());
    }

    public Collection<String> getAllFrames() {
        return new ArrayList<String>(frames.keySet());
    }

    public void addFrame(DockableFrame frame) {
        if (frame == null || frame.getKey() == null || frames.containsKey(frame.getKey())) {
            return;
        }
        frames.put(frame.getKey(), frame);
        frame.setDockingManager(this);
        frame.setTitleBarShown(showTitleBar);
        frame.setHiddenState(true);
        int mode = frame.getInitMode();
        frame.setDockMode(mode == DockableFrame.STATE_HIDDEN ? DockableFrame.STATE_DOCKED : mode);
        frame.fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_ADDED);
        if (mode != DockableFrame.STATE_HIDDEN) {
            showFrame(frame.getKey());
        }
    }

    public void removeFrame(String key) {
        DockableFrame f = frames.get(key);
        if (f == null) {
            return;
        }
        if (!f.isHidden()) {
            hideFrame(key);
        }
        if (key.equals(activeKey)) {
            deactivate();
        }
        frames.remove(key);
        lastNeighbour.remove(key);
        lastSide.remove(key);
        autohideSide.remove(key);
        lastNeighbour.values().removeIf(key::equals);
        f.fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_REMOVED);
        f.setDockingManager(null);
        relayout();
    }

    public void showFrame(String key) {
        DockableFrame f = frames.get(key);
        if (f == null || !f.isHidden()) {
            return;
        }
        f.setHiddenState(false);
        place(f);
        relayout();
        f.fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_SHOWN);
    }

    public void hideFrame(String key) {
        DockableFrame f = frames.get(key);
        if (f == null || f.isHidden()) {
            return;
        }
        if (key.equals(activeKey)) {
            deactivate();
        }
        unplace(f);
        f.setHiddenState(true);
        if (key.equals(maximizedKey)) {
            maximizedKey = null;
        }
        relayout();
        f.fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_HIDDEN);
    }

    public void activateFrame(String key) {
        DockableFrame f = frames.get(key);
        if (f == null) {
            return;
        }
        if (f.isHidden()) {
            showFrame(key);
        }
        if (f.getDockMode() == DockableFrame.STATE_AUTOHIDE) {
            openSlideOut(f);
        } else {
            closeSlideOut();
            if (f.getDockMode() == DockableFrame.STATE_FLOATING && floatingDialogs.get(f) != null) {
                floatingDialogs.get(f).toFront();
            } else {
                TabNode t = findTab(root, f);
                if (t != null) {
                    t.selected = f;
                    if (t.container != null && t.container.indexOfComponent(f) >= 0) {
                        rebuilding = true;
                        try {
                            t.container.setSelectedComponent(f);
                        } finally {
                            rebuilding = false;
                        }
                    }
                }
            }
        }
        if (!key.equals(activeKey)) {
            deactivate();
            activeKey = key;
            f.setActiveState(true);
            f.fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_ACTIVATED);
        }
    }

    private void deactivate() {
        DockableFrame old = activeKey == null ? null : frames.get(activeKey);
        activeKey = null;
        if (old != null) {
            old.setActiveState(false);
            old.fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_DEACTIVATED);
        }
    }

    public void toggleAutohideState(String key) {
        DockableFrame f = frames.get(key);
        if (f == null) {
            return;
        }
        int newMode = f.getDockMode() == DockableFrame.STATE_AUTOHIDE ? DockableFrame.STATE_DOCKED
            : DockableFrame.STATE_AUTOHIDE;
        changeMode(f, newMode);
    }

    /** Moves a frame between docked, auto-hidden and floating; a hidden frame keeps the mode for later. */
    private void changeMode(DockableFrame f, int newMode) {
        if (f.isHidden()) {
            f.setDockMode(newMode);
            return;
        }
        if (newMode == DockableFrame.STATE_AUTOHIDE) {
            autohideSide.put(f.getKey(), sideOf(f));
        }
        unplace(f);
        f.setDockMode(newMode);
        place(f);
        relayout();
    }

    public String getMaximizedFrame() {
        return maximizedKey;
    }

    public void toggleMaximizeState(String key) {
        DockableFrame f = frames.get(key);
        if (maximizedKey != null || f == null) {
            maximizedKey = null;
        } else if (!f.isHidden() && f.isDocked()) {
            maximizedKey = key;
        }
        relayout();
    }

    public void moveFrame(String key, String targetKey) {
        moveFrame(key, targetKey, DockableFrame.DOCK_SIDE_CENTER);
    }

    public void moveFrame(String key, String targetKey, int side) {
        DockableFrame f = frames.get(key);
        DockableFrame target = frames.get(targetKey);
        if (f == null || target == null || f == target) {
            return;
        }
        if (target.isHidden() || !target.isDocked()) {
            return;
        }
        boolean wasHidden = f.isHidden();
        unplace(f);
        f.setHiddenState(false);
        f.setDockMode(DockableFrame.STATE_DOCKED);
        TabNode targetTab = findTab(root, target);
        if (side == DockableFrame.DOCK_SIDE_CENTER) {
            targetTab.frames.add(f);
            targetTab.selected = f;
        } else {
            TabNode added = new TabNode();
            added.frames.add(f);
            added.selected = f;
            placeBeside(targetTab, added, side);
        }
        relayout();
        if (wasHidden) {
            f.fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_SHOWN);
        }
    }

    public void dockFrame(String key, int side, int index) {
        DockableFrame f = frames.get(key);
        if (f == null) {
            return;
        }
        boolean wasHidden = f.isHidden();
        unplace(f);
        f.setHiddenState(false);
        f.setDockMode(DockableFrame.STATE_DOCKED);
        TabNode added = new TabNode();
        added.frames.add(f);
        added.selected = f;
        dockAtSide(added, side, index);
        relayout();
        if (wasHidden) {
            f.fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_SHOWN);
        }
    }

    // ---------------------------------------------------------------- settings

    public void beginLoadLayoutData() {
        loading = true;
        Window w = getWindow();
        if (w != null) {
            loadBounds = w.getBounds();
            loadState = (w instanceof Frame) ? ((Frame) w).getExtendedState() : Frame.NORMAL;
        }
    }

    /**
     * Ends the hold of beginLoadLayoutData and lays out every frame. The window gets back the
     * bounds (useFrameBounds) and state (useFrameState) it had when the load began, and is shown
     * if showInitial is set.
     */
    public void loadLayoutData() {
        // No saved layout is read here: frames end up where the calls made since
        // beginLoadLayoutData put them. JIDE's loadLayoutData restores the layout saved from an
        // earlier session when there is one.
        loading = false;
        relayout();
        Window w = getWindow();
        if (w != null) {
            if (useFrameBounds && loadBounds != null && loadBounds.width > 0 && loadBounds.height > 0) {
                w.setBounds(loadBounds);
            }
            if (useFrameState && w instanceof Frame) {
                ((Frame) w).setExtendedState(loadState);
            }
            if (showInitial && !w.isVisible()) {
                w.setVisible(true);
            }
        }
    }

    public void hideWorkspace() {
        if (workspaceNode != null) {
            workspaceNode.workspace = false;
            if (workspaceNode.frames.isEmpty()) {
                removeNode(workspaceNode);
            }
            workspaceNode = null;
        }
        relayout();
    }

    /**
     * In this stub the mode only switches continuous split layout, which is on for 0 only. In JIDE
     * it sets how the outline of a dragged frame is drawn.
     */
    public void setOutlineMode(int mode) {
        this.outlineMode = mode;
        relayout();
    }

    public void setPopupMenuCustomizer(PopupMenuCustomizer customizer) {
        this.popupMenuCustomizer = customizer;
    }

    public void setHeavyweightComponentEnabled(boolean enabled) {
        this.heavyweightComponentEnabled = enabled;
        relayout();
    }

    public void setUseFrameBounds(boolean use) {
        this.useFrameBounds = use;
    }

    public void setUseFrameState(boolean use) {
        this.useFrameState = use;
    }

    public void setShowInitial(boolean show) {
        this.showInitial = show;
    }

    public void setShowTitleBar(boolean show) {
        this.showTitleBar = show;
        for (DockableFrame f : frames.values()) {
            f.setTitleBarShown(show);
        }
    }

    /** With easy tab docking a frame shown at its init side joins a tab group of that side. */
    public void setEasyTabDock(boolean easy) {
        this.easyTabDock = easy;
    }

    /** Whether frames may be floated in their own window (offered in the context menu). */
    public void setFloatable(boolean floatable) {
        this.floatable = floatable;
        if (!floatable) {
            for (DockableFrame f : new ArrayList<DockableFrame>(floatingDialogs.keySet())) {
                changeMode(f, DockableFrame.STATE_DOCKED);
            }
        }
    }

    public void updateComponentTreeUI() {
        SwingUtilities.updateComponentTreeUI(holder);
        for (DockableFrame f : frames.values()) {
            if (f.getParent() == null) {
                SwingUtilities.updateComponentTreeUI(f);
            }
        }
        for (JDialog d : floatingDialogs.values()) {
            SwingUtilities.updateComponentTreeUI(d);
        }
    }

    // ---------------------------------------------------------------- called by frames and tabs

    /** The user chose a tab: its frame becomes the active frame. */
    void tabSelected(DockableFrame f) {
        if (rebuilding) {
            return;
        }
        TabNode t = findTab(root, f);
        if (t != null) {
            t.selected = f;
        }
        if (f.getKey() != null && frames.get(f.getKey()) == f) {
            activateFrame(f.getKey());
        }
    }

    void frameTitleChanged(DockableFrame f) {
        if (f.getDockMode() == DockableFrame.STATE_AUTOHIDE) {
            relayoutSideBars();
        }
        JDialog d = floatingDialogs.get(f);
        if (d != null) {
            d.setTitle(f.getTitle());
        }
    }

    /**
     * Shows the context menu of a frame: hide, auto hide / dock, floating and maximize, then
     * whatever the popup menu customizer makes of it.
     */
    void showContextMenu(final DockableFrame f, Component invoker, int x, int y, boolean onTab) {
        final String key = f.getKey();
        JPopupMenu menu = new JPopupMenu();
        menu.setLightWeightPopupEnabled(!heavyweightComponentEnabled);
        // Menu texts are fixed English strings in this stub. JIDE takes them from its localized
        // resources and offers more items.
        JMenuItem close = menu.add(item("Close", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                hideFrame(key);
            }
        }));
        close.setEnabled(f.isHidable());
        menu.add(item(f.getDockMode() == DockableFrame.STATE_AUTOHIDE ? "Dock" : "Auto Hide", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                toggleAutohideState(key);
            }
        }));
        if (floatable) {
            menu.add(item(f.getDockMode() == DockableFrame.STATE_FLOATING ? "Dock" : "Floating", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    changeMode(f, f.getDockMode() == DockableFrame.STATE_FLOATING ? DockableFrame.STATE_DOCKED
                        : DockableFrame.STATE_FLOATING);
                }
            }));
        }
        if (f.isDocked()) {
            menu.add(item(key.equals(maximizedKey) ? "Restore" : "Maximize", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    toggleMaximizeState(key);
                }
            }));
        }
        if (popupMenuCustomizer != null) {
            popupMenuCustomizer.customizePopupMenu(menu, this, f, onTab);
        }
        if (menu.getComponentCount() > 0) {
            menu.show(invoker, x, y);
        }
    }

    private static JMenuItem item(String text, ActionListener action) {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(action);
        return item;
    }

    // ---------------------------------------------------------------- placing frames

    /** Puts a shown frame where its mode says: the layout, a side bar or a floating dialog. */
    private void place(DockableFrame f) {
        String key = f.getKey();
        if (f.getDockMode() == DockableFrame.STATE_AUTOHIDE) {
            if (!autohideSide.containsKey(key)) {
                autohideSide.put(key, outerSide(f.getInitSide()));
            }
            return;
        }
        if (f.getDockMode() == DockableFrame.STATE_FLOATING) {
            openFloating(f);
            return;
        }
        // Back beside, or into the tab group of, the frame it was next to, if that one is still
        // docked.
        String neighbourKey = lastNeighbour.remove(key);
        Integer neighbourSide = lastSide.remove(key);
        DockableFrame neighbour = neighbourKey == null ? null : frames.get(neighbourKey);
        TabNode t = (neighbour == null || neighbour.isHidden()) ? null : findTab(root, neighbour);
        if (t != null && neighbourSide != null && neighbourSide != DockableFrame.DOCK_SIDE_CENTER) {
            TabNode added = new TabNode();
            added.frames.add(f);
            added.selected = f;
            placeBeside(t, added, neighbourSide);
            return;
        }
        int side = f.getInitSide();
        if (t == null && side == DockableFrame.DOCK_SIDE_CENTER) {
            t = workspaceNode != null ? workspaceNode : firstTab(root);
        }
        if (t == null && easyTabDock) {
            for (TabNode candidate : tabNodes(root, new ArrayList<TabNode>())) {
                if (!candidate.frames.isEmpty() && candidate.frames.get(0).getInitSide() == side) {
                    t = candidate;
                    break;
                }
            }
        }
        if (t != null) {
            t.frames.add(f);
            t.selected = f;
            return;
        }
        TabNode added = new TabNode();
        added.frames.add(f);
        added.selected = f;
        dockAtSide(added, outerSide(side), -1);
    }

    /** Takes a shown frame out of the layout, its side bar or its floating dialog. */
    private void unplace(DockableFrame f) {
        if (f == slideOutFrame) {
            closeSlideOut();
        }
        JDialog d = floatingDialogs.remove(f);
        if (d != null) {
            d.getContentPane().remove(f);
            d.dispose();
        }
        lastNeighbour.remove(f.getKey());
        lastSide.remove(f.getKey());
        TabNode t = findTab(root, f);
        if (t != null) {
            int index = t.frames.indexOf(f);
            t.frames.remove(f);
            if (!t.frames.isEmpty()) {
                lastNeighbour.put(f.getKey(), t.frames.get(Math.max(0, index - 1)).getKey());
                lastSide.put(f.getKey(), DockableFrame.DOCK_SIDE_CENTER);
            } else if (t.parent != null && !t.workspace) {
                // (a frame alone in the work area goes back into it when shown)
                rememberSplitNeighbour(f, t);
            }
            if (t.selected == f) {
                t.selected = t.frames.isEmpty() ? null : t.frames.get(Math.max(0, index - 1));
            }
            if (t.frames.isEmpty() && !t.workspace) {
                removeNode(t);
            }
        }
        if (f.getParent() != null) {
            // Taking a tab away changes the selection of its tab group; that is no user choice.
            rebuilding = true;
            try {
                f.getParent().remove(f);
            } finally {
                rebuilding = false;
            }
        }
    }

    /**
     * For a frame alone in its tab group: a frame of the group before it (the frame then lies
     * below / right of it) or after it (above / left of it).
     */
    private void rememberSplitNeighbour(DockableFrame f, TabNode t) {
        SplitNode parent = t.parent;
        int index = parent.children.indexOf(t);
        boolean vertical = parent.orientation == JideSplitPane.VERTICAL_SPLIT;
        Node sibling;
        int side;
        if (index > 0) {
            sibling = parent.children.get(index - 1);
            side = vertical ? DockableFrame.DOCK_SIDE_SOUTH : DockableFrame.DOCK_SIDE_EAST;
        } else if (parent.children.size() > 1) {
            sibling = parent.children.get(index + 1);
            side = vertical ? DockableFrame.DOCK_SIDE_NORTH : DockableFrame.DOCK_SIDE_WEST;
        } else {
            return;
        }
        TabNode near = firstTab(sibling);
        if (near != null && !near.frames.isEmpty()) {
            lastNeighbour.put(f.getKey(), near.frames.get(0).getKey());
            lastSide.put(f.getKey(), side);
        }
    }

    private static int outerSide(int side) {
        switch (side) {
            case DockableFrame.DOCK_SIDE_NORTH:
            case DockableFrame.DOCK_SIDE_SOUTH:
            case DockableFrame.DOCK_SIDE_EAST:
            case DockableFrame.DOCK_SIDE_WEST:
                return side;
            default:
                return DockableFrame.DOCK_SIDE_WEST;
        }
    }

    /** The outer side a docked frame is nearest to, used for its side bar when auto-hidden. */
    private int sideOf(DockableFrame f) {
        Node n = findTab(root, f);
        while (n != null) {
            if (n instanceof SplitNode && ((SplitNode) n).side != 0) {
                return ((SplitNode) n).side;
            }
            n = n.parent;
        }
        return outerSide(f.getInitSide());
    }

    /** Puts added beside target: above (1), below (2), right (4) or left (8). */
    private void placeBeside(TabNode target, TabNode added, int side) {
        int orientation = (side == DockableFrame.DOCK_SIDE_NORTH || side == DockableFrame.DOCK_SIDE_SOUTH)
            ? JideSplitPane.VERTICAL_SPLIT : JideSplitPane.HORIZONTAL_SPLIT;
        boolean after = side == DockableFrame.DOCK_SIDE_SOUTH || side == DockableFrame.DOCK_SIDE_EAST;
        SplitNode parent = target.parent;
        if (parent != null && parent.orientation == orientation) {
            int index = parent.children.indexOf(target) + (after ? 1 : 0);
            parent.children.add(index, added);
            added.parent = parent;
            return;
        }
        SplitNode split = new SplitNode(orientation, 0);
        replace(target, split);
        split.children.add(after ? target : added);
        split.children.add(after ? added : target);
        target.parent = split;
        added.parent = split;
    }

    /**
     * Docks added at an outer side of the whole layout. Frames docked at the same side stack
     * across it (above each other at the left and right, side by side at the top and bottom);
     * index is the place in that stack, or the end if out of range.
     */
    private void dockAtSide(TabNode added, int side, int index) {
        side = outerSide(side);
        int outer = (side == DockableFrame.DOCK_SIDE_NORTH || side == DockableFrame.DOCK_SIDE_SOUTH)
            ? JideSplitPane.VERTICAL_SPLIT : JideSplitPane.HORIZONTAL_SPLIT;
        int across = outer == JideSplitPane.VERTICAL_SPLIT ? JideSplitPane.HORIZONTAL_SPLIT
            : JideSplitPane.VERTICAL_SPLIT;
        boolean first = side == DockableFrame.DOCK_SIDE_NORTH || side == DockableFrame.DOCK_SIDE_WEST;

        SplitNode stack = null;
        if (root instanceof SplitNode && ((SplitNode) root).side == side) {
            stack = (SplitNode) root;
        } else if (root instanceof SplitNode && ((SplitNode) root).orientation == outer) {
            List<Node> children = ((SplitNode) root).children;
            Node end = children.get(first ? 0 : children.size() - 1);
            if (end instanceof SplitNode && ((SplitNode) end).side == side) {
                stack = (SplitNode) end;
            }
        }
        if (stack == null) {
            stack = new SplitNode(across, side);
            if (root == null) {
                root = stack;
            } else if (root instanceof SplitNode && ((SplitNode) root).orientation == outer
                && ((SplitNode) root).side == 0) {
                ((SplitNode) root).children.add(first ? 0 : ((SplitNode) root).children.size(), stack);
                stack.parent = (SplitNode) root;
            } else {
                SplitNode newRoot = new SplitNode(outer, 0);
                newRoot.children.add(first ? stack : root);
                newRoot.children.add(first ? root : stack);
                root.parent = newRoot;
                stack.parent = newRoot;
                root = newRoot;
            }
        }
        if (index < 0 || index > stack.children.size()) {
            index = stack.children.size();
        }
        stack.children.add(index, added);
        added.parent = stack;
    }

    private void replace(Node old, Node node) {
        SplitNode parent = old.parent;
        node.parent = parent;
        if (parent == null) {
            root = node;
        } else {
            parent.children.set(parent.children.indexOf(old), node);
        }
    }

    /** Drops a node; a split left with one child gives way to it (a side stack stays). */
    private void removeNode(Node node) {
        SplitNode parent = node.parent;
        node.parent = null;
        if (parent == null) {
            if (root == node) {
                root = null;
            }
            return;
        }
        parent.children.remove(node);
        if (parent.children.isEmpty()) {
            removeNode(parent);
        } else if (parent.children.size() == 1 && parent.side == 0) {
            replace(parent, parent.children.get(0));
        }
    }

    private static TabNode findTab(Node n, DockableFrame f) {
        if (n instanceof TabNode) {
            return ((TabNode) n).frames.contains(f) ? (TabNode) n : null;
        }
        if (n instanceof SplitNode) {
            for (Node child : ((SplitNode) n).children) {
                TabNode t = findTab(child, f);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static TabNode firstTab(Node n) {
        List<TabNode> all = tabNodes(n, new ArrayList<TabNode>());
        return all.isEmpty() ? null : all.get(0);
    }

    private static List<TabNode> tabNodes(Node n, List<TabNode> result) {
        if (n instanceof TabNode) {
            result.add((TabNode) n);
        } else if (n instanceof SplitNode) {
            for (Node child : ((SplitNode) n).children) {
                tabNodes(child, result);
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- showing the layout

    private Window getWindow() {
        return owner != null ? owner : SwingUtilities.getWindowAncestor(holder);
    }

    /**
     * Builds the components of the layout from the tree (held back while loading). The focus
     * stays with its component when that is still showing.
     */
    private void relayout() {
        if (loading) {
            return;
        }
        Component focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        rebuilding = true;
        try {
            dockArea.removeAll();
            Component content = null;
            if (maximizedKey != null) {
                TabNode t = findTab(root, frames.get(maximizedKey));
                if (t == null) {
                    maximizedKey = null;
                } else {
                    content = build(t);
                }
            }
            if (content == null && root != null) {
                content = build(root);
            }
            if (content != null) {
                dockArea.add(content, BorderLayout.CENTER);
            }
            relayoutSideBars();
        } finally {
            rebuilding = false;
        }
        holder.revalidate();
        holder.repaint();
        if (focused != null && focused.isShowing()) {
            focused.requestFocusInWindow();
        }
    }

    private Component build(Node n) {
        if (n instanceof TabNode) {
            TabNode t = (TabNode) n;
            if (t.frames.isEmpty()) {
                return workspacePanel;
            }
            if (t.container == null) {
                t.container = new FrameContainer(this);
                if (tabbedPaneCustomizer != null) {
                    tabbedPaneCustomizer.customize(t.container);
                }
            }
            FrameContainer fc = t.container;
            boolean same = fc.getTabCount() == t.frames.size();
            for (int i = 0; same && i < t.frames.size(); i++) {
                same = fc.getComponentAt(i) == t.frames.get(i);
            }
            if (!same) {
                fc.removeAll();
                for (DockableFrame f : t.frames) {
                    fc.addTab(f.getTabTitle(), f);
                }
            }
            if (t.selected != null && fc.indexOfComponent(t.selected) >= 0) {
                fc.setSelectedComponent(t.selected);
            }
            return fc;
        }
        SplitNode s = (SplitNode) n;
        if (s.children.size() == 1) {
            return build(s.children.get(0));
        }
        ContainerContainer cc = new ContainerContainer(s.orientation);
        cc.setHeavyweightComponentEnabled(heavyweightComponentEnabled);
        cc.setContinuousLayout(outlineMode == 0);
        cc.setProportionalLayout(true);
        // Every rebuild gives each pane an equal share, so divider positions the user set are lost
        // at the next relayout. JIDE keeps them and stores them with the layout data.
        double[] proportions = new double[s.children.size() - 1];
        for (int i = 0; i < proportions.length; i++) {
            proportions[i] = 1.0 / s.children.size();
        }
        for (Node child : s.children) {
            cc.addPane(build(child));
        }
        cc.setProportions(proportions);
        return cc;
    }

    private void relayoutSideBars() {
        for (JPanel bar : sideBars.values()) {
            bar.removeAll();
            bar.setVisible(false);
        }
        for (final DockableFrame f : frames.values()) {
            if (f.isHidden() || f.getDockMode() != DockableFrame.STATE_AUTOHIDE) {
                continue;
            }
            Integer side = autohideSide.get(f.getKey());
            JPanel bar = sideBars.get(side == null ? DockableFrame.DOCK_SIDE_WEST : side);
            JButton button = new JButton(f.getTabTitle());
            button.setFocusable(false);
            button.setMargin(new java.awt.Insets(1, 3, 1, 3));
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (slideOutFrame == f) {
                        closeSlideOut();
                    } else {
                        activateFrame(f.getKey());
                    }
                }
            });
            bar.add(button);
            bar.setVisible(true);
        }
        for (JPanel bar : sideBars.values()) {
            bar.revalidate();
            bar.repaint();
        }
    }

    /** Slides an auto-hidden frame out over the layout, next to its side bar. */
    private void openSlideOut(DockableFrame f) {
        // In this stub there is no slide animation. The panel stays out until its side bar button
        // is pressed again or a frame outside the side bars is activated. In JIDE an auto-hidden
        // frame slides back in on its own once it loses focus.
        if (slideOutFrame == f) {
            return;
        }
        closeSlideOut();
        JRootPane rootPane = SwingUtilities.getRootPane(holder);
        if (rootPane == null) {
            return;
        }
        JLayeredPane layers = rootPane.getLayeredPane();
        Rectangle area = SwingUtilities.convertRectangle(dockArea.getParent(), dockArea.getBounds(), layers);
        Integer side = autohideSide.get(f.getKey());
        int s = side == null ? DockableFrame.DOCK_SIDE_WEST : side;
        Rectangle r = new Rectangle(area);
        if (s == DockableFrame.DOCK_SIDE_WEST || s == DockableFrame.DOCK_SIDE_EAST) {
            r.width = Math.max(150, area.width / 3);
            if (s == DockableFrame.DOCK_SIDE_EAST) {
                r.x = area.x + area.width - r.width;
            }
        } else {
            r.height = Math.max(100, area.height / 3);
            if (s == DockableFrame.DOCK_SIDE_SOUTH) {
                r.y = area.y + area.height - r.height;
            }
        }
        slideOut = new JPanel(new BorderLayout());
        slideOut.setBorder(BorderFactory.createLineBorder(UIManager.getColor("controlDkShadow")));
        slideOut.add(f, BorderLayout.CENTER);
        slideOut.setBounds(r);
        layers.add(slideOut, JLayeredPane.PALETTE_LAYER);
        slideOutFrame = f;
        slideOut.revalidate();
        layers.repaint();
    }

    private void closeSlideOut() {
        if (slideOut == null) {
            return;
        }
        Container layers = slideOut.getParent();
        slideOut.remove(slideOutFrame);
        if (layers != null) {
            layers.remove(slideOut);
            layers.repaint();
        }
        slideOut = null;
        slideOutFrame = null;
    }

    /** Shows a floating frame in its own dialog; closing the dialog hides the frame. */
    private void openFloating(final DockableFrame f) {
        Window w = getWindow();
        final JDialog dialog = new JDialog(w, f.getTitle());
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.getContentPane().add(f, BorderLayout.CENTER);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                if (f.isHidable()) {
                    hideFrame(f.getKey());
                } else {
                    changeMode(f, DockableFrame.STATE_DOCKED);
                }
            }
        });
        dialog.pack();
        if (w != null) {
            dialog.setLocationRelativeTo(w);
        }
        floatingDialogs.put(f, dialog);
        dialog.setVisible(true);
    }
}
