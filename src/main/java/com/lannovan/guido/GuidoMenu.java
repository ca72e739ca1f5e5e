/*
 * Builds a Swing menu from Tcl scripts and answers Tcl method calls made on it. cmdProc tries
 * three handlers in turn (this menu's own methods, the generic object methods, then the callback
 * methods) and throws when none of them handles the call. Entries arrive through addGuidoObject,
 * which gives entries that have no icon a blank one. Entries can also be built late:
 * setDelayedScript stores a script and clears delayedScriptProcessed, and the menu listener added
 * in the constructor runs that script through processDelayedScript the first time the menu opens.
 * Cleanup releases the menu's own state and then recurses into entries that are Guido objects.
 */
package com.lannovan.guido;

import com.jidesoft.swing.JideSplitButton;
import com.lannovan.client.ClientManager;
import com.lannovan.gui.Messager;
import com.lannovan.gui.SwingTools;
import com.lannovan.mlt.GuidoMLTHandler;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JToolTip;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * Menu driven from Tcl scripts. The objects created in its body (menu items, check box and radio
 * button items, separators, sub menus) become its entries. In a menu bar it is a plain menu; in a
 * GuidoToolBar it is shown as a split button (see setParentButton). Its entries may also be
 * built late, from a delayed script run when the menu is first opened.
 *
 * @method setDelayedScript obj script
 * @method buttonBorder obj flag
 */
public class GuidoMenu extends javax.swing.JMenu implements Command, GuidoContainer, Configurable, GuidoMLTHandler {

    /**
     * Set by setGuidoLabel and keeps the text with its '&' marker; released in guidoObjectCleanup.
     */
    private GuidoLabel label = null;
    /**
     * Created in the constructor. All listener and fire methods delegate to it, and cleanup
     * replaces it with the value cleanup() returns.
     */
    private GuidoEventHandler guidoEventHandler = null;
    private boolean dependentSet = false;
    /**
     * Created on the first getAncestry call and disposed in cleanup.
     */
    private GuidoAncestry ancestry = null;
    /**
     * Only stored and returned here; getLayoutConstraint hands it back cast to String.
     */
    private Object layoutConstraint = null;

    /**
     * The split button showing this menu in a tool bar, or null in a menu bar.
     */
    private JideSplitButton parentButton = null;

    /**
     * Whether the split button showing this menu in a tool bar gets a raised border.
     */
    boolean buttonBorder = false;

    /**
     * Script building the entries, run as "GuidoScript script" in the menu the first time it is
     * opened.
     */
    private String delayedScript = null;
    /**
     * Starts as true, so a menu that has no delayed script runs nothing when it opens. Only
     * setDelayedScript sets it to false.
     */
    private boolean delayedScriptProcessed = true;

    /**
     * The event handler and the menu listener exist before any body is processed. Clones made by
     * clone() also get the listener, but they have no script, so opening a clone runs nothing.
     */
    public GuidoMenu() {
        super();
        guidoEventHandler = new GuidoEventHandler(this);
        addMenuListener(new DelayedScriptHandler());
    }

    /**
     * Calling this() first makes the handler and listener ready before jaclConstructor receives
     * the body.
     */
    public GuidoMenu(Interp interp, String name, TclObject body) throws TclException {
        this();
        GuidoObjectHelper.jaclConstructor(this, interp, name, body);
    }

    /**
     * Gives, for example, "(com.lannovan.guido.GuidoMenu)[name=File]" for a menu named File.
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

    /**
     * Copies the menu's text, icon and mnemonic without its entries, for menus rebuilt elsewhere
     * (the graphics context menu). The copy has no name, label or Tcl command of its own, so
     * cleaning it up leaves this menu alone.
     */
    public GuidoMenu clone() {
        // Built with the plain constructor rather than super.clone(), so the copy gets its own
        // event handler and listener. The delayed script is not copied, so opening the copy builds
        // no entries.
        GuidoMenu m = new GuidoMenu();
        m.setText(getText());
        m.setIcon(getIcon());
        m.setMnemonic(getMnemonic());
        return m;
    }

    /**
     * argv[1] is read without a length check, so the command must be called with at least a method
     * name.
     */
    public void cmdProc(Interp interp, TclObject argv[]) throws TclException {
        argv[0].toString();
        String cmd = argv[1].toString();

        // The menu's own methods are tried first, so setDelayedScript and buttonBorder are handled
        // here before the generic handlers see them.
        if (processMenuMethods(interp, argv)) {
            return;
        }
        if (GuidoObjectHelper.processObjectMethods(interp, argv, this)) {
            return;
        }
        if (GuidoEventHandler.processCallbackMethods(interp, argv, this)) {
            return;
        }

        throw new GuidoUnknownMethodException(interp, "GuidoMenu", getName(), cmd);
    }

