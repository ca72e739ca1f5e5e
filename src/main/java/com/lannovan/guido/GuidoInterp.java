/*
 * A Jacl interpreter that adds the Guido extension commands and evaluates scripts from resources,
 * files and strings. While scripts build a user interface, it keeps three stacks: the objects
 * under construction, the ancestors, and the scripts. The addTo methods attach a new child to the
 * top or second entry of the object stack, and addToCurrentAncestor links parent and child
 * ancestry. GuidoForms pushed onto the object stack are also tracked, and data buffers and scripts
 * can be queued for cleanup. dispose closes or disposes all of these before the interpreter
 * itself. Scripts can also be queued to run later as events on the interpreter's notifier.
 */
package com.lannovan.guido;

import com.jidesoft.action.DockableBar;
import com.lannovan.client.ClientManager;
import com.lannovan.data.DataBuffer;
import com.lannovan.gui.Messager;
import com.lannovan.gui.SwingTools;
import com.lannovan.mlt.Language;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.SwingUtilities;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.ReflectObject;
import tcl.lang.TCL;
import tcl.lang.TclEvent;
import tcl.lang.TclException;
import tcl.lang.TclObject;
import tcl.lang.TclString;

public class GuidoInterp extends Interp
{
    /**
     * Push and pop calls must be paired. pushCurrentObject adds a GuidoForm to
     * instantiatedGuidoForms and popCurrentObject removes it, so dispose only closes forms that
     * are still on the stack.
     */
    private Stack<Object> currentObjectStack = new Stack<Object>();
    private Stack<Object> currentAncestorStack = new Stack<Object>();
    private Stack<Object> currentScriptStack = new Stack<Object>();
    private Vector<Object> instantiatedGuidoForms = new Vector<Object>();

    public GuidoInterp() {
        super();
        try {
            // A failure while loading the extension is logged and not thrown, so the interpreter
            // is still built, just without those commands.
            new GuidoExtension().init(this);
        } catch (Exception e) {
            Messager.debug(this, "Error loading Guido extensions: ", e);
        }
    }

    public GuidoInterp(String argv) {
        this();
        // Runs after this() has loaded the extension, so argv entries can already be bound to
        // Guido objects.
        parseArgvString(argv);
    }


    public void guidoEvalResource(String resName)
            throws TclException {
        InputStream stream = this.getClass().getResourceAsStream(resName);
        if (stream == null) {
            throw new TclException(this, "cannot read resource \"" + resName + "\"");
        }
        try {
            // The buffer is sized from available() and filled in a loop, because a single read may
            // return fewer bytes than asked for.
            int num = stream.available();
            int readLen;
            int offset = 0;
            byte[] byteArray = new byte[num];
            while (num > 0) {
                readLen = stream.read(byteArray, offset, num);
                offset += readLen;
                num -= readLen;
            }
            // Bytes are turned into text with Language.bytesToString before the script is
            // evaluated at global level (flag 0).
            eval(Language.bytesToString(byteArray), 0);
        } catch (IOException e) {
        } finally {
            try {
                stream.close();
            } catch (Exception e) {
            }
        }
    }

    public void interpretFile(String filename) {
        try {
            evalFile(filename);
        } catch (TclException e) {
            try {
                // On a script error, the global errorInfo variable holds the Tcl stack trace, and
                // that trace is printed. If errorInfo cannot be read, both exceptions go to the
                // debug log instead.
                TclObject errorInfo = getVar("errorInfo", 0);
                Messager.println("\n" + errorInfo.toString());
            } catch (TclException ee) {
                Messager.debug(this, e);
                Messager.debug(this, ee);
            }
        }
    }

    public void interpret(String script) {
        try {
            eval(script);
        } catch (TclException e) {
            try {
                TclObject errorInfo = getVar("errorInfo", 0);
                Messager.println("\n" + errorInfo.toString());
            } catch (TclException ee) {
                Messager.debug(this, e);
                Messager.debug(this, ee);
            }
        }
    }

