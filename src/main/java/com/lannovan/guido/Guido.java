/*
 * Static services shared by the whole Guido layer, all living for as long as the class is loaded.
 * A table maps Tcl attribute words to setter method names and is sorted in place on first lookup
 * so it can be binary searched. A second table holds argument signatures for error messages. The
 * class also keeps fixed key code lists, a debug switch and one shared Defaults holding the menu
 * font. An icon cache remembers both hits and misses, and helper walks climb and search the
 * component tree to find frames, forms, containers and named components.
 */
package com.lannovan.guido;

import com.lannovan.client.ClientManager;
import com.lannovan.gui.Messager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.MediaTracker;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import tcl.lang.Interp;
import tcl.lang.TclBoolean;
import tcl.lang.TclException;
import tcl.lang.TclString;

/**
 * Static services of the Guido layer: the defaults, the attribute commands ("-label text" in a
 * body calls "setLabel text" on the current object), the method signatures used in error
 * messages, the default key lists, and lookups of frames, forms and components.
 */
public class Guido
{
	/**
	 * Gates only the two debug methods below; direct Messager.debug calls elsewhere are not
	 * affected by it.
	 */
	private static boolean debugFlag = false;

	/**
	 * The one Defaults every caller shares; getDefaults hands out this instance, not a copy.
	 */
	private static Defaults defaults = new Defaults();

	/**
	 * Icons already read, by resource name. A name that could not be read maps to null so that it
	 * is not asked for again.
	 */
	private static HashMap<String, Icon> iconCache = new HashMap<String, Icon>();

	/**
	 * Dimension is mutable, so these constants are only ever handed out as copies by
	 * getMinimumSize and getMaximumSize.
	 */
	private static final Dimension MINIMUM_SIZE = new Dimension(0, 0);
	private static final Dimension MAXIMUM_SIZE = new Dimension(Short.MAX_VALUE, Short.MAX_VALUE);

	//----------------------------------------------------------------------
	// Default key lists. Each holds KeyEvent key codes, bound without modifiers.
	//----------------------------------------------------------------------

	/** F1 asks for help on the current window. */
	private static final List<Integer> HELP_KEYS = Collections.unmodifiableList(Arrays.asList(
		new Integer[] { KeyEvent.VK_F1 }));

	/** F2 applies: the form's OK, the server's APPLY. */
	private static final List<Integer> APPLY_KEYS = Collections.unmodifiableList(Arrays.asList(
		new Integer[] { KeyEvent.VK_F2 }));

	/** F3 asks for assistance: a browser's list, the server's ASSIST. */
	private static final List<Integer> ASSIST_KEYS = Collections.unmodifiableList(Arrays.asList(
		new Integer[] { KeyEvent.VK_F3 }));

	/** Escape cancels the form or the current server activity. */
	private static final List<Integer> CANCEL_KEYS = Collections.unmodifiableList(Arrays.asList(
		new Integer[] { KeyEvent.VK_ESCAPE }));

	/** The shift key is reported to the server as "SHIFT KEY". */
	private static final List<Integer> SHIFT_KEYS = Collections.unmodifiableList(Arrays.asList(
		new Integer[] { KeyEvent.VK_SHIFT }));

	/** The numeric keypad digits are the server's accelerator keys. */
	private static final List<Integer> ACCELERATOR_KEYS = Collections.unmodifiableList(Arrays.asList(
		new Integer[] { KeyEvent.VK_NUMPAD0, KeyEvent.VK_NUMPAD1, KeyEvent.VK_NUMPAD2,
						KeyEvent.VK_NUMPAD3, KeyEvent.VK_NUMPAD4, KeyEvent.VK_NUMPAD5,
						KeyEvent.VK_NUMPAD6, KeyEvent.VK_NUMPAD7, KeyEvent.VK_NUMPAD8,
						KeyEvent.VK_NUMPAD9 }));

	//----------------------------------------------------------------------
	// Attribute commands
	//----------------------------------------------------------------------

	/**
	 * One attribute command: the Tcl command word and the object method it stands for.
	 */
	public static class AttribCmd implements Comparable<AttribCmd>
	{
		/**
		 * The word compared and searched on; it must not be null, or String.compareTo throws
		 * NullPointerException during sorting or searching.
		 */
		private String attribute;
		/**
		 * Null in the probe key that getAttributeMethod builds, since matching ignores this field.
		 */
		private String method;

