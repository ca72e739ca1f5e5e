/*
 * A Swing radio button driven from Tcl. The Tcl constructor hands the script body to
 * GuidoObjectHelper, and cmdProc passes method calls through a chain of helpers; the button keeps
 * a selected and an unselected string value. A click fires a Guido action event, a dependency
 * event for registered dependants, and the GuidoValidation listener. Field defaults go through the
 * parent GuidoButtonGroupPanel: only the group's first button talks to the server, and it reads
 * and writes the group's value. So a form that calls the GuidoSettable methods on every button
 * exchanges the value once per group.
 */
package com.lannovan.guido;

import com.lannovan.client.ClientManager;
import com.lannovan.client.ExecServerFunction;
import com.lannovan.data.DataBuffer;
import com.lannovan.mlt.GuidoMLTHandler;
import com.lannovan.util.StringUtils;
import com.lannovan.util.TimedOutException;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JRadioButton;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * A radio button, one of the buttons of a GuidoButtonGroupPanel. The group's value is the selected
 * value of the button selected; a button's own value is its selected value when selected and its
 * unselected value (null unless set) when not.
 * <p>
 * The field defaults manager treats the group as one field named after the group: the group's
 * first button fetches, sets and saves the group's value, and a value picked from the right-click
 * menu selects the group's button with that value.
 *
 * @see GuidoRadioButtonCmd
 */
