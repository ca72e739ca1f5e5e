/*
 * Pairs an image resource name with its icon for the customisation dialog's image list. Ordering
 * and toString both use the name, so a sorted list compares and displays entries by name alone.
 */
package com.lannovan.gui;

import javax.swing.Icon;

/**
 * One image found on the main window's menus and tool bars while the customisation dialog loads
 * them: its resource name with its icon, offered again when an item is created or edited. The
 * list is kept sorted by name and holds each name once.
 */
public class ControlPanelListItem implements Comparable<ControlPanelListItem>
{
	private String image;
	private Icon icon;

	public ControlPanelListItem(String image, Icon icon)
	{
		// A null name is stored as an empty name, so compareTo and toString never meet null.
		this.image = (image == null) ? "" : image;
		this.icon = icon;
	}

	public Icon getIcon()
	{
		return icon;
	}

	public int compareTo(ControlPanelListItem other)
	{
		return image.compareTo(other.image);
	}

	/**
	 * A list shows the resource name.
	 */
	public String toString()
	{
		return image;
	}
}
