/*
 * Stand-in for the JIDE commercial class com.jidesoft.action.DockableBarManager (jide-action is
 * not served by any registry). Written from its callers (guido/GuidoToolBar, client/ClientManager
 * and what guido.GuidoFrame is called with): it keeps the DockableBars of one window by key,
 * docks each in a row at its init side (north, south, east or west of the container it is given),
 * hides and shows them, and floats them in windows of their own.
 */
package com.jidesoft.action;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The stub makes DockableBarManager a class built from a Window and a Container, while in JIDE
 * DockableBarManager is an interface and DefaultDockableBarManager is the class that implements
 * it.
 */
public class DockableBarManager {

    private final Window owner;
    private final Container container;
    private final Map<Integer, JPanel> rows = new HashMap<Integer, JPanel>();
    private final Map<String, DockableBar> bars = new LinkedHashMap<String, DockableBar>();
    private final Map<DockableBar, JDialog> floating = new HashMap<DockableBar, JDialog>();
    /** Where a floating bar was docked, so it can go back there. */
    private final Map<DockableBar, Container> dockedParent = new HashMap<DockableBar, Container>();

    /**
     * @param owner     the window the bars belong to (floating bars are owned by it); null means
     *                  the container's window ancestor
     * @param container the container whose north, south, east and west the bar rows take (its
     *                  layout becomes a BorderLayout; the caller puts its content in the centre)
     */
    public DockableBarManager(Window owner, Container container) {
        this.owner = owner;
        this.container = container;
        if (!(container.getLayout() instanceof BorderLayout)) {
            container.setLayout(new BorderLayout());
        }
        int[] sides = {DockableBarContext.DOCK_SIDE_NORTH, DockableBarContext.DOCK_SIDE_SOUTH,
            DockableBarContext.DOCK_SIDE_EAST, DockableBarContext.DOCK_SIDE_WEST};
        String[] places = {BorderLayout.NORTH, BorderLayout.SOUTH, BorderLayout.EAST, BorderLayout.WEST};
        for (int i = 0; i < sides.length; i++) {
            JPanel row = new JPanel();
            boolean vertical = i >= 2;
            row.setLayout(new BoxLayout(row, vertical ? BoxLayout.Y_AXIS : BoxLayout.X_AXIS));
            rows.put(sides[i], row);
            container.add(row, places[i]);
        }
    }

    /**
     * Adds a bar under its key: docked in the row of its init side, or floating if its init mode
     * says so; a bar whose context is hidden stays hidden.
     */
    public void addDockableBar(DockableBar bar) {
        if (bar == null || bar.getKey() == null) {
            return;
        }
        DockableBar old = bars.get(bar.getKey());
        if (old != null && old != bar) {
            removeDockableBar(old.getKey());
        }
        bars.put(bar.getKey(), bar);
        bar.setDockableBarManager(this);
        int side = bar.getContext().getInitSide();
        JPanel row = rows.get(side);
        if (row == null) {
            row = rows.get(DockableBarContext.DOCK_SIDE_NORTH);
            side = DockableBarContext.DOCK_SIDE_NORTH;
        }
        bar.setOrientation(side == DockableBarContext.DOCK_SIDE_EAST || side == DockableBarContext.DOCK_SIDE_WEST
            ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL);
        row.add(bar);
        bar.setVisible(!bar.getContext().isHidden());
        if (bar.getContext().getInitMode() == DockableBarContext.STATE_FLOATING && bar.isFloatableBar()) {
            floatDockableBar(bar, new Rectangle(bar.getPreferredSize()));
        }
        row.revalidate();
    }

    /** Takes the bar with the key out of its row or floating window and forgets it. */
    public void removeDockableBar(String key) {
        DockableBar bar = bars.remove(key);
        if (bar == null) {
            return;
        }
        closeFloating(bar);
        dockedParent.remove(bar);
        Container parent = bar.getParent();
        if (parent != null) {
            parent.remove(bar);
            parent.revalidate();
            parent.repaint();
        }
        bar.setDockableBarManager(null);
    }

    /** The bar added under the key, or null. */
    public DockableBar getDockableBar(String key) {
        return bars.get(key);
    }

