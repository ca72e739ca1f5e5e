/*
 * A Swing radio-button menu item that is also a Tcl command object. Tcl calls enter through
 * cmdProc. It tries this item's own methods first, then the shared object, widget, button and
 * callback dispatchers, and reports an unknown method if none of them handles the call. The
 * selection state maps onto a pair of strings: index 0 is reported when the item is unselected and
 * index 1 when it is selected. getCurrentValue, setCurrentValue and validation all use this pair.
 * State changes reach dependents as dependency events through the item's GuidoEventHandler.
 */
package com.lannovan.guido;

import com.lannovan.client.ClientManager;
import com.lannovan.gui.UIActivationListener;
import com.lannovan.gui.UIActiveManager;
import com.lannovan.mlt.GuidoMLTHandler;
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

import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolTip;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

public class GuidoRadioButtonMenuItem extends JRadioButtonMenuItem
    implements Command, GuidoButtonWidget, Commandable, Configurable,
	       GuidoMLTHandler, UIActivationListener {

  private GuidoLabel label = null;
  private GuidoEventHandler guidoEventHandler = null;
  /**
   * Ensures the item listener is installed only once, however many dependents register.
   */
  private boolean dependentSet = false;
  private GuidoAncestry ancestry = null;

  /**
   * getLayoutConstraint reads this back by casting it to String.
   */
  Object layoutConstraint = null;

  private boolean validated = false;

  private GuidoValidation validation = null;

  private String selectedValue = null;

  private GuidoCommandList commandList = null;
  private boolean hasCommand = false;

  /**
   * Holds the unselected and selected strings. Null or empty input to the setters restores the
   * defaults "false" and "true".
   */
  private String[] values = { "false", "true" };

  private int buttonPriority = 1;
  private GuidoWidgetData m_widgetData = null;

  // Constructors

  public GuidoRadioButtonMenuItem() {
    super();
    m_widgetData = new GuidoWidgetData();
    // The handler is created before anything else that can fire or route Guido events through this
    // item.
    guidoEventHandler = new GuidoEventHandler(this);

    validation = new GuidoValidation(this);
    // The validation object and the action handler below are both action listeners, so every
    // activation reaches both.
    addActionListener(validation);

    commandList = new GuidoCommandList(this);
    addActionListener(new GuidoActionHandler(this));
  }

  public GuidoRadioButtonMenuItem(Interp interp, String name, TclObject body)
      throws TclException {
    // Chains to the no-arg constructor so the handler, validation and command list exist before
    // jaclConstructor receives this object.
    this();
    GuidoObjectHelper.jaclConstructor(this, interp, name, body);
  }

  // java method overrides

  public String toString() {
    StringBuffer details = new StringBuffer();

    details.append("(" + this.getClass().getName() + ")");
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

  public GuidoWidgetData getWidgetData()
  {
    return m_widgetData;
  }

  public GuidoCommandList getCommands() {
    return commandList;
  }

  /**
   * argv must hold at least the proc name and a method name; argv[1] is the method.
   */
  public void cmdProc(Interp interp, TclObject[] argv) throws TclException {
    String procname = argv[0].toString();

    String cmd = argv[1].toString();

    // Item-specific methods are tried first, so addCommand and setUIActive here take precedence
    // over any same-named method in the helpers.
    if (processRadioButtonMenuItemMethods(interp, argv))
      return;
    if (GuidoObjectHelper.processObjectMethods(interp, argv, this))
      return;
    if (GuidoWidgetHelper.processWidgetMethods(interp, argv, this))
      return;
    if (GuidoWidgetHelper.processButtonMethods(interp, argv, this))
      return;
    if (GuidoEventHandler.processCallbackMethods(interp, argv, this))
      return;

    throw new GuidoUnknownMethodException(interp, "GuidoRadioButtonMenuItem",
        getName(), cmd);

  } // cmdProc

  // GuidoObject interface

  public GuidoObject getObject() {
    return GuidoObjectHelper.getObject(this);
  }

  public String getProcName() {
    return GuidoObjectHelper.getProcName(this);
  }

  public String getType_2() {
    return GuidoObjectHelper.getType(this);
  }

  // GuidoUIObject interface

  public void setGuidoLabel(String text) {

    // Sets the untranslated text at once, then registers this item with the translation manager,
    // but only when one exists.
    applyTranslatedText(text);

    // register label text with MLT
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

  // widget

  public JToolTip createToolTip() {
    return GuidoObjectHelper.createToolTip(this);
  }

  public Point getToolTipLocation(MouseEvent me) {
    return GuidoObjectHelper.getToolTipLocation(this, me);
  }

  public String getToolTipText() {
    // Both overloads ignore the mouse event and pass the superclass tooltip text to the helper.
    return GuidoObjectHelper.getToolTipText(this, super.getToolTipText());
  }

  public String getToolTipText(MouseEvent me) {
    return GuidoObjectHelper.getToolTipText(this, super.getToolTipText());
  }

  // GuidoWidget interface

  public void setInputAllowed(boolean b) {
    GuidoObjectHelper.setInputAllowed(this, b);
  }

  public boolean isInputAllowed() {
    return GuidoObjectHelper.isInputAllowed(this);
  }

  // dependents

  public void setDependent(Object obj) {

    // The item listener is added lazily with the first dependent, so selection changes only fire
    // dependency events once something depends on this item.
    if (!dependentSet) {

      this.addItemListener(new RadioButtonMenuItemListener());
      dependentSet = true;
    }

    // Only GuidoObject dependents are wired in: their dependency listener is subscribed to this
    // item's events.
    if (obj instanceof GuidoObject) {
      this.addGuidoListener(((GuidoUIObject) obj).getGuidoEventHandler()
          .getGuidoDependencyListener());
    }

  }

  // GuidoEventSource interface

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

  // Ancestry interface

  public Ancestry getAncestry() {
    // Created on first request and cached for later calls.
    if (ancestry == null) {
      ancestry = new GuidoAncestry(this);
    }
    return ancestry;
  }

  // GuidoObject cleanup

  public void guidoObjectCleanup() {
    GuidoObjectHelper.guidoObjectCleanup(this);

    // The null check lets cleanup run more than once; the handler is replaced by whatever its own
    // cleanup returns.
    if (guidoEventHandler != null) {
      guidoEventHandler = guidoEventHandler.cleanup();
    }
  }

  // GuidoVariable interface

  public String getCurrentValue() {
    // For example, after setSelectedValue("on") a selected item reports "on".
    return isSelected() ? values[1] : values[0];
  }

  public void setCurrentValue(String value) {
    boolean newState = false;

    // Null or the unselected string gives false, and the selected string gives true. Anything else
    // is parsed by Guido.stringToBoolean. With values {"off","on"}, "on" selects the item and
    // "off" clears it.
    if (value != null && !value.equals(values[0])) {
      if (value.equals(values[1])) {
        newState = true;
      } else {
        newState = Guido.stringToBoolean(value);
      }
    }

    // Events fire only on a real change. When the item listener is installed, setSelected also
    // fires one through RadioButtonMenuItemListener.
    if (isSelected() != newState) {
      setSelected(newState);
      fireGuidoDependencyEvent();
    }
  }

  // GuidoValidatable interface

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
    // Validation runs only when input is allowed; otherwise the item counts as valid. The result
    // is whatever the validated flag holds afterwards.
    if (isInputAllowed()) {
      getValidation().validate(getCurrentValue());
    } else {
      setValidated(true);
    }

    return isValidated();
  }

  // GuidoButtonWidget interface

  public void setButtonPriority(int priority) {
    buttonPriority = priority;
  }

  public int getButtonPriority() {
    return buttonPriority;
  }

  public void setCaption(String text) {
    setText(text);
  }

  public String getCaption() {
    return getText();
  }

  // Configurable interface

  public void setSelectedValue(String value) {
    if (value == null || value.length() == 0) {
      values[1] = "true";
    } else {
      values[1] = value;
    }
    // Both value setters overwrite the action command, so the last one called wins. An addCommand
    // call also replaces it.
    setActionCommand(values[1]);
  }

  public String getSelectedValue() {
    return values[1];
  }

  public void setUnselectedValue(String value) {
    if (value == null || value.length() == 0) {
      values[0] = "false";
    } else {
      values[0] = value;
    }
    setActionCommand(values[0]);
  }

  public String getUnselectedValue() {
    return values[0];
  }

  public void readConfig(BufferedReader in) throws IOException {
    // this is a noop for radiobuttons
  }

  public void writeConfig(PrintWriter out, int indent) throws IOException {
    // this is a noop for radiobuttons
  }

  //
  // radio button menu item specific methods
  //

  public void applyTranslatedText(String text) {

    setText(text);

    // Shrinks the item to its minimum size so a changed text length is reflected before the parent
    // menu is repacked.
    setSize(getMinimumSize());

    //
    // re-pack parent menu (if any)
    //
    try {
      ((GuidoPopupMenu)this.getParent()).pack();
    } catch (Exception e) {
      // nop
    }

  }

	/**
	 * Mirrors whether this item is registered with UIActiveManager.
	 */
	private boolean isUIActive = false;

	public void setUIActive(boolean b)
	{
		isUIActive = b;
		if (isUIActive)
			UIActiveManager.registerComponent(this);
		else
			UIActiveManager.deregisterComponent(this);
	}

	public boolean getUIActive()
	{
		return isUIActive;
	}

  private boolean processRadioButtonMenuItemMethods(
      Interp interp,
      TclObject[] argv
      )
      throws TclException {

    boolean processed = true;

    String procname = argv[0].toString();
    String cmd = argv[1].toString();

    if (cmd.equals("addCommand")) {

      // Only the first addCommand takes effect; later calls are silently ignored.
      if (!hasCommand) {
        if (argv.length < 3) {
          throw new GuidoInvalidSignatureException(
              interp,
              "addCommand",
              getType_2(),
              getName(),
              Guido.getMethodSignature("addCommand")
              );
        }

        // Every word from argv[2] onward is joined into one command, which is added to the command
        // list and also becomes the action command.
        String command = TclUtils.objectArrayToString(argv, 2);

        getCommands().add(command);

        setActionCommand(command);

        hasCommand = true;
      }

    } else if (cmd.equals("setUIActive")) {

			// With a value it sets that boolean; bare, it activates. Any other argument count is
			// an invalid signature.
			if (argv.length == 3) //setUIActive <bool>
			{
				setUIActive(Guido.stringToBoolean(interp, argv[2].toString()));
			}
			else if (argv.length == 2) //setUIActive
			{
				setUIActive(true);
			} else
      throw new GuidoInvalidSignatureException(interp, "setUIActive",
          getType_2(), getName(), Guido.getMethodSignature("setUIActive"));
    }
    
    else {
      processed = false;
    }

    return processed;
  }

  /**
   * Turns every item state change into a Guido dependency event.
   */
  class RadioButtonMenuItemListener implements ItemListener {

    public void itemStateChanged(ItemEvent e) {
      fireGuidoDependencyEvent();
    }

  } // END RadioButtonMenuItemListener

	//
	// generic guido properties
	//

  private Map<String, Object> guido_properties = new HashMap<String, Object>();


  public void setGuidoProperty(String key, Object value) {
    // An existing value under the same key is replaced.
    guido_properties.put(key, value);
	}

	public Object getGuidoProperty(String key) {
    return guido_properties.get(key);
	}

	public void clearGuidoProperties() {
    guido_properties.clear();
  }

}