    /**
     * Returns false for any method it does not know, so cmdProc moves on to the next handler. A
     * wrong argument count throws before any state changes.
     */
    private boolean processMenuMethods(Interp interp, TclObject argv[]) throws TclException {
        boolean processed = true;
        String cmd = argv[1].toString();

        if (cmd.equals("setDelayedScript")) {
            if (argv.length != 3) {
                throw new GuidoInvalidSignatureException(interp, "setDelayedScript",
                        getType_2(), getName(), Guido.getMethodSignature("setDelayedScript"));
            }
            setDelayedScript(argv[2].toString());
        } else if (cmd.equals("buttonBorder")) {
            if (argv.length != 3) {
                throw new GuidoInvalidSignatureException(interp, "buttonBorder",
                        getType_2(), getName(), Guido.getMethodSignature("buttonBorder"));
            }
            // The word is converted with the interpreter at hand, for example "buttonBorder obj
            // true".
            buttonBorder = Guido.stringToBoolean(interp, argv[2].toString());
        } else {
            processed = false;
        }
        return processed;
    }

    /**
     * Only the first script is kept.
     */
    public void setDelayedScript(String script) {
        // A null script leaves nothing pending. After setDelayedScript("a"), a later
        // setDelayedScript("b") is ignored, even once "a" has run.
        if (delayedScript == null && script != null) {
            delayedScript = script;
            delayedScriptProcessed = false;
        }
    }

    /**
     * Builds the entries from the delayed script, once. Does nothing without an interpreter or
     * when nothing is pending; a failing script is logged and not retried.
     */
    public void processDelayedScript(GuidoInterp interp) {
        // A null interpreter returns before the flag is set, so the script stays pending and the
        // next opening tries again.
        if (interp == null || delayedScriptProcessed) {
            return;
        }
        // The flag is set before the script runs, so a script that fails, or one that opens the
        // menu again, is never run a second time.
        delayedScriptProcessed = true;
        try {
            Messager.debug(this, "processing delayed script for '" + getName() + "'");
            // The stored script is appended to "GuidoScript " as the rest of the command. For
            // example, "{...}" becomes "GuidoScript {...}", evaluated with this menu as the
            // object.
            GuidoObjectHelper.processCommandBody(this, interp, "GuidoScript " + delayedScript,
                    GuidoObjectHelper.AddToParentEnum.DONT);
        } catch (TclException e) {
            // The error only reaches the debug log; the menu stays open, possibly without entries.
            Messager.debug(this, "Error processing script: " + e);
            Messager.debug(this, "Interp result: " + interp.getResult());
        }
    }

    /**
     * Runs the delayed script the first time the menu opens.
     */
    class DelayedScriptHandler implements MenuListener {
        /**
         * The flag is checked before the interpreter is looked up, so later openings cost nothing.
         * A null interpreter from getInterpForFrame leaves the script pending.
         */
        public void menuSelected(MenuEvent e) {
            if (!delayedScriptProcessed) {
                processDelayedScript((GuidoInterp) Guido.getInterpForFrame(GuidoMenu.this));
            }
        }

        /**
         * Closing or cancelling the menu has no effect on the delayed script.
         */
        public void menuDeselected(MenuEvent e) {
        }

        public void menuCanceled(MenuEvent e) {
        }
    }

    /**
     * A menu shown in a tool bar must have an icon for its button, so one without gets a blank.
     */
    public void setParentButton(JideSplitButton button) {
        // A blank icon added here stays on the menu even if the parent button is later set to
        // null. Tool-bar menus use the button icon size, while entries get the menu-item size.
        parentButton = button;
        if (getIcon() == null) {
            setIcon(new EmptyMenuIcon(GuidoConstants.DEFAULT_BUTTON_ICON_SIZE.width,
                    GuidoConstants.DEFAULT_BUTTON_ICON_SIZE.height));
        }
    }

