/*
 * Wraps a ControlPanelItem as a Swing tree node and forwards its read accessors to that item, so
 * tree code can ask a node directly for type, label, commands, images, status text and tool tip. A
 * rename made through the tree arrives as a String user object and is turned into a label change
 * on the same item object. Cloning builds a fresh branch of copied items, and a node flagged with
 * setStripImmutableOnClone makes every copy in that branch lose the lowest bit of its data type.
 * The equals overload compares a node's item with another item by content.
 */
package com.lannovan.gui;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the customisation tree (ControlPanelTree); its user object is the entry's
 * ControlPanelItem, whose settings it hands on. A String given as user object (the tree's cell
 * editor and the label refresh give one) renames the entry instead of replacing it.
 */
public class ControlPanelNode extends DefaultMutableTreeNode
{
	/**
	 * Set on the nodes held for pasting: their copies become editable user entries.
	 */
	private boolean stripImmutableOnClone = false;

	public ControlPanelNode(ControlPanelItem data)
	{
		super(data);
	}

	public ControlPanelItem getNodeData()
	{
		// The cast fails with a ClassCastException when the user object is anything other than a
		// ControlPanelItem; every forwarding accessor below goes through here.
		return (ControlPanelItem)getUserObject();
	}

	public void setUserObject(Object userObject)
	{
		// Only a String arriving while the node already holds a ControlPanelItem counts as a
		// rename; any other object, or a String on a node holding no item, replaces the user
		// object as usual.
		if (userObject instanceof String && getUserObject() instanceof ControlPanelItem)
		{
			getNodeData().setLabel((String)userObject);
		}
		else
		{
			super.setUserObject(userObject);
		}
	}

	/**
	 * Only clone reads this flag, and the copies it makes start unflagged.
	 */
	public void setStripImmutableOnClone(boolean strip)
	{
		stripImmutableOnClone = strip;
	}

	/**
	 * A deep copy: the entry and the whole branch below it, each with its own copy of the data.
	 * When this node is set to strip, the copies lose the immutable bit throughout.
	 */
	public Object clone()
	{
		// Replaces DefaultMutableTreeNode's shallow clone, which copies neither children nor
		// parent; the result here has no parent but a full copied subtree.
		return copy(stripImmutableOnClone);
	}

	private ControlPanelNode copy(boolean strip)
	{
		ControlPanelItem data = (ControlPanelItem)getNodeData().clone();
		if (strip)
		{
			// Clears only the lowest bit and keeps the others: a type of 5 becomes 4, and a type
			// of 4 stays 4.
			data.setDataType(data.getDataType() & ~1);
		}
		ControlPanelNode node = new ControlPanelNode(data);
		Enumeration children = children();
		while (children.hasMoreElements())
		{
			// The root's strip choice is passed down the whole branch, so the children's own flags
			// play no part.
			node.add(((ControlPanelNode)children.nextElement()).copy(strip));
		}
		return node;
	}

	/**
	 * Whether this node holds the same entry as the data given: the same type, label and
	 * commands. Separators carry nothing of their own, so one is never the same as another.
	 */
	public boolean equals(ControlPanelItem data)
	{
		ControlPanelItem own = getNodeData();
		// Identity is checked first, so a separator matches itself and a node with no item matches
		// null.
		if (own == data)
		{
			return true;
		}
		if (own == null || data == null || data.isSeparator())
		{
			return false;
		}
		// This overloads Object.equals rather than overriding it, so collections never call it. It
		// compares only the type, the label and the first two command type and string pairs;
		// images, status item and tool tip play no part.
		return own.getDataType() == data.getDataType() &&
			own.getLabel().equals(data.getLabel()) &&
			own.getCmdType(0).equals(data.getCmdType(0)) && own.getCmdStr(0).equals(data.getCmdStr(0)) &&
			own.getCmdType(1).equals(data.getCmdType(1)) && own.getCmdStr(1).equals(data.getCmdStr(1));
	}

	public int getDataType()
	{
		return getNodeData().getDataType();
	}

	public boolean isImmutable()
	{
		return getNodeData().isImmutable();
	}

	public boolean isTitle()
	{
		return getNodeData().isTitle();
	}

	public boolean isHidden()
	{
		return getNodeData().isHidden();
	}

	public boolean isSelected()
	{
		return getNodeData().isSelected();
	}

	public boolean isUIActive()
	{
		return getNodeData().isUIActive();
	}

	public String getLabel()
	{
		return getNodeData().getLabel();
	}

	public void setLabel(String label)
	{
		getNodeData().setLabel(label);
	}

	public String getCmdType()
	{
		return getNodeData().getCmdType();
	}

	public String getCmdType(int index)
	{
		return getNodeData().getCmdType(index);
	}

	public String getCmdStr()
	{
		return getNodeData().getCmdStr();
	}

	public String getCmdStr(int index)
	{
		return getNodeData().getCmdStr(index);
	}

	public String getImage()
	{
		return getNodeData().getImage();
	}

	public String getImage(int index)
	{
		return getNodeData().getImage(index);
	}

	public String getStatusItem()
	{
		return getNodeData().getStatusItem();
	}

	public String getToolTip()
	{
		return getNodeData().getToolTip();
	}
}
