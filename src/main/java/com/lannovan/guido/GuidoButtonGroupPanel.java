package com.lannovan.guido;

import com.lannovan.gui.BoxLayoutPlus;
import com.lannovan.util.StringUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclInteger;
import tcl.lang.TclObject;

  public class GuidoButtonGroupPanel extends GuidoPanel implements Command, GuidoWidget, GuidoLegacyCallbackWidget {
  
    private boolean dependentSet;
    private boolean validated = false;
    private GuidoValidation validation = null;
    private boolean legacyAction = false;
    private boolean legacyDependency = false;
    private boolean legacyValidation = false;
    private boolean legacyFocusGainedAction = false;
    private boolean legacyFocusLostAction = false;
    
    private ButtonGroup buttonGroup = null;
    private GuidoButtonActionListener buttonListener = null;
    
    // WidgetDefault will be called before the buttons are added to the buttongroup.
    // This pending var records the default value so it can be set after all the buttons are added.
    private String pendingDefault = null;
    
    private GuidoWidgetData m_widgetData = null;

    public GuidoButtonGroupPanel() {
      super();
      
      // Set BoxLayout
      setOpaque(false);
      setLayout(new BoxLayoutPlus(this, BoxLayout.X_AXIS));
      
      // Instantiate helper objects
      buttonGroup = new ButtonGroup();
      buttonListener = new GuidoButtonActionListener();
      m_widgetData = new GuidoWidgetData();
      validation = new GuidoValidation(this);
    }

    /**
     * GuidoButtonGroupPanel Constructor.
     */
    public GuidoButtonGroupPanel(Interp interp, String name, TclObject body) 
          throws TclException {
      this();
      // The script body may call setCurrentValue before its buttons exist. A value that matches no
      // button then waits in pendingDefault.
      GuidoObjectHelper.jaclConstructor(this, interp, name, body);
      if (pendingDefault != null) {
        // If the pending value still matches no button, setCurrentValue stores it again. The next
        // line then discards it, so it is not kept past construction.
        setCurrentValue(pendingDefault);
        pendingDefault = null;
      }
      // Button panels need to make sure a button is always selected
      ensureButtonSelected();
    }

    /**
     * Returns the parameter string representing the state of this
     * GuidoButtonGroupPanel. This method is intended to be used only for 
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
     * GuidoButtonGroupPanel.
     */
    @Override
    public String paramString() {
      StringBuffer params = new StringBuffer();
      params.append("name=" + getName());
      return params.toString();
    }
   
    /** 
     * Returns the widget data of this panel.
     */  
    @Override
    public GuidoWidgetData getWidgetData() { return m_widgetData; }
  
    //
    // JaclObject interface cmdProc
    //

    /**
     * Process method invocations on this java object.
     * cmdProc() is called when a method is invoked on the java object from
     * the interpreter.
      */
    @Override
    public void cmdProc(Interp interp, TclObject argv[]) throws TclException {
   
      String objv0 = argv[0].toString();
      String cmd = argv[1].toString();
    
      // First, process generic GuidoObject methods
      if (GuidoObjectHelper.processObjectMethods(interp, argv, this)) { return; }
    
      // Second, process LegacyCallback methods
      if (GuidoObjectHelper.processLegacyCallbackMethods(interp, argv, this)) { return; }
    
      // Third, process GuidoContainer methods
      if (GuidoContainerHelper.processContainerMethods(interp, argv, this)) { return; }
    
      // Fourth, process GuidoWidget methods
      if (GuidoWidgetHelper.processWidgetMethods(interp, argv, this)) { return; }
    
      // Fifth, process common GuidoWidget delegated callback methods.
      if (GuidoEventHandler.processCallbackMethods(interp, argv, this)) { return; }

      // Next, process GuidoButtonGroupPanel methods
      if (processButtonGroupPanelMethods(interp, argv)) { return; }
   
      throw new GuidoUnknownMethodException(interp, "GuidoButtonGroupPanel", getName(), cmd);
    
    } // cmdProc()
    
    //
    // Internal methods
    //
    
    public void ensureButtonSelected() {
      // An empty group is left alone. Otherwise the first button added is selected when none is,
      // so a group that has buttons never starts with nothing selected.
      Enumeration e = buttonGroup.getElements();
      if (e != null && e.hasMoreElements()) {
        boolean selected = false;
        AbstractButton b1 = (AbstractButton) e.nextElement();
        if (b1.isSelected()) {
          selected = true;
        } else {
          while (e.hasMoreElements()) {
            AbstractButton b = (AbstractButton) e.nextElement();
            if (b.isSelected()) {
              selected = true;
              break;
            }
          }
        }
        if (!selected)
          b1.setSelected(true);
      } 
    }
    
    public int getButtonCount() {
      int count = 0;
      Enumeration e = buttonGroup.getElements();
      // The count is taken by walking the group's elements, so it reflects the current membership.
      while (e.hasMoreElements()) { count++; e.nextElement(); }
      return count;
    }
    
    public Enumeration ButtonIterateStart() { return buttonGroup.getElements(); }
    
    /**
     * Returns null at the end of the enumeration, or for a null enumeration, instead of throwing.
     * Callers loop until they get null.
     */
    public AbstractButton ButtonIterateNext(Enumeration elements) {
      if (elements != null) {
        try {
          return (AbstractButton) elements.nextElement();
        } catch (NoSuchElementException e) { return null; }
      } 
      return null;
    }
    
    public GuidoWidget getSelectedButton() {
      boolean selected = false;
      AbstractButton b = null;
      Enumeration e = buttonGroup.getElements();
      // The first selected button is returned, cast to GuidoWidget. If none is selected, or the
      // group is empty, the result is null.
      if (e != null && e.hasMoreElements()) {
        while (e.hasMoreElements()) {
          b = (AbstractButton) e.nextElement();
          if (b.isSelected()) {
            return (GuidoWidget)b;
          }
        }
      } 
      return null;
    }
    
    public String getSelectionName() {return buttonGroup.getSelection().getActionCommand();}
    
    //
    // Overriding GuidoObjectContainer methods mangement of buttons into their ButtonGroup
    //
    
  	/**
  	 * Adds the specified <code>GuidoObject</code> to this container.  Note
     * that guidoObject must actually be an AbstractButton or descendent thereof
     * that implements the GuidoWidget interface methods.
  	 */
  	@Override
  	public void addGuidoObject(Object obj) {
      if ((obj != null) && (obj instanceof AbstractButton)) {
        // The button joins the exclusive group and gets the shared listener before the panel
        // places it. Null and non-buttons are ignored.
        buttonGroup.add((AbstractButton) obj);
        ((AbstractButton)obj).addActionListener(buttonListener);
        super.addGuidoObject(obj);
      }
  	}
  
  	/**
  	 * Adds the specified <code>GuidoObject</code> to this container with the specified constraints.
  	 */
  	@Override
  	public void addGuidoObject(Object obj, Object constraint) {
      if ((obj != null) && (obj instanceof AbstractButton)) {
        buttonGroup.add((AbstractButton) obj);
        ((AbstractButton)obj).addActionListener(buttonListener);
        super.addGuidoObject(obj, constraint);
      }
  	}
  	/**
  	 * Removes the specified <code>GuidoObject</code> from this container.
  	 */
  	@Override
  	public void removeGuidoObject(Object obj) {
      if ((obj != null) && (obj instanceof AbstractButton)) {
        // Removal from the group comes first, so the button no longer takes part in exclusive
        // selection once the panel drops it.
        buttonGroup.remove((AbstractButton) obj);
        super.removeGuidoObject(obj);
      }
    }
  
    //
    // GuidoUIObject interface methods 
    //

    //
    // Dependency methods.
    // NOTE setDependent may be called several times; the dependentSet flag is only set once,
    // but a dependency listener is added on each call.
    //
    @Override
    public void setDependent(Object obj) {
      if (!dependentSet) {
        dependentSet = true;
      }
      // Listen to events
      if (obj instanceof GuidoObject) {
        // Each call adds another dependency listener, even for the same object, while the flag
        // above changes only once.
        addGuidoListener(((GuidoUIObject)obj).getGuidoEventHandler().getGuidoDependencyListener());
      }
    }

    //
    // Validation methods.
    //

    /**
    * Return the value contained by this object.
    * @return String - value of the object of this widget.
    */
    @Override
    public String getCurrentValue() {
      GuidoWidget b = getSelectedButton();
      // No selection gives a null value.
      return (b != null) ? b.getCurrentValue() : null;
    }
    
    /**
    * Selects the button whose SelectedValue equals the given value.
    * @param value - SelectedValue of the button to be selected.
    */
    @Override
    public void setCurrentValue(String value) {
      Enumeration e = buttonGroup.getElements();
      boolean found = false;
      while (e.hasMoreElements()) {
        Object obj = e.nextElement();
        // Elements that are not GuidoButtonWidget are skipped, not cast.
        if (!(obj instanceof GuidoButtonWidget)) continue;
        GuidoButtonWidget b = (GuidoButtonWidget) obj;
        // Matching is case-sensitive here, unlike GuidoButtonGroup.setCurrentValue. The dependency
        // event fires only when the selection actually changes.
        if (StringUtils.equals(value, b.getSelectedValue())) {
          found = true;
          if (!b.isSelected()) {
            b.setSelected(true);
            fireGuidoDependencyEvent();
        }
          break;
        }
      }
      // If no button has that value (yet), the value is saved as the pending default.
      if (!found) pendingDefault = value;
    }


    /** 
    * Sets the value of the validated flag by calling if the associated
    * GuidoValidation for the object says to do so.
    * @param flag - boolean flag representing the state.
    */
    @Override
    public void setValidated(boolean flag) { validated = flag; }

    /** 
    * Gets the value of the validated flag which represents the validation state.
    * @return boolean - flag representing the state.
    */
    @Override
    public boolean isValidated() { return validated; }

    /**
    * Returns the GuidoValidation object associated with this object.
    */
    @Override
    public GuidoValidation getValidation() { return validation; }

    /**
    * Return if this GuidoWidget has valid input data at this time, and update validation flag.
    */
    @Override
    public boolean isGuidoValid() {
      if (isInputAllowed()) {
        if (getValidation().validate(getCurrentValue()))
          setValidated(validated);
        return validated;
      }
      return true;
    }
    
    //
    // Legacy Event methods, these are to support the JaclObject event
    // methods that provide backwards compatibility with old style JaclObjects.
    //

    /**
    * Sets the flag which represents whether to call the old-style script.
    * NOTE: legacy feature.
    */
    @Override
    public void setLegacyAction(boolean flag) {legacyAction = flag;}
    /**
    * Returns the flag which represents whether to call the old-style script.
    * NOTE: legacy feature.
    */
    @Override
    public boolean getLegacyAction() {return legacyAction;}

    @Override
    public void setLegacyDependency(boolean flag) {legacyDependency = flag;}
    @Override
    public boolean getLegacyDependency() {return legacyDependency;}
      
    @Override
    public void setLegacyValidation(boolean flag) {legacyValidation = flag;}
    @Override
    public boolean getLegacyValidation() {return legacyValidation;}
      
    @Override
    public void setLegacyFocusGainedAction(boolean flag) {legacyFocusGainedAction = flag;}
    @Override
    public boolean getLegacyFocusGainedAction() {return legacyFocusGainedAction;}

    @Override
    public void setLegacyFocusLostAction(boolean flag) {legacyFocusLostAction = flag;}
    @Override
    public boolean getLegacyFocusLostAction() {return legacyFocusLostAction;}

    //
    // Callback helper class.  Fires dependency and action events when a different
    // button of the group is activated.
    //
    
    class GuidoButtonActionListener implements ActionListener {
      /**
       * Holds the last button reported through an action event. Activating the same button again
       * fires nothing, and a selection made through setCurrentValue does not update it.
       */
      Object lastButton = null;
      @Override
      public void actionPerformed(ActionEvent e) {
        if (e.getSource() != lastButton) {
          fireGuidoDependencyEvent();
          fireGuidoActionEvent("valueChanged");
          lastButton = e.getSource();
        }
      }
      public void guidoObjectCleanup() {
        lastButton = null;
      } 
    }

    //
    // Baseline of a horizontal panel is that of its first component.
    //

  	@Override
  	public int getBaseline(int width, int height) {
      if (getLayout() instanceof BoxLayoutPlus) {
        BoxLayoutPlus b = (BoxLayoutPlus) getLayout();
        // The first component's baseline is used only when the layout is a horizontal
        // BoxLayoutPlus with at least one component. Any other layout falls back to the
        // superclass.
        if (b.getLayoutAxis() == BoxLayout.X_AXIS && getComponentCount() > 0) {
          Component first = getComponent(0);
          if (first != null)
            return first.getBaseline(width, height);
  			}
      }
      return super.getBaseline(width, height);
  	}
    
    /**
     * Process button group panel specific methods (called from cmdProc above).
     */
    private boolean processButtonGroupPanelMethods(Interp interp, TclObject argv[])
        throws TclException {

      boolean processed = true;
      String objv0 = argv[0].toString();
      String cmd = argv[1].toString();

      if (cmd.equals("getButtonCount")) {
        // getButtonCount takes no arguments, so argv is just the object name and the method name.
        // The result is returned as a Tcl integer.
        if (argv.length != 2) {
          throw new GuidoInvalidSignatureException(interp, 
              "getButtonCount", getType_2(), getName(), Guido.getMethodSignature("getButtonCount"));
        }
        interp.setResult(TclInteger.newInstance(getButtonCount()));
  
      } else { // no other methods are accepted at this level
        processed = false;
      }

      return processed;
    } // processButtonGroupPanelMethods()
    
    //
    // Guido gc cleanup - called after widget has been completely destroyed.
    //  
    @Override
    public void guidoObjectCleanup() {
        // The superclass cleans up first. The helpers are then detached and their references
        // cleared, and validation's back-reference to this widget is nulled too.
        super.guidoObjectCleanup(); // Let widget do its own cleanup..
        if (validation != null) { validation.widget = null; validation = null; }
        buttonGroup = null;
        if (buttonListener != null) {
             buttonListener.guidoObjectCleanup();
             buttonListener = null;
        }
    }

  } // class GuidoButtonGroupPanel