		public AttribCmd(String attribute, String method)
		{
			this.attribute = attribute;
			this.method = method;
		}

		public String getAttribute()
		{
			return attribute;
		}

		/**
		 * Only the word is compared, case-sensitively, so "-Label" never finds "-label" and two
		 * entries with the same word count as equal.
		 */
		public int compareTo(AttribCmd other)
		{
			return attribute.compareTo(other.attribute);
		}
	}

	/**
	 * Every attribute command GuidoExtension registers. These are the words writeConfig uses when
	 * a configuration is saved, so a saved configuration reads back through them.
	 */
	public static AttribCmd[] attribCmds = {
		new AttribCmd("-label", "setLabel"),
		new AttribCmd("-tip", "setTip"),
		new AttribCmd("-icon", "setIconByName"),
		new AttribCmd("-width", "setWidth"),
		new AttribCmd("-height", "setHeight"),
		new AttribCmd("-layout", "setLayout"),
		new AttribCmd("-caption", "setCaption"),
		new AttribCmd("-orientation", "setOrientation"),
		new AttribCmd("-expandable", "setOneTouchExpandable"),
		new AttribCmd("-divider_location", "setDividerLocation"),
		new AttribCmd("-continuous_layout", "setContinuousLayout"),
		new AttribCmd("-resize_weight", "setResizeWeight"),
		new AttribCmd("-status_item", "setStatusItem"),
		new AttribCmd("-status_item_prefix", "setStatusItemPrefix"),
		new AttribCmd("-hidden", "setHidden"),
		new AttribCmd("-floating", "setFloating"),
		new AttribCmd("-location", "setLocation"),
		new AttribCmd("-size", "setSize"),
		new AttribCmd("-delayed_script", "setDelayedScript"),
		new AttribCmd("-delayed_script_local", "setDelayedScriptLocal"),
		new AttribCmd("-trackable_menus", "setTrackableMenus"),
		new AttribCmd("-mode", "setMode"),
		new AttribCmd("-exclusive", "setExclusive"),
		new AttribCmd("-value_in", "setValues"),
		new AttribCmd("-value_in_status_item", "setValueInStatusItem"),
		new AttribCmd("-value_in_display_status_item", "setValueInDisplayStatusItem"),
		new AttribCmd("-alternative_values", "setAlternativeValues"),
		new AttribCmd("-alternative_mlt_keys", "setAlternativeMLTKeys"),
		new AttribCmd("-properties", "setProperties"),
		new AttribCmd("-debug", "setDebugEnabled"),
		new AttribCmd("-informational", "setInformationalEnabled"),
		new AttribCmd("-warning", "setWarningEnabled"),
		new AttribCmd("-beep_on_error", "setBeepEnabled"),
		new AttribCmd("-use_report_dialog", "useReportDialog"),
		new AttribCmd("-log_file", "setLogFile"),
		new AttribCmd("-assist_location", "setAssistWindowLocation"),
		new AttribCmd("-report_location", "setReportWindowLocation"),
		new AttribCmd("-message_location", "setMessageWindowLocation"),
		new AttribCmd("-message_size", "setMessageWindowSize"),
		new AttribCmd("-message_visible", "setMessageWindowVisible"),
		new AttribCmd("-auto_save_config", "setAutoSaveConfigEnabled"),
		new AttribCmd("-menu_font", "setMenuFont"),
		new AttribCmd("-look_and_feel", "setLookAndFeel")
	};

	/**
	 * Once true, the table is taken as sorted for good; the flag is read and written only inside
	 * the synchronized method below.
	 */
	private static boolean attribCmdsSorted = false;

	/**
	 * Sorts attribCmds by command word, so that getAttributeMethod can search it.
	 */
	public static synchronized void sortAttributeCommands()
	{
		if (!attribCmdsSorted)
		{
			// Sorts the public array in place, so after the first lookup any reader of attribCmds
			// by position sees the sorted order.
			Arrays.sort(attribCmds);
			attribCmdsSorted = true;
		}
	}

