/*
 * Exposes a Swing separator line as a Tcl command widget with no label, value, font, tooltip or
 * validation of its own, so most interface methods do nothing or return null or true. cmdProc
 * tries the shared object methods, then its own setOrientation and getOrientation commands, and
 * otherwise throws an unknown-method error. Input permission is mapped onto Swing's enabled flag,
 * and a real change fires a "stateChanged" action event through the per-instance
 * GuidoEventHandler, which also carries dependency links. Arbitrary properties live in a private
 * map.
 */
package com.lannovan.guido;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JSeparator;
import javax.swing.JToolTip;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclInteger;
import tcl.lang.TclObject;

public class GuidoSeparator extends JSeparator implements Command, GuidoWidget,
    Configurable {

  private GuidoLabel label = null;
  private GuidoEventHandler guidoEventHandler = null;
  private boolean dependentSet = false;
  private GuidoAncestry ancestry = null;
  Object layoutConstraint = null;
  private boolean validated = false;
  private GuidoValidation validation = null;

  /**
   * Created once in the constructor; getWidgetData always returns this same instance.
   */
  private GuidoWidgetData m_widgetData = null;

  public GuidoSeparator() {
    m_widgetData = new GuidoWidgetData();
    label = null;
    dependentSet = false;
    validated = true; // always valid
    // The event handler is needed by setInputAllowed, setDependent and isGuidoValid.
    guidoEventHandler = new GuidoEventHandler(this);
    validation = new GuidoValidation(this);
  }

  public GuidoSeparator(Interp interp, String name, TclObject body)
      throws TclException {
    // Runs the no-argument constructor first so the handler and widget data exist before the Tcl
    // name and body are processed.
    this();
    GuidoObjectHelper.jaclConstructor(this, interp, name, body);
  }

  @Override
  public String toString() {
    StringBuffer details = new StringBuffer();
    details.append("(" + getClass().getName() + ")");
    details.append("[");
    details.append(paramString());
    details.append("]");
    return (details.toString());
  }

  @Override
  public String paramString() {
    StringBuffer params = new StringBuffer();
    params.append("name=" + getName());
    return (params.toString());
  }

  // \begin{interface}{WidgetInterface}

  public GuidoWidgetData getWidgetData() {
    return m_widgetData;
  }

  // \end{interface}{WidgetInterface}

  public void cmdProc(Interp interp, TclObject argv[]) throws TclException {
    String name = argv[0].toString();
    String cmd = argv[1].toString();
    if (GuidoObjectHelper.processObjectMethods(interp, argv, this)) {
      return;
    }
    // Shared object methods are tried first, so a name they recognise never reaches the
    // separator-specific handler.
    if (processSeparatorMethods(interp, argv)) {
      return;
    }
    throw new GuidoUnknownMethodException(interp, "GuidoSeparator", getName(),
        cmd);

  }

  public GuidoObject getObject() {
    return (GuidoObject) this;
  }

  public String getProcName() {
    return GuidoObjectHelper.getProcName(this);
  }

  public String getType_2() {
    return GuidoObjectHelper.getType(this);
  }

  public void setGuidoLabel(String newLabel) {
    // special case = no label
  }

  public GuidoLabel getGuidoLabel() {
    // special case = no label
    return null;
  }

  public String getLabelText() {
    // special case = no label
    return null;
  }

  public String getLabelMLTKey() {
    // special case = no label
    return null;
  }
  
  public void setWidthBaseChar(double x) {
    // Unlike the scroll pane, which uses a sizer, this widget keeps character-based sizes through
    // GuidoObjectHelper.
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

    // do nothing
  }

  public String getFontStyle() {
    // we are not dealing with fonts
    return null;
  }

  public String getLayoutConstraint() {
    return (String) layoutConstraint;
  }

  public void setLayoutConstraint(Object constraint) {
    layoutConstraint = constraint;
  }

  public JToolTip createToolTip() {
    // This method and the three that follow all return null, so the separator supplies no tooltip,
    // text or location of its own.
    return null;
  }

  public Point getToolTipLocation(MouseEvent me) {
    return null;
  }

  public String getToolTipText() {
    return null;
  }

  public String getToolTipText(MouseEvent me) {
    return null;
  }

  public void setInputAllowed(boolean b) {
    // Acts only on a real change, so calling setInputAllowed(false) on an already disabled
    // separator repaints nothing and fires no event.
    if (isEnabled() != b) {
      setEnabled(b);
      repaint();
      fireGuidoActionEvent("stateChanged");
    }

  }

  public boolean isInputAllowed() {
    return isEnabled();
  }

  public void setDependent(Object obj) {
    // As in the scroll pane, only GuidoObject arguments that are also GuidoUIObject get this
    // widget's events through their dependency listener.
    if (!dependentSet) {
      dependentSet = true;
    }

    // if its a widget
    if (obj instanceof GuidoObject) {
      addGuidoListener(((GuidoUIObject) obj).getGuidoEventHandler()
          .getGuidoDependencyListener());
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

  public Ancestry getAncestry() {
    if (ancestry == null) {
      // Later calls return the same ancestry instance.
      ancestry = new GuidoAncestry((GuidoObject) this);
    }
    return ancestry;
  }

  public void guidoObjectCleanup() {
    GuidoObjectHelper.guidoObjectCleanup(this);
    if (guidoEventHandler != null) {
      // Assigns cleanup()'s return value, and the null check guards a repeated cleanup call.
      guidoEventHandler = guidoEventHandler.cleanup();
    }
  }

  public void setCurrentValue(String value) {
    // nothing to do - no value for this object
  }

  public String getCurrentValue() {
    // nothing to do - currently no value
    // for return
    return null;
  }

  public void setValidated(boolean flag) {
    // nothing to do - always validated
  }

  public boolean isValidated() {
    return true;
  }

  public GuidoValidation getValidation() {
    // return null - there is no validation object
    return null;
  }

  public boolean isGuidoValid() {
    // Listeners still receive a validation event, but the result is always true.
    fireGuidoValidationEvent();
    return true;
  }

  public void readConfig(BufferedReader in) throws IOException {
    // nothing to do
  }

  public void writeConfig(PrintWriter out, int indent) throws IOException {
    // nothing to do
  }

  private boolean processSeparatorMethods(Interp interp, TclObject argv[])
      throws TclException {

    // Starts true, and only the final else clears it, so cmdProc knows whether to throw the
    // unknown-method error.
    boolean processed = true;

    String name = argv[0].toString();
    String cmd = argv[1].toString();

    if (cmd.equals("setOrientation")) {
      if (argv.length != 3) {
        throw new GuidoInvalidSignatureException(interp, "setOrientation",
            getType_2(), getName(), Guido.getMethodSignature("setOrientation"));
      }
      try {
        // JSeparator accepts 0 (horizontal) and 1 (vertical) as orientation values.
        setOrientation(TclInteger.get(interp, argv[2]));
      } catch (TclException e) {
        // non-integer orientation is ignored, no need to throw any exception
      }

    } else if (cmd.equals("getOrientation")) {
      if (argv.length != 2) {
        throw new GuidoInvalidSignatureException(interp, "getOrientation",
            getType_2(), getName(), Guido.getMethodSignature("getOrientation"));
      }
      // Returns the orientation to Tcl as an integer, 0 for horizontal and 1 for vertical.
      interp.setResult(TclInteger.newInstance(getOrientation()));
    } else {
      processed = false;
    }

    return processed;

  }

  /**
   * Stores the properties 
   */
  private Map<String, Object> guido_properties = new HashMap<String, Object>();

  public void setGuidoProperty(String key, Object value) {
    // Keys are unique, so setting an existing key overwrites its earlier value.
    guido_properties.put(key, value);
  }

  public Object getGuidoProperty(String key) {
    return guido_properties.get(key);
  }

  public void clearGuidoProperties() {
    guido_properties.clear();
  }
}
