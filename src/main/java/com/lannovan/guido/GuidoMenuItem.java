/*
 * Implements a Swing menu item driven from Tcl: the Jacl constructor builds it from a script body,
 * and cmdProc passes each Tcl method call first to the item's own methods, then in turn to shared
 * object, widget, button, callback and context-menu helpers. Setting the caption through
 * setGuidoLabel also sets the mnemonic, applies the text and registers the item for translation.
 * The selected value also serves as the action command, and changing it fires dependency events
 * through the item's GuidoEventHandler. As a status item it is registered under a key with the
 * client manager, and status updates rewrite its caption or selection on the Swing event thread.
 * guidoObjectCleanup unregisters it and drops its references.
 */
package com.lannovan.guido;

import com.lannovan.client.ClientManager;
import com.lannovan.client.StatusItem;
import com.lannovan.gui.SwingTools;
import com.lannovan.gui.UIActivationListener;
import com.lannovan.gui.UIActiveManager;
import com.lannovan.mlt.GuidoMLTHandler;
import com.lannovan.util.StringUtils;
import com.lannovan.util.TclUtils;

import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

public class GuidoMenuItem extends JMenuItem implements Command, GuidoButtonWidget, Configurable, Commandable, GuidoMLTHandler, StatusItem, UIActivationListener, GuidoContextMenuItem {
    private GuidoLabel label = null;
    private GuidoEventHandler guidoEventHandler = null;
    /**
     * Guards setDependent so the item-state listener is added once, however many dependents are
     * attached.
     */
    private boolean dependentSet = false;
    private GuidoAncestry ancestry = null;
    Object layoutConstraint = null;
    private boolean validated = false;
    private GuidoValidation validation = null;
    private String selectedValue = null;
    private GuidoCommandList commandList = null;
    private boolean hasCommand = false;
    /**
     * Context string kept for context-menu handling; this class only stores and returns it.
     */
    private String menuContext = null;
    protected GuidoListener guidoListener = null;
    public String procName = null;
    /**
     * Defaults to 1 until setButtonPriority changes it.
     */
    private int buttonPriority = 1;
    private GuidoWidgetData m_widgetData = null;

    /**
     * When addListeners is false, neither the validation listener nor the action handler is
     * attached, so clicks neither validate nor run commands. The event handler, command list and
     * validation object are still created because other methods use them without null checks.
     */
    public GuidoMenuItem(boolean addListeners) {
        m_widgetData = new GuidoWidgetData();
        label = null;
        dependentSet = false;
        validated = true;
        guidoEventHandler = new GuidoEventHandler(this);
        commandList = new GuidoCommandList(this);
        validation = new GuidoValidation(this);

        // allow not setting of listeners in case of cloning
        if (addListeners) {
            // Validation is added before the action handler.
            addActionListener(validation);
            addActionListener(new GuidoActionHandler(this));
        }
    }

    public GuidoMenuItem() {
        this(true);
    }

    public GuidoMenuItem(Interp interp, String name, TclObject body) throws TclException {
        this();
        GuidoObjectHelper.jaclConstructor(this, interp, name, body);
        
        // Uses the action command as the lookup key for a user-defined shortcut. An empty string
        // means none is customised, and then the accelerator is left alone.
        String key_string = ClientManager.getCustomisedKeyForFunction(this.getActionCommand());
        if (!key_string.equals("")) {
            this.setAccelerator(KeyStroke.getKeyStroke(key_string));
        }
    }

