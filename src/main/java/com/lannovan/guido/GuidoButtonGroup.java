package com.lannovan.guido;

import com.lannovan.client.ClientManager;
import com.lannovan.client.StatusItem;
import com.lannovan.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.SwingUtilities;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

  /**
   * Extension of ButtonGroup that implements GuidoButtonGroup.  This object
   * contains radio and check buttons.  Buttons added to it are also handed on
   * to the interpreter of the enclosing GuidoBaseFrame.
   * <p>
   * Note that this is mainly a Container object rather than a widget and has much
   * more in common with Frames and Panels than it does to Buttons and other widgets.
   */
  public class GuidoButtonGroup extends ButtonGroup
      implements GuidoObjectContainer, GuidoHasEventHandling, Command, Configurable, StatusItem {

    private GuidoLabel label = null;
    private GuidoEventHandler guidoEventHandler = null;
    private boolean dependentSet = false;
    private GuidoAncestry ancestry = null;
    private String name = null;
    private boolean isEnabled = true;
    
    /**
     * Constructor for GuidoButtonGroup.
     */
    public GuidoButtonGroup() {
      // The event handler is created here rather than in the Jacl constructor, because that
      // constructor calls this() and needs the handler to exist before the script body runs.
      super();
      // Initialise helper objects
      guidoEventHandler = new GuidoEventHandler(this);
    }
    
    /**
     * GuidoButtonGroup Constructor.
     */
    public GuidoButtonGroup(Interp interp, String name, TclObject body)
      throws TclException {
      this();
      // This runs the script body against the new group, and that body may add buttons. The
      // handler and the lazily built ancestry must therefore already be usable.
      GuidoObjectHelper.jaclConstructor(this, interp, name, body);
    }
    
    @Override
    public void setName(String name) { this.name = name; }
    @Override
    public String getName() { return name; }
    
    /**
     * Returns the parameter string representing the state of this
     * GuidoButtonGroup. This method is intended to be used only for 
     * debugging purposes, and the content and format of the returned string 
     * may vary between implementations. The returned string may be empty, 
     * but may not be <code>null</code>.
     */
    @Override
    public String toString() {
      StringBuffer details = new StringBuffer();
      details.append("(" + getClass().getName() + ")");
      details.append("[");
      details.append(paramString());
      details.append("]");
      return details.toString();
    }

    /**
     * Returns <code>String</code> representing the state of this
     * GuidoButtonGroup.
     */
    public String paramString() {
      StringBuffer params = new StringBuffer();
      params.append("name=" + getName());
      return params.toString();
    }
    
    //
    // Configurable Interface methods
    //
    
    /**
     * Read in configuration from config file.  Nothing is read for a button group.
     */
    @Override
    public void readConfig(BufferedReader in) throws IOException {
    }

    /**
     * Writes out the config from memory to disk.
     */
    @Override
    public void writeConfig(PrintWriter out, int indent) throws IOException {
        // Only the status item key is persisted. Nothing is written unless setStatusItem has been
        // called, and readConfig reads nothing back.
        if (statusItemKey != null)
            GuidoConfigTools.printlnDQ(out, indent, "-status_item", statusItemKey);
    }

    //
    // GuidoObject interface cmdProc
    //

    /**
     * Process method invocations on this java object.
     * cmdProc() is called when a method is invoked on the java object from
     * the interpreter.
     */
    @Override
    public void cmdProc(Interp interp, TclObject argv[]) throws TclException {
      // argv must hold at least the object name and the method name, since index 1 is read before
      // any dispatch.
      String objv0 = argv[0].toString();
      String cmd = argv[1].toString();
      
      if (processButtonGroupMethods(interp, argv)) { return; }
   
      throw new GuidoUnknownMethodException(interp, "GuidoButtonGroup", getName(), cmd);
    
    } // cmdProc()
    
    //
    // GuidoObject methods, delegated to method in GuidoObjectHelper.
    //
    
    @Override
    public GuidoObject getObject() {
      return GuidoObjectHelper.getObject(this);
    }
    
    @Override
    public String getProcName() {
      return GuidoObjectHelper.getProcName(this);
    }
    
    @Override
    public String getType_2() {
      return GuidoObjectHelper.getType(this);
    }

    //
    // GuidoHasEvents Interface Methods
    //
    
    // Guido Event Listener Methods
    @Override
    public void addGuidoListener(GuidoEventListener l) {
        guidoEventHandler.addGuidoListener(l);
    }
    
    @Override
    public void removeGuidoListener(GuidoEventListener l) {
        guidoEventHandler.removeGuidoListener(l);
    }
    
    // Repeat for each event that we want to explictly monitor and that isn't handled
    // automatically in the cases below.
    @Override
    public void fireGuidoActionEvent(String type) {
        guidoEventHandler.fireGuidoActionEvent(type);
    }
    
    @Override
    public void fireGuidoValidationEvent() {
        guidoEventHandler.fireGuidoValidationEvent();
    }
    
    @Override
    public GuidoEventHandler getGuidoEventHandler() { return guidoEventHandler; }

    @Override
    public Ancestry getAncestry() {
      // The ancestry is built on first use, so the field stays null until getAncestry is called.
      if (ancestry == null) {
        ancestry = new GuidoAncestry(this);
      }
      return ancestry;
    }
  
    //
    // GuidoUIObject Cleanup
    //
    @Override
    public void guidoObjectCleanup() {
        GuidoObjectHelper.guidoObjectCleanup(this);
        // The handler's cleanup result replaces the field, so later calls see whatever cleanup
        // returns.
        if (guidoEventHandler != null) guidoEventHandler = guidoEventHandler.cleanup();
        // This releases the registration made in setStatusItem. Only the most recent key is known
        // here.
        if (statusItemKey != null)
            ClientManager.getSharedInstance().unRegisterStatusItem(statusItemKey, this);
    }
    
    //
    // Internal methods of GuidoButtonGroup
    //
    
    /**
     * Convenience method to return the Interp of the parent GuidoBaseFrame.
     */
    public Interp getButtonGroupInterp() {
      Interp interp = null;
      GuidoObject ancestor = this;
      // The search starts at the parent, not at this group, and climbs until it reaches a
      // GuidoBaseFrame. If no ancestor is a frame, the result is null.
      do {
        ancestor = (ancestor).getAncestry().getAncestor();
      } while ((ancestor != null) && !(ancestor instanceof GuidoBaseFrame));
      if ((ancestor != null) && (ancestor instanceof GuidoBaseFrame)) {
        interp = ((GuidoBaseFrame)ancestor).getInterp();
      }
      return interp;
    }

  	/**
  	 * Adds the specified <code>GuidoObject</code> to this container.  Note
     * that guidoObject must actually be an AbstractButton or descendent thereof
     * that implements the GuidoWidget interface methods.
  	 */
  	@Override
  	public void addGuidoObject(Object obj) {
      Guido.debug(this, "addGuidoObject " + obj);
      // Null and anything that is not an AbstractButton are silently ignored.
      if ((obj != null) && (obj instanceof AbstractButton)) {
        // The button joins the Swing group first, so mutual exclusion holds even when no
        // interpreter is found. If interp is null, the interpreter is simply not told.
        super.add((AbstractButton) obj);
        Interp interp = getButtonGroupInterp();
        if (interp != null) ((GuidoInterp) interp).addToPreviousObject(obj);
      }
  	}
  
  	/**
  	 * Adds the specified <code>GuidoObject</code> to this container with the specified constraints.
  	 */
  	public void addGuidoObject(Object obj, Object constraint) {
      Guido.debug(this, "addGuidoObject " + obj + " " + constraint);
      if ((obj != null) && (obj instanceof AbstractButton)) {
        super.add((AbstractButton) obj);
        Interp interp = getButtonGroupInterp();
        if (interp != null) ((GuidoInterp) interp).addToPreviousObject(obj, constraint);
      }
  	}
  
  	/**
  	 * Removes the specified <code>GuidoObject</code> from this container.
  	 */
  	@Override
  	public void removeGuidoObject(Object obj) {
      if ((obj != null) && (obj instanceof AbstractButton)) {
        super.remove((AbstractButton) obj);
        GuidoContainer gc = (GuidoContainer)ancestry.getAncestor();
        gc.removeGuidoObject(obj);
      }        	           
    }
    
    /**
     * Process button group specific methods (called from cmdProc above).
     */
    private boolean processButtonGroupMethods(Interp interp, TclObject argv[])
        throws TclException {

      boolean processed = true;
      String objv0 = argv[0].toString();
      String cmd = argv[1].toString();

      // setStatusItem takes exactly one argument, so argv is the object name, the method name and
      // the key.
      if (cmd.equals("setStatusItem")) {
        if (argv.length != 3) {
          throw new GuidoInvalidSignatureException(interp, 
              "setStatusItem", getType_2(), getName(), Guido.getMethodSignature("setStatusItem"));
        }
        setStatusItem(argv[2].toString());

      } else { // no other methods are accepted at this level
        processed = false;
      }

      return processed;
    } // processButtonGroupMethods()


    /**
    * Sets the current value by finding a button whose SelectedValue matches
    * the given value (ignoring case) and marking it as Selected.
    * @param value - SelectedValue of the button to be selected.
    */
    public void setCurrentValue(String value) {
      // Every element is cast to GuidoButtonWidget, so each button added to this group is expected
      // to implement it.
      Enumeration e = getElements();
      while (e.hasMoreElements()) {
        GuidoButtonWidget b = (GuidoButtonWidget) e.nextElement();
        // Matching ignores case here, unlike GuidoButtonGroupPanel. Only the first match is
        // selected, and an already selected button is left untouched.
        if (StringUtils.equalsIgnoreCase(value, b.getSelectedValue())) {
          if (!b.isSelected()) b.setSelected(true);   
          break;
        }
      }
    }
    
    //
    // StatusItem Interface methods
    //

    @Override
    public void updateStatus(final String key, final String value) {
        // Swing components should be changed only on the event dispatch thread, so the update is
        // queued instead of being applied on the caller's thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() { setCurrentValue(value); }
        });
    }

    @Override
    public void clearStatus(final String key) {
        // null is passed as the value. Which button, if any, matches null is decided by
        // StringUtils.equalsIgnoreCase.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() { setCurrentValue(null); }
        });
    }

    //
    // Status Item registration
    //

    private String statusItemKey = null;
    void setStatusItem(String key) {
        // Only the latest key is kept, so only that key is written by writeConfig and unregistered
        // at cleanup.
        statusItemKey = key;
        // register item
        ClientManager.getSharedInstance().registerStatusItem(key, this);
    }


    //
    // Application-specific properties, allows widget to carry information related to the application.
    //
    
    private Map<String, Object> guido_properties = new HashMap<String, Object>();

    public void setGuidoProperty(String key, Object value) { guido_properties.put(key, value); }
    
    public Object getGuidoProperty(String key) { return guido_properties.get(key); }
    
    public void clearGuidoProperties() { guido_properties.clear(); }
    
  } // class GuidoButtonGroup
