/*
 * Stand-in for the JIDE commercial class com.jidesoft.action.CommandBar (jide-action is not served
 * by any registry). Written from its callers (guido/GuidoToolBar and its subclass
 * GuidoControlBarGroup, guido/GuidoButtonCmd, guido/GuidoObjectHelper, gui/CustomiseControlPanel,
 * navtree/NavTree): a DockableBar that lays out its items in a row (or column) after its gripper.
 * An item may be added with an Integer priority (1 high, 2 medium, 3 low; default 1); when the
 * bar is too short, the lowest-priority items (the last first) go to the Chevron at its end.
 */
package com.jidesoft.action;

import com.jidesoft.swing.Gripper;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class CommandBar extends DockableBar {

    private final Chevron chevron = new Chevron();

    public CommandBar(String key, String title) {
        super(key, title);
        setLayout(new CommandBarLayout());
        add(chevron);
    }

    /** Lays out the gripper, the items that fit, then the chevron. */
    private class CommandBarLayout implements LayoutManager2 {
        private final Map<Component, Integer> priorities = new WeakHashMap<Component, Integer>();

        public void addLayoutComponent(Component comp, Object constraints) {
            if (constraints instanceof Integer) {
                priorities.put(comp, (Integer) constraints);
            }
        }

        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
            priorities.remove(comp);
        }

        private boolean horizontal() {
            return getOrientation() == HORIZONTAL;
        }

        private int major(Dimension d) {
            return horizontal() ? d.width : d.height;
        }

        private int minor(Dimension d) {
            return horizontal() ? d.height : d.width;
        }

        private Dimension size(int major, int minor) {
            return horizontal() ? new Dimension(major, minor) : new Dimension(minor, major);
        }

        private List<Component> items(Container parent) {
            List<Component> items = new ArrayList<Component>();
            for (Component c : parent.getComponents()) {
                if (c.isVisible() && !(c instanceof Gripper) && c != chevron) {
                    items.add(c);
                }
            }
            return items;
        }

        private Gripper gripper(Container parent) {
            for (Component c : parent.getComponents()) {
                if (c instanceof Gripper && c.isVisible()) {
                    return (Gripper) c;
                }
            }
            return null;
        }

        public Dimension preferredLayoutSize(Container parent) {
            int major = 0;
            int minor = 0;
            Gripper g = gripper(parent);
            if (g != null) {
                major += major(g.getPreferredSize());
            }
            for (Component c : items(parent)) {
                Dimension d = c.getPreferredSize();
                major += major(d);
                minor = Math.max(minor, minor(d));
            }
            Insets in = parent.getInsets();
            Dimension d = size(major, Math.max(minor, minor(chevron.getPreferredSize())));
            return new Dimension(d.width + in.left + in.right, d.height + in.top + in.bottom);
        }

        public Dimension minimumLayoutSize(Container parent) {
            int major = major(chevron.getPreferredSize());
            Gripper g = gripper(parent);
            if (g != null) {
                major += major(g.getPreferredSize());
            }
            Insets in = parent.getInsets();
            Dimension d = size(major, minor(chevron.getPreferredSize()));
            return new Dimension(d.width + in.left + in.right, d.height + in.top + in.bottom);
        }

        public Dimension maximumLayoutSize(Container parent) {
            return new Dimension(Short.MAX_VALUE, Short.MAX_VALUE);
        }

        public void layoutContainer(Container parent) {
            Insets in = parent.getInsets();
            Dimension inner = new Dimension(parent.getWidth() - in.left - in.right,
                parent.getHeight() - in.top - in.bottom);
            int available = major(inner);
            int thickness = minor(inner);
            int pos = 0;

            Gripper g = gripper(parent);
            if (g != null) {
                int len = major(g.getPreferredSize());
                place(g, in, pos, len, thickness);
                pos += len;
                available -= len;
            }

            List<Component> items = items(parent);
            List<Component> shown = new ArrayList<Component>(items);
            List<Component> dropped = new ArrayList<Component>();
            int total = 0;
            for (Component c : items) {
                total += major(c.getPreferredSize());
            }
            if (total > available) {
                available -= major(chevron.getPreferredSize());
                while (total > available && !shown.isEmpty()) {
                    // The lowest priority (largest number) goes first; among equals, the last.
                    Component out = shown.get(shown.size() - 1);
                    for (int i = shown.size() - 1; i >= 0; i--) {
                        if (priority(shown.get(i)) > priority(out)) {
                            out = shown.get(i);
                        }
                    }
                    shown.remove(out);
                    dropped.add(0, out);
                    total -= major(out.getPreferredSize());
                }
            }
            for (Component c : items) {
                if (shown.contains(c)) {
                    int len = major(c.getPreferredSize());
                    place(c, in, pos, len, thickness);
                    pos += len;
                } else {
                    c.setBounds(0, 0, 0, 0);
                }
            }
            List<Component> overflow = new ArrayList<Component>();
            for (Component c : items) {
                if (dropped.contains(c)) {
                    overflow.add(c);
                }
            }
            chevron.setHiddenItems(overflow);
            if (!overflow.isEmpty()) {
                place(chevron, in, pos, major(chevron.getPreferredSize()), thickness);
            }
        }

        private int priority(Component c) {
            Integer p = priorities.get(c);
            return p == null ? 1 : p;
        }

        private void place(Component c, Insets in, int pos, int len, int thickness) {
            if (horizontal()) {
                c.setBounds(in.left + pos, in.top, len, thickness);
            } else {
                c.setBounds(in.left, in.top + pos, thickness, len);
            }
        }

        public float getLayoutAlignmentX(Container target) {
            return 0f;
        }

        public float getLayoutAlignmentY(Container target) {
            return 0f;
        }

        public void invalidateLayout(Container target) {
        }
    }
}
