/*
 * Swing toggle button that a Tcl script creates and then drives by name. cmdProc tries the
 * button's own methods first, then the shared object, widget, button and callback handlers, and
 * otherwise reports an unknown method. Clicks reach the action listeners added in the constructor,
 * which raise valueChanged, tell dependents, validate and hand the event to GuidoActionHandler.
 * Its value is one of two strings, released or pressed, and setCurrentValue maps a string back to
 * the selected state. A registered status item can press or release the button on the event
 * thread, and guidoObjectCleanup unwinds each registration.
 */
package com.lannovan.guido;

import com.jidesoft.swing.JideToggleButton;
import com.lannovan.client.ClientManager;
import com.lannovan.client.StatusItem;
import com.lannovan.gui.SwingTools;
import com.lannovan.gui.UIActivationListener;
import com.lannovan.gui.UIActiveManager;
import com.lannovan.mlt.GuidoMLTHandler;
import com.lannovan.util.FileUtils;
import com.lannovan.util.TclUtils;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JToolTip;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * Toggle button driven from Tcl scripts, mostly placed on tool bars. It takes two commands: the
 * first runs when the button is released, the last when it is pressed (GuidoButtonActionChanger
 * switches the action command as the state changes), and it may show another icon while
 * pressed. Its state can follow a status item.
 *
 * @method addCommand obj command
 * @method setCommand obj command
 * @method setStatusItem obj key ?value?
 * @method setUIActive obj ?flag?
 * @method setSelectedIconByName obj name
 */
