/*
 * Stand-in for the JIDE commercial class com.jidesoft.docking.DockableFrame (jide-docking is not
 * served by any registry). Written from its callers in gui/, guido/ and client/ and from what the
 * project's subclasses (gui.DocumentFrame, guido.GuidoDockableFrame) are called with: a component
 * with a key, a title and a tab title, a content pane, an optional title bar, an init mode and
 * init side, and the hidden / docked / active state its DockingManager gives it. It tells its
 * DockableFrameListeners when it is added, removed, shown, hidden, activated or deactivated, and
 * fires the bound properties "title", "tabTitle" and "active".
 */
package com.jidesoft.docking;

import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.docking.event.DockableFrameListener;
import com.jidesoft.swing.JideTabbedPane;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class DockableFrame extends JComponent {

    /** Sides, as the callers pass them. */
    public static final int DOCK_SIDE_NORTH = 1;
    public static final int DOCK_SIDE_SOUTH = 2;
    public static final int DOCK_SIDE_EAST = 4;
    public static final int DOCK_SIDE_WEST = 8;
    public static final int DOCK_SIDE_CENTER = 16;

    /**
     * Init modes. STATE_HIDDEN (0) frames are registered but not placed until shown.
     */
    public static final int STATE_HIDDEN = 0;
    public static final int STATE_DOCKED = 1;
    public static final int STATE_AUTOHIDE = 2;
    public static final int STATE_FLOATING = 3;

    private final String key;
    private String title = "";
    private String tabTitle = null;
    private int initMode = STATE_DOCKED;
    private int initSide = DOCK_SIDE_CENTER;
    private boolean hidable = true;

    /** Set by the docking manager. A frame not in a manager is hidden. */
    private boolean hidden = true;
    private int mode = STATE_DOCKED;
    private boolean active = false;
    private DefaultDockingManager dockingManager = null;

    private PopupMenuCustomizer popupMenuCustomizer = null;

    private final JPanel contentPane = new JPanel(new BorderLayout());
    private final JPanel titleBar = new JPanel(new BorderLayout());
    private final JLabel titleLabel = new JLabel();

    public DockableFrame(String key) {
        this.key = key;
        setLayout(new BorderLayout());

        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
        titleLabel.setBorder(BorderFactory.createEmptyBorder(1, 4, 1, 4));
        // The title bar in this stub has only this hide button, while the title bar of JIDE's
        // DockableFrame can also show buttons such as auto-hide and floating.
        JButton hideButton = new JButton("x");
        hideButton.setMargin(new java.awt.Insets(0, 3, 0, 3));
        hideButton.setFocusable(false);
        hideButton.setToolTipText("Hide");
        hideButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (dockingManager != null && isHidable()) {
                    dockingManager.hideFrame(getKey());
                }
            }
        });
        titleBar.add(titleLabel, BorderLayout.CENTER);
        titleBar.add(hideButton, BorderLayout.EAST);
        titleBar.setBackground(UIManager.getColor("activeCaption"));
        titleBar.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getColor("controlShadow")));
        titleBar.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                showMenu(e);
            }

            public void mouseReleased(MouseEvent e) {
                showMenu(e);
            }
        });
        titleBar.setVisible(false);

        add(titleBar, BorderLayout.NORTH);
        add(contentPane, BorderLayout.CENTER);
    }

    private void showMenu(MouseEvent e) {
        if (e.isPopupTrigger() && dockingManager != null) {
            dockingManager.showContextMenu(this, titleBar, e.getX(), e.getY(), false);
        }
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        // Unlike JIDE's setTitle, which sets the title at once, a call made off the Swing thread
        // returns before the title changes, so getTitle still gives the old title until the queued
        // call runs.
        if (!SwingUtilities.isEventDispatchThread()) {
            // The tab pane lays itself out under the AWT tree lock, and the Swing thread may be
            // writing a text that waits on that lock: a caller on another thread (the macro
            // robot's start) has the title set on the Swing thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setTitle(title);
                }
            });
            return;
        }
        String old = this.title;
        this.title = title;
        titleLabel.setText(title);
        firePropertyChange("title", old, title);
        if (tabTitle == null) {
            updateTab();
        }
    }

    /** The text of the frame's tab: the tab title if one is set, otherwise the title. */
    public String getTabTitle() {
        return tabTitle != null ? tabTitle : title;
    }

    public void setTabTitle(String tabTitle) {
        String old = this.tabTitle;
        this.tabTitle = tabTitle;
        firePropertyChange("tabTitle", old, tabTitle);
        updateTab();
    }

    private void updateTab() {
        if (getParent() instanceof JTabbedPane) {
            JTabbedPane tabs = (JTabbedPane) getParent();
            int index = tabs.indexOfComponent(this);
            if (index >= 0) {
                tabs.setTitleAt(index, getTabTitle());
            }
        }
        if (dockingManager != null) {
            dockingManager.frameTitleChanged(this);
        }
    }

    /** One of the STATE_* values: how the manager first places the frame. */
    public int getInitMode() {
        return initMode;
    }

    public void setInitMode(int initMode) {
        this.initMode = initMode;
    }

    /** One of the DOCK_SIDE_* values: where the manager first docks the frame. */
    public int getInitSide() {
        return initSide;
    }

    public void setInitSide(int initSide) {
        this.initSide = initSide;
    }

    /** Whether the user may hide (close) the frame. */
    public boolean isHidable() {
        return hidable;
    }

    public void setHidable(boolean hidable) {
        this.hidable = hidable;
    }

    /** True while the frame is out of view (not yet shown, hidden, or not in a manager). */
    public boolean isHidden() {
        return hidden;
    }

    /** True when the frame is docked in the layout (not auto-hidden, not floating). */
    public boolean isDocked() {
        return mode == STATE_DOCKED;
    }

    /** True while the frame is its manager's active frame. */
    public boolean isActive() {
        return active;
    }

    /** The panel that holds the frame's components. */
    public Container getContentPane() {
        return contentPane;
    }

    /** The tabbed pane (FrameContainer) the frame is a tab of, or null. */
    public JideTabbedPane getJideTabbedPaneContainer() {
        return (getParent() instanceof JideTabbedPane) ? (JideTabbedPane) getParent() : null;
    }

    public PopupMenuCustomizer getPopupMenuCustomizer() {
        return popupMenuCustomizer;
    }

    public void setPopupMenuCustomizer(PopupMenuCustomizer customizer) {
        this.popupMenuCustomizer = customizer;
    }

    public void addDockableFrameListener(DockableFrameListener l) {
        listenerList.add(DockableFrameListener.class, l);
    }

    /**
     * Releases the frame after its removal: drops its listeners and content and leaves its
     * manager if it is still registered there.
     */
    public void dispose() {
        if (dockingManager != null && dockingManager.getFrame(key) == this) {
            dockingManager.removeFrame(key);
        }
        for (DockableFrameListener l : listenerList.getListeners(DockableFrameListener.class)) {
            listenerList.remove(DockableFrameListener.class, l);
        }
        contentPane.removeAll();
        popupMenuCustomizer = null;
    }

    // State set by the docking manager.

    void setDockingManager(DefaultDockingManager manager) {
        this.dockingManager = manager;
    }

    void setHiddenState(boolean hidden) {
        this.hidden = hidden;
    }

    int getDockMode() {
        return mode;
    }

    void setDockMode(int mode) {
        this.mode = mode;
    }

    void setActiveState(boolean active) {
        boolean old = this.active;
        this.active = active;
        titleLabel.setForeground(UIManager.getColor(active ? "activeCaptionText" : "inactiveCaptionText"));
        titleBar.setBackground(UIManager.getColor(active ? "activeCaption" : "inactiveCaption"));
        firePropertyChange("active", old, active);
    }

    void setTitleBarShown(boolean shown) {
        titleBar.setVisible(shown);
    }

    void fireDockableFrameEvent(int id) {
        DockableFrameEvent e = new DockableFrameEvent(this, id);
        for (DockableFrameListener l : listenerList.getListeners(DockableFrameListener.class)) {
            switch (id) {
                case DockableFrameEvent.DOCKABLE_FRAME_ADDED:
                    l.dockableFrameAdded(e);
                    break;
                case DockableFrameEvent.DOCKABLE_FRAME_REMOVED:
                    l.dockableFrameRemoved(e);
                    break;
                case DockableFrameEvent.DOCKABLE_FRAME_SHOWN:
                    l.dockableFrameShown(e);
                    break;
                case DockableFrameEvent.DOCKABLE_FRAME_HIDDEN:
                    l.dockableFrameHidden(e);
                    break;
                case DockableFrameEvent.DOCKABLE_FRAME_ACTIVATED:
                    l.dockableFrameActivated(e);
                    break;
                case DockableFrameEvent.DOCKABLE_FRAME_DEACTIVATED:
                    l.dockableFrameDeactivated(e);
                    break;
                default:
                    break;
            }
        }
    }
}
