/*
 * Builds an editor dialog that copies the client's live menu bars and toolbars into an editable
 * tree, then writes the user-mode entries back out as script text when a profile is saved. The
 * constructors lay out the UI in jbInit and then call processSysControlPanel, which walks the
 * config, main frame and control panel; processSysContainer then recurses through
 * processSysMenuChild and processSysToolBarChild, turning each widget into a ControlPanelItem
 * under a tree branch. Apply checks the user branches and saves through Profiles. The write
 * methods walk those branches back into TclWriter calls and draw generated object names from the
 * shared counter array. A static progress dialog and a static icon set are shared by every
 * instance.
 */
package com.lannovan.gui;

import com.lannovan.client.ClientManager;
import com.lannovan.client.ExecServerFunction;
import com.lannovan.client.Profiles;
import com.lannovan.client.function.RunCustomiseControlPanel;
import com.lannovan.data.DataBuffer;
import com.lannovan.guido.Commandable;
import com.lannovan.guido.EmptyMenuIcon;
import com.lannovan.guido.Guido;
import com.lannovan.guido.GuidoButton;
import com.lannovan.guido.GuidoButtonGroup;
import com.lannovan.guido.GuidoButtonGroupPanel;
import com.lannovan.guido.GuidoButtonWidget;
import com.lannovan.guido.GuidoCheckBox;
import com.lannovan.guido.GuidoCheckBoxMenuItem;
import com.lannovan.guido.GuidoComboBox;
import com.lannovan.guido.GuidoCommandChooser;
import com.lannovan.guido.GuidoConfig;
import com.lannovan.guido.GuidoControlBar;
import com.lannovan.guido.GuidoControlPanel;
import com.lannovan.guido.GuidoFileBrowserField;
import com.lannovan.guido.GuidoFiller;
import com.lannovan.guido.GuidoForm;
import com.lannovan.guido.GuidoFrame;
import com.lannovan.guido.GuidoInterp;
import com.lannovan.guido.GuidoLabel;
import com.lannovan.guido.GuidoMenu;
import com.lannovan.guido.GuidoMenuBar;
import com.lannovan.guido.GuidoMenuItem;
import com.lannovan.guido.GuidoObject;
import com.lannovan.guido.GuidoPanel;
import com.lannovan.guido.GuidoQuickDialogs;
import com.lannovan.guido.GuidoRadioButtonMenuItem;
import com.lannovan.guido.GuidoScript;
import com.lannovan.guido.GuidoSeparator;
import com.lannovan.guido.GuidoToggleButton;
import com.lannovan.guido.GuidoToolBar;
import com.lannovan.guido.GuidoToolbarButton;
import com.lannovan.mlt.GuidoMLTHandler;
import com.lannovan.util.TimedOutException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import tcl.lang.ReflectObject;
import tcl.lang.TclException;

/**
 * Extends GuidoForm, which supplies the okButton, cancelButton and helpButton that jbInit wires
 * after addDefaultButtons.
 */
public class CustomiseControlPanel extends GuidoForm {
	FlowLayout flowLayout1 = new FlowLayout();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	GuidoButton btnNew = new GuidoButton();
	GuidoButton btnEdit = new GuidoButton();
	GuidoButton btnRemove = new GuidoButton();
	GuidoButton btnCut = new GuidoButton();
	GuidoButton btnCopy = new GuidoButton();
	GuidoButton btnPaste = new GuidoButton();
	GuidoButton btnMoveUp = new GuidoButton();
	GuidoButton btnMoveDown = new GuidoButton();

	JPanel pnlBase = new JPanel();
	JPanel pnlMain = new JPanel();
	JPanel pnlApplyCancel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	JPanel pnlTree = new JPanel();
	JPanel pnlControls = new JPanel();
	GuidoPanel pnlProfile = new GuidoPanel();
	GuidoComboBox profileName = new GuidoComboBox();
	GuidoCheckBox defaultProfile = new GuidoCheckBox();
	JScrollPane spnInfo = new JScrollPane();
	JTextPane txpInfo = new JTextPane();
	BorderLayout borderLayout1 = new BorderLayout();

	/**
	 * Base path for script names; the getters append "-", the product and an extension, so product
	 * "abc" gives "scripts/customconfig-abc.jide".
	 */
	private final static String CUSTOM_SCRIPT = "scripts/customconfig";
	private final static String DEFAULT_CUSTOM_SCRIPT = "scripts/defaultcustomconfig";

	/**
	 * Field initialisers run in declaration order, so txpInfo already exists when the tree is
	 * built around it.
	 */
	ControlPanelTree tree = new ControlPanelTree(txpInfo);
	/**
	 * Runs the delayed scripts of menus and toolbars during the scan, so their children exist
	 * before they are read.
	 */
	GuidoInterp interp = new GuidoInterp();

	/* Some counters for auto-naming */
	static final int GID_PROGRESS = 101;

	/**
	 * Indexes into counter. SYSTEM counts system bars found by the scan; ITEM, LABEL, SEPARATOR,
	 * BUTTON and FILLER number the generated object names, such as "item3".
	 */
	static final int MENUBAR = 0;
	static final int MENU = 1;
	static final int ITEM = 2;
	static final int LABEL = 3;
	static final int SEPARATOR = 4;
	static final int SCRIPT = 5;
	static final int TOOLBAR = 6;
	static final int BUTTON = 7;
	static final int FILLER = 8;
	static final int SYSTEM = 9;
	static final int USER = 10;
	static final int COUNTER_SIZE = 11;
	/**
	 * Per instance and never reset here, so names keep growing across repeated writes from the
	 * same dialog.
	 */
	int counter[] = new int[COUNTER_SIZE];

	/**
	 * Set by processSysControlPanel. validateUserControlPanel and processUserControlPanel treat
	 * any of these three being null as a failed scan.
	 */
	GuidoFrame mainFrame = null;
	GuidoControlPanel controlPanel = null;
	GuidoControlBar[] controlPanelList = null;
	ClientManager clientManager = null;

	/**
	 * Static, so icons from every dialog instance accumulate here; the TreeSet orders and
	 * de-duplicates entries by ControlPanelListItem's natural ordering, and nothing in this class
	 * removes them.
	 */
	static TreeSet<ControlPanelListItem> imageList = new TreeSet<ControlPanelListItem>();

	private RunCustomiseControlPanel runCCP = null;

	/**
	 * Written by setCustomConfigPath; it stays empty when the form was not applied.
	 */
	public static String importedCustomScript = "";

	/**
	 * When true, the scan does not classify system-mode bars as system, so only user-mode menu
	 * bars and toolbars get tree nodes.
	 */
	private boolean userToolBarsOnly = false;

	/**
	 * Static and shared; null means no progress dialog is open, which start, update and end all
	 * test.
	 */
	private static ProgressDialog progressBar=null;

	/**
	 * The dialog's parent is always ClientManager.getActiveFrame(); the frame argument is not
	 * passed on.
	 */
	public CustomiseControlPanel(Frame frame,String title, boolean modal,boolean visible) {
		super(ClientManager.getActiveFrame());
		setTitle(title);
		setModal(modal);
		try {
			jbInit(title);
			pack();
			setResizable(false);
			SwingTools.moveComponentToScreenCentre(this);
			// An invisible instance is built only to read the user bars, so system bars are left
			// out of the tree.
			if (!visible)
			{
				userToolBarsOnly = true;
			}
			// The scan must follow jbInit, since it fills the tree that jbInit has already placed
			// in the layout; on failure the dialog is never shown.
			if (!processSysControlPanel())
			{
				Messager.debug(this, "Failed.");
				return;
			}

			setVisible(visible);
		} catch (Exception ex) {
			Messager.debug(ex);
		}

	}
	/**
	 * Variant that shows a progress dialog while the scan runs and keeps a reference to the
	 * caller's RunCustomiseControlPanel.
	 */
	public CustomiseControlPanel(Frame frame,String title, boolean modal,RunCustomiseControlPanel runCCP) {
		super(ClientManager.getActiveFrame());

        String msg;
        // If the translation service is missing or the lookup throws, the catch falls back to the
        // untranslated text.
        try {
            msg = ClientManager.getMLT().getMessageTranslation("Loading menus and toolbars").get();
        } catch (Exception e) {
          msg = "Loading menus and toolbars";
        }
        startProgressFeedback(msg);

		setTitle(title);
		setModal(modal);
		setHelpID("1613", null);
		this.runCCP = runCCP;
		try {
			jbInit(title);
			pack();
			setResizable(false);
			SwingTools.moveComponentToScreenCentre(this);
			// The progress dialog is closed before setVisible because a modal setVisible blocks
			// until the dialog closes; the finally block calls endProgressFeedback again, which
			// does nothing once progressBar is null.
			if (processSysControlPanel())
			{
				endProgressFeedback();
				setVisible(true);
			}

		} catch (Exception ex) {
			Messager.debug(ex);
			return;
		}
		finally {
			endProgressFeedback();
		}
	}