    public GuidoContainer loadContainer(String filename) {
        try {
            evalFile(filename);
            // The file's last result is taken as a reflected Java object and cast to
            // GuidoContainer. On a Tcl error the method returns null.
            return (GuidoContainer) ReflectObject.get(this, getResult());
        } catch (TclException e) {
            try {
                TclObject errorInfo = getVar("errorInfo", 0);
            } catch (TclException ee) {
            }
            return null;
        }
    }

    public void pushCurrentObject(GuidoObject object) {
        currentObjectStack.push(object);
        if (object instanceof GuidoForm) {
            instantiatedGuidoForms.add(object);
        }
    }

    public GuidoObject popCurrentObject() {
        GuidoObject obj = (GuidoObject) currentObjectStack.pop();
        if (obj instanceof GuidoForm) {
            instantiatedGuidoForms.remove(obj);
        }
        return obj;
    }

    public GuidoObject peekCurrentObject() {
        GuidoObject result = null;
        if (!currentObjectStack.empty()) {
            result = (GuidoObject) currentObjectStack.peek();
        }
        return result;
    }

    public GuidoObject peekPreviousObject() {
        GuidoObject result = null;
        if (!currentObjectStack.empty()) {
            try {
                int size = currentObjectStack.size();
                // With a single entry the index is -1, and elementAt throws. The exception is
                // caught, so the method returns null. With three entries it returns the one at
                // index 1.
                result = (GuidoObject) currentObjectStack.elementAt(size - 2);
            } catch (Exception e) {
            }
        }
        return result;
    }

    public int getCurrentObjectStackSize() {
        return currentObjectStack.size();
    }

    public boolean insideCurrentObject() {
        return !currentObjectStack.empty();
    }

    public GuidoControlPanel nextControlPanelOnStack() {
        // Scans from the top of the stack downward and returns the nearest GuidoControlPanel, or
        // null if there is none.
        for (int i = currentObjectStack.size() - 1; i >= 0; i--) {
            if (currentObjectStack.elementAt(i) instanceof GuidoControlPanel) {
                return (GuidoControlPanel) currentObjectStack.elementAt(i);
            }
        }
        return null;
    }

    private GuidoFrame nextFrameOnStack() {
        for (int i = currentObjectStack.size() - 1; i >= 0; i--) {
            // Only the topmost Component on the stack is used. Its frame is returned, even if that
            // lookup gives null.
            if (currentObjectStack.elementAt(i) instanceof Component) {
                return GuidoFrame.getFrameForComponent((Component) currentObjectStack.elementAt(i));
            }
        }
        return null;
    }

    public void addToCurrentObject(Object obj) {
        if (obj != null) {
            GuidoObject currentObject = peekCurrentObject();
            if (currentObject != null && currentObject instanceof GuidoObjectContainer) {
                GuidoFrame frame = null;
                GuidoObjectContainer cont = null;
                // A DockableBar that is not a GuidoControlBarGroup is also docked on the enclosing
                // frame before it is added to a container below.
                if ((frame = nextFrameOnStack()) != null) {
                    if (obj instanceof DockableBar && !(obj instanceof GuidoControlBarGroup)) {
                        DockableBar bar = (DockableBar) obj;
                        try {
                            frame.addDockableBar((GuidoControlBar) bar);
                        } catch (Exception e) {
                            Messager.debug(e.toString());
                        }
                    }
                }
                // When the top object is a control bar group, the group gets the object. The
                // container for the final add is then the nearest control panel on the stack, not
                // the group.
                if (currentObject instanceof GuidoControlBarGroup) {
                    cont = nextControlPanelOnStack();
                    ((GuidoControlBarGroup) currentObject).addGuidoObject(obj);
                } else {
                    cont = (GuidoObjectContainer) currentObject;
                }
                cont.addGuidoObject(obj);
            }
        }
    }

    public void addToCurrentObject(Object obj, Object constraint) {
        if (obj != null) {
            GuidoObject currentObject = peekCurrentObject();
            if (currentObject != null && currentObject instanceof GuidoContainer) {
                GuidoContainer container = (GuidoContainer) currentObject;
                container.addGuidoObject(obj, constraint);
            }
        }
    }

