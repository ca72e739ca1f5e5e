/*
 * Only the group name and the editable flag are settable; the item count is read-only.
 */
package com.lannovan.gui.nodes;

/**
 * Accessors a group node exposes; GroupNodeBase maps property names onto these.
 */
public interface IGroupNode
{
	String getGroupName();

	void setGroupName(String value);

	int getItemCount();

	boolean getEditable();

	void setEditable(boolean value);

}