	/**
	 * Returns a snapshot array in TreeSet order; later scans do not change the returned array.
	 */
	public static Object[] getImageList()
	{
		return imageList.toArray();
	}

	/**
	 * Builds the older ".tcl" name. One product name is first replaced by its suffixed form, and
	 * any other product is used as is, so "abc" gives "scripts/customconfig-abc.tcl".
	 */
	public static String getOldCustomScript()
	{
		String product = ClientManager.getSharedInstance().getProduct();
		if (product.equalsIgnoreCase("lannovan"))
			product = "lannovan_vision";

		return CUSTOM_SCRIPT + "-" + product + ".tcl";
	}

	public static String getCustomScript()
	{
		return CUSTOM_SCRIPT + "-" + ClientManager.getSharedInstance().getProduct() + ".jide";
	}

	public static String getDefaultCustomScript()
	{
		return DEFAULT_CUSTOM_SCRIPT + "-" + ClientManager.getSharedInstance().getProduct() + ".jide";
	}

	/**
	 *
	 * Shows a confirmation dialog.
	 */
	private boolean confirmDialog(String title, String msg) {
		// Only a return value of 0 counts as confirmation; any other choice yields false.
		int rval = GuidoQuickDialogs.confirm(this, title, msg, 0);
		if (rval == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A server timeout is swallowed, so callers then get an empty buffer and see no profiles.
	 */
	private DataBuffer getProfiles() {
		DataBuffer buffer = new DataBuffer();
		try {
			ExecServerFunction.exec("GetProfileList", buffer);
		} catch (TimedOutException except) {
		}
		return buffer;
	}

	/**
	 * Compares the entry names in the buffer against the given profile, ignoring case; an empty
	 * buffer gives false.
	 */
	private boolean profileExists(String profile) {
		DataBuffer dataBuffer = getProfiles();
		for (Enumeration i = dataBuffer.getNameEnumeration(); i.hasMoreElements();) {
			if (((String) i.nextElement()).equalsIgnoreCase(profile)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs a form defined by a Tcl resource, fills its profile combo, and turns the user's choice
	 * into a path stored in importedCustomScript. Returns false when the form cannot be fetched or
	 * its status is "cancel"; any other status returns true, even with an empty path.
	 */
	public boolean setCustomConfigPath() {
		GuidoInterp interp = new GuidoInterp();
		String Path = "";

		ClientManager cm = ClientManager.getSharedInstance();
		String script = cm.getResource("forms/CustomConfig.tcl");
		interp.interpret(script);

		GuidoForm form;
		try {
			// The script's result names a reflected Java object; ReflectObject.get resolves it to
			// the form, and a lookup failure ends the method with false.
			form = (GuidoForm)ReflectObject.get(interp, interp.getResult());
		} catch (TclException e) {
			return false;
		}

		// The components are found by the names the resource script gives them, so renaming them
		// there breaks these casts.
		GuidoComboBox Profile =
			(GuidoComboBox)Guido.findComponentNamed(form, "profiles");
		GuidoFileBrowserField CustomConfigPath =
			(GuidoFileBrowserField)Guido.findComponentNamed(form, "customconfigpath");
		GuidoButtonGroupPanel radioButton =
			(GuidoButtonGroupPanel)Guido.findComponentNamed(form, "Selection");

		// Populate the profile list
		int Count;
		Integer profiles_size=new Integer(0);

		DataBuffer buffer = getProfiles();
		// profiles_size sets how many entries the loop reads: it takes that many names from the
		// enumeration and adds each name's string value to the combo.
		profiles_size = buffer.getIntegerValue("profiles_size");

		// Add each profile
		Enumeration i = buffer.getNameEnumeration();
		for (Count = 0; Count < profiles_size.intValue(); Count++)
		{
			String name = (String)i.nextElement();
			if (name != null)
			{
				Profile.addItem(buffer.getStringValue(name));
			}
		}

		form.setModal(true);
		form.interactFrame();
		// Only an "apply" status sets Path; any other status leaves it empty.
		if (form.getStatus().equals("apply"))
		{
			// An enabled profile combo means the user picked a profile, so the path points at that
			// profile's custom script; otherwise the browsed file is used.
			if (Profile.isEnabled())
			{
				Path = "SSI_PROFILES:" + Profile.getCurrentValue() + "/resource/scripts/customconfig.tcl";
			}
			else
			{
				Path = CustomConfigPath.getCurrentPath();
				// Backslashes become forward slashes, so "C:\a\b.tcl" becomes "C:/a/b.tcl".
				Path = Path.replace('\\', '/');
			}
		}
		form.hideFrame();
		form.disposeFrame();
		interp.dispose();

		importedCustomScript = Path;

		// The status is read after the form is disposed; it is the same value already used above.
		if (form.getStatus().equals("cancel")) {
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * Imports a chosen custom script into the tree's imported branches. It uses its own
	 * interpreter and relies on clientManager having been set by an earlier scan, because
	 * getChildList reads it.
	 */
	private boolean processImportedCustomMenus() {
		GuidoInterp interp = new GuidoInterp();

		if (!setCustomConfigPath())
		{
			return false;
		}
		String CustomConfigPath = importedCustomScript;
		// setCustomConfigPath can return true with an empty path, so this second check is needed.
		if (CustomConfigPath.equals(""))
		{
			return false;
		}
		ClientManager cm = ClientManager.getSharedInstance();
        //Construct calling mechanism for custom script
		String result = cm.getResource("Custom:" + CustomConfigPath);

		// A null or empty resource is treated as an invalid file and reported in the warning
		// branch below.
		if (result != null && result.length() > 0) {
			// Wraps the file in a dummy menu bar in "import" mode; for path "C:/x/y.tcl" the
			// script names the resource "Custom:C:/x/y.tcl".
			String menuBarScript = "GuidoMenuBar dummy { -mode import \nGuidoScript \"Custom:" + CustomConfigPath + "\" import\n }";
			GuidoMenuBar importMenuBar = null;
			try {
				interp.interpret(menuBarScript);

				importMenuBar =
					(GuidoMenuBar)ReflectObject.get(interp, interp.getResult());

				// Make sure delayed translations have completed
				ClientManager.getMLT().waitForTranslations();

				if (importMenuBar != null) {
					GuidoObject goList[] = null;
					goList = getChildList(importMenuBar);
					// Each child is passed with flag 0 and imported set. An "import"-mode bar is
					// neither system nor user, so it keeps the imported branch as its parent, and
					// toolbars are sent to the imported toolbar branch.
					for (int i=0; i< goList.length; i++){
						processSysContainer(goList[i], tree.getImportedMenuBranchVision(), MENUBAR, true);
					}
				}
				return true;
			}
			catch (Exception e) {
				Messager.debug(this, "processImportedCustomMenus");
				Messager.debug(e);
				return false;
			}
		}
		else {
			// The path is passed as the message argument so the warning can name the file.
			Vector<String> args = new Vector<String>();
			args.add(CustomConfigPath);
			Messager.warning("SSI_INVALID_CUSTOMCONFIG",args);//Print error message to screen
			return false;
		}
	}

	public static void startProgressFeedback(String msg)
	{
		// Creates the dialog only once; a second call while one is open keeps the first message.
		if (progressBar==null)
		{
			progressBar = new ProgressDialog(ClientManager.getActiveFrame());
			progressBar.add(msg, GID_PROGRESS);
			progressBar.setAbortEnabled(true);
		}
	}

	private static boolean updateProgressFeedback()
	{
		// update returning true means the user aborted. The entry is removed and false returned,
		// so true means carry on; with no dialog open, this always returns true.
		if (progressBar!=null && progressBar.update(GID_PROGRESS))
		{
			progressBar.remove(GID_PROGRESS);
			return false;
		}
		return true;
	}

	public static void endProgressFeedback()
	{
		// Safe to call repeatedly, because the reference is cleared after the entry is removed.
		if (progressBar!=null)
		{
			progressBar.remove(GID_PROGRESS);
			progressBar = null;
		}
	}

	/**
	 * Locates the control panel and scans each control bar into the tree. It returns false when no
	 * frame or panel is found, when the user aborts between bars (leaving a partly filled tree),
	 * or when any exception occurs.
	 */
	private boolean processSysControlPanel()
	{
		// Must be set first: getChildList, used by every scan method, reads this field.
		clientManager = ClientManager.getSharedInstance();
		GuidoConfig config = clientManager.getConfig();
		GuidoObject configList[] = getChildList(config);

		int i;
        // The loop does not stop at the first match, so the last GuidoFrame child wins, while the
        // panel search below stops at the first match.
        for (i=0; i<configList.length; i++)
        {
            if (configList[i] instanceof GuidoFrame)
            	mainFrame = (GuidoFrame)configList[i];
        }
        if (mainFrame == null)
        {
            Messager.debug(this, "main frame = null");
            return false;
        }

        GuidoObject frameList[] = getChildList(mainFrame);
        GuidoScript mainScript = null;
        for (i=0; i<frameList.length; i++)
        {
            if (frameList[i] instanceof GuidoControlPanel)
            {
            	controlPanel = (GuidoControlPanel)frameList[i];
            	break;
            }
        }
        if (controlPanel == null) {
            Messager.debug(this, "control panel = null");
            return false;
        }

        // Each bar is scanned with no parent and flag 0, and the bar's own mode chooses its
        // branch.
        controlPanelList = controlPanel.getAll();
        int totalSize = controlPanelList.length + 1;

		try {
			for (i = 0; i<controlPanelList.length; i++)
			{
				processSysContainer((GuidoObject)controlPanelList[i], null, 0);

				// Stop if the user aborted the progress dialog
				if (!updateProgressFeedback())
				{
					// The abort check runs after each bar, so a long scan can be cancelled between
					// bars but not during one.
					return false;
				}
			}

			return true;
		}
		catch (Exception e) {
			endProgressFeedback();
			Messager.debug(e);
			return false;
		}
	}

	/**
	 * Entry point for ordinary scanning, with imported set to false.
	 */
	private void processSysContainer(GuidoObject obj, ControlPanelNode parentNode, int flags) {
		processSysContainer(obj,parentNode,flags,false);
	}

	/**
	 * Dispatches on widget type. The entry's type code is a base value plus flags, where flags is
	 * 1 for system bars and 0 otherwise; for example, a system menu bar gets 4+1=5 and a user menu
	 * gets 8. Flags set here pass down to every child, and the writers match exact codes, so only
	 * entries with flag 0 are written back.
	 */
	private void processSysContainer(GuidoObject obj, ControlPanelNode parentNode, int flags, boolean imported) {
		if (obj == null)
		{
			return;
		}
		//Check type

		GuidoObject goList[] = null;

		if (obj instanceof GuidoMenuBar)
		{
			GuidoMenuBar menubar = (GuidoMenuBar)obj;

			// A system-mode bar counts as system only when userToolBarsOnly is off, and it falls
			// back to the system branch only if no parent was given; a user bar falls back to the
			// user branch. A bar in any other mode keeps the given parent.
			ControlPanelItem thisData = new ControlPanelItem();
			//Set if system or user
			if(!userToolBarsOnly && menubar.getMode().equalsIgnoreCase("system")) {
				flags = 1;
				counter[SYSTEM]++;
				//Set parent node to system menu branch
				if (parentNode == null)
					parentNode = tree.getSysMenuBranch();
			}
			else if (menubar.getMode().equalsIgnoreCase("user") && parentNode == null) {
				//Set parent node to user menu branch
				parentNode = tree.getUserMenuBranch();
			}
			// A bar that still has no parent, such as a system bar in user-only mode, is skipped
			// together with all its children.
			if (parentNode != null) {
				thisData.setDataType(4+
						flags);
				//Set name
				thisData.setLabel(menubar.getLabelText() == null ? menubar.getName() : menubar.getLabelText());
				//Set if hidden
				thisData.setHidden(menubar.isHidden());
				//Add to parent node
				ControlPanelNode thisNode = tree.addDataToParent(parentNode, thisData);
				// When the tree returns no node, the bar's children are not visited.
				if (thisNode != null) {
					goList = getChildList(obj);
					for (int i=0; i< goList.length; i++){
						processSysContainer(goList[i], thisNode, flags, imported);
					}
				}
			}

		}
		else if (obj instanceof GuidoMenu)
		{
			GuidoMenu menu = (GuidoMenu)obj;
			// Process delayed translation script
			menu.processDelayedScript(interp);
			// Make sure delayed translations have completed
			ClientManager.getMLT().waitForTranslations();


			ControlPanelItem thisData = new ControlPanelItem();
			//Set type
			thisData.setDataType(8+
					flags);
			//Set name
			thisData.setLabel(menu.getText());

			// A menu met with no parent goes under the system branch, even though its flag may be
			// 0.
			if (parentNode == null)
			{
				parentNode = tree.getSysMenuBranch();
			}
			ControlPanelNode thisNode = tree.addDataToParent(parentNode, thisData);
			if (thisNode != null)
			{
				// Adding a child to the thisData parent
				goList = getChildList(obj);
				for (int i=0; i< goList.length; i++)
				{
					// Menu contents go through processSysMenuChild, which handles items, groups
					// and submenus rather than bars.
					processSysMenuChild(goList[i], thisNode, flags);
				}
			}
		}
		else if (obj instanceof GuidoToolBar)
		{
			GuidoToolBar toolbar = (GuidoToolBar)obj;

			// Process delayed translation script
			toolbar.processDelayedScript(interp);
			// Make sure delayed translations have completed
			ClientManager.getMLT().waitForTranslations();

			// Children are fetched after the delayed script ran, so the toolbar's generated
			// buttons are included.
			goList = getChildList(obj);
			//Set type
			ControlPanelItem thisData = new ControlPanelItem();

			// Unless imported, the mode chooses the branch, and a toolbar in any other mode keeps
			// the passed parent (null from the top-level scan, so it is skipped). Imported
			// toolbars always land in the imported branch with unchanged flags.
			if (!imported) {
				if (!userToolBarsOnly && toolbar.getMode().equalsIgnoreCase("system")) {
					flags = 1;
					counter[SYSTEM]++;
					parentNode = tree.getSysToolbarBranch();
				}
				else if (toolbar.getMode().equalsIgnoreCase("user")) {
					parentNode = tree.getUserToolbarBranch();
				}
			}
			else {
				parentNode = tree.getImportedToolbarBranchVision();
			}
			if (parentNode != null) {
				thisData.setDataType(16+
						flags);

				thisData.setLabel(toolbar.getLabelText() == null ? toolbar.getName() : toolbar.getLabelText());
				thisData.setHidden(toolbar.isHidden());
				ControlPanelNode thisNode = tree.addDataToParent(parentNode, thisData);
				if (thisNode != null) {
					for (int i=0; i < goList.length; i++){
						processSysToolBarChild(goList[i], thisNode, flags);
					}
				}
			}

		}

		else	if (obj instanceof GuidoScript)
		{
			// A script wrapper adds no node of its own; its children are scanned at the same
			// parent with the same flags.
			goList = getChildList(obj);
			for (int i=0; i< goList.length; i++){
				processSysContainer(goList[i], parentNode, flags, imported);
			}
		}

	}

	/**
	 * Turns one menu child into a tree entry and returns it. It returns null for scripts, button
	 * groups and unhandled types, and returns the submenu entry after adding it itself.
	 */
	private ControlPanelItem processSysMenuChild(GuidoObject obj, ControlPanelNode parentNode, int flags)
	{
		//Handles scripts, button groups, menu items, radio and check box
		//menu items, separators, labels and submenus.

		//Loop through each menu item entry
		GuidoObject goList[] = null;
		ControlPanelItem thisData = null;
		boolean dontAdd = false;

		if (obj instanceof GuidoScript)
		{
			GuidoScript child = (GuidoScript)obj;
			goList = getChildList(obj);
			// Only the script's first child is visited, and it goes through processSysContainer,
			// so it becomes an entry only if it is a menu bar, menu, toolbar or nested script.
			if (goList.length > 0)
			{
				// May add multiple children to thisData parent
				processSysContainer(goList[0], parentNode, flags);
			}

		}
		else if (obj instanceof GuidoButtonGroup)
		{
			//The children of a button group are added to the same parent
			GuidoButtonGroup child = (GuidoButtonGroup)obj;
			// The group itself gets no entry; its radio items are added side by side under the
			// same parent.
			goList = getChildList(obj);
			for (int i=0; i<goList.length; i++)
			{
				processSysMenuChild(goList[i], parentNode, flags);
			}
		}

		else if (obj instanceof GuidoMenuItem)
		{
			GuidoMenuItem child = (GuidoMenuItem)obj;
			thisData = new ControlPanelItem();
			thisData.setDataType(64+
							flags);
			thisData.setLabel(child.getText());
			// Only the first command is used; getCommandParams splits it into the displayed type
			// and the command string.
			String cmdParams[] =
				getCommandParams(child.getCommands().getFirstElement());
			thisData.setCmdType(cmdParams[0]);
			thisData.setCmdStr(cmdParams[1]);
			thisData.setStatusItem(child.getStatusItem());
			// UI-active is copied only when true, so otherwise the item keeps its default.
			if (child.getUIActive()) thisData.setUIActive(child.getUIActive());
			thisData.setIcon(child.getIcon());
			Icon icon = child.getIcon();
			String desc = "";
			// The image description serves as the icon's path key; the empty-menu placeholder icon
			// keeps an empty description.
			if (icon != null && (!(icon instanceof EmptyMenuIcon)))
			{
				desc = ((ImageIcon)icon).getDescription();
			}
			thisData.setImage(desc);
			if (thisData.getIcon() != null)
			{
				imageList.add(new ControlPanelListItem(thisData.getImage(),thisData.getIcon()));
			}
		}

		else if (obj instanceof GuidoRadioButtonMenuItem)
		{
			GuidoRadioButtonMenuItem child = (GuidoRadioButtonMenuItem)obj;
			thisData = new ControlPanelItem();
			// Radio items keep a type, label, command and selected state; no status item, icon or
			// image is copied.
			thisData.setDataType(3072 + flags);
			thisData.setLabel(child.getText());
			String cmdParams[] =
				getCommandParams(child.getCommands().getFirstElement());
			thisData.setCmdType(cmdParams[0]);
			thisData.setCmdStr(cmdParams[1]);
			thisData.setSelected(child.isSelected());
			if (child.getUIActive()) thisData.setUIActive(child.getUIActive());
		}
		else if (obj instanceof GuidoSeparator)
		{
			GuidoSeparator child = (GuidoSeparator)obj;
			thisData = new ControlPanelItem();
			thisData.setDataType(128+flags);
			thisData.setLabel("<separator>");
		}

		else if (obj instanceof GuidoLabel)
		{
			GuidoLabel child = (GuidoLabel)obj;
			thisData = new ControlPanelItem();
			thisData.setDataType(32+
					flags);
			thisData.setLabel(child.getCurrentValue());
		}
		else if (obj instanceof GuidoMenu)
		{
			// The submenu node has to exist before its children can be attached, so it is added
			// here and the shared add at the end is skipped.
			dontAdd = true;
			GuidoMenu menu = (GuidoMenu)obj;
			// Process delayed translation script
			menu.processDelayedScript(interp);
			thisData = new ControlPanelItem();
			thisData.setDataType(8+
					flags);
			thisData.setLabel(menu.getText());
			//Add to parent branch
			ControlPanelNode thisNode = tree.addDataToParent(parentNode, thisData);
			if (thisNode != null)
			{
				goList = getChildList(obj);
				for (int i=0; i<goList.length; i++)
				{
					processSysMenuChild(goList[i], thisNode, flags);
				}
			}
		}
		else if (obj instanceof GuidoCheckBoxMenuItem)
		{
			GuidoCheckBoxMenuItem child = (GuidoCheckBoxMenuItem)obj;
			thisData = new ControlPanelItem();
			thisData.setDataType(5120 + flags);
			thisData.setLabel(child.getText());

			//Selected and deselected commands
			String cmdParams[] =
				getCommandParams(child.getCommands().getElementAt(0));
			thisData.setCmdType(cmdParams[0], 0);
			thisData.setCmdStr(cmdParams[1], 0);

			// The second command element becomes state 1, alongside state 0 from the first
			// element.
			cmdParams = getCommandParams(child.getCommands().getElementAt(1));
			thisData.setCmdType(cmdParams[0], 1);
			thisData.setCmdStr(cmdParams[1], 1);

			thisData.setSelected(child.isSelected());
			thisData.setStatusItem(child.getStatusItem());
			if (child.getUIActive()) thisData.setUIActive(child.getUIActive());
		}

		// The single add point for leaf entries; dontAdd stops submenus from being added twice.
		if (thisData != null && !dontAdd)
		{
			tree.addDataToParent(parentNode, thisData);
		}
		return thisData;

	}
	/**
	 * Turns one toolbar child into an entry, using code 64 for buttons, 1088 for toggles, 128 for
	 * fillers and 512 for entries that load a fixed toolbar script.
	 */
	private ControlPanelItem processSysToolBarChild(GuidoObject obj, ControlPanelNode parentNode, int flags)
	{
		//Loop through each toolbar entry, can be:
		//COMBOBOX
		//SCRIPT
		//TOGGLEBUTTON
		//BUTTON
		//COMMANDCHOOSER or
		//FILLER
		ControlPanelItem thisData = null;
		boolean dontAdd = false;

		if (obj instanceof GuidoScript)
		{
			// A script adds no entry; its children are flattened into the same toolbar node.
			dontAdd = true;
			GuidoObject goList[] = getChildList(obj);
			for (int i=0; i< goList.length; i++)
			{
				processSysToolBarChild(goList[i], parentNode, flags);
			}
		}
		else if (obj instanceof GuidoButton || obj instanceof GuidoToolbarButton)
		{
			// Buttons named "design_grade" and "design_string" become script entries pointing at
			// fixed files, so they keep no command or icon of their own.
			thisData = new ControlPanelItem();
			// special case for design grade and string commands
			String name = ((AbstractButton)obj).getName();
			if (name.equals("design_grade"))
			{
				thisData.setDataType(
						512+
						flags);
				thisData.setLabel("Design Grade");
				thisData.setCmdStr("scripts/toolbars/designgrade.tcl");
			}
			else if (name.equals("design_string"))
			{
				thisData.setDataType(
						512+
						flags);
				thisData.setLabel("Design String");
				thisData.setCmdStr("scripts/toolbars/designstring.tcl");
			}
			else
			{
				// Ordinary buttons take their caption, command, tooltip and icon; the icon's
				// description is stored as the image path.
				String label = ((GuidoButtonWidget)obj).getCaption();
				thisData.setDataType(64+
						flags);
				String cmdParams[] =
					getCommandParams(((Commandable)obj).getCommands().getFirstElement());
				thisData.setCmdType(cmdParams[0]);
				thisData.setCmdStr(cmdParams[1]);
				//Set label and tooltip text
				thisData.setLabel(label);
				Icon icon = ((AbstractButton)obj).getIcon();
				String desc = "";
				if (icon != null)
				{
					desc = ((ImageIcon)icon).getDescription();
				}
				thisData.setImage(desc);
				thisData.setToolTip(((AbstractButton)obj).getToolTipText());
				thisData.setIcon(((AbstractButton)obj).getIcon());
			}
			// Runs for every button kind, so an icon is collected only when the entry received
			// one.
			if (thisData.getIcon() != null)
			{
				imageList.add(new ControlPanelListItem(thisData.getImage(),thisData.getIcon()));
			}
		}
		else if (obj instanceof GuidoToggleButton)
		{
			GuidoToggleButton child = (GuidoToggleButton)obj;
			thisData = new ControlPanelItem();
			// Toggles keep two commands and two icons, where index 0 is the normal state and index
			// 1 is the selected state.
			thisData.setDataType(1088+
					flags);
			//Command types and strings for both toggle states
			String cmdParams[] = getCommandParams(child.getCommands().getElementAt(0));
			thisData.setCmdType(cmdParams[0], 0);
			thisData.setCmdStr(cmdParams[1], 0);

			cmdParams = getCommandParams(child.getCommands().getElementAt(1));
			thisData.setCmdType(cmdParams[0], 1);
			thisData.setCmdStr(cmdParams[1], 1);

			thisData.setStatusItem(child.getStatusItem());
			thisData.setUIActive(child.getUIActive());
			String label = child.getCaption();
			thisData.setLabel(label);

			Icon icon = child.getIcon();
			String desc = "";
			if (icon != null)
				desc = ((ImageIcon)icon).getDescription();
			thisData.setImage(desc, 0);
			thisData.setIcon(icon, 0);

			icon = child.getSelectedIcon();
			desc = "";
			if (icon != null)
				desc = ((ImageIcon)icon).getDescription();
			thisData.setImage(desc, 1);
			thisData.setIcon(icon, 1);

			thisData.setToolTip(child.getToolTipText());

			if (thisData.getIcon() != null)
			{
				imageList.add(new ControlPanelListItem(thisData.getImage(),thisData.getIcon()));
			}
		}
		else if (obj instanceof GuidoFiller)
		{
			// A filler is stored as a separator entry (code 128); on write-back, code 128 inside a
			// toolbar becomes a filler of width 0.2.
			GuidoFiller child = (GuidoFiller)obj;
			thisData = new ControlPanelItem();
			thisData.setDataType(128+flags);
			thisData.setLabel("<separator>");
		}
		// Special handler code to add script to list (LANNOVAN Custom)
		else if (obj instanceof GuidoCommandChooser)
		{
			// A command chooser is kept as a script entry pointing at a fixed file rather than as
			// a widget.
			GuidoCommandChooser child = (GuidoCommandChooser)obj;
			thisData = new ControlPanelItem();
			thisData.setDataType(512+
					flags);
			thisData.setLabel("Command Chooser");
			thisData.setCmdStr("scripts/toolbars/commandchooser.tcl");
		}
		// Special handler code to add script to list (LANNOVAN Custom)
		else if (obj instanceof GuidoComboBox)
		{
			// Only the two known combo names get a label and script; any other combo still gets a
			// code-512 entry with neither set.
			GuidoComboBox child = (GuidoComboBox)obj;
			thisData = new ControlPanelItem();
			thisData.setDataType(512+
					flags);
			String name = child.getName();
			if (name.equals("point_mode_combo"))
			{
				thisData.setLabel("Point Mode Selector");
				thisData.setCmdStr("scripts/toolbars/pointmode.tcl");
			}
			else if (name.equals("snap_mode_combo"))
			{
				thisData.setLabel("Snap Mode Selector");
				thisData.setCmdStr("scripts/toolbars/snapmode.tcl");
			}
		}
		if (thisData != null && !dontAdd)
		{
			tree.addDataToParent(parentNode, thisData);
		}
		return thisData;
	}

	/**
	 * Splits a command string into {type, command}. Quoted strings and words are kept and other
	 * tokens are dropped; the leading keyword is mapped to a display type. Examples: `client open`
	 * gives {"Client","open"}, `server "macro:run"` gives {"CMD/TCL Script","run"}, and `program a
	 * b` gives {"Executable","a, b"}.
	 */
	private String[] getCommandParams(String cmd)
	{
		ArrayList<String> cmdParam = new ArrayList<String>();
		int cmdCount = 0;

		// A null command, as with a toggle state that has none, yields two empty strings.
		if (cmd == null)
		// is it a toggle button or an empty command??
		{
			return (new String[]{"", ""});
		}
		else
		{
			try
			{
				StreamTokenizer stok =
					new StreamTokenizer(new StringReader(cmd));
				// ttype is not EOF before the first read, so the loop always reads at least one
				// token; the EOF token leaves sval null and adds nothing.
				while (stok.ttype != StreamTokenizer.TT_EOF)
				{
					stok.nextToken();
					if (stok.sval != null)
					{
						cmdParam.add(new String(stok.sval));
					}
				}
				cmdCount = cmdParam.size();
			}
			catch (IOException e)
			{
				cmdCount = 0;
			}
			// An empty or unreadable command also yields two empty strings.
			if (cmdCount <= 0)
			{
				return (new String[]{"", ""});
			}
			int num = cmdParam.size();
			String[] cmdArray = new String[num];
			cmdParam.toArray(cmdArray);

			//Set to correct or standard command type
			if (cmdArray[0].equals("client"))
			{
				cmdArray[0] = "Client";
			}
			else if (cmdArray[0].equals("script"))
			{
				cmdArray[0] = "Client Script";
			}
			else if (cmdArray[0].equals("server"))
				//May be macro or TCL script
			{
				// The prefix check needs a second token; the six characters of "macro:" are
				// stripped here and put back by the writers.
				if (cmdArray.length>1 &&
						(cmdArray[1].startsWith("macro:") ||
								cmdArray[1].startsWith("MACRO:")))
				{
					cmdArray[0] = "CMD/TCL Script";
					cmdArray[1] = cmdArray[1].substring(6);
				}
				else
				{
					cmdArray[0] = "Function";
				}
			}
			else if (cmdArray[0].equals("program"))
			{
				cmdArray[0] = "Executable";
			}
			// With exactly two tokens the array is returned as is; otherwise every token after the
			// first is joined with ", ", and a lone keyword gets an empty command.
			if (num == 2)
			{
				return cmdArray;
			}
			else
			{
				String args = "";
				for (int i=0; i<num - 1; i++)
				{
					args += ((i==0 ? "" : ", ") + cmdArray[i + 1]);
				}
				return new String[]{cmdArray[0],
					args
				};
			}
		}
	}


	/**
	 * Depends on clientManager, which only processSysControlPanel sets.
	 */
	private GuidoObject[] getChildList(GuidoObject parentNode) {
		GuidoObject[] goList = clientManager.getChildList(parentNode);
		return goList;
	}

	/**
	 * Saves the edited tree under the profile named in the combo. An empty name warns, and
	 * declining the auto-save override cancels the save. Otherwise it validates, saves the current
	 * config, switches to the target profile and saves the custom script; on success it changes
	 * profile and closes, on failure it rolls back.
	 */
	private void applyButtonAction() {
		String oldProfile = Profiles.getCurrentProfile();
		String saveAsProfile = profileName.getCurrentValue();
		boolean setDefault = (defaultProfile.getCurrentValue().equals("true") ? true : false);
		String customScript = getCustomScript();
		String defaultCustomScript = getDefaultCustomScript();

		// Checked first, so no dialog or save runs for an empty name.
		if (saveAsProfile.isEmpty()){
			GuidoQuickDialogs.warn(this,"Profile name cannot be empty. Enter a profile name and try again.");
		}
		else {
			boolean overrideAutoSave = false;
			boolean doSave = true;

			//check to see if auto save of window layout is currently active
			if (ClientManager.getSharedInstance().isAutoSaveConfigEnabled()){
				// Choosing 0 lets the save go ahead with auto-save paused; any other answer sets
				// doSave false and nothing is saved.
				int result = GuidoQuickDialogs.confirm(this,"SSI_CUSTOMISE_OVERRIDE_AUTO_SAVE_WINDOW_LAYOUT", "SSI_CUSTOMISE_AUTO_SAVE_WINDOW_LAYOUT_ACTIVE",0);
				if (result == 0) {
					overrideAutoSave = true;
				}
				else {
					doSave = false;
				}
			}

			if (validateUserControlPanel() && doSave) {

				// Checked before setProfile, so the rollback can tell whether the profile already
				// existed.
				boolean profileExisted = profileExists(saveAsProfile);
				Profiles.saveConfigResource();
				Profiles.setProfile(saveAsProfile, false);

				// The script paths come from the getters and depend on the product name at the
				// time of the click.
				if(Profiles.saveCustomConfigResource(customScript, defaultCustomScript,this)) {
					if (overrideAutoSave){
						//deactivate the auto save window/layout process
						ClientManager.getSharedInstance().setAutoSaveConfigEnabled(false);
						Profiles.changeProfile(saveAsProfile, setDefault);
						//re-activate
						ClientManager.getSharedInstance().setAutoSaveConfigEnabled(true);
					}
					else {
						Profiles.changeProfile(saveAsProfile, setDefault);
					}
					dispose();
				}
				else {
					// Rolls back: returns to the previous profile and removes the target only when
					// it was newly created, so a failed save leaves no new profile behind.
					Profiles.setProfile(oldProfile, false);
					if (!profileExisted)
						Profiles.removeProfile(saveAsProfile);
					GuidoQuickDialogs.warn(this,"Unable to save profile. Ensure the profile name does not contain any invalid characters.");
				}
			}
		}
	}

	/**
	 * Shared by the Cancel button, ESC and the window close; unsaved tree changes need a
	 * confirmation answer of 0 before the dialog closes.
	 */
	private void cancelButtonAction() {
		if (tree.dirty) {

			if (GuidoQuickDialogs.confirm(this, "Exit", "SSI_CUSTOMISE_EXIT_WITHOUT_SAVING_CHANGES", 0) == 0) {
				dispose();
			}
		}
		else
			dispose();
	}

	private void helpButtonAction() {
		clientManager.showHelp(this);

	}

	/**
	 * Checks only the direct children of the two user branches, each for a valid value and then
	 * for uniqueness, stopping at the first failure. A failed scan makes the result false.
	 */
	private boolean validateUserControlPanel()
	{
		boolean isValid = true;

		ControlPanelNode userMenuBars = tree.getUserMenuBranch();
		ControlPanelNode userToolBars = tree.getUserToolbarBranch();

		if (mainFrame == null || controlPanel == null || controlPanelList == null)
			isValid = false;
		else
		{
			int i;
			// Verify user menubars
			ControlPanelNode childList[] = getNodeChildList(userMenuBars);
			for (i=0; i<childList.length && isValid; i++)
			{
				isValid = tree.verifyCellValue(childList[i]);
				if (isValid) isValid = tree.verifyCellUnique(childList[i]);
			}
			childList = getNodeChildList(userToolBars);
			for (i=0; i<childList.length && isValid; i++)
			{
				isValid = tree.verifyCellValue(childList[i]);
				if (isValid) isValid = tree.verifyCellUnique(childList[i]);
			}
		}

		return isValid;
	}

	// Append user toolbars to script
    public boolean writeUserToolbars(TclWriter tclwriter)
	{
		// Writes each top-level user toolbar as a user-mode object with its label unquoted and a
		// hidden flag. An IOException returns false and leaves the partial text in the writer; for
		// example, toolbar Draw gives "-label Draw", "-mode user" and "-hidden false".
		ControlPanelNode userToolBars = tree.getUserToolbarBranch();
		ControlPanelNode childList[] = getNodeChildList(userToolBars);
		int i = 0;

		while (i < childList.length)
		{
			String tbName = childList[i].getLabel();
			try {
				tclwriter.writeObjBegin(0,"GuidoToolBar",tbName);
				tclwriter.writeProperty(1,"-label "+tbName);
				tclwriter.writeProperty(1,"-mode user");
				tclwriter.writeProperty(1,"-hidden "+(childList[i].isHidden() ? "true" : "false"));
				processUserToolBarItems(childList[i],tclwriter,1);
				tclwriter.writeObjEnd(0);
				i++;
			}
			catch (IOException e) {return false;}
		}
		return true;
	}

	// Append user menubars to script.
    public boolean writeUserMenubars(TclWriter tclwriter)
	{
		// Same shape as the toolbar writer, but the label is wrapped in double quotes, and the
		// contents go through processUserMenuBar.
		ControlPanelNode userMenuBars = tree.getUserMenuBranch();
		ControlPanelNode childList[] = getNodeChildList(userMenuBars);
		int i = 0;
		while (i < childList.length)
		{
			try {
				tclwriter.writeObjBegin(0,"GuidoMenuBar",childList[i].getLabel());
				tclwriter.writeProperty(1,"-label \""+childList[i].getLabel()+"\"");
				tclwriter.writeProperty(1,"-mode user");
				tclwriter.writeProperty(1,"-hidden " + (childList[i].isHidden() ? "true" : "false"));
				processUserMenuBar(childList[i],tclwriter);
				tclwriter.writeObjEnd(0);
				i++;
			}
			catch (IOException e) {return false;}
		}
		return true;
	}

	/**
	 * Collects the icons of every node in both user branches whose image path starts with
	 * "icons/custom/", keyed by that path; when two nodes share a path, the later one in the
	 * depth-first walk replaces the earlier.
	 */
	public HashMap<String, Icon> listCustomResources() {
		HashMap<String, Icon> resources = new HashMap<String, Icon>();
		ControlPanelNode userMenuBars = tree.getUserMenuBranch();
		ControlPanelNode userToolBars = tree.getUserToolbarBranch();
		Enumeration e = userMenuBars.depthFirstEnumeration();
		while (e.hasMoreElements()) {
            Object object = e.nextElement();
            if (object instanceof ControlPanelNode) {
            	ControlPanelNode node = (ControlPanelNode) object;
            	ControlPanelItem item = node.getNodeData();
            	if (item.getImage().indexOf("icons/custom/") == 0) {
            		resources.put(item.getImage(), item.getIcon());
            	}
            }
		}
		Enumeration e1 = userToolBars.depthFirstEnumeration();
		while (e1.hasMoreElements()) {
            Object object = e1.nextElement();
            if (object instanceof ControlPanelNode) {
            	ControlPanelNode node = (ControlPanelNode) object;
            	ControlPanelItem item = node.getNodeData();
            	if (item.getImage().indexOf("icons/custom/") == 0) {
            		resources.put(item.getImage(), item.getIcon());
            	}
            }
		}
		return resources;
	}


	/**
	 * Builds the full script text: the profile's custom layout, then the user menu bars, then the
	 * user toolbars. It returns null if the scan failed or any exception is thrown.
	 */
	private StringWriter processUserControlPanel()
	{
		if (mainFrame == null || controlPanel == null || controlPanelList == null) {
			return null;
		}
		else {
		    try {
			    // Run through the tree and construct the new control panel
			    StringWriter strwriter = new StringWriter();
			    TclWriter tclwriter = new TclWriter(strwriter);

			    ClientManager.getSharedInstance();
				String systemMenusToolbars = Profiles.getCustomLayout();

			    // The layout text is written first at indent 0, so the user bars follow it in the
			    // output.
			    tclwriter.writeProperty(0, systemMenusToolbars);
			    // Process all user menubars
			    writeUserMenubars(tclwriter);

			    // Process all user toolbars
			    writeUserToolbars(tclwriter);

			    strwriter.close();
			    return strwriter;
		    }
		    catch (IOException e) {}
		    catch (Exception e) {}
		    return null;
		}
	}

	/**
	 * Only children with a type of exactly 8 (menus with flag 0) are written; any other entry
	 * directly under a menu bar is not written.
	 */
	private void processUserMenuBar(ControlPanelNode thisNode, TclWriter tclwriter)  throws IOException
	{
		if (thisNode == null) return;
		ControlPanelNode childList[] = getNodeChildList(thisNode);
		for (int i=0; i<childList.length; i++)
		{
			// Only menus are written
			if (childList[i].getDataType() == 8)
			{
				processUserMenuItems(childList[i], tclwriter, 1);
			}
		}
	}

	/**
	 * Writes one menu and its contents, recursing one indent deeper for submenus. Names come from
	 * the instance counters: if counter[ITEM] is 3, the next item is named "item3" and the counter
	 * moves to 4. Unmatched type codes are skipped.
	 */
	private void processUserMenuItems(ControlPanelNode thisNode, TclWriter tclwriter, int indentSize) throws IOException
	{
		ControlPanelNode childList[] = getNodeChildList(thisNode);
		boolean gotButtonGroup = false;
		String menuName = thisNode.getLabel();
		tclwriter.writeObjBegin(indentSize,"GuidoMenu",menuName);
		tclwriter.writeProperty(indentSize+1,"-label \""+menuName+"\"");
		for (int i=0; i < childList.length; i++)
		{
			int type = childList[i].getDataType();
			switch (type)
			{
				case 8:
					//Process submenu
					processUserMenuItems(childList[i], tclwriter, indentSize + 1);
					break;
				// Labels draw names from the LABEL counter, separate from the one items use.
				case 32:
					//Add label
					tclwriter.writeLabel(indentSize + 1, "label" + counter[LABEL]++,
							childList[i].getLabel());
					break;
				case 64:
					//Process if menu item
					String cmdType = childList[i].getCmdType();
					String commandType = convertCommandType(cmdType);
					// Restores the "macro:" prefix that getCommandParams stripped; for example,
					// type "CMD/TCL Script" with command "run" is written as server type with
					// "macro:run".
					boolean isMacro = cmdType.equals("CMD/TCL Script");
					String commandStr = (isMacro ?
											"macro:"+childList[i].getCmdStr() :
											childList[i].getCmdStr());

					tclwriter.writeMenuItem(indentSize + 1, "item" + counter[ITEM]++,
							childList[i].getLabel(), childList[i].getStatusItem(),
							childList[i].isUIActive(),
							commandType, commandStr,
							childList[i].getImage(0));
					break;
				case 128:
					//Added separator
					tclwriter.writeSeparator(indentSize + 1, "separator"
							+ counter[SEPARATOR]++);
					break;
				// The first radio item opens one button group, which uses the ITEM counter as
				// well; the group stays open until all of the menu's children are written and is
				// closed after the loop.
				case 3072:
					//Radio button, add button group first
					if (!gotButtonGroup)
					{
						tclwriter.writeObjBegin(indentSize,"GuidoButtonGroup", "bgroup" + counter[ITEM]++);
						gotButtonGroup = true;
					}
					cmdType = childList[i].getCmdType();
					commandType = convertCommandType(cmdType);
					isMacro = cmdType.equals("CMD/TCL Script");
					commandStr = (isMacro ?
							"macro:"+childList[i].getCmdStr() :
							childList[i].getCmdStr());
					//Process it
					tclwriter.writeRadioButtonMenuItem(indentSize+2,
							"item" + counter[ITEM]++,
							childList[i].getLabel(),
							childList[i].getStatusItem(),
							childList[i].isUIActive(),
							childList[i].isSelected(),
							commandType, commandStr);
					break;
				// Check-box items write both state commands, each with its own macro prefix
				// handling.
				case 5120:
					//Check box item
					String cmdType1 = childList[i].getCmdType(0);
					String commandType1 = convertCommandType(cmdType1);
					String commandStr1;
					isMacro = cmdType1.equals("CMD/TCL Script");
					commandStr1 = (isMacro ?
							"macro:"+childList[i].getCmdStr(0) :
							childList[i].getCmdStr(0));

					String cmdType2 = childList[i].getCmdType(1);
					String commandType2 = convertCommandType(cmdType2);
					String commandStr2;
					isMacro = cmdType2.equals("CMD/TCL Script");
					commandStr2 = (isMacro ?
							"macro:"+childList[i].getCmdStr(1) :
							childList[i].getCmdStr(1));

					tclwriter.writeCheckBoxMenuItem(indentSize+1,
							"item" + counter[ITEM]++,
							childList[i].getLabel(),
							childList[i].getStatusItem(),
							childList[i].isUIActive(),
							childList[i].isSelected(),
							commandType1, commandStr1,
							commandType2, commandStr2);
					break;
			}
		}
		if (gotButtonGroup)
			tclwriter.writeObjEnd(indentSize + 1);
		tclwriter.writeObjEnd(indentSize);

	}
	/**
	 * Maps display types back to script keywords. "CMD/TCL Script" and "Function" both become
	 * "server", so only the macro prefix tells them apart; unknown types become "unknown_type".
	 */
	private String convertCommandType(String type)
	{
		String tmp = new String();
		if (type.equals("Client"))
			tmp = "client";
		else if (type.equals("Client Script"))
			tmp = "script";
		else if (type.equals("CMD/TCL Script"))
			tmp = "server";
		else if (type.equals("Function"))
			tmp = "server";
		else if (type.equals("Executable"))
			tmp = "program";
		else
			tmp = "unknown_type";
		return tmp;
	}
	/**
	 * Writes one toolbar's entries one indent deeper. Codes 128, 512, 64 and 1088 map to filler,
	 * script, button and toggle; any other code is skipped.
	 */
	private void processUserToolBarItems(ControlPanelNode thisNode, TclWriter tclwriter, int indentSize) throws IOException
	{
		ControlPanelNode childList[] = getNodeChildList(thisNode);
		String tbName = thisNode.getLabel();

		for (int i=0; i<childList.length; i++)
		{
			//Check type
			int type = childList[i].getDataType();
			switch (type)
			{
				case 128:
					//Add filler
					tclwriter.writeFiller(indentSize + 1, "filler" + counter[FILLER]++, 0.2f);
					break;
				// A script entry writes only its stored path, so the widget is rebuilt by that
				// script.
				case 512:
					tclwriter.writeScript(indentSize + 1, childList[i].getCmdStr());
					break;
				case 64:
					String cmdType = childList[i].getCmdType();
					String commandType = convertCommandType(cmdType);
					boolean isMacro = cmdType.equals("CMD/TCL Script");
					String commandStr = isMacro ?
									"macro:"+childList[i].getCmdStr() :
									childList[i].getCmdStr();
					tclwriter.writeButton(indentSize + 1,
							"button" + counter[BUTTON]++, childList[i].getLabel(),
							commandType, commandStr,
							childList[i].getToolTip(), childList[i].getImage());
					break;
				case 1088:
					String cmdType1 = childList[i].getCmdType(0);
					String cmdType2 = childList[i].getCmdType(1);
					String commandType1 = convertCommandType(cmdType1);
					String commandType2 = convertCommandType(cmdType2);
					boolean isMacro1 = cmdType1.equals("CMD/TCL Script");
					boolean isMacro2 = cmdType2.equals("CMD/TCL Script");
					String commandStr1 = isMacro1 ?
							"macro:"+childList[i].getCmdStr(0) :
							childList[i].getCmdStr(0);
					String commandStr2 = isMacro2 ?
							"macro:"+childList[i].getCmdStr(1) :
							childList[i].getCmdStr(1);
					tclwriter.writeToggleButton(indentSize+1,
							"button"+counter[BUTTON]++, childList[i].getLabel(),
							commandType1, commandType2,
							commandStr1, commandStr2,
							childList[i].getStatusItem(),
							childList[i].isUIActive(),
							childList[i].getToolTip(),
							childList[i].getImage(0), childList[i].getImage(1));
					break;
			}

		}
	}


	private ControlPanelNode[] getNodeChildList(ControlPanelNode thisNode)
	{
		// A null node yields an empty array, so callers loop zero times instead of checking for
		// null.
		if (thisNode == null)
		{
			return new ControlPanelNode[0];
		}
		int childCount = thisNode.getChildCount();
		ControlPanelNode nodeList[] = new ControlPanelNode[childCount];
		for (int i=0; i<childCount; i++)
		{
			nodeList[i] = (ControlPanelNode)thisNode.getChildAt(i);
		}
		return nodeList;
	}

	/**
	 * Initialise GUI components.
	 */

	private void jbInit(String title) throws Exception {

        // Translation handlers replace the text when a translation arrives; without the
        // translation service, the title stays untranslated.
        if (ClientManager.getMLT() != null) {
    		ClientManager.getMLT().registerGuidoTranslation(title, new GuidoMLTHandler() {
    			@Override
    			public void applyTranslatedText(String translatedText) {
    				setTitle(translatedText);
    			}
    		});
        }

		// Setup listener for close changes
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		// With closing disabled, the listener routes the window close through cancelButtonAction,
		// so the unsaved-changes check also applies there.
		addWindowListener(new WindowHandler());

		// Setup GUI properties.
		pnlBase.setLayout(borderLayout1);
		pnlMain.setLayout(gridBagLayout1);
		setDefaultPanelBorder(pnlMain);

		// This is where we set the control buttons w/in the list box.
		btnNew.setMnemonic('N');
		// Each button takes its behaviour from one of the tree's actions; in Swing, setAction also
		// replaces the button text with the action's name, which is why the translations are
		// registered afterwards.
		setDefaultButtonSize(btnNew);
		btnNew.setAction(tree.newAction);
		btnEdit.setMnemonic('E');
		setDefaultButtonSize(btnEdit);
		btnEdit.setAction(tree.editAction);
		btnCut.setMnemonic('T');
		setDefaultButtonSize(btnCut);
		btnCut.setAction(tree.cutAction);
		btnRemove.setMnemonic('D');
		setDefaultButtonSize(btnRemove);
		btnRemove.setAction(tree.deleteAction);
		btnCopy.setMnemonic('C');
		setDefaultButtonSize(btnCopy);
		btnCopy.setAction(tree.copyAction);
		btnPaste.setMnemonic('P');
		setDefaultButtonSize(btnPaste);
		btnPaste.setAction(tree.pasteAction);
		btnMoveUp.setMnemonic('U');
		setDefaultButtonSize(btnMoveUp);
		btnMoveUp.setAction(tree.moveUpAction);
		btnMoveDown.setMnemonic('M');
		setDefaultButtonSize(btnMoveDown);
		btnMoveDown.setAction(tree.moveDownAction);

        if (ClientManager.getMLT() != null) {
    		ClientManager.getMLT().registerGuidoTranslation(btnNew.getCaption(), new GuidoMLTHandler() {
    			@Override
    			public void applyTranslatedText(String translatedText) {
    				btnNew.setCaption(translatedText);
    			}
    		});
    		ClientManager.getMLT().registerGuidoTranslation(btnEdit.getCaption(), new GuidoMLTHandler() {
    			@Override
    			public void applyTranslatedText(String translatedText) {
    				btnEdit.setCaption(translatedText);
    			}
    		});
    		ClientManager.getMLT().registerGuidoTranslation(btnRemove.getCaption(), new GuidoMLTHandler() {
    			@Override
    			public void applyTranslatedText(String translatedText) {
    				btnRemove.setCaption(translatedText);
    			}
    		});
    		ClientManager.getMLT().registerGuidoTranslation(btnCut.getCaption(), new GuidoMLTHandler() {
    			@Override
    			public void applyTranslatedText(String translatedText) {
    				btnCut.setCaption(translatedText);
    			}
    		});
    		ClientManager.getMLT().registerGuidoTranslation(btnCopy.getCaption(), new GuidoMLTHandler() {
    			@Override
    			public void applyTranslatedText(String translatedText) {
    				btnCopy.setCaption(translatedText);
    			}
    		});
    		ClientManager.getMLT().registerGuidoTranslation(btnPaste.getCaption(), new GuidoMLTHandler() {
    			@Override
    			public void applyTranslatedText(String translatedText) {
    				btnPaste.setCaption(translatedText);
    			}
    		});
    		ClientManager.getMLT().registerGuidoTranslation(btnMoveUp.getCaption(), new GuidoMLTHandler() {
    			@Override
    			public void applyTranslatedText(String translatedText) {
    				btnMoveUp.setCaption(translatedText);
    			}
    		});
    		ClientManager.getMLT().registerGuidoTranslation(btnMoveDown.getCaption(), new GuidoMLTHandler() {
    			@Override
    			public void applyTranslatedText(String translatedText) {
    				btnMoveDown.setCaption(translatedText);
    			}
    		});
        }

		// Named styles on the info pane, all derived from plain (Dialog, 11 point); the two icon
		// styles start with empty placeholder icons.
		Style def = StyleContext.getDefaultStyleContext().getStyle(
		StyleContext.DEFAULT_STYLE);
		Style stylePlain = txpInfo.addStyle("plain", def);
		StyleConstants.setFontFamily(stylePlain, "Dialog");
		StyleConstants.setFontSize(stylePlain, 11);
		Style styleBold = txpInfo.addStyle("bold", stylePlain);
		StyleConstants.setBold(styleBold, true);
		Style styleItalic = txpInfo.addStyle("italic", stylePlain);
		StyleConstants.setItalic(styleItalic, true);
		Style styleIcon = txpInfo.addStyle("icon", stylePlain);
		StyleConstants.setAlignment(styleIcon, StyleConstants.ALIGN_CENTER);

		StyleConstants.setIcon(styleIcon, new ImageIcon());
		Style styleIcon2 = txpInfo.addStyle("icon2", stylePlain);
		StyleConstants.setAlignment(styleIcon2, StyleConstants.ALIGN_CENTER);
		StyleConstants.setIcon(styleIcon2, new ImageIcon());

		pnlTree.setLayout(gridBagLayout2);
		pnlTree.setPreferredSize(new Dimension(400, 520));
		pnlControls.setLayout(flowLayout1);
		pnlControls.setPreferredSize(new Dimension(90, 400));
		txpInfo.setText("");
		txpInfo.setEditable(false);
		spnInfo =
			new JScrollPane(txpInfo, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
					JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		spnInfo.setPreferredSize(new Dimension(250, 160));
		getContentPane().add(pnlBase);

		// Setup ESC keyboard action.
		KeyStroke keyESC = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		// Registered on the root pane for the whole window, so ESC reaches cancel from any focused
		// component.
		getRootPane().registerKeyboardAction(new ESCAction(),
				"CANCEL: WHEN_IN_FOCUSED_WINDOW", keyESC,
				JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Without the translation service, the border gets the untranslated title directly.
        if (ClientManager.getMLT() != null) {
    		ClientManager.getMLT().registerGuidoTranslation("Profiles", new GuidoMLTHandler() {
    			@Override
    			public void applyTranslatedText(String translatedText) {
    				pnlProfile.setBorder(BorderFactory.createTitledBorder(translatedText));
    			}
    		});
        }
        else {
        	pnlProfile.setBorder(BorderFactory.createTitledBorder("Profiles"));
        }

		pnlProfile.setLayout(new CentreLineLayout());
		pnlProfile.setPreferredSize(new Dimension(400, 40));

		profileName.setGuidoLabel("Save Profile As");
		profileName.setExclusive(false);
		profileName.setNullAllowed(true);

		DataBuffer buffer = new DataBuffer();
		Integer profiles_size = new Integer(0);
		String currentProfile = "";

		// Fills the profile combo the same way setCustomConfigPath does; a timeout leaves it empty
		// and the current profile as "".
		try {
			ExecServerFunction.exec("GetProfileList", buffer);
			profiles_size = buffer.getIntegerValue("profiles_size");
			currentProfile = buffer.getStringValue("current_profile");
		} catch (TimedOutException except) { }

		// Add each profile
		Enumeration i = buffer.getNameEnumeration();
		for (int Count = 0; Count < profiles_size.intValue(); Count++) {
			String name = (String)i.nextElement();
			if (name != null) {
				profileName.addItem(buffer.getStringValue(name));
			}
		}
		profileName.setCurrentValue(currentProfile);

		defaultProfile.setGuidoLabel("Make default profile");
		// Stored as a string; applyButtonAction treats only "true" as the default-profile choice.
		defaultProfile.setCurrentValue("true");

		pnlProfile.addGuidoObject(profileName);
		pnlProfile.addGuidoObject(defaultProfile);

		// Row weights give the tree most of the height, then the info pane (0.3), then the profile
		// row (0.1).
		pnlTree.add(tree, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(4,
						4, 4, 4), 0, 0));
		pnlTree.add(spnInfo, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.3,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(4,
						4, 4, 4), 0, 0));
		pnlTree.add(pnlProfile, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.1,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(4,
						4, 4, 4), 0, 0));

		pnlMain.add(pnlTree, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(4,
						4, 4, 4), 0, 0));
		pnlMain.add(pnlControls, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
				new Insets(0, 0, 0, 0), 0, 0));

		pnlBase.add(pnlMain, BorderLayout.CENTER);
		pnlBase.add(pnlApplyCancel, BorderLayout.SOUTH);

		// This is where we set the control buttons w/in the list box
		pnlControls.add(btnNew, null);
		pnlControls.add(btnEdit, null);
		pnlControls.add(btnRemove, null);
		JLabel pad1 = new JLabel();
		pad1.setPreferredSize(new Dimension(85, 3));
		pnlControls.add(pad1, null);
		pnlControls.add(btnCut, null);
		pnlControls.add(btnCopy, null);
		pnlControls.add(btnPaste, null);
		JLabel pad2 = new JLabel();
		pad2.setPreferredSize(new Dimension(85, 3));
		pnlControls.add(pad2, null);
		pnlControls.add(btnMoveUp, null);
		pnlControls.add(btnMoveDown, null);
		JLabel pad3 = new JLabel();
		pad3.setPreferredSize(new Dimension(85, 3));
		pnlControls.add(pad3, null);

		// okButton, cancelButton and helpButton exist only after addDefaultButtons, so the
		// listeners must be added after it.
		addDefaultButtons();
		okButton.addActionListener(new ApplyHandler());
		cancelButton.addActionListener(new CancelHandler());
		helpButton.addActionListener(new HelpHandler());
		setDefaultPanelBorder(pnlApplyCancel);
	}

	/**
	 * Closing the window goes through the same unsaved-changes check as Cancel.
	 */
	class WindowHandler extends WindowAdapter {
		@Override
        public void windowClosing(WindowEvent e) {
			cancelButtonAction();
		}
	}

	public class ESCAction implements ActionListener {
		@Override
        public void actionPerformed(ActionEvent e) {
			cancelButtonAction();
		}
	}

	/**
	 * Runs the import flow; its boolean result is dropped.
	 */
	public class ImportAction implements ActionListener {
		@Override
        public void actionPerformed(ActionEvent e) {
			processImportedCustomMenus();
		}
	}


	class ApplyHandler implements ActionListener {
		@Override
        public void actionPerformed(ActionEvent event) {
			applyButtonAction();
		}
	}

	class CancelHandler implements ActionListener {
		@Override
        public void actionPerformed(ActionEvent event) {
			cancelButtonAction();
		}
	}

	class HelpHandler implements ActionListener {
		@Override
        public void actionPerformed(ActionEvent event) {
			helpButtonAction();
		}
	}

	/**
	 * Empty body; saving goes through ApplyHandler and applyButtonAction instead.
	 */
	@Override
    public void tryToApplyFrame() {
	}
}