    public void addToPreviousObject(Object obj) {
        if (obj != null) {
            GuidoObject previousObject = peekPreviousObject();
            // Attaches to the second entry from the top. When the stack has fewer than two
            // entries, peekPreviousObject returns null and nothing is added.
            if (previousObject != null && previousObject instanceof GuidoContainer) {
                GuidoContainer container = (GuidoContainer) previousObject;
                container.addGuidoObject(obj);
            }
        }
    }

    public void addToPreviousObject(Object obj, Object constraint) {
        if (obj != null) {
            GuidoObject previousObject = peekPreviousObject();
            if (previousObject != null && previousObject instanceof GuidoContainer) {
                GuidoContainer container = (GuidoContainer) previousObject;
                container.addGuidoObject(obj, constraint);

            }
        }
    }

    public void pushCurrentAncestor(GuidoObject ancestor) {
        currentAncestorStack.push(ancestor);
    }

    public GuidoObject popCurrentAncestor() {
        return ((GuidoObject) currentAncestorStack.pop());
    }

    public GuidoObject peekCurrentAncestor() {
        GuidoObject result = null;
        if (!currentAncestorStack.empty()) {
            result = (GuidoObject) currentAncestorStack.peek();
        }
        return result;
    }

    public GuidoObject peekPreviousAncestor() {
        GuidoObject result = null;
        if (!currentAncestorStack.empty()) {
            try {
                int size = currentAncestorStack.size();
                result = (GuidoObject) currentAncestorStack.elementAt(size - 2);
            } catch (Exception e) {
            }
        }
        return result;
    }

    public int getCurrentAncestorStackSize() {
        return currentAncestorStack.size();
    }

    public boolean belowCurrentAncestor() {
        return !currentAncestorStack.empty();
    }

    public void addToCurrentAncestor(GuidoObject subject) {
        if (subject == null) {
            return;
        }

        if (subject != null) {
            GuidoObject currentAncestor = peekCurrentAncestor();
            if (currentAncestor != null) {
                // Sets the link in both directions: the child records its ancestor, and the
                // ancestor records the child.
                subject.getAncestry().setAncestor(currentAncestor);
                currentAncestor.getAncestry().addChild(subject);
            }
        }
    }

    public void pushCurrentScript(GuidoScript script) {
        currentScriptStack.push(script);
    }

    public GuidoScript popCurrentScript() {
        return ((GuidoScript) currentScriptStack.pop());
    }

    public GuidoScript peekCurrentScript() {
        GuidoScript result = null;
        if (!currentScriptStack.empty()) {
            result = (GuidoScript) currentScriptStack.peek();
        }
        return result;
    }

    public boolean insideCurrentScript() {
        return !currentScriptStack.empty();
    }

    public int getCurrentScriptStackSize() {
        return currentScriptStack.size();
    }

    HashSet<DataBuffer> buffers = new HashSet<DataBuffer>();

    public void queueForCleanup(DataBuffer buffer) {
        GuidoForm form = null;
        // The buffer goes to the GuidoForm on top of the object stack if there is one, otherwise
        // to the ClientManager's active form, otherwise to this interpreter's own set.
        if (peekCurrentObject() != null && peekCurrentObject() instanceof GuidoForm)
            form = (GuidoForm) peekCurrentObject();
        else {
            if (ClientManager.getSharedInstance().GetActiveForm() != null)
                form = ClientManager.getSharedInstance().GetActiveForm();
        }
        if (form != null) {
            form.queueForCleanup(buffer);
        } else if (buffers != null) {
            buffers.add(buffer);
        }
    }

    Vector<GuidoScript> scripts = new Vector<GuidoScript>();

    public void queueForCleanup(GuidoScript script) {
        // After dispose, scripts is null, so later calls are ignored.
        if (scripts != null) {
            scripts.add(script);
        }
    }

