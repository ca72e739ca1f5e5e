/*
 * Stand-in for the JIDE commercial class com.jidesoft.action.DockableBar (jide-action is not
 * served by any registry). Written from its callers (guido/GuidoInterp, guido/GuidoToolBar): a
 * tool bar with a key and a title that a DockableBarManager docks at a side of its window, hides,
 * shows or floats in a window of its own. A gripper at its start is the handle: dragging it moves
 * the bar along its row (when rearrangable) or, dropped outside the row, floats it (when
 * floatable); its context menu hides (when hidable), floats or docks the bar.
 */
package com.jidesoft.action;

import com.jidesoft.swing.Gripper;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class DockableBar extends JToolBar {

    private final String key;
    private String title;
    private final DockableBarContext context = new DockableBarContext();
    private DockableBarManager dockableBarManager = null;

    private boolean floatableBar = true;
    private boolean hidable = true;
    private boolean rearrangable = true;
    private boolean stretch = false;

    /** The handle of the bar; always its first component. */
    private final Gripper gripper = new Gripper();

    public DockableBar(String key, String title) {
        super(title);
        this.key = key;
        this.title = title;
        // The bar floats through its manager, never through the tool bar UI's own dragging.
        super.setFloatable(false);
        gripper.setOrientation(getOrientation());
        GripperHandler handler = new GripperHandler();
        gripper.addMouseListener(handler);
        gripper.addMouseMotionListener(handler);
        add(gripper);
    }

    public String getKey() {
        return key;
    }

    /** The title, shown on the bar's floating window. */
    public void setTitle(String title) {
        this.title = title;
        if (dockableBarManager != null) {
            dockableBarManager.titleChanged(this);
        }
    }

    String getTitle() {
        return title == null ? key : title;
    }

    public DockableBarContext getContext() {
        return context;
    }

    /** The manager the bar was added to, or null. */
    public DockableBarManager getDockableBarManager() {
        return dockableBarManager;
    }

    void setDockableBarManager(DockableBarManager manager) {
        this.dockableBarManager = manager;
    }

    /** Whether the bar may be floated in a window of its own. */
    public void setFloatable(boolean floatable) {
        this.floatableBar = floatable;
        updateGripper();
    }

    boolean isFloatableBar() {
        return floatableBar;
    }

    public void setHidable(boolean hidable) {
        this.hidable = hidable;
    }

    public void setRearrangable(boolean rearrangable) {
        this.rearrangable = rearrangable;
        updateGripper();
    }

    /** A stretched bar takes the whole length of its row. */
    public void setStretch(boolean stretch) {
        this.stretch = stretch;
        revalidate();
    }

    /** Whether the bar paints its background (it is opaque) or lets its parent show through. */
    public void setPaintBackground(boolean paint) {
        setOpaque(paint);
        repaint();
    }

    public boolean isHidden() {
        return context.isHidden();
    }

    public boolean isFloating() {
        return context.isFloating();
    }

    /**
     * Floats the bar in a window of its own at its place on screen. Listeners of the vetoable
     * property "floating" may refuse; a bar that is in no manager can't float and is refused too.
     */
    public void setFloating() throws PropertyVetoException {
        fireVetoableChange("floating", Boolean.valueOf(isFloating()), Boolean.TRUE);
        if (dockableBarManager == null) {
            throw new PropertyVetoException("the bar " + key + " is in no DockableBarManager",
                new java.beans.PropertyChangeEvent(this, "floating", Boolean.valueOf(isFloating()), Boolean.TRUE));
        }
        Rectangle bounds = new Rectangle(getSize());
        if (isShowing()) {
            bounds.setLocation(getLocationOnScreen());
        }
        dockableBarManager.floatDockableBar(this, bounds);
    }

    @Override
    public Dimension getMaximumSize() {
        Dimension pref = getPreferredSize();
        if (!stretch) {
            return pref;
        }
        return getOrientation() == HORIZONTAL ? new Dimension(Short.MAX_VALUE, pref.height)
            : new Dimension(pref.width, Short.MAX_VALUE);
    }

    @Override
    public void setOrientation(int o) {
        super.setOrientation(o);
        if (gripper != null) {
            gripper.setOrientation(o);
        }
    }

    private void updateGripper() {
        gripper.setVisible(floatableBar || rearrangable || hidable);
    }

    /** Drags, and the context menu, of the gripper. */
    private class GripperHandler extends MouseAdapter {
        private Point pressed = null;

        public void mousePressed(MouseEvent e) {
            if (showMenu(e)) {
                return;
            }
            pressed = e.getPoint();
        }

        public void mouseReleased(MouseEvent e) {
            if (showMenu(e) || pressed == null || dockableBarManager == null) {
                pressed = null;
                return;
            }
            pressed = null;
            if (e.getClickCount() == 2 && isFloating()) {
                dockableBarManager.dockDockableBar(DockableBar.this);
                return;
            }
            Container row = getParent();
            if (row == null || isFloating()) {
                return;
            }
            Point p = SwingUtilities.convertPoint(gripper, e.getPoint(), row);
            if (row.contains(p)) {
                if (rearrangable) {
                    // Moves the bar to the place in its row under the mouse.
                    Component under = SwingUtilities.getDeepestComponentAt(row, p.x, p.y);
                    while (under != null && under.getParent() != row) {
                        under = under.getParent();
                    }
                    if (under != null && under != DockableBar.this) {
                        int index = indexIn(row, under);
                        row.remove(DockableBar.this);
                        row.add(DockableBar.this, index);
                        row.revalidate();
                        row.repaint();
                    }
                }
            } else if (floatableBar) {
                Point screen = e.getLocationOnScreen();
                dockableBarManager.floatDockableBar(DockableBar.this,
                    new Rectangle(screen.x, screen.y, getWidth(), getHeight()));
            }
        }

        private int indexIn(Container row, Component c) {
            for (int i = 0; i < row.getComponentCount(); i++) {
                if (row.getComponent(i) == c) {
                    return i;
                }
            }
            return row.getComponentCount();
        }

        private boolean showMenu(MouseEvent e) {
            if (!e.isPopupTrigger() || dockableBarManager == null) {
                return false;
            }
            JPopupMenu menu = new JPopupMenu();
            JMenuItem hide = new JMenuItem("Hide");
            hide.setEnabled(hidable);
            hide.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    dockableBarManager.hideDockableBar(key);
                }
            });
            menu.add(hide);
            JMenuItem floatOrDock = new JMenuItem(isFloating() ? "Dock" : "Floating");
            floatOrDock.setEnabled(floatableBar || isFloating());
            floatOrDock.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    if (isFloating()) {
                        dockableBarManager.dockDockableBar(DockableBar.this);
                    } else {
                        Rectangle r = new Rectangle(getLocationOnScreen(), getSize());
                        dockableBarManager.floatDockableBar(DockableBar.this, r);
                    }
                }
            });
            menu.add(floatOrDock);
            menu.show(gripper, e.getX(), e.getY());
            return true;
        }
    }
}
