/*
 * Makes a Swing toolbar button that Tcl scripts drive through Jacl. cmdProc reads the method name
 * from argv[1] and offers the call to a chain of handlers: the button's own methods in
 * processOtherButtonMethods come first, then the shared object, callback, widget and button
 * helpers. The constructor wires action listeners so that a click fires Guido action and
 * dependency events, runs validation and runs the command handler. The button can also act as a
 * status item: setStatusItem registers it under a key, updateStatus then sets its selected state
 * from incoming values, and guidoObjectCleanup unregisters it.
 */
package com.lannovan.guido;

import com.lannovan.gui.Messager;
import com.lannovan.util.StringUtils;
import com.lannovan.util.TclUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * @method addCommand obj args
 * @method setCommand obj args
 * @method setLegacyButton obj
 * @method setStatusItem obj key value
 * @method buttonBorder obj flag
 * 
 */
public class GuidoToolbarButton extends com.jidesoft.swing.JideButton implements tcl.lang.Command,
		com.lannovan.guido.GuidoButtonWidget, com.lannovan.guido.GuidoLegacyCallbackWidget, com.lannovan.guido.Commandable,
		com.lannovan.mlt.GuidoMLTHandler, com.lannovan.client.StatusItem, com.lannovan.guido.Configurable
{

	/**
	 * The action listeners are added in a fixed sequence: Guido event firing, then validation,
	 * then the command handler. validated starts true, so the button reports itself valid until
	 * something clears the flag.
	 */
	public GuidoToolbarButton() {
		super();
		m_widgetData = new GuidoWidgetData();;
		label = null;
		dependentSet = false;
		validated = true;
		guidoEventHandler = new GuidoEventHandler(this);
		this.addActionListener(new ButtonActionListener());
		validation = new GuidoValidation(this);
		addActionListener(validation);
		commandList = new GuidoCommandList(this);
		addActionListener(new GuidoActionHandler(this));

		// Focus help shows the tooltip of the enclosing form, not the button's own tooltip. It
		// appears only when help display is switched on and the form text is non-empty.
		this.addFocusListener(new java.awt.event.FocusListener() {
			public void focusGained(java.awt.event.FocusEvent e) {
				if (com.lannovan.gui.Messager.getHelpDisplayed()) {
					if (Guido.getForm(GuidoToolbarButton.this) != null) {
						String help = Guido.getForm(GuidoToolbarButton.this).getToolTipText();
						if (help != null && help.length() > 0) {
							Messager.showHelp(help);
						}
					}
				}
			}

			public void focusLost(java.awt.event.FocusEvent e) {
			}
		});
	}

	/**
	 * Runs the no-argument constructor first, so the listeners and helpers exist before
	 * jaclConstructor evaluates the Tcl body.
	 */
	public GuidoToolbarButton(Interp interp, String name, TclObject body) throws TclException {
		this();
		GuidoObjectHelper.jaclConstructor(this, interp, name, body);
	}

	/**
	 * Gives text of the form "(com.lannovan.guido.GuidoToolbarButton)[name=save]" for a button
	 * named save.
	 */
	public String toString() {
		StringBuffer details = new StringBuffer();
		details.append("(" + getClass().getName() + ")");
		details.append("[");
		details.append(paramString());
		details.append("]");
		return details.toString();
	}

	public String paramString() {
		StringBuffer params = new StringBuffer();
		params.append("name=" + getName());
		return params.toString();
	}

	public GuidoWidgetData getWidgetData() {
		return m_widgetData;
	}

	public void setLegacyButton(boolean flag) {
		legacyButton = flag;
	}

	public boolean isLegacyButton() {
		return legacyButton;
	}

	public GuidoCommandList getCommands() {
		return commandList;
	}

	// tcl.lang.Command implementation

	public void cmdProc(Interp interp, TclObject[] argv) throws TclException {
		// argv must hold at least the object and the method name. The first handler that returns
		// true ends dispatch, so a button method such as setCommand shadows any helper method with
		// the same name. A name that no handler claims raises an unknown-method error reported
		// under the type GuidoButton.
		String objectClass = argv[0].toString();
		String cmd = argv[1].toString();
		if (processOtherButtonMethods(interp, argv)) {
			return;
		}
		if (GuidoObjectHelper.processObjectMethods(interp, argv, this)) {
			return;
		}
		if (GuidoObjectHelper.processLegacyCallbackMethods(interp, argv, this)) {
			return;
		}
		if (GuidoWidgetHelper.processWidgetMethods(interp, argv, this)) {
			return;
		}
		if (GuidoEventHandler.processCallbackMethods(interp, argv, this)) {
			return;
		}
		if (GuidoWidgetHelper.processButtonMethods(interp, argv, this)) {
			return;
		}

		throw new GuidoUnknownMethodException(interp, "GuidoButton", getName(), cmd);
	}

	/**
	 * Reads nothing, so the values that writeConfig emits are not restored through this path.
	 */
	public void readConfig(BufferedReader in) throws IOException {
	}

	/**
	 * Writes -caption and -icon every time, and -status_item only after setStatusItem has set a key.
	 */
	public void writeConfig(PrintWriter out, int indent) throws IOException {
		GuidoConfigTools.printlnDQ(out, indent, "-caption", getCaption());
		if (statusItemKey != null) {
			// Writes the key and the value as two values on one -status_item line.
			GuidoConfigTools.printlnDQ(out, indent, "-status_item", statusItemKey, statusItemValue);
		}
		String iconName = GuidoObjectHelper.getIconName(this);
		GuidoConfigTools.printlnDQ(out, indent, "-icon", iconName);
	}

	public void setButtonPriority(int priority) {
		buttonPriority = priority;
	}

	public int getButtonPriority() {
		return buttonPriority;
	}

	/**
	 * When a translation service is present, the text is registered with it, and this button is
	 * passed as the handler that implements applyTranslatedText. Otherwise the text is shown
	 * immediately.
	 */
	public void setCaption(String text) {
		if (com.lannovan.client.ClientManager.getMLT() != null) {
			com.lannovan.client.ClientManager.getMLT().registerGuidoTranslation(text, this);
		} else {
			applyTranslatedText(text);
		}
	}

	public String getCaption() {
		return this.getText();
	}

	// GuidoButton implementation

	public void setSelectedValue(String value) {
		// Copies the value and also makes it the action command, so a later addCommand or
		// setCommand replaces that command. A null value throws, because new String(null) fails.
		selectedValue = new String(value);
		this.setActionCommand(selectedValue);
	}

	public String getSelectedValue() {
		return selectedValue;
	}

	/**
	 * The unselected value is discarded; getUnselectedValue always answers null.
	 */
	public void setUnselectedValue(String value) {
	}

	public String getUnselectedValue() {
		return null;
	}

	// GuidoObject implementation

	public String getCurrentValue() {
		// Falls back to the component name until setSelectedValue has stored a value.
		return (selectedValue == null) ? getName() : selectedValue;
	}

	public void setCurrentValue(String value) {
		// Fires a dependency event only when the value actually changes, so setting the same value
		// twice notifies dependents once.
		if (!StringUtils.equals(getSelectedValue(), value)) {
			setSelectedValue(value);
			fireGuidoDependencyEvent();
		}
	}

	// GuidoValidatedObject implementation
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
	 * A button that does not allow input always counts as valid. Otherwise the validator is run on
	 * the current value, and the stored validated flag is what gets returned.
	 */
	public boolean isGuidoValid() {
		if (isInputAllowed()) {
			if (getValidation().validate(getCurrentValue())) {
				setValidated(validated);
			}
			return validated;
		} else {
			return true;
		}
	}

	public GuidoObject getObject() {
		return GuidoObjectHelper.getObject(this);
	}

	public String getProcName() {
		return GuidoObjectHelper.getProcName(this);
	}

	public String getType_2() {
		return GuidoObjectHelper.getType(this);
	}

	public void setGuidoLabel(String newLabel) {
		label = GuidoObjectHelper.setGuidoLabel(this, newLabel);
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

	/**
	 * Character-based sizing is ignored here; both getters always return 1.0.
	 */
	public void setWidthBaseChar(double x) {
	}

	public double getWidthBaseChar() {
		return 1.0;
	}

	public void setHeightBaseChar(double y) {
	}

	public double getHeightBaseChar() {
		return 1.0;
	}

	/**
	 * With an icon, each side is raised to at least 20 and the button becomes a square of the
	 * larger side plus 2. For example, a 16x24 icon becomes 20x24, giving 26x26. Without an icon
	 * the superclass size is kept.
	 */
	public java.awt.Dimension getPreferredSize() {
		java.awt.Dimension d = super.getPreferredSize();
		javax.swing.Icon icon = getIcon();
		if (icon != null) {
			int iconWide = icon.getIconWidth();
			int iconHigh = icon.getIconHeight();
			if (iconWide < 20) {
				iconWide = 20;
			}
			if (iconHigh < 20) {
				iconHigh = 20;
			}
			int buttonSize = Math.max(iconWide, iconHigh);
			d = new java.awt.Dimension(buttonSize + 2, buttonSize + 2);
		}
		return d;
	}

	public void setFontStyle(String style) {
		GuidoObjectHelper.setFontStyle(this, style);
	}

	public String getFontStyle() {
		return GuidoObjectHelper.getFontStyle(this);
	}

	/**
	 * The field is stored as Object, but getLayoutConstraint casts it to String, so reading back a
	 * non-String constraint throws ClassCastException.
	 */
	Object layoutConstraint = null;

	public String getLayoutConstraint() {
		return (String) layoutConstraint;
	}

	public void setLayoutConstraint(Object constraint) {
		layoutConstraint = constraint;
	}

	// JComponent implementation

	public javax.swing.JToolTip createToolTip() {
		return GuidoObjectHelper.createToolTip(this);
	}

	public java.awt.Point getToolTipLocation(java.awt.event.MouseEvent me) {
		return GuidoObjectHelper.getToolTipLocation(this, me);
	}

	/**
	 * A null text is ignored and the previous tooltip stays. When the client manager has a key
	 * string for the current action command, it is appended: text Save with key string K becomes
	 * "Save (K)".
	 */
	public void setToolTipText(String text) {
		if (text != null) {
			String key_string = com.lannovan.client.ClientManager.getCustomisedKeyForFunction(this.getActionCommand());
			if (!key_string.equals("")) {
				super.setToolTipText(text + " (" + key_string + ")");
			} else {
				super.setToolTipText(text);
			}
		}
	}

	public String getToolTipText() {
		return GuidoObjectHelper.getToolTipText(this, super.getToolTipText());
	}

	/**
	 * The mouse event is not used; the result is the same as getToolTipText().
	 */
	public String getToolTipText(java.awt.event.MouseEvent me) {
		return GuidoObjectHelper.getToolTipText(this, super.getToolTipText());
	}

	public void setInputAllowed(boolean b) {
		GuidoObjectHelper.setInputAllowed(this, b);
	}

	public boolean isInputAllowed() {
		return GuidoObjectHelper.isInputAllowed(this);
	}

	/**
	 * dependentSet never goes back to false, so after any dependent is added every click also
	 * fires a dependency event. The argument is tested as GuidoObject but cast to GuidoUIObject to
	 * reach its dependency listener.
	 */
	public void setDependent(Object obj) {
		if (!dependentSet) {
			dependentSet = true;
		}
		if (obj instanceof GuidoObject) {
			addGuidoListener(((GuidoUIObject) obj).getGuidoEventHandler().getGuidoDependencyListener());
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
	 * The ancestry is built on first request and reused afterwards.
	 */
	public Ancestry getAncestry() {
		if (ancestry == null) {
			ancestry = new GuidoAncestry(this);
		}
		return ancestry;
	}

	/**
	 * The event handler field is replaced by whatever cleanup() returns. The status item is
	 * unregistered only if setStatusItem has stored a key.
	 */
	public void guidoObjectCleanup() {
		GuidoObjectHelper.guidoObjectCleanup(this);
		if (guidoEventHandler != null) {
			guidoEventHandler = guidoEventHandler.cleanup();
		}
		if (statusItemKey != null) {
			com.lannovan.client.ClientManager.getSharedInstance().unRegisterStatusItem(statusItemKey, this);
		}
	}

	// LegacyCallback Implementation

	public void setLegacyAction(boolean flag) {
		legacyAction = flag;
	}

	public boolean getLegacyAction() {
		return legacyAction;
	}

	public void setLegacyDependency(boolean flag) {
		legacyDependency = flag;
	}

	public boolean getLegacyDependency() {
		return legacyDependency;
	}

	public void setLegacyValidation(boolean flag) {
		legacyValidation = flag;
	}

	public boolean getLegacyValidation() {
		return legacyValidation;
	}

	public void setLegacyFocusGainedAction(boolean flag) {
		legacyFocusGainedAction = flag;
	}

	public boolean getLegacyFocusGainedAction() {
		return legacyFocusGainedAction;
	}

	public void setLegacyFocusLostAction(boolean flag) {
		legacyFocusLostAction = flag;
	}

	public boolean getLegacyFocusLostAction() {
		return legacyFocusLostAction;
	}

	/**
	 * Interface to set the translated text.
	 */
	public void applyTranslatedText(String text) {
		this.setText(text);
	}

	// Guido internals...

	private com.lannovan.guido.GuidoLabel label;

	private com.lannovan.guido.GuidoEventHandler guidoEventHandler;

	private boolean dependentSet;

	private com.lannovan.guido.GuidoAncestry ancestry;

	private boolean validated;

	private com.lannovan.guido.GuidoValidation validation;

	private String selectedValue;

	private com.lannovan.guido.GuidoCommandList commandList;

	private boolean hasCommand;

	private boolean legacyButton;

	private boolean legacyAction;

	private boolean legacyDependency;

	private boolean legacyValidation;

	private boolean legacyFocusGainedAction;

	private boolean legacyFocusLostAction;

	private String statusValue = "";

	private int buttonPriority = 1;

	private GuidoWidgetData m_widgetData;

	/**
	 * Every click fires a valueChanged action event. The dependency event is added only once
	 * setDependent has been called.
	 */
	class ButtonActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e) {
			fireGuidoActionEvent("valueChanged");
			if (dependentSet) {
				fireGuidoDependencyEvent();
			}
		}
	}

	/**
	 * Returns true whenever the method name matches, even when the call changes nothing, so the
	 * caller stops dispatching.
	 */
	private boolean processOtherButtonMethods(Interp interp, TclObject[] argv) throws TclException {
		boolean processed = true;
		String objectClass = argv[0].toString();
		String cmd = argv[1].toString();

		if (cmd.equals("addCommand")) {
			// Only the first addCommand, or an earlier setCommand, takes effect. Later addCommand
			// calls are silently ignored but still count as handled.
			if (!hasCommand) {
				if (argv.length < 3) {
					throw new GuidoInvalidSignatureException(interp, "addCommand", getType_2(), getName(), Guido
							.getMethodSignature("addCommand"));
				}
				// Every argument from index 2 onward is joined into one command string, which is
				// stored in the command list and used as the action command.
				String command = TclUtils.objectArrayToString(argv, 2);
				getCommands().add(command);
				setActionCommand(command);
				hasCommand = true;
			}
		} else if (cmd.equals("setCommand")) {
			if (argv.length < 3) {
				throw new GuidoInvalidSignatureException(interp, "addCommand", getType_2(), getName(), Guido
						.getMethodSignature("addCommand"));
			}
			String command = TclUtils.objectArrayToString(argv, 2);
			// Clears the list before adding, so setCommand replaces any earlier command instead of
			// being ignored as addCommand would be.
			getCommands().clear();
			getCommands().add(command);
			setActionCommand(command);
			hasCommand = true;

		} else if (cmd.equals("setLegacyButton")) {
			// Takes no argument and only ever switches legacy mode on; this dispatcher has no Tcl
			// method to turn it off.
			if (argv.length != 2) {
				throw new GuidoInvalidSignatureException(interp, "setLegacyButton", getType_2(), getName(), Guido
						.getMethodSignature("setLegacyButton"));
			}
			setLegacyButton(true);

		} else if (cmd.equals("setStatusItem")) {
			if (argv.length != 4) {
				throw new GuidoInvalidSignatureException(interp, "setStatusItem", getType_2(), getName(), Guido
						.getMethodSignature("setStatusItem"));
			}
			// This form leaves substring matching off, so updateStatus compares whole values.
			setStatusItem(argv[2].toString(), argv[3].toString());
		} else if (cmd.equals("buttonBorder")) {
			if (argv.length != 3) {
				throw new GuidoInvalidSignatureException(interp, "buttonBorder", getType_2(), getName(), Guido
						.getMethodSignature("buttonBorder"));
			}
			// True installs a raised bevel border and paints it. False only stops painting and
			// leaves any border already set in place.
			boolean border = Guido.stringToBoolean(interp, argv[2].toString());
			if (border) {
				setBorder(javax.swing.BorderFactory.createRaisedBevelBorder());
			}
			setBorderPainted(border);
		} else {
			processed = false;
		}
		return processed;
	}

	/**
	 * statusItemValue must already be set by setStatusItem, and value must be non-null. With
	 * substring matching on, stored "run" selects the button for "Running"; otherwise only "RUN"
	 * or "run" in any case selects it.
	 */
	public void updateStatus(String key, String value) {
		statusValue = value;
		if (statusItemFlag) {
			setSelected(value.toLowerCase().indexOf(statusItemValue.toLowerCase()) != -1);
		} else {
			setSelected(value.equalsIgnoreCase(statusItemValue));
		}
	}

	/**
	 * The deselect is queued on the Swing event thread, whereas updateStatus changes the selection
	 * straight away on the calling thread.
	 */
	public void clearStatus(String key) {
		javax.swing.SwingUtilities.invokeLater(new Runnable()
		{
			public void run() {
				setSelected(false);
			}
		});
	}

	private String statusItemValue = null;

	private String statusItemKey = null;

	private boolean statusItemFlag = false;

	/**
	 * Registering again under a new key does not unregister the old key, and cleanup removes only
	 * the key stored last.
	 */
	void setStatusItem(String key, String value) {
		statusItemKey = key;
		statusItemValue = value;
		com.lannovan.client.ClientManager.getSharedInstance().registerStatusItem(key, this);
	}

	/**
	 * The three-argument form is the only one that turns on case-insensitive substring matching in
	 * updateStatus.
	 */
	void setStatusItem(String key, String value, boolean flag) {
		setStatusItem(key, value);
		statusItemFlag = flag;
	}

	/**
	 * Inside a GuidoToolBar the button never takes focus, so the focus help listener does not run
	 * there.
	 */
	public boolean isFocusable() {
		if (this.getParent() instanceof GuidoToolBar) {
			return false;
		} else {
			return super.isFocusable();
		}
	}

	/**
	 * Holds free-form properties: put replaces an existing key, and get returns null for a key
	 * never set.
	 */
	private java.util.Map<String, Object> guido_properties = new java.util.HashMap<String, Object>();

	public void setGuidoProperty(String key, Object value) {
		guido_properties.put(key, value);
	}

	public Object getGuidoProperty(String key) {
		return guido_properties.get(key);
	}

	public void clearGuidoProperties() {
		guido_properties.clear();
	}

}
