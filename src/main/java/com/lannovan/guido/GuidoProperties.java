/*
 * A java.util.Properties map exposed as a Tcl command object. The constructor registers the object
 * under its proc name, binds the script-level name to that proc, and evaluates the body script
 * with this object pushed as the current object, so nested calls such as setProperties fill the
 * map. cmdProc routes each call to processPropertiesMethods, which parses key/value text through
 * loadFromString. writeConfig serializes the same entries back through storeToString. Most
 * GuidoUIObject methods are empty or return null, -1 or false, because the object has no visible
 * component.
 */
package com.lannovan.guido;

import com.lannovan.gui.Messager;
import com.lannovan.mlt.Language;
import com.lannovan.util.StringUtils;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.JToolTip;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;
import tcl.lang.TclString;

public class GuidoProperties extends Properties 
		             implements Command, 
			                Configurable, 
				        GuidoUIObject, 
					GuidoConstants {
    /**
     * Script-level name; getName returns it, and it keys the Tcl variable set in the constructor.
     */
    private String    name            = null;
    private GuidoEventHandler   guidoEventHandler = null;
    private GuidoAncestry       ancestry          = null;

    public GuidoProperties() {
	super();
	guidoEventHandler = new GuidoEventHandler(this);
    }

    /**
     * The Tcl variable called name holds the proc name, so a script reaches this object as
     * ${name}, as writeConfig output elsewhere expects.
     */
    public GuidoProperties(Interp interp, String name, TclObject body)
	throws TclException {
	this();
	setName(name);
	guidoEventHandler.setInterp(interp);
	interp.createCommand(getProcName(), this);
	interp.setVar(name, TclString.newInstance(getProcName()), 0);
	((GuidoInterp)interp).addToCurrentAncestor(this);
	((GuidoInterp)interp).pushCurrentObject(this);
	// The finally pops the current object even when the body throws, keeping the interpreter's
	// current-object stack balanced for later objects.
	try {
	    interp.eval(body, 0);
	} finally {
	    ((GuidoInterp)interp).popCurrentObject();
	}

	// Both dumps only feed debug output; a store failure is logged rather than thrown, so
	// construction still succeeds.
	String propList = listToString();
	Guido.debug(this, "properties list:");
	Guido.debug(propList);
	try {
	    String propStore = storeToString();
	    Guido.debug(this, "properties stored:");
	    Guido.debug(propStore);
	} catch (IOException e) {
	    Guido.debug(this, "Error storing properties: " + e);
	}
    }

    public String paramString() {
	StringBuffer buffer = new StringBuffer();

	buffer.append("name="+getName());

	return buffer.toString();
    }
    
    public String listToString() {
	CharArrayWriter buffer = new CharArrayWriter();
	PrintWriter out = new PrintWriter(buffer, true);
	// Properties.list writes a listing header and cuts long values short, so this text suits
	// display only and cannot be fed back to loadFromString.
	list(out);
	out.close();
	return buffer.toString();
    }

    public String storeToString() throws IOException {
	return storeToString(null);
    }
    public String storeToString(String header) throws IOException {
	ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	PrintStream out = new PrintStream(buffer, true);
	// Properties.store writes any header and a timestamp as comment lines and escapes characters
	// outside Latin-1, so the result round-trips through load.
	store(out, header);
	out.close();
	String result = buffer.toString();
	return result;
    }

    /**
     * Loading merges into existing entries instead of clearing them: with a=1 stored, loading
     * "b=2" leaves both keys. A null or empty string throws IOException before anything is parsed.
     */
    public void loadFromString(String props) throws IOException {
	if ((props != null) &&
	    (props.length() > 0)) {
	    byte[] b = Language.stringToBytes(props.trim());
	    ByteArrayInputStream buffer = new ByteArrayInputStream(b);
	    BufferedInputStream in = new BufferedInputStream(buffer);
	    load(in);
	    in.close();
	} else {
	    throw new IOException("Invalid properties string: " + props);
	}
    }

    //Fulfilling contract toString() in Object
    public String toString() {
	StringBuffer buffer = new StringBuffer();
	buffer.append("(" + getClass().getName()+ ")");
	buffer.append("[");
	buffer.append(paramString());
	buffer.append("]");
	return buffer.toString();
    }

    public void setName(String name) {
	this.name = name;
    }

    public void cmdProc(Interp interp, TclObject argv[])
	throws TclException {
	String self = argv[0].toString();
	String cmd  = argv[1].toString();

	if (processPropertiesMethods(interp, argv)) return;
	
	throw new GuidoUnknownMethodException(interp, 
					      "GuidoProperties",
					      getName(),
					      cmd);
    }

    public String getName() { return this.name; }

    public GuidoObject getObject() {
	return GuidoObjectHelper.getObject(this);
    }

    public String getProcName() {
	return GuidoObjectHelper.getProcName(this);
    }

    public String getType_2() {
	return GuidoObjectHelper.getType(this);
    }

    public void setGuidoLabel(String text) {}

    public GuidoLabel getGuidoLabel() { return null; }

    public String getLabelText() { return null; }

    public String getLabelMLTKey() { return null; }

    public void setWidthBaseChar(double x) {}

    public double getWidthBaseChar() { return -1; }
 
    public void setHeightBaseChar(double y) {}
 
    public double getHeightBaseChar() { return -1; }

    public void setFontStyle(String style) {}

    public String getFontStyle() { return null; }

    public void setLayoutConstraint(Object constraint) {}

    public String getLayoutConstraint() { return null; }

    public JToolTip createToolTip() { return null; }

    public void setToolTipText(String text) {}
    
    public Point getToolTipLocation(MouseEvent e) { return null; }
    
    public String getToolTipText() { return null; }
    
    public String getToolTipText(MouseEvent e) { return null; }

    public void setInputAllowed(boolean allowed) {}

    public boolean isInputAllowed() { return false; }

    public void setDependent(Object obj) {}

    public void addGuidoListener(GuidoEventListener l) {};

    public void removeGuidoListener(GuidoEventListener l) {};

    public void fireGuidoActionEvent(String eventString) {};

    public void fireGuidoDependencyEvent() {};

    public void fireGuidoValidationEvent() {};

    public GuidoEventHandler getGuidoEventHandler() {
	return guidoEventHandler;
    }

    public Ancestry getAncestry() {
	// Created lazily on first request and then reused for the object's lifetime.
	if (ancestry == null) ancestry = new GuidoAncestry(this);
	return ancestry;
    }

    public void guidoObjectCleanup() {
	GuidoObjectHelper.guidoObjectCleanup(this);
	if (guidoEventHandler != null) {
	    // The handler is replaced by whatever cleanup returns, so later getGuidoEventHandler calls
	    // see that value.
	    guidoEventHandler = guidoEventHandler.cleanup();
	}
    }

    public void readConfig(BufferedReader in) throws IOException {
	//to be implemented
    }

    public void writeConfig(PrintWriter out, int indent) throws IOException {
	// Trimming drops the trailing newline, and the extra indent of 3 nests the stored lines inside
	// the braced -properties block.
	String props = storeToString();
	props = StringUtils.indentParagraph(indent+3, props.trim());
	GuidoConfigTools.printlnBraced(out, indent, "-properties", props);
    }

    private boolean processPropertiesMethods(Interp interp, TclObject argv[])
	throws TclException {
	boolean processed = true;
        String  self      = argv[0].toString();
        String  cmd       = argv[1].toString();
 
	if (cmd.equals("setProperties")) {
	    // Exactly three words are required: the proc name, setProperties, and the properties text.
	    if (argv.length != 3) {
		throw new GuidoInvalidSignatureException
		    (interp,
                     "setProperties",
		     getType_2(),
		     getName(),
		     Guido.getMethodSignature("setProperties"));
	    }
	    String props = argv[2].toString();
	    Guido.debug("props: "+ props);
	    try {
		loadFromString(props);
	    } catch(IOException e) {
		Messager.debug(this, 
			       "Error loading properties from string: " +
			       e.toString());
	    }
	} else {
	    processed = false;
	}
	return processed;
    }

    /**
     * Holds arbitrary objects apart from the string entries of the Properties map itself;
     * writeConfig and storeToString never include them.
     */
    private Map<String, Object> guido_properties = new HashMap<String,Object>();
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