	/**
	 * Return the method an attribute command stands for, e.g. "setLabel" for "-label", or null
	 * for a word that is no attribute command.
	 */
	public static String getAttributeMethod(String attribute)
	{
		// Runs before every search, because binarySearch results are undefined on an unsorted
		// array.
		sortAttributeCommands();
		// A missing word gives a negative insertion point, and so null; a null attribute throws
		// NullPointerException in compareTo.
		int index = Arrays.binarySearch(attribCmds, new AttribCmd(attribute, null));
		return (index >= 0) ? attribCmds[index].method : null;
	}

	//----------------------------------------------------------------------
	// Method signatures
	//----------------------------------------------------------------------

	/**
	 * The arguments each Guido object method takes, as shown in the "wrong # args" message.
	 * Optional arguments are in "?...?", alternatives separated by "|".
	 */
	private static HashMap<String, String> signatures = new HashMap<String, String>();

	/**
	 * A second call for the same method replaces the earlier signature.
	 */
	private static void signature(String method, String args)
	{
		signatures.put(method, args);
	}

	/**
	 * Static initialisers run in text order, so the signatures map above must stay declared before
	 * this block or it would still be null here; the block fills the table before any
	 * getMethodSignature call.
	 */
	static
	{
		// The order of these entries does not matter, since lookups go through the HashMap.
		signature("addButton", "value ?legacy? ?text?");
		signature("addChild", "node index");
		signature("addCommand", "command ?arg ...?");
		signature("addIncrement", "");
		signature("addItem", "value");
		signature("addSelectedNode", "node");
		signature("buttonBorder", "true|false");
		signature("cleanup", "");
		signature("confirm", "message");
		signature("connectToDatabase", "database");
		signature("disconnectFromDatabase", "");
		signature("drawChart", "?buffer?");
		signature("expandPath", "path");
		signature("findItemIndex", "value");
		signature("firstPage", "");
		signature("getButtonCount", "");
		signature("getCaption", "");
		signature("getChildAt", "index");
		signature("getChildCount", "");
		signature("getColumnHandle", "");
		signature("getColumnVar", "");
		signature("getCurrentValue", "?row?");
		signature("getCurrentValueRelative", "row");
		signature("getDataBufferString", "");
		signature("getDatabaseHandle", "");
		signature("getDatabaseVar", "");
		signature("getDecimals", "");
		signature("getDividerLocation", "");
		signature("getEchoCharacter", "");
		signature("getField", "name ?row?");
		signature("getFileAccess", "");
		signature("getFileExtensionField", "");
		signature("getFileMask", "");
		signature("getFontFace", "");
		signature("getFontStyle", "");
		signature("getHeight", "");
		signature("getHighBound", "");
		signature("getIconName", "");
		signature("getItemAt", "index");
		signature("getLabel", "");
		signature("getLabelMLTKey", "");
		signature("getLabelText", "");
		signature("getLastDropNode", "");
		signature("getLayoutConstraint", "");
		signature("getLegend", "");
		signature("getLinkField1", "");
		signature("getLinkField2", "");
		signature("getLowBound", "");
		signature("getMajorTicks", "");
		signature("getMaximumLength", "");
		signature("getMaximumRowCount", "");
		signature("getMenu", "");
		signature("getMinorTicks", "");
		signature("getMode", "");
		signature("getName", "");
		signature("getNextFocusableComponentName", "");
		signature("getNumPages", "");
		signature("getObject", "");
		signature("getOrientation", "");
		signature("getPaneName", "index");
		signature("getParent", "");
		signature("getProc", "");
		signature("getProcName", "");
		signature("getRootNode", "");
		signature("getSelectedIndex", "");
		signature("getSelectedNode", "");
		signature("getSelectedNodes", "");
		signature("getSelectionCount", "");
		signature("getStartDir", "");
		signature("getTabCount", "");
		signature("getTableHandle", "");
		signature("getTableVar", "");
		signature("getTip", "");
		signature("getTitleAt", "index");
		signature("getTranslate", "");
		signature("getType", "");
		signature("getUserObject", "");
		signature("getWidth", "");
		signature("goToPage", "page");
		signature("graftTreeNode", "node parent");
		signature("insertTabAt", "object index");
		signature("installTreeLoader", "buffer");
		signature("isContinuousLayout", "");
		signature("isExclusive", "");
		signature("isExtensionSet", "");
		signature("isFileExists", "");
		signature("isHidden", "");
		signature("isInputAllowed", "");
		signature("isLeaf", "");
		signature("isMenuEnabled", "");
		signature("isNullAllowed", "");
		signature("isOneTouchExpandable", "");
		signature("isSelected", "");
		signature("isUsingPluginAlias", "");
		signature("lastPage", "");
		signature("legacyProcessValues", "value");
		signature("list", "?stdout|stderr?");
		signature("loadBuffer", "buffer view");
		signature("nextPage", "");
		signature("numberInputFields", "");
		signature("prevPage", "");
		signature("readInputField", "name");
		signature("refresh", "");
		signature("removeAllItems", "");
		signature("removeAllSelections", "");
		signature("removeChild", "node");
		signature("removeItem", "");
		signature("removeItemAt", "index");
		signature("removeSelectedNode", "node");
		signature("removeTabAt", "index");
		signature("repaint", "");
		signature("requestFocus", "");
		signature("save", "filename");
		signature("saveToString", "");
		signature("scrollPathToVisible", "path");
		signature("setActionCallback", "action script");
		signature("setAlignmentX", "left|centre|right");
		signature("setAlignmentY", "top|middle|bottom");
		signature("setAllowDefault", "true|false");
		signature("setAssistWindowLocation", "x y");
		signature("setAutoSaveConfigEnabled", "true|false");
		signature("setBeepEnabled", "on|off");
		signature("setBorder", "etched|raised|lowered|line|empty|none ?label?");
		signature("setBorderTitleAlignment", "left|centre|right");
		signature("setBorderTitlePosition", "top|bottom");
		signature("setBranchMenu", "menu");
		signature("setBrowserType", "type");
		signature("setButtonPriority", "high|medium|low");
		signature("setCaption", "text");
		signature("setCaptureKeyEvents", "true|false");
		signature("setChartType", "type");
		signature("setChildIndex", "node index");
		signature("setColumnHandle", "handle");
		signature("setColumnVar", "variable");
		signature("setCommand", "command ?arg ...?");
		signature("setContainerDefaultValues", "container");
		signature("setContainerLastValues", "container");
		signature("setContext", "context");
		signature("getContext", "");
		signature("show", "");
		signature("hide", "");
		signature("interact", "");
		signature("setContinuousLayout", "true|false");
		signature("setCurrentValue", "value");
		signature("setDatabaseHandle", "handle");
		signature("setDatabaseVar", "variable");
		signature("setDebugEnabled", "on|off");
		signature("setDecimals", "decimals");
		signature("setDefaultDocument", "documentName");
		signature("setDefaultFilter", "filter");
		signature("setDefaultsKey", "key");
		signature("setDefaultsManagement", "true|false");
		signature("setDelayedScript", "script");
		signature("setDependencyCallback", "script");
		signature("setDependent", "object");
		// "percent%" stands for a number followed by a percent sign, next to the plain pixel
		// location.
		signature("setDividerLocation", "location|percent% ?lastLocation?");
		signature("setEchoCharacter", "character");
		signature("setEditable", "true|false");
		signature("setExclusive", "true|false");
		signature("setExtendedState", "normal|maximized|iconified");
		signature("setExtension", "extension");
		signature("setField", "name value");
		signature("setFieldTypes", "types");
		signature("setFileAccess", "exist|read|write|create");
		signature("setFileExtensionField", "fieldName");
		signature("setFileMask", "mask ?mask ...?");
		signature("setFloating", "true|false");
		signature("setFontFace", "Monospaced|FixedWidth|SansSerif|Serif|Dialog");
		signature("setFontHighlight", "true|false");
		signature("setFontStyle", "plain|bold|italic");
		signature("setFormat", "format");
		signature("setGridVisible", "true|false");
		signature("setHeight", "lines");
		signature("setHidden", "true|false");
		signature("setHighBound", "value");
		signature("setHorizontalScrollBar", "always|never|as_needed");
		signature("setIconByName", "iconName ?width height?");
		signature("setIncrement", "increment");
		signature("setInitMode", "docked|hidden|floating|autohide");
		signature("setInitSide", "north|south|east|west|centre");
		signature("setHidable", "true|false");
		signature("setInformationalEnabled", "on|off");
		signature("setInputAllowed", "true|false");
		signature("setLabel", "text");
		signature("setLabelNoMlt", "text");
		signature("setLanguage", "language");
		signature("setLayout", "layout ?arg ...?");
		signature("setLayoutConstraint", "constraint");
		signature("setLeafMenu", "menu");
		signature("setLegacyAction", "legacyAction");
		signature("setLegacyButton", "legacyButton");
		signature("setLegacyDependency", "legacyDependency");
		signature("setLegacyFocusGained", "legacyFocusGained");
		signature("setLegacyFocusLost", "legacyFocusLost");
		signature("setLegacyNoValidate", "legacyNoValidate");
		signature("setLegacyValidation", "legacyValidation");
		signature("setLegend", "legend");
		signature("setLicense", "feature");
		signature("setLineWrap", "true|false");
		signature("setLink", "idField ?typeField?");
		signature("setLinkExceptions", "exceptions");
		signature("setLocation", "x y");
		signature("setLogFile", "filename");
		signature("setLookAndFeel", "name");
		signature("setLowBound", "value");
		signature("setMajorTicks", "spacing");
		signature("setMaximumHeight", "lines");
		signature("setMaximumLength", "length");
		signature("setMaximumRowCount", "count");
		signature("setMaximumWidth", "characters");
		signature("setMenu", "menu");
		signature("setMenuEnabled", "menuEnabled");
		signature("setMenuFont", "font");
		signature("setMessageWindowSize", "width height");
		signature("setMessageWindowVisible", "true|false");
		signature("setMinorTicks", "spacing");
		signature("setMode", "mode");
		signature("setMultipleSelection", "true|false");
		signature("setName", "name");
		signature("setNextFocusableComponentName", "name");
		signature("setNoMLT", "?true|false?");
		signature("setNullAllowed", "true|false");
		signature("setOneTouchExpandable", "true|false");
		signature("setOperationOn", "operation true|false");
		signature("setOrientation", "HORIZONTAL_SPLIT|VERTICAL_SPLIT|0|1");
		signature("setPanelSecret", "true|false");
		signature("setPaintLabels", "true|false");
		signature("setPaintTicks", "true|false");
		signature("setPopulate", "true|false");
		signature("setProperties", "properties");
		signature("setRefreshEnabled", "true|false");
		signature("setReportWindowLocation", "x y");
		signature("setResizeWeight", "weight");
		signature("setSaveDefaultsStatus", "status");
		signature("setScrollSize", "width height");
		signature("setSelected", "true|false");
		signature("setSelectedIconByName", "name");
		signature("setSelectedIndex", "index");
		signature("setSelectedNode", "node");
		signature("setSelectedValue", "value");
		signature("setSharedList", "comboBoxName");
		signature("setSimpleChartContextMenu", "true|false");
		signature("setSize", "width height");
		signature("setSortedList", "true|false");
		signature("setStartDir", "directory");
		signature("setStatus", "status");
		signature("setStatusFocusItem", "key");
		signature("setStatusItem", "key ?value?");
		signature("setStatusItemPrefix", "prefix");
		signature("setTabPosition", "top|bottom|left|right");
		signature("setTabTitle", "title");
		signature("setTabbedPane", "index true|false");
		signature("setTableHandle", "handle");
		signature("setTableTypes", "types");
		signature("setTableVar", "variable");
		signature("setTip", "text");
		signature("setTitle", "title");
		signature("setTitleAt", "index title");
		signature("setTrackable", "true|false");
		signature("setTrackableMenus", "trackableMenus");
		signature("setTranslate", "true|false");
		signature("setUIActive", "true|false");
		signature("setUnselectedValue", "value");
		signature("setUpdateMethod", "method");
		signature("setUserObject", "object");
		signature("setUsingPluginAlias", "true|false");
		signature("setValidationCallback", "script");
		signature("setValueInDisplayStatusItem", "key");
		signature("setValueInStatusItem", "key");
		signature("setValuesVisible", "true|false");
		signature("setVerticalScrollBar", "always|never|as_needed");
		signature("setVisible", "true|false");
		signature("setWarningEnabled", "on|off");
		signature("setWidth", "characters");
		signature("setWrapStyleWord", "true|false");
		signature("setXAxisLabelAngle", "degrees");
		signature("setYAxisLabelAngle", "degrees");
		signature("showDocumentTabs", "true|false");
		signature("takeIncrement", "");
		signature("togglePreviewer", "");
		signature("updateBrowserList", "?value ...?");
		signature("useAssistKey", "true|false");
		signature("useLastValues", "?true|false?");
		signature("useReportDialog", "on|off");
		signature("validateObject", "");
		signature("writeOutputField", "name value");
	}