    public JideSplitButton getParentButton() {
        return parentButton;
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
     * Order matters: shared helper state is released first, then the handler, label and ancestry,
     * and last the entries. The entries stay components of this menu, and the properties map is
     * not cleared.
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
        parentButton = null;

        // Separators and other plain components are skipped. Nested GuidoMenus clean up their own
        // entries in turn.
        for (Component c : getMenuComponents()) {
            if (c instanceof GuidoObject) {
                ((GuidoObject) c).guidoObjectCleanup();
            }
        }
    }

    /*
     * GuidoUIObject
     */

    /**
     * Sets the text and takes the character after the first '&' as mnemonic, as menu items do:
     * "&File" gives "File" with mnemonic 'F'. The text is registered for translation.
     */
    public void setGuidoLabel(String text) {
        // The label keeps the raw text with its '&'. setNoMLT(true) is set on the label, because
        // the translation is registered for the menu itself below.
        label = new GuidoLabel(text);
        label.setNoMLT(true);

        // Only the first '&' counts. "R&&D" gives mnemonic '&' and text "R&D".
        int index = text.indexOf('&');
        char mnemonic = 0;
        // An '&' followed by a space is left in place with no mnemonic. "A & B" stays "A & B".
        if (index != -1 && index + 1 < text.length() && text.charAt(index + 1) != ' ') {
            mnemonic = text.charAt(index + 1);
            text = text.substring(0, index) + text.substring(index + 1);
        } else if (index != -1 && index + 1 == text.length()) {
            text = text.substring(0, index);
        }

        // The stripped text is set through applyTranslatedText, so the change is wrapped in
        // SwingTools' begin and end calls.
        applyTranslatedText(text);
        if (mnemonic != 0) {
            setMnemonic(mnemonic);
        }

        // The stripped text, not the '&' form, is registered; the step is skipped when no MLT is
        // present.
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

    public void applyTranslatedText(String text) {
        // The begin and end calls enclose setText so that SwingTools sees the whole text change as
        // one.
        SwingTools.beginChangeMenuText(this);
        setText(text);
        SwingTools.endChangeMenuText(this);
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

    public void setDependent(Object obj) {
        if (!dependentSet) {
            dependentSet = true;
        }
        // Only a GuidoUIObject gets a listener. Its dependency listener joins this menu's handler,
        // so this menu's dependency events reach it. Any other object is ignored.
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
     * Adds an entry. Items without an icon get a blank one, so that all texts of the menu line
     * up. Objects that are no components (button groups) are not entries themselves.
     */
    public void addGuidoObject(Object obj) {
        // Sub menus (JMenu) keep having no icon, and entries that already have an icon keep it.
        // Non-components are dropped without effect.
        if (obj instanceof Component) {
            if (obj instanceof JMenuItem && !(obj instanceof javax.swing.JMenu)
                    && ((JMenuItem) obj).getIcon() == null) {
                ((JMenuItem) obj).setIcon(new EmptyMenuIcon(GuidoConstants.DEFAULT_MENU_ITEM_ICON_SIZE.width,
                        GuidoConstants.DEFAULT_MENU_ITEM_ICON_SIZE.height));
            }
            add((Component) obj);
        }
    }

    /**
     * The constraint is ignored, and entries are always appended in the order they are added.
     */
    public void addGuidoObject(Object obj, Object constraint) {
        addGuidoObject(obj);
    }

    /**
     * Only component entries can be removed; other objects are ignored.
     */
    public void removeGuidoObject(Object obj) {
        if (obj instanceof Component) {
            remove((Component) obj);
        }
    }

    /*
     * Configurable
     */

    public void readConfig(BufferedReader in) throws IOException {
    }

    /**
     * Writes the label (its translation key) and the icon.
     */
    public void writeConfig(PrintWriter out, int indent) throws IOException {
        // The translation key is written in preference to the text. The fallback is the shown
        // text, which has the '&' already removed.
        String key = getLabelMLTKey();
        GuidoConfigTools.printlnDQ(out, indent, "-label", key != null ? key : getText());
        String iconName = GuidoObjectHelper.getIconName(this);
        if (iconName != null) {
            GuidoConfigTools.printlnDQ(out, indent, "-icon", iconName);
        }
        // The script is written even after it has run, so a reloaded configuration builds its
        // entries late again. The entries themselves are not written here.
        if (delayedScript != null) {
            GuidoConfigTools.println(out, indent, "-delayed_script", delayedScript);
        }
    }

    /*
     * Guido properties
     */

    private Map<String, Object> guido_properties = new HashMap<String, Object>();

    /**
     * A plain per-menu map: putting the same key again replaces the value, and unknown keys give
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
