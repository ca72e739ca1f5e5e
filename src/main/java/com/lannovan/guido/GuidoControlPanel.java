/*
 * Groups a frame's menu bars and tool bars without being a component itself. Its constructor
 * registers it as a Tcl command and variable and links it under the current ancestor. While its
 * body runs it becomes the current ancestor, so the bars created there arrive through
 * addGuidoObject. That method records each bar. For a menu bar it calls installMenuBar, which
 * gives the frame its first menu bar and moves the menus of later ones into it. removeGuidoObject
 * undoes this on the frame, and getAll gives the bars back in creation order. The frame is always
 * found as the ancestry's ancestor, so bars added before the panel is linked to a frame are
 * recorded but not installed.
 */
package com.lannovan.guido;

import com.jidesoft.action.DockableBar;
import com.lannovan.gui.Messager;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenuBar;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;
import tcl.lang.TclString;

/**
 * The control panel of a frame: the menu bars, tool bars and tool bar groups created in its body
 * (directly or through scripts). It is no component itself; the tool bars dock into the frame
 * (GuidoInterp.addToCurrentObject), the first menu bar becomes the frame's menu bar and the menus
 * of later menu bars join that one. The customisation dialog reads the bars back from it.
 *
 * <pre>
 * GuidoFrame main {
 *     GuidoControlPanel control {
 *         GuidoMenuBar system_menus { -mode system ... }
 *         GuidoToolBar standard { -mode system ... }
 *     }
 * }
 * </pre>
 *
 * @method getName obj
 * @method getType obj
 */
public class GuidoControlPanel implements Command, GuidoObjectContainer, Configurable {

    private String name = null;
    private GuidoAncestry ancestry = null;
    /**
     * Creation order is kept; getAll returns the bars in this order.
     */
    private Vector<GuidoControlBar> bars = new Vector<GuidoControlBar>();

    public GuidoControlPanel() {
    }

    /**
     * The panel is linked to the frame as its child in the ancestry only; it is not handed to the
     * frame as a component. While its body runs it is the current ancestor (as a GuidoScript is),
     * so the bars and scripts of the body are its children and a saved configuration writes
     * them inside its block.
     */
    public GuidoControlPanel(Interp interp, String name, TclObject body) throws TclException {
        this();
        // The interpreter must be a GuidoInterp; any other kind fails this cast.
        GuidoInterp ginterp = (GuidoInterp) interp;
        String procName = getProcName();
        setName(name);
        // Linking under the current ancestor happens before the push, so the panel becomes the
        // frame's child and not its own.
        ginterp.addToCurrentAncestor(this);
        interp.createCommand(procName, this);
        // The variable holds the command name, so the body can call $name methods.
        interp.setVar(name, TclString.newInstance(procName), 0);
        ginterp.pushCurrentAncestor(this);
        try {
            // DONT keeps the panel from being added to its parent as a component.
            GuidoObjectHelper.processCommandBody(this, interp, body, GuidoObjectHelper.AddToParentEnum.DONT);
        } finally {
            // The pop is in finally, so a failing body still restores the ancestor stack.
            ginterp.popCurrentAncestor();
        }
    }

    public String toString() {
        return "(" + getClass().getName() + ")[name=" + getName() + "]";
    }

    public void cmdProc(Interp interp, TclObject argv[]) throws TclException {
        // argv[1] is read before any length check, so a bare call with no method word is not
        // guarded.
        String cmd = argv[1].toString();

        if (cmd.equals("getName")) {
            if (argv.length != 2) {
                throw new GuidoInvalidSignatureException(interp, "getName",
                        getType_2(), getName(), Guido.getMethodSignature("getName"));
            }
            interp.setResult(TclString.newInstance(getName()));
        } else if (cmd.equals("getType")) {
            if (argv.length != 2) {
                throw new GuidoInvalidSignatureException(interp, "getType",
                        getType_2(), getName(), Guido.getMethodSignature("getType"));
            }
            interp.setResult(TclString.newInstance(getType_2()));
        } else {
            throw new GuidoUnknownMethodException(interp, "GuidoControlPanel", getName(), cmd);
        }
    }