    public void hideDockableBar(String key) {
        DockableBar bar = bars.get(key);
        if (bar == null) {
            return;
        }
        bar.getContext().setHidden(true);
        JDialog dialog = floating.get(bar);
        if (dialog != null) {
            dialog.setVisible(false);
        }
        bar.setVisible(false);
        revalidate(bar);
    }

    /**
     * Shows a hidden bar where it was, docked or floating.
     *
     * @throws IllegalArgumentException if no bar is added under the key
     */
    public void showDockableBar(String key) {
        DockableBar bar = bars.get(key);
        if (bar == null) {
            throw new IllegalArgumentException("no dockable bar \"" + key + "\"");
        }
        bar.getContext().setHidden(false);
        bar.setVisible(true);
        JDialog dialog = floating.get(bar);
        if (dialog != null) {
            dialog.setVisible(true);
        } else if (bar.getParent() == null) {
            rows.get(DockableBarContext.DOCK_SIDE_NORTH).add(bar);
        }
        revalidate(bar);
    }

    /**
     * Floats the bar in a window of its own with the given bounds (at least the bar's preferred
     * size). Closing the window hides the bar.
     */
    public void floatDockableBar(final DockableBar bar, Rectangle bounds) {
        if (!bars.containsKey(bar.getKey())) {
            addDockableBar(bar);
        }
        JDialog dialog = floating.get(bar);
        if (dialog == null) {
            Container parent = bar.getParent();
            if (parent != null) {
                dockedParent.put(bar, parent);
                parent.remove(bar);
                parent.revalidate();
                parent.repaint();
            }
            bar.setOrientation(SwingConstants.HORIZONTAL);
            dialog = new JDialog(owner != null ? owner : SwingUtilities.getWindowAncestor(container), bar.getTitle());
            dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            dialog.getContentPane().add(bar, BorderLayout.CENTER);
            dialog.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    hideDockableBar(bar.getKey());
                }
            });
            floating.put(bar, dialog);
            bar.getContext().setFloating(true);
        }
        dialog.pack();
        Dimension size = dialog.getSize();
        if (bounds != null) {
            dialog.setBounds(bounds.x, bounds.y, Math.max(bounds.width, size.width),
                Math.max(bounds.height, size.height));
        }
        if (!bar.isHidden()) {
            dialog.setVisible(true);
        }
    }

    /** Puts a floating bar back into the row it came from, or the row of its init side. */
    void dockDockableBar(DockableBar bar) {
        if (!closeFloating(bar)) {
            return;
        }
        Container parent = dockedParent.remove(bar);
        if (parent == null) {
            parent = rows.get(bar.getContext().getInitSide());
            if (parent == null) {
                parent = rows.get(DockableBarContext.DOCK_SIDE_NORTH);
            }
        }
        for (Map.Entry<Integer, JPanel> e : rows.entrySet()) {
            if (e.getValue() == parent && (e.getKey() == DockableBarContext.DOCK_SIDE_EAST
                || e.getKey() == DockableBarContext.DOCK_SIDE_WEST)) {
                bar.setOrientation(SwingConstants.VERTICAL);
            }
        }
        parent.add(bar);
        bar.setVisible(!bar.isHidden());
        parent.revalidate();
        parent.repaint();
    }

    private boolean closeFloating(DockableBar bar) {
        JDialog dialog = floating.remove(bar);
        if (dialog == null) {
            return false;
        }
        dialog.getContentPane().remove(bar);
        dialog.dispose();
        bar.getContext().setFloating(false);
        return true;
    }

    void titleChanged(DockableBar bar) {
        JDialog dialog = floating.get(bar);
        if (dialog != null) {
            dialog.setTitle(bar.getTitle());
        }
    }

    /** Updates the look and feel of every bar, docked, floating or hidden. */
    public void updateComponentTreeUI() {
        for (JPanel row : rows.values()) {
            SwingUtilities.updateComponentTreeUI(row);
        }
        for (DockableBar bar : bars.values()) {
            JDialog dialog = floating.get(bar);
            SwingUtilities.updateComponentTreeUI(dialog != null ? dialog : (Component) bar);
        }
    }

    private void revalidate(DockableBar bar) {
        Container parent = bar.getParent();
        if (parent != null) {
            parent.revalidate();
            parent.repaint();
        }
    }
}