	/**
	 * Return the argument signature of a Guido object method, e.g. "text" for "setLabel". A
	 * method without arguments, or one not in the table, gives "".
	 */
	public static String getMethodSignature(String method)
	{
		// Unknown names, including null, get null from the map, which becomes "" just as for a
		// method with no arguments.
		String result = signatures.get(method);
		return (result == null) ? "" : result;
	}

	//----------------------------------------------------------------------
	// Debugging
	//----------------------------------------------------------------------

	public static void setDebug(boolean flag)
	{
		// Only affects the two debug methods below.
		debugFlag = flag;
	}

	/**
	 * Log through the Messager debug stream, only while Guido debugging is on.
	 */
	public static void debug(Object message)
	{
		if (debugFlag)
		{
			// The message's toString and the concatenation only run while the flag is on.
			Messager.debug("Guido: " + message);
		}
	}

	public static void debug(Object source, String message)
	{
		if (debugFlag)
		{
			// Same as the one-argument form, but passes the source object on to Messager.
			Messager.debug(source, "Guido: " + message);
		}
	}

	//----------------------------------------------------------------------
	// Defaults
	//----------------------------------------------------------------------

	/**
	 * The Guido defaults: the menu font, kept as given by the configuration
	 * (GuidoConfig setMenuFont) or by the font chooser.
	 */
	public static class Defaults
	{
		/**
		 * Null means no font has been set.
		 */
		private Font menuFont = null;

