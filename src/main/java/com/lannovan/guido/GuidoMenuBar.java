/*
 * Builds a Swing menu bar from Tcl scripts. It dispatches Tcl methods in the same three-step way
 * as GuidoMenu, with mode and hidden handled first. Every added menu is also recorded in the menus
 * list, so setHidden and removeGuidoObject still reach a menu after it has been placed in another
 * bar. A bar marked fake by setFake ignores setMode and setHidden(boolean). writeDelayedScript
 * writes the bar as a script block: its options from writeConfig, then each child's saved
 * ancestry.
 */
package com.lannovan.guido;

import com.lannovan.gui.Messager;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JMenuBar;
import javax.swing.JToolTip;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclBoolean;
import tcl.lang.TclException;
import tcl.lang.TclObject;
import tcl.lang.TclString;

/**
 * Menu bar driven from Tcl scripts; the menus created in its body are its menus. Inside a
 * GuidoControlPanel the first menu bar becomes the frame's menu bar and the menus of later ones
 * (user menu bars) join it. Like a tool bar it has a mode ("system", "user", or "import" for a
 * bar that only collects a script's objects) and can be hidden, which hides its own menus.
 *
 * @method setMode obj mode
 * @method getMode obj
 * @method setHidden obj true|false|fully
 * @method isHidden obj
 */
public class GuidoMenuBar extends JMenuBar implements Command, GuidoContainer, GuidoControlBar, Configurable {

    private GuidoLabel label = null;
    private GuidoEventHandler guidoEventHandler = null;
    private boolean dependentSet = false;
    private GuidoAncestry ancestry = null;
    private Object layoutConstraint = null;

    /**
     * Empty until setMode is called; stored as given and lower-cased only when read.
     */
    private String modeStr = "";
    private boolean hidden = false;
    /**
     * Only stored and reported. It is set by setHidden("fully"), and nothing shown here clears it
     * except setMenuHidden(false).
     */
    private boolean menuHidden = false;
    /**
     * Once setFake is called, the flag stays set; nothing here resets it.
     */
    private boolean isFake = false;
    /**
     * Only stored here and cleared in cleanup.
     */
    private GuidoControlBarGroup groupParent = null;

    /**
     * The menus of this bar, which stay its own when they are shown in another bar.
     */
    private Vector<Component> menus = new Vector<Component>();

    public GuidoMenuBar() {
        super();
        guidoEventHandler = new GuidoEventHandler(this);
    }

    public GuidoMenuBar(Interp interp, String name, TclObject body) throws TclException {
        this();
        GuidoObjectHelper.jaclConstructor(this, interp, name, body);
    }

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

    /**
     * argv[1] is read without a length check, so the command must be called with a method name.
     * Bar methods are tried before the generic object and callback handlers.
     */
    public void cmdProc(Interp interp, TclObject argv[]) throws TclException {
        argv[0].toString();
        String cmd = argv[1].toString();

        if (processMenuBarMethods(interp, argv)) {
            return;
        }
        if (GuidoObjectHelper.processObjectMethods(interp, argv, this)) {
            return;
        }
        if (GuidoEventHandler.processCallbackMethods(interp, argv, this)) {
            return;
        }

        throw new GuidoUnknownMethodException(interp, "GuidoMenuBar", getName(), cmd);
    }

    /**
     * The getters set the Tcl result; the setters leave it as it was. A wrong argument count
     * throws before anything changes.
     */
    private boolean processMenuBarMethods(Interp interp, TclObject argv[]) throws TclException {
        boolean processed = true;
        String cmd = argv[1].toString();

        if (cmd.equals("setMode")) {
            if (argv.length != 3) {
                throw new GuidoInvalidSignatureException(interp, "setMode",
                        getType_2(), getName(), Guido.getMethodSignature("setMode"));
            }
            setMode(argv[2].toString());
        } else if (cmd.equals("getMode")) {
            if (argv.length != 2) {
                throw new GuidoInvalidSignatureException(interp, "getMode",
                        getType_2(), getName(), Guido.getMethodSignature("getMode"));
            }
            interp.setResult(TclString.newInstance(getMode()));
        } else if (cmd.equals("setHidden")) {
            if (argv.length != 3) {
                throw new GuidoInvalidSignatureException(interp, "setHidden",
                        getType_2(), getName(), Guido.getMethodSignature("setHidden"));
            }
            setHidden(argv[2].toString());
        } else if (cmd.equals("isHidden")) {
            if (argv.length != 2) {
                throw new GuidoInvalidSignatureException(interp, "isHidden",
                        getType_2(), getName(), Guido.getMethodSignature("isHidden"));
            }
            interp.setResult(TclBoolean.newInstance(isHidden()));
        } else {
            processed = false;
        }
        return processed;
    }

    /*
     * GuidoControlBar
     */

    public void setMode(String mode) {
        if (isFake) {
            return;
        }
        modeStr = mode;
    }

    /**
     * @return the mode in lower case, empty when none was set
     */
    public String getMode() {
        // Lower-casing uses the default locale, so "User" reads back as "user".
        return modeStr.toLowerCase();
    }

    /**
     * "fully" also hides the bar from menus listing the bars; any other word goes through
     * Guido's truth test.
     */
    public void setHidden(String hide) {
        // The match is case-sensitive: "Fully" goes through the truth test instead. On a fake bar
        // the hiding step returns early, but menuHidden is still set to true. A later "false"
        // shows the menus again and leaves menuHidden at true.
        if (hide.equals("fully")) {
            setHidden(true);
            setMenuHidden(true);
        } else {
            setHidden(Guido.isGuidoTrueValue(hide));
        }
    }

