/*
 * Gathers static helpers used across the client's windows, with no state of their own.
 * invokeAndWait and invokeLaterIfNeeded run work on the event thread, running it directly when
 * already there. Window placement works within the usable screen bounds. Menu fonts are applied
 * through the menu bar, its menus, their popups and submenus. beginChangeMenuText and
 * endChangeMenuText must be called as a pair around a text change, passing the old width through a
 * client property.
 */
package com.lannovan.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Static helpers for Swing: running work on the event dispatch thread, placing windows, menu
 * fonts and texts, colouring components.
 */
public class SwingTools
{
	/**
	 * Client property holding a menu item's preferred width between beginChangeMenuText and
	 * endChangeMenuText.
	 */
	private static final String MENU_TEXT_WIDTH = "SwingTools.menuTextWidth";

	private SwingTools()
	{
	}

	/**
	 * Runs r on the event dispatch thread and waits for it; on that thread r runs at once.
	 */
	public static void invokeAndWait(Runnable r) throws InterruptedException, InvocationTargetException
	{
		// SwingUtilities.invokeAndWait throws an Error when called on the event thread, so r runs
		// directly there.
		if (SwingUtilities.isEventDispatchThread())
		{
			r.run();
		}
		else
		{
			SwingUtilities.invokeAndWait(r);
		}
	}

	/**
	 * As invokeAndWait, but an interruption or an exception thrown by r is logged, not thrown.
	 */
	public static void invokeAndWaitNoThrow(Runnable r)
	{
		try
		{
			invokeAndWait(r);
		}
		catch (InterruptedException e)
		{
			Messager.debug("SwingTools.invokeAndWaitNoThrow interrupted: " + e);
			// The interrupt flag is set again so the calling thread can still see that it was
			// interrupted.
			Thread.currentThread().interrupt();
		}
		catch (InvocationTargetException e)
		{
			// The cause is the exception that r itself threw.
			Messager.debug("SwingTools.invokeAndWaitNoThrow: ", e.getCause());
		}
	}

	/**
	 * Runs r at once on the event dispatch thread, or queues it there from any other thread.
	 */
	public static void invokeLaterIfNeeded(Runnable r)
	{
		if (SwingUtilities.isEventDispatchThread())
		{
			r.run();
		}
		else
		{
			SwingUtilities.invokeLater(r);
		}
	}

	/**
	 * Centres the component (normally a window) on the screen.
	 */
	public static void moveComponentToScreenCentre(Component c)
	{
		Rectangle screen = getScreenBounds();
		// The centre of the usable screen area, which may not start at 0,0.
		moveComponentToPointCentre(c, new Point(screen.x + screen.width / 2, screen.y + screen.height / 2));
	}

	/**
	 * Centres the component on the given point, keeping it on the screen. A null point centres it
	 * on the screen.
	 */
	public static void moveComponentToPointCentre(Component c, Point centre)
	{
		if (c == null)
		{
			return;
		}
		if (centre == null)
		{
			moveComponentToScreenCentre(c);
			return;
		}
		Rectangle screen = getScreenBounds();
		Dimension size = c.getSize();
		int x = centre.x - size.width / 2;
		int y = centre.y - size.height / 2;
		// Keep the top left corner on the screen, and the rest where there is room.
		x = Math.max(screen.x, Math.min(x, screen.x + screen.width - size.width));
		y = Math.max(screen.y, Math.min(y, screen.y + screen.height - size.height));
		c.setLocation(x, y);
	}

	private static Rectangle getScreenBounds()
	{
		try
		{
			// Maximum window bounds leave out areas such as taskbars; if that call fails, the full
			// screen size at the origin is used.
			return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		}
		catch (Exception e)
		{
			Dimension d = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
			return new Rectangle(0, 0, d.width, d.height);
		}
	}

	/**
	 * Encodes a font in the form Font.decode reads back, e.g. "Dialog-bolditalic-12".
	 */
	public static String encodeFont(Font font)
	{
		if (font == null)
		{
			return null;
		}
		String style;
		if (font.isBold())
		{
			style = font.isItalic() ? "bolditalic" : "bold";
		}
		else
		{
			style = font.isItalic() ? "italic" : "plain";
		}
		// A 12 point bold Dialog font gives "Dialog-bold-12".
		return font.getName() + "-" + style + "-" + font.getSize();
	}

	/**
	 * Gives the menu bar of the frame, its menus and all their items the font. A null font
	 * changes nothing.
	 */
	public static void updateMenuFont(RootPaneContainer frame, Font font)
	{
		if (frame == null || font == null)
		{
			return;
		}
		JMenuBar bar = frame.getRootPane().getJMenuBar();
		if (bar != null)
		{
			bar.setFont(font);
			for (int i = 0; i < bar.getMenuCount(); i++)
			{
				updateMenuFont(bar.getMenu(i), font);
			}
			// Laid out again because a new font size changes the bar's height and the menus'
			// widths.
			bar.revalidate();
			bar.repaint();
		}
	}

	private static void updateMenuFont(JMenuItem item, Font font)
	{
		if (item == null)
		{
			return;
		}
		item.setFont(font);
		if (item instanceof JMenu)
		{
			JMenu menu = (JMenu)item;
			// A menu's items live in its popup. Items are handled recursively, so submenus are
			// reached, and other components such as separators just get the font.
			JPopupMenu popup = menu.getPopupMenu();
			popup.setFont(font);
			for (Component c : popup.getComponents())
			{
				if (c instanceof JMenuItem)
				{
					updateMenuFont((JMenuItem)c, font);
				}
				else
				{
					c.setFont(font);
				}
			}
		}
	}