		/**
		 * Return the menu font; until one is set, the look and feel's menu font.
		 */
		public Font getMenuFont()
		{
			if (menuFont == null)
			{
				// The fallback is read on each call, so a look and feel change is followed until a
				// font is set; it is null if the look and feel has no "Menu.font" entry.
				return UIManager.getFont("Menu.font");
			}
			return menuFont;
		}

		public void setMenuFont(Font font)
		{
			// Passing null brings back the look and feel fallback.
			menuFont = font;
		}

		/**
		 * Set the menu font from a spec in the Font.decode form, e.g. "Dialog-BOLD-12".
		 */
		public void setMenuFont(String fontSpec)
		{
			// Font.decode turns even an unrecognised spec into some font rather than null, so
			// after this call getMenuFont no longer falls back to the look and feel.
			menuFont = Font.decode(fontSpec);
		}
	}

	public static Defaults getDefaults()
	{
		return defaults;
	}

	/**
	 * Smallest size of the resizable Guido panes, so a split pane divider can move all the way.
	 */
	public static Dimension getMinimumSize()
	{
		// A fresh copy, so a caller that changes it cannot change the shared constant.
		return new Dimension(MINIMUM_SIZE);
	}

	/**
	 * Largest size of the resizable Guido panes: as large as a layout wants.
	 */
	public static Dimension getMaximumSize()
	{
		// A fresh copy, for the same reason as getMinimumSize.
		return new Dimension(MAXIMUM_SIZE);
	}