    /**
     * Shows or hides the menus of this bar, wherever they are shown.
     */
    public void setHidden(boolean hide) {
        if (isFake) {
            return;
        }
        // Every recorded menu is switched, including those now shown in another bar. Only this bar
        // is revalidated and repainted.
        hidden = hide;
        for (Component menu : menus) {
            menu.setVisible(!hide);
        }
        revalidate();
        repaint();
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * A menu bar is hidden only by setHidden, so it is initially hidden when it is hidden now.
     */
    public boolean isInitiallyHidden() {
        return hidden;
    }

    public void setMenuHidden(boolean hide) {
        menuHidden = hide;
    }

    public boolean isMenuHidden() {
        return menuHidden;
    }

    public void setGroupParent(GuidoControlBarGroup group) {
        groupParent = group;
    }

    /**
     * A fake bar ignores mode and hiding.
     */
    public void setFake() {
        isFake = true;
    }

    /**
     * A menu bar belongs to its frame and cannot float.
     */
    public void setFloating() {
        // Only logs the request; the bar's state does not change.
        Messager.debug(this, "a menu bar cannot float: " + getName());
    }

    /**
     * Writes the bar as a block holding its options and then its menus, each saved by its own
     * ancestry.
     */
    public void writeDelayedScript(PrintWriter out, GuidoObject[] children) throws IOException {
        // The output shape is "type name {", then the options indented three more spaces, then
        // each non-null child after a blank line, then "}" at the bar's own indent. Null children
        // are skipped.
        int indent = GuidoConfigTools.getIndentForLevel(this);
        GuidoConfigTools.printIndent(out, indent);
        out.println(GuidoObjectHelper.getType(this) + " " + getName() + " {");
        writeConfig(out, indent + 3);
        for (GuidoObject child : children) {
            if (child != null) {
                out.println();
                child.getAncestry().save(out);
            }
        }
        GuidoConfigTools.printIndent(out, indent);
        out.println("}");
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
     * The menus list is emptied, but the menus stay added as components and are not cleaned up
     * here, unlike GuidoMenu's entries. After this, setHidden no longer reaches them.
     */
    public void guidoObjectCleanup() {
        GuidoObjectHelper.guidoObjectCleanup(this);
        if (guidoEventHandler != null) {
            guidoEventHandler = guidoEventHandler.cleanup();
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
        groupParent = null;
        menus.clear();
    }

    /*
     * GuidoUIObject
     */

    public void setGuidoLabel(String text) {
        // Only stores the label. Unlike GuidoMenu, the bar gets no text, mnemonic or translation
        // registration.
        label = new GuidoLabel(text);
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
        GuidoContainerHelper.setInputAllowed(this, b);
    }

    public boolean isInputAllowed() {
        return GuidoContainerHelper.isInputAllowed(this);
    }

    /**
     * Only a GuidoUIObject gets this bar's dependency events, through its dependency listener;
     * other objects are ignored.
     */
    public void setDependent(Object obj) {
        if (!dependentSet) {
            dependentSet = true;
        }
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
     * GuidoContainer
     */

    /**
     * Adds a menu (or another component) to the bar; a hidden bar's new menu is hidden too.
     */
    public void addGuidoObject(Object obj) {
        // The menu is recorded before it is added, so a later setHidden reaches it even after
        // another bar takes it over. A menu added to a hidden bar starts hidden.
        if (obj instanceof Component) {
            Component menu = (Component) obj;
            menus.add(menu);
            menu.setVisible(!hidden);
            add(menu);
        }
    }

    /**
     * The constraint is ignored, and menus are appended in the order they are added.
     */
    public void addGuidoObject(Object obj, Object constraint) {
        addGuidoObject(obj);
    }

    public void removeGuidoObject(Object obj) {
        if (obj instanceof Component) {
            // The menu is removed from whichever container holds it now, not from this bar,
            // because it may be shown in another bar. A menu with no parent is only dropped from
            // the list.
            menus.remove(obj);
            Component menu = (Component) obj;
            if (menu.getParent() != null) {
                menu.getParent().remove(menu);
            }
        }
    }

    /*
     * Configurable
     */

    public void readConfig(BufferedReader in) throws IOException {
    }

    /**
     * Writes label, mode and hidden state, the options the customisation dialog writes.
     */
    public void writeConfig(PrintWriter out, int indent) throws IOException {
        // The label is written only when a translation key exists, and the mode only when one was
        // set. Hidden is always written. menuHidden is not written, so a bar hidden "fully" is
        // saved with -hidden only.
        String key = getLabelMLTKey();
        if (key != null) {
            GuidoConfigTools.printlnDQ(out, indent, "-label", key);
        }
        String mode = getMode();
        if (mode.length() > 0) {
            GuidoConfigTools.println(out, indent, "-mode", mode);
        }
        GuidoConfigTools.println(out, indent, "-hidden", isHidden());
    }

    /*
     * Guido properties
     */

    private Map<String, Object> guido_properties = new HashMap<String, Object>();

    /**
     * A plain per-bar map: putting the same key again replaces the value, and unknown keys give
     * null. Cleanup leaves the map as it is.
     */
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
