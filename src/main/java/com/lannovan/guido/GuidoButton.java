/*
 * A Swing button that is also a Tcl command object: a script builds it from a name and an option
 * body, then calls its methods through cmdProc, which offers each method name to a chain of
 * handlers in turn. A click reaches three action listeners added in the constructor: one that
 * fires the Guido "valueChanged" event and, once dependents exist, a dependency event; the
 * validation; and the action handler. Sizing goes through a lazy sizer, which is told whenever the
 * size changes. The selected value also serves as the action command. guidoObjectCleanup releases
 * the event and status handlers.
 */
package com.lannovan.guido;

import com.lannovan.client.ClientManager;
import com.lannovan.gui.Messager;
import com.lannovan.mlt.GuidoMLTHandler;
import com.lannovan.util.StringUtils;
import com.lannovan.util.TclUtils;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToolTip;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/** 
 * @see GuidoButtonCmd
 */
public class GuidoButton extends JButton implements Command, GuidoButtonWidget,
		GuidoLegacyCallbackWidget, Commandable, GuidoMLTHandler, LazySized, Configurable {
	/**
	 * Priorities are only stored and returned through buttonPriority here; HIGH has the smallest
	 * value (1) and is the default.
	 */
	public static final int LOW_PRIORITY = 3;
	public static final int MEDIUM_PRIORITY = 2;
	public static final int HIGH_PRIORITY = 1;
	public static final int DEFAULT_PRIORITY = HIGH_PRIORITY;
	private GuidoLabel label = null;
	private GuidoEventHandler guidoEventHandler = null;
	/**
	 * Becomes true on the first setDependent call; until then, clicks fire no dependency event.
	 */
	private boolean dependentSet = false;
	private GuidoAncestry ancestry = null;
	/**
	 * Held as an Object, but getLayoutConstraint casts it to String, so a constraint of any other
	 * type fails when read back.
	 */
	Object layoutConstraint = null;
	/**
	 * The constructor sets this to true, so the button counts as valid until something calls
	 * setValidated(false).
	 */
	private boolean validated = false;
	private GuidoValidation validation = null;
	/**
	 * Null until setSelectedValue is called. Any value set here also becomes the action command,
	 * and getCurrentValue falls back to the component name while it is null.
	 */
	private String selectedValue = null;
	private GuidoCommandList commandList = null;
	/**
	 * Set by addCommand or setCommand. Once it is true, further addCommand calls are accepted but
	 * change nothing.
	 */
	private boolean hasCommand = false;
	/**
	 * The legacy flags are only stored and returned in this class; the setLegacyButton and
	 * setLegacyNoValidate script methods can only turn their flags on.
	 */
	private boolean legacyButton = false;
	private boolean legacyAction = false;
	private boolean legacyDependency = false;
	private boolean legacyValidation = false;
	private boolean legacyFocusGainedAction = false;
	private boolean legacyFocusLostAction = false;
	private boolean legacyNoValidate = false;
	private String statusValue = "";
	// sizing
	protected GuidoLazySizer sizer;

	private int buttonPriority = DEFAULT_PRIORITY;

	private GuidoWidgetData m_widgetData = null;

	/**
	 * The sizer is created first because the resize listener below writes to it. The validation is
	 * built before it is added as a listener, so the same object is both returned by getValidation
	 * and notified on clicks.
	 */
	public GuidoButton() {
		sizer = new GuidoLazySizer(this);
		m_widgetData = new GuidoWidgetData();
		label = null;
		dependentSet = false;
		validated = true;
		guidoEventHandler = new GuidoEventHandler(this);
		addActionListener(new ButtonActionListener());
		validation = new GuidoValidation(this);
		addActionListener(validation);
		commandList = new GuidoCommandList(this);
		addActionListener(new GuidoActionHandler(this));

		// When help display is on, focus shows the tooltip of the button's enclosing form, not the
		// button's own tooltip, and only if that tooltip is non-empty.
		addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent event) {
				if (Messager.getHelpDisplayed() && Guido.getForm(GuidoButton.this) != null) {
					String help = Guido.getForm(GuidoButton.this).getToolTipText();
					if (help != null && help.length() > 0) {
						Messager.showHelp(help);
					}
				}
			}

			public void focusLost(FocusEvent event) {
			}
		});

		this.addComponentListener(new ComponentListener() {

			public void componentResized(ComponentEvent e) {
				// Any resize marks the sizer as changed; setPreferredSize does the same.
				sizer.setSizeChanged(true);
			}

			public void componentMoved(ComponentEvent e) {
			}

			public void componentShown(ComponentEvent e) {
			}

			public void componentHidden(ComponentEvent e) {
			}
		});

	}

	/**
	 * Runs the no-argument constructor first, so listeners and the sizer exist before
	 * jaclConstructor applies the options in the body.
	 */
	public GuidoButton(Interp interp, String name, TclObject body) throws TclException {
		this();
		// process config options
		GuidoObjectHelper.jaclConstructor(this, interp, name, body);
		// This is a plain substring test on the body text: icon-based sizing applies only when
		// "-icon" appears and neither "-caption" nor "-width" does. Any occurrence counts,
		// including one inside an option value.
		if ((body.toString().indexOf("-caption") < 0) && (body.toString().indexOf("-width") < 0)
				&& (body.toString().indexOf("-icon") >= 0)) {
			// The size is expressed in character units. For example, a 16x16 icon with insets of 2
			// on each side, a metrics width of 8 and a metrics height of 16 gives a width of
			// (16+2+2)/8 = 2.5 and a height of 20/16 = 1.25.
			Insets insets = sizer.getInsets();
			Icon icon = getIcon();
			double w = icon.getIconWidth();
			w = w + insets.left + insets.right;
			w = w / sizer.getMetricsWidth();
			setWidthBaseChar(w);
			w = icon.getIconHeight();
			w = w + insets.top + insets.bottom;
			w = w / sizer.getMetricsHeight();
			setHeightBaseChar(w);
		}
	}

	/**
	 * Produces text such as "(com.lannovan.guido.GuidoButton)[name=ok]".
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

	/**
	 * Guido/Tcl methods ************************************************
	 */

	public void setLegacyButton(boolean lB) {
		legacyButton = lB;
	}

	public void setLegacyNoValidate(boolean lNV) {
		legacyNoValidate = lNV;
	}

	public boolean isLegacyButton() {
		return legacyButton;
	}

	public boolean getLegacyNoValidate() {
		return legacyNoValidate;
	}

	/**
	 * return the command list of the button.
	 */
	public GuidoCommandList getCommands() {
		return commandList;
	}

	// Inner class for listening on button
	class ButtonActionListener implements ActionListener {
		/**
		 * The dependency event is fired only after setDependent has registered at least one
		 * listener source.
		 */
		public void actionPerformed(ActionEvent e) {
			fireGuidoActionEvent("valueChanged");
			if (dependentSet == true)
				fireGuidoDependencyEvent();
		}
	}

	/**
	 * argv[0] is the instance name and argv[1] the method name. The first handler that returns
	 * true ends the search, so a method name matched by an earlier handler is never seen by later
	 * ones. A name that no handler claims raises GuidoUnknownMethodException.
	 */
	public void cmdProc(Interp interp, TclObject[] argv) throws TclException {
		String instanceName = argv[0].toString();
		String methodFound = argv[1].toString();

		if (processOtherButtonMethods(interp, argv)) {
			return;
		} else if (GuidoObjectHelper.processObjectMethods(interp, argv, this)) {
			return;
		} else if (GuidoObjectHelper.processLegacyCallbackMethods(interp, argv, this)) {
			return;
		} else if (GuidoWidgetHelper.processWidgetMethods(interp, argv, this)) {
			return;
		} else if (GuidoEventHandler.processCallbackMethods(interp, argv, this)) {
			return;
		} else if (GuidoWidgetHelper.processButtonMethods(interp, argv, this)) {
			return;
		} else if (statusItemHandler.processMethods(interp, argv)) {
			return;
		} else {
			throw new GuidoUnknownMethodException(interp, "GuidoButton", getName(), methodFound);
		}

	}

	/**
	 * Returns true for the five method names handled here, and false for any other name so that
	 * cmdProc tries the next handler. A wrong argument count throws instead of returning.
	 */
	private boolean processOtherButtonMethods(Interp interp, TclObject[] argv) throws TclException {
		boolean processed = true;
		String instanceName = argv[0].toString();
		String methodFound = argv[1].toString();

		if (methodFound.equals("addCommand")) {
			if (!this.hasCommand) {
				if (argv.length < 3) {
					throw new GuidoInvalidSignatureException(interp, "addCommand", getType_2(), getName(),
							Guido.getMethodSignature("addCommand"));
				} else {
					// All arguments from index 2 onward are joined into one command string, which
					// is stored both in the command list and as the action command.
					String commands = TclUtils.objectArrayToString(argv, 2);
					getCommands().add(commands);
					setActionCommand(commands);
					hasCommand = true;
				}
			}
		} else if (methodFound.equals("setCommand")) {
			if (argv.length < 3) {
				throw new GuidoInvalidSignatureException(interp, "addCommand", getType_2(), getName(), Guido
						.getMethodSignature("addCommand"));
			} else {
				String commands = TclUtils.objectArrayToString(argv, 2);
				// The list is cleared first, so after setCommand it holds exactly this one entry,
				// unlike addCommand, which only acts once.
				getCommands().clear();
				getCommands().add(commands);
				setActionCommand(commands);
				hasCommand = true;

			}
		} else if (methodFound.equals("setLegacyButton")) {
			// Accepts no extra arguments and always sets the flag to true.
			if (argv.length != 2) {
				throw new GuidoInvalidSignatureException(interp, "setLegacyButton", getType_2(), getName(), Guido
						.getMethodSignature("setLegacyButton"));
			} else {
				// To allow legacy scripts to set guido button object to legacy
				setLegacyButton(true);
			}
		} else if (methodFound.equals("setLegacyNoValidate")) {
			if (argv.length != 2) {
				throw new GuidoInvalidSignatureException(interp, "setLegacyNoValidate", getType_2(), getName(), Guido
						.getMethodSignature("setLegacyNoValidate"));
			} else {
				// To allow legacy scripts to set guido button object to legacy
				setLegacyNoValidate(true);
			}
		} else if (methodFound.equals("buttonBorder")) {
			if (argv.length != 3) {
				throw new GuidoInvalidSignatureException(interp, "buttonBorder", getType_2(), getName(), Guido
						.getMethodSignature("buttonBorder"));
			} else {
				// When true, installs a raised bevel border and paints it. When false, it only
				// stops painting, leaving whatever border was set before.
				boolean bool = Guido.stringToBoolean(interp, argv[2].toString());
				if (bool == true) {
					this.setBorder(BorderFactory.createRaisedBevelBorder());
				}
				this.setBorderPainted(bool);
			}
		} else {
			processed = false;
		}
		return processed;
	}

	/**
	 * Reading is a no-op; writeConfig emits -caption, the status item settings, and -icon, in that
	 * order.
	 */
	public void readConfig(BufferedReader in) throws IOException {
		// do nothing
	}

	public void writeConfig(PrintWriter out, int indent) throws IOException {
		GuidoConfigTools.printlnDQ(out, indent, "-caption", getCaption());

		statusItemHandler.writeConfig(out, indent);

		String iconPathName = GuidoObjectHelper.getIconName(this);

		GuidoConfigTools.printlnDQ(out, indent, "-icon", iconPathName);
	}

	/**
	 * GuidoUIObject related methods ************************************************
	 */

	public void setButtonPriority(int priority) {
		buttonPriority = priority;
	}

	public int getButtonPriority() {
		return buttonPriority;
	}

	/**
	 * When a translation manager exists, the caption is registered with it together with this
	 * button. Otherwise it is shown directly through applyTranslatedText.
	 */
	public void setCaption(String caption) {
		if (ClientManager.getMLT() != null) {
			ClientManager.getMLT().registerGuidoTranslation(caption, this);
		} else {
			applyTranslatedText(caption);
		}
	}

	public String getCaption() {
		return getText();
	}

	public void setSelectedValue(String value) {
		// value must be non-null, since new String(null) throws a NullPointerException.
		selectedValue = new String(value);
		setActionCommand(selectedValue);
	}

	public String getSelectedValue() {
		return selectedValue;
	}

	public void setUnselectedValue(String value) {
		// do Nothing
	}

	public String getUnselectedValue() {
		return null;
	}

	public String getCurrentValue() {
		return (selectedValue == null ? getName() : selectedValue);
	}

	public void setCurrentValue(String value) {
		// A dependency event fires only when the value differs from the current selected value, so
		// setting the same value again notifies nobody.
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
	 * A button that takes no input is always valid. Otherwise validation runs on getCurrentValue,
	 * and the stored validated flag is returned.
	 */
	public boolean isGuidoValid() {
		if (!isInputAllowed()) {
			return true;
		} else {
			if (getValidation().validate(getCurrentValue()))
				setValidated(validated);
			return validated;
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

	public void setGuidoLabel(String label) {
		this.label = GuidoObjectHelper.setGuidoLabel(this, label);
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
		sizer.setWidthBaseChar(x);
	}

	public double getWidthBaseChar() {
		return sizer.getWidthBaseChar();
	}

	public void setHeightBaseChar(double y) {
		sizer.setHeightBaseChar(y);
	}

	public double getHeightBaseChar() {
		return sizer.getHeightBaseChar();
	}

	/**
	 * Gives the size Swing itself would compute, bypassing the sizer.
	 */
	public Dimension getSuperPreferredSize() {
		return super.getPreferredSize();
	}

	public Dimension getPreferredSize() {
		// It is worth noting that you can extend this method in your
		// subclasses so that when you Swing container calculate the size for
		// your component you can return different dimensions depending on the
		// location of your component. For example, you can have your component
		// occupy different amount of space when it's leftaligned vs. when it is
		// right-aligned.
		return sizer.getPreferredSize();
	}

	/**
	 * The minimum and maximum sizes both equal the sizer's preferred size, so layout managers can
	 * neither stretch nor shrink the button.
	 */
	public Dimension getMinimumSize() {
		// because maximum size etc are all inherited, we must set them to
		// preferred size if we set the preferred size in tcl
		// so we must override them which simply get preferred size back
		return getPreferredSize();
	}

	public Dimension getMaximumSize() {
		return getPreferredSize();
	}

	public void setPreferredSize(Dimension d) {
		super.setPreferredSize(d);

		sizer.setSizeChanged(true);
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

	public void setLayoutConstraint(Object layoutConstraint) {
		this.layoutConstraint = layoutConstraint;
	}

	public JToolTip createToolTip() {
		return GuidoObjectHelper.createToolTip(this);
	}

	public Point getToolTipLocation(MouseEvent me) {
		return GuidoObjectHelper.getToolTipLocation(this, me);
	}

	public void setToolTipText(String text) {
		// Null text is ignored and the previous tooltip stays. A shortcut key found for the action
		// command is appended; for example, "Save" with the key "Ctrl+S" becomes "Save (Ctrl+S)".
		if (text != null) {
			String key_string = ClientManager.getCustomisedKeyForFunction(this.getActionCommand());
			if (!key_string.equals("")) {
				super.setToolTipText(text + " (" + key_string + ")");
			} else {
				super.setToolTipText(text);
			}
		}
	}

	public String getToolTipText() {
		// Both tooltip getters pass the stored text through the helper, and the mouse position
		// plays no part.
		return GuidoObjectHelper.getToolTipText(this, super.getToolTipText());
	}

	public String getToolTipText(MouseEvent me) {
		return GuidoObjectHelper.getToolTipText(this, super.getToolTipText());
	}

	public void setInputAllowed(boolean flag) {

		GuidoObjectHelper.setInputAllowed(this, flag);

	}

	public boolean isInputAllowed() {
		return GuidoObjectHelper.isInputAllowed(this);
	}

	/**
	 * Always associated with dependent method, otherwise, will never get
	 * notification
	 */
	public void setDependent(Object source) {
		// Marking dependents as present happens for any source. The listener is added only when
		// the source is a GuidoObject, which is then cast to GuidoUIObject to reach its dependency
		// listener.
		if (dependentSet == false)
			dependentSet = true;
		if (source instanceof GuidoObject) {
			GuidoUIObject object = (GuidoUIObject) source;
			addGuidoListener(object.getGuidoEventHandler().getGuidoDependencyListener());
		}
	}

	// methods in this section, should be seen as protected/private
	public void addGuidoListener(GuidoEventListener l) {
		guidoEventHandler.addGuidoListener(l);
	}

	public void removeGuidoListener(GuidoEventListener l) {
		guidoEventHandler.removeGuidoListener(l);
	}

	public void fireGuidoActionEvent(String description) {
		guidoEventHandler.fireGuidoActionEvent(description);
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

	// end of method for GuidoUIObject interface

	/**
	 * GuidoLegacyCallbackwidget Interface **************************************
	 * interaction with execution tree
	 */

	public Ancestry getAncestry() {
		// Created on first use and reused afterwards.
		if (ancestry == null) {
			ancestry = new GuidoAncestry(this);
		}
		return ancestry;
	}

	/**
	 * Each handler is checked for null before cleanup, so a second call skips it. The event
	 * handler field takes whatever cleanup returns, and the status handler's parent link is
	 * cleared before the field is set to null.
	 */
	public void guidoObjectCleanup() {

		GuidoObjectHelper.guidoObjectCleanup(this);

		if (guidoEventHandler != null) {
			guidoEventHandler = guidoEventHandler.cleanup();
		}

		if (statusItemHandler != null) {
			statusItemHandler.cleanup();
			statusItemHandler.parent = null;
			statusItemHandler = null;
		}
	}

	/**
	 * Legacy widget behaviour *************************************************
	 */
	public void setLegacyAction(boolean b) {
		this.legacyAction = b;
	}

	public boolean getLegacyAction() {
		return legacyAction;
	}

	public void setLegacyDependency(boolean b) {
		this.legacyDependency = b;
	}

	public boolean getLegacyDependency() {
		return legacyDependency;
	}

	public void setLegacyValidation(boolean b) {
		this.legacyValidation = b;
	}

	public boolean getLegacyValidation() {
		return legacyValidation;
	}

	public void setLegacyFocusGainedAction(boolean b) {
		this.legacyFocusGainedAction = b;
	}

	public boolean getLegacyFocusGainedAction() {
		return legacyFocusGainedAction;
	}

	public void setLegacyFocusLostAction(boolean b) {
		this.legacyFocusLostAction = b;
	}

	public boolean getLegacyFocusLostAction() {
		return legacyFocusLostAction;
	}

	/*
	 * *************************************** MLT methods
	 */

	public void applyTranslatedText(String translated_text) {
		setText(translated_text);
	}

	// buttons placed on a GuidoToolBar never take the focus
	public boolean isFocusable() {
		// This is checked on every call, so moving the button onto or off a GuidoToolBar changes
		// whether it can take focus.
		if (getParent() instanceof GuidoToolBar) {
			return false;
		}
		return super.isFocusable();
	}

	/**
	 * Free-form per-button properties; putting an existing key replaces its value.
	 */
	private java.util.Map<String, Object> guido_properties = new HashMap<String, Object>();

	public void setGuidoProperty(String key, Object value) {
		guido_properties.put(key, value);
	}

	public Object getGuidoProperty(String key) {
		return guido_properties.get(key);
	}

	public void clearGuidoProperties() {
		guido_properties.clear();
	}

	/**
	 * Field initializers run before the constructor body, so this handler exists when the
	 * constructor starts. Its setText sets the caption to name followed directly by caption, with
	 * no separator.
	 */
	private StatusItemHandler statusItemHandler = new StatusItemHandler(this) {

		public void setText(GuidoObject gObject, String name, String caption) {
			if (gObject != null) {
				((GuidoButton) gObject).setCaption(name + caption);
			}
		}

	};

}
