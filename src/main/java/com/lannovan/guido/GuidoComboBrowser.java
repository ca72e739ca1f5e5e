/*
 * A compound widget: a BorderLayout panel with an editable GuidoComboBox in the centre and a
 * browse button on the east. Value, list, validation and naming calls are passed straight to the
 * combo box. Labels, fonts, tooltips, input state and object lookup go through GuidoObjectHelper,
 * with this panel as the object. Preferred size comes from a GuidoLazySizer, and Guido events go
 * through the panel's own GuidoEventHandler, not the field's. Subclasses add a browse listener and
 * call showBrowser before opening their dialog.
 */
package com.lannovan.guido;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolTip;

import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * A combo box with a browse button beside it: the base of the browsers whose button fetches or
 * picks the values of the list (column values from the server, entities from a chooser, ...).
 * The combo box (the browser field) holds the value; the browser's name, value, validation and
 * list are those of its field. Subclasses give the button its icon and its action.
 */
public class GuidoComboBrowser extends JPanel
		implements GuidoWidget, GuidoLegacyCallbackWidget, LazySized {

	/**
	 * The combo box holding the value.
	 */
	protected GuidoComboBox field = null;

	/**
	 * Private, so subclasses reach the button only through getBrowserButton and
	 * addBrowserActionListener.
	 */
	private JButton browserButton = null;

	private GuidoLabel label = null;
	private GuidoEventHandler guidoEventHandler = null;
	private GuidoAncestry ancestry = null;
	private Object layoutConstraint = null;
	/**
	 * Set by setDependent and never cleared; until it is set, fireGuidoDependencyEvent does
	 * nothing.
	 */
	private boolean dependentSet = false;
	private boolean legacyAction = false;
	private boolean legacyDependency = false;
	private boolean legacyValidation = false;
	private boolean legacyFocusGainedAction = false;
	private boolean legacyFocusLostAction = false;
	/**
	 * Made with this panel, before any children are added; getPreferredSize and the base-character
	 * sizes all go through it.
	 */
	protected GuidoLazySizer sizer;
	private GuidoWidgetData m_widgetData = null;

	public GuidoComboBrowser() {
		super(new BorderLayout());
		sizer = new GuidoLazySizer(this);
		m_widgetData = new GuidoWidgetData();
		guidoEventHandler = new GuidoEventHandler(this);

		field = new GuidoComboBox();
		// Editable, so a value can be typed as well as picked from the list or set by the browser.
		field.setEditable(true);
		browserButton = new JButton();
		// A narrow horizontal margin of 2 pixels keeps the button small beside the field.
		browserButton.setMargin(new Insets(0, 2, 0, 2));
		// The button is never focusable, so pressing it leaves focus where it was and tabbing
		// skips it.
		browserButton.setFocusable(false);

		// CENTER lets the field take all spare width, while EAST keeps the button at its preferred
		// width.
		add(field, BorderLayout.CENTER);
		add(browserButton, BorderLayout.EAST);
	}

	public String toString() {
		return "(" + getClass().getName() + ")[name=" + getName() + "]";
	}

	/**
	 * @return the combo box holding the browser's value
	 */
	public GuidoComboBox getBrowserField() {
		return field;
	}

	/**
	 * @return the browse button
	 */
	public JButton getBrowserButton() {
		return browserButton;
	}

	/**
	 * The listener is told when the browse button is pressed.
	 */
	public void addBrowserActionListener(ActionListener listener) {
		browserButton.addActionListener(listener);
	}

	/**
	 * Readies the field for a browser dialog: its list is closed and it has the focus. Browsers
	 * that open a dialog call this first.
	 */
	public void showBrowser() {
		field.setPopupVisible(false);
		field.requestFocus();
	}

	/**
	 * The Tcl methods of the browser field: those of its combo box and of the combo box's text
	 * field.
	 * @return false when the method is none of them
	 */
	protected boolean processBrowserFieldMethods(Interp interp, TclObject[] argv) throws TclException {
		// Short-circuit: the combo box's methods are tried first, and the text field sees the call
		// only if the combo box does not claim it.
		return field.processComboBoxMethods(interp, argv)
				|| field.getGuidoField().processFieldMethods(interp, argv);
	}

	/*
	 * The list *********************************************************
	 */

	public void setMultipleItems(String[] items) {
		field.setMultipleItems(items);
	}

	public void setMultipleItems(Vector<String> items) {
		field.setMultipleItems(items);
	}

	public void setAlternativeValues(String[] items) {
		field.setAlternativeValues(items);
	}

	public void setMaximumLength(String length) {
		field.setMaximumLength(length);
	}

	public void setTranslate(String mode) {
		field.setTranslate(mode);
	}

	public String getTranslate() {
		return field.getTranslate();
	}

	public void setExclusive(boolean flag) {
		field.setExclusive(flag);
	}

	/*
	 * Value and validation: the field's ********************************
	 */

	public void setName(String name) {
		// Panel and field share one name, so lookups by name give the same result whichever one is
		// reached.
		super.setName(name);
		field.setName(name);
	}

	public GuidoWidgetData getWidgetData() {
		return m_widgetData;
	}

	public String getCurrentValue() {
		return field.getCurrentValue();
	}

	public void setCurrentValue(String value) {
		field.setCurrentValue(value);
	}

	public void setValidated(boolean flag) {
		field.setValidated(flag);
	}

	public boolean isValidated() {
		return field.isValidated();
	}

	public GuidoValidation getValidation() {
		return field.getValidation();
	}

	public boolean isGuidoValid() {
		return field.isGuidoValid();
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

	public Dimension getSuperPreferredSize() {
		// Gives the panel's layout-based preferred size, which getPreferredSize hides by answering
		// from the sizer.
		return super.getPreferredSize();
	}

	public Dimension getPreferredSize() {
		return sizer.getPreferredSize();
	}

	public Dimension getMaximumSize() {
		// Maximum equals preferred, so layouts never stretch the browser beyond its sized width
		// and height.
		return getPreferredSize();
	}

	public void setFontStyle(String style) {
		GuidoObjectHelper.setFontStyle(this, style);
	}

	public String getFontStyle() {
		return GuidoObjectHelper.getFontStyle(this);
	}

	public void setLayoutConstraint(Object constraint) {
		layoutConstraint = constraint;
	}

	public String getLayoutConstraint() {
		// The getter casts back to String, so only a String or null may be stored.
		return (String) layoutConstraint;
	}

	public JToolTip createToolTip() {
		return GuidoObjectHelper.createToolTip(this);
	}

	/**
	 * The tip is shown on the field and the button too.
	 */
	public void setToolTipText(String text) {
		// Each child gets the text too; otherwise hovering over the field or the button would show
		// no tip.
		super.setToolTipText(text);
		field.setToolTipText(text);
		browserButton.setToolTipText(text);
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

	/**
	 * Input is allowed or not on the field and the button together.
	 */
	public void setInputAllowed(boolean flag) {
		field.setInputAllowed(flag);
		// The button is disabled with the field, so a read-only browser cannot change its value
		// through the dialog either.
		browserButton.setEnabled(flag);
		GuidoObjectHelper.setInputAllowed(this, flag);
	}

	public boolean isInputAllowed() {
		return GuidoObjectHelper.isInputAllowed(this);
	}

	/**
	 * Dependants of the browser follow its field's value.
	 */
	public void setDependent(Object source) {
		// Set even when the source is not a Guido object, which turns on dependency events from
		// this panel.
		dependentSet = true;
		if (source instanceof GuidoObject) {
			// This browser's dependency events then reach the source's listener; the field is made
			// dependent on the source as well.
			addGuidoListener(((GuidoUIObject) source).getGuidoEventHandler().getGuidoDependencyListener());
		}
		field.setDependent(source);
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
	 * Per-widget key/value store; a missing key gives null, and clearGuidoProperties empties it.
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
		if (ancestry == null) {
			// Built lazily on first request and then reused.
			ancestry = new GuidoAncestry(this);
		}
		return ancestry;
	}

	public void guidoObjectCleanup() {
		GuidoObjectHelper.guidoObjectCleanup(this);
		// The field is cleaned up with the panel because it was created and owned here.
		field.guidoObjectCleanup();
		if (guidoEventHandler != null) {
			// The handler is replaced by whatever cleanup returns, and the null check skips this
			// step when no handler is left.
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