public class GuidoRadioButton extends JRadioButton implements Command, GuidoButtonWidget,
		GuidoLegacyCallbackWidget, GuidoMLTHandler, LazySized, GuidoSettable {

	private GuidoLabel label = null;
	private GuidoEventHandler guidoEventHandler = null;
	/**
	 * Set by setDependent. Until then fireGuidoDependencyEvent sends nothing, so a button with no
	 * dependants never fires dependency events.
	 */
	private boolean dependentSet = false;
	private GuidoAncestry ancestry = null;
	Object layoutConstraint = null;
	/**
	 * Starts true, so a button never validated counts as valid. isGuidoValid forces it to true
	 * while input is not allowed, and reads it after validation otherwise.
	 */
	private boolean validated = true;
	private GuidoValidation validation = null;
	/**
	 * While null, getSelectedValue returns the button's name instead.
	 */
	private String selectedValue = null;
	/**
	 * Reported by getCurrentValue while the button is unselected; null unless a script sets it.
	 */
	private String unselectedValue = null;
	/**
	 * Starts at GuidoButton.DEFAULT_PRIORITY and is only stored and returned by this class.
	 */
	private int buttonPriority = GuidoButton.DEFAULT_PRIORITY;
	/**
	 * The legacy flags are only stored and read back here, through the GuidoLegacyCallbackWidget
	 * accessors at the end of the class.
	 */
	private boolean legacyAction = false;
	private boolean legacyDependency = false;
	private boolean legacyValidation = false;
	private boolean legacyFocusGainedAction = false;
	private boolean legacyFocusLostAction = false;
	/**
	 * Supplies getPreferredSize from the widths and heights given in characters; setPreferredSize
	 * reports explicit sizes to it.
	 */
	protected GuidoLazySizer sizer;
	private GuidoWidgetData m_widgetData = null;

	/**
	 * The sizer, widget data, event handler and validation are all created before any listener is
	 * added, because the listeners call into them. Null is accepted as valid so that an unselected
	 * button, whose value is null by default, passes validation.
	 */
	public GuidoRadioButton() {
		sizer = new GuidoLazySizer(this);
		m_widgetData = new GuidoWidgetData();
		guidoEventHandler = new GuidoEventHandler(this);
		validation = new GuidoValidation(this);
		validation.setNullAllowed(true);

		// a click is a new value: actions and dependants are told
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unlike setCurrentValue, this path fires a "valueChanged" action as well as the
				// dependency event.
				fireGuidoActionEvent("valueChanged");
				fireGuidoDependencyEvent();
			}
		});
		// GuidoValidation is itself an ActionListener, so every click also triggers validation.
		addActionListener(validation);

		// the right button offers the form's defaults menu
		addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					GuidoForm form = Guido.getForm(GuidoRadioButton.this);
					if (form != null) {
						// The form gets this button's tooltip and the group's field name, so the
						// defaults menu is keyed by the group. Per GuidoSettable, a value picked
						// there comes back through setCurrentValueFromMenu.
						form.mouseReleasedMethod(e, null, null, getToolTipText(), GuidoRadioButton.this, getFieldName());
					}
				}
			}
		});
	}

	public GuidoRadioButton(Interp interp, String name, TclObject body) throws TclException {
		this();
		// this() must run first so that every helper field is set before jaclConstructor receives
		// the object.
		GuidoObjectHelper.jaclConstructor(this, interp, name, body);
	}

	public String toString() {
		return "(" + getClass().getName() + ")[name=" + getName() + "]";
	}

	public GuidoWidgetData getWidgetData() {
		return m_widgetData;
	}

	public void cmdProc(Interp interp, TclObject[] argv) throws TclException {
		// argv[1] is the method word. Each helper returns true once it has handled the method, so
		// the first helper that knows a name wins. A name no helper knows ends in
		// GuidoUnknownMethodException.
		String method = argv[1].toString();

		if (GuidoObjectHelper.processObjectMethods(interp, argv, this)) {
			return;
		} else if (GuidoObjectHelper.processLegacyCallbackMethods(interp, argv, this)) {
			return;
		} else if (GuidoWidgetHelper.processWidgetMethods(interp, argv, this)) {
			return;
		} else if (GuidoEventHandler.processCallbackMethods(interp, argv, this)) {
			return;
		} else if (GuidoWidgetHelper.processButtonMethods(interp, argv, this)) {
			return;
		} else {
			throw new GuidoUnknownMethodException(interp, "GuidoRadioButton", getName(), method);
		}
	}

	/*
	 * Button widget ****************************************************
	 */

	public void setCaption(String caption) {
		// With a translation manager present, the caption is registered as a key together with
		// this button as its GuidoMLTHandler, whose applyTranslatedText sets the text. Without a
		// manager, the caption is shown as given.
		if (ClientManager.getMLT() != null) {
			ClientManager.getMLT().registerGuidoTranslation(caption, this);
		} else {
			applyTranslatedText(caption);
		}
	}

	public String getCaption() {
		return getText();
	}

	public void applyTranslatedText(String text) {
		setText(text);
	}

	public void setSelectedValue(String value) {
		selectedValue = value;
		// the group panel reports the selection by its action command
		setActionCommand(value);
	}

	public String getSelectedValue() {
		// Example: a button named "optA" with no selected value reports "optA" when selected.
		return (selectedValue == null) ? getName() : selectedValue;
	}

	public void setUnselectedValue(String value) {
		unselectedValue = value;
	}

	public String getUnselectedValue() {
		return unselectedValue;
	}

	public void setButtonPriority(int priority) {
		buttonPriority = priority;
	}

	public int getButtonPriority() {
		return buttonPriority;
	}

	/*
	 * Value ************************************************************
	 */

	public String getCurrentValue() {
		// Example: with selected value "Y" and unselected value "N", a selected button gives "Y"
		// and an unselected one gives "N". With no unselected value set, an unselected button
		// gives null.
		return isSelected() ? getSelectedValue() : unselectedValue;
	}

	/**
	 * Selects the button when the value is its selected value (or a true word other than its
	 * unselected value); otherwise unselects it.
	 */
	public void setCurrentValue(String value) {
		// Example with selected value "Y" and unselected value "N": "Y" selects the button. "N"
		// unselects it even if isGuidoTrueValue would accept "N". Any other string selects it only
		// when Guido.isGuidoTrueValue accepts it.
		boolean select = StringUtils.equals(value, getSelectedValue())
				|| (!StringUtils.equals(value, unselectedValue) && Guido.isGuidoTrueValue(value));
		// Only a real change touches the button, and no action event is fired here. So values set
		// by script or by the defaults manager reach dependants but not action callbacks;
		// setToLastValue adds the action event itself.
		if (select != isSelected()) {
			setSelected(select);
			fireGuidoDependencyEvent();
		}
	}

	/**
	 * @return the group panel the button is in, or null
	 */
	private GuidoButtonGroupPanel getGroup() {
		// Only a direct GuidoButtonGroupPanel parent counts. A button nested deeper inside other
		// containers behaves as if it had no group.
		return (getParent() instanceof GuidoButtonGroupPanel) ? (GuidoButtonGroupPanel) getParent() : null;
	}

	/**
	 * @return true when the button acts for its group in the defaults manager: it is the group's
	 *	first button, or in no group
	 */
	private boolean isGroupLeader() {
		GuidoButtonGroupPanel group = getGroup();
		// Compares against the first button the group's iterator yields. Every other button of the
		// group gets false here and so never reaches the server in the defaults methods.
		return group == null || group.ButtonIterateNext(group.ButtonIterateStart()) == this;
	}

	/**
	 * @return the name the defaults manager knows the value by: the group's name
	 */
	private String getFieldName() {
		GuidoButtonGroupPanel group = getGroup();
		return (group != null) ? group.getName() : getName();
	}

	/**
	 * @return the value the defaults manager keeps: the group's value
	 */
	private String getFieldValue() {
		GuidoButtonGroupPanel group = getGroup();
		// Example: in a group whose selected button has the value "B", every button returns "B"
		// here, even buttons whose own getCurrentValue is null.
		return (group != null) ? group.getCurrentValue() : getCurrentValue();
	}

	/**
	 * Sets the group's value, selecting the group's button with that value.
	 */
	private void setFieldValue(String value) {
		// Handing the value to the group lets it select its button with that value. A button with
		// no group applies the value to itself through setCurrentValue.
		GuidoButtonGroupPanel group = getGroup();
		if (group != null) {
			group.setCurrentValue(value);
		} else {
			setCurrentValue(value);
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

	public boolean isGuidoValid() {
		// While input is not allowed, the button is marked valid without running the validation.
		if (isInputAllowed()) {
			getValidation().validate(getCurrentValue());
		} else {
			setValidated(true);
		}
		return isValidated();
	}

	/*
	 * Field defaults ***************************************************
	 */

	/**
	 * The keys of the server's defaults functions: the form's function and form keys and the
	 * group's name.
	 */
	private DataBuffer createDefaultsManagerBuffer() {
		// When the factory returns null, the null buffer is handed back and every defaults method
		// skips the server.
		DataBuffer buffer = ClientManager.getDataBufferFactory().create();
		if (buffer != null) {
			// The form is used without a null check, so the defaults methods expect the button to
			// sit inside a GuidoForm.
			GuidoForm form = Guido.getForm(this);
			buffer.setStringValue("function_name", form.getDefaultsFunctionKey());
			buffer.setStringValue("form_name", form.getDefaultsFormKey());
			buffer.setStringValue("field_name", getFieldName());
			// The table key is always sent empty for this widget.
			buffer.setStringValue("table", "");
		}
		return buffer;
	}

	public String setToLastValue() {
		String last_value = "";
		// Buttons that are not the group leader get no buffer and return "" without asking the
		// server.
		DataBuffer buffer = isGroupLeader() ? createDefaultsManagerBuffer() : null;
		if (buffer != null) {
			try {
				ExecServerFunction.exec("GetLastValues", buffer);
				// Only "last_0" is read. When the server returns none, the value stays as it was
				// and "" is returned.
				if (buffer.getStringValue("last_0") != null) {
					last_value = buffer.getStringValue("last_0").trim();
					setFieldValue(last_value);
					// A restored value is announced as an action, so scripts react as they would
					// to a click.
					fireGuidoActionEvent("valueChanged");
				}
			} catch (TimedOutException except) {
			}
			// A time-out is swallowed: the field keeps its value, "" is returned, and the buffer
			// is still disposed because the catch sits inside this block.
			buffer.dispose();
		}
		return last_value;
	}

	public void setToDefaultValue() {
		DataBuffer buffer = isGroupLeader() ? createDefaultsManagerBuffer() : null;
		if (buffer != null) {
			try {
				// The request goes in before exec because exec reads the request from the same
				// buffer it writes the answer into.
				buffer.setStringValue("current_value", getFieldValue());
				ExecServerFunction.exec("GetFieldDefaultValue", buffer);
				String default_value = buffer.getStringValue("default").trim();
				// "APPLICATION" leaves the value as the script set it
				if (!default_value.equals("APPLICATION")) {
					setFieldValue(default_value);
				}
			} catch (TimedOutException except) {
			}
			// Disposed whether or not the server answered, since time-outs are caught inside the
			// try.
			buffer.dispose();
		}
	}

	public void saveLastValue() {
		DataBuffer buffer = isGroupLeader() ? createDefaultsManagerBuffer() : null;
		if (buffer != null) {
			try {
				// Only the leader saves, so a group is stored once, under its group name.
				buffer.setStringValue("value", getFieldValue());
				ExecServerFunction.exec("SaveFormValue", buffer);
			} catch (TimedOutException except) {
			}
			buffer.dispose();
		}
	}

	public void setCurrentValueFromMenu(String value) {
		// The menu value goes to the group, which selects its matching button. There is no server
		// call and no action event.
		setFieldValue(value);
	}

	/*
	 * GuidoUIObject ****************************************************
	 */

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
	 * Exposes Swing's own preferred size, which the override below replaces with the sizer's
	 * result.
	 */
	public Dimension getSuperPreferredSize() {
		return super.getPreferredSize();
	}

	public Dimension getPreferredSize() {
		return sizer.getPreferredSize();
	}

	public Dimension getMaximumSize() {
		// Maximum equals preferred, so layouts that honour maximum sizes never stretch the button.
		return getPreferredSize();
	}

	public void setPreferredSize(Dimension d) {
		super.setPreferredSize(d);
		// Tells the sizer that the size was set explicitly, since getPreferredSize answers from
		// the sizer.
		sizer.setSizeChanged(true);
	}

	public void setFontStyle(String style) {
		GuidoObjectHelper.setFontStyle(this, style);
	}

	public String getFontStyle() {
		return GuidoObjectHelper.getFontStyle(this);
	}

	public String getLayoutConstraint() {
		// The cast means only a String or null may be stored through setLayoutConstraint; any
		// other object makes this throw ClassCastException.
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

	public String getToolTipText() {
		return GuidoObjectHelper.getToolTipText(this, super.getToolTipText());
	}

	public String getToolTipText(MouseEvent me) {
		// The mouse position is not used; the tooltip is the same anywhere on the button.
		return GuidoObjectHelper.getToolTipText(this, super.getToolTipText());
	}

	public void setInputAllowed(boolean flag) {
		GuidoObjectHelper.setInputAllowed(this, flag);
	}

	public boolean isInputAllowed() {
		return GuidoObjectHelper.isInputAllowed(this);
	}

	public void setDependent(Object source) {
		// The button is marked as having dependants even when source is no GuidoObject, so
		// dependency events fire from then on. A GuidoObject source is cast to GuidoUIObject, so
		// it must be one.
		dependentSet = true;
		if (source instanceof GuidoObject) {
			addGuidoListener(((GuidoUIObject) source).getGuidoEventHandler().getGuidoDependencyListener());
		}
	}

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
		if (dependentSet) {
			guidoEventHandler.fireGuidoDependencyEvent();
		}
	}

	public void fireGuidoValidationEvent() {
		guidoEventHandler.fireGuidoValidationEvent();
	}

	public GuidoEventHandler getGuidoEventHandler() {
		return guidoEventHandler;
	}

	/**
	 * Key/value store for scripts and helpers. A put replaces any earlier value, and a missing key
	 * reads as null.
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

	public Ancestry getAncestry() {
		// Built on first request and reused afterwards.
		if (ancestry == null) {
			ancestry = new GuidoAncestry(this);
		}
		return ancestry;
	}

	public void guidoObjectCleanup() {
		GuidoObjectHelper.guidoObjectCleanup(this);
		// The field takes whatever cleanup returns; the null check covers a handler that is
		// already cleared.
		if (guidoEventHandler != null) {
			guidoEventHandler = guidoEventHandler.cleanup();
		}
	}

	/*
	 * Legacy widget behaviour ******************************************
	 */

	public void setLegacyAction(boolean b) {
		legacyAction = b;
	}

	public boolean getLegacyAction() {
		return legacyAction;
	}

	public void setLegacyDependency(boolean b) {
		legacyDependency = b;
	}

	public boolean getLegacyDependency() {
		return legacyDependency;
	}

	public void setLegacyValidation(boolean b) {
		legacyValidation = b;
	}

	public boolean getLegacyValidation() {
		return legacyValidation;
	}

	public void setLegacyFocusGainedAction(boolean b) {
		legacyFocusGainedAction = b;
	}

	public boolean getLegacyFocusGainedAction() {
		return legacyFocusGainedAction;
	}

	public void setLegacyFocusLostAction(boolean b) {
		legacyFocusLostAction = b;
	}

	public boolean getLegacyFocusLostAction() {
		return legacyFocusLostAction;
	}
}
