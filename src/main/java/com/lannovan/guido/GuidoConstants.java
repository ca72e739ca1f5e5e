package com.lannovan.guido;

import java.awt.Dimension;

/**
 * Constants shared by the Guido helpers.
 */
public interface GuidoConstants
{
	/**
	 * Preferred size of a button that shows an icon set by setIconByName: a 16 pixel icon with a
	 * 4 pixel margin all round.
	 */
	public static final Dimension DEFAULT_BUTTON_ICON_SIZE = new Dimension(24, 24);

	/**
	 * Size of the icons of menu items. Menu items keep their own preferred size.
	 */
	public static final Dimension DEFAULT_MENU_ITEM_ICON_SIZE = new Dimension(16, 16);
}