public class GuidoToggleButton extends JideToggleButton implements Command, GuidoButtonWidget, Commandable,
        Configurable, GuidoMLTHandler, StatusItem, UIActivationListener {

    /**
     * Set by setGuidoLabel; null until a label is given.
     */
    private GuidoLabel label = null;
    private GuidoEventHandler guidoEventHandler = null;
    /**
     * Becomes true on the first setDependent call; only then does a click fire a dependency event.
     */
    private boolean dependentSet = false;
    /**
     * Made on the first getAncestry call and disposed in guidoObjectCleanup.
     */
    private GuidoAncestry ancestry = null;
    /**
     * getLayoutConstraint casts this to String, so only a String constraint can be read back.
     */
    private Object layoutConstraint = null;
    /**
     * Starts true, so a button that was never checked counts as valid.
     */
    private boolean validated = true;
    private GuidoValidation validation = null;
    private GuidoCommandList commandList = null;
    /**
     * Reported through GuidoButtonWidget; 1 unless setButtonPriority changes it.
     */
    private int buttonPriority = 1;
    private GuidoWidgetData m_widgetData = null;

    /**
     * Index 0 holds the released value and index 1 the pressed value.
     */
    private String[] values = { "false", "true" };

    public GuidoToggleButton() {
        super();
        m_widgetData = new GuidoWidgetData();
        guidoEventHandler = new GuidoEventHandler(this);
        commandList = new GuidoCommandList(this);
        // The action command follows the state before the action listeners run.
        addItemListener(new GuidoButtonActionChanger(this));
        // Every click raises valueChanged; dependents hear of it only after setDependent has been
        // called.
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fireGuidoActionEvent("valueChanged");
                if (dependentSet) {
                    fireGuidoDependencyEvent();
                }
            }
        });
        // The same GuidoValidation checks each action and is what isGuidoValid calls; cleanup
        // clears its widget reference.
        validation = new GuidoValidation(this);
        addActionListener(validation);
        addActionListener(new GuidoActionHandler(this));
    }

    /**
     * this() runs first, so every listener exists before GuidoObjectHelper.jaclConstructor gets
     * the name and body.
     */
    public GuidoToggleButton(Interp interp, String name, TclObject body) throws TclException {
        this();
        GuidoObjectHelper.jaclConstructor(this, interp, name, body);
    }

    /**
     * For a button named bold this gives "(com.lannovan.guido.GuidoToggleButton)[name=bold]".
     */
    public String toString() {
        StringBuffer details = new StringBuffer();
        details.append("(" + getClass().getName() + ")");
        details.append("[");
        details.append(paramString());
        details.append("]");
        return details.toString();
    }

    /**
     * Overrides the Swing paramString, so only the name appears instead of the usual component
     * state.
     */
    public String paramString() {
        StringBuffer params = new StringBuffer();
        params.append("name=" + getName());
        return params.toString();
    }

    public GuidoWidgetData getWidgetData() {
        return m_widgetData;
    }

    public GuidoCommandList getCommands() {
        return commandList;
    }

    public void cmdProc(Interp interp, TclObject argv[]) throws TclException {
        argv[0].toString();
        String cmd = argv[1].toString();

        // The first handler that claims the method wins, so the methods handled here take
        // precedence over same-named ones in the shared helpers.
        if (processToggleButtonMethods(interp, argv)) {
            return;
        }
        if (GuidoObjectHelper.processObjectMethods(interp, argv, this)) {
            return;
        }
        if (GuidoWidgetHelper.processWidgetMethods(interp, argv, this)) {
            return;
        }
        if (GuidoWidgetHelper.processButtonMethods(interp, argv, this)) {
            return;
        }
        if (GuidoEventHandler.processCallbackMethods(interp, argv, this)) {
            return;
        }

        throw new GuidoUnknownMethodException(interp, "GuidoToggleButton", getName(), cmd);
    }

    /**
     * Returns true when the method is one handled here and false so cmdProc tries the next
     * handler; a wrong argument count throws instead.
     */
    private boolean processToggleButtonMethods(Interp interp, TclObject argv[]) throws TclException {
        boolean processed = true;
        String cmd = argv[1].toString();

        if (cmd.equals("addCommand")) {
            // The first command is the released one, the second the pressed one.
            if (argv.length < 3) {
                throw new GuidoInvalidSignatureException(interp, "addCommand",
                        getType_2(), getName(), Guido.getMethodSignature("addCommand"));
            }
            // All words after the method name are joined into one command string. "obj addCommand
            // doOff" then "obj addCommand doOn" gives doOff when released and doOn when pressed.
            getCommands().add(TclUtils.objectArrayToString(argv, 2));
            // Refreshes the action command at once, so it matches the present state without
            // waiting for a click.
            updateActionCommand();
        } else if (cmd.equals("setCommand")) {
            if (argv.length < 3) {
                throw new GuidoInvalidSignatureException(interp, "setCommand",
                        getType_2(), getName(), Guido.getMethodSignature("setCommand"));
            }
            // The list then holds a single command, which is both first and last, so both states
            // use it.
            getCommands().clear();
            getCommands().add(TclUtils.objectArrayToString(argv, 2));
            updateActionCommand();
        } else if (cmd.equals("setStatusItem")) {
            if (argv.length == 3) {
                // With no value given, any status value that Guido counts as true presses the
                // button.
                setStatusItem(argv[2].toString(), null);
            } else if (argv.length == 4) {
                setStatusItem(argv[2].toString(), argv[3].toString());
            } else {
                throw new GuidoInvalidSignatureException(interp, "setStatusItem",
                        getType_2(), getName(), Guido.getMethodSignature("setStatusItem"));
            }
        } else if (cmd.equals("setUIActive")) {
            if (argv.length == 3) {
                // Called with no flag, the method means true.
                setUIActive(Guido.stringToBoolean(interp, argv[2].toString()));
            } else if (argv.length == 2) {
                setUIActive(true);
            } else {
                throw new GuidoInvalidSignatureException(interp, "setUIActive",
                        getType_2(), getName(), Guido.getMethodSignature("setUIActive"));
            }
        } else if (cmd.equals("setSelectedIconByName")) {
            if (argv.length != 3) {
                throw new GuidoInvalidSignatureException(interp, "setSelectedIconByName",
                        getType_2(), getName(), Guido.getMethodSignature("setSelectedIconByName"));
            }
            // A missing icon leaves the button as it is.
            Icon icon = Guido.getResourceIcon(FileUtils.adjustIconName(argv[2].toString()));
            if (icon != null) {
                setSelectedIcon(icon);
            }
        } else {
            processed = false;
        }
        return processed;
    }

    /**
     * The action command is the command for the present state: the last when pressed, the first
     * when released.
     */
    private void updateActionCommand() {
        // With no commands the action command is left as it is. With commands a and b, a pressed
        // button gets b and a released one a.
        if (getCommands().getCount() > 0) {
            setActionCommand(isSelected() ? getCommands().getLastElement() : getCommands().getFirstElement());
        }
    }

    /**
     * Buttons on a tool bar never take the focus.
     */
    public boolean isFocusable() {
        if (getParent() instanceof GuidoToolBar) {
            return false;
        }
        return super.isFocusable();
    }

    /*
     * GuidoObject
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

    public Ancestry getAncestry() {
        if (ancestry == null) {
            ancestry = new GuidoAncestry(this);
        }
        return ancestry;
    }

    /**
     * Unregisters the status item and UI activation, so the shared managers stop holding the
     * button. It also breaks the ancestry, validation and command list links back to it.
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
    }

    /*
     * GuidoUIObject
     */

    public void setGuidoLabel(String newLabel) {
        // The helper returns the label to keep, so the field takes whatever it decides.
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
     * The translated caption becomes the button text.
     */
    public void applyTranslatedText(String text) {
        setText(text);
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

    /**
     * A customised key for the button's command is shown after the text, e.g. "Grid (F5)".
     */
    public void setToolTipText(String text) {
        // A null text is ignored, so the tooltip can't be cleared here. The key is looked up from
        // the action command when the text is set, so a later change of state doesn't update it.
        if (text != null) {
            String key_string = ClientManager.getCustomisedKeyForFunction(getActionCommand());
            if (key_string != null && !key_string.equals("")) {
                super.setToolTipText(text + " (" + key_string + ")");
            } else {
                super.setToolTipText(text);
            }
        }
    }

    public String getToolTipText() {
        // Both forms ignore the mouse position and let the helper work from the stored text.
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
     * Any object marks the button as having dependents, but only a GuidoUIObject gets a dependency
     * listener added.
     */
    public void setDependent(Object obj) {
        dependentSet = true;
        if (obj instanceof GuidoUIObject) {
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

    /*
     * GuidoWidget
     */

    public String getCurrentValue() {
        // With the default values, a pressed button returns "true" and a released one "false".
        return isSelected() ? values[1] : values[0];
    }

    /**
     * The pressed value presses the button, the released value or null releases it, and any
     * other word goes through Guido's truth test. Dependents hear of a real change only.
     */
    public void setCurrentValue(String value) {
        boolean newState = false;
        // The released value is tested first: if both values are set to the same string, that
        // string releases the button.
        if (value != null && !value.equals(values[0])) {
            newState = value.equals(values[1]) || Guido.isGuidoTrueValue(value);
        }
        // setSelected fires no action event, so valueChanged and the command don't run; dependents
        // are told directly and only when the state really changes.
        if (isSelected() != newState) {
            setSelected(newState);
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
     * The return value of validate isn't used; the result is read from the validated flag
     * afterwards.
     */
    public boolean isGuidoValid() {
        if (isInputAllowed()) {
            getValidation().validate(getCurrentValue());
        } else {
            setValidated(true);
        }
        return isValidated();
    }

    /*
     * GuidoButtonWidget
     */

    /**
     * With a translator present the caption is registered for translation, otherwise shown as
     * given.
     */
    public void setCaption(String text) {
        // With a translator present, the text isn't shown here; it is handed over through
        // registerGuidoTranslation.
        if (ClientManager.getMLT() != null) {
            ClientManager.getMLT().registerGuidoTranslation(text, this);
        } else {
            applyTranslatedText(text);
        }
    }

    public String getCaption() {
        return getText();
    }

    public void setSelectedValue(String value) {
        // A null or empty value falls back to "true", so the pressed value is never empty.
        values[1] = (value == null || value.length() == 0) ? "true" : value;
    }

    public String getSelectedValue() {
        return values[1];
    }

    public void setUnselectedValue(String value) {
        // A null or empty value falls back to "false", so the released value is never empty.
        values[0] = (value == null || value.length() == 0) ? "false" : value;
    }

    public String getUnselectedValue() {
        return values[0];
    }

    public void setButtonPriority(int priority) {
        buttonPriority = priority;
    }

    public int getButtonPriority() {
        return buttonPriority;
    }

    /*
     * UI activation
     */

    private boolean isUIActive = false;

    /**
     * The flag lets cleanup know whether to deregister; each call goes straight to
     * UIActiveManager.
     */
    public void setUIActive(boolean b) {
        isUIActive = b;
        if (b) {
            UIActiveManager.registerComponent(this);
        } else {
            UIActiveManager.deregisterComponent(this);
        }
    }

    public boolean getUIActive() {
        return isUIActive;
    }

    /*
     * Status item: the button is pressed while the status value is a true value, or, when a
     * value was given, while the status value equals it (ignoring case).
     */

    private String statusItemKey = null;
    private String statusItemValue = null;

    /**
     * Package-private, so scripts reach it through the setStatusItem method. The button is
     * registered under the key with ClientManager's shared instance.
     */
    void setStatusItem(String key, String value) {
        statusItemKey = key;
        statusItemValue = value;
        ClientManager.getSharedInstance().registerStatusItem(key, this);
    }

    public String getStatusItem() {
        return statusItemKey;
    }

    public void updateStatus(String key, final String value) {
        // The selection change is run through invokeLaterIfNeeded so it happens on the Swing
        // thread. With expected value "grid", a status of "GRID" presses the button and anything
        // else releases it. setSelected fires no action event, so no command runs.
        SwingTools.invokeLaterIfNeeded(new Runnable() {
            public void run() {
                if (statusItemValue != null) {
                    setSelected(statusItemValue.equalsIgnoreCase(value));
                } else {
                    setSelected(Guido.isGuidoTrueValue(value));
                }
            }
        });
    }

    /**
     * Clearing releases the button whatever value it was waiting for.
     */
    public void clearStatus(String key) {
        SwingTools.invokeLaterIfNeeded(new Runnable() {
            public void run() {
                setSelected(false);
            }
        });
    }

    /*
     * Configurable
     */

    public void readConfig(BufferedReader in) throws IOException {
    }

    /**
     * Writes -caption, then -status_item with its key and any expected value, then -icon.
     */
    public void writeConfig(PrintWriter out, int indent) throws IOException {
        GuidoConfigTools.printlnDQ(out, indent, "-caption", getCaption());
        if (statusItemKey != null) {
            if (statusItemValue != null) {
                GuidoConfigTools.printlnDQ(out, indent, "-status_item", statusItemKey, statusItemValue);
            } else {
                GuidoConfigTools.printlnDQ(out, indent, "-status_item", statusItemKey);
            }
        }
        GuidoConfigTools.printlnDQ(out, indent, "-icon", GuidoObjectHelper.getIconName(this));
    }

    /*
     * Guido properties
     */

    private Map<String, Object> guido_properties = new HashMap<String, Object>();

    /**
     * A plain per-button map; HashMap accepts null keys and values.
     */
    public void setGuidoProperty(String key, Object value) {
        guido_properties.put(key, value);
    }

    /**
     * Returns null both for a missing key and for a key stored with null.
     */
    public Object getGuidoProperty(String key) {
        return guido_properties.get(key);
    }

    public void clearGuidoProperties() {
        guido_properties.clear();
    }
}