	//----------------------------------------------------------------------
	// Values
	//----------------------------------------------------------------------

	/**
	 * Read a Tcl boolean ("1", "true", "yes", "on" and their opposites, any case).
	 * @throws TclException with Tcl's "expected boolean value" message for any other word
	 */
	public static boolean stringToBoolean(Interp interp, String value) throws TclException
	{
		// TclString.newInstance wraps the text so that Tcl's own boolean parser reads it.
		return TclBoolean.get(interp, TclString.newInstance(value));
	}

	/**
	 * Read a boolean where no interpreter is at hand: true for the words isGuidoTrueValue
	 * accepts, false for every other word.
	 */
	public static boolean stringToBoolean(String value)
	{
		// Unlike the interpreter form this never throws; a word such as "maybe" or "2" simply
		// gives false.
		return isGuidoTrueValue(value);
	}

	/**
	 * True for "true", "on", "yes" and "1" in any case; false for anything else, including null.
	 */
	public static boolean isGuidoTrueValue(String value)
	{
		if (value == null)
		{
			return false;
		}
		// Surrounding blanks are dropped, so " Yes " is true, while "1" must match exactly, so
		// "01" is false.
		String v = value.trim();
		return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("on") || v.equalsIgnoreCase("yes") || v.equals("1");
	}