	/**
	 * Call before changing the text of a menu item; endChangeMenuText then resizes the open
	 * popup the item sits in when the new text needs another width.
	 */
	public static void beginChangeMenuText(JMenuItem item)
	{
		// Records the width before the change, for endChangeMenuText to compare against.
		item.putClientProperty(MENU_TEXT_WIDTH, Integer.valueOf(item.getPreferredSize().width));
	}

	public static void endChangeMenuText(JMenuItem item)
	{
		Object old = item.getClientProperty(MENU_TEXT_WIDTH);
		// Cleared so a later end call without a begin does not compare against an old width.
		item.putClientProperty(MENU_TEXT_WIDTH, null);
		// If the width is unchanged, a repaint is enough; with no recorded width the text is
		// treated as changed.
		if (old instanceof Integer && ((Integer)old).intValue() == item.getPreferredSize().width)
		{
			item.repaint();
			return;
		}
		item.revalidate();
		Container parent = item.getParent();
		// Only a popup on screen is packed, since a closed one is sized when it next opens.
		if (parent instanceof JPopupMenu && parent.isShowing())
		{
			((JPopupMenu)parent).pack();
		}
		item.repaint();
	}

	/**
	 * Sets the background of the component to the colour, with the colour's own foreground. A
	 * null colour gives back the look and feel colours of the given UI class, e.g. "TextField".
	 */
	public static void colourJComponent(JComponent component, HoopsColour background, String uiClass)
	{
		if (component == null)
		{
			return;
		}
		Color back;
		Color fore;
		if (background == null)
		{
			// The keys are built from the UI class: "TextField" reads TextField.background and
			// TextField.foreground. A foreground missing from UIManager leaves the current one in
			// place.
			back = UIManager.getColor(uiClass + ".background");
			fore = UIManager.getColor(uiClass + ".foreground");
		}
		else
		{
			// A HoopsColour is a Color, so it is used as the background as it is.
			back = background;
			fore = background.getForegroundColour();
		}
		component.setBackground(back);
		if (fore != null)
		{
			component.setForeground(fore);
		}
		component.repaint();
	}

	/**
	 * Lets the Escape key reach the window (to close a dialog) from every combo box in the
	 * container while the box's popup is closed; with the popup open Escape only closes it.
	 */
	public static void fixJComboBoxEscapeKeyStroke(Container container)
	{
		if (container == null)
		{
			return;
		}
		for (Component c : container.getComponents())
		{
			if (c instanceof JComboBox)
			{
				fixEscape((JComboBox)c);
			}
			if (c instanceof Container)
			{
				// Every nested container is searched, including the children of a combo box.
				fixJComboBoxEscapeKeyStroke((Container)c);
			}
		}
	}

	private static void fixEscape(final JComboBox combo)
	{
		final KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		// The ancestor binding catches Escape while the focus is in the combo box or in its
		// editor.
		combo.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(escape, "lannovanEscape");
		combo.getActionMap().put("lannovanEscape", new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (combo.isPopupVisible())
					{
						combo.setPopupVisible(false);
						return;
					}
					JRootPane root = SwingUtilities.getRootPane(combo);
					if (root != null)
					{
						// The combo box's binding takes the key first, so the root pane's own
						// Escape binding is looked up, window-wide first, and its action is run
						// directly.
						Object key = root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(escape);
						if (key == null)
						{
							key = root.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(escape);
						}
						Action action = key == null ? null : root.getActionMap().get(key);
						if (action != null && action.isEnabled())
						{
							// A missing or disabled action leaves Escape with no effect.
							action.actionPerformed(new ActionEvent(root, ActionEvent.ACTION_PERFORMED, null));
						}
					}
				}
			});
	}

	/**
	 * Describes the layout manager of a container in the words of the Guido setLayout method
	 * ("-layout" option), e.g. "BorderLayout 5 0", "FlowLayout left", "BoxLayout Y_AXIS",
	 * "GridLayout 2 3" or "CentreLineLayout". Null for a component without one of these layouts.
	 */
	public static String getLayoutString(Component c)
	{
		if (!(c instanceof Container))
		{
			return null;
		}
		LayoutManager layout = ((Container)c).getLayout();
		if (layout instanceof BorderLayout)
		{
			BorderLayout border = (BorderLayout)layout;
			// BorderLayout with gaps 5 and 0 gives "BorderLayout 5 0".
			return "BorderLayout " + border.getHgap() + " " + border.getVgap();
		}
		if (layout instanceof FlowLayout)
		{
			switch (((FlowLayout)layout).getAlignment())
			{
				case FlowLayout.LEFT:
				// LEADING counts as left and TRAILING as right, whatever the component's
				// orientation.
				case FlowLayout.LEADING:
					return "FlowLayout left";
				case FlowLayout.RIGHT:
				case FlowLayout.TRAILING:
					return "FlowLayout right";
				// CENTER, and any other value, is reported as centre.
				default:
					return "FlowLayout centre";
			}
		}
		if (layout instanceof BoxLayout)
		{
			int axis = ((BoxLayout)layout).getAxis();
			// LINE_AXIS is reported as X_AXIS, and PAGE_AXIS, like Y_AXIS, as Y_AXIS.
			return (axis == BoxLayout.X_AXIS || axis == BoxLayout.LINE_AXIS) ? "BoxLayout X_AXIS" : "BoxLayout Y_AXIS";
		}
		if (layout instanceof GridLayout)
		{
			GridLayout grid = (GridLayout)layout;
			// The numbers are reported as set, so GridLayout(0, 1), where 0 means any number of
			// rows, gives "GridLayout 0 1".
			return "GridLayout " + grid.getRows() + " " + grid.getColumns();
		}
		if (layout instanceof CentreLineLayout)
		{
			return "CentreLineLayout";
		}
		return null;
	}
}
