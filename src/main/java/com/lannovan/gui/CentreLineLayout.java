/*
 * Every size query and every layout pass rebuilds the rows from the container's visible children
 * through getRows, then measures the widest paired label to place the centre line. layoutSize adds
 * up row heights and gaps for either preferred or minimum sizes. layoutContainer uses preferred
 * sizes only and places the rows from top to bottom. Both hold the tree lock while they read the
 * children.
 */
package com.lannovan.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

/**
 * The form layout: components are laid out one row below the other. A label followed by the
 * component it labels (JLabel.getLabelFor, as Guido labels are linked) shares a row with it: the
 * labels are right-aligned against a common vertical centre line and their components start just
 * right of it, each label centred on the height of its component. Any other component takes a
 * row of its own from the left edge. All components keep their preferred sizes, cut to the room
 * there is.
 */
public class CentreLineLayout implements LayoutManager
{
	/** Gap between a label and its component, in pixels. */
	private static final int HGAP = 5;

	/** Gap between rows, in pixels. */
	private static final int VGAP = 4;

	/**
	 * One row: a component, and the label in front of it or null.
	 */
	private static class Row
	{
		/**
		 * When set, it is always a JLabel, because getRows fills it only from a pending JLabel.
		 */
		Component label;
		Component component;

		Row(Component label, Component component)
		{
			this.label = label;
			this.component = component;
		}
	}

	/**
	 * The layout keeps no state of its own for the components; the rows are worked out from the
	 * container each time.
	 */
	public void addLayoutComponent(String name, Component comp)
	{
		// rows are found from the container's components, see getRows
	}

	public void removeLayoutComponent(Component comp)
	{
		// rows are found from the container's components, see getRows
	}

	private List<Row> getRows(Container parent)
	{
		List<Row> rows = new ArrayList<Row>();
		// The last visible label that has a getLabelFor target, kept until the next visible
		// component shows whether it is that target.
		Component pending = null;
		for (int i = 0; i < parent.getComponentCount(); i++)
		{
			Component c = parent.getComponent(i);
			// Hidden components take no row and don't break a pair, so a label still pairs with
			// its target across a hidden component.
			if (!c.isVisible())
			{
				continue;
			}
			// Pairs only when the target is the very next visible component. The cast holds
			// because pending is only ever set to a JLabel.
			if (pending != null && ((JLabel)pending).getLabelFor() == c)
			{
				rows.add(new Row(pending, c));
				pending = null;
				continue;
			}
			if (pending != null)
			{
				// The label's target didn't follow it, so the label gets a row of its own at the
				// left edge.
				rows.add(new Row(null, pending));
				pending = null;
			}
			if (c instanceof JLabel && ((JLabel)c).getLabelFor() != null)
			{
				pending = c;
			}
			else
			{
				rows.add(new Row(null, c));
			}
		}
		if (pending != null)
		{
			rows.add(new Row(null, pending));
		}
		return rows;
	}

	/**
	 * @return the width of the widest label, where the centre line stands
	 */
	private int getLabelWidth(List<Row> rows, boolean preferred)
	{
		int width = 0;
		for (Row row : rows)
		{
			if (row.label != null)
			{
				// Only paired labels count. A lone label sits at the left edge and doesn't move
				// the centre line.
				width = Math.max(width, size(row.label, preferred).width);
			}
		}
		return width;
	}

	private static Dimension size(Component c, boolean preferred)
	{
		return preferred ? c.getPreferredSize() : c.getMinimumSize();
	}

	public Dimension preferredLayoutSize(Container parent)
	{
		return layoutSize(parent, true);
	}

	public Dimension minimumLayoutSize(Container parent)
	{
		return layoutSize(parent, false);
	}

	private Dimension layoutSize(Container parent, boolean preferred)
	{
		synchronized (parent.getTreeLock())
		{
			List<Row> rows = getRows(parent);
			int labelWidth = getLabelWidth(rows, preferred);
			int width = 0;
			int height = 0;
			for (Row row : rows)
			{
				Dimension d = size(row.component, preferred);
				int rowHeight = d.height;
				if (row.label != null)
				{
					// Example: labels 60 and 80 wide with a 100-wide field give 80 + 5 + 100 =
					// 185.
					width = Math.max(width, labelWidth + HGAP + d.width);
					rowHeight = Math.max(rowHeight, size(row.label, preferred).height);
				}
				else
				{
					width = Math.max(width, d.width);
				}
				height += rowHeight;
			}
			if (rows.size() > 1)
			{
				// Gaps go only between rows: three rows of height 20 give 60 + 2 * 4 = 68.
				height += (rows.size() - 1) * VGAP;
			}
			Insets insets = parent.getInsets();
			return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
		}
	}

	public void layoutContainer(Container parent)
	{
		synchronized (parent.getTreeLock())
		{
			Insets insets = parent.getInsets();
			// Clamped at 0, so a container narrower than its insets doesn't produce negative
			// widths.
			int available = Math.max(0, parent.getWidth() - insets.left - insets.right);
			List<Row> rows = getRows(parent);
			// A label wider than the room is cut, so the centre line never passes the right edge.
			int labelWidth = Math.min(getLabelWidth(rows, true), available);
			int centreLine = insets.left + labelWidth;
			int y = insets.top;

			for (Row row : rows)
			{
				Dimension d = row.component.getPreferredSize();
				if (row.label != null)
				{
					Dimension l = row.label.getPreferredSize();
					int rowHeight = Math.max(d.height, l.height);
					int fieldX = centreLine + HGAP;
					// The field keeps its preferred width, cut to the space right of its start.
					// With a left inset of 0, 200 available and the centre line at 80, the field
					// starts at 85 and is at most 115 wide.
					int fieldWidth = Math.max(0, Math.min(d.width, insets.left + available - fieldX));
					// Centres the field in the row: a row 30 high and a field 20 high give an
					// offset of 5.
					row.component.setBounds(fieldX, y + (rowHeight - d.height) / 2, fieldWidth, d.height);
					int lw = Math.min(l.width, labelWidth);
					// Right-aligned: the label ends exactly on the centre line.
					row.label.setBounds(centreLine - lw, y + (rowHeight - l.height) / 2, lw, l.height);
					y += rowHeight + VGAP;
				}
				else
				{
					row.component.setBounds(insets.left, y, Math.min(d.width, available), d.height);
					y += d.height + VGAP;
				}
			}
		}
	}
}