	//----------------------------------------------------------------------
	// Keys
	//----------------------------------------------------------------------

	public static Iterator<Integer> getHelpIterator()
	{
		// All key lists are unmodifiable, so remove on these iterators throws
		// UnsupportedOperationException.
		return HELP_KEYS.iterator();
	}

	public static Iterator<Integer> getApplyIterator()
	{
		return APPLY_KEYS.iterator();
	}

	public static Iterator<Integer> getAssistIterator()
	{
		return ASSIST_KEYS.iterator();
	}

	public static Iterator<Integer> getCancelIterator()
	{
		return CANCEL_KEYS.iterator();
	}

	public static Iterator<Integer> getShiftIterator()
	{
		return SHIFT_KEYS.iterator();
	}

	public static Iterator<Integer> getAcceleratorIterator()
	{
		return ACCELERATOR_KEYS.iterator();
	}

	public static boolean isApplyKey(int keyCode)
	{
		// The key code is boxed so that contains compares by equals against the stored Integer
		// values.
		return APPLY_KEYS.contains(Integer.valueOf(keyCode));
	}

	public static boolean isAssistKey(int keyCode)
	{
		return ASSIST_KEYS.contains(Integer.valueOf(keyCode));
	}

	public static boolean isCancelKey(int keyCode)
	{
		return CANCEL_KEYS.contains(Integer.valueOf(keyCode));
	}

	//----------------------------------------------------------------------
	// Resources
	//----------------------------------------------------------------------

	/**
	 * Return the icon of the given resource name (e.g. "icons/16/open.png"), read from the server
	 * and otherwise from the class path. The icon's description is the name, so getIconName can
	 * give it back. Returns null when neither has a readable image.
	 */
	public static synchronized Icon getResourceIcon(String name)
	{
		// A null name returns at once and is never cached.
		if (name == null)
		{
			return null;
		}
		// containsKey rather than get is used because a cached null marks an earlier failed read;
		// get alone could not tell that from a name never asked for.
		if (iconCache.containsKey(name))
		{
			return iconCache.get(name);
		}

		ImageIcon icon = null;
		// The server is tried first; without a shared ClientManager only the class path is
		// searched.
		ClientManager cm = ClientManager.getSharedInstance();
		if (cm != null)
		{
			try
			{
				// Any exception from the server read is logged, and the class path is tried
				// instead.
				byte[] bytes = cm.getResourceBytes(name);
				// An empty or missing byte array counts as no icon.
				if (bytes != null && bytes.length > 0)
				{
					icon = new ImageIcon(bytes, name);
				}
			}
			catch (Exception e)
			{
				Messager.debug("Guido.getResourceIcon: " + name + ": " + e);
			}
		}
		// Bytes from the server that did not decode also fail this test, so they fall back to the
		// class path.
		if (!isLoaded(icon))
		{
			// Class loader resource names are taken from the class path root, without a leading
			// slash.
			URL url = Guido.class.getClassLoader().getResource(name);
			icon = (url != null) ? new ImageIcon(url, name) : null;
		}
		if (!isLoaded(icon))
		{
			Messager.debug("Guido.getResourceIcon: no icon " + name);
			icon = null;
		}
		// Failures are cached too, so a later call never retries the server or class path; the
		// synchronized method makes the check and the put happen as one step.
		iconCache.put(name, icon);
		return icon;
	}

	private static boolean isLoaded(ImageIcon icon)
	{
		// An image that errored, was aborted or has no width counts as not loaded.
		return icon != null && icon.getImageLoadStatus() == MediaTracker.COMPLETE && icon.getIconWidth() > 0;
	}

	//----------------------------------------------------------------------
	// Lookups
	//----------------------------------------------------------------------

	/**
	 * The parent of a component; for a popup menu, the component that shows it; for a window
	 * (a floating tool bar or dockable frame), the window that owns it.
	 */
	private static Component parentOf(Component c)
	{
		// A popup's invoker is followed so that a walk from a menu item can reach the form of the
		// component that opened it.
		if (c instanceof JPopupMenu && ((JPopupMenu)c).getInvoker() != null)
		{
			return ((JPopupMenu)c).getInvoker();
		}
		if (c instanceof Window)
		{
			// An unowned window gives null here, which ends the walk.
			return ((Window)c).getOwner();
		}
		return c.getParent();
	}

