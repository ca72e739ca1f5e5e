/*
 * Tests two conditions in order: that the installed look and feel is the Windows one, and that the
 * desktop reports an active XP theme.
 */
package com.lannovan.gui;

import java.awt.Toolkit;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;

/**
 * Tells whether Swing draws with the Windows XP visual style, for the places that size buttons
 * the way XP dialogs do (see GuidoForm.setDefaultButtonSize).
 */
public class XPLookAndFeelHack
{
	/**
	 * True while the Windows look and feel is installed and the XP theme is active on the
	 * desktop. Elsewhere, and with the classic Windows style, false.
	 */
	public static boolean isXPLafEnabled()
	{
		LookAndFeel laf = UIManager.getLookAndFeel();
		// The look and feel is compared by class name, so there is no compile-time reference to
		// the platform class; a subclass of it counts as not Windows.
		if (laf == null || !laf.getClass().getName().equals("com.sun.java.swing.plaf.windows.WindowsLookAndFeel"))
		{
			return false;
		}
		Object themeActive = Toolkit.getDefaultToolkit().getDesktopProperty("win.xpstyle.themeActive");
		// The property is absent off Windows, and equals() turns a null result into false.
		return Boolean.TRUE.equals(themeActive);
	}
}
