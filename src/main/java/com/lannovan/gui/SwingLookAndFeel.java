/*
 * Builds the list of looks once, on first use, and keeps it: first the installed looks, then the
 * system and cross-platform looks if they are not already there, then the four styles with no
 * class. Looks installed after that first call are never seen. Lookups go through the list in
 * order and return the first match, by exact name, by name ignoring case, or by class.
 */
package com.lannovan.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.UIManager;

/**
 * The looks the client can take: every Swing look and feel installed in this Java, known by its
 * name and class, and the four JIDE styles (OFFICE2003, VSNET, XERTO, ECLIPSE), which are
 * applied over the current look and so have no class of their own.
 */
public class SwingLookAndFeel
{
	private static final String[] JIDE_STYLES = { "OFFICE2003", "VSNET", "XERTO", "ECLIPSE" };

	/**
	 * Null until getLooks first runs; the only place that fills it is getLooks.
	 */
	private static List<SwingLookAndFeel> looks = null;

	private String name;
	private String className;

	private SwingLookAndFeel(String name, String className)
	{
		this.name = name;
		this.className = className;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * @return the look and feel class, or null for a JIDE style
	 */
	public String getClassName()
	{
		return className;
	}

	public String toString()
	{
		return name;
	}

	/**
	 * Synchronized so that two threads making the first call at once cannot build the list twice.
	 */
	private static synchronized List<SwingLookAndFeel> getLooks()
	{
		if (looks == null)
		{
			looks = new ArrayList<SwingLookAndFeel>();
			for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels())
			{
				looks.add(new SwingLookAndFeel(info.getName(), info.getClassName()));
			}
			// The system and cross platform looks are known even when not listed as installed.
			addClass(UIManager.getSystemLookAndFeelClassName());
			addClass(UIManager.getCrossPlatformLookAndFeelClassName());
			for (String style : JIDE_STYLES)
			{
				looks.add(new SwingLookAndFeel(style, null));
			}
		}
		return looks;
	}

	private static void addClass(String className)
	{
		// A class already in the list by class name is not added again.
		for (SwingLookAndFeel look : looks)
		{
			if (className.equals(look.className))
			{
				return;
			}
		}
		// The name is the simple class name without "LookAndFeel":
		// javax.swing.plaf.metal.MetalLookAndFeel becomes Metal.
		String shortName = className.substring(className.lastIndexOf('.') + 1);
		if (shortName.endsWith("LookAndFeel"))
		{
			shortName = shortName.substring(0, shortName.length() - "LookAndFeel".length());
		}
		looks.add(new SwingLookAndFeel(shortName, className));
	}

	/**
	 * @return the names of all looks, the installed ones first
	 */
	public static String[] getAllNames()
	{
		List<SwingLookAndFeel> all = getLooks();
		String[] names = new String[all.size()];
		for (int i = 0; i < names.length; i++)
		{
			names[i] = all.get(i).getName();
		}
		return names;
	}

	/**
	 * Names are not unique across installed looks and styles, so the first one in list order wins.
	 */
	public static SwingLookAndFeel getByName(String name)
	{
		for (SwingLookAndFeel look : getLooks())
		{
			if (look.name.equals(name))
			{
				return look;
			}
		}
		return null;
	}

	public static SwingLookAndFeel getByNameIgnoreCase(String name)
	{
		for (SwingLookAndFeel look : getLooks())
		{
			if (look.name.equalsIgnoreCase(name))
			{
				return look;
			}
		}
		return null;
	}

	public static SwingLookAndFeel getByClassName(String className)
	{
		for (SwingLookAndFeel look : getLooks())
		{
			// The style entries have no class, so they never match here.
			if (look.className != null && look.className.equals(className))
			{
				return look;
			}
		}
		return null;
	}

	/**
	 * @return the look and feel native to this system
	 */
	public static SwingLookAndFeel getSystemLookAndFeel()
	{
		// Never null in practice, since getLooks adds the system class when it is not installed.
		return getByClassName(UIManager.getSystemLookAndFeelClassName());
	}
}
