/*
 * Implements a Tcl-scriptable dialog form: a Swing JDialog whose content pane holds a main panel
 * for fields and a control panel for buttons, driven either by Tcl methods routed through cmdProc
 * or by direct Java calls. Showing a form disables the rest of the UI, waits for the MLT
 * translator to sync, then inflates, packs and centres the dialog on the Swing thread. Buttons,
 * keys and window closing set a status string; apply first validates every field on a worker
 * thread, and each status change fires a stateChanged event whose listener opens help, hides the
 * form or wakes a Tcl caller blocked in interact. Named fields, tables, columns and buttons are
 * collected lazily into maps that serve the getField and setField family of calls. Field values
 * can be loaded from or saved to a server-side defaults store through DataBuffer requests, and one
 * centre point shared by all forms places each new form where the last one was.
 */
package com.lannovan.guido;

import com.jidesoft.popup.JidePopup;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideSwingUtilities;
import com.lannovan.client.ClientManager;
import com.lannovan.client.ExecServerFunction;
import com.lannovan.data.DataBuffer;
import com.lannovan.data.DataValue;
import com.lannovan.gui.CentreLineLayout;
import com.lannovan.gui.Messager;
import com.lannovan.gui.SSIGUIFormDialog;
import com.lannovan.gui.SwingTools;
import com.lannovan.gui.UIActivationListener;
import com.lannovan.gui.UIActiveManager;
import com.lannovan.gui.XPLookAndFeelHack;
import com.lannovan.mlt.GuidoMLTHandler;
import com.lannovan.mlt.MLTranslator;
import com.lannovan.util.DragAndDropFix;
import com.lannovan.util.StringUtils;
import com.lannovan.util.ThreadManager;
import com.lannovan.util.TimedOutException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.SecondaryLoop;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import tcl.lang.Command;
import tcl.lang.EventDeleter;
import tcl.lang.Interp;
import tcl.lang.Notifier;
import tcl.lang.TclBoolean;
import tcl.lang.TclEvent;
import tcl.lang.TclException;
import tcl.lang.TclInteger;
import tcl.lang.TclList;
import tcl.lang.TclObject;
import tcl.lang.TclString;

/**
  A top level GuidoForm. A GuidoForm is a top-level GUI component containing
  other componentry. It can be accessed either as an interactive Tcl command
  or as a plain Java object.
  <br>
  A GuidoForm contains other GuidoObject, plus a GuidoPanel for GUI layout.
  <p>
 */
