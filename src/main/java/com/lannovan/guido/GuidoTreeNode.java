/*
 * A Swing tree node that doubles as a Tcl command object. The scripting constructor registers the
 * node with the interpreter under its proc name, stores that proc name in a Tcl variable named
 * after the node, and then runs the script body against it. Tcl calls enter cmdProc, which offers
 * the same arguments to the node's own methods and then to the widget, object, validation and
 * callback handlers in turn, and raises an error only when none accepts them. The owning GuidoTree
 * is read from the root node, so label refresh and collapsing depend on setTree having been called
 * on the root. Action callbacks registered from Tcl are kept per action name and run by the fire
 * methods once the interpreter is set.
 */
package com.lannovan.guido;

import com.lannovan.client.ClientManager;
import com.lannovan.mlt.MLTHandler;
import com.lannovan.util.TclUtils;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JToolTip;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.ReflectObject;
import tcl.lang.TclBoolean;
import tcl.lang.TclException;
import tcl.lang.TclObject;
import tcl.lang.TclString;

public class GuidoTreeNode extends DefaultMutableTreeNode implements Command,
        Configurable, GuidoWidget {

    // Attributes
    private boolean dependentSet;
    private GuidoAncestry ancestry;
    private String name = null;
    private boolean validated = false;
    private GuidoValidation validation;
    private boolean isInputAllowed = true;
    /**
     * Maps an action name to the Tcl expressions added by setActionCallback, in registration
     * order, so one action can hold several callbacks.
     */
    private HashMap<String, Vector<String>> actionExpressionsMap = new HashMap<String, Vector<String>>();
    /**
     * Assigned only as the last step of the scripted constructor; it stays null for the no-arg
     * constructor, and the fire methods do nothing while it is null.
     */
    private Interp interp = null;
    private GuidoLabel guidoLabel = null;
    /**
     * The scripted constructor sets this to the node name; it is the value validated by
     * isGuidoValid and the fallback for label text.
     */
    private String currentValue = null;
    // only the root node's tree is used (see getTree)
    private GuidoTree tree;
    private GuidoPopupMenu popupMenu = null;
    private GuidoWidgetData m_widgetData = null;

    /**
     * Creates a childless node that allows children, with its own widget data and a validation
     * bound to this node, but without any Tcl registration.
     */
    public GuidoTreeNode() {
        super(null, true);
        m_widgetData = new GuidoWidgetData();
        validation = new GuidoValidation(this);
        setUserObject(null);
    }

    public GuidoTreeNode(Interp interp, String name, TclObject body)
            throws TclException {
        this();
        String procName = getProcName();
        setName(name);
        // by default, set current value to name
        setCurrentValue(name);

        ((GuidoInterp) interp).addToCurrentAncestor(this);
        interp.createCommand(procName, this);
        // After this, a script can reach the node's command through the variable that carries the
        // node's name.
        interp.setVar(name, TclString.newInstance(procName), 0);
        // The body runs before interp is assigned on the next line, so any action fired while the
        // body is being evaluated finds interp null and is skipped.
        GuidoObjectHelper.processCommandBody(this, interp, body);
        this.interp = interp;
    }

    /**
     * Replaces the user-object text of DefaultMutableTreeNode, e.g.
     * "(com.lannovan.guido.GuidoTreeNode)[name=root]".
     */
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

    public GuidoWidgetData getWidgetData() {
        return m_widgetData;
    }

    // Tcl command dispatch
    public void cmdProc(Interp interp, TclObject[] argv) throws TclException {
        argv[0].toString();
        // argv[1] holds the method name and argv[2] onward hold its arguments.
        String cmd = argv[1].toString();
        // The first handler that returns true wins, so a tree-node method hides any method of the
        // same name in the later handlers.
        if (!processTreeNodeMethods(interp, argv)
                && !GuidoWidgetHelper.processWidgetMethods(interp, argv, this)
                && !GuidoObjectHelper.processObjectMethods(interp, argv, this)
                && !GuidoWidgetHelper.processStandardValidationMethods(interp, argv, this)
                && !GuidoEventHandler.processCallbackMethods(interp, argv, this)) {
            throw new GuidoUnknownMethodException(interp, "GuidoTree", getName(), cmd);
        }
    }

    /**
     * Returns true for every method name matched here, even when the method sets no result; false
     * sends the call on to the next handler.
     */
    protected boolean processTreeNodeMethods(Interp interp, TclObject[] argv)
            throws TclException {
        boolean processed = true;
        argv[0].toString();
        String cmd = argv[1].toString();
        if (cmd.equals("getParent")) {
            if (argv.length != 2) {
                throw new GuidoInvalidSignatureException(interp, "getParent", getType_2(), getName(),
                        Guido.getMethodSignature("getParent"));
            }
            TreeNode parent = getParent();
            // When the parent is missing or is not a GuidoTreeNode, the interpreter result is left
            // as it was.
            if (parent instanceof GuidoTreeNode) {
                GuidoTreeNode node = (GuidoTreeNode) parent;
                TclUtils.setGuidoObjectAsResult(interp, node);
            }
        } else if (cmd.equals("getUserObject")) {
            if (argv.length != 2) {
                throw new GuidoInvalidSignatureException(interp, "getUserObject", getType_2(), getName(),
                        Guido.getMethodSignature("getUserObject"));
            }
            Object object = getUserObject();
            if (object != null) {
                interp.setResult(ReflectObject.newInstance(interp, object.getClass(), object));
            }
        } else if (cmd.equals("setUserObject")) {
            if (argv.length != 3) {
                throw new GuidoInvalidSignatureException(interp, "setUserObject", getType_2(), getName(),
                        Guido.getMethodSignature("setUserObject"));
            }
            setUserObject(ReflectObject.get(interp, argv[2]));
        } else if (cmd.equals("setNoMLT")) {
            // Unlike its siblings this method checks no argument count, but it needs setGuidoLabel
            // to have run first.
            if (getGuidoLabel() == null) {
                throw new TclException(interp, "setNoMLT called before a label was set");
            }
            getGuidoLabel().setNoMLT(true);
        } else if (cmd.equals("setActionCallback")) {
            // Expects the form "node setActionCallback action script"; the compiled expression is
            // appended to that action's list.
            if (argv.length == 4) {
                String action = argv[2].toString();
                Vector<String> actionExpressions = actionExpressionsMap.get(action);
                if (actionExpressions == null) {
                    actionExpressions = new Vector<String>();
                    actionExpressionsMap.put(action, actionExpressions);
                }
                actionExpressions.add(GuidoEventHandler.createTclExpr(interp, this, argv[3].toString(), 2002));
            }
        } else if (cmd.equals("isLeaf")) {
            if (argv.length != 2) {
                throw new GuidoInvalidSignatureException(interp, "isLeaf", getType_2(), getName(),
                        Guido.getMethodSignature("isLeaf"));
            }
            // Reports whether the node is a GuidoTreeLeaf instance, not whether it currently has
            // children.
            interp.setResult(TclBoolean.newInstance(this instanceof GuidoTreeLeaf));
        } else if (cmd.equals("getMenu")) {
            if (argv.length != 2) {
                throw new GuidoInvalidSignatureException(interp, "getMenu", getType_2(), getName(),
                        Guido.getMethodSignature("getMenu"));
            }
            GuidoPopupMenu menu = getMenu();
            if (menu != null) {
                interp.setResult(ReflectObject.newInstance(interp, menu.getClass(), menu));
            }
        } else if (cmd.equals("setMenu")) {
            if (argv.length != 3) {
                throw new GuidoInvalidSignatureException(interp, "setMenu", getType_2(), getName(),
                        Guido.getMethodSignature("setMenu"));
            }
            // The argument is a Tcl command name, and the command object registered under it must
            // itself be a GuidoPopupMenu.
            Object menu = interp.getCommand(argv[2].toString());
            if (!(menu instanceof GuidoPopupMenu)) {
                throw new TclException(interp, "setMenu called with a non-GuidoPopupMenu argument");
            }
            setMenu((GuidoPopupMenu) menu);
        } else if (cmd.equals("isMenuEnabled")) {
            if (argv.length != 2) {
                throw new GuidoInvalidSignatureException(interp, "isMenuEnabled", getType_2(), getName(),
                        Guido.getMethodSignature("isMenuEnabled"));
            }
            interp.setResult(TclBoolean.newInstance(isMenuEnabled()));
        } else if (cmd.equals("setMenuEnabled")) {
            if (argv.length != 3) {
                throw new GuidoInvalidSignatureException(interp, "setMenuEnabled", getType_2(), getName(),
                        Guido.getMethodSignature("setMenuEnabled"));
            }
            setMenuEnabled(Guido.stringToBoolean(interp, argv[2].toString()));
        } else {
            processed = false;
        }
        return processed;
    }

    public void setTree(GuidoTree tree) {
        this.tree = tree;
    }

    public GuidoTree getTree() {
        // Reading the tree through the root lets one setTree call on the root serve every
        // descendant; it returns null until the root has a tree and throws ClassCastException if
        // the root is another node type.
        GuidoTreeNode rootNode = (GuidoTreeNode) this.getRoot();
        return rootNode.tree;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    // GuidoObject methods

    public GuidoObject getObject() {
        return this;
    }

    // Non-Configurable utility routines
    public String getProcName() {
        return GuidoObjectHelper.getProcName(this);
    }

    public String getType_2() {
        return GuidoObjectHelper.getType(this);
    }

    // Widget methods
    private String labelText = "";

    public void setGuidoLabel(String text) {
        // The MLT handler below captures the tree that is reachable at this moment, so a label set
        // before the root has its tree gets no refresh registration.
        this.guidoLabel = GuidoObjectHelper.setGuidoLabel(this, text);
        // MLT Support
        final GuidoTree tree = this.getTree();
        if (tree != null && tree.isRefreshEnabled()) {
            // register an MLTHandler that refreshes this node
            ClientManager.getMLT().registerSync(new MLTHandler() {
                public void applyTranslatedText(String text) {
                    tree.refreshTreeNode(GuidoTreeNode.this);
                }
            });
        }
    }

    public GuidoLabel getGuidoLabel() {
        return this.guidoLabel;
    }

    public String getLabelText() {
        // Starting from an empty string means a node with no label returns "" rather than its
        // current value; the fallback applies only when the label lookup yields null.
        String text = "";
        GuidoLabel l = this.getGuidoLabel();
        if (l != null) {
            if (l.useMLT()) { // use mlt
                text = GuidoObjectHelper.getLabelText(this);
            } else { // use constant
                text = l.getMLTKey();
            }
        }
        // fall back to the current value
        if (text != null) {
            return text;
        }
        return this.getCurrentValue();
    }

    public String getLabelMLTKey() {
        // As in getLabelText, a node without a label returns "", and the current value is used
        // only when the helper returns null.
        String text = "";
        GuidoLabel l = this.getGuidoLabel();
        if (l != null) {
            text = GuidoObjectHelper.getLabelMLTKey(this);
        }
        // fall back to the current value
        if (text != null) {
            return text;
        }
        return this.getCurrentValue();
    }

    public void setWidthBaseChar(double width) {

    }

    public double getWidthBaseChar() {
        return 0;
    }

    public void setHeightBaseChar(double height) {

    }

    public double getHeightBaseChar() {
        return 0;
    }

    public void setFontStyle(String style) {

    }

    public String getFontStyle() {
        return null;
    }

    public String getLayoutConstraint() {
        return null;
    }

    public void setLayoutConstraint(Object constraint) {

    }

    public JToolTip createToolTip() {
        return null;
    }

    public void setToolTipText(String text) {

    }

    public Point getToolTipLocation(MouseEvent event) {
        return null;
    }

    public String getToolTipText() {
        return null;
    }

    public String getToolTipText(MouseEvent event) {
        return null;
    }

    /**
     * Input permission and expandability are set together; disabling also collapses this node's
     * path when a tree is reachable, while enabling expands nothing.
     */
    public void setInputAllowed(boolean tf) {
        isInputAllowed = tf;
        expandable = tf;
        if (!tf) {
            GuidoTree tree = getTree();
            if (tree != null) {
                tree.collapsePath(new TreePath(getPath()));
            }
        }
    }

    public boolean isInputAllowed() {
        return isInputAllowed;
    }

    private boolean expandable = true;

    public boolean isExpandable() {
        return expandable;
    }

    public void setDependent(Object dependent) {
        if (!dependentSet) {
            dependentSet = true;
        }
        // Only a GuidoUIObject that has an event handler supplies a dependency listener, and that
        // listener is passed to addGuidoListener.
        if (dependent instanceof GuidoUIObject) {
            GuidoEventHandler handler = ((GuidoUIObject) dependent).getGuidoEventHandler();
            if (handler != null) {
                addGuidoListener(handler.getGuidoDependencyListener());
            }
        }
    }

    public void addGuidoListener(GuidoEventListener l) {
    }

    public void removeGuidoListener(GuidoEventListener l) {
    }

    public void fireGuidoActionEvent(String action) {
        if (interp != null) {
            // Null when no callback was registered for the action, and that null is passed on to
            // processActionExpressions unchanged.
            Vector actionExpressions = (Vector) actionExpressionsMap
                    .get(action);

            GuidoActionEvent e = new GuidoActionEvent(this, null, action, this);
            GuidoEventHandler.processActionExpressions(interp, e,
                    actionExpressions, this);
        }
    }

    public void fireGuidoActionEvent(GuidoActionEvent e) {
        if (interp != null) {
            // Looks up the callbacks by the event's action type, so an event built elsewhere
            // reaches the same expressions as the string form.
            Vector actionExpressions = (Vector) actionExpressionsMap.get(e
                    .getActionType());
            GuidoEventHandler.processActionExpressions(interp, e,
                    actionExpressions, this);
        }
    }

    public void fireGuidoDependencyEvent() {

    }

    public void fireGuidoValidationEvent() {

    }

    public GuidoEventHandler getGuidoEventHandler() {
        return null;
    }

    public Ancestry getAncestry() {
        // Created lazily on first request and released by guidoObjectCleanup.
        if (ancestry == null) {
            ancestry = new GuidoAncestry(this);
        }
        return ancestry;
    }

    public void guidoObjectCleanup() {
        // exit this method immediately if it has already been called.
        if (validation == null) {
            return;
        }
        GuidoObjectHelper.guidoObjectCleanup(this);
        tree = null;
        popupMenu = null;

        // release members
        if (guidoLabel != null) {
            guidoLabel.guidoObjectCleanup();
            guidoLabel = null;
        }
        if (ancestry != null) {
            ancestry.dispose();
            ancestry = null;
        }

        // Clears the validation's back-reference to this node before the validation itself is
        // dropped.
        validation.widget = null;
        validation = null;
        name = null;
    }

    public void readConfig(BufferedReader in) throws IOException {
        Guido.debug(this, " readConfig");
    }

    public void writeConfig(PrintWriter out, int level) throws IOException {
        Guido.debug(this, " writeConfig " + this);
    }

    public void setCurrentValue(String value) {
        currentValue = value;
    }

    public String getCurrentValue() {
        return currentValue;
    }

    public void setValidated(boolean tf) {
        validated = tf;
    }

    public boolean isValidated() {
        return validated;
    }

    public GuidoValidation getValidation() {
        return this.validation;
    }

    public boolean isGuidoValid() {
        // validate the widget if necessary
        if (isInputAllowed()) {
            getValidation().validate(this.getCurrentValue());
        } else {
            setValidated(true);
        }
        return isValidated();
    }

    public GuidoPopupMenu getMenu() {
        return this.popupMenu;
    }

    public void setMenu(GuidoPopupMenu menu) {
        this.popupMenu = menu;
    }

    /**
     * Popup menus start enabled; the flag is kept separately from whether a menu is set.
     */
    private boolean isPopupMenuEnabled = true;

    public boolean isMenuEnabled() {
        return isPopupMenuEnabled;
    }

    public void setMenuEnabled(boolean tf) {
        isPopupMenuEnabled = tf;
    }

    // arbitrary key/value properties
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

}