    @Override
    public String toString() {
        StringBuffer details = new StringBuffer();
        details.append("(" + this.getClass().getName() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		details.append("["); //$NON-NLS-1$
		details.append(paramString());
		details.append("]"); //$NON-NLS-1$
        return details.toString();
    }

	public String paramString() {
        StringBuffer params = new StringBuffer();
        params.append("name=" + getName()); //$NON-NLS-1$
		return params.toString();
    }

    public GuidoWidgetData getWidgetData() {
        return m_widgetData;
    }

    public GuidoCommandList getCommands() {
        return commandList;
    }

    /* 
     * Command processor for this menu item.
     * Tries the menu item methods first, then the methods shared
     * with other Guido objects; anything not handled here
     * raises GuidoUnknownMethodException.
     */
    public void cmdProc(Interp interp, TclObject argv[]) throws TclException {
        // Assumes argv holds at least the object name and the method name.
        argv[0].toString();
        String cmd = argv[1].toString();
        boolean processed;

        // The item's own methods are tried first, so they take precedence over any helper that
        // handles a method of the same name.
        processed = processMenuItemMethods(interp, argv);
        if (processed) {
            return ;
        }

        // process commands common to many objects
        processed = GuidoObjectHelper.processObjectMethods(interp, argv, this);
        if (processed) {
            return ;
        }

        processed = GuidoWidgetHelper.processWidgetMethods(interp, argv, this);
        if (processed) {
            return ;
        }

        processed = GuidoWidgetHelper.processButtonMethods(interp, argv, this);
        if (processed) {
            return ;
        }

        processed = GuidoEventHandler.processCallbackMethods(interp, argv, this);
        if (processed) {
            return ;
        }

        processed = GuidoContextMenu.processContextMenuItemMethods(this, interp, argv);
        if (processed) {
            return ;
        }

        throw new GuidoUnknownMethodException(interp, "GuidoMenuItem", getName(), cmd);

    }

    public com.lannovan.guido.GuidoObject getObject() {
        return GuidoObjectHelper.getObject(this);
    }

    public String getProcName() {
        return GuidoObjectHelper.getProcName(this);
    }

    public String getType_2() {
        return GuidoObjectHelper.getType(this);
    }

    /**
     * Only the first '&' is considered. For "&File" the '&' is at index 0 and is followed by 'F',
     * so the text becomes "File" and 'F' is the mnemonic. For "A& B" the '&' is followed by a
     * blank, so the text stays "A& B". For "Save &" the '&' is the last character, so it is
     * removed and no mnemonic is set because nothing follows it.
     */
    public void setGuidoLabel(String text) {
        label = new GuidoLabel(text);
        // The label is marked as not translated. Translation is registered for the menu item
        // itself further down.
        label.setNoMLT(true);

        // Strip the '&' marker and use the following character as mnemonic
        int index = 0;
        if ((index = text.indexOf('&')) != -1) {
            if ((text.length() != (index + 1)) && (text.charAt(index+1) == ' ')) {
                // no mnemonics on blanks
            } else {
                String beginText = text.substring(0, index);
                String endText = text.substring(index+1, text.length());
                text = beginText+endText;
                if (endText.length() >= 1) {
                    // After the '&' is removed, the character that followed it has moved back to
                    // index, so charAt(index) is that character.
                    setMnemonic(text.charAt(index));
                }
            }
        }

        // Do Internationalisation if required
        applyTranslatedText(text);

        // Registration is skipped when no translation manager is present.
        if (ClientManager.getMLT() != null) {
            ClientManager.getMLT().registerGuidoTranslation(text, this);
        }
    }

    public GuidoLabel getGuidoLabel() {
        return label;
    }

    public String getLabelText() {
        return GuidoObjectHelper.getLabelText(this);
    }

    public String getLabelMLTKey() {
        return GuidoObjectHelper.getLabelMLTKey(this);
    }

    public void setWidthBaseChar(double x) {
        GuidoObjectHelper.setWidthBaseChar(this, x);
    }

    public double getWidthBaseChar() {
        return GuidoObjectHelper.getWidthBaseChar(this);
    }

    public void setHeightBaseChar(double y) {
        GuidoObjectHelper.setHeightBaseChar(this, y);
    }

    public double getHeightBaseChar() {
        return GuidoObjectHelper.getHeightBaseChar(this);
    }

    public void setFontStyle(String style) {
        GuidoObjectHelper.setFontStyle(this, style);
    }

    public String getFontStyle() {
        return GuidoObjectHelper.getFontStyle(this);
    }

    public String getLayoutConstraint() {
        return (String) layoutConstraint;
    }

    public void setLayoutConstraint(Object constraint) {
        layoutConstraint = constraint;
    }

    public JToolTip createToolTip() {
        return GuidoObjectHelper.createToolTip(this);
    }

    public Point getToolTipLocation(MouseEvent me) {
        return GuidoObjectHelper.getToolTipLocation(this, me);
    }

    public String getToolTipText() {
        return GuidoObjectHelper.getToolTipText(this, super.getToolTipText());
    }

    public String getToolTipText(MouseEvent me) {
        return GuidoObjectHelper.getToolTipText(this, super.getToolTipText());
    }

    public void setInputAllowed(boolean b) {
        GuidoObjectHelper.setInputAllowed(this, b);
    }

    public boolean isInputAllowed() {
        return GuidoObjectHelper.isInputAllowed(this);
    }

    /**
     * Each call adds the dependent's dependency listener to this item, so attaching the same
     * dependent twice registers it twice.
     */
    public void setDependent(java.lang.Object obj) {
        if (!dependentSet) {
            addItemListener(new MenuItemListener());
            dependentSet = true;
        }

        if (obj instanceof GuidoObject) {
            addGuidoListener(((GuidoUIObject)obj).getGuidoEventHandler().getGuidoDependencyListener());
        }
    }

    public void addGuidoListener(GuidoEventListener l) {
        guidoEventHandler.addGuidoListener(l);
    }

    public void removeGuidoListener(GuidoEventListener l) {
        guidoEventHandler.removeGuidoListener(l);
    }

    public void fireGuidoActionEvent(String type) {
        guidoEventHandler.fireGuidoActionEvent(type);
    }

    public void fireGuidoDependencyEvent() {
        guidoEventHandler.fireGuidoDependencyEvent();
    }

    public void fireGuidoValidationEvent() {
        guidoEventHandler.fireGuidoValidationEvent();
    }

    public GuidoEventHandler getGuidoEventHandler() {
        return guidoEventHandler;
    }

    /**
     * Created lazily on first use and reused afterwards. Cleanup disposes of it and resets it to
     * null.
     */
    public Ancestry getAncestry() {
        if (ancestry == null) {
            ancestry = new com.lannovan.guido.GuidoAncestry(this);
        }

        return ancestry;
    }

    /**
     * The event handler is replaced by whatever its cleanup returns rather than simply nulled. The
     * item then leaves the status registry and the UI-active registry before its label, ancestry,
     * validation and command list are released. Clearing validation.widget breaks the validator's
     * back-reference to this item.
     */
    public void guidoObjectCleanup() {
        GuidoObjectHelper.guidoObjectCleanup(this);

        if (guidoEventHandler != null) {
            guidoEventHandler = guidoEventHandler.cleanup();
        }

        if (statusItemKey != null) {
            ClientManager.getSharedInstance().unRegisterStatusItem(statusItemKey, this);
        }
        if (isUIActive) {
            setUIActive(false);
        }
        if (label != null) {
            label.guidoObjectCleanup();
            label = null;
        }

        if (ancestry != null) {
            ancestry.dispose();
            ancestry = null;
        }

        layoutConstraint = null;

        if (validation != null) {
            validation.widget = null;
            validation = null;
        }

        if (commandList != null) {
            commandList.guidoObjectCleanup();
            commandList = null;
        }
        guidoListener = null;
    }

    /**
     * Falls back to the component name when no selected value has been set.
     */
    public String getCurrentValue() {
        String result;
        if (selectedValue != null) {
            result = selectedValue;
        }
        else {
            result = getName();
        }
        return result;
    }

    /**
     * Dependency listeners fire only when the new value differs from the stored selected value, so
     * repeating the same value causes no event.
     */
    public void setCurrentValue(String value) {
        if (!StringUtils.equals(getSelectedValue(), value)) {
            setSelectedValue(value);
            fireGuidoDependencyEvent();
        }
    }

    public void setValidated(boolean flag) {
        validated = flag;
    }

    public boolean isValidated() {
        return validated;
    }

    public GuidoValidation getValidation() {
        return validation;
    }

    /**
     * When input is not allowed, the item counts as valid without running validation. Otherwise
     * the result is whatever validate left in the validated flag.
     */
    public boolean isGuidoValid() {
        if (isInputAllowed()) {
            getValidation().validate(getCurrentValue());
        }
        else {
            setValidated(true);
        }
        return isValidated();
    }

    public void setButtonPriority(int priority) {
        buttonPriority = priority;
    }

    public int getButtonPriority() {
        return buttonPriority;
    }

    /**
     * Goes through setGuidoLabel, so an '&' in the caption is treated as a mnemonic marker and is
     * removed from the displayed text.
     */
    public void setCaption(String text) {
        setGuidoLabel(text);
    }
    
    public String getCaption() {
    	return getText();
    }

    /**
     * The value must be non-null. The selected value also becomes the action command, which
     * replaces any command set through addCommand or setCommand.
     */
    public void setSelectedValue(String value) {
        selectedValue = new String(value);
        this.setActionCommand(value);
    }

    public String getSelectedValue() {
        return selectedValue;
    }

    public void setUnselectedValue(String value) {

    }

    public String getUnselectedValue() {
        return null;
    }

    public void readConfig(BufferedReader in) throws IOException {
    }

    /**
     * Writes the caption as -label, then the status prefix and key only when they are set.
     */
    public void writeConfig(PrintWriter out, int indent) throws IOException {
		GuidoConfigTools.printlnDQ(out, indent, "-label", this.getCaption()); //$NON-NLS-1$
		if(statusItemPrefix != null){
			GuidoConfigTools.printlnDQ(out, indent, "-status_item_prefix", statusItemPrefix);  //$NON-NLS-1$
		}				
		if( statusItemKey != null ){
			GuidoConfigTools.printlnDQ(out, indent, "-status_item", statusItemKey);  //$NON-NLS-1$
		}
    }

    public void applyTranslatedText(String text) {
        // setText is bracketed by SwingTools begin/end calls so SwingTools can act around the
        // change to the menu text.
        SwingTools.beginChangeMenuText(this);
        setText(text);
        SwingTools.endChangeMenuText(this);
    }

    private boolean isUIActive = false;

    /**
     * The flag and the UIActiveManager registration are changed together. Cleanup relies on the
     * flag to know whether deregistration is needed.
     */
    public void setUIActive(boolean b) {
        isUIActive = b;
        if (b) {
            UIActiveManager.registerComponent(this);
        }
        else {
            UIActiveManager.deregisterComponent(this);
        }
    }

    public boolean getUIActive() {
        return isUIActive;
    }

    /**
     * Returns false for any method not listed here so that cmdProc goes on to the shared helpers.
     * Signature errors throw before any state changes.
     */
    private boolean processMenuItemMethods(Interp interp, TclObject argv[])  throws TclException {
        boolean processed = true;

        argv[0].toString();
        String cmd = argv[1].toString();

        if (cmd.equals("addCommand")) { //$NON-NLS-1$
            // Only the first addCommand takes effect. Later calls return as processed but do
            // nothing, while setCommand always replaces the command.
            if (!hasCommand) {
                if (argv.length < 3) {
                    throw new GuidoInvalidSignatureException(interp, "addCommand",  //$NON-NLS-1$
                            getType_2(), getName(), Guido.getMethodSignature("addCommand")); //$NON-NLS-1$
                }
                // The command is built from all arguments from index 2 onward and is stored both
                // in the command list and as the Swing action command.
                String command = TclUtils.objectArrayToString(argv, 2);
                getCommands().add(command);
                setActionCommand(command);
                // For the form "addCommand action Name", the name in argv[3] also becomes the
                // caption and the node action.
                if ("action".equals(argv[2].toString())) {
                    assert(argv.length == 4);
                    String actionName = argv[3].toString();
                    setCaption(actionName);
                    setNodeAction(actionName);
                }
                hasCommand = true;
            }
        } else if (cmd.equals("setCommand")) { //$NON-NLS-1$
            if (argv.length < 3) {
                throw new GuidoInvalidSignatureException(interp, "setCommand",  //$NON-NLS-1$
                        getType_2(), getName(), Guido.getMethodSignature("setCommand")); //$NON-NLS-1$
            }
            String command = TclUtils.objectArrayToString(argv, 2);
            // Clears the list first, so after setCommand exactly one command is held.
            getCommands().clear();
            getCommands().add(command);
            setActionCommand(command);
            if ("action".equals(argv[2].toString())) {
                assert(argv.length == 4);
                String actionName = argv[3].toString();
                setCaption(actionName);
                setNodeAction(actionName);
            }
            hasCommand = true;
        } else if (cmd.equals("setStatusItem")) { //$NON-NLS-1$
			if (argv.length != 3) { throw new GuidoInvalidSignatureException(interp, "setStatusItem", getType_2(), getName(), Guido.getMethodSignature("setStatusItem")); } //$NON-NLS-1$ //$NON-NLS-2$
			setStatusItem(argv[2].toString());
		} else if (cmd.equals("setStatusItemPrefix")) { //$NON-NLS-1$
			if (argv.length != 3) { throw new GuidoInvalidSignatureException(interp, "setStatusItemPrefix", getType_2(), getName(), Guido.getMethodSignature("setStatusItemPrefix")); } //$NON-NLS-1$ //$NON-NLS-2$
			setStatusItemPrefix(argv[2].toString());
		} else if (cmd.equals("setUIActive")) { //$NON-NLS-1$
            // Without an argument, setUIActive activates. With one, the argument is parsed as a
            // boolean.
            if (argv.length == 3) {
                setUIActive(Guido.stringToBoolean(interp, argv[2].toString()));
            } else if (argv.length == 2) {
                setUIActive(true);
            } else {
                throw new GuidoInvalidSignatureException(interp, "setUIActive",  //$NON-NLS-1$
                        getType_2(), getName(), Guido.getMethodSignature("setUIActive")); //$NON-NLS-1$
            }
		} else {
            processed = false;
        }

        return processed;
    }

    private String nodeAction;
    private void setNodeAction(String action) {
        nodeAction = action;
    }

    public String getNodeAction() {
        return nodeAction;
    }

    /**
     * Attached through setDependent. Any selection change of the item fires a dependency event to
     * the registered dependents.
     */
    class MenuItemListener implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            fireGuidoDependencyEvent();
        }
    }

    /**
     * @see com.lannovan.client.StatusItem#updateStatus(String, String)
     */
    public void updateStatus(String key, final String value) {
    	// The work is queued on the Swing event thread, so the item changes after this method
    	// returns. Flag mode takes precedence over prefix mode, which takes precedence over plain
    	// caption replacement.
    	SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (statusItemFlag) {
					// Matching is a case-insensitive substring test: for value "Connected" and
					// statusItemValue "connect" the item becomes selected. Flag mode needs
					// statusItemValue, which only the two- and three-argument setStatusItem forms
					// set.
					setSelected(value.toLowerCase().indexOf(statusItemValue.toLowerCase()) != -1);
					
					// fix icon if in menu bar: only a top level menu ancestor gets the icon
					GuidoObject object = getAncestry().getAncestor();
					if (object != null && object instanceof GuidoMenu) {
						GuidoMenu menu = (GuidoMenu)object;
						menu.setIcon(getIcon());
					}
					
				} else if (statusItemPrefix != null) { //prefix
					//prefix goes in front of the new value
					setCaption(statusItemPrefix + value);
				} else { //default behaviour
					setCaption(value);
				}
			}
    	});
    }

    /**
     * @see com.lannovan.client.StatusItem#clearStatus(String)
     */
    public void clearStatus(String key) {
    	// Clears the item in the same three modes as updateStatus, also deferred to the event
    	// thread: deselects it, or shows just the prefix, or empties the caption.
    	SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (statusItemFlag) {
					setSelected(false);
				} else if (statusItemPrefix != null) {
		    		//we just set it to prefix
					setCaption(statusItemPrefix);				
				} else {
			    	//default behaviour
					setCaption("");
				}
			}
    	});
    }

    private String statusItemPrefix = null;
    private String statusItemValue = null;
    private String statusItemKey = null;
    private boolean statusItemFlag = false;

    /**
     * Only the key is stored, so updates use prefix or default caption mode unless the flag and
     * value are set through the other forms.
     */
    void setStatusItem(String key) {
		statusItemKey = key;
		ClientManager.getSharedInstance().registerStatusItem(key, this);
    }

    void setStatusItem(String key, String value) {
    	statusItemKey = key;
    	statusItemValue = value;
    	ClientManager.getSharedInstance().registerStatusItem(key, this);
    }

    /**
     * Registration happens inside the two-argument call before the flag is set.
     */
    void setStatusItem(String key, String value, boolean flag) {
    	setStatusItem(key, value);
    	statusItemFlag = flag;
    }
    
    void setStatusItemPrefix(String statusItemPrefix) {
        this.statusItemPrefix = statusItemPrefix;
    }

    public String getStatusItem() {
        return statusItemKey;
    }

    /**
     * Free-form per-item properties. A later put with the same key replaces the earlier value.
     */
    private Map<String, Object> guido_properties = new HashMap<String, Object>();

    public void setGuidoProperty(String key, Object value) {
        guido_properties.put(key, value);
    }

    public Object getGuidoProperty(String key) {
        return guido_properties.get(key);
    }

    public void clearGuidoProperties() {
        guido_properties.clear();
    }

    public void setContext(String context) {
        menuContext = context;
    }

    public String getContext() {
        return menuContext;
    }

    /**
     * The copy gets new listeners and shares the action, text, icon, action command and hasCommand
     * flag. Its command list, label, selected value and status binding start fresh.
     */
    public GuidoMenuItem clone() {
        GuidoMenuItem m = new GuidoMenuItem(true);
        m.setAction(this.getAction());
        m.setText(this.getText());
        m.setIcon(this.getIcon());
        m.setActionCommand(this.getActionCommand());
        m.hasCommand = this.hasCommand;
        return m;
    }
}
