package com.lannovan.guido;

import com.lannovan.client.ClientManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;

import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * The GuidoProgressPanel class implements the generic progress feedback.
 */

public class GuidoProgressPanel extends GuidoPanel {

  /**
   * Stopping time in ms for round trip motion.
   */
  public static final int  BOUNCE_TIME = 1000;
  
  // The task list
  Vector<Task>           tasks     = new Vector<Task>();
  // The Abort status
  boolean                isAborted = false;
  /**
   * When false, clicks on the abort button are ignored and the abort flag is left as it was.
   */
  boolean                isAbortEnabled = true;
  // The Progress Bar
  GuidoProgress         progressBar = new GuidoProgress();
  // The Abort Button
  GuidoToggleButton     abortButton = new GuidoToggleButton();
  // the Label, showing summary informations
  JLabel                 label     = new JLabel();

  static final boolean   DEBUG_PROGRESS_FEEDBACK = false;

  /**
   * Constructs a GuidoProgressPanel.
   */

  public GuidoProgressPanel() {
    super();

    // The Abort Button
    GuidoObjectHelper.setIconByName(abortButton, 
				    "icons/abort.png",
				    new Dimension(16, 16));

    // Listen for cancel button selection
    abortButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
	  // The flag is only cleared when the panel is shown or a first task is added, so an abort
	  // stays reported until then.
	  if (isAbortEnabled)
	    isAborted = true;
        }
    });

    // layout the panel components like this:
    //
    // label                 progress abort
    // 

    BorderLayout layout = new BorderLayout();
    layout.setVgap(0);
    layout.setHgap(1);
    setLayout(layout);

    label.setHorizontalAlignment(JLabel.RIGHT);
    label.setText("");
    add(label, BorderLayout.CENTER);
    
    abortButton.setWidthBaseChar(1.5);

    GuidoPanel panel = new GuidoPanel();
    BorderLayout panelLayout = new BorderLayout();
    panelLayout.setVgap(0);
    panelLayout.setHgap(1);
    panel.setLayout(panelLayout);
    // The label takes the CENTER space and grows with the panel, while the bar and the button keep
    // their preferred sizes in this EAST sub-panel.
    panel.add(progressBar, BorderLayout.WEST);
    panel.add(abortButton, BorderLayout.EAST);
    add(panel, BorderLayout.EAST);
  }

  public GuidoProgressPanel(Interp interp, 
		       String name,
		       TclObject body) throws TclException {
    // This builds the child components before the helper is handed this panel.
    this();
    GuidoObjectHelper.jaclConstructor(this, interp, name, body);
  }

  /**
   * Processes a GuidoProgress command.
   */

  public void cmdProc(Interp interp, TclObject argv[])
         throws TclException {
    String self = argv[0].toString();
    String cmd  = argv[1].toString();

    // The first handler that returns true ends dispatch, so generic object, container and callback
    // methods take precedence over panel-specific names.
    if (GuidoObjectHelper.processObjectMethods(interp, argv, this) ||
        GuidoContainerHelper.processContainerMethods(interp, argv, this) ||
        GuidoEventHandler.processCallbackMethods(interp, argv, this) ||
	processGuidoPanelMethods(interp, argv) ||
	processProgressPanelMethods(interp, argv)) {
      return;
    }

    throw new GuidoUnknownMethodException(interp, 
					  "GuidoPanel",
					  getName(),
					  cmd);
  }

  /**
   * This always reports false, so any command the earlier handlers did not take ends in the
   * unknown-method error.
   */
  boolean processProgressPanelMethods(Interp interp, TclObject argv[])
    throws TclException {
    boolean processed = true;
    String self = argv[0].toString();
    String cmd  = argv[1].toString();

    processed = false;
    return processed;
  }

  /**
   * This takes two arguments, so it does not override Component.setCursor. It changes the active
   * frame's glass pane, not this panel.
   */
  private void setCursor(Cursor cursor, boolean visible) {
    // we need the activeFrame, since we don't know the calling object
    // ...see comment below.
    JFrame activeFrame = ClientManager.getActiveFrame();
    if (activeFrame != null && activeFrame.getRootPane() != null) {
      Component glassPane = activeFrame.getGlassPane();
      // ...the glass pane may not be initialized yet
      if (glassPane != null) {
  	  glassPane.setCursor(cursor);
  	  
  	  // Without a visible glass pane, the cursor setting isn't taken into
  	  // account ...oh, that's neat
  	  glassPane.setVisible(visible);
      }
    }    
  }

  public void setVisible(boolean visibility) {
    // This clears any abort left over from the previous run before the panel is shown again.
    if (visibility) {
      isAborted=false;
      abortButton.setSelected(false);
    }

    // reset progress state and text in case panel was invisible
    if (isVisible() != visibility) {
      // Same argument order as in add: min 0, value 0, max 1, not bouncing. The reset only happens
      // on an actual visibility change.
      progressBar.setProperties(0, 0, 1, false);
      progressBar.setText("");
    }
    super.setVisible(visibility);

    // This could be rearranged to have an object implementing the WaitCursor
    // Interface which could disable certain parts of the GUI to the user.
    if (!visibility) {
      // A null cursor makes the glass pane inherit its parent's cursor, and hiding the pane
      // removes the wait cursor.
      setCursor(null, false);
    } else {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR), true);
    }
  }

  /**
   * Writes the panel hidden too while it is, as the script hides it until the server's first
   * task.
   */
  public void writeConfig(PrintWriter out, int indent) throws IOException {
    super.writeConfig(out, indent);
    if (!isVisible()) {
      GuidoConfigTools.println(out, indent, "${" + getName() + "} setVisible", false);
    }
  }

  /**
   * Adds a task to the list with specified property.
   */


  protected synchronized void add(String message, 
                       int minValue, int maxValue, 
		       boolean isBouncy, 
		       int id) {
    Task task = new Task(message, id, minValue, maxValue, isBouncy);
    tasks.add(task);
    // Only the outermost task resets the abort flag and sets the bar range. Nested tasks only
    // change the label.
    if (tasks.size()==1) {
        isAborted = false;
        progressBar.setProperties(minValue, minValue, maxValue, isBouncy);
    }
    label.setText(task.message);
  }

  /**
   * Adds a task to the list.
   */

  public void add(String message, int minValue, int maxValue, int id) {
    add(message, minValue, maxValue, false, id);
  }

  /**
   * Adds a task to the list (special version of the above).
   */

  public void add(String message, int maxValue, int id) {
    add(message, 0, maxValue, false, id);
  }

  /**
   * Adds a task to the list (special version for bouncing motion).
   */

  public void add(String message, int id) {
    // Bouncing tasks ignore value updates. Callers should poll update(id) for the abort state.
    add(message, 0, 1000, true, id);
  }

  private synchronized void updateTask(int value, int id, int mainValue) {

    int index = getIndex(id);
    // Unknown ids are ignored. Updates for any task that is not the innermost one are dropped too.
    if (index == -1) return;
    if (index != (tasks.size()-1)) return;

    // only update the leaf node in the hierarchy
    if (index == 0) {
        Task task = null;
        task = tasks.elementAt(index);
        if (!task.isBouncy) {
             task.value = value;
             progressBar.setValue(value);
        }
    }
  }

  /**
   * The abort flag is returned even when the id matched no task.
   */
  public boolean update(int value, int id, int mainValue) {
      updateTask(value,id,mainValue);
      return isAborted;
  }

  public boolean update(int value, int id) {
      return update(value,id,-1);
  }

  /**
   * Returns the abort status for a task with bouncing motion.
   */

  public synchronized boolean update(int id) {
      return isAborted;
  }

  /**
   * Removes a task from the list.
   */

  public synchronized void removeTask(int id) {
    int index = getIndex(id);
    if (index<0) return;

    // remove all of this tasks children
    while(index < tasks.size()-1) {
        removeTask(tasks.elementAt(index+1).id);
    }

    Task task = tasks.remove(index);
    Task prevtask = tasks.size() > 0 ? tasks.lastElement() : null;
    // When the list becomes empty, the label keeps the removed task's message.
    if (prevtask !=null) { 
        label.setText(prevtask.message);
    }
  }

  /**
   * Enable or disable the abort button.
   */

   public void setAbortEnabled(boolean isEnabled) {
      isAbortEnabled = isEnabled; 
      abortButton.setEnabled(isEnabled);
  }

  /**
   * Returns the index for the specified task.
   */

  protected synchronized int getIndex(int id) {
    // With duplicate ids, the earliest task wins. The method returns -1 when no task matches.
    for(int i = 0; i < tasks.size(); i++) {
        Task task = tasks.elementAt(i);
        if (task.id == id) return i;
    }
    return -1;
  }

  /**
   * This is a non-static inner class, so setMessage updates the enclosing panel's label and bar.
   */
  protected class Task {
    String message    = ". . .";
    int    id;
    int    minValue;
    int    maxValue;
    int    value;
    boolean isBouncy;
    boolean isRising;
    
    Task(String message, 
         int id, 
         int minValue, 
         int maxValue, 
	 boolean isBouncy) {
      this.id           = id;
      this.minValue     = minValue;
      this.maxValue     = maxValue;
      this.isBouncy     = isBouncy;
      this.isRising     = false;
      this.value        = minValue;
      setMessage(message);
    }
    void setMessage(String message) {
      this.message = message;
      label.setText(message);
      progressBar.invalidate();
      progressBar.repaint();
    }
  }
}