    /**
     * @return the bars in the order they were created
     */
    public GuidoControlBar[] getAll() {
        // A fresh array is returned; changing it leaves the panel's list untouched.
        return bars.toArray(new GuidoControlBar[bars.size()]);
    }

    /*
     * GuidoObjectContainer
     */

    public void addGuidoObject(Object obj) {
        if (obj instanceof GuidoControlBar) {
            // A bar added twice is stored once, but installMenuBar still runs, and it ignores a
            // menu bar the frame already has.
            if (!bars.contains(obj)) {
                bars.add((GuidoControlBar) obj);
            }
            if (obj instanceof GuidoMenuBar) {
                installMenuBar((GuidoMenuBar) obj);
            }
        } else if (obj != null) {
            // Objects that are not bars are logged and dropped; null is ignored silently.
            Messager.debug(this, "not a control bar: " + obj);
        }
    }

    /**
     * The bar leaves the frame too: a later menu bar takes its menus out of the frame's menu
     * bar, a tool bar leaves the frame's docked bars.
     */
    public void removeGuidoObject(Object obj) {
        bars.remove(obj);
        JFrame frame = getFrame();
        if (obj instanceof GuidoMenuBar && frame != null) {
            GuidoMenuBar menuBar = (GuidoMenuBar) obj;
            JMenuBar current = frame.getJMenuBar();
            // When this bar is the frame's own menu bar, the frame is left with no menu bar; menus
            // merged into it from later bars go with it.
            if (current == menuBar) {
                frame.setJMenuBar(null);
            } else if (current != null) {
                // The menus are found through the bar's ancestry, because installMenuBar moved
                // their components into the frame's bar.
                for (Enumeration<GuidoObject> menus = menuBar.getAncestry().getChildEnum(); menus.hasMoreElements();) {
                    Object menu = menus.nextElement();
                    if (menu instanceof Component) {
                        current.remove((Component) menu);
                    }
                }
                current.revalidate();
                current.repaint();
            }
        } else if (obj instanceof DockableBar && frame instanceof GuidoFrame) {
            ((GuidoFrame) frame).getDockableBarManager().removeDockableBar(((DockableBar) obj).getKey());
        }
    }

    /**
     * The frame the panel belongs to: its ancestor.
     */
    private JFrame getFrame() {
        GuidoObject ancestor = getAncestry().getAncestor();
        // Anything other than a JFrame ancestor, or none, yields null, and the menu operations are
        // then skipped.
        return (ancestor instanceof JFrame) ? (JFrame) ancestor : null;
    }

    private void installMenuBar(GuidoMenuBar menuBar) {
        JFrame frame = getFrame();
        if (frame == null) {
            Messager.debug(this, "no frame for menu bar " + menuBar.getName());
            return;
        }
        JMenuBar current = frame.getJMenuBar();
        // Example: the first menu bar is set as the frame's bar; a second bar with File and Tools
        // has both menus appended to it.
        if (current == null) {
            frame.setJMenuBar(menuBar);
        } else if (current != menuBar) {
            // getComponents returns an array, so moving each menu to another parent does not
            // disturb this loop.
            for (Component menu : menuBar.getComponents()) {
                current.add(menu);
            }
            current.revalidate();
            current.repaint();
        }
    }

    /*
     * Configurable: the panel has no settings of its own; its bars are saved as its children.
     */

    public void readConfig(BufferedReader in) throws IOException {
    }

    /**
     * Nothing is written; the bars are saved as the panel's children by the caller walking the
     * ancestry.
     */
    public void writeConfig(PrintWriter out, int indent) throws IOException {
    }

    /*
     * GuidoObject
     */

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Ancestry getAncestry() {
        // The ancestry is created on first use and rebuilt after cleanup nulls it.
        if (ancestry == null) {
            ancestry = new GuidoAncestry(this);
        }
        return ancestry;
    }

    public GuidoObject getObject() {
        return GuidoObjectHelper.getObject(this);
    }

    public void guidoObjectCleanup() {
        GuidoObjectHelper.guidoObjectCleanup(this);
        ancestry = null;
        // Cleanup empties the bar list but leaves the frame's menu bar and docked bars in place.
        bars.clear();
    }

    public String getProcName() {
        return GuidoObjectHelper.getProcName(this);
    }

    public String getType_2() {
        return GuidoObjectHelper.getType(this);
    }
}
