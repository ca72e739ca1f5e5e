/*
 * A Tcl object whose constructor runs a named script. The script is first added under the
 * interpreter's current ancestor. It is then pushed as both the current ancestor and the current
 * script, so objects it creates are placed beneath it. The script text is fetched from client
 * resources, or the name is evaluated as a file when no resource exists. The interpreter's result
 * is kept as the return status, and both stacks are popped on success and on a TclException. After
 * construction, every Tcl method call on the object is reported as unknown.
 */
package com.lannovan.guido;

import com.lannovan.client.ClientManager;
import com.lannovan.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

public class GuidoScript implements Command, GuidoObject, Configurable {

  /**
   * Gates both the creation of the logger and every log call.
   */
  private static boolean USE_LOGGER = false;

  private GuidoLabel label = null;
  private boolean dependentSet = false;
  private GuidoAncestry ancestry = null;

	private String name = null;
	private boolean isEnabled = true; 
	private Logger logger = null;

	private String returnStatus = null;

  public GuidoScript() {
	super();
    label = null;
    dependentSet = false;

	if (USE_LOGGER) {
		try {
			// A failure here is swallowed and leaves logger null, which log() checks.
			logger = new Logger("script.log");
		} catch(Exception ex) {}
	}
  }

  public GuidoScript(Interp interp, TclObject name) throws TclException {
	this(interp, name, "");
  }

  public GuidoScript(Interp interp, TclObject name, String args) throws TclException {
    this();

    ((GuidoInterp)interp).addToCurrentAncestor(this);

    setName(name.toString());
    if (getName() == null) {
      throw new TclException(interp, "invalid script name (" + getName() + ")");
    }

    // make this script the current ancestor before it runs, so objects
    // the script creates are placed under it
    ((GuidoInterp)interp).pushCurrentAncestor(this);
    GuidoObject anc = this.getAncestry().getAncestor();
    if (anc != null) {
      Guido.debug("script ancestor: " + anc.getName());
    }

  	// keep track of the current script being run
  	((GuidoInterp)interp).pushCurrentScript(this);


	String scriptString = null;
	ClientManager cm = ClientManager.getSharedInstance();
	if (cm != null) {
		// A null resource here selects the evalFile path below.
		scriptString = cm.getResource(getName());
      log(this, "script: " + getName());
	}


	try {
		// Arguments are handed to parseArgvString before the script is evaluated.
		if (args != null && args.length() > 0) {
			((GuidoInterp)interp).parseArgvString(args);
		}
		if (scriptString == null) {
			((GuidoInterp)interp).evalFile(getName());
			// The return status is the interpreter's result text after evaluation.
			setReturnStatus(interp.getResult().toString());
		} else {
			((GuidoInterp)interp).eval(scriptString);
			setReturnStatus(interp.getResult().toString());
		}
	} catch(TclException tex) {
      // Both stacks are popped here as on the normal path, so a failing script leaves them
      // balanced, and the exception is then rethrown.
      log(this, "script error: " + getName() + ": exception: " + tex.toString());
      ((GuidoInterp)interp).popCurrentAncestor();
      ((GuidoInterp)interp).popCurrentScript();
		throw tex;
	}

    ((GuidoInterp)interp).popCurrentAncestor();

  	((GuidoInterp)interp).popCurrentScript();	
  }

  public void setReturnStatus(String s) {
	returnStatus = s;
  }

  public String getReturnStatus() {
	return returnStatus;
  }

  public void setName(String name) {
	this.name = name;
  }

  public String getName() {
	return name; 
  }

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

  public void cmdProc(Interp interp, TclObject[] argv) throws TclException {
    String procname = argv[0].toString();

    String cmd = argv[1].toString();

    // processScriptMethods always returns false, so every method call ends in an unknown-method
    // error.
    if (processScriptMethods(interp, argv))
      return;
    
    throw new GuidoUnknownMethodException(interp, "GuidoScript", getName(), cmd);
  } // cmdProc

  // Configurable interface

  public void readConfig(BufferedReader in) throws IOException {
  }

  public void writeConfig(PrintWriter out, int indent) throws IOException {
  }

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

  public GuidoLabel getGuidoLabel() {
    return label;
  }

  // Ancestry interface

  public Ancestry getAncestry() {
    if (ancestry == null) {
      ancestry = new GuidoAncestry(this);
    }
    return ancestry;
  }

  // GuidoObject cleanup

  public void guidoObjectCleanup() {
    GuidoObjectHelper.guidoObjectCleanup(this);

    // The ancestry is disposed and dropped, so a later getAncestry would build a fresh one.
    if (ancestry != null) {
      ancestry.dispose();
      ancestry = null;
    }

clearGuidoProperties();
// Once the map is null, setGuidoProperty does nothing, getGuidoProperty returns null and
// clearGuidoProperties returns; the null checks there rely on this.
guido_properties = null;

  }

  public void dispose() {
    guidoObjectCleanup();
  }

  //
  // script specific methods
  //

  private boolean processScriptMethods(Interp interp, TclObject[] argv)
      throws TclException {

    boolean processed = true;

    String procname = argv[0].toString();
    String cmd = argv[1].toString();

  	// The flag is forced false, so no method name is ever handled.
  	processed = false;

    return processed;
  }   

  private void log(Object source, String message) {
  	if (USE_LOGGER) {
	  	if (logger != null) {
	  		logger.debug(source,message);
	  	}
  	}
  }

  //
	// generic guido properties
	//

  private Map<String, Object> guido_properties = new HashMap<String, Object>();


  public void setGuidoProperty(String key, Object value) {
    if (guido_properties != null) {
      guido_properties.put(key, value);
    }
	}

	public Object getGuidoProperty(String key) {
    if (guido_properties != null) {
      return guido_properties.get(key);
    } else {
      return null;
    }
	}

	public void clearGuidoProperties() {
    if (guido_properties != null) {
      guido_properties.clear();
    }
  }


}
