/*
 * Builds a dockable JIDE command bar that Tcl scripts drive through cmdProc. That dispatcher tries
 * event callbacks first, then the bar's own methods, then generic object methods, and throws if
 * none claims the method name. A single stored script can populate the bar's items.
 * DelayedScriptHandler runs it once, the first time an ancestor or hierarchy event finds an
 * interpreter for the bar's frame. Hiding and showing are deferred to the Swing event thread
 * through the dockable bar manager, and a registered status key lets client status updates show or
 * hide the bar. writeConfig and writeDelayedScriptLocal write the bar's state back out as Tcl, and
 * the isFake flag turns several setters into no-ops.
 */
package com.lannovan.guido;

import com.jidesoft.action.CommandBar;
import com.jidesoft.action.DockableBar;
import com.jidesoft.swing.JideSplitButton;
import com.lannovan.client.ClientManager;
import com.lannovan.client.StatusItem;
import com.lannovan.gui.AlertPopup;
import com.lannovan.gui.AncestorAdapter;
import com.lannovan.gui.Messager;
import com.lannovan.gui.TclWriter;
import com.lannovan.mlt.MLTKeyHandler;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclBoolean;
import tcl.lang.TclException;
import tcl.lang.TclObject;

public class GuidoToolBar extends CommandBar implements Command, 
    GuidoContainer, GuidoControlBar, Configurable, StatusItem {

  /**
   * Stored as any Object, but getLayoutConstraint casts it to String, so callers of that getter
   * rely on a String having been set.
   */
  Object layoutConstraint = null;
  private GuidoLabel label = null;

  private GuidoEventHandler guidoEventHandler = null;

  private boolean dependentSet = false;

  /**
   * Created lazily by getAncestry on first request and then reused.
   */
  private GuidoAncestry ancestry = null;

  /**
   * Whether to display a border around this container.
   */
  private boolean labelBorder = false;

  /** 
   * Delayed script to be processed later--typically used to construct
   * menu items, etc.
   */
  private String delayedScript = null;

  /** Delayed script has been processed? **/
  private boolean delayedScriptProcessed = true;

  /** Delayed script is to be processed in local context (rather than global)? **/
  private boolean delayedScriptLocal = false;

  /**
   * The mode in which to display this toolbar.  Defaults to empty.
   */
  private String modeStr = new String();

  // GuidoInit
  private boolean menuHidden = false;
  /**
   * Updated only inside the Runnable that setHidden queues, so it reflects the last hide or show
   * actually applied, not the last one requested.
   */
  private boolean initiallyHidden = false;

  /**
   * The MLT key for the command bar's title.
   */
  private String toolbarTitleMLTKey;
  

  /**
   * The name serves as both the bar's key and its initial title. One DelayedScriptHandler listens
   * for both ancestor and hierarchy events, so whichever fires first once the bar is placed can
   * run the pending script.
   */
  public GuidoToolBar(String name) {
    super(name, name);
    getContext().setInitSide(1);
    setPaintBackground(true);
    setStretch(false);    
    setFloatable(true);
    setHidable(true);
    setRearrangable(true);
    setTitle(name);

    setBorderPainted(true);
    guidoEventHandler = new GuidoEventHandler(this);
    DelayedScriptHandler handler = new DelayedScriptHandler();
    addAncestorListener(handler);
    addHierarchyListener(handler);

    AlertPopup.addListener(this);
  }

  public GuidoToolBar(Interp interp, String name, TclObject body) 
                            throws TclException {
    this(name);
    GuidoObjectHelper.jaclConstructor(this, interp, name, body, GuidoObjectHelper.AddToParentEnum.BEFORE_EVAL);
  }

  /**
   * Only the first non-null script is stored, and storing it marks it unprocessed so the handler
   * will run it. For example, calls with "a" and then "b" keep "a"; a null argument changes
   * nothing.
   */
  public void setDelayedScript(String delayedScript) {
    if (isFake) {
      return;
    }

    /* 
     * Only the first delayed script is kept; later ones are ignored.
     */
    if (this.delayedScript == null && delayedScript != null) {
      this.delayedScript = delayedScript;
      delayedScriptProcessed = false;
    }
  }

  public String getDelayedScript() {
    return delayedScript;
  }

  /**
   * Yields only the name, e.g. "name=tools", which toString wraps as
   * "(com.lannovan.guido.GuidoToolBar)[name=tools]".
   */
  public String paramString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("name=" + this.getName());
    return buffer.toString();
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("(" + this.getClass().getName() + ")");
    buffer.append("[");
    buffer.append(paramString());
    buffer.append("]");

    return buffer.toString();
  }

  /**
   * argv[1] is the method name. Because callbacks are tried first, a callback name would shadow a
   * toolbar method of the same name.
   */
  public void cmdProc(Interp interp, TclObject[] argv) throws TclException {
    argv[0].toString();
    String cmd = argv[1].toString();

    // callback methods
    if (GuidoEventHandler.processCallbackMethods(interp, argv, this)) {
      return;
    }

    /* Process methods */
    if (processToolBarMethods(interp, argv)) {
      return ;
    }

    // Guido Object methods
    if (GuidoObjectHelper.processObjectMethods(interp, argv, this)) {
      return;
    }

    //
    // not found, so get angry
    //
    throw new GuidoUnknownMethodException(interp, "GuidoToolBar", getName(), cmd);
  }

  /*
   * GuidoInit Methods
   *
   */

  public boolean isInitiallyHidden() {
    return this.initiallyHidden;
  }

  public void setMenuHidden(boolean hidden) {
    this.menuHidden = hidden;
  }

  public boolean isMenuHidden() {
    return menuHidden;
  }

  /**
   * The lock covers only reading the key and queuing the Runnable. The hide or show happens later
   * on the event thread, so initiallyHidden is not yet updated when this returns.
   */
  public synchronized void setHidden(final boolean hidden) {

    if (isFake) {
      return;
    }

    final String key = getKey();

    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        if (getDockableBarManager() != null) {
          // Fetched before branching but used only by the fallback path, where showing the bar
          // directly threw.
          DockableBar bar = getDockableBarManager().getDockableBar(key);          
          if (hidden) {          
            getDockableBarManager().hideDockableBar(key);
            initiallyHidden = true; 
          } else {
            /*
             * If unhiding for a bar that is phantom, will get exception.
             * If so, then manually set it, instead just letting manager.
             */
            boolean exception_caught = false;
            try {
              getDockableBarManager().showDockableBar(key); 
              initiallyHidden = false;
            } catch (Exception e) {
              exception_caught = true;
            }
            
            // Fallback: makes the bar floatable, floats it in a 100x100 rectangle at the origin,
            // then retries the show. A second failure is only reported as a warning.
            if (exception_caught) {
              try {
                bar.setFloatable(true);
                bar.setFloating();
                getDockableBarManager().floatDockableBar(bar, new Rectangle(0, 0, 100, 100));
                getDockableBarManager().showDockableBar(key);
              } catch (Exception e) {
                Messager.warning("Unable to display requested toolbar.");
                Messager.debug(e.toString());
              }
            }

          } 
          return;
        }
      
        /*
         * Reached only when there is no dockable bar manager.
         */
        if (hidden && !getContext().isHidden()) {
          if (getDockableBarManager() != null) {
            getDockableBarManager().hideDockableBar(key);
          }
          initiallyHidden = true;
        } else if (!hidden && getContext().isHidden()) {
          if (getDockableBarManager() != null) {
            getDockableBarManager().showDockableBar(key);
          }
          initiallyHidden = false;
        }
      }
    });
  }

  /**
   * The exact, case-sensitive string "fully" also sets menuHidden; any other value is read through
   * Guido.isGuidoTrueValue. A null argument throws NullPointerException from equals.
   */
  public void setHidden(String hidden) {
    if (hidden.equals("fully")) { 
      setHidden(true); 
      setMenuHidden(true); 
    } else {
      boolean hiddenBool = Guido.isGuidoTrueValue(hidden);
      setHidden(hiddenBool);
    }
  }

  /*
   * No-op; the location is not changed.
   */
  public void setLocation (String x, String y) {
  }

  /*
   * No-op; the size is not changed.
   */
  public void setSize (String x, String y) {

  }

  /*
   * Ignores the argument and resets the initial dock mode.
   */
  public void setFloating(String floating) {
    if (isFake) {
      return;
    }

    // Runs for any argument value, even a false one.
    getContext().setInitMode(1);
  }

  /**
   * Sets the bar's display label.  External interface based on string
   * ID; more convenient internally to operate on MLTKey.
   *
   * @param label the toolbar's alternate label
   */
  public void setLabel(String label) {

    if (isFake) {
      return;
    }

    // The label string doubles as the MLT key. Each call registers a new handler, but a handler
    // applies a translation only if its key still equals the current toolbarTitleMLTKey, so
    // handlers from earlier labels stop changing the title.
    setGuidoLabel(label);
    toolbarTitleMLTKey = label;
    ClientManager.getMLT().registerGuidoTranslation(label, new MLTKeyHandler() {
        public void applyValue(String key, String translatedValue) {
          if (key.equals(toolbarTitleMLTKey)) {
            setTitle(translatedValue);
          }
        }
      });
  }

  public GuidoObject getObject() {
    return GuidoObjectHelper.getObject(this);
  }

  public String getProcName() {
    return GuidoObjectHelper.getProcName(this);
  }

  public String getType_2() {
    return GuidoObjectHelper.getType(this);
  }

  public void setGuidoLabel(String newLabel) {
    label = GuidoContainerHelper.setGuidoLabel(this, newLabel, labelBorder);
  }

  public GuidoLabel getGuidoLabel() {
    return GuidoContainerHelper.getGuidoLabel(label, labelBorder);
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

  /* ToolTip */
  public JToolTip createToolTip() {
    return GuidoObjectHelper.createToolTip(this);
  }

  public Point getToolTipLocation(MouseEvent me) {
    return GuidoObjectHelper.getToolTipLocation(this, me);
  }

  public String getToolTipText() {
    // Both overloads ignore the mouse event and pass the plain, position-independent tooltip text
    // to the helper.
    return GuidoObjectHelper.getToolTipText(this, super.getToolTipText());
  }

  public String getToolTipText(MouseEvent me) {
    return GuidoObjectHelper.getToolTipText(this, super.getToolTipText());
  }


  // Container implementation
  public void setInputAllowed(boolean b) {
    GuidoContainerHelper.setInputAllowed(this, b);
  }

  public boolean isInputAllowed() {
    return GuidoContainerHelper.isInputAllowed(this);
  }

  /**
   * Any object marks dependentSet, but only a GuidoUIObject gets its dependency listener added
   * here, so events this bar fires reach that object.
   */
  public void setDependent(Object obj) {
    if (!dependentSet) {
      dependentSet=true;
    }
    if(obj instanceof GuidoUIObject) {
      addGuidoListener(((GuidoUIObject)obj).
                       getGuidoEventHandler().getGuidoDependencyListener());
    }
  }

  // Callback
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

  public Ancestry getAncestry() {
    if (ancestry == null) {
      ancestry = new GuidoAncestry(this);
    }
    return ancestry;
  }
 
  /**
   * The handler field takes whatever cleanup returns; the null check skips that step when the
   * field is already null.
   */
  public void guidoObjectCleanup() {
    GuidoObjectHelper.guidoObjectCleanup(this);
    if (guidoEventHandler != null) {
      guidoEventHandler = guidoEventHandler.cleanup();
    }
  }

  /**
   * Add a GuidoObject to the container.
   *
   * @param obj the GuidoObject instance to be added
   */
  public void addGuidoObject(Object obj) {
    // A null argument is ignored. A GuidoMenu becomes a split button that always drops down, a
    // GuidoFiller becomes a separator, and anything else is added as a Component with a priority
    // constraint.
    if (obj != null) {
      // Special implementation for GuidoMenu
      // use a new JideSplitButton
      if (obj instanceof GuidoMenu) {
        final GuidoMenu menu = (GuidoMenu)obj;
        JideSplitButton splitButton = new JideSplitButton(menu.getIcon()) {
            // Icon sides are raised to at least 20, and the larger side plus 2 sets the bar's
            // thickness axis. For example, a 16x24 icon gives 20 and 24, so 24 is used and a
            // horizontal bar's button height is 26.
            public Dimension getPreferredSize() {
              Dimension d = super.getPreferredSize();
              int iconWide = menu.getIcon().getIconWidth();
              int iconHigh = menu.getIcon().getIconHeight();
              
              // reset to defaults if icon was not loaded ...
              if (iconWide < 20) {
                iconWide = 20;
              }
              if (iconHigh < 20) {
                iconHigh = 20;
              }
              int buttonSize = Math.max(iconWide, iconHigh);
              if (getOrientation() == SwingConstants.VERTICAL) {
                d.width = buttonSize + 2; // 2 for borders
              } else {
                d.height = buttonSize + 2; // 2 for borders
              }
              return d;
            }
          };

        splitButton.setFocusable(false);
        splitButton.setAlwaysDropdown(true);
        
        // This applies to the toolbar itself, not to the split button.
        this.setOpaque(false);
        
        menu.setParentButton(splitButton);
        if (menu.buttonBorder) {
          splitButton.setBorder(BorderFactory.createRaisedBevelBorder());
          splitButton.setBorderPainted(true);
        }
        // Each menu component is added to the split button; in Swing, adding a component to a new
        // container detaches it from its old one.
        Component[] components = menu.getMenuComponents();
        for (Component c : components) {
          splitButton.add(c);
        }
        add(splitButton);
      } else if (obj instanceof GuidoFiller) {
        addSeparator();
      } else {
        int priority = 1;
        if (obj instanceof GuidoButtonWidget) {
          priority = ((GuidoButtonWidget)obj).getButtonPriority();
        }
        // Default priority is 1 unless the object is a GuidoButtonWidget, which supplies its own;
        // boxing to Integer makes it the CommandBar add constraint.
        super.add((Component)obj, (Integer)priority);
      }
    }
  }

  /** 
   * Overloaded method so that the priority of a new button can be specified.
   */
  public void addGuidoObject(Object obj, Object p) {
    // The constraint is passed through unchecked; there is no special handling for menus or
    // fillers here.
    if (obj != null) {
      super.add((Component)obj, p);
    }
  }

  /**
   * Remove a GuidoObject from the container.
   *    
   * @param obj the GuidoObject instance to be removed
   */
  public void removeGuidoObject(Object obj) {
    if(obj != null) {
      super.remove((Component)obj);
    }
  }

  /*
   * Not implemented.
   */
  public void readConfig(BufferedReader in) throws IOException {
  }

  public void writeConfig(PrintWriter out, int indent) throws IOException {

    // Already lower-cased by getMode, so "User" is compared as "user".
    String mode = getMode();
    
    GuidoConfigTools.println(out, indent, "-hidden", isHidden());

    // While floating, location and size come from the enclosing window rather than the bar's own
    // bounds.
    if (this.isFloating()) {
      // hack to get normal bounding box as when floating, bounding box 
      // is the overall windows size
      Window w = SwingUtilities.windowForComponent(this);
      GuidoConfigTools.println(out, indent, "-floating", true);
      
      Point p = w.getLocation();
      String location = String.valueOf(p.x) + " " + String.valueOf(p.y);
      GuidoConfigTools.println(out, indent, "-location", location);
      
      Dimension d = w.getSize();
      String size = String.valueOf(d.width) + " " + String.valueOf(d.height);
      GuidoConfigTools.println(out, indent, "-size", size);
    } else {
      GuidoConfigTools.println(out, indent, "-floating", false);
    }
    
    /*
     * only write statement out if some value exists,
     * and only if not in mode user
     */
    if (!mode.equalsIgnoreCase("user") && getDelayedScript() != null) {
      // embedded newlines in the script will break this
      GuidoConfigTools.println(out, indent, "-delayed_script", getDelayedScript());
    }
    

    if (mode != null && mode.length() > 0) {
        GuidoConfigTools.println(out, indent, "-mode", mode);
    }
    
    // The key may be null when no GuidoLabel exists; it is printed either way.
    if(getLabelText() != null) {
      String label_key = null;
      GuidoLabel l = getGuidoLabel();
      if (l != null) {
        label_key = l.getMLTKey();
      }
      GuidoConfigTools.printlnDQ(out, indent, "-label", label_key);
    }

  }

  /**
   * Writes "set <name>_items" holding the script, then a GuidoToolBar block that refers to that
   * variable. A bar with no delayed script (a user bar, whose items its own script made) gets an
   * empty one. Every exception is swallowed, so a failure can leave the output part-written.
   */
  public void writeDelayedScriptLocal(PrintWriter out) throws IOException {
    TclWriter tclwriter = new TclWriter(out);

    try {
      tclwriter.writeObjBegin(0, "set", this.getName() + "_items");
      // A whitespace-only script is treated as absent, which leaves the set body empty; otherwise
      // it is trimmed and ends with exactly one newline.
      String trimScript = getDelayedScript() == null ? null : getDelayedScript().trim();
      if (trimScript != null && !trimScript.isEmpty()) {
        trimScript = trimScript + "\n";
        tclwriter.writeProperty(2, trimScript);
      }
      tclwriter.writeObjEnd(0);
    
      tclwriter.writeObjBegin(0, "GuidoToolBar", getName());
      // When the mode is not "user", writeConfig can also emit -delayed_script, so both script
      // options can appear in this block.
      writeConfig(out, 4);      
      tclwriter.writeProperty(1, "-delayed_script_local $"+getName()+"_items");
      tclwriter.writeObjEnd(0);
    } catch (IOException e) {
    } catch (Exception e) {
    }
  }

  /**
   * Sets the toolbar's mode attribute.
   *
   * @param mode the toolbar's mode
   */
  public void setMode(String mode) {
    if (isFake) {
      return;
    }

    // Stored as given; lower-casing happens only on read in getMode.
    modeStr = mode;
  }

  /**
   * Gets the toolbar's mode attribute.
   *
   * @return the toolbar's mode, in lower case
   */

  public String getMode() {
    /* most modes should be lower case by default */
    return modeStr.toLowerCase();
  }

  /**
   * Runs nothing without an interpreter or once the script has been processed.
   */
  public void processDelayedScript(GuidoInterp interp) {
    if (interp == null || delayedScriptProcessed) {
      return;
    }

    try {
      // Marked before evaluation, so a script that fails or re-enters is not run again.
      delayedScriptProcessed = true;

      Messager.debug(this, "processing delayed script for '" + getName() + "'");
      // Local scripts are evaluated as written; otherwise the text is prefixed with "GuidoScript "
      // and run through that command. Tcl errors are only logged at debug level.
      if (delayedScriptLocal) {
        GuidoObjectHelper.processCommandBody(this, interp, delayedScript);
      } else {
        GuidoObjectHelper.processCommandBody(this, interp, "GuidoScript " + delayedScript);
      }
    } catch (TclException e) {
      Messager.debug(this, "Error processing script: " + e);
      Messager.debug(this, "Interp result: " + interp.getResult());
    }
  }

  /**
   * Returns false for unknown names so cmdProc can fall through. Each branch checks the exact
   * argument count before acting, and errors from setMode and setHidden are swallowed.
   */
  private boolean processToolBarMethods(Interp interp, TclObject[] argv) 
      throws TclException {
        
    boolean processed = true; 

    argv[0].toString();
    String cmd = argv[1].toString();
    
    if (cmd.equals("setMode")) {
      if (argv.length != 3) {
        throw new GuidoInvalidSignatureException(interp, "setMode",  
            getType_2(), getName(), Guido.getMethodSignature("setMode"));
      }
      try {
        setMode(argv[2].toString());
      } catch (Exception e) {
      }
    } else if (cmd.equals("setHidden")) {
      if (argv.length != 3) {
        throw new GuidoInvalidSignatureException(interp, "setHidden",  
            getType_2(), getName(), Guido.getMethodSignature("setHidden"));
      }
      try {
        setHidden(argv[2].toString());
      } catch (Exception e) {
      }
    } else if (cmd.equals("isHidden")) {
      if (argv.length != 2) {
        throw new GuidoInvalidSignatureException(interp, "isHidden",  
            getType_2(), getName(), Guido.getMethodSignature("isHidden"));
      }
      interp.setResult(TclBoolean.newInstance(isHidden()));
    } else if (cmd.equals("setDelayedScript")) {
      if (argv.length != 3) {
        throw new GuidoInvalidSignatureException(interp, "setDelayedScript",  
            getType_2(), getName(), Guido.getMethodSignature("setDelayedScript"));
      }
      setDelayedScript(argv[2].toString());
    } else if (cmd.equals("setDelayedScriptLocal")) {
      if (argv.length != 3) {
        throw new GuidoInvalidSignatureException(interp, "setDelayedScript",  
            getType_2(), getName(), Guido.getMethodSignature("setDelayedScript"));
      }
      // Resetting the flag lets a script run even after an earlier one was processed. If a script
      // is already stored, setDelayedScript keeps that stored text, and it is what runs in local
      // mode.
      delayedScriptLocal = true;
      delayedScriptProcessed = false;
      setDelayedScript(argv[2].toString());
    } else if (cmd.equals("setLocation")) {
      if (argv.length != 4) {
        throw new GuidoInvalidSignatureException(interp, "setLocation",  
            getType_2(), getName(), Guido.getMethodSignature("setLocation"));
      }
      setLocation(argv[2].toString(), argv[3].toString());
    } else if (cmd.equals("setSize")) {
      if (argv.length != 4) {
        throw new GuidoInvalidSignatureException(interp, "setSize",  
            getType_2(), getName(), Guido.getMethodSignature("setSize"));
      }
      setSize(argv[2].toString(), argv[3].toString());
    } else if (cmd.equals("setFloating")) {
      if (argv.length != 3) {
        throw new GuidoInvalidSignatureException(interp, "setFloating",  
            getType_2(), getName(), Guido.getMethodSignature("setFloating"));
      }
      setFloating(argv[2].toString());
    } else if (cmd.equals("setLabel")) {
      if (argv.length != 3) {
        throw new GuidoInvalidSignatureException(interp, "setLabel",  
            getType_2(), getName(), Guido.getMethodSignature("setLabel"));
      }
      setLabel(argv[2].toString());
    } else if (cmd.equals("setStatusItem")) {
      if (argv.length != 3) {
        throw new GuidoInvalidSignatureException(interp, "setStatusItem",  
            getType_2(), getName(), Guido.getMethodSignature("setStatusItem"));
      }
      setStatusItem(argv[2].toString());
    } else {
      processed = false;
    }

    return processed;
  }

  /**
   * The listeners stay attached only while a script is pending and the frame has no interpreter
   * yet. Otherwise the first event, whether or not it ran anything, removes both.
   */
  class DelayedScriptHandler extends AncestorAdapter implements HierarchyListener {
    public void ancestorAdded(AncestorEvent event) {
      callProcessDelayedScript();
    }

    public void hierarchyChanged(HierarchyEvent e) {
      callProcessDelayedScript();
    }
    
    private void callProcessDelayedScript() {
      boolean removeListeners = true;
      
      if (!delayedScriptProcessed) {
        // Looked up for the bar's frame, so the bar must already sit in a frame that has an
        // interpreter.
        Interp interp = Guido.getInterpForFrame(GuidoToolBar.this);
        if (interp == null) {
          // no interpreter yet; keep listening and retry later
          removeListeners = false;        
        } else {
          processDelayedScript((GuidoInterp)interp);
        }
      }

      if (removeListeners) {
        removeAncestorListener(this);
        removeHierarchyListener(this);
      }
    }
  }

  //
  // (perm) GuidoProperties
  //
  private Map<String,Object> guido_properties = new HashMap<String,Object>();
  
  /**
   * Free-form key/value store backed by a HashMap; setting an existing key replaces its value.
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

  private GuidoControlBarGroup groupParent = null;

  public void setGroupParent(GuidoControlBarGroup group) {
    groupParent = group;
  }

  public GuidoControlBarGroup getGroupParent() {
    return groupParent;
  }

  //
  // Bar Autoshow interfaces
  //
  public void updateStatus(String key, String value) {
    // Any value for the matching key shows the bar. Matching ignores case, and before
    // setStatusItem is called the null key never matches.
    if (key.equalsIgnoreCase(statusItemKey)) {
      /*
       * Shows self on any update for its status key.
       */
      setHidden(false);
    }
  }

  public void clearStatus(String key) {
    // Hides the bar for any key, not only the registered one.
    setHidden(true);
  }

  // handle autohide/autoshow toolbars
  private String statusItemKey = null;
  /**
   * Registers this bar with the shared client manager under the key, which also makes isAutoHiding
   * return true.
   */
  void setStatusItem(String key) {
    statusItemKey = key;
    ClientManager.getSharedInstance().registerStatusItem(key, this);
  }

  public boolean isAutoHiding() {
    return (statusItemKey != null);
  }

  /*
   * "Fake" bars
   * Some bars don't actually show up; the isFake flag makes
   * them skip most operations.
   */
  private boolean isFake = false;
  /**
   * One-way: nothing shown here clears the flag.
   */
  public void setFake() {
    isFake = true;
  }

  /*
   * Fake bars are never floated.
   */
  public void setFloating() {
    if (isFake) {
      return;
    }

    // A vetoed change to floating is logged as an error rather than thrown.
    try {
      super.setFloating();
    } catch (PropertyVetoException e) {
      Messager.error(e.toString());
    }
  }

}