    /**
     * Override the interpreter dispose method in order to also dispose the GuidoForms, buffers and scripts
     * collected by this interpreter.
     */
    public void dispose() {
        resetResult();
        // Dispose and clear all GuidoForms
        for (int idx = instantiatedGuidoForms.size() - 1; idx >= 0; idx--) {
            GuidoForm frm = (GuidoForm) instantiatedGuidoForms.elementAt(idx);
            frm.disposeFrame();
        }

        instantiatedGuidoForms.clear();
        currentObjectStack.clear();
        currentAncestorStack.clear();
        currentScriptStack.clear();

        if (buffers != null) {
            for (DataBuffer b : buffers) {
                b.dispose();
            }

            buffers.clear();
            // Setting the field to null makes later queueForCleanup calls skip it instead of
            // collecting objects that would never be disposed.
            buffers = null;
        }

        if (scripts != null) {
            for (GuidoScript s : scripts) {
                s.dispose();
            }
            scripts.clear();
            scripts = null;
        }

        // The base dispose runs last, so forms, buffers and scripts are disposed while the
        // interpreter is still usable.
        super.dispose();
    }

    /**
     * Dispose of the interpreter once the Swing thread has run what is posted to it so far: a
     * form that the interpreter's script destroys is disposed there (GuidoForm.destroyFrame), and
     * still needs the interpreter. Jacl disposes an interpreter only on the thread that created
     * it, which must be the calling thread.
     */
    public void disposeAfterPostedEvents() {
        Runnable dispose = new Runnable() {
            public void run() {
                dispose();
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            // On the Swing thread the disposal is queued behind the events already posted, and
            // this call returns at once.
            SwingUtilities.invokeLater(dispose);
        } else {
            // Waiting for an empty runnable on the Swing thread ensures every event posted before
            // it has run. After that, dispose runs on the calling thread.
            SwingTools.invokeAndWaitNoThrow(new Runnable() {
                public void run() {
                }
            });
            dispose.run();
        }
    }


    // Procs named "_Guido@<object>" are created on demand as commands bound to the named Guido object.
    public boolean isGuidoProc(String procName) {
        if (procName != null && procName.startsWith("_Guido@"))
            return true;
        return false;
    }

    void createGuidoProc(String procName) {
        if (isGuidoProc(procName)) {
            GuidoObject object = GuidoAncestryTools.findGuidoObject(procName.substring("_Guido@".length()));
            if (object != null && object instanceof Command)
                createCommand(procName, (Command) object);
        }
    }

    void parseArgvString(String argv) {
        try {
            if (argv != null) {
                // The string is split on single spaces only, so an argument cannot contain a
                // space.
                StringTokenizer t = new StringTokenizer(argv, " ");
                while (t.hasMoreTokens()) {
                    String arg = t.nextToken();
                    try {
                        // Each token is appended as a list element to the global argv variable.
                        // For input "a b", argv becomes the two-element list a b.
                        setVar("argv", TclString.newInstance(arg), TCL.APPEND_VALUE | TCL.LIST_ELEMENT);
                        if (isGuidoProc(arg)) {
                            createGuidoProc(arg);
                        }
                    } catch (TclException e) {
                        Messager.debug(this, e.toString());
                    }
                }
            }
        } catch (Exception e) {
            Messager.debug(this, "Error initialise 'argv' array: ", e);
        }
    }

    public void guidoEventProcessor(String cmd) {
        EventProcessor ep = new EventProcessor(cmd);
        // The script is placed at the tail of the notifier queue, so it runs after events already
        // queued, when the notifier processes events.
        getNotifier().queueEvent(ep, TCL.QUEUE_TAIL);
    }

    class EventProcessor extends TclEvent {
        private String script;

        EventProcessor(String s) {
            script = s;
        }

        public int processEvent(int flags) {
            try {
                // The event's flags are passed as the eval flags, and a Tcl error from the script
                // is swallowed.
                GuidoInterp.this.eval(script, flags);
            } catch (TclException e) {
                // Unhandled exception
            }
            // Returning 1 tells the notifier the event was processed, so it is removed from the
            // queue even if the script failed.
            return 1;
        }
    }
}