	/**
	 * Return the frame or form that holds the component (or is it), or null.
	 */
	public static GuidoBaseFrame getFrameForComponent(Component c)
	{
		// The walk includes c itself, and a null c returns null at once.
		for (Component p = c; p != null; p = parentOf(p))
		{
			if (p instanceof GuidoBaseFrame)
			{
				return (GuidoBaseFrame)p;
			}
		}
		return null;
	}

	/**
	 * Return the form that holds the component (or is it), or null when it is not on a form.
	 */
	public static GuidoForm getForm(Component c)
	{
		// Same walk as getFrameForComponent, but it stops only at a form.
		for (Component p = c; p != null; p = parentOf(p))
		{
			if (p instanceof GuidoForm)
			{
				return (GuidoForm)p;
			}
		}
		return null;
	}

	/**
	 * Return the interpreter of the frame or form that holds the component, or null while the
	 * component is not in one.
	 */
	public static Interp getInterpForFrame(Component c)
	{
		GuidoBaseFrame frame = getFrameForComponent(c);
		// Null when no frame or form is found; otherwise the frame supplies its interpreter.
		return (frame != null) ? frame.getInterp() : null;
	}

	/**
	 * Return the nearest Guido container above the component, or null.
	 */
	public static GuidoContainer getContainer(Component c)
	{
		// The walk starts from the parent, so c itself is never returned even when it is a
		// GuidoContainer.
		for (Component p = (c != null) ? parentOf(c) : null; p != null; p = parentOf(p))
		{
			if (p instanceof GuidoContainer)
			{
				return (GuidoContainer)p;
			}
		}
		return null;
	}

	/**
	 * Return the first component below the container, depth first, with the given name, or null.
	 */
	public static Component getComponentByName(Container container, String name)
	{
		if (container == null || name == null)
		{
			return null;
		}
		// Direct children are checked before any descent, so the search is level-first at each
		// step. For example, with children A, which holds "x" deeper down, and B, which is named
		// "x", the result is B.
		Component[] children = container.getComponents();
		for (int i = 0; i < children.length; i++)
		{
			if (name.equals(children[i].getName()))
			{
				return children[i];
			}
		}
		// Only when no direct child matches is each child container searched in turn, and the
		// first hit wins.
		for (int i = 0; i < children.length; i++)
		{
			if (children[i] instanceof Container)
			{
				Component found = getComponentByName((Container)children[i], name);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Return the component with the given name in the same window as the given component: the
	 * form it is on, or else its frame or outermost container. Null when there is none.
	 */
	public static Component findComponentNamed(Component c, String name)
	{
		if (c == null || name == null)
		{
			return null;
		}
		// The search root is the form if there is one, else the window, else the topmost ancestor.
		Container root = getForm(c);
		if (root == null)
		{
			root = SwingUtilities.getWindowAncestor(c);
		}
		if (root == null)
		{
			Component top = c;
			// parentOf carries the climb through popups and owned windows.
			while (parentOf(top) != null)
			{
				top = parentOf(top);
			}
			// The top itself is checked here because getComponentByName only looks below its
			// container.
			if (name.equals(top.getName()))
			{
				return top;
			}
			// A top that is no container gives a null root, and the search below then returns
			// null.
			root = (top instanceof Container) ? (Container)top : null;
		}
		return getComponentByName(root, name);
	}

	/**
	 * Return the first component below the container, depth first, that is an instance of the
	 * given class, or null.
	 */
	public static Component getComponentByClass(Container container, Class klass)
	{
		if (container == null || klass == null)
		{
			return null;
		}
		Component[] children = container.getComponents();
		// Unlike getComponentByName, each child is tested and then descended into before the next
		// sibling. For example, children A, which holds a match, and B, which is a match, give the
		// match inside A.
		for (int i = 0; i < children.length; i++)
		{
			if (klass.isInstance(children[i]))
			{
				return children[i];
			}
			if (children[i] instanceof Container)
			{
				Component found = getComponentByClass((Container)children[i], klass);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}
}