public class GuidoForm extends JDialog implements Command, GuidoBaseFrame,
Configurable, GuidoMLTHandler, UIActivationListener, GuidoHelpInvoker {

  /**
   * Named widgets keyed by component name, filled lazily by collectNamedFields; null means not
   * collected yet, which every field accessor tests before use, and updateFieldList resets it to
   * null so the next call walks the component tree again.
   */
  private LinkedHashMap<String, Object> fields = null;
  /**
   * Named GuidoTables (database tables excluded) keyed by name; decodeTableFieldSpec resolves the
   * table part of a "table(row).column" field name through this map.
   */
  private LinkedHashMap<String, Object> tables = null;
  /**
   * Per table, one more than the highest row written by setFieldValue since the last
   * updateTablesOnForm, which trims extra rows down to this count and then resets it to 0.
   */
  private LinkedHashMap<String, Integer> tablesRowCount = null;
  /**
   * Table column cells keyed by cell name across all tables, so a name used in two tables keeps
   * only the cell collected last; setFieldUpdates and setFieldDefinitionUpdates fall back to this
   * map when a name is not a plain field.
   */
  private LinkedHashMap<String, GuidoTableCell> columns = null;
  /**
   * Named GuidoButtons found while collecting fields, looked up by setButtonInputState.
   */
  private LinkedHashMap<String, GuidoButton> buttons = null;
  /**
   * Key for the server-side defaults store. When set it also turns defaults handling on even
   * during macro playback; when null, getDefaultsFunctionKey derives a key from the active command
   * chooser and stores it here.
   */
  private String defaults_key = null;

  /**
   * Turns defaults handling on for non-legacy forms while no macro is playing; set from Tcl by
   * setDefaultsManagement.
   */
  private boolean use_defaults_management = true;
  /**
   * The status value that makes setStatus save the current field values as last values; "apply"
   * unless changed by setSaveDefaultsStatus.
   */
  private String save_defaults_status = "apply";
  /**
   * Set once the user picks the last-value-for-all-fields popup entry; reported to scripts through
   * useLastValues and never cleared here.
   */
  private boolean use_last_values = false;

  private GuidoLabel label = null;
  private GuidoEventHandler guidoEventHandler = null;
  /**
   * Ensures the stateChanged listener in showFrame is added once, however often the form is shown.
   */
  private boolean listenerExist = false;
  private boolean dependentSet = false;
  private GuidoAncestry ancestry = null;
  private boolean legacyValidation = false;
  /**
   * Tcl interpreter that drives the form; when non-null a finished interaction writes the status
   * to the interactStatus Tcl variable, and disposeFrame drops its pending events.
   */
  private Interp interp = null;

  // Each Guido form will have a main panel and a button panel.
  private GuidoPanel mainPanel = null;
  /**
   * Panel docked at the south of the content pane; createDefaultButtonPanel adds the row of
   * buttons to it.
   */
  private GuidoPanel controlPanel = null;

  /**
   * The default Apply button on the form
   */
  protected GuidoButton okButton;
  /**
   * The default Cancel button on the form
   */
  protected GuidoButton cancelButton;
  /**
    The help button on the form
  */
  protected GuidoButton helpButton;
  /**
   * One-shot focus target: the next window activation gives it focus and clears it.
   */
  private Component focusComponent = null;
  /**
   * Boxes for the right-hand and left-hand buttons, built by createDefaultButtonPanel; addButton,
   * addApplyButton, addCancelButton and addHelpButton add into them, so that method must run
   * first.
   */
  private Container rightButtonPanel = null;
  private Container leftButtonPanel = null;

  /**
   * Last status set by a button, key, window close or script; null until then and after
   * resetStatus.
   */
  private String status = null;
  /**
   * Legacy forms skip defaults handling on open and apply, displayed-form registration and the
   * automatic hide on a status change.
   */
  private boolean isLegacyForm = false;
  /**
   * When false, the apply button only sets the "legacy preprocess apply" status instead of
   * validating; see setLegacyProcessValues.
   */
  private boolean legacyProcess = true;
  /**
   * Buffer of values handed in for scripts to read through readInputField and numberInputFields.
   */
  private DataBuffer inputBuffer = null;
  /**
   * Values written by scripts through writeOutputField; created by preprocessInit or
   * setLegacyProcessValues, and writeToOutputBuffer needs it to exist.
   */
  private DataBuffer outputBuffer = null;
  /**
   * Marks, with the value "true", each output key other than a table row counter that has been
   * written.
   */
  private DataBuffer activeBuffer = null;
  /**
   * Set by interactFrame so that waitForFormInteractionToComplete, when called on the Swing
   * thread, knows it must run a nested event loop; cleared once the waiting caller has been woken.
   */
  private boolean calledInteractFrame = false;

  /**
   * Cleared by hideFrame so that a background display thread reaching its check after a hide does
   * not show the form again.
   */
  private boolean makeFrameVisible = false;
  /**
   * Pairs each UIActiveManager.nestedDisableUI in showFrame with exactly one nestedEnableUI in
   * hideFrame, however many times either is called.
   */
  private boolean frameShown = false;
  /**
   * Serializes the showing, hiding, validation and disposal work that runs on different threads.
   */
  private Object frameLock = new Object();

  /**
    A listener that sets the form status to "cancel"
  */
  private ActionListener cancelListener = new StatusActionListener("cancel");

  /**
    A listener that sets the form status to "help"
  */
  private ActionListener helpListener = new StatusActionListener("help");

  /**
    The URL or ID of the help page.
  */
  private String helpURL = null;

  /**
    The help id of the master.
  */
  private String helpMaster = null;

  /**
    True if helpURL is a URL rather than a help ID.
  */
  private boolean helpURLType = false;

  /**
    True if the help text should be displayed for the entire form,
    although this default to false.
  */
  private static boolean FormHelpDisplayed = false;

  /**
   * Centre point shared by all forms: each form opens centred here, and moving or resizing any
   * visible form updates it through setLastFormCentre, which clamps it to the screen.
   */
  private static Point lastFormCentre = null;

  /**
   * Lets bufferIsReady start validation only once; it is re-armed when validation fails or when
   * the legacy preprocess apply status is set.
   */
  private boolean bufferReady = true;

  /**
   * Shared by all forms: true while the help popup exists with auto help ticked; setHelpText shows
   * help only when it is set.
   */
  private static boolean auto_help = false;
  /**
   * Read-only help text area and its scroll pane, built once by createHelpPanel and reused.
   */
  private GuidoTextArea help_area = null;
  private GuidoScrollPane help_area_pane = null;
  /**
   * Height, in character rows, given to the help scroll pane.
   */
  private int help_height = 4;

  /**
   * Set by the setDefaultsManagementCallsActions Tcl method; afterwards choosing last values for
   * all fields also fires the valueChanged actions of the main panel.
   */
  private boolean defaultsManagementCallsActions = false;

  private boolean usingClientForm = false;

  /**
   * Held while an apply waits for the apply button to gain focus: tryToApplyFrame takes it, the
   * button's focusGained releases it, and validateFrame waits up to a second for it before
   * checking fields.
   */
  private ReentrantLock applyButtonFocusLock = new ReentrantLock();

  public void setUsingClientForm (boolean clientForm)
  {
    usingClientForm = clientForm;
  }

  public boolean isUsingClientForm ()
  {
    return (usingClientForm);
  }

  public int getHelpHeight()
  {
    return help_height;
  }


/**
  @return True if auto-help is enabled.
*/

  public boolean hasHelpEnabled ()
  {
    return (auto_help);
  }

/**
  Sets the helpText on the entire dialog.
  @param msg The new Help text.
*/

  public void setHelpText (String msg)
  {
    // Shows the text only while auto help is on, then clears the shared form-help flag so that
    // later popups are headed as field help.
    if (auto_help)
    {
      createHelpPopup(msg, GuidoForm.this);
      setShowingFormHelp (false);
    }
  }


/**
  Sets the online help URL
   @param helpFile The full path of the help file
*/

  public void setHelpURL (String helpFile)
  {
    // A non-empty "development" option only adds a warning; the URL is stored either way.
    String development = ClientManager.getSSIOption("development");
    if (development != null && development.length() > 0)
    {
      Messager.warning("-help_url is to be used for invoking non-lannovan " +
        "reference manual help.  If you are trying to invoke Lannovan " +
        "reference manual help with this command, please use " +
        "-help_id instead.");
    }

    // Tells the help display reached through the "help" status to treat helpURL as a URL rather
    // than a help ID.
    helpURLType = true;
    helpURL = helpFile;
  }


/**
  Sets the online help ID
   @param helpID The name of the help ID
*/

  @Override
  public void setHelpID (String helpID, String helpIDMaster) {

    // helpURL now holds an ID; a null master leaves any master set earlier in place.
    helpURLType = false;
    helpURL = helpID;
    if (helpIDMaster != null) {
      helpMaster = helpIDMaster;
    }
  }

/**
  Gets the full path of the help file
   @return The full path of the help file
*/

  @Override
public String getHelpURL ()
  {
    return (helpURL);
  }


/**
  Gets the help ID's master
   @return The name of the help id's master
*/

  @Override
public String getHelpMaster ()
  {
    return (helpMaster);
  }

  /**
    Sets the showingFormHelp flag.
    @param help True if the help text is for the entire Form.
  */

  public void setShowingFormHelp (boolean help)
  {
    // Static, so the flag is shared by every form and read when a popup heading is chosen.
    FormHelpDisplayed = help;
  }


  /**
    Gets the showingFormHelp flag.
    @return The showingFormHelp flag.
  */

  public boolean isShowingFormHelp ()
  {
    return (FormHelpDisplayed);
  }


  /**
    Constructor.
  */
  public GuidoForm() {
    GuidoFormCreate();
  }

  /**
    Constructor, taking parent frame.

    @param f The parent frame for this form.
  */
  public GuidoForm(JFrame f) {
    super(f);
    GuidoFormCreate();
  }

  /**
    Constructor, taking parent form.

    @param d The parent form for this form.
  */
  public GuidoForm(JDialog d) {
    super(d);
    GuidoFormCreate();
  }


  // Internal constructor work
  private void GuidoFormCreate() {
    // Each new form passes the current shared auto-help state on to Messager.
    Messager.setHelpDisplayed(auto_help);
    // Make sure there is some sort of last form centre.
    if (lastFormCentre == null) {
      // First form only: the start centre is the screen middle, for example (960, 540) on a 1920
      // by 1080 screen.
      Dimension screenSize =
        Toolkit.getDefaultToolkit().getScreenSize();

      setLastFormCentre(
          new Point(screenSize.width/2, screenSize.height/2));
    }

    // Initialise the GuidoEventHandler.
    guidoEventHandler = new GuidoEventHandler(this);

    // Initialise the frame listener
    addWindowListener(new FrameListener());

    // Initialise the centre tracking listener
    addComponentListener(new CentreTrackingListener());

    // Use a border layout for the content pane.
    getContentPane().setLayout(new BorderLayout());

    // Add a filler to make things a little prettier.
    GuidoPanel fillerPanel = new GuidoPanel();
    // A fixed 3 by 3 pixel filler at the north of the content pane.
    Dimension size = new Dimension(3,3);
    fillerPanel.setMinimumSize(size);
    fillerPanel.setPreferredSize(size);
    fillerPanel.setMaximumSize(size);
    fillerPanel.setLayout(new FlowLayout());
    getContentPane().add(fillerPanel, BorderLayout.NORTH);

    // Add the standard GuidoPanels.
    GuidoPanel mainPanel = new GuidoPanel();
    // The main panel takes the centre of the border layout and holds all Guido objects added to
    // the form; add and addGuidoObject forward to it.
    mainPanel.setName("main");
    mainPanel.setLayout(new CentreLineLayout());
    mainPanel.setBorder(BorderFactory.createEtchedBorder());
    setMainPanel(mainPanel);
    // The control panel stacks its children vertically; the button row built by
    // createDefaultButtonPanel is one of them.
    GuidoPanel controlPanel = new GuidoPanel();
    controlPanel.setName("control");
    controlPanel.setLayout(new BoxLayout(controlPanel, BoxLayout.Y_AXIS));
    setControlPanel(controlPanel);

    int keyCode;
    // Each help key from Guido's list sets the status to "help" whenever focus is anywhere inside
    // the content pane; the stateChanged listener added in showFrame then opens the help.
    Iterator it = Guido.getHelpIterator();

    while (it.hasNext()) {
      keyCode = ((Integer)it.next()).intValue();
      ((JComponent)this.getContentPane()).registerKeyboardAction(
        helpListener,
	KeyStroke.getKeyStroke(keyCode, 0),
	JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }


    // Add in the keyboard support for canceling
    it = Guido.getCancelIterator();

    // Cancel keys are bound the same way and set the status to "cancel", which hides a non-legacy
    // form.
    while (it.hasNext()) {
      keyCode = ((Integer)it.next()).intValue();
      ((JComponent)this.getContentPane()).registerKeyboardAction(
        cancelListener,
        KeyStroke.getKeyStroke(keyCode, 0),
        JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

  }


  /**
    jacl constructor.
  */
  public GuidoForm(JFrame parent, Interp interp, String name,
      TclObject body) throws TclException {
    // Delegating to this(parent) builds the panels and listeners before the Tcl body runs, so the
    // body can add objects into them.
    this(parent);
    this.setInterp(interp);
    GuidoObjectHelper.jaclConstructor(this, interp, name, body);
  }

/**
  jacl constructor for a JDialog parent.
*/

  public GuidoForm(JDialog parent, Interp interp, String name,
      TclObject body) throws TclException {
    this(parent);
    this.setInterp(interp);
    GuidoObjectHelper.jaclConstructor(this, interp, name, body);
  }

  /**
    The jacl interface method for context-specific implementation.
  */
  @Override
public void cmdProc(Interp interp, TclObject argv[]) throws TclException {
    // argv[0] is the object's command name and argv[1] the method; handler groups are tried in
    // order and the first that claims the method ends the call, so a name handled by an earlier
    // group shadows a form method of the same name.
    String procName = argv[0].toString();
    String cmd = argv[1].toString();

    Guido.debug(procName + " " + cmd);

    // Process the GuidoObject methods.
    if (GuidoObjectHelper.processObjectMethods(interp, argv, this)) {
      return;
    }

    // Border methods are refused for a form before the container handlers, which work on the main
    // panel, can receive them.
    if (cmd.equals("setBorder") ||
        cmd.equals("setBorderTitleAlignment") ||
        cmd.equals("setBorderTitlePosition")) {
          throw new GuidoInvalidContextException(interp, cmd, this.getType_2());
    }


    // Process the GuidoContainer methods.
    if (GuidoContainerHelper.processContainerMethods(interp, argv,
          this.getMainPanel())) {
      return;
    }

    // Process the callback methods.
    if (GuidoEventHandler.processCallbackMethods(interp, argv, this)) {
      return;
    }

    // Process the GuidoForm methods.
    if (processFormMethods(interp, argv)) {
      return;
    }

    // Reached only when no handler group recognised the method.
    throw new GuidoUnknownMethodException(interp, "GuidoForm", this.getName(),
        cmd);
  }


    /**
    Accesses the mainPanel.
    <p>
    @return the main GUI panel for this form.
    */
  public GuidoPanel getMainPanel() {
    return mainPanel;
  }


  /**
    Sets the mainPanel.

    @param panel The GuidoPanel one adds components to.
  */
  public void setMainPanel(GuidoPanel panel) {
    // Removing the old panel first keeps a single component in the CENTER slot; the invalidate,
    // validate and repaint sequence lays the dialog out again at once.
    if (mainPanel != null) {
      getContentPane().remove(mainPanel);
    }
    getContentPane().add(panel, BorderLayout.CENTER);
    mainPanel = panel;
    this.invalidate();
    this.validate();
    this.repaint();
  }


  /**
   Accesses the controlPanel.
   <p>
   @return the control GUI panel.
   */
  public GuidoPanel getControlPanel() {
    return controlPanel;
  }


  /**
    Sets the controlPanel.
    <p>
    @param panel The GuidoPanel one adds components to.
  */
  public void setControlPanel(GuidoPanel panel) {
    // Same replacement as setMainPanel, for the SOUTH slot.
    if (controlPanel != null) {
      getContentPane().remove(controlPanel);
    }
    getContentPane().add(panel, BorderLayout.SOUTH);
    controlPanel = panel;
    this.invalidate();
    this.validate();
    this.repaint();
  }


  /**
    Sets the status of the form.

    @param status The status of the form, such as "apply".
  */
  public synchronized void setStatus(String status) {
    // Records the status, optionally saves last values, then fires stateChanged, which the
    // showFrame listener turns into help, a hide or a wake-up of the Tcl caller.
    this.status = status;

    ClientManager cm = ClientManager.getSharedInstance();

    // Values are saved only for non-legacy forms, when defaults handling is on (a defaults key is
    // set, or no macro is playing and management is on) and the status equals
    // save_defaults_status; with the default setting "apply" saves and "cancel" does not.
    if ((!isLegacyForm) &&
        ((defaults_key != null) || (!cm.macroIsPlaying() && use_defaults_management)) &&
        (status.equals(save_defaults_status)))
    {
      SaveLastValueForAllFields(this);
    }

    this.fireGuidoActionEvent("stateChanged");
  }


  /**
   Resets the form status to null.
   */
  public void resetStatus() {
    // Clears the status without firing stateChanged, so no listener reacts.
    this.status = null;
  }


  /**
    Gets the status of the form.

    @return The status of the form, such as "apply".
  */
  public synchronized String getStatus() {
    return status;
  }


  /**
    Sets the buffer of fields to be read into the GuiForm.
    <p>
    @param newInputBuffer The new DataBuffer.
  */
  public void setInputBuffer(DataBuffer newInputBuffer) {

    inputBuffer = newInputBuffer;
  }

  /**
    Signals to the GuiForm that the input buffer has been set and
    is ready to be read from.
   */
  public void bufferIsReady() {

    // Only the first call after construction or after a re-arm starts validation with status
    // "apply"; further calls do nothing until bufferReady is true again.
    if (bufferReady) {
      bufferReady = false;
      this.validateFrame("apply");
    }
  }


  /**
    Gets the buffer of fields to write to the GuidoForm.
    <p>
   */
  public DataBuffer getOutputBuffer() {
    return outputBuffer;
  }


  public DataBuffer getActiveBuffer()
  {
    return activeBuffer;
  }


  /**
    Writes to the buffer of fields to write to the GuidoForm.
    <p>
   */
  public void writeToOutputBuffer(String key, String Value) {
    // Needs preprocessInit, or setLegacyProcessValues with a false value, to have created the
    // buffers first.
    outputBuffer.setStringValue(key, Value);

    // Anything other than a table row counter marks the key as active.

    if (!key.startsWith("GuidoTableRowCounter.")) {
      // Row counter keys, such as "GuidoTableRowCounter.t1", go to the output buffer only; every
      // other key is also flagged in the active buffer.
      activeBuffer.setStringValue(key, "true");
    }
  }

  /**
    Initialise for the preprocessing of the GuidoForm.
  */

  public void preprocessInit() {
    // Fresh, empty output and active buffers for a new round of writes.
    outputBuffer = new DataBuffer();
    activeBuffer = new DataBuffer();
  }

  public void setLegacyProcessValues(String value) {
    // A false value restarts both buffers and switches the apply button into preprocess mode,
    // where tryToApplyFrame sets the status without validating; okButton must already exist.
    legacyProcess = Guido.isGuidoTrueValue(value);

    if (!legacyProcess) {
      outputBuffer = new DataBuffer();
      activeBuffer = new DataBuffer();
      okButton.setSelectedValue("legacy preprocess apply");
    } else {
      okButton.setSelectedValue("apply");
    }
  }

  /**
   * Falls back to the dialog itself when no apply button has been added.
   */
  public void requestOKButtonFocus() {
    if (okButton != null) {
      okButton.requestFocus();
    } else {
      this.requestFocus();
    }
  }

  public boolean shouldLegacyProcess() {
    return legacyProcess;
  }


  /**
   * Override of Container method to add guido objects to main panel
   */

  @Override
public Component add(Component obj)
  {
    // Components added straight to the form land in the main panel rather than the content pane.
    return this.getMainPanel().add(obj);
  }


/**
   Generate the help field for holding the help text area.
   @return The help field scrollpane.
*/

  public GuidoScrollPane createHelpPanel ()
  {

    // Builds the pane on the first call only, so every call returns the same scroll pane.
    if (help_area == null)
    {
      // Create the help pane
      String help_colour_str = ClientManager.getSSIOption("formfield_help_colour");

      Color foreground;

      // The "formfield_help_colour" option sets the text colour; without it the text is blue.
      if (help_colour_str != null)
        foreground = GuidoColourBrowserField.getColour(help_colour_str);
      else
        foreground = new Color(0,0,255);

      help_area_pane = new GuidoScrollPane ();
      help_area_pane.setHeightBaseChar(help_height);
      help_area = new GuidoTextArea ();

      help_area.setLineWrap (true);
      help_area.setWrapStyleWord (true);
      help_area.setForeground (foreground);
      help_area.setEditable (false);

      // To prevent the caret from showing up in the text area.  the caret was made visible
      // when pressing the tab key.
      help_area.setRequestFocusEnabled(false);
      // Not focusable, so tabbing skips the help text.
      help_area.setFocusable(false);
      help_area.setHeightBaseChar(50);
      help_area_pane.addGuidoObject(help_area);
      help_area_pane.setHorizontalScrollBarPolicy(
          JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      }

    return (help_area_pane);
  }


  /**
    Set the default border to use on GuidoPanels to be used as subpanels.
  */
  public static void setDefaultPanelBorder(JPanel panel) {
    // A 10 pixel empty border on every side.
    panel.setBorder(
      BorderFactory.createEmptyBorder(10, 10, 10, 10) );
  }

/*
   Set the default button arrangement for use on a control.
*/

  public static void setDefaultButtonLayout (JPanel panel)
  {
    // Right-aligned flow layout for a row of buttons.
    panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
  }

  public static void setDefaultButtonSize(JButton button)
  {
    setDefaultButtonSize(button, false);
  }


  /**
    Set the default size to use on JButton objects.
  */
  public static void setDefaultButtonSize(JButton button, boolean minOnly)
  {
    // Only the XP look and feel is adjusted; under any other look and feel the button keeps its
    // own sizes.
    if (XPLookAndFeelHack.isXPLafEnabled()) //true if we are to use the XP look the icons
    {
      button.getPreferredSize();
      int preferredHeight = 23;
      int preferredWidth = 78;

      button.setMinimumSize(new Dimension(preferredWidth, preferredHeight));
      // With a custom caption only the minimum of 78 by 23 is set, so a longer caption can still
      // widen the button; otherwise the preferred size is fixed too and the margin removed.
      if (!minOnly)
      {
        button.setPreferredSize(new Dimension(preferredWidth, preferredHeight));
        button.setMargin(new Insets(0,0,0,0));
      }
      else
      {
        button.setMargin(new Insets(2,5,5,2));
      }
    }
  }

  /**
    Add a button to the panel
  */
  public void addButton(String value, boolean legacy, String text,
                              String icon)
  {
   // Adds a caption-and-icon button whose press sets the form status to value without validating;
   // createDefaultButtonPanel must have run so that rightButtonPanel exists.
   ClientManager cm = ClientManager.getSharedInstance();
   ImageIcon OK_ICON = null;

   ActionListener newListener = new StatusActionListener(value);
   GuidoButton button = new GuidoButton();

   if (text == null)
   {
     button.setCaption("");
   }
   else
   {
     button.setCaption(text);
   }

   if( icon !=null)
   {
     // The icon argument is a resource path loaded through ClientManager.
     OK_ICON = new ImageIcon (cm.getResourceBytes(icon));
     button.setIcon( OK_ICON );
   }

   button.setHeightBaseChar(1);
   button.setSelectedValue(value);
   button.setLegacyButton(legacy);

   button.addActionListener(newListener);
   // Adding the button to the right-hand box below takes it out of the control panel again,
   // because an AWT component has only one parent; it ends up in the box after a 5 pixel strut.
   getControlPanel().add(button);

   rightButtonPanel.add(Box.createHorizontalStrut(5));
   rightButtonPanel.add(button);
  }


  /**
    Add an apply button to the panel.
  */
  public void addApplyButton(String okText)
  {
   ClientManager cm = ClientManager.getSharedInstance();

   // A press validates the form through tryToApplyFrame instead of setting the status directly.
   ActionListener applyListener = new ActionListener()
   {
     @Override
public void actionPerformed(ActionEvent e)
     {
       tryToApplyFrame();
     }
   };

   // Releases the focus lock once the apply button has focus, letting a waiting validateFrame go
   // ahead.
   FocusListener applyFocusListener =
     new FocusListener()
     {
       @Override
public void focusLost(FocusEvent e) {}
       @Override
public void focusGained(FocusEvent e)
       {
         // Runs on the Swing thread, as the presses and keys that call tryToApplyFrame do, so the
         // lock is released by the thread that took it.
         synchronized (applyButtonFocusLock)
         {
           if (applyButtonFocusLock.isLocked())
           {
             applyButtonFocusLock.unlock();
           }
         }
       }
     };

   ImageIcon OK_ICON = null;
   OK_ICON = new ImageIcon (cm.getResourceBytes("icons/16/activate.png"));

   /*
     Make a button
   */

   okButton = new GuidoButton();
   okButton.setHeightBaseChar(1);
   okButton.setSelectedValue("apply");

   /* Listen to whether the button is pressed */
   okButton.addActionListener(applyListener);
   okButton.addFocusListener(applyFocusListener);

   boolean minOnly = false;

   // A null caption uses the "FRM_APPLY_LABEL" key and keeps the fixed XP size.
   if (okText == null)
   {
     okButton.setCaption("FRM_APPLY_LABEL");
   }
   else
   {
     okButton.setCaption(okText);
     /*
        Set to min width.  This is required so that
        custom captions do not decrease the size of the button for XP laf
     */

     minOnly = true;
   }

   setDefaultButtonSize(okButton, minOnly);

   okButton.setIcon( OK_ICON );

   int keyCode;
   // Each apply key calls tryToApplyFrame whenever focus is inside the content pane.
   Iterator it = Guido.getApplyIterator();

   while (it.hasNext()) {
     keyCode = ((Integer)it.next()).intValue();
     ((JComponent)this.getContentPane()).registerKeyboardAction(
       applyListener,
       KeyStroke.getKeyStroke(keyCode, 0),
       JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
   }

   getControlPanel().add(okButton);
   rightButtonPanel.add(Box.createHorizontalStrut(5));
   rightButtonPanel.add(okButton);
   // Making it the root pane's default button lets the look and feel's default-button key press
   // it.
   getRootPane().setDefaultButton(okButton);
  }


  /**
   *  Add a cancel button to the panel.
   */

  public void addCancelButton(String cancelText)
  {
   ClientManager cm = ClientManager.getSharedInstance();
   ImageIcon CANCEL_ICON = null;

   // The cancel button's listener sets the status to "cancel" directly, without validation.
   CANCEL_ICON = new ImageIcon (cm.getResourceBytes("icons/cancel.png"));
   cancelButton = new GuidoButton();
   cancelButton.setHeightBaseChar(1);
   cancelButton.setSelectedValue("cancel");

   /* Listen to whether the button is pressed */
   cancelButton.addActionListener(cancelListener);

   // Same caption and sizing rules as the apply button.
   boolean minOnly = false;

   if (cancelText == null)
   {
     cancelButton.setCaption("FRM_CANCEL_LABEL");
   }
   else
   {
     cancelButton.setCaption(cancelText);
     /*
        Set to min width.  This is required so that
        custom captions do not decrease the size of the button for XP laf
     */

     minOnly = true;
   }

   setDefaultButtonSize(cancelButton, minOnly);

   cancelButton.setIcon( CANCEL_ICON );
   getControlPanel().add(cancelButton);
   rightButtonPanel.add(Box.createHorizontalStrut(5));
   rightButtonPanel.add(cancelButton);
  }


  /**
    Add a help button.
  */

  public void addHelpButton()
  {

   // An icon-only 23 by 23 button whose press sets the status to "help"; it goes into the
   // left-hand box.
   ClientManager cm = ClientManager.getSharedInstance();

   helpButton = new GuidoButton();

   helpButton.setSelectedValue("help");
   helpButton.setHeightBaseChar(1);

   /* Listen to whether the button is pressed */
   helpButton.addActionListener(helpListener);
   helpButton.setPreferredSize(new Dimension(23, 23));
   ImageIcon HELP_ICON = null;
   HELP_ICON = new ImageIcon(cm.getResourceBytes("icons/16/help.png"));
   helpButton.setMargin(new Insets(0,0,0,0));

   helpButton.setIcon(HELP_ICON);
   getControlPanel().add(helpButton);
   leftButtonPanel.add(helpButton);
  }

/*
  Panel has guidobuttons on it.

*/

  public void createDefaultButtonPanel()
  {
   // Builds the button row only once; later calls find both boxes and do nothing.
   if (leftButtonPanel == null || rightButtonPanel == null)
   {
    Box left = new Box(BoxLayout.LINE_AXIS);
    Box right = new Box(BoxLayout.LINE_AXIS);

    // The 30 pixel right inset keeps the left-hand buttons apart from the right-hand ones.
    left.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 30));

    right.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
    GuidoPanel buttonPanel = new GuidoPanel();
    buttonPanel.setName("buttons");
    buttonPanel.setLayout(new BorderLayout());

    buttonPanel.add(left, BorderLayout.WEST);
    buttonPanel.add(right, BorderLayout.EAST);

    getControlPanel().add(buttonPanel);

    leftButtonPanel = left;
    rightButtonPanel = right;
   }
  }



  /**
    Add a set of default buttons
  */

  public void addDefaultButtons()
  {
    addDefaultButtons(null, null);
  }


  public void addDefaultButtons(String okText, String cancelText)
  {
    // Order matters: the row must exist before the buttons, and apply then cancel appear left to
    // right in the right-hand box.
    createDefaultButtonPanel();
    addApplyButton(okText);
    addCancelButton(cancelText);
    addHelpButton();
  }

  /**
    Add all buttons according to specification.
  */

  public void addNewButton(String value, boolean legacy, String text,
                                 String icon)
  {
    createDefaultButtonPanel();
    // The reserved values default_apply, default_cancel and default_help build the standard
    // buttons with text as their caption, ignoring legacy and icon; any other value becomes a
    // status button.
    if (value.equals("default_apply"))
    {
      addApplyButton(text);
    }
    else if (value.equals("default_cancel"))
    {
      addCancelButton(text);
    }
    else if (value.equals("default_help"))
    {
      addHelpButton();
    }
    else
    {
      addButton(value, legacy, text, icon);
    }
  }



  /**
    Set the legacy validation for the legacy forms
  */
  public void setLegacyValidation(boolean flag)
  {
    legacyValidation = flag;
  }

  /**
    Get the legacy validation for the legacy forms
  */
  public boolean getLegacyValidation()
  {
    return(legacyValidation);
  }


  /**
    Set the interpreter for the form.

    @param interp The interpreter to set for the form.
  */
  @Override
  public void setInterp(Interp interp) {
    this.interp = interp;
  }


  /**
    Get the interpreter for the form.

    @return The interpreter for the form.
  */
  @Override
  public Interp getInterp() {
    return interp;
  }


  /**
   * Show the form.
   */
  @Override
public void interactFrame() {
    // Lets a later waitForFormInteractionToComplete on the Swing thread know it must wait.
    calledInteractFrame = true;
    showFrame(true);
  }

  public void requestMLTSync(boolean waitForSync)
  {
    synchronized (this)
    {
      // Field collection happens here, under the form's lock, before showing, so the lookup maps
      // exist as soon as the form is visible.
      if (fields == null)
      {
        collectNamedFields();
      }
    }

    // With a translator, the sync request ends in applyTranslatedText(null), which notifies the
    // wait below; without one that call is made at once.
    if (ClientManager.getMLT() != null)
    {
      ClientManager.getMLT().registerSync(this);
    }
    else
    {
      applyTranslatedText(null);
    }

    // wait a max of 2 seconds for the MLT to fire up.  In that two seconds
    // state some members could enquire of the form and get an earlier result than
    // they want.

    synchronized (this)
    {
      // Waits at most 2 seconds for that notification; an interrupt just ends the wait.
      if (waitForSync)
      {
        try
        {
          this.wait(2000);
        }
        catch (InterruptedException e)
        {
          // ignored
        }
      }
    }
  }

  /**
   * This is the GuidoMLTHandler interface method.
   */

  @Override
public synchronized void applyTranslatedText(String text)
  {
    // A null text is the translator's sync signal and wakes any thread waiting in requestMLTSync;
    // any other text becomes the dialog title, with one particular title string replaced by its
    // upper-case form.
    if (text == null)
    {
       this.notifyAll();
    }
    else
    {
      if (text.equals("Geovia")) {
        text = "GEOVIA";
      }
      setTitle(text);
    }
  }

  private void makeFrameVisible()
  {
    JDialog dialog = this;
    // The inflater makes hidden components visible only while the dialog is packed, so the size
    // allows for them, and hides them again afterwards; the caller blocks until the Swing thread
    // has finished.
    final DialogInflater inflater = new DialogInflater(dialog);

    SwingTools.invokeAndWaitNoThrow(new Runnable()
    {
      @Override
public void run()
      {
        // set all of the inner components to visible
        // then pack the dialog
        inflater.inflate();
        doMakeFrameVisible();
        inflater.cleanup();
      }
    });
  }

  private void doMakeFrameVisible()
  {
    // Packed before being centred so the centring uses the final size.
    this.pack();
    SwingTools.moveComponentToPointCentre(this, lastFormCentre);

    // Only non-legacy forms are registered as displayed; hideFrame deregisters them.
    if (!isLegacyForm)
      ClientManager.getSharedInstance().RegisterDisplayedForm(this);

    ClientManager.showDialog(this);
    // after the dialog is shown do this method
    // and show the components individually in a safe manner
    Runnable r = new Runnable()
    {
      @Override
public void run()
      {
        GuidoForm.this.setVisible(true);
        GuidoForm.this.toFront();
      }
    };


    // setVisible and toFront run after showDialog, through the Swing thread.
    SwingTools.invokeLaterIfNeeded(r);
  }

  @Override
public void showFrame()
  {
    showFrame(true);
  }

  /**
   * Shows the form.
   */
  public void showFrame(boolean waitForSync) {

    synchronized (this)
    {
      // The first show after a hide disables the rest of the UI; repeated shows without a hide do
      // not nest further.
      if (!frameShown)
      {
        UIActiveManager.nestedDisableUI();
        frameShown = true;
      }
    }

    // Make the frame visible as we may display a confirmation dialog
    // or so before the frame is really ready to be used.
    makeFrameVisible = true;

    // Added on the first show only: a "help" status opens help, "hideFrame" is ignored, and any
    // other status hides a non-legacy form and, for a Tcl-driven form, wakes the waiting caller.
    if (!listenerExist) {
       addGuidoListener(new GuidoActionListenerAdapter() {
          @Override
public void guidoStateChangedActionEvent(GuidoActionEvent e) {
              if (status != null) {
                  if (status.equalsIgnoreCase("help")) {
                      ClientManager.getSharedInstance().showHelp(GuidoForm.this, helpURLType);
                  } else if (!status.equals("hideFrame")) {
                      if (!isLegacyForm) {
                          hideFrame();
                      }
                      if (interp != null) {
                          wakeUpWaitingTclCaller();
                          calledInteractFrame = false;
                      }
                  }
              }
          }
      });

       listenerExist = true;
    }

    // A modal form syncs and shows on the caller's thread; a non-modal one does it on a
    // "displayForm" thread that always waits for the sync and then shows only if no hideFrame has
    // cleared the flag meanwhile.
    if (isModal()) {
      requestMLTSync(waitForSync);
      makeFrameVisible();
    }
    else {
      ThreadManager.invoke("displayForm", new Runnable() {
        @Override
public void run() {
          try {
            requestMLTSync(true);
            synchronized (frameLock) {
              if (makeFrameVisible) {
                makeFrameVisible();
              }
            }
          } catch(Throwable t) {
            // Any failure on the display thread is only logged.
            Messager.debug(t);
          }
        }
      });
    }
  }

  /**
   * Closes the form.
   */
  @Override
public void hideFrame() {

    synchronized (this)
    {
      // Undoes the UI disabling of showFrame once, taking a snapshot first when a macro is playing
      // or every form is being dumped.
      if (frameShown)
      {
        ClientManager cm = ClientManager.getSharedInstance();

        String functionName = ClientManager.getSSIOption("current function name");

        if (cm.macroIsPlaying() ||
            functionName != null && functionName.equals("DUMP ALL FORMS"))
        {
          takeSnapshot();
        }

        UIActiveManager.nestedEnableUI();
        frameShown = false;
      }
    }

    // Stops a pending non-modal display from showing the form after this hide.
    makeFrameVisible = false;
    if (!isLegacyForm)
    {
      ClientManager.getSharedInstance().DeregisterDisplayedForm(this);
    }

    // The actual hide runs under frameLock so it cannot interleave with a display or a disposal.
    Runnable r = new Runnable()
    {
      @Override
	public void run()
      {
        synchronized (frameLock)
        {
          setVisible(false);
          ClientManager.hideDialog(GuidoForm.this);
          ClientManager.refreshGuidoGraphics(GuidoForm.this);
        }
      }
    };

    // Modal forms hide at once on the calling thread; non-modal forms hand the work to the invoke
    // helper below.
    if (isModal())
    {
      r.run();
    }
    else
    {
      DragAndDropFix.invoke(r);
    }
  }

  /**
   * Destroys the form, restoring removed tabs and disposing of it later.
   */
  @Override
public void destroyFrame() {
    // From here on addRemovedContainer records nothing, so the loop below walks a fixed list.
    cleaning = true;

    // Put removed tabs back so that they are cleaned up with the form.
    for (int idx = 0; idx < allRemoved.size(); idx++) {
      // Each removed tab goes back into its own pane at index 0 so cleanupAll reaches it with the
      // rest of the form.
      allRemovedP.elementAt(idx).insertTab("", null, allRemoved.elementAt(idx), "", 0);
    }
    allRemoved = null;
    allRemovedP = null;
    hideFrame();
    // Disposal is deferred to the Swing thread, after the hide.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
public void run() {
        disposeFrame();
      }
    });
  }

  /**
   * Parallel lists: index i pairs a tabbed pane with the container removed from it.
   */
  boolean cleaning = false;
  Vector<Container> allRemoved = new Vector<Container>();
  Vector<GuidoTabbedPane> allRemovedP = new Vector<GuidoTabbedPane>();

  public void addRemovedContainer(GuidoTabbedPane g, Container c) {
    // Records removed tabs only until destroyFrame starts.
    if (!cleaning) {
      allRemoved.add(c);
      allRemovedP.add(g);
    }
  }

  @Override
public void disposeFrame() {
    synchronized (frameLock) {
      // guidoObjectCleanup sets mainPanel to null, so a second disposal does nothing.
      if (mainPanel != null) {
        // The "final" actions run while the components still exist.
        fireGuidoActions(mainPanel, "final");
        fireGuidoActionEvent("final");
        if (interp != null) {
          // Drop any pending Tcl events.
          class MyDeleter implements EventDeleter {
            public int deleteEvent(TclEvent evt) {
              return 1;
            }
          }
          // The deleter returns 1 for every event, so all queued Tcl events are removed.
          interp.getNotifier().deleteEvents(new MyDeleter());
        }
        // Components are torn down before the form's own cleanup and dispose.
        cleanupAll(getContentPane());
        guidoObjectCleanup();
        dispose();
      }
    }
  }


  /**
   * Left empty, so the calls in windowOpened and the setContainer methods change no focus order.
   */
  @Override
public void setFocusOrder(Container container)
  {
  }

  @Override
public void fireGuidoActions(Container container, String type) {
    GuidoContainerHelper.fireGuidoActions(container, type);
    this.fireGuidoActionEvent(type);
  }

  @Override
public void fireGuidoDependencies(Container container) {
    GuidoContainerHelper.fireGuidoDependencies(container);
  }

  private void writeAllHelp(Container container, FileWriter writer)
  throws IOException
  {
    // Walks the tree writing each widget's tooltip as HTML: a label's text becomes the heading for
    // the following unlabelled widgets until a widget with its own label appears, and containers
    // that are not widgets are searched recursively.
    String lastLabel = null;
    for (int i = 0; i < container.getComponentCount(); i++)
    {
      boolean writeLabel = false;
      Component component = container.getComponent(i);
      if (component instanceof GuidoWidget)
      {
        GuidoWidget obj = (GuidoWidget)component;
        String label = obj.getLabelText();
        if ((label != null) && (label.length() > 0))
        {
          // Labels only record their text; they produce no output of their own.
          if (obj instanceof GuidoLabel)
          {
            lastLabel = label;
            continue;
          }
          else
          {
            writeLabel = true;
            lastLabel = null;
          }
        }
        else if (!(obj instanceof GuidoLabel))
        {
          // The remembered label is not cleared here, so several unlabelled widgets in a row each
          // get the same heading.
          if (lastLabel != null)
          {
            label = lastLabel;
            writeLabel = true;
          }
        }

        String val = obj.getToolTipText();
        if (val != null)
        {
          if (writeLabel)
          {
            writer.write("<h3>");
            writer.write(label + "</h3>\n");
          }
          String eol = "";

          // Newline characters become "<br>" plus a newline; for example "Max\ndepth" is written
          // as "Max<br>\ndepth" followed by a blank line.
          eol = eol + (char)0xa;
          val = val.replace(eol, "<br>\n");

          writer.write(val + "\n\n");
        }
      }
      else if (component instanceof Container)
      {
        writeAllHelp((Container)component, writer);
      }
    }
  }

  private void writeHTMLHeader(FileWriter writer, String htmFile)
  throws IOException
  {
          writer.write("<HTML>\n\n");
          writer.write("<HEAD>\n");
          writer.write("<TITLE>" + getTitle() + "</TITLE>\n");
          writer.write("</HEAD>\n\n");
          writer.write("<BODY>\n");

          // The current function name, in upper case, is listed under the title when the option is
          // set.
          String function = ClientManager.getSSIOption("current function name");

          if (function != null)
          {
            writer.write("<h6>Function Name(s) :</h6>\n");
            writer.write("<ul>\n");
            writer.write("<li><h6>");
            writer.write(function.toUpperCase());
            writer.write("</h6>\n");
            writer.write("</ul>\n");
          }
  }

  private void writeHTMLFooter(FileWriter writer) throws IOException
  {
          writer.write("</BODY>\n");
          writer.write("</HTML>\n");

  }

  public void takeSnapshot()
  {
    // Snapshots are taken only when the "form_snapshot_directory" option is set; any failure ends
    // in a general warning.
    String imageDir = ClientManager.getSSIOption("form_snapshot_directory");

    boolean imageWrite = (imageDir != null);

    int count = -1;

    if (imageWrite)
    {
      try
      {
        /*
          Allow the client peer to catch up before taking the snapshot.
        */

        String functionName = ClientManager.getSSIOption("current function name");

        // A single form waits one second before capture; dumping all forms does not wait.
        if (functionName.equals("DUMP ALL FORMS"))
        {
          // There's no need to delay given that we're dumping all the forms
          Thread.sleep(0);
        }
        else
        {
          // Just wait a second if this is a single form
          Thread.sleep(1000);
        }

        // Slashes become backslashes and a trailing backslash is ensured; images go into an
        // "images" subdirectory.
        imageDir = StringUtils.replace(imageDir, "/", "\\");

        if (imageDir.charAt(imageDir.length() - 1) != '\\')
        {
          imageDir = imageDir + '\\';
        }

        String htmlDir = imageDir;
        imageDir = imageDir + "images\\";

        File htmlDirFile = new File(htmlDir);

        if (!htmlDirFile.exists())
        {
          // mkdir creates one level only, so the parent must exist; the check below catches a
          // failure.
          htmlDirFile.mkdir();
        }

        File imageDirFile = new File(imageDir);

        if (!imageDirFile.exists())
        {
          imageDirFile.mkdir();
        }

        if (imageDirFile.exists() && htmlDirFile.exists())
        {
          // Find the first unused image file name.

          File file;

          // Picks the first free name: "name.png", then "name-0.png", "name-1.png" and so on; with
          // name.png and name-0.png present it writes name-1.png.
          do
          {
            if (count >= 0)
            {
              file = new File(imageDir + getName() + "-" + count + "." + "png");
            }
            else
            {
              file = new File(imageDir + getName() + "." + "png");
            }

            count++;
          } while (file.exists());

          // Captures the screen area under the dialog's bounds.
          Robot rob = new Robot();
          ImageIO.write(rob.createScreenCapture(this.getBounds()), "png", file);
          String htmFile = htmlDir + getName() + "." + "htm";
          file = new File(htmFile);

          // The HTML page is written only if it does not exist, so later snapshots add images but
          // keep the first page, which points at "name.png".
          if (!file.exists())
          {
            FileWriter writer = new FileWriter(file);
            writeHTMLHeader(writer, htmFile);

            // The form tooltip, forwarded from the main panel, serves as the overview text.
            String tip = getToolTipText();
            if ((tip != null) && (tip.length() > 0))
            {
              writer.write(this.getToolTipText());
            }
            else
            {
              writer.write("<h1>TODO: Add Function Overview Here</h1>");
            }

            writer.write("<hr size=2>\n");
            writer.write("<center><img src=images/" +
                this.getName() + ".png" + "></center>\n");
            writer.write("<p>\n");
            writeAllHelp(this.getContentPane(), writer);
            writeHTMLFooter(writer);
            writer.close();
          }
        }
        else
        {
          Vector<String> args = new Vector<String>();
          args.add(imageDir);
          Messager.warning("Unable to take for snapshots, directory {0} does not exist and cannot be created", args);
        }

      }
      catch (Exception e)
      {
        Messager.warning("Error taking for snapshot for unknown reasons");
      }
    }
  }

  /**
    The listener attached to the apply button of the form.
    Registers focus for the button and validates the form.
   */
  public void tryToApplyFrame()
  {
    // An apply while the status is "cancel" first fires valueChanged on the cancel button.
    if ("cancel".equals(this.getStatus())) {
      cancelButton.fireGuidoActionEvent("valueChanged");
    }
    // Nothing happens when the form has no apply button.
    if (okButton != null)
    {
      // When the apply button lacks focus the lock is taken so validateFrame waits until
      // focusGained releases it; if another thread keeps it for over a second the failure is only
      // logged and the apply goes on.
      if (!okButton.hasFocus())
      {
      /* Held until the apply button gains focus */
        try
        {
          if (applyButtonFocusLock.tryLock(1000, TimeUnit.MILLISECONDS) == false)
          {
            Messager.debug("Unable to retrieve the apply button lock - this is an error condition that needds to be resolved");
          }
        }
        catch (InterruptedException e)
        {
          // just go on with the entire process.
        }
      }

      // Focus moves to the apply button before the snapshot and the validation.
      okButton.requestFocus();
      // Attempted on every apply; it does nothing unless the snapshot directory option is set.
      takeSnapshot();

      /*
        In legacy preprocessing mode the apply button only sets the status.
      */

      if (okButton.
          getSelectedValue().equals("legacy preprocess apply"))
      {
        setStatus("legacy preprocess apply");
        bufferReady = true;
      }
      else
      {
        // In preprocess mode the status is set directly and bufferReady re-armed; otherwise the
        // form is validated with status "apply".
        validateFrame("apply");
      }
    }
  }

  /**
    Validates the frame and sets the status if all fields are valid.
    <p>
   */

  @Override
public void validateFrame(String status)
  {
    final String stat = status;

    // Runs on a ThreadManager thread under frameLock, so the waits below never block the Swing
    // thread.
    ThreadManager.invoke("validateFrame", new Runnable() {
      @Override
public void run() {
        synchronized (frameLock) {
          // Wait briefly for the apply button to gain focus.
          try
          {
            // Waits up to a second for a pending apply-button focus change; the lock is released
            // at once because it only serves as a signal.
            if (applyButtonFocusLock.tryLock(1000, TimeUnit.MILLISECONDS))
            {
              applyButtonFocusLock.unlock();
            }
          }
          catch (InterruptedException e)
          {
            // just wait and unlock anyway
          }

          // Pending GUI events are processed first, so validation sees the latest edits.
          GuidoEventHandler.waitForEmptyEventQueue();

          // On success the status is set on the Swing thread; on failure bufferReady is re-armed
          // and the status left unchanged.
          if (validateContainer(GuidoForm.this.getContentPane())) {
            SwingUtilities.invokeLater(new Runnable() {
              @Override
public void run() {
                setStatus(stat);
              }
            });
          } else {
            // form not validated for a cause - allow the buffer to begin
            // in the editing state again.
            bufferReady = true;
          }
        }
      }
    });
  }

  public void validateFrameNoValidate(String status)
  {
    final String stat = status;

    // Same threading as validateFrame but without the focus wait or the field checks; legacy
    // buttons flagged no-validate use it.
    ThreadManager.invoke("validateFrame", new Runnable() {
      @Override
public void run() {
        synchronized (frameLock) {

          SwingUtilities.invokeLater(new Runnable() {
            @Override
public void run() {
               setStatus(stat);
             }
           });

        }
      }
    });
  }


  /*
     This cleanup call makes sure our resources are cleaned up.
  */

  @Override
public void cleanupAll(Container container) {
    // Removes registered keyboard actions at every level, including the apply, cancel and help key
    // bindings on the content pane.
    if (container instanceof JComponent)
    {
      ((JComponent)container).resetKeyboardActions();
    }

    // Children are cleaned depth first; a child container is cleaned, emptied and given its own
    // GuidoObject cleanup by the recursive call.
    for (int i = 0; i < container.getComponentCount(); i++) {
      Component component = container.getComponent(i);
      if (component instanceof JComponent)
        ((JComponent)component).resetKeyboardActions();
      if (component instanceof Container) {
        cleanupAll((Container)component);
      }
      else if (component instanceof GuidoObject) {
        ((GuidoObject)component).guidoObjectCleanup();
      }
    }

    // The container is emptied before its own cleanup runs.
    container.removeAll();
    if (container instanceof GuidoObject) {
      ((GuidoObject)container).guidoObjectCleanup();
    }
  }

  @Override
public void addGuidoObject(Object obj) {
    if (obj != null) {
      // Null objects are ignored.
      this.getMainPanel().addGuidoObject(obj);
    }
  }

  @Override
public void addGuidoObject(Object obj, Object constraint) {
    if (obj != null) {
      this.getMainPanel().addGuidoObject(obj, constraint);
    }
  }

  @Override
public void removeGuidoObject(Object obj) {
    this.getMainPanel().removeGuidoObject(obj);
  }


  @Override
public GuidoObject getObject() {

    // Identity, command name and type come from GuidoObjectHelper.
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

  @Override
public void setGuidoLabel(String text) {
    // The title is set through the translator when there is one, which may happen later, otherwise
    // at once; null becomes an empty title.
    if (text == null) {
      text = "";
    }
    if (ClientManager.getMLT() != null)
    {
      ClientManager.getMLT().registerGuidoTranslation(text, this);
    }
    else
    {
      applyTranslatedText(text);
    }
  }


  @Override
public GuidoLabel getGuidoLabel() {
    return label;
  }


  @Override
public String getLabelText() {

    return GuidoObjectHelper.getLabelText(this);
  }


  /**
    The internal key used to translate the value of the label.
  */

  @Override
public String getLabelMLTKey() {

    return GuidoObjectHelper.getLabelMLTKey(this);
  }


  @Override
public void setWidthBaseChar(double x) {
    // Size hints in characters apply to the main panel, not the dialog.
    mainPanel.setWidthBaseChar(x);
  }


  @Override
public double getWidthBaseChar() {
    return mainPanel.getWidthBaseChar();
  }


  @Override
public void setHeightBaseChar(double y) {
    mainPanel.setHeightBaseChar(y);
  }


  @Override
public double getHeightBaseChar() {
    return mainPanel.getHeightBaseChar();
  }

  /**
    Set the font style to use in the text of the form.
    @param style The font style, which may be one of "FIXED", "BOLD".
  */

  @Override
public void setFontStyle(String style) {
    mainPanel.setFontStyle(style);
  }


  /**
    Gets the font style of the form; always null.
  */

  @Override
public String getFontStyle() {
    // Styles set through setFontStyle go to the main panel and are not reported back.
    return null;
  }


  @Override
public String getLayoutConstraint() {

    return mainPanel.getLayoutConstraint();
  }


  @Override
public void setLayoutConstraint(Object pg_name) {

    mainPanel.setLayoutConstraint(pg_name);
  }


 /**
  * Create a tool tip for this component.
  *
  * @return a tool tip for this component, or null
  */

  @Override
public JToolTip createToolTip() {
    // Tooltips live on the main panel.
    return mainPanel.createToolTip();
  }


 /**
  * Forwarder for the JComponent toolTip method.
  */

  @Override
public Point getToolTipLocation(MouseEvent me) {

    return mainPanel.getToolTipLocation(me);
  }


 /**
  * Forwarder for the JComponent toolTip method.
  */

  @Override
public synchronized void setToolTipText(String text) {
    // Ignored while no main panel exists.
    if (mainPanel != null)
      mainPanel.setToolTipText(text);
  }


 /**
  * Forwarder for the JComponent toolTip method.
  */

  @Override
public String getToolTipText() {

    return mainPanel.getToolTipText();

  }


  /**
   * Forwarder for the JComponent toolTip method.
   */

  @Override
public String getToolTipText(MouseEvent me) {

    // The mouse event is not used; the text is the same as getToolTipText().
    return mainPanel.getToolTipText();
  }


  /**
    Enables or disables user input in the subpanel and all of
    its children.

    @param b Whether or not to allow user input for the object.
  */

  @Override
public void setInputAllowed(boolean b) {
    // Input is allowed or blocked through the main panel's enabled state.
    mainPanel.setEnabled(b);
  }


  /**
    Determines whether user input is enabled or disabled for
    the subpanel.

    @return <code>true</code> if the object allows user input, <code>false</code> otherwise.
  */

  @Override
public boolean isInputAllowed() {
    return mainPanel.isEnabled();
  }


  @Override
public void setDependent(Object obj) {
    // The other object's dependency listener is added to this form's handler, so this form's
    // events reach it; objects that are not GuidoUIObjects, or have no handler, are ignored.
    if (obj instanceof GuidoUIObject) {
      GuidoEventHandler eh = ((GuidoUIObject)obj).getGuidoEventHandler();
      if (eh != null) {
        this.addGuidoListener(eh.getGuidoDependencyListener());
      }
    }
  }


  /* Implementation of the GuidoUIObject interface. */

  @Override
public void addGuidoListener(GuidoEventListener l) {
    // The handler is replaced by the result of its cleanup in guidoObjectCleanup, so each
    // forwarder checks for null.
    if (guidoEventHandler != null)
    {
      guidoEventHandler.addGuidoListener(l);
    }
  }


  @Override
public void removeGuidoListener(GuidoEventListener l) {
    if (guidoEventHandler != null)
    {
      guidoEventHandler.removeGuidoListener(l);
    }
  }


  @Override
public void fireGuidoActionEvent(String type) {
    if (guidoEventHandler != null)
    {
      guidoEventHandler.fireGuidoActionEvent(type);
    }
  }


  @Override
public void fireGuidoDependencyEvent() {
    if (guidoEventHandler != null)
    {
      guidoEventHandler.fireGuidoDependencyEvent();
    }
  }

  @Override
public void fireGuidoValidationEvent()
  {
    if (guidoEventHandler != null)
    {
      guidoEventHandler.fireGuidoValidationEvent();
    }
  }


  /* Implementation of the GuidoUIObject interface. */

  @Override
public GuidoEventHandler getGuidoEventHandler() {
    return guidoEventHandler;
  }


  /* Implementation of the GuidoUIObject interface. */

  @Override
public Ancestry getAncestry() {
    // Created on first request.
    if (ancestry == null) {
      ancestry = new GuidoAncestry(this);
    }
    return ancestry;
  }

  /**
   * Buffers disposed with the form; set to null on cleanup, so buffers queued afterwards are
   * ignored.
   */
  HashSet<DataBuffer> buffers = new HashSet<DataBuffer>();

  public void queueForCleanup(DataBuffer buffer)
  {
    if(buffers!=null) buffers.add(buffer);
  }

  @Override
public synchronized void guidoObjectCleanup() {
    // Disposes the ancestry and queued buffers, then drops the maps, panels and interpreter; after
    // it, methods that use mainPanel cannot be called.
    GuidoObjectHelper.guidoObjectCleanup(this);
    if (guidoEventHandler != null) {
      guidoEventHandler = guidoEventHandler.cleanup();
    }
    ancestry.dispose();
    if(buffers!=null){
    	for(DataBuffer b : buffers) {
    		b.dispose();
    	}
    	buffers.clear();
    	buffers = null;
    }
    if (fields != null)
    {
      fields = null;
    }
    if (tables != null)
    {
      tables = null;
    }
    label = null;
    dependentSet = false;
    ancestry = null;
    interp = null;
    mainPanel = null;
    controlPanel = null;
  }


  /**
    Reads the form configuration; currently only logs the call.

    @param in The BufferedReader to read the data from.
  */

  @Override
public void readConfig(BufferedReader in) throws IOException {
    // Nothing is read; the call is only logged.
    Guido.debug(this, "readConfig" + this);
  }


  /**
   * Writes the form configuration; currently only logs the call.
   *
   * @param out The PrintWriter to write the data to.
   */

  @Override
public void writeConfig(PrintWriter out, int indent) throws IOException {
    Guido.debug(this, "writeConfig" + this);
  }


  /**
    Form method that blocks until a button on the form is pushed
    and the new button state is set.  If the user decides to cancel
    the form, the button state will be set to "cancel" and this
    method will return normally
   */

  public void waitForFormInteractionToComplete() throws TclException {
    // Off the Swing thread, the Tcl "vwait interactStatus" call below blocks until
    // wakeUpWaitingTclCaller sets that variable.
    if (SwingUtilities.isEventDispatchThread()) {
      // The Swing thread shows the form and takes its events, so rather than block it goes on
      // dispatching them until wakeUpWaitingTclCaller ends the loop. A modal form has ended its
      // interaction before interactFrame returned.
      if (calledInteractFrame) {
        // A secondary loop keeps dispatching events while blocked here; wakeUpWaitingTclCaller
        // ends it with exit.
        interactionLoop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
        interactionLoop.enter();
        interactionLoop = null;
      }
      return;
    }
    // Make sure the interp blocks until the Guido thread is finished.
    interp.eval("vwait interactStatus");
  }

  // the event loop in which the Swing thread waits for this form, while it does
  private SecondaryLoop interactionLoop = null;


  /**
    Set the Jacl waiting for this frame to return with the current status.
  */

  public void wakeUpWaitingTclCaller() {
    try {
      // 1: global variable
      interp.setVar("interactStatus", TclString.newInstance(status), 1);
      // After the variable is set, a do-nothing event is queued so the notifier's event loop wakes
      // and vwait sees the change; a TclException is ignored.
      Notifier n = interp.getNotifier();
      n.queueEvent(new TclEvent() {
        @Override
public int processEvent(int flags) {
          return 1;
        }
      }, 0);
    } catch (TclException tcle) {}
    // Also ends a Swing-thread wait started in waitForFormInteractionToComplete.
    if (interactionLoop != null) {
      interactionLoop.exit();
    }
  }


  /**
      Make sure the starting new thread can differentiate legacy
      and jacl forms and do the right thing.
  */

  public void flagAsLegacyForm() {
    isLegacyForm = true;
  }


  /**
    This is the upstart for a valid check for the fields in the current
    GuidoForm.  It will retrieve all of the fields on the Form and
    find the ones that are marked as invalid. One should not call this
    command directly as it will not give updates to the UI, etc.  You
    should call the method via the method validateFrame(String status);
    This makes sure that a UI returns properly when the form has been
    successfully validated.
  */

  public boolean validateContainer(Container container) {
    // Depth-first check that stops at the first invalid widget or table, moves focus to it and
    // returns false; an empty container is valid.
    boolean validated = true;

    for (int i = 0; i < container.getComponentCount(); i++) {

      Component component = container.getComponent(i);

      if (component instanceof GuidoWidget) {

        if (!((GuidoWidget)component).isGuidoValid()) {
          validated = false;

          // Set focus to field component.
          component.requestFocus();

          return validated;

        }
      } else if (component instanceof GuidoUIObject) {

        // This will force validation of a component without updating value
        GuidoUIObject object = (GuidoUIObject)component;
        // Other UI objects that accept input get a validation event, but it does not change the
        // result.
        if (object.isInputAllowed())
          object.fireGuidoValidationEvent();
      }

      // Tables are checked as a whole and not searched; browsers are not searched; any other
      // container is searched recursively.
      if (component instanceof GuidoTable) {
        if (!((GuidoTable)component).isGuidoValid()) {
          validated = false;
          // Set focus to field component.
          component.requestFocus();

          return validated;
        }

      } else if (component instanceof Container &&
                 !(component instanceof GuidoBrowser)) {
          if (!validateContainer((Container)component)) {
            validated = false;
            return validated;
          }
      }
    }

    return validated;
  }

  public void setFocusToComponent(Component c)
  {
    focusComponent = c;
  }



  public void setSaveDefaultsStatus (String status)
  {
    save_defaults_status = status;
  }


  public String getSaveDefaultsStatus ()
  {
    return (save_defaults_status);
  }


  public void setDefaultsManagement (boolean value)
  {
    use_defaults_management = value;
  }


  public void setDefaultsKey (String key)
  {
    defaults_key = key;
  }

  public String getDefaultsFunctionKey () {

    String function_key = "";

    // Legacy forms use an empty key.
    if (!isLegacyForm) {

      if (defaults_key != null) {
        function_key = defaults_key;
      } else {

        // Without an explicit key, the current value of the active frame's command chooser is used
        // up to " (", for example "MY FUNCTION (mf)" becomes "MY FUNCTION".
        GuidoCommandChooser function_chooser =
            ClientManager.getCommandChooserForFrame(
            ClientManager.getActiveFrame());

        if (function_chooser != null) {

          function_key = function_chooser.getCurrentValue();
          int pos = function_key.indexOf(" (");

          if (pos != -1) {
            function_key = function_key.substring(0, pos);
          }

          // Cached as the defaults key, which from then on also counts as an explicit key in the
          // defaults checks; without a chooser the result is empty and nothing is cached.
          defaults_key = function_key;
        }
      }
    }

    return (function_key);
  }

  public String getDefaultsFormKey ()
  {
    String form_key = "";

    // Non-legacy forms use the form name plus a dot, for example "main." for a form named main;
    // legacy forms use an empty key.
    if (!isLegacyForm)
    {
      form_key = getName() + ".";
    }

    return (form_key);
  }

  public boolean useLastValues()
  {
    return (use_last_values);
  }

/**
  Processes the GuidoForm specific Tcl methods.
  */
  private boolean processFormMethods(Interp interp, TclObject argv[])
    throws TclException {
    // Returns false only when no form method matched, letting cmdProc report an unknown method.
    boolean processed = true;

    argv[0].toString();
    String cmd = argv[1].toString();

    if (cmd.equals("addButton")) {

      // "addButton value ?text? ?legacy? ?icon?": only the value is required, for example
      // "addButton save Save false icons/save.png".
      if (argv.length < 3) {
        throw new GuidoInvalidSignatureException(interp, "addButton", this.getType_2(), this.getName(),
          Guido.getMethodSignature("addButton"));
      }

      String value = argv[2].toString();

      boolean legacy = false;
      String text = null;
      String icon = null;


      if (argv.length > 3)
      {
        text = argv[3].toString();
      }

      if (argv.length > 4)
      {
        // legacy
        legacy = Guido.stringToBoolean(interp, argv[4].toString());
      }

      if (argv.length > 5)
      {
        // icon
        icon = argv[5].toString();
      }

     addNewButton(value, legacy, text, icon);
    }
    else if (cmd.equals("addDefaultButtons"))
    {
      // Exactly two captions replace the apply and cancel texts; any other argument count builds
      // the default buttons with standard captions.
      if (argv.length == 4)
      {
        String okText = argv[2].toString();
        String cancelText = argv[3].toString();
        addDefaultButtons(okText, cancelText);
      }
      else
      {
        addDefaultButtons();
      }
    }
    else if (cmd.equals("setApplyCancelComponents"))
    {
       // Adopts two existing Guido buttons, named by their Tcl commands, as the apply and cancel
       // buttons: apply validates through tryToApplyFrame and then fires valueChanged, and cancel
       // sets "cancel" at once.
       ActionListener applyListener =
          new ActionListener()
          {
                  @Override
public void actionPerformed(ActionEvent e)
                  {
                     tryToApplyFrame();
                     okButton.fireGuidoActionEvent("valueChanged");
                  }
          };

       ActionListener cancelList = new ActionListener()
          {
                @Override
public void actionPerformed(ActionEvent e)
                {
                  setStatus("cancel");
                  cancelButton.fireGuidoActionEvent("valueChanged");
                }
          };

          // attach the listeners to the widgets.
          Object ok = interp.getCommand(argv[2].toString());
          // The cast fails if the named command is not a GuidoButton.
          okButton = (GuidoButton) ok;
          okButton.setSelectedValue("apply");
          okButton.addActionListener(applyListener);

          Object cancel = interp.getCommand(argv[3].toString());
          cancelButton = (GuidoButton) cancel;
          cancelButton.setSelectedValue("cancel");
          cancelButton.addActionListener(cancelList);

          int keyCode;
          // Binding the same keystrokes again replaces the bindings made by addApplyButton and the
          // constructor.
          Iterator it = Guido.getApplyIterator();

          while (it.hasNext())
          {
            keyCode = ((Integer)it.next()).intValue();
            ((JComponent)this.getContentPane()).registerKeyboardAction(
                applyListener,
                KeyStroke.getKeyStroke(keyCode, 0),
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
          }

          // Add in the keyboard support for canceling
          it = Guido.getCancelIterator();

          while (it.hasNext())
          {
            keyCode = ((Integer)it.next()).intValue();
            ((JComponent)this.getContentPane()).registerKeyboardAction(
                cancelList,
                KeyStroke.getKeyStroke(keyCode, 0),
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
          }
      }
    else if (cmd.equals("interact")) {
      // Shows the form, blocks until a status ends the interaction, then returns that status as
      // the Tcl result.
      this.interactFrame();
      this.waitForFormInteractionToComplete();
      interp.setResult(TclString.newInstance(status));
    } else if (cmd.equals("show"))
    {
      if (argv.length != 3)
      {
        this.showFrame(false);
      }
      else
      {
        String param = argv[2].toString();

        // Only "modal" or "MODAL" makes the form modal; any other third argument is ignored.
        // showFrame(false) skips the translator wait only for a modal form.
        if (param.equals("modal") || param.equals("MODAL"))
        {
          this.setModal(true);
        }

        this.showFrame(false);
      }
    } else if (cmd.equals("hide")) {
      this.hideFrame();
    } else if (cmd.equals("destroy")) {
      this.destroyFrame();
    } else if (cmd.equals("confirm")) {
      if(argv.length != 3) {
        throw new GuidoInvalidSignatureException(interp, "confirm", this.getType_2(),
          this.getName(), Guido.getMethodSignature("confirm"));
      }

      // Both Cancel and closing the dialog give "Cancel"; any other result gives "Unknown".
      int result = GuidoQuickDialogs.confirm(this, argv[2].toString(),
          JOptionPane.YES_NO_CANCEL_OPTION);
      switch (result)
      {
        case JOptionPane.NO_OPTION:
          interp.setResult(TclString.newInstance("No"));
          break;

        case JOptionPane.YES_OPTION:
          interp.setResult(TclString.newInstance("Yes"));
          break;

        case JOptionPane.CANCEL_OPTION:  // fall through
        case JOptionPane.CLOSED_OPTION:
          interp.setResult(TclString.newInstance("Cancel"));
          break;
        default :
         interp.setResult(TclString.newInstance("Unknown"));
      }
    }

/*
   Set the online help ID
*/

    else if (cmd.equals("setHelpID")) {

      // One argument sets the ID only; two also set the master.
      if (argv.length == 3)
      {
        setHelpID(argv[2].toString(), null);
      }
      else if (argv.length == 4)
      {
        setHelpID(argv[2].toString(), argv[3].toString());
      }
      else
      {
        throw new GuidoInvalidSignatureException(interp, "getField",
            this.getType_2(), this.getName(),
            Guido.getMethodSignature("getField"));
      }
    }

/*
   Set the online help URL
*/

    else if (cmd.equals("setHelpURL"))
    {
      if (argv.length != 3)
      {
        throw new GuidoInvalidSignatureException(interp, "getField",
            this.getType_2(), this.getName(), Guido.getMethodSignature("getField"));
      }
      setHelpURL(argv[2].toString());
    }
    else if (cmd.equals("setField")) {
      if (argv.length != 4) {
        throw new GuidoInvalidSignatureException(interp, "setField", this.getType_2(),
          this.getName(), Guido.getMethodSignature("setField"));
      }
      String name = argv[2].toString();
      String value = argv[3].toString();
      setFieldValue(name, value);
    } else if (cmd.equals("getField")) {
      if (argv.length != 3) {
        throw new GuidoInvalidSignatureException(interp, "getField", this.getType_2(),
          this.getName(), Guido.getMethodSignature("getField"));
      }
      String name = argv[2].toString();
      String value = getFieldValue(name);
      // An unknown field gives a null value.
      interp.setResult(TclString.newInstance(value));
    } else if (cmd.equals("legacyProcessValues")) {
       if (argv.length != 3) {
        throw new GuidoInvalidSignatureException(interp, "getField", this.getType_2(),
          this.getName(), Guido.getMethodSignature("getField"));
      }
      String value = argv[2].toString();
      // A value that Guido reads as true keeps legacy processing; anything else switches to
      // preprocess mode.
      setLegacyProcessValues(value);

    } else if (cmd.equals("updateFieldList")) {
      if (argv.length != 2) {
        throw new GuidoInvalidSignatureException(interp, "legacyProcessValues", this.getType_2(),
          this.getName(), Guido.getMethodSignature("legacyProcessValues"));
      }
      // Forces the lookup maps to be rebuilt from the current components.
      fields = null;
      this.collectNamedFields();
    } else if (cmd.equals("numberInputFields")) {
      // Counts the values of one input field, or of the whole input buffer when no name is given;
      // a missing value counts 0, and setInputBuffer must have been called.
      if (argv.length == 3) {
        DataValue value = inputBuffer.getValue(argv[2].toString());
        if (value != null) {
          interp.setResult(TclInteger.newInstance(value.cardinality()));
        } else {
          interp.setResult(TclInteger.newInstance(0));
        }
      } else if (argv.length == 2) {
        DataValue value = inputBuffer.getDataValue();
        if (value != null) {
          interp.setResult(TclInteger.newInstance(value.cardinality()));
        } else {
          interp.setResult(TclInteger.newInstance(0));
        }
      } else {
        throw new GuidoInvalidSignatureException(interp, "numberInputFields", this.getType_2(),
          this.getName(), Guido.getMethodSignature("numberInputFields"));
      }
    } else if (cmd.equals("readInputField")) {
      if (argv.length != 3) {
        throw new GuidoInvalidSignatureException(interp, "readInputField", this.getType_2(),
          this.getName(), Guido.getMethodSignature("readInputField"));
      }
      DataValue value = inputBuffer.getValue(argv[2].toString());
      if (value != null) {
        // Aggregate values come back as a Tcl list of their string values; a missing value leaves
        // the result empty.
        if (value.isAggregate()) {
          TclObject list = TclList.newInstance();
          for (int i = 0; i < value.cardinality(); i++) {
            TclList.append(interp, list,
              TclString.newInstance(value.getValue(i).getStringValue()));
          }
          interp.setResult(list);
        } else {
          interp.setResult(TclString.newInstance(value.getStringValue()));
        }
      }
      // If there is no value associated with the field, the result will be empty.
    } else if (cmd.equals("finishedWritingFields")) {
        // Starts validation with status "apply", once per re-arm.
        this.bufferIsReady();
    } else if (cmd.equals("writeOutputField")) {
      if (argv.length != 4) {
        throw new GuidoInvalidSignatureException(interp, "writeOutputField", this.getType_2(),
          this.getName(), Guido.getMethodSignature("writeOutputField"));
      }
      String name = argv[2].toString();
      String value = argv[3].toString();
      this.writeToOutputBuffer(name, value);
    } else if (cmd.equals("getStatus")) {
      if (argv.length != 2) {
        throw new GuidoInvalidSignatureException(interp, "getStatus", this.getType_2(),
          this.getName(), Guido.getMethodSignature("getField"));
      }
      interp.setResult(TclString.newInstance(status));
    } else if (cmd.equals("setStatus")) {
      if (argv.length != 3) {
        throw new GuidoInvalidSignatureException(interp, "setStatus", this.getType_2(),
          this.getName(), Guido.getMethodSignature("setStatus"));
      }
      // Goes through setStatus, so saving defaults and the stateChanged listener both apply.
      setStatus(argv[2].toString());
    } else if (cmd.equals("setLegacyValidation")) {
      if (argv.length != 2) {
        throw new GuidoInvalidSignatureException(interp, "setLegacyValidation",
            this.getType_2(), this.getName(),
            Guido.getMethodSignature("setLegacyValidation"));
      }
      // Takes no argument; it can only turn legacy validation on.
      this.setLegacyValidation(true);
    }
     else if (cmd.equals("preprocessInit"))
     {
        // Does nothing when extra arguments are given.
        if (argv.length == 2) {
            this.preprocessInit();
          }
     }
     else if (cmd.equals("setSaveDefaultsStatus"))
     {
       if (argv.length != 3)
       {
         throw new GuidoInvalidSignatureException(interp, "setSaveDefaultsStatus",
             this.getType_2(), this.getName(),
             Guido.getMethodSignature("setSaveDefaultsStatus"));
       }

       setSaveDefaultsStatus(argv[2].toString());
    }
     else if (cmd.equals("setDefaultsManagement"))
     {
       if (argv.length != 3)
       {
         throw new GuidoInvalidSignatureException(interp, "setDefaultsManagement",
             this.getType_2(), this.getName(),
             Guido.getMethodSignature("setDefaultsManagement"));
       }

       setDefaultsManagement(Guido.stringToBoolean(interp,
           argv[2].toString()));
    }
     else if (cmd.equals("setDefaultsKey"))
     {
       if (argv.length != 3)
       {
         throw new GuidoInvalidSignatureException(interp, "setDefaultsKey",
             this.getType_2(), this.getName(),
             Guido.getMethodSignature("setDefaultsKey"));
       }

       boolean valid_key = true;
       // Keys containing '.', '"' or '?' are refused with a warning and the previous key stays;
       // for example "abc" is accepted and "a.b" refused.
       String illegal_characters = ".\"?";
       String key = argv[2].toString();

       for (int i = 0; i < illegal_characters.length(); i++)
       {
         if (key.indexOf(illegal_characters.charAt(i)) != -1)
         {
           valid_key = false;
           break;
         }
       }

       if (valid_key)
       {
         setDefaultsKey(argv[2].toString());
       }
       else
       {
         Vector<String> args = new Vector<String>();
         args.add(illegal_characters);
         Messager.warning("SSI_INVALID_DEFMGR_KEY", args);
       }
    }
     else if (cmd.equals("setContainerDefaultValues"))
     {
       if (argv.length != 3)
       {
         throw new GuidoInvalidSignatureException(interp, "setContainerDefaultValues",
             this.getType_2(), this.getName(),
             Guido.getMethodSignature("setContainerDefaultValues"));
       }

       // The argument names a Tcl command whose object must be a Container; its fields get their
       // defaults, then its dependencies are fired.
       Object object = interp.getCommand(argv[2].toString());

       if (object instanceof Container)
       {
         setFocusOrder((Container)object);
         SetDefaultValuesForAllFields((Container)object);
         fireGuidoDependencies((Container)object);
       }
       else
       {
         throw new TclException(interp,
             "GuidoForm setContainerDefaultValues <container>"+
             "called with a non-Container argument");
       }
    }
     else if (cmd.equals("setContainerLastValues"))
     {
       if (argv.length != 3)
       {
         throw new GuidoInvalidSignatureException(interp, "setContainerLastValues",
             this.getType_2(), this.getName(),
             Guido.getMethodSignature("setContainerLastValues"));
       }

       // Same as setContainerDefaultValues, but loads the last saved values.
       Object object = interp.getCommand(argv[2].toString());

       if (object instanceof Container)
       {
         setFocusOrder((Container)object);
         UseLastValueForAllFields((Container)object);
         fireGuidoDependencies((Container)object);
       }
       else
       {
         throw new TclException(interp,
             "GuidoForm setContainerLastValues <container>"+
             "called with a non-Container argument");
       }
    }
    else if (cmd.equals("useLastValues"))
    {
       if (argv.length != 2)
       {
         throw new GuidoInvalidSignatureException(interp, "useLastValues",
             this.getType_2(), this.getName(),
             Guido.getMethodSignature("useLastValues"));
       }

       interp.setResult(TclBoolean.newInstance(useLastValues()));
    }
    else if (cmd.equals("setDefaultsManagementCallsActions"))
    {
       // Takes no argument and cannot be turned off again.
       defaultsManagementCallsActions = true;
    }
    else {
      processed = false;
    }

    return processed;
  }

  /**
   * Parts of a "table(row).column" name; col is the model index of the named column, and table and
   * tableModel are the resolved objects.
   */
  private class TableFieldSpec
  {
    String tableName;
    int row;
    String columnName;
    int col;
    GuidoTable table;
    GuidoTableModel tableModel;
  }

  /*
    Decodes a field name of the form table(row).column.
  */
  TableFieldSpec decodeTableFieldSpec(String spec)
  {
    // Decodes "t1(3).depth" as table t1, row 3 and the column cell named depth; the first '.'
    // splits the name, so table names cannot contain a dot. Null means no valid table-cell
    // reference: no '.', no '(' or ')', a non-numeric or negative row, or an unknown table or
    // column. Needs the tables map collected.
    int pos = spec.indexOf('.');
    if (pos >= 0)
    {
      TableFieldSpec tableSpec = new TableFieldSpec();
      tableSpec.columnName = spec.substring(pos+1);
      spec = spec.substring(0, pos);
      pos = spec.indexOf('(');
      if (pos >= 0)
      {
        tableSpec.tableName = spec.substring(0, pos);
        spec = spec.substring(pos+1);
        if (spec.endsWith(")"))
        {
          spec = spec.substring(0, spec.length()-1);
          try
          {
            tableSpec.row = Integer.parseInt(spec);
            if (tableSpec.row >= 0)
            {
              // Looked up in the collected tables map.
              tableSpec.table = (GuidoTable)tables.get(tableSpec.tableName);
              if (tableSpec.table != null)
              {
                tableSpec.tableModel = tableSpec.table.getGuidoTableModel();
                // Scans model columns for the cell name; the first match gives col.
                for (tableSpec.col = 0; tableSpec.col < tableSpec.tableModel.getColumnCount(); ++tableSpec.col)
                {
                  GuidoWidget w = tableSpec.tableModel.getGuidoTableCell(tableSpec.col);
                  if (w != null && tableSpec.columnName.equals(w.getName()))
                  {
                    return tableSpec;
                  }
                }
                // failed to find column name
                return null;
              }
            }
          }
          catch (NumberFormatException e)
          {
            // failed to parse row number
            return null;
          }
        }

        // no closing ')' or no such table
        return null;
      }

      // no '(' found
      return null;
    }

    // no '.' found
    return null;
  }

  /**
   * The newest pending legacy translation per field name; a handler applies its text only if it is
   * still the newest, so a translation that arrives after a newer value was set is dropped.
   */
  private Hashtable<String, GuidoMLTHandler> legacyFieldTranslations = new Hashtable<String, GuidoMLTHandler>();

  /**
    Internal position to default type.
  */

  private static final int DefaultType_Constant = 2;

  /**
   * A value needing legacy translation is set later, on the Swing thread, when the translator
   * returns it; any other value cancels a pending translation for the field and is set at once.
   */
  public void setFieldValue(final String name, String value) {

    if (MLTranslator.isLegacyTranslation(value)) {
      GuidoMLTHandler handler = new GuidoMLTHandler() {
        @Override
public void applyTranslatedText(final String text) {
          if (legacyFieldTranslations.get(name) == this) {
            SwingUtilities.invokeLater(new Runnable() {
              @Override
public void run() {
                setFieldValue(name, text);
              }
            });
          }
        }
      };
      legacyFieldTranslations.put(name, handler);
      ClientManager.getMLT().registerLegacyTranslation(value, handler);
      return;
    }
    legacyFieldTranslations.remove(name);

    // Plain names go to the field map; table-cell names are decoded first.
    if (fields == null) {
      this.collectNamedFields();
    }

    TableFieldSpec tableSpec = decodeTableFieldSpec(name);
    if (tableSpec == null)
    {
      GuidoWidget field = (GuidoWidget)fields.get(name);
      if (field != null) {
        // An editable combo box given a multi-line value first gets the first line, then the whole
        // value.
        if (field instanceof GuidoComboBox && value.indexOf("\n") != -1) {
          if (((GuidoComboBox)field).isEditable()) {
            String firstValue = value.substring(0, value.indexOf("\n"));
            field.setCurrentValue(firstValue);
          }
        }
        field.setCurrentValue(value);
      }
      else
      {
        // Unknown names are only logged.
        Messager.debug(this, "Setting unknown field name : " + name);
      }
    }
    else
    {
      // Rows are added until the target row exists; for example writing row 4 of a 2-row table
      // adds rows 2, 3 and 4.
      while (tableSpec.row >= tableSpec.table.getRowCount())
      {
        tableSpec.tableModel.addRow(tableSpec.table.getRowCount());
      }
      tableSpec.tableModel.setValueAt(value, tableSpec.row, tableSpec.col);
      int editingRow = tableSpec.table.getCurrentRow();
      int editingColumn = tableSpec.table.getCurrentColumn();
      // If this cell is being edited, the editor's value is updated as well so it shows the new
      // value.
      if (editingRow == tableSpec.row && tableSpec.table.convertColumnIndexToModel(editingColumn) == tableSpec.col)
      {
        // this table cell is currently being edited, so we must also update the editor
        GuidoTableCell cell = tableSpec.tableModel.getGuidoTableCell(tableSpec.col);
        TableCellEditor editor = cell.getTableCellEditor();
        if (editor != null && editor instanceof GuidoTableCellEditor)
        {
          ((GuidoTableCellEditor)editor).setCellEditorValue(value);
        }
      }
      // Keeps the highest row written plus one; after writing row 4 the count is at least 5.
      int i = tablesRowCount.get(tableSpec.tableName).intValue();
      if (i<tableSpec.row + 1)
      {
        tablesRowCount.put(tableSpec.tableName, tableSpec.row +  1);
      }
    }
  }

  public String getFieldValue(String name) {
    String value = null;
    if (fields == null) {
      this.collectNamedFields();
    }

    // Unlike setFieldValue, reading a table cell adds no rows.
    TableFieldSpec tableSpec = decodeTableFieldSpec(name);
    if (tableSpec == null)
    {
      GuidoWidget field = (GuidoWidget)fields.get(name);
      if (field != null) {
        value = field.getCurrentValue();
      }
      else
      {
        Messager.debug(this, "Getting unknown field name : " + name);
      }
    }
    else
    {
      // The cell's value is returned as a string.
      value = tableSpec.tableModel.getValueAt(tableSpec.row, tableSpec.col).toString();
    }
    return value;
  }


  public void setFieldInputState(String name, boolean flag) {
    if (fields == null) {
      this.collectNamedFields();
    }
    TableFieldSpec tableSpec = decodeTableFieldSpec(name);
    if (tableSpec == null)
    {

      // Enables or disables input on a plain field, or on one table cell after adding rows as
      // needed.
      GuidoUIObject field = (GuidoUIObject)fields.get(name);
      if (field != null) {
        field.setInputAllowed(flag);
      }
      else
      {
        Messager.debug(this, "Setting unknown field name : " + name);
      }
    }
    else
    {
      while (tableSpec.row >= tableSpec.table.getRowCount())
      {
        tableSpec.tableModel.addRow(tableSpec.table.getRowCount());
      }
      tableSpec.tableModel.setCellEnabled(flag, tableSpec.row, tableSpec.col);
    }
  }


	/**
	 * Shows or hides the named button; it changes visibility, not the enabled state.
	 */
	public void setButtonInputState(String name, boolean active) {
		if (fields == null) {
			this.collectNamedFields();
		}
		GuidoObject button = buttons.get(name);
		JComponent c = (JComponent) button;
		c.setVisible(active);
  }

  public void setFieldUpdates(String name, String values) {
    if (fields == null) {
      this.collectNamedFields();
    }

    // Splitting the passed string into 2 values separated by character 29
    // The first is the list of accept values
    // The second is an optional list if alternatives

    String AltValuesStr="";

    // Character code 29 separates the accepted values from an optional list of alternatives, each
    // list holding one entry per line; for example "a\nb" + (char)29 + "x\ny" gives items a and b
    // and alternatives x and y.
    int DelimeterPos = values.indexOf(29);

    if ( DelimeterPos != -1) {
	AltValuesStr=values.substring(DelimeterPos+1,values.length());
        values=values.substring(0,DelimeterPos);
    }

    // Table column cells are tried when no plain field has the name.
    GuidoObject field = (GuidoObject)fields.get(name);

    if (field == null)
    {
      field = (GuidoObject)columns.get(name);
    }

    if (field != null) {
      StringTokenizer st = new StringTokenizer(values, "\n");
      if ((field instanceof GuidoComboBox) ||
          (field instanceof GuidoComboBrowser)) {
        boolean browser = (field instanceof GuidoComboBrowser);
        String[] elements = new String[st.countTokens()];
        int i = 0;
        while (st.hasMoreElements()) {
          elements[i] = st.nextToken();
          i++;
        }
        // setInternalValuesNoMLTIfNew keeps the same values from being loaded into the combo box
        // twice.
        if (!browser) {
          // This avoids putting multiple sets of values into the combobox.
          ((GuidoComboBox)field).setInternalValuesNoMLTIfNew(elements);
        } else {
          ((GuidoComboBrowser)field).setMultipleItems(elements);
        }

        // Alternatives are set only when the part after the separator is non-empty.
        if (AltValuesStr.length() != 0){

		StringTokenizer AltSt = new StringTokenizer(AltValuesStr, "\n");

	       	String[] AltElem = new String[AltSt.countTokens()];


	   	i = 0;
                while (AltSt.hasMoreElements()){
                    AltElem[i]=AltSt.nextToken();
                    i++;
                }

	       if (!browser) {

    		  ((GuidoComboBox)field).setAlternativeValues(AltElem);
               } else {
		  ((GuidoComboBrowser)field).setAlternativeValues(AltElem);
	       }

	   }

      } else if (field instanceof GuidoButtonWidget) {
        // For a button widget the first line is its selected value and the second, if present, its
        // unselected value.
        if (st.hasMoreElements()) {
          ((GuidoButtonWidget)field).setSelectedValue(st.nextToken());
        }
        if (st.hasMoreElements()) {
          ((GuidoButtonWidget)field).setUnselectedValue(st.nextToken());
        }
      }
    }
    else
    {
      Messager.debug(this, "Setting update on unknown field name : " + name);
    }
  }


  /**
   * Each line holds a keyword and a value separated by a space, for example "format real" or
   * "max_length 20"; only those two tokens are read. Labels are skipped without a message.
   */
  public void setFieldDefinitionUpdates(String name, String values) {
    if (fields == null) {
      this.collectNamedFields();
    }

    GuidoWidget field = (GuidoWidget)fields.get(name);
    if (field == null)
    {
      field = (GuidoWidget)columns.get(name);
    }

    if ((field != null) && (!(field instanceof GuidoLabel)))
    {
      StringTokenizer st = new StringTokenizer(values, "\n");
      while (st.hasMoreElements())
      {
        StringTokenizer option = new StringTokenizer(st.nextToken(), " ");
        String keyword = option.nextToken();
        String value = option.nextToken();
        if (keyword.equals("format"))
        {
          try
          {
            int formatType = GuidoValidation.getFormatNumber(value);

            // The format is reset only when it differs; an unknown format name is logged and the
            // validation left as it was.
            if (field.getValidation().getFormat() != formatType)
            {
              field.getValidation().setFormat(value);
            }
          }
          catch (IllegalArgumentException e)
          {
            Messager.debug(this, "Unknown format type (" + value + ") for " + name);
          }

        }
        else if (keyword.equals("null"))
        {
          field.getValidation().setNullAllowed(Guido.stringToBoolean(value));
        }
        else if (keyword.equals("high_bound"))
        {
          field.getValidation().setHighBound(value);
        }
        else if (keyword.equals("low_bound"))
        {
          field.getValidation().setLowBound(value);
        }
        else if (keyword.equals("max_length"))
        {

          // max_length, translate and exclusive apply only to the widget types that support them
          // and are ignored for the rest.
          if (field instanceof GuidoField)
          {
             ((GuidoField)field).setMaximumLength(value);
          }

          if (field instanceof GuidoComboBox)
          {
            ((GuidoComboBox)field).setMaximumLength(value);
          }
          if (field instanceof GuidoBrowser)
          {
             ((GuidoBrowser)field).setMaximumLength(value);
          }

          if (field instanceof GuidoComboBrowser)
          {
             ((GuidoComboBrowser)field).setMaximumLength(value);
          }
        }
        else if (keyword.equals("translate"))
        {
          if ((field instanceof GuidoField) &&
              (!((GuidoField)field).getTranslate().equals(value)))
          {
            ((GuidoField)field).setTranslate(value);
          }

          // Combo boxes apply the new translate setting later on the event queue.

          if ((field instanceof GuidoComboBox) &&
              (!((GuidoComboBox)field).getTranslate().equals(value)))

          {
            // A combo box takes its new translate setting later, on the Swing thread.
            final GuidoComboBox finalField = (GuidoComboBox)field;

            SwingUtilities.invokeLater(new Runnable()
            {
                  @Override
public void run()
                  {
                    finalField.setTranslate(value);
                  }
            });
          }

          if ((field instanceof GuidoBrowser) &&
              (!((GuidoBrowser)field).getTranslate().equals(value)))
          {
            ((GuidoBrowser)field).setTranslate(value);
          }

          if ((field instanceof GuidoComboBrowser) &&
                (!((GuidoComboBrowser)field).getTranslate().equals(value)))
          {
            ((GuidoComboBrowser)field).setTranslate(value);
          }

        }
        else if (keyword.equals("exclusive"))
        {
          if (field instanceof GuidoComboBox)
          {
            ((GuidoComboBox)field).setExclusive(Guido.stringToBoolean(value));
          }
          if (field instanceof GuidoComboBrowser)
          {
            ((GuidoComboBrowser)field).setExclusive(Guido.stringToBoolean(value));
          }
        }
      }
    } else if (!(field instanceof GuidoLabel)) {
      Messager.debug(this, "Setting definition on unknown field name : " + name);
    }
  }



  /**
   * Sets a plain field's validated flag; for a table cell it only adds rows up to the named row.
   */
  public void setFieldValidationState(String name, boolean flag) {
    if (fields == null) {
      this.collectNamedFields();
    }
    TableFieldSpec tableSpec = decodeTableFieldSpec(name);
    if (tableSpec == null)
    {
      GuidoWidget field = (GuidoWidget)fields.get(name);
      if (field != null) {
        field.setValidated(flag);
      } else {
        Messager.debug(this, "Setting unknown field name : " + name);
      }
    }
    else
    {
      while (tableSpec.row >= tableSpec.table.getRowCount())
      {
        tableSpec.tableModel.addRow(tableSpec.table.getRowCount());
      }
    }
  }

  /**
   * Trims each table to the rows written by setFieldValue since the last call, then resets the
   * count; a 6-row table whose highest written row was 2 loses rows 5, 4 and 3, and a table with
   * nothing written loses all its rows.
   */
  public void updateTablesOnForm()
  {
    Iterator e = tablesRowCount.entrySet().iterator();

    while (e.hasNext()) {
      Map.Entry entry = (Map.Entry)e.next();
      String tableName = (String)entry.getKey();
      int maxRows = tablesRowCount.get(tableName).intValue();
      GuidoTable tableHandle = (GuidoTable)tables.get(tableName);

      boolean removeSuccessful = true;

      // Stops when removeRow reports failure, so a table that refuses a removal does not loop
      // forever.
      while ( (maxRows < tableHandle.getRowCount()) && removeSuccessful)
      {
         removeSuccessful = tableHandle.removeRow(tableHandle.getRowCount() - 1);
      }
      tablesRowCount.put(tableName, 0);
    }

  }

  /*
     This collects fields for commands such as getField etc
     It also collects the buttons for the object.
  */

  public void collectNamedFields() {

    // Collects only once; updateFieldList clears fields to force a fresh walk.
    if (fields == null) {
      fields = new LinkedHashMap<String, Object>();
      tables = new LinkedHashMap<String, Object>();
      tablesRowCount = new LinkedHashMap<String, Integer>();
      columns = new LinkedHashMap<String, GuidoTableCell>();
      buttons = new LinkedHashMap<String, GuidoButton>();
      collectNamedFields(this);
    }
  }

  /**
   * Recursive walk that files named widgets, tables with their column cells, and buttons; a later
   * duplicate replaces the earlier entry and is logged.
   */
  void collectNamedFields(Object c) {

    // Fillers and buttons are not fields; a button group panel is filed under its own name rather
    // than searched.
    if (c instanceof GuidoWidget &&
        !(c instanceof GuidoFiller) && !(c instanceof GuidoButton)) {
      String name = null;
      if (c instanceof Component) {
        name = ((Component)c).getName();
      } else if (c instanceof GuidoButtonGroupPanel) {
        name = ((GuidoButtonGroupPanel)c).getName();
      }
      if (name != null)
      {
        if (fields.put(name, c) != null) {
          Messager.debug(this, "Duplicate field in script: " + name);
        }
      }
    } else if (c instanceof GuidoTable && !(c instanceof GuidoDatabaseTable))
    {
      GuidoTable table = (GuidoTable)c;
      String name = table.getName();
      if (name != null) {
        if (tables.put(name, c) != null) {
            Messager.debug(this, "Duplicate table in script: " + name);
        } else {
            // The row count starts at 0 only for a table seen for the first time.
            tablesRowCount.put(name, 0);
        }
      }
      // we need to add the Column names
      GuidoTableModel model = table.getGuidoTableModel();
      for (int i = 0; i < model.getColumnCount(); ++i)
      {
        GuidoTableCell cell = model.getGuidoTableCell(i);
        if (cell.getName() != null) {
          columns.put(cell.getName(), cell);
        }
      }
    }

    if (c instanceof GuidoButton)
    {
      GuidoButton b = (GuidoButton)c;

      // A legacy button flagged no-validate sets the status from the event's action command
      // without checks; any other legacy button, apart from the form's own apply, cancel and help
      // buttons, validates first.
      if (b.isLegacyButton())
      {
        /*
           Legacy buttons validate the form before setting the status,
           unless flagged as no-validate.
        */

        if (!b.getLegacyNoValidate())
        {
          if (b != okButton && b != cancelButton && b != helpButton) {
            b.addActionListener ( new ActionListener()
            {
              /*
                A listener for the buttons on the form which have no
                special meaning.
              */

              @Override
              public void actionPerformed(ActionEvent e) {
                validateFrame(e.getActionCommand());
              }
            });
          }
        }
        else
        {
           b.addActionListener(new ActionListener()
          {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                  validateFrameNoValidate(e.getActionCommand());
                }
          });
        }
      }
      // Named buttons are filed whether legacy or not.
      if (b.getName() != null) {
        buttons.put(b.getName(), b);
      }
    }

    // Only plain containers are searched, not widgets, tables or button group panels.
    if (c instanceof Container &&
        !(c instanceof GuidoButtonGroupPanel) &&
        !(c instanceof GuidoWidget) &&
        !(c instanceof GuidoTable)) {
      Container container = (Container)c;
      Component children[] = container.getComponents();
      if (children != null) {
        for (int i = 0; i < children.length; i++) {

          collectNamedFields(children[i]);
        }
      }
    }
  }

  /**
   * These return the live maps, or null before collection.
   */
  public LinkedHashMap getFieldsMap() {
    return (fields);
  }


  public LinkedHashMap getTablesMap () {
    return (tables);
  }


  public LinkedHashMap getButtonsMap() {
    return (buttons);
  }


  public LinkedHashMap getColumnsMap ()
  {
    return (columns);
  }

  /**
   * Resets every settable field in the tree to its default and fills tables from the server.
   */
  public void SetDefaultValuesForAllFields(Container c)
  {
    int num_fields = c.getComponentCount();
    for (int idx = 0; idx < num_fields; idx++)
    {
      Component object = c.getComponent(idx);

      if ((object instanceof GuidoField) ||
          (object instanceof GuidoComboBox) ||
          (object instanceof GuidoCheckBox) ||
	  (object instanceof GuidoRadioButton) ||
          (object instanceof GuidoSlider))
      {
        ((GuidoSettable)object).setToDefaultValue();
      }
      else if (object instanceof GuidoTable)
      {
        // Tables first grow to their default row count; a default of 3 on a 1-row table adds 2
        // rows.
        int default_rows = ((GuidoTable)object).getDefaultNumberOfRows();
        int row_count = ((GuidoTable)object).getRowCount();

        // One request buffer is reused for every cell, overwriting its keys each time, and
        // disposed at the end.
        DataBuffer buffer = ClientManager.getDataBufferFactory().create();

        if (buffer != null)
        {
           buffer.setStringValue("function_name", getDefaultsFunctionKey());
           buffer.setStringValue("form_name", getDefaultsFormKey());
           buffer.setStringValue("table", ((GuidoTable)object).getName());

           // Add the default rows

           while (default_rows > row_count)
           {
              ((GuidoTable)object).addRow();
              --default_rows;
           }

           GuidoTableModel model = ((GuidoTable)object).getGuidoTableModel();
           for (int col_iter = 0; col_iter < model.getColumnCount(); col_iter++)
           {
              GuidoTableCell cell = model.getGuidoTableCell(col_iter);
              // Cells are found by model index but read and written by view index, so reordered
              // columns still match.
              int col = ((GuidoTable)object).convertColumnIndexToView(col_iter);

              if (cell.getName() != null)
              {
                 buffer.setStringValue("field_name", cell.getName());
                 for (int row = 0; row < ((GuidoTable)object).getRowCount(); row++)
                 {
                      buffer.setIntegerValue("table_row", row);
                      buffer.setStringValue("current_value",
                          (String)((GuidoTable)object).getValueAt(row, col));

                      try
                      {
                          // The server's "default" result replaces the cell unless it is
                          // "APPLICATION", which leaves the value as is; a timeout skips the cell.
                          ExecServerFunction.exec("GetFieldDefaultValue", buffer);

                          String default_value = buffer.getStringValue("default").trim();

                          if (!default_value.equals("APPLICATION"))
                          {
                            ((GuidoTable)object).setValueAt(default_value, row, col);
                          }
                      }
                      catch (TimedOutException except) {};
                  }
                }
            }

            buffer.dispose();
          }
        }
        else if (object instanceof Container)
        {
          SetDefaultValuesForAllFields((Container)object);
        }
     }
  }

  /**
   * Loads last saved values into every settable field in the tree; tables get their row count and
   * cell values from the server.
   */
  public void UseLastValueForAllFields(Container c)
  {
    int num_fields = c.getComponentCount();
    for (int idx = 0; idx < num_fields; idx++)
    {
      Component object = c.getComponent(idx);

      if ((object instanceof GuidoField) ||
          (object instanceof GuidoComboBox) ||
          (object instanceof GuidoCheckBox) ||
          (object instanceof GuidoRadioButton) ||
          (object instanceof GuidoSlider))
      {
        ((GuidoSettable)object).setToLastValue();
      }
      else if (object instanceof GuidoTable)
      {
        int row_count = ((GuidoTable)object).getRowCount();

        DataBuffer buffer = ClientManager.getDataBufferFactory().create();

        if (buffer != null)
        {
           buffer.setStringValue("function_name", getDefaultsFunctionKey());
           buffer.setStringValue("form_name", getDefaultsFormKey());
           buffer.setStringValue("table", ((GuidoTable)object).getName());
           buffer.setIntegerValue("table_row", 0);
           // The row count comes from the "__num_rows" entry: its last value, or its constant when
           // there is none; "-1" leaves the row count alone.
           buffer.setStringValue("field_name", "__num_rows");

           try
           {
             ExecServerFunction.exec("GetLastValues", buffer);

             // Take the last value if it exists.   Otherwise use the constant value as a
             // default

             String default_value = buffer.getStringValue("last_0");

             if (default_value == null)
             {
               default_value = buffer.getStringValue("constant");
             }

             if (default_value != null)
             {
               if (!default_value.equals("-1"))
               {
                 int num_instances = new Integer(default_value).intValue();

                 // Rows are added or removed at the end to match; a saved count of 4 on a 6-row
                 // table removes rows 5 and 4.
                 if (num_instances > row_count)
                 {
                   // add rows
                   while (num_instances > row_count)
                   {
                     ((GuidoTable)object).addRow();
                     --num_instances;
                   }
                 }
                 else {
                   if (num_instances < row_count)
                   {
                     // remove the rows
                     while (row_count > num_instances)
                      {
                        ((GuidoTable)object).removeRow(--row_count);
                      }
                   }
                 }
               }
             }
           }
           catch (TimedOutException except)
           {

           }


           // clear any selection and edits that have been made
           ((GuidoTable)object).selectAll();
           ((GuidoTable)object).clearSelection();

           // remember the current cell so that it can be edited again afterwards

           int origCol = ((GuidoTable)object).getCurrentColumn();
           // The editing position is remembered so it can be restored after each cell has been
           // edited in turn.
           int origRow = ((GuidoTable)object).getCurrentRow();

           GuidoTableModel model = ((GuidoTable)object).getGuidoTableModel();
           for (int col_iter = 0; col_iter < model.getColumnCount(); col_iter++)
           {
             GuidoTableCell cell = model.getGuidoTableCell(col_iter);
             int col = ((GuidoTable)object).convertColumnIndexToView(col_iter);

             ((GuidoTable)object).setCurrentColumn(col_iter);

             if (cell.getName() != null)
             {
                buffer.setStringValue("field_name", cell.getName());
                for (int row = 0; row < ((GuidoTable)object).getRowCount(); row++)
                {
                   buffer.setIntegerValue("table_row", row);

                   ((GuidoTable)object).setCurrentRow(row);

                   try
                   {
                     // last_0 is cleared before each request so a cell with no saved value does
                     // not take the previous cell's value.
                     buffer.setNullValue("last_0");

                     ExecServerFunction.exec("GetLastValues", buffer);

                     if (buffer.getStringValue("last_0") != null)
                     {
                       // Only editable cells are set, and each is put into editing so the value
                       // passes through its editor.
                       if (((GuidoTable)object).isCellEditable(row, col))
                       {
                         ((GuidoTable)object).
                             setValueAt(buffer.getStringValue("last_0").trim(), row, col);

                         ((GuidoTable)object).editCellAt(row, col);
                       }
                     }
                   }
                   catch (TimedOutException except) {}
                }
             }
          }
                buffer.dispose();

          // Return editing to the original cell.

          ((GuidoTable)object).editCellAt(origRow, origCol);
        }
      }
      else if (object instanceof Container)
      {
        UseLastValueForAllFields((Container)object);
      }
    }
  }

  /**
   * Saves every settable field's value as its last value, and every table's row count and cell
   * values, to the server.
   */
  public void SaveLastValueForAllFields(Container c)
  {
    int num_fields = c.getComponentCount();
    for (int idx = 0; idx < num_fields; idx++)
    {
      Component object = c.getComponent(idx);

      if ((object instanceof GuidoField) ||
          (object instanceof GuidoComboBox) ||
          (object instanceof GuidoCheckBox) ||
          (object instanceof GuidoRadioButton) ||
          (object instanceof GuidoSlider))
      {
        ((GuidoSettable)object).saveLastValue();
      }
      else if (object instanceof GuidoTable)
      {
        DataBuffer buffer = ClientManager.getDataBufferFactory().create();

        if (buffer != null)
        {
           buffer.setStringValue("function_name", getDefaultsFunctionKey());
           buffer.setStringValue("form_name", getDefaultsFormKey());
           buffer.setStringValue("table", ((GuidoTable)object).getName());
           buffer.setIntegerValue("table_row", 0);
           buffer.setStringValue("field_name", "__num_instances");
           // The row count is saved as a constant default, type 2, the position of the constant
           // entry in DefaultTypeString.
           buffer.setIntegerValue("type", DefaultType_Constant);
           buffer.setStringValue("constant",
               Integer.toString(
               ((GuidoTable)object).getRowCount()));

           try
           {
             ExecServerFunction.exec("SetDefaultType", buffer);
           }
           catch (TimedOutException except) {}

           GuidoTableModel model = ((GuidoTable)object).getGuidoTableModel();
           for (int col_iter = 0; col_iter < model.getColumnCount(); col_iter++)
           {
              GuidoTableCell cell = model.getGuidoTableCell(col_iter);
              int col = ((GuidoTable)object).convertColumnIndexToView(col_iter);

              if (cell.getName() != null)
              {
                 buffer.setStringValue("field_name", cell.getName());
                 for (int row = 0; row < ((GuidoTable)object).getRowCount(); row++)
                 {
                      buffer.setIntegerValue("table_row", row);
                      buffer.setStringValue("value",
                          (String)((GuidoTable)object).getValueAt(row, col));
                      try
                      {
                          // One request per cell; a timeout skips that cell only.
                          ExecServerFunction.exec("SaveFormValue", buffer);

                      }
                      catch (TimedOutException except) {};
                   }
              }
           }
                buffer.dispose();
           }
      }
      else if (object instanceof Container)
      {
        SaveLastValueForAllFields((Container)object);
      }
    }
  }

  /**
    Records the centre used to position the next form, clamped to the screen.
  */

  static synchronized void setLastFormCentre(Point centre) {
    // Copies the point and clamps it to the screen; on a 1920 by 1080 screen (2000, -5) becomes
    // (1919, 0).
    Dimension screenSize =
      Toolkit.getDefaultToolkit().getScreenSize();
    lastFormCentre = new Point(centre);
    if (lastFormCentre.x < 0) {
      lastFormCentre.x = 0;
    }
    if (lastFormCentre.y < 0) {
      lastFormCentre.y = 0;
    }
    if (lastFormCentre.x >= screenSize.width) {
      lastFormCentre.x = screenSize.width-1;
    }
    if (lastFormCentre.y >= screenSize.height) {
      lastFormCentre.y = screenSize.height-1;
    }
  }

  static void setLastCentreFromComponent(Component comp) {
    // Hidden components are ignored, so moves or resizes before the form is shown leave the shared
    // centre alone.
    if (!comp.isVisible())
    {
       return;
    }
    Rectangle bounds = comp.getBounds();
    setLastFormCentre(new Point(bounds.x + bounds.width/2, bounds.y + bounds.height/2));
  }


  /**
    Accesses the input buffer used during the preprocessing (for legacy forms only)
  */
  public DataBuffer getInputBuffer() {
    return inputBuffer;
  }

/**
  Listener to handle the window opening, closing and activation.
*/

  private class FrameListener extends WindowAdapter
  {
    /**
     * Runs when the window first opens: loads defaults, fires dependencies and the "initial"
     * actions, then focuses the first focusable component.
     */
    @Override
public void windowOpened(WindowEvent e)
    {

      SSIGUIFormDialog.setEditingValueValidation(true);

      setFocusOrder(mainPanel);


      // Preinitialise the fields with their default values.

      ClientManager cm = ClientManager.getSharedInstance();

      // Same enablement rule as setStatus: non-legacy, and either a defaults key or no macro
      // playing with management on.
      if (!isLegacyForm &&
          (defaults_key != null ||
           (!cm.macroIsPlaying() && use_defaults_management)))
      {
          SetDefaultValuesForAllFields(GuidoForm.this);
      }

      // Just to be safe, fire the GuidoDependencies at least once
      // in case the form was triggered by some other means than
      // the Guido.open command.

      fireGuidoDependencies(mainPanel);

      // Editing-value validation is switched off only while the "initial" actions run.
      SSIGUIFormDialog.setEditingValueValidation(false);

      // Fire the Guido "initial" actions defined for the form.

      fireGuidoActions(mainPanel, "initial");

      SSIGUIFormDialog.setEditingValueValidation(true);

      String first_component = GuidoObjectHelper.getNextFocusableComponentName(this);


      if (GuidoObjectHelper.getNextFocusableComponentName(this) != null) {

        Component c = Guido.getComponentByName(mainPanel,
              first_component);

         if (c != null) {

          // A table column gets focus by editing its first cell.

          if (c instanceof GuidoTableCell && ((GuidoTableCell)c).isTableColumn()) {
            // A table column gets focus by editing its first row.
            GuidoTableCell tableCell = (GuidoTableCell) c;
            GuidoTable table = tableCell.getColumnsTable();
            table.requestFocus();
            table.editCellAt(0, table.getDataModelIndexOf(tableCell));
          } else {
          // Set focus to field component.
            c.requestFocus();
         }
       }
     }
   }

    @Override
public void windowClosed(WindowEvent e)
    {
       // Brings the current dialog forward after this one closes.
       ClientManager.currentDialogToFront();
    }

    @Override
public void windowClosing(WindowEvent e) {
      // Closing the window counts as cancel, so the stateChanged listener hides the form.
      setStatus("cancel");
    }

    /** If focusComponent requests the focus, focusComponent will be set to null. */
        @Override
        public void windowActivated(WindowEvent e)
    {
      if (focusComponent != null)
      {
        focusComponent.requestFocus();
        focusComponent = null;
      }
    }
  }

/**
   Listener to tell we have moved.
*/

  class CentreTrackingListener extends ComponentAdapter
  {
    @Override
public void componentMoved(ComponentEvent e)
    {
      // Both moves and resizes update the shared centre, so the next form opens where this one
      // was.
      setLastCentreFromComponent(GuidoForm.this);
    }

    @Override
public void componentResized(ComponentEvent e)
    {
      setLastCentreFromComponent(GuidoForm.this);
    }
  }

  /**
   * Sets a fixed status on every action; the constructor's cancel and help listeners and
   * addButton's buttons use it.
   */
  private class StatusActionListener
    implements ActionListener {

    String action;

    public StatusActionListener(String action) {
      this.action = action;
    }

    @Override
public void actionPerformed(ActionEvent e) {
      setStatus(action);
    }
  }


  /**
     The menu names for the field settings
  */

  public static final String[] DefaultTypeString =
  {
    "SSI_DEFMGR_MENU_LAST_VALUE_IF_BLANK",
    "SSI_DEFMGR_MENU_LAST_VALUE",
    "SSI_DEFMGR_MENU_CONSTANT",
    "SSI_DEFMGR_MENU_APPLICATION"
  };

  /**
   * Shared by all forms: reset for each popup and filled with the field's constant when its
   * default type is constant.
   */
  static String constant = "";

  /**
      Brings up a menu on a mouseclick.

      @param e The MouseEvent to use to bring up the menu.
      @param table The GuidoTable owning the currently selected
      GuidoTableCell.  This can be null if field is not a table
      field.

      @param editor The GuidoTableCellEditor to use to set the value.
      This may be null.

      @param field_help The help text to use to describe the field
      being edited.

      @param component The ultimate component that has control of
      setting the component value.

      @param component_name The name of the component to use to
      identify the field to the defaults manager.
  */

  public void mouseReleasedMethod(MouseEvent e, final GuidoTable table, final GuidoTableCellEditor editor,
      final String field_help, final Component component, final String component_name)
  {
    // Builds the field's context menu in order: saved values and "last value for all fields" when
    // defaults are enabled, then cut, copy and paste for text fields, then field and form help,
    // then the default-type choices. The menu is shown from the translator's sync callback, so it
    // appears only when a translator exists.
    final GuidoPopupMenu popup_menu = new GuidoPopupMenu();
    int default_type = -1;

    constant = "";

    // A "bypass default system" option set to "on" leaves out every defaults entry.
    if ((ClientManager.getSSIOption("bypass default system") == null) ||
        (!ClientManager.getSSIOption("bypass default system").equals("on")))
    {
      ClientManager cm = ClientManager.getSharedInstance();

      // Unlike setStatus and windowOpened, legacy forms also get the defaults entries here.
      if (isLegacyForm ||
          defaults_key != null ||
          (!cm.macroIsPlaying() && use_defaults_management))
      {
        DataBuffer buffer = ClientManager.getDataBufferFactory().create();

        if (buffer != null)
        {
           buffer.setStringValue("function_name", getDefaultsFunctionKey());
           buffer.setStringValue("form_name", getDefaultsFormKey());

           buffer.setStringValue("field_name", component_name);
           if (table != null)
           {
             buffer.setStringValue("table", table.getName());
             // Table fields are identified by table name and current row; plain fields send an
             // empty table name.
             buffer.setIntegerValue("table_row", table.getCurrentRow());
           }
           else
           {
             buffer.setStringValue("table", "");
           }

           try
           {
             ExecServerFunction.exec("GetLastValues", buffer);

             int num_vals = buffer.getIntegerValue("num_vals");

             // The returned type selects the matching radio entry further down; with the constant
             // type the constant is kept for the value dialog.
             default_type = buffer.getIntegerValue("type");
             if (default_type == DefaultType_Constant)
             {
                constant = buffer.getStringValue("constant");
             }

             for (int idx = 0; idx < num_vals; idx++)
             {
                String list_item = buffer.getStringValue("last_" + idx).trim();
                String list_item_displayed = list_item;
                // Blank saved values get no menu entry.
                if (list_item.length() > 0)
                {
                  GuidoMenuItem val = new GuidoMenuItem();
                  // For a radio button the entry shows the text of the button in the same group
                  // whose selected value matches; without a match the raw value is shown.
                  if (component instanceof GuidoRadioButton)
                  {
                    // Show the radio button text rather than its value.
                    Enumeration buttonEnum =
                        ((GuidoButtonGroupPanel)
                        ((GuidoRadioButton)component).getParent()).
                        ButtonIterateStart();
                     GuidoRadioButton b;
                     while ((b=(GuidoRadioButton)((GuidoButtonGroupPanel)
                          ((GuidoRadioButton)component).getParent()).
                        ButtonIterateNext(buttonEnum))!=null){
                        if(list_item.equals(b.getSelectedValue())){
                          list_item_displayed=b.getText();
                               break;
                        }
                     }
                  }
                  val.setGuidoLabel(list_item_displayed);
                  val.setSelectedValue(list_item);
                  popup_menu.add(val);
                  val.addActionListener(
                      new ActionListener()
                      {
                            @Override
public void actionPerformed(ActionEvent e)
                            {
                              // Choosing an entry sets that saved value through
                              // setCurrentValueFromMenu.
                              GuidoMenuItem mi = (GuidoMenuItem)e.getSource();

                              ((GuidoSettable)component).setCurrentValueFromMenu(mi.getSelectedValue());
                            }
                      });
                }
             }
           }
           catch (TimedOutException except) {}

           buffer.dispose();
        }

        GuidoMenuItem val = new GuidoMenuItem();
        val.setGuidoLabel("SSI_DEFMGR_MENU_LAST_VALUE_FOR_ALL_FIELDS");
        popup_menu.add(val);
        val.addActionListener(
            new ActionListener()
            {
                  @Override
public void actionPerformed(ActionEvent e)
                  {
                    // Loads last values for the whole form; when an editor was passed, the
                    // component is also set to its last value and that result goes into the
                    // editor.
                    use_last_values = true;
                    UseLastValueForAllFields(GuidoForm.this);
                    if (editor != null)
                    {
                      editor.setCellEditorValue(((GuidoSettable)component).setToLastValue());
                    }
                    if (defaultsManagementCallsActions)
                    {
                      fireGuidoActions(mainPanel, "valueChanged");
                    }
                  }
            });

        popup_menu.addSeparator();
      }
    }

    // Cut, copy and paste for a GuidoField
    if (component instanceof GuidoField)
    {
      final GuidoField field = (GuidoField)component;

      // Cut and copy appear only with a selection; the field's head, selectedText and tail hold
      // the text before, in and after it.
      if (field.selectedText.length() > 0 )
      {
        GuidoMenuItem val = new GuidoMenuItem();
        val.setGuidoLabel("SSI_DEFMGR_CUT");
        popup_menu.add(val);
        val.addActionListener(
            new ActionListener()
            {
                  @Override
public void actionPerformed(ActionEvent e)
                  {
                    // A throwaway JTextField copies the selection to the system clipboard.
                    JTextField f = new JTextField();

                    f.setText(field.selectedText);
                    f.selectAll();
                    f.copy();

                    ((GuidoSettable)component).setCurrentValueFromMenu(field.head + field.tail);
                    // For head "ab", selection "cd" and tail "ef", the clipboard gets "cd", the
                    // value becomes "abef" and the caret goes to 2; other_end -1 ends the
                    // selection.
                    field.force_caret_pos = field.head.length();
                    field.other_end = -1;

                  }
            });

        val = new GuidoMenuItem();
        val.setGuidoLabel("SSI_DEFMGR_COPY");
        popup_menu.add(val);
        val.addActionListener(
            new ActionListener()
            {
                  @Override
public void actionPerformed(ActionEvent e)
                  {
                    JTextField f = new JTextField();

                    f.setText(field.selectedText);
                    f.selectAll();
                    f.copy();
                  }
            });
      }

      // Paste is offered only when the clipboard holds non-blank text, tested by pasting into a
      // throwaway field.
      JTextField test = new JTextField();
      test.paste();

      if (test.getText().trim().length() > 0)
      {
        GuidoMenuItem val = new GuidoMenuItem();
        val.setGuidoLabel("SSI_DEFMGR_PASTE");
        popup_menu.add(val);
        val.addActionListener(
            new ActionListener()
            {
                  @Override
public void actionPerformed(ActionEvent e)
                  {
                    JTextField f = new JTextField();
                    f.setText(field.head);
                    f.paste();
                    ((GuidoSettable)component).setCurrentValueFromMenu(f.getText() + field.tail);
                    // The clipboard text is inserted between head and tail; for head "ab",
                    // clipboard "XY" and tail "ef" the value is "abXYef" with the caret at 4.
                    field.force_caret_pos = f.getText().length();
                    field.other_end = -1;
                  }
            });
      }
    }


    // Cut, copy and paste for a GuidoTextArea
    if (component instanceof GuidoTextArea)
    {
      // Same cut, copy and paste rules as for GuidoField.
      final GuidoTextArea field = (GuidoTextArea)component;

      if (field.selectedText.length() > 0 )
      {
        GuidoMenuItem val = new GuidoMenuItem();
        val.setGuidoLabel("SSI_DEFMGR_CUT");
        popup_menu.add(val);
        val.addActionListener(
            new ActionListener()
            {
                  @Override
public void actionPerformed(ActionEvent e)
                  {
                    JTextField f = new JTextField();

                    f.setText(field.selectedText);
                    f.selectAll();
                    f.copy();

                    ((GuidoSettable)component).setCurrentValueFromMenu(field.head + field.tail);
                    field.force_caret_pos = field.head.length();
                    field.other_end = -1;

                  }
            });

        val = new GuidoMenuItem();
        val.setGuidoLabel("SSI_DEFMGR_COPY");
        popup_menu.add(val);
        val.addActionListener(
            new ActionListener()
            {
                  @Override
public void actionPerformed(ActionEvent e)
                  {
                    JTextArea f = new JTextArea();

                    f.setText(field.selectedText);
                    f.selectAll();
                    f.copy();
                  }
            });
      }

      JTextArea test = new JTextArea();
      test.paste();

      if (test.getText().trim().length() > 0)
      {
        GuidoMenuItem val = new GuidoMenuItem();
        val.setGuidoLabel("SSI_DEFMGR_PASTE");
        popup_menu.add(val);
        val.addActionListener(
            new ActionListener()
            {
                  @Override
public void actionPerformed(ActionEvent e)
                  {
                    JTextArea f = new JTextArea();
                    f.setText(field.head);
                    f.paste();

                    ((GuidoSettable)component).setCurrentValueFromMenu(f.getText() + field.tail);
                    field.force_caret_pos = f.getText().length();
                    field.other_end = -1;
                  }
            });
      }
    }


    // Help entries are always offered.
    popup_menu.addSeparator();

    GuidoMenuItem val = new GuidoMenuItem();
    val.setGuidoLabel("SSI_DEFMGR_MENU_FIELD_HELP");
    popup_menu.add(val);
    val.addActionListener(
    new ActionListener()
    {
          @Override
public void actionPerformed(ActionEvent e)
          {
            if (e.getSource() instanceof Component)
            {
              setShowingFormHelp(false);

              // Field help falls back to the form's tooltip when the field has none.
              if ((field_help != null) && (field_help.length() > 0))
              {
                createHelpPopup(field_help, GuidoForm.this);
              }
              else
              {
                String help = getToolTipText();
                createHelpPopup(help, GuidoForm.this);
              }
            }
          }
    });

    val = new GuidoMenuItem();
    val.setGuidoLabel("SSI_DEFMGR_MENU_FORM_HELP");
    popup_menu.add(val);
    val.addActionListener(
        new ActionListener()
        {
              @Override
public void actionPerformed(ActionEvent e)
              {
                // Form help is shown only when the form has tooltip text.
                String help = getToolTipText();

                if ((help != null) && (help.length() > 0))
                {
                  setShowingFormHelp(true);
                  createHelpPopup(help, GuidoForm.this);
                }
              }
        });

    if ((ClientManager.getSSIOption("bypass default system") == null) ||
        (!ClientManager.getSSIOption("bypass default system").equals("on")))
    {
      ClientManager cm = ClientManager.getSharedInstance();

      // Type choices are left out when the field's constant is "__callback_target".
      if ((isLegacyForm ||
           defaults_key != null ||
           (!cm.macroIsPlaying() && use_defaults_management)) &&
          (default_type != DefaultType_Constant ||
           !constant.equals("__callback_target")))
      {
        popup_menu.addSeparator();

        for (int idx = 0; idx < DefaultTypeString.length; idx++)
        {
          GuidoRadioButtonMenuItem Item = new GuidoRadioButtonMenuItem();
          Item.setGuidoLabel(DefaultTypeString[idx]);
          // The entry's name holds its index, which is the default type number sent to the server.
          Item.setName("" + idx);
          popup_menu.add(Item);

          if (default_type == idx)
          {
             Item.setSelected(true);
          }

          Item.addActionListener(
              new ActionListener()
              {
                    @Override
public void actionPerformed(ActionEvent e)
                    {
                      final GuidoRadioButtonMenuItem mi = (GuidoRadioButtonMenuItem)e.getSource();

                      // Choosing the constant type opens a dialog for the value; a cancelled
                      // dialog saves nothing, otherwise the field takes the constant and the type
                      // is saved with it.
                      if (new Integer(mi.getName()).intValue() == DefaultType_Constant)
                      {
                        // get the constant value
                        final GuidoGetConstant c = new GuidoGetConstant(constant, (Container)component,
                           "SSI_DEFMGR_MENU_CONSTANT_VALUE");


                        // The dialog is opened from the translator's sync callback.
                        if (ClientManager.getMLT() != null)
                        {
                          ClientManager.getMLT().registerSync(
                                         new GuidoMLTHandler()
                          {
                                        @Override
public void applyTranslatedText(String text)
                                    {
                                            DataBuffer buffer = ClientManager.getDataBufferFactory().create();

                                            if (buffer != null)
                                            {

                                               buffer.setStringValue("function_name", getDefaultsFunctionKey());
                                               buffer.setStringValue("form_name", getDefaultsFormKey());
                                               buffer.setStringValue("field_name", component_name);
                                               buffer.setIntegerValue("type", new Integer(mi.getName()).intValue());
                                               if (table != null)
                                               {
                                                 buffer.setStringValue("table", table.getName());
                                                 buffer.setIntegerValue("table_row", table.getCurrentRow());
                                               }
                                               else
                                               {
                                                 buffer.setStringValue("table", "");
                                               }
                                            // bring up the window
                                            c.interact();

                                            if (!c.formApplied())
                                            {
                                              buffer.dispose();
                                              return;
                                            }

                                            // fill in the constant value
                                            buffer.setStringValue("constant", c.getConstant());

                                            ((GuidoSettable)component).setCurrentValueFromMenu(c.getConstant());

                                            try
                                            {
                                              ExecServerFunction.exec("SetDefaultType", buffer);
                                            }
                                            catch (TimedOutException except) {}

                                            buffer.dispose();
                                     }
                                  }
                              });

                           }
                        }
                        else
                        {
                            // Any other type is saved at once.
                            DataBuffer buffer =
                               ClientManager.getDataBufferFactory().create();


                            if (buffer != null)
                            {
                               buffer.setStringValue("function_name", getDefaultsFunctionKey());
                               buffer.setStringValue("form_name", getDefaultsFormKey());
                               buffer.setStringValue("field_name", component_name);
                               buffer.setIntegerValue("type", new Integer(mi.getName()).intValue());
                               if (table != null)
                               {
                                 buffer.setStringValue("table", table.getName());
                                 buffer.setIntegerValue("table_row", table.getCurrentRow());
                                }
                                else
                                {
                                  buffer.setStringValue("table", "");
                                }

                                try
                                {
                                  ExecServerFunction.exec("SetDefaultType", buffer);
                                }
                                catch (TimedOutException except)
                                {
                                }

                                buffer.dispose();
                            }
                          }
                    }
              });
        }
      }
    }

    // The click position is kept for showing the popup at that point.
    final int x = e.getX();
    final int y = e.getY();

    if (ClientManager.getMLT() != null)
    {
      ClientManager.getMLT().registerSync(
                new GuidoMLTHandler()
                {
              @Override
public void applyTranslatedText(String text)
              {
                // Items are reset to their minimum size before packing so the menu fits their
                // translated labels.
                int num_items = popup_menu.getComponentCount();

                for (int idx = 0; idx < num_items; idx++)
                {
                  Component item = popup_menu.getComponent(idx);
                  item.setSize(item.getMinimumSize());
                }

                popup_menu.pack();

                // Bring up the menu.
                popup_menu.show(component, x, y);
              }
            });
    }
  }


  /**
   * Help popup built once per form by createPopup and dropped when its close button is pressed, so
   * the next request builds a new one.
   */
  private JidePopup helpPopup = null;
  private JEditorPane helpView = null;
  private JLabel helpHeading = null;

  private void createPopup()
  {
    if (helpPopup == null)
    {
      // Creating the popup turns auto help on for all forms.
      auto_help = true;

      helpPopup = new JidePopup();
      helpPopup.setMovable (true);
      helpPopup.setResizable(true);
      helpPopup.setTransient(false);
      helpPopup.setDetached(false);
      helpPopup.getContentPane().setLayout(new BorderLayout());
      JPanel eastPanel = new JPanel (new BorderLayout());

      ClientManager cm = ClientManager.getSharedInstance();

      JideButton closeButton =
        new JideButton(new ImageIcon(cm.getResourceBytes("icons/close.png")));
      eastPanel.add (closeButton, BorderLayout.NORTH);

      closeButton.addActionListener(new ActionListener ()
      {
        @Override
public void actionPerformed (ActionEvent e)
        {
          // Closing hides the popup, turns auto help off for all forms and drops the popup so it
          // is rebuilt next time.
          helpPopup.hidePopupImmediately();
          auto_help = false;
          Messager.setHelpDisplayed (false);

          helpView = null;
          helpHeading = null;
          helpPopup  = null;

        }
      });

      JPanel helpPanel = new JPanel();
      helpPanel.add (eastPanel, BorderLayout.EAST);

      JPanel southPanel = new JPanel (new FlowLayout (FlowLayout.RIGHT));
      JCheckBox autoHelpCheckBox =
        new JCheckBox ("<HTML><FONT COLOR=BLUE>Enable auto help</FONT></HTML>", true);
      southPanel.add (autoHelpCheckBox, BorderLayout.EAST);

      // The checkbox turns auto help on or off without closing the popup.
      autoHelpCheckBox.addActionListener (new ActionListener ()
      {
        @Override
public void actionPerformed (ActionEvent e)
        {
          if( ((JCheckBox)e.getSource()).isSelected())
            auto_help = true;
          else
            auto_help = false;
        }
      });

      helpView = new JEditorPane();
      helpView.setContentType("text/html");
      helpView.setEditable(false);
      helpView.setBackground (SystemColor.info);

      HTMLEditorKit editorKit = new HTMLEditorKit();
      StyleSheet styles = new StyleSheet();

      // The HTML body uses the tooltip font's size and family from the look and feel.
      styles.addRule ("body {font-size:" +
                      UIManager.getFont("ToolTip.font").getSize() + "pt;" +
                      "font-family:" +
                      UIManager.getFont("ToolTip.font").getFamily() + ";" +
                      "}");
      editorKit.setStyleSheet (styles);
      helpView.setEditorKit(editorKit);

      JScrollPane helpViewPanel = new JScrollPane(helpView);
      helpViewPanel.setBorder (new EmptyBorder (0,0,0,0));
      helpViewPanel.setVerticalScrollBarPolicy(
                             JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
      helpViewPanel.setHorizontalScrollBarPolicy(
                               JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      helpViewPanel.setPreferredSize (new Dimension (352, 312));
      helpViewPanel.setMinimumSize (new Dimension (10, 10));
      helpHeading = new JLabel();

      JPanel centrePanel = new JPanel (new BorderLayout());
      centrePanel.add(helpViewPanel, BorderLayout.CENTER);
      centrePanel.add(helpHeading, BorderLayout.NORTH);

      JPanel mainPanel = new JPanel (new BorderLayout());
      mainPanel.add (centrePanel, BorderLayout.CENTER);
      mainPanel.add (eastPanel, BorderLayout.EAST);
      mainPanel.add (southPanel, BorderLayout.SOUTH);

      helpPopup.getContentPane ().add(mainPanel);

      Container popupContentPane = helpPopup.getContentPane();

      // Children are made transparent so the info background colour shows through.
      for (int i = 0; i < popupContentPane.getComponentCount(); i++) {
        JideSwingUtilities.setOpaqueRecursively(
            popupContentPane.getComponent(i), false);
      }
      popupContentPane.setBackground(SystemColor.info);

      Messager.setHelpDisplayed (true);

    }
  }

  /**
   * Fills the popup with text and shows it; the heading and content are set only when a translator
   * exists.
   */
  private void createHelpPopup(String text, Component owner)
  {
    createPopup();

    helpPopup.setOwner(owner);

    MLTranslator mlt = ClientManager.getMLT();

    if ((helpView != null) && (mlt != null))
    {
      if (text != null && text.length() > 0)
      {
        String componentName = "";

        // The heading reads as form help or field help according to the shared flag.
        if (isShowingFormHelp())
        {
          mlt.registerGuidoTranslation("Form help",
                              new GuidoMLTHandler()
          {
                    @Override
public void applyTranslatedText(String text)
                    {
                        helpHeading.setText("<HTML><B>" + text + "</B></HTML>");
                     }
          });
         }
         else
         {
            mlt.registerGuidoTranslation("Field help",
                                        new GuidoMLTHandler()
            {
                      @Override
public void applyTranslatedText(String text)
                      {
                         helpHeading.setText("<HTML><B>" + text + "</B> " +
                           "</HTML>");
                       }
             });
         }

         // Text containing "<HTML" or "<html" is shown as given; otherwise newlines become "<br>"
         // inside an html wrapper.
         if ((text.indexOf("<HTML") >=0) || (text.indexOf("<html") >= 0))
         {
           helpView.setText(text);
         }
         else
         {
           helpView.setText("<html>" + text.replaceAll("\n", "<br>") + "</html>");
         }
       }
       else
       {
          // Empty or null text shows the translated "No help available" in italics.
          mlt.registerGuidoTranslation("No help available",
                                       new GuidoMLTHandler()
          {
            @Override
public void applyTranslatedText(String text)
            {
              helpView.setText("<HTML><I>" + text + "</I></HTML>");
            }
          });
       }
    }

    // Shows the popup only if it is not already visible; an open popup just gets new content.
    if (!helpPopup.isPopupVisible())
    {
      helpPopup.DISTANCE_TO_SCREEN_BORDER = 100;
      helpPopup.showPopup(2);
    }
  }


  /**
   * Arbitrary properties attached to the form by key.
   */
  private Map<String, Object> guido_properties = new HashMap<String, Object>();

  @Override
public void setGuidoProperty(String key, Object value) {
    guido_properties.put(key, value);
  }


  @Override
public Object getGuidoProperty(String key) {
    return guido_properties.get(key);
  }


  @Override
public void clearGuidoProperties() {
    guido_properties.clear();
  }

  /**
   * Cancel and apply keys are consumed here so the dialog's default key handling does not also act
   * on them. The apply key calls tryToApplyFrame, which sets the status only after validation.
   */
  @Override
public void processKeyEvent(KeyEvent event) {
    boolean callSuperProcessKeyEvent = true;


    // Only KEY_PRESSED events are checked; releases and typed events of the same keys still reach
    // the superclass.
    if (event.getID() == KeyEvent.KEY_PRESSED) {
      if (Guido.isCancelKey(event.getKeyCode())) {
        setStatus("cancel");
        callSuperProcessKeyEvent = false;
        event.consume();
      } else if (Guido.isApplyKey(event.getKeyCode())) {
        tryToApplyFrame();
        callSuperProcessKeyEvent = false;
        event.consume();
      }
    }

    if (callSuperProcessKeyEvent) {
      super.processKeyEvent(event);
    }
  }

  /**
   * Temporarily shows hidden components so pack sizes the dialog for them, then hides them again.
   */
  protected class DialogInflater {
    /**
     * Components this inflater made visible, hidden again by cleanup.
     */
    private HashSet<Component> components = new HashSet<Component>();

    private JDialog dialog = null;

    public DialogInflater(JDialog d) {
      this.dialog = d;
    }

    /**
     * After making components visible, lays out and recentres the dialog on the shared centre.
     */
    public void inflate() {
      inflate(dialog.getContentPane(), true);
      dialog.doLayout();
      SwingTools.moveComponentToPointCentre(dialog, lastFormCentre);
    }

    public void cleanup() {
      for (Component c : components) {
        c.setVisible(false);
      }
    }

    /**
     * Hides a component and everything under it.
     */
    private void makeInvisible(Component c) {
      c.setVisible(false);
      if (c instanceof Container) {
        Container cont = (Container)c;
        for (int i = 0; i < cont.getComponentCount(); i++) {
          makeInvisible(cont.getComponent(i));
        }
      }
    }

    private void inflate(Component c, boolean visible) {
      // if it's marked secret, hide it and its children
      if (c instanceof GuidoPanel) {
        // A secret panel and its whole subtree are hidden and not recorded, so they stay hidden
        // after cleanup.
        if (((GuidoPanel)c).isPanelSecret()) {
          makeInvisible(c);
          return;
        }
      }

      // remember this component
      if (!c.isVisible()) {
        // Only components that were hidden are recorded, so cleanup hides just those again.
        components.add(c);
        c.setVisible(visible);
      }

      // recurse down the hierarchy.
      if (c instanceof Container) {
        Container cont = (Container)c;
        for (int i = 0; i < cont.getComponentCount(); i++) {
          inflate(cont.getComponent(i), visible);
        }
      }
    }
  }
}
