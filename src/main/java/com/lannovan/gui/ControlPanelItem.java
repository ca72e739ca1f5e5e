/*
 * Holds one tree entry's settings. Its dataType bits answer what kind of entry it is through the
 * is* tests, and the single-command accessors forward to index 0 of the paired arrays. The string
 * setters turn null into "", so those getters never return null, while icons may be null. clone
 * gives the edit dialog a copy it can change before the caller applies it.
 */
package com.lannovan.gui;

import javax.swing.Icon;

/**
 * The data of one entry in the customisation tree (ControlPanelTree): a branch title, a menu bar,
 * menu or tool bar, or one of their items. Its kind is a data type made of bits:
 * <pre>
 *    1  immutable (a system entry, or a fixed title)
 *    2  title (the branch headings; with 4 the Menubars title, with 16 the Toolbars title)
 *    4  menu bar         8  menu          16  tool bar
 *   32  label           64  command item  128  separator or filler
 *  256  link           512  component (re-created from the script in its command string)
 * 1024  two commands: with 64 a toggle button, with 2048 a radio item, with 4096 a check box item
 * </pre>
 * so a system entry carries its editable twin's type plus one. Items with two states keep a
 * command type, command, image and icon for each (index 0 the normal or unchecked state, index 1
 * the pressed or checked one); the forms without an index use index 0.
 */
public class ControlPanelItem implements Cloneable
{
	private static final int IMMUTABLE = 1;
	private static final int TITLE = 2;
	private static final int MENUBAR = 4;
	private static final int MENU = 8;
	private static final int TOOLBAR = 16;
	private static final int SEPARATOR = 128;
	private static final int LINK = 256;

	private String label = "";
	/**
	 * A new entry starts immutable until a loader or the dialog sets its type.
	 */
	private int dataType = IMMUTABLE;
	/**
	 * Two slots each; any index other than 0 or 1 throws ArrayIndexOutOfBoundsException.
	 */
	private String[] cmdType = {"", ""};
	private String[] cmdStr = {"", ""};
	private String[] image = {"", ""};
	private Icon[] icon = {null, null};
	/**
	 * The status item and the tool tip are kept once per entry, not per state.
	 */
	private String statusItem = "";
	private String toolTip = "";
	/**
	 * These three flags are only stored and returned here; nothing in this class reads them.
	 */
	private boolean uiActive = false;
	private boolean selected = false;
	private boolean hidden = false;

	/**
	 * An immutable entry without a label, as the tree's hidden root; the loaders set the type and
	 * label afterwards.
	 */
	public ControlPanelItem()
	{
	}

	public ControlPanelItem(String label, int dataType)
	{
		setLabel(label);
		// Stored as given, including the immutable bit.
		this.dataType = dataType;
	}

	public ControlPanelItem(String label, String cmdType, String cmdStr, String image, int dataType)
	{
		this(label, dataType);
		setCmdType(cmdType);
		setCmdStr(cmdStr);
		setImage(image);
	}

	public int getDataType()
	{
		return dataType;
	}

	public void setDataType(int dataType)
	{
		this.dataType = dataType;
	}

	public boolean isImmutable()
	{
		return (dataType & IMMUTABLE) != 0;
	}

	public boolean isTitle()
	{
		// Tests a single bit, so the Menubars title (2 + 4) and the Toolbars title (2 + 16) both
		// count as titles.
		return (dataType & TITLE) != 0;
	}

	public boolean isMenuBar()
	{
		// Only bit 1 is masked and the rest must match exactly: 4 and 5 are menu bars, but the
		// Menubars title, 6, is not.
		return (dataType & ~IMMUTABLE) == MENUBAR;
	}

	public boolean isMenu()
	{
		return (dataType & ~IMMUTABLE) == MENU;
	}

	public boolean isToolbar()
	{
		return (dataType & ~IMMUTABLE) == TOOLBAR;
	}

	public boolean isSeparator()
	{
		// True for 128 and 129 only; a separator with any other bit set doesn't count.
		return (dataType & ~IMMUTABLE) == SEPARATOR;
	}

	public boolean isLink()
	{
		return (dataType & ~IMMUTABLE) == LINK;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		// null is stored as "", so toString never returns null.
		this.label = (label == null) ? "" : label;
	}

	public String getCmdType()
	{
		return getCmdType(0);
	}

	public String getCmdType(int index)
	{
		return cmdType[index];
	}

	public void setCmdType(String type)
	{
		setCmdType(type, 0);
	}

	public void setCmdType(String type, int index)
	{
		cmdType[index] = (type == null) ? "" : type;
	}

	public String getCmdStr()
	{
		return getCmdStr(0);
	}

	public String getCmdStr(int index)
	{
		return cmdStr[index];
	}

	public void setCmdStr(String str)
	{
		setCmdStr(str, 0);
	}

	public void setCmdStr(String str, int index)
	{
		cmdStr[index] = (str == null) ? "" : str;
	}

	/**
	 * @return the image's resource name (e.g. "icons/open.png"), or "" for none
	 */
	public String getImage()
	{
		return getImage(0);
	}

	public String getImage(int index)
	{
		return image[index];
	}

	public void setImage(String name)
	{
		setImage(name, 0);
	}

	public void setImage(String name, int index)
	{
		image[index] = (name == null) ? "" : name;
	}

	public Icon getIcon()
	{
		return getIcon(0);
	}

	public Icon getIcon(int index)
	{
		return icon[index];
	}

	public void setIcon(Icon icon)
	{
		setIcon(icon, 0);
	}

	public void setIcon(Icon icon, int index)
	{
		this.icon[index] = icon;
	}

	public String getStatusItem()
	{
		return statusItem;
	}

	public void setStatusItem(String statusItem)
	{
		this.statusItem = (statusItem == null) ? "" : statusItem;
	}

	public String getToolTip()
	{
		return toolTip;
	}

	public void setToolTip(String toolTip)
	{
		this.toolTip = (toolTip == null) ? "" : toolTip;
	}

	public boolean isUIActive()
	{
		return uiActive;
	}

	public void setUIActive(boolean uiActive)
	{
		this.uiActive = uiActive;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	/**
	 * A copy whose settings can change without touching this entry; the icons are shared.
	 */
	public Object clone()
	{
		try
		{
			// super.clone copies strings and flags and would share the four arrays, so each array
			// is replaced with its own copy.
			ControlPanelItem copy = (ControlPanelItem)super.clone();
			copy.cmdType = cmdType.clone();
			copy.cmdStr = cmdStr.clone();
			copy.image = image.clone();
			copy.icon = icon.clone();
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			// Can't be reached, since the class implements Cloneable; the exception is rethrown as
			// an Error.
			throw new InternalError(e.toString());
		}
	}

	/**
	 * The tree shows the label.
	 */
	public String toString()
	{
		return label;
	}
}
