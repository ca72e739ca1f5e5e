package com.lannovan.guido;

import com.lannovan.client.ClientManager;
import com.lannovan.gui.Messager;
import com.lannovan.gui.SwingTools;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * The StringLineStyles class provides a line style selection component for
 * Guido. It draws a sample line and allows the colour, thickness, dash
 * style, joins and ends of the line to be edited.
 */
public class StringLineStyles extends JPanel implements Command, GuidoWidget, GuidoTableCell, ActionListener, LazySized {

    /**
     * Default size of the widget as it appears on a Guido panel.
     */
    static private final int SIZE_W = 75;

    /**
     * Default size of the widget as it appears on a Guido panel.
     */
    static private final int SIZE_H = 30;
    
    /**
     * Global property for tweaking rendering of controls.
     */
    static private final int PAD = 4;

    /**
     * Fixed width of the dialog box used to edit line properties.
     */
    static private final int EDIT_PANEL_WIDTH = 350;

    /**
     * Fixed height of the dialog box used to edit line properties.
     */
    static private final int EDIT_PANEL_HEIGHT = 250;

    /**
     * Fixed width of the label components at the left of each control in the 
     * edit properties dialog box.
     */
    static private final int LABEL_WIDTH = 130;

    /**
     * Standard height of the controls on the edit dialogue.
     */
    static private final int ROW_HEIGHT = 40;

    /**
     * Tweakable extra height on the controls to get the rendering correct.
     */
    static private final int ROW_HEIGHT_PAD = 2;

    /**
     * Available join list.
     */
    String JOIN_LIST[] = { JOIN_MITER, JOIN_ROUND, JOIN_BEVEL };

    /**
     * Available join symbols.
     */
    String JOIN_LIST_SYMBOLS[] = { JOIN_MITER_SYMBOL, JOIN_ROUND_SYMBOL, JOIN_BEVEL_SYMBOL };

    /**
     * Available end list.
     */
    String END_LIST[] = { CAP_BUTT, CAP_ROUND, CAP_SQUARE };

    /**
     * Available end symbols.
     */
    String END_LIST_SYMBOLS[] = { CAP_BUTT_SYMBOL, CAP_ROUND_SYMBOL, CAP_SQUARE_SYMBOL };

    /**
     * Available line styles. The order of this list maps to the order defined
     * in the DASH_PATTERN array.
     */
    public static final String[] LINE_STYLES = { "---", "...", "-.-", "- -", "-..-", "-...", "-- --", "center", "phantom" };

    /**
     * The line patterns for each of the items in the LINE_STYLES array, in the
     * same order. A null pattern is a solid line.
     */
    private static final float[][] DASH_PATTERN = { null, { 5, 5 }, { 10, 5, 5, 5 }, { 10, 10 }, { 10, 5, 5, 5, 5, 5 }, { 10, 5, 5, 5, 5, 5, 5, 5 }, { 20, 10 }, { 40, 10, 10, 10 }, { 40, 10, 10, 10, 10, 10 } };

    /**
     * Line drawn with a butt end cap.
     */
    public static final String CAP_BUTT = new String("Butt");

    /**
     * Line drawn with a rounded end cap.
     */
    public static final String CAP_ROUND = new String("Round");

    /**
     * Line drawn with a squared end cap.
     */
    public static final String CAP_SQUARE = new String("Square");

    /**
     * Line butt end cap symbol.
     */
    public static final String CAP_BUTT_SYMBOL = new String("|");

    /**
     * Line rounded end cap symbol.
     */
    public static final String CAP_ROUND_SYMBOL = new String("(");

    /**
     * Line squared end cap symbol.
     */
    public static final String CAP_SQUARE_SYMBOL = new String("[");

    /**
     * Line join with a mitered style.
     */
    public static final String JOIN_MITER = new String("Miter");

    /**
     * Line join with a rounded style.
     */
    public static final String JOIN_ROUND = new String("Round");

    /**
     * Line join with a beveled style.
     */
    public static final String JOIN_BEVEL = new String("Bevel");

    /**
     * Line miter join symbol.
     */
    public static final String JOIN_MITER_SYMBOL = new String(">");

    /**
     * Line rounded join symbol.
     */
    public static final String JOIN_ROUND_SYMBOL = new String(")");

    /**
     * Line beveled join symbol.
     */
    public static final String JOIN_BEVEL_SYMBOL = new String("]");

    /**
     * The Join Miter icon.
     */
    private static ImageIcon JOIN_MITER_ICON = null;

    /**
     * The Join Round icon.
     */
    private static ImageIcon JOIN_ROUND_ICON = null;

    /**
     * The Join Bevel icon.
     */
    private static ImageIcon JOIN_BEVEL_ICON = null;

    /**
     * The End Butt icon.
     */
    private static ImageIcon CAP_BUTT_ICON = null;

    /**
     * The End Square icon.
     */
    private static ImageIcon CAP_SQUARE_ICON = null;

    /**
     * The End Round icon.
     */
    private static ImageIcon CAP_ROUND_ICON = null;

    /**
     * Properties label.
     */
    private static final String EDIT_LABEL = "Properties...";

    /**
     * Small value used in comparisons of line dash pattern should be too small 
     * to register as a difference between two patterns.
     */
    final static float SMIDGEN = 0.001f;

    /**
     * Available line properties of the dropdown.
     */
    private class StringLineProperties implements Cloneable {
        /**
         * The currently selected colour of the line drawn on the widget.
         */
        private Color lineColour = Color.gray;

        /**
         * The currently selected colour of the line drawn on the widget, as a string.
         */
        private String lineColourString = null;

        /**
         * Implementation of cloneable interface.
         */
        @Override
        public Object clone() {
            try {
                // A shallow copy is enough as a backup. Both fields are references to immutable
                // Color and String values, and setColour replaces them rather than changing them.
                return (StringLineProperties) super.clone();
            } catch (CloneNotSupportedException e) {
                // The class implements Cloneable, so this branch cannot be reached.
                return null;
            }
        }

    }

    /**
     * BasicStroke object defining the properties of the line property.
     */
    private BasicStroke lineProperties = null;

    /**
     * The popup menu of the component. It provides the item that opens the
     * properties dialog.
    */
    private JPopupMenu pop = null;

    /**
     * The Label object attached to this component.
    */
    private GuidoLabel label = null;

    /**
     * The guidoEventHandler attached to this component.
    */
    private GuidoEventHandler guidoEventHandler = null;

    /**
     * A flag to indicate that this element has a dependent object.
    */
    private boolean dependentSet = false;

    /**
     * Ancestry object for this component.
    */
    private GuidoAncestry ancestry = null;

    /**
     * Pass the current layout constraint to our container.
     */
    Object layoutConstraint = null;

    /**
     * The current validation state. Some component needs to record this widget
     *  is currently in a valid state.
     */
    private boolean validated = false;

    /**
     * The validation object for this widget.
    */
    private GuidoValidation validation = null;

    /**
     * If this widget is a table cell then store a reference to the table here.
     */
    protected GuidoTable table = null;

    /**
     * If this widget is a table cell, this is the renderer used to render 
     * it on the table.
     */
    protected Renderer renderer = null;

    /**
     * If this widget is a table cell, this is the editor used to edit values.
     */
    protected Editor editor = null;

    /**
     * The default value to place in the table cell.
     */
    protected String defaultValue = null;

    /**
     * Backup of the line properties taken when the edit dialog is opened,
     * restored if the dialog is cancelled.
     */
    StringLineProperties initLineProperties;

    /**
     * The dialog object used to edit properties.
     */
    GuidoForm dlgMain = null;

    /**
     * The dialog edit panel.
     */
    GuidoPanel pnlEditMain = null;

    /**
     * Combo used to display styles in the Edit dialog.
     */
    JComboBox stylePicker = null;

    /**
     * Combo used to display end styles.
     */
    JComboBox endPicker = null;

    /**
     * Combo used to display join styles.
     */
    JComboBox joinPicker = null;

    /**
     * The current colour properties of the line.
     */
    StringLineProperties changedLineProperties;

    /**
     * The slider used to edit the line thickness on the dialog.
     */
    GuidoSlider thicknessSlider = null;

    /**
     * The Sizing engine for this item.
     */
    protected GuidoLazySizer sizer;

    /**
     * Stores data for the widget.
     */
    private GuidoWidgetData m_widgetData = null;

    /**
     * Default constructor.
     */
    public StringLineStyles() {
        //initialise lineProperties
        changedLineProperties = new StringLineProperties();

        // The sizer must exist before createComponents runs, because createComponents calls
        // setPreferredSize, which this class overrides to call sizer.setSizeChanged.
        sizer = new GuidoLazySizer(this);

        m_widgetData = new GuidoWidgetData();

        // The order is required. createComponents needs changedLineProperties and sizer (created
        // above), and addComponents then creates the event handler and validation that the
        // listener and validation methods depend on.
        createComponents();
        addComponents();
        setupComponents();

        // A resize invalidates the lazy size in the same way as an explicit setPreferredSize.
        addComponentListener(new ComponentListener() {
            public void componentResized(ComponentEvent e) {
                sizer.setSizeChanged(true);
            }

            public void componentMoved(ComponentEvent e) {

            }

            public void componentShown(ComponentEvent e) {

            }

            public void componentHidden(ComponentEvent e) {

            }
        });

    }

    /**
     * Jacl constructor.
     * @param interp the Jacl tcl interpreter in use.
     * @param name the name of the widget.
     * @param body a list containing the body for the construction of the widget.
     */
    public StringLineStyles(Interp interp, String name, TclObject body) throws TclException {
        this();
        // This listener is added only for widgets built by Jacl. Renderers and default-constructed
        // instances never open the popup on a click.
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // The popup is only requested when it is not already showing, so repeated presses
                // do not queue duplicate shows.
                if (pop != null) {
                    if (!pop.isShowing()) {
                        showPopup();
                    }
                }
            }
        });
        // Jacl processing of the body runs last, after the component and its listeners are fully
        // set up.
        GuidoObjectHelper.jaclConstructor(this, interp, name, body);

    }

    /*
     * (non-Javadoc)
     *
     * @see com.lannovan.guido.GuidoObject#toString()
     *
     * gets the parameters of the component as a string.
     */

    @Override
    public String toString() {
        StringBuffer details = new StringBuffer();
        // The output has the form "(com.lannovan.guido.StringLineStyles)[name=...]", where only the
        // name comes from paramString.
        details.append("(" + StringLineStyles.this.getClass().getName() + ")");
        details.append("[");
        details.append(paramString());
        details.append("]");
        return details.toString();
    }

    /**
     * Returns the parameter string representing the state of the widget. This string is jacl compatable.
     * @return The parameters as a string
     */
    public String paramString() {
        StringBuffer params = new StringBuffer();
        params.append("name=" + getName());
        return params.toString();
    }

    /**
     * Return any extra widget data we are using.
     */
    public GuidoWidgetData getWidgetData() {
        return m_widgetData;
    }

    /**
     * Handles any jacl calls that this component needs to process.
     * @param interp the Jacl tcl interpreter
     * @param argv arguments for the method call.
     * @throws TclException if an error occours
     */
    public void cmdProc(Interp interp, TclObject argv[]) throws TclException {
        String widgetName = argv[0].toString();
        // cmd is used only in the error below. The whole argv goes through the helpers in order
        // and the first to claim it ends dispatch, so a name handled by an earlier helper hides
        // the same name in later ones. argv must hold at least two entries.
        String cmd = argv[1].toString();

        //pass through the various methods until we find 
        //somewhere this method belongs to.        
        if (GuidoObjectHelper.processObjectMethods(interp, argv, this)) {
            return;
        }

        if (GuidoWidgetHelper.processWidgetMethods(interp, argv, this)) {
            return;
        }

        if (GuidoWidgetHelper.processStandardValidationMethods(interp, argv, this)) {
            return;
        }

        if (GuidoEventHandler.processCallbackMethods(interp, argv, this)) {
            return;
        }
        if (processStringLineStylesMethods(interp, argv)) {
            return;
        }

        //if we get here, we didn't find a method
        throw new GuidoUnknownMethodException(interp, "GuidoComboBox", getName(), cmd);
    }

    /**
     * Handles any jacl calls specific to this component. Currently none are handled.
     * @param interp the Jacl tcl interpreter
     * @param argv arguments for the method call.
     * @throws TclException if an error occours
     */
    boolean processStringLineStylesMethods(Interp interp, TclObject argv[]) throws TclException {
        // No widget-specific commands exist, so anything that reaches this point ends in the
        // unknown-method exception.
        boolean processed = false;

        return processed;
    }

    /**
     * Applies the values chosen in the edit dialog to the line and closes
     * the dialog.
     */
    private void dialogOKAction() {
        int index = -1;
        // The picker indices map directly onto LINE_STYLES, JOIN_LIST_SYMBOLS and
        // END_LIST_SYMBOLS, because the pickers were filled from LINE_STYLES, JOIN_LIST and
        // END_LIST in the same order. Those arrays must stay in step. Each setter keeps the other
        // stroke properties, so the order of these calls does not matter.
        setThickness(thicknessSlider.getValue());
        index = stylePicker.getSelectedIndex();
        setStyle(LINE_STYLES[index]);
        index = joinPicker.getSelectedIndex();
        setJoins(JOIN_LIST_SYMBOLS[index]);
        index = endPicker.getSelectedIndex();
        setEnds(END_LIST_SYMBOLS[index]);
        dlgMain.setVisible(false);
        dlgMain.dispose();
    }

    /**
     * Cancels the dialog reverting to the initial line properties state, hiding one self and disposing of the dialog.
     */
    private void dialogCancelAction() {
        // Only the colour is applied to the widget while the dialog is open, through setColour.
        // Thickness, style, join and end stay in the dialog controls until OK. Restoring the copy
        // taken when the dialog opened therefore undoes every change made on Cancel.
        changedLineProperties = initLineProperties;
        dlgMain.setVisible(false);
        dlgMain.dispose();
    }

    /**
     * Brings up a dialog to allow editing of the line properties.
     */
    public void editProperties() {
        dlgMain = new GuidoForm();
        // The dialog is modal, so setVisible(true) at the end does not return until OK, Cancel,
        // Escape or F2 closes it.
        dlgMain.setModal(true);
        dlgMain.setGuidoLabel("EDIT_PROPERTIES");
        URL url = GuidoFrame.class.getResource("Resources/dummyIcon.png");
        if (url != null) {
            dlgMain.setIconImage(new ImageIcon(url).getImage());
        }

        // Escape behaves like Cancel and F2 behaves like OK. The OK button is also the default
        // button, so Enter triggers it.
        dlgMain.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_ESCAPE:
                        dialogCancelAction();
                        break;
                    case KeyEvent.VK_F2:
                        dialogOKAction();
                        break;

                }
            }
        });

        //creates a backup of the current value. In case the user chooses to
        //cancel the dialog
        initLineProperties = (StringLineProperties) changedLineProperties.clone();

        pnlEditMain = new GuidoPanel();
        // This makes five equal rows, in the order the controls are added below.
        pnlEditMain.setLayout(new GridLayout(5, 1));
        pnlEditMain.add(changeColor());
        pnlEditMain.add(changeThickness());
        pnlEditMain.add(changeStyle());
        pnlEditMain.add(changeJoin());
        pnlEditMain.add(changeEnds());
        pnlEditMain.setGuidoLabel("Line/Edge Properties");
        pnlEditMain.setBorder("etched", true);

        //button panel
        GuidoPanel pnlControls = new GuidoPanel();
        GuidoButton btnOK = new GuidoButton();
        btnOK.setCaption("OK");
        GuidoButton btnCancel = new GuidoButton();
        btnCancel.setCaption("Cancel");
        // Cancel's preferred size is raised to at least 67 by 23 and the same Dimension is given
        // to OK, so both buttons are the same size.
        Dimension currentSize = btnCancel.getPreferredSize();
        if (currentSize.width < 67) {
            currentSize.width = 67;
        }
        if (currentSize.height < 23) {
            currentSize.height = 23;
        }
        btnOK.setPreferredSize(currentSize);

        btnOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                dialogOKAction();
            }
        });

        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                dialogCancelAction();
            }
        });

        //setup OK button as default
        dlgMain.getRootPane().setDefaultButton(btnOK);
        pnlControls.setLayout(new FlowLayout(FlowLayout.CENTER, 8, 8));
        pnlControls.add(btnOK);
        pnlControls.add(btnCancel);

        Container pnlContent = dlgMain.getContentPane();
        pnlContent.setLayout(new BorderLayout());
        pnlContent.add(pnlEditMain, BorderLayout.CENTER);
        pnlContent.add(pnlControls, BorderLayout.SOUTH);

        SwingTools.moveComponentToScreenCentre(dlgMain);
        dlgMain.pack();
        // This call blocks because the dialog is modal, and the dialog is disposed by the OK or
        // Cancel action.
        dlgMain.setVisible(true);
    }

    /**
     * Makes the changes of the colour in the dialog appear immeditaley on 
     * the edit dialogue.
     */
    private void repaintEditDialog() {
        pnlEditMain.repaint();
    }

    /**
     * Creates a single row in the edit dialog box.
     * @param label the text to place in the left most text area.
     * @param control the controls to place to the right of the label text.
     * @param width the total width of the new panel control.
     * @param height the height of the row.
     * @return return a new panel that contains the row
     */
    private GuidoPanel createRowPanel(String label, JComponent control, int width, int height) {
        GuidoPanel pnlRow = new GuidoPanel();
        GuidoPanel pnlLabel = new GuidoPanel();
        GuidoPanel pnlControl = new GuidoPanel();
        GuidoLabel lblName = new GuidoLabel(label);

        pnlLabel.setLayout(new FlowLayout(FlowLayout.LEFT, 8, 8));
        // Every row uses the same label width, so the controls line up in a column.
        pnlLabel.setPreferredSize(new Dimension(LABEL_WIDTH, height));
        pnlLabel.add(lblName);

        pnlControl.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        pnlControl.add(control);
        pnlControl.setPreferredSize(new Dimension(width, height));

        pnlRow.setLayout(new BorderLayout());
        pnlRow.add(pnlLabel, BorderLayout.WEST);
        pnlRow.add(pnlControl, BorderLayout.CENTER);

        return pnlRow;
    }

    /**
     * Creates a new control to manage colour on the edit dialog.
     * @return the new control.
     */
    public GuidoPanel changeColor() {
        GuidoPanel colourBox = new GuidoPanel() {
            @Override
            public void paint(Graphics g) {
                // The preferred size is used instead of the actual size, so the swatch stays at
                // its set size even if the layout stretches the panel.
                Dimension d = getPreferredSize();
                int w = d.width - 1;
                int h = d.height - 1;
                g.setColor(changedLineProperties.lineColour);
                g.fillRect(0, 0, w, h);
                g.setColor(Color.gray);
                g.drawRect(0, 0, w, h);
            }
        };

        GuidoButton btnEdit = new GuidoButton();
        btnEdit.setCaption("Edit");
        btnEdit.setPreferredSize(new Dimension(53, 23));

        btnEdit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Component parent = SwingUtilities.getRoot(StringLineStyles.this);
                String pickedColour = LannovanColorChooser.showDialog(parent, "Select a Colour", getColour());
                if (pickedColour != null) {
                    setColour(pickedColour);
                    repaintEditDialog();
                }
            }
        });

        Dimension d = btnEdit.getPreferredSize();
        // The colour box is twice as wide as the Edit button is high. For example, with a button
        // height of 23 the box is 46 by 23.
        colourBox.setPreferredSize(new Dimension(d.height * 2, d.height));

        // The height adds 2 plus PAD to the button height, for example 23 + 2 + 4 = 29. The
        // control area width is 350 - 130 = 220.
        int height = d.height + 2 + PAD;
        int width = EDIT_PANEL_WIDTH - LABEL_WIDTH;

        GuidoPanel pnlColourEditor = new GuidoPanel();

        pnlColourEditor.add(colourBox);
        pnlColourEditor.add(btnEdit);

        return createRowPanel("Colour", pnlColourEditor, width, height);
    }

    /**
     * Creates a new control on the edit dialog with a silder to control the
     * thickness of the drawn line.
     * @return the panel containing the new row.
     */
    public GuidoPanel changeThickness() {

        thicknessSlider = new GuidoSlider();
        // The range 1..9 matches the range setThickness accepts without substitution.
        thicknessSlider.setMinimum(1);
        thicknessSlider.setMaximum(9);
        thicknessSlider.setValue(getThickness());

        // Snapping to ticks spaced 1 apart keeps the value a whole number, which dialogOKAction
        // passes directly to setThickness.
        thicknessSlider.setSnapToTicks(true);
        thicknessSlider.setPaintTicks(true);
        thicknessSlider.setMajorTickSpacing(1);
        thicknessSlider.setPaintLabels(true);

        int height = thicknessSlider.getPreferredSize().height + ROW_HEIGHT_PAD;
        int width = EDIT_PANEL_WIDTH - LABEL_WIDTH;
        return createRowPanel("Thickness", thicknessSlider, width, height);
    }

    /**
     * Allows you to set the colour of the new line style.
     * @param newColour the new colour.
     * @return the edit panel
     */
    public GuidoPanel changeStyle(String newColour) {
        changedLineProperties.lineColourString = newColour;
        changedLineProperties.lineColour = LannovanColorChooser.matchToColor(changedLineProperties.lineColourString);
        return changeStyle();
    }

    /**
     * Returns the new property edit panel.
     * @return the new control dialog panel.
     */
    public GuidoPanel changeStyle() {
        stylePicker = new JComboBox();
        StyleCellRenderer scr = new StyleCellRenderer();

        for (int i = 0; i < LINE_STYLES.length; i++) {
            stylePicker.addItem(LINE_STYLES[i]);
        }
        // setSelectedItem matches with equals, so the name returned by getStyle selects the entry
        // with the same text.
        stylePicker.setSelectedItem(getStyle());
        // Each list entry is painted by a separate StringLineStyles that draws that style in the
        // currently chosen colour.
        stylePicker.setRenderer(scr);
        stylePicker.setPreferredSize(new Dimension(120, 30));

        int height = stylePicker.getPreferredSize().height + ROW_HEIGHT_PAD;
        int width = EDIT_PANEL_WIDTH - LABEL_WIDTH;
        return createRowPanel("Style", stylePicker, width, height);
    }

    /**
     * Returns the new line join control panel.
     * @return the new control panel.
     */
    public GuidoPanel changeJoin() {
        ClientManager cm = ClientManager.getSharedInstance();
        joinPicker = new JComboBox();
        // The icons are loaded into static fields every time the picker is built, and all
        // JoinCellRenderer instances share them.
        JOIN_MITER_ICON = new ImageIcon(cm.getResourceBytes("images/greater.gif"));
        JOIN_ROUND_ICON = new ImageIcon(cm.getResourceBytes("images/blunt_greater.gif"));
        JOIN_BEVEL_ICON = new ImageIcon(cm.getResourceBytes("images/bevel.gif"));

        for (int i = 0; i < JOIN_LIST.length; i++) {
            joinPicker.addItem(JOIN_LIST[i]);

        }
        joinPicker.setRenderer(new JoinCellRenderer());
        joinPicker.setSelectedItem(getJoinName());
        joinPicker.setPreferredSize(new Dimension(120, 30));

        int height = joinPicker.getPreferredSize().height + ROW_HEIGHT_PAD;
        int width = EDIT_PANEL_WIDTH - LABEL_WIDTH;
        return createRowPanel("Join Type", joinPicker, width, height);

    }

    /**
     * Returns the new line end control panel.
     * @return the new control panel.
     */
    public GuidoPanel changeEnds() {
        ClientManager cm = ClientManager.getSharedInstance();
        endPicker = new JComboBox();
        CAP_BUTT_ICON = new ImageIcon(cm.getResourceBytes("images/end_butt.gif"));
        CAP_SQUARE_ICON = new ImageIcon(cm.getResourceBytes("images/end_square.gif"));
        CAP_ROUND_ICON = new ImageIcon(cm.getResourceBytes("images/end_round.gif"));

        for (int i = 0; i < END_LIST.length; i++) {
            endPicker.addItem(END_LIST[i]);
        }
        endPicker.setSelectedItem(getEndName());
        endPicker.setRenderer(new EndCellRenderer());
        endPicker.setPreferredSize(new Dimension(120, 30));

        int height = endPicker.getPreferredSize().height + ROW_HEIGHT_PAD;
        int width = EDIT_PANEL_WIDTH - LABEL_WIDTH;
        return createRowPanel("End Type", endPicker, width, height);
    }

    /**
     * Defines the action listener for when a valid name is found that
     * this item is listing for. Currently this is set to the edit label which
     * brings up the line properties dialog.
     */
    public void actionPerformed(ActionEvent e) {
        // Only GuidoMenuItem sources may be registered with this listener, or the cast fails.
        GuidoMenuItem mi = (GuidoMenuItem) e.getSource();
        String CommandName = mi.getGuidoLabel().getMLTKey();

        // The MLT key of the item's label is compared, not the displayed text, so translation does
        // not affect the match.
        if (CommandName.equals(EDIT_LABEL)) {
            editProperties();

        }
    }

    /**
     * Shows the popup on the component at the correct location.
     */
    public void showPopup() {
        // Showing is deferred to the event thread. By then the widget may have been removed, and
        // JPopupMenu.show needs its invoker on screen, so visibility is checked again when the
        // code runs. The popup opens just below the widget, 1 pixel in from its left edge.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (StringLineStyles.this.isShowing()) {
                    pop.show(StringLineStyles.this, 1, StringLineStyles.this.getHeight());
                }
            }
        });
    }

    /**
     * Hides the popup.
     */
    public void hidePopup() {
        // Hiding is deferred as well, so a hide requested after a show is processed after it and
        // not overtaken by it.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                pop.setVisible(false);
            }
        });
    }

    /**
     * Return the current colour of the new style as a string.
     * @return Get the current colour of the new style.
     */
    public String getColour() {
        return changedLineProperties.lineColourString;
    }

    /**
     * Sets the colour of the current style.
     * @param newColour the colour of the new line property. Can use any string that is understood by the editor.
     */
    public void setColour(String newColour) {
        changedLineProperties.lineColourString = newColour;
        changedLineProperties.lineColour = LannovanColorChooser.matchToColor(changedLineProperties.lineColourString);
    }

    /**
     * Gets the thickness of the current lines.
     * @return the thickness of the line.
     */
    public int getThickness() {
        return (int) getProperties().getLineWidth();
    }

    /**
     * Sets the thickness of the new line.
     * @param newThickness the new thickness (integer).
     */
    public void setThickness(int newThickness) {
        // Only 1 to 9 are kept, the same range as the thickness slider; for example 0 or 10
        // becomes 1. getThickness truncates the float width, which is exact for these whole
        // numbers.
        if (newThickness <= 0 || newThickness >= 10) {
            //return a default line thickness
            newThickness = 1;
        }
        BasicStroke old = getProperties();
        // BasicStroke is immutable, so each setter builds a new stroke that copies every property
        // except the one being changed.
        lineProperties = new BasicStroke(newThickness, old.getEndCap(), old.getLineJoin(), old.getMiterLimit(), old.getDashArray(), old.getDashPhase());
        repaint();
    }

    /**
     * Gets the current dashed line style of the widget.
     *@return the name of the line style matching the current dash pattern.
     */
    public String getStyle() {
        //double comparison between each of the dash entries. A double match
        //is a match for style.
        float[] currentDashArray = getProperties().getDashArray();
        //we need the remove any solid line patterns.
        if (currentDashArray == null) {
            return LINE_STYLES[0];
        }

        // i is declared outside the loop because it is read afterwards: the break leaves it at the
        // first DASH_PATTERN entry of equal length whose every element is within SMIDGEN of the
        // stroke's dash array. Index 0 is skipped because the solid pattern is null and was
        // handled above. For example, a dash array of {20, 10} matches index 6 and returns "--
        // --", and {10.0004, 5, 5, 5} still matches "-.-".
        int i = 1;
        for (i = 1; i < DASH_PATTERN.length; i++) {
            int matchedCount = 0;
            if (currentDashArray.length == DASH_PATTERN[i].length) {
                for (int j = 0; j < DASH_PATTERN[i].length; j++) {
                    float difference = DASH_PATTERN[i][j] - currentDashArray[j];
                        if (Math.abs(difference) < SMIDGEN) {
                            matchedCount++;
                        } else {
                            break;
                        }
                }
            }

            if (matchedCount == DASH_PATTERN[i].length) {
                break;
            }
        }

        return LINE_STYLES[i];
    }

    /**
     * Sets the line style of the new line.
     *
     *@param newStyle the new style to use (must be one of the options in styles array, i.e., "...".
     */
    public void setStyle(String newStyle) {
        int i;
        // Matching uses equals, so any String with the same text works. null, or text not in
        // LINE_STYLES, falls back to index 0, a solid line.
        if (newStyle != null) {
            for (i = 0; i < LINE_STYLES.length; i++) {
                if (newStyle.equals(LINE_STYLES[i])) {
                    break;
                }
            }
        } else {
            i = 0;
        }

        if (i == LINE_STYLES.length) {
            i = 0;
        }
        BasicStroke old = getProperties();
        // The dash phase is reset to 0, so every pattern starts with its first dash at the line's
        // start.
        lineProperties = new BasicStroke(old.getLineWidth(), old.getEndCap(), old.getLineJoin(), old.getMiterLimit(), DASH_PATTERN[i], 0.0f);
        repaint();
    }

    /**
     * Returns the current selected join method of the new line style.
     * @return the symbol for miter (sharp angles), bevel (flattened angles) or round (rounded corners).
     */
    public String getJoins() {
        int joinProperty = getProperties().getLineJoin();
        switch (joinProperty) {
            case BasicStroke.JOIN_MITER:
                return JOIN_MITER_SYMBOL;
            case BasicStroke.JOIN_ROUND:
                return JOIN_ROUND_SYMBOL;
            case BasicStroke.JOIN_BEVEL:
                return JOIN_BEVEL_SYMBOL;
            default:
                // An unknown join reports the round symbol, although setJoins treats unknown input
                // as miter.
                Messager.debug("An unknown join type has been found");
                return JOIN_ROUND_SYMBOL;
        }
    }

    /**
     * Returns the current selected join method of the new line style.
     * @return either miter (sharp angles), bevel (flattened angles) or round (rounded corners).
     */
    public String getJoinName() {
        int joinProperty = getProperties().getLineJoin();
        switch (joinProperty) {
            case BasicStroke.JOIN_MITER:
                return JOIN_MITER;
            case BasicStroke.JOIN_ROUND:
                return JOIN_ROUND;
            case BasicStroke.JOIN_BEVEL:
                return JOIN_BEVEL;
            default:
                Messager.debug("An unknown join type has been found");
                return JOIN_ROUND;
        }
    }

    /**
     * Sets the join method of the new style.
     * @param joinMethod the join symbol for new style: miter, bevel or round. Anything else gives a miter join.
     */
    public void setJoins(String joinMethod) {
        BasicStroke old = getProperties();
        int joinProperty = 0;

        // Symbols are expected here, not names. Anything unrecognised gives a miter join, whereas
        // getJoins reports an unknown stroke join as round.
        if (joinMethod.equals(JOIN_MITER_SYMBOL)) {
            joinProperty = BasicStroke.JOIN_MITER;
        } else if (joinMethod.equals(JOIN_BEVEL_SYMBOL)) {
            joinProperty = BasicStroke.JOIN_BEVEL;
        } else if (joinMethod.equals(JOIN_ROUND_SYMBOL)) {
            joinProperty = BasicStroke.JOIN_ROUND;
        } else {
            joinProperty = BasicStroke.JOIN_MITER;
        }

        lineProperties = new BasicStroke(old.getLineWidth(), old.getEndCap(), joinProperty, old.getMiterLimit(), old.getDashArray(), old.getDashPhase());
        repaint();

    }

    /**
     * Returns the currently selected line end.
     *@return the symbol for butt, round or square.
     */
    public String getEnds() {
        int endProperty = 0;
        // The stroke's cap is mapped back to its symbol, the form accepted by setEnds.
        endProperty = getProperties().getEndCap();

        switch (endProperty) {
            case BasicStroke.CAP_BUTT:
                return CAP_BUTT_SYMBOL;
            case BasicStroke.CAP_ROUND:
                return CAP_ROUND_SYMBOL;
            case BasicStroke.CAP_SQUARE:
                return CAP_SQUARE_SYMBOL;
            default:
                Messager.debug("An unknown line end type has been found");
                return CAP_BUTT_SYMBOL;
        }
    }

    /**
     * Gets the text name for the current end.
     *@return The text name of the current end selected.
     */
    public String getEndName() {
        int endProperty = 0;
        endProperty = getProperties().getEndCap();

        switch (endProperty) {
            case BasicStroke.CAP_BUTT:
                return CAP_BUTT;
            case BasicStroke.CAP_ROUND:
                return CAP_ROUND;
            case BasicStroke.CAP_SQUARE:
                return CAP_SQUARE;
            default:
                Messager.debug("An unknown line end type has been found");
                return CAP_BUTT;
        }
    }

    /**
     * Sets the end of the new line.
     *@param endStyle new end cap symbol for the line: butt, round or square. Anything else gives a butt end.
     */
    public void setEnds(String endStyle) {
        int endProperty = 0;
        // Symbols are expected here, not names. Anything unrecognised gives a butt end.
        if (endStyle.equals(CAP_BUTT_SYMBOL)) {
            endProperty = BasicStroke.CAP_BUTT;
        } else if (endStyle.equals(CAP_ROUND_SYMBOL)) {
            endProperty = BasicStroke.CAP_ROUND;
        } else if (endStyle.equals(CAP_SQUARE_SYMBOL)) {
            endProperty = BasicStroke.CAP_SQUARE;
        } else {
            endProperty = BasicStroke.CAP_BUTT;
        }

        BasicStroke old = getProperties();
        lineProperties = new BasicStroke(old.getLineWidth(), endProperty, old.getLineJoin(), old.getMiterLimit(), old.getDashArray(), old.getDashPhase());
        repaint();
    }

    /**
     * Returns a string containing the names and values of the line properties.
     * For example:
     * "line_colour~red!line_weight~2!line_pattern~---!line_join~>!line_end~|".
     * The full range for this string is line_colour, line_weight, line_pattern,
     * line_join and line_end.
     * @return a string representing the colour, weight, pattern, join and end
     *         of the line.
     */
    public String getStringValue() {
        String value = null;
        // The join and end are written as symbols, the form setJoins and setEnds accept, so
        // setStringValue can read this output back. For example, a gray, 2-wide dotted line with
        // miter joins and butt ends is
        // "line_colour~gray!line_weight~2!line_pattern~...!line_join~>!line_end~|".
        value = "line_colour~" + this.getColour() + "!" + "line_weight~" + Integer.toString(this.getThickness()) + "!" + "line_pattern~" + this.getStyle() + "!" + "line_join~" + this.getJoins() + "!" + "line_end~" + this.getEnds();
        return value;
    }

    /**
     * Returns current value of the widget, of the current table cell has been
     * attached.  
     * @return the current value of the widget.
     */
    public String getCurrentValue() {
        // Outside a table, a widget with input locked reports null rather than its line
        // description. Inside a table, the value comes from the current row.
        if (table == null) {
            if (isInputAllowed()) {
                return getStringValue();
            } else {
                return null;
            }
        } else {
            return getCurrentValue(table.getCurrentRow());
        }
    }

    /**
     * Sets the current style based on a string.
     * @param value the value string. For example:
     * "line_colour~red!line_weight~2!line_pattern~---!line_join~)!line_end~(".
     * The full range for this string is line_colour, line_weight, line_pattern,
     * line_join and line_end. Unknown keys are skipped along with their value.
     */
    public void setStringValue(String value) {
        if (value != null) {
            // Both '!' and '~' are delimiters, so keys and values simply alternate and every key
            // must be followed by a value token. StringTokenizer drops empty tokens, so
            // "line_colour~!line_weight~2" reads "line_weight" as the colour and then treats "2"
            // as an unknown key. Values therefore cannot contain '!' or '~'. Keys are applied left
            // to right, so a repeated key overrides the earlier one.
            StringTokenizer st = new StringTokenizer(value, new String("!~"));
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                if (token.equals("line_colour")) {
                    setColour(st.nextToken());
                } else if (token.equals("line_weight")) {
                    // The weight must be a decimal integer or parsing throws. Any value outside
                    // 1..9 is then replaced with 1 by setThickness, so "line_weight~12" gives a
                    // thickness of 1.
                    int thickness = new Integer(st.nextToken()).intValue();
                    setThickness(thickness);
                } else if (token.equals("line_pattern")) {
                    setStyle(st.nextToken());
                } else if (token.equals("line_join")) {
                    setJoins(st.nextToken());
                } else if (token.equals("line_end")) {
                    setEnds(st.nextToken());
                } else {
                    Messager.debug("Unknown token:" + token);
                    Messager.debug("String input is:" + value);
                    // An unknown key has its value consumed as well, so parsing stays aligned on
                    // key/value pairs. For example, "foo~x!line_end~|" ignores x and still sets
                    // the end.
                    st.nextToken();
                }
            }
        }
    }

    /**
     * Sets the current value of the widget.
     * The value must be of the form:
     * "line_colour~red!line_weight~2".
     * The full range for this string is line_colour, line_weight, line_pattern,
     * line_join and line_end.
     * @param value string representing the line type.
     */
    public void setCurrentValue(String value) {
        if (table == null) {
            setStringValue(value);
        } else {
            setCurrentValue(table.getCurrentRow(), value);
        }

    }

    /**
     * Sets the validated state on the widget. Either true or false.
     * @param flag the state of the widget.
     */
    public void setValidated(boolean flag) {
        validated = flag;

    }

    /**
     * Returns true if the widget's current state is validated or false if not.
     * @return true if validated.
     */
    public boolean isValidated() {
        return validated;
    }

    /**
     * Returns the Validation object associated with this Widget.
     * @return the validation object associated with this Widget
     */
    public GuidoValidation getValidation() {
        return validation;
    }

    /**
     * Returns whether the Widget is currently valid. This widget is always valid.
     * @return true
     */
    public boolean isGuidoValid() {
        return true;
    }

    /**
     * Returns the Guido object associated with this GuidoUIObject, if there is one.
     * @return the Guido object associated with this GuidoUIObject
     */
    public GuidoObject getObject() {
        return GuidoObjectHelper.getObject(this);
    }

    /**
     * Returns the procedure name associated with this Guido object.
     * @return the procedure name associated with this object
     */
    public String getProcName() {
        return GuidoObjectHelper.getProcName(this);
    }

    /**
     * Returns the object type.
     * @return the object type
     */
    public String getType_2() {
        return GuidoObjectHelper.getType(this);
    }

    /**
     * Sets the text label associated with this GuidoObject.
     * @param newLabel the Guido label for this object
     */
    public void setGuidoLabel(String newLabel) {
        label = GuidoObjectHelper.setGuidoLabel(this, newLabel);

        // If this widget is a table cell then the label matches the table's column name
        if (table != null) {
            // As a table column, the label also becomes the column header, so the table and its
            // header are revalidated to pick up the new width.
            table.applyTranslatedLabel(newLabel, this,
                    table.getColumn(this), table.getColumnModel().getColumnIndex(this));
            table.revalidate();
            table.getTableHeader().revalidate();
        }
    }

    /**
     * Returns the Guido label associated with this GuidoUIObject or null if not label exists.
     * @return the Guido label associated with this GuidoUIObject or null if not label exists
     */
    public GuidoLabel getGuidoLabel() {
        return label;
    }

    /**
     * Returns of the translated text for this object's current locale.
     * @return the label text associated with this object's locale, or empty String if no label exists
     */
    public String getLabelText() {
        return GuidoObjectHelper.getLabelText(this);
    }

    /**
     * Returns the MLT key associated with the label on this UI item.
     * @return the MLT key associated with the label on this UI item
     */
    public String getLabelMLTKey() {
        return GuidoObjectHelper.getLabelMLTKey(this);
    }

    /**
     * Sets the number of characters wide the value of the widget as a factor of the base chararacter width. 
     * @param x the number of characters wide the value of the widget is a factor of the base chararacter width
     */
    public void setWidthBaseChar(double x) {
        sizer.setWidthBaseChar(x);
    }

    /**
     * Returns the number of characters wide the value of the widget as a factor of the base chararacter width. 
     * @return the number of characters wide the value of the widget is a factor of the base chararacter width
     */
    public double getWidthBaseChar() {
        return sizer.getWidthBaseChar();
    }

    /**
     * Sets the number of characters high the value of the widget as a factor of the base chararacter height. 
     * @param y the number of characters high the value of the widget is a factor of the base chararacter height.
     */
    public void setHeightBaseChar(double y) {
        sizer.setHeightBaseChar(y);
    }

    /**
     * Returns the number of characters high the value of the widget as a factor of the base chararacter height. 
     * @return the number of characters high the value of the widget is a factor of the base chararacter height
     */
    public double getHeightBaseChar() {
        return sizer.getHeightBaseChar();
    }

    /**
     * Returns the preferred size as computed by the superclass, bypassing
     * the lazy sizer.
     * @return the superclass preferred size.
     */
    public Dimension getSuperPreferredSize() {
        return super.getPreferredSize();
    }

    /**
     * Returrns the current recommended rendering size of the component. 
     * This function will use a lazy layout design, meaning the components will
     * only be sized when they are first rendered. This is beneficial when you 
     * wish to size layouts based on component sizes, which are in turn based
     * on other layout sizes, etc. The idea is to not do any sizing
     * calculations until you need them.
     * @return the preferred size.
     */
    public Dimension getPreferredSize() {
        // Size calculation is left to the sizer, which works it out only when needed.
        // getSuperPreferredSize gives the sizer the superclass value without recursing back into
        // this method.
        return sizer.getPreferredSize();
    }

    /**
     * Returrns the current recommended rendering size of the component. The
     * minimum size for this item is set equal to its prefered size.
     * @return the preferred size.
     */
    public Dimension getMinimumSize() {

        // Minimum and maximum both equal the preferred size, so layouts cannot stretch or shrink
        // the widget.
        return getPreferredSize();
    }

    /**
     * Returns the current recommended rendering size of the component. The
     * maximum size for the item is set equal to its prefered size, negating any
     * attempts to resize it.
     * @return the preferred size.
     */
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    /**
     * Sets the preferred size of this item to the entered value and marks
     * the size as changed for the lazy sizer.
     * @param d the new preferred width and height.
     */
    public void setPreferredSize(Dimension d) {
        // The new size is stored first, and then the sizer is told to recalculate.
        super.setPreferredSize(d);

        //let the lazy sizer know the size needs recalculating
        sizer.setSizeChanged(true);
    }

    /**
     * Sets the styles for the item based on a string that contains
     * one or more of the following: "plain", "italic" or "bold".
     * @param style The style for the font as a string.  
     */
    public void setFontStyle(String style) {
        GuidoObjectHelper.setFontStyle(this, style);
    }

    /**
     * Returns a string showing the font style being used.
     * @return the current string style.
     */
    public String getFontStyle() {
        return GuidoObjectHelper.getFontStyle(this);
    }

    /**
     * Returns the current layout constraint of this object.
     */
    public String getLayoutConstraint() {
        // Only a String or null may be stored as the constraint if this getter is used, or the
        // cast fails.
        return (String) layoutConstraint;
    }

    /**
     * sets the layout constraint.
     */
    public void setLayoutConstraint(Object constraint) {
        layoutConstraint = constraint;
    }

    /**
     * Returns the tooltip object (a GuidoToolTip) for this widget.
     * @return the tooltip object for this widget
     */
    public JToolTip createToolTip() {
        return GuidoObjectHelper.createToolTip(this);
    }

    /**
     * Returns the absolute screen location for the tool tip to be displayed.
     * @param me MouseEvent corresponding to the event.
     * @return A point corresponding to the screen location for the tool tip.
     */
    public Point getToolTipLocation(MouseEvent me) {
        return GuidoObjectHelper.getToolTipLocation(this, me);
    }

    /**
     * Returns the tooltip to be displayed.
     * @return the tooltip for this item.
     */
    public String getToolTipText() {
        return GuidoObjectHelper.getToolTipText(this, super.getToolTipText());
    }

    /**
     * Returns the tooltip to be displayed.
     * @param me MouseEvent corresponding to the event.
     * @return the tooltip for this item.
     */
    public String getToolTipText(MouseEvent me) {
        return GuidoObjectHelper.getToolTipText(this, super.getToolTipText());
    }

    /**
     * Set the allowable input state for this object. If set allows inputting of
     * information, or false to setup the control into a locked state.
     * @param b if true allow this item to input user events.
     */
    public void setInputAllowed(boolean b) {
        GuidoObjectHelper.setInputAllowed(this, b);
    }

    /**
     * Checks if entering data into the item is allowed.  
     * @return True if user input is currently allowed. This is the opposite of 
     *         is locked state.
     */
    public boolean isInputAllowed() {
        return GuidoObjectHelper.isInputAllowed(this);
    }

    /**
     * Informs this ui object that it depends on any changes occuring on the specified
     * ui object. Hence, while still acting as an observer itself, this ui object will act
     * as an observed (i.e. an observable) for any dependent ui objects. This will ensure that
     * changes in value on this ui object will also affect the state of any dependent ui object,
     * requiring any dependent ui object to check its dependency on every change of value.
     * 
     * Only objects of other Guido classes are handled in this method.
     * @param obj the object that this object depends on
     */
    public void setDependent(Object obj) {
        if (!dependentSet) {
            dependentSet = true;
        }

        // add the dependent ui object as an observer
        if (obj instanceof GuidoObject) {
            // The other object's dependency listener is registered on this widget's handler, so
            // dependency events fired here reach that object.
            addGuidoListener(((GuidoUIObject) obj).getGuidoEventHandler().getGuidoDependencyListener());
        }
    }

    /**
     * Registers an interested guido listener with this class.
     * @param l the listener to add
     */
    public void addGuidoListener(GuidoEventListener l) {
        guidoEventHandler.addGuidoListener(l);
    }

    /**
     * De-registers an interested guido listener from this class.
     * @param l the listener to remove
     */
    public void removeGuidoListener(GuidoEventListener l) {
        guidoEventHandler.removeGuidoListener(l);
    }

    /**
     * Fires a GuidoActionEvent.
     * @param type the type of GuidoActionEvent to fire
     */
    public void fireGuidoActionEvent(String type) {
        guidoEventHandler.fireGuidoActionEvent(type);
    }

    /**
     * Informs any dependent objects of state change.
     */
    public void fireGuidoDependencyEvent() {
        guidoEventHandler.fireGuidoDependencyEvent();
    }

    /**
     * Fires a GuidoValidationEvent.
     */
    public void fireGuidoValidationEvent() {
        guidoEventHandler.fireGuidoValidationEvent();
    }

    /**
     * Returns this object's GuidoEventHandler object.
     * @return this object's GuidoEventHandler object
     */
    public GuidoEventHandler getGuidoEventHandler() {
        return guidoEventHandler;
    }

    /**
     * Returns the ancestry of this object or an object that represents the ancestry.
     * @return this object's ancestry or an object representing the ancestry
     */
    public Ancestry getAncestry() {
        if (ancestry == null) {
            // The ancestry is created on first request and the same instance is returned after
            // that.
            ancestry = new GuidoAncestry(this);
        }

        return ancestry;
    }

    /**
     * Allows a GuidoObject to free any resources before it gets destroyed.
     */
    public void guidoObjectCleanup() {
        GuidoObjectHelper.guidoObjectCleanup(this);

        // The handler is replaced by whatever cleanup returns.
        if (guidoEventHandler != null)
            guidoEventHandler = guidoEventHandler.cleanup();
    }

    /**
     * Returns true if this field is responding as a table cell.
     * @return true if this is a tables cell.
     */
    public boolean isTableColumn() {
        return (table != null);
    }

    /**
     * Puts this widget into table mode: the current value becomes the default
     * value, the table is stored and the cell editor and renderer are created.
     *@param table the GuidoTable that contains this field
     *@param index the column index of this field
     */
    public void setAsTableColumn(GuidoTable table, int index) {
        // The default value is read before the table is stored. While table is still null,
        // getCurrentValue reads this widget's own state, or null if input is locked, instead of a
        // table row.
        defaultValue = getCurrentValue();
        this.table = table;
        if (editor == null) {
            editor = new Editor();
        }
        if (renderer == null) {
            renderer = new Renderer();
        }
    }

    /**
     * Return the table in which this widget resides or null if this widget is not part of a GuidoTable.
     * @return the GuidoTable that contains this field or null if this field is not part of a GuidoTable
     */
    public GuidoTable getColumnsTable() {
        return table;
    }

    /**
     * Return the default value for this table cell.
     * @return the default value for this table cell
     */
    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * Sets the default value for this table cell.
     * @param value the default value for this table cell.
     */
    public void setDefaultValue(String value) {
        defaultValue = value;
    }

    /**
     * Returns the editor for this table cell.
     * @return the editor for this table cell
     */
    public TableCellEditor getTableCellEditor() {
        return editor;
    }

    /**
     * Returns the renderer for this table cell.
     * @return the renderer for this table cell
     */
    public TableCellRenderer getTableCellRenderer() {
        return renderer;
    }

    /**
     * Sets the current value of the widget in the table row at the specified index.
     * @param index the index of the table to lookup
     * @param value the value to set
     */
    public void setCurrentValue(int index, String value) {
        String trueValue = getDefaultValue() + "!" + value;
        GuidoTableCellHelper.setCurrentValue(this, index, value);
    }

    /**
     * Sets the current value of the widget in the table row at the specified offset from the current row.
     * @param offset the offset of the table to lookup
     * @param value the value to set
     */
    public void setCurrentValueRelative(int offset, String value) {
        String trueValue = getDefaultValue() + "!" + value;
        GuidoTableCellHelper.setCurrentValueRelative(this, offset, value);
    }

    /**
     * Returns the current value of the widget in the table row at the specified index.
     * @param index the index of the table to lookup
     * @return the value of the cell
     */
    public String getCurrentValue(int index) {
        return GuidoTableCellHelper.getCurrentValue(this, index);
    }

    /**
     * Returns the current value of the widget in the table row at the specified offset from the current row.
     * @param offset the offset of the table to lookup
     * @return the value of the cell
     */
    public String getCurrentValueRelative(int offset) {
        return GuidoTableCellHelper.getCurrentValueRelative(this, offset);
    }

    /**
     * Returns true if this table cell is enabled for user input.
     * @param index the index of the table to lookup
     * @return whether this table cell is enabled
     */
    public boolean isInputAllowed(int index) {
        return GuidoTableCellHelper.isInputAllowed(this, index);
    }

    /**
     * Returns true if this table cell is enabled for user input.
     * @param offset the offset (from the current index, in this case) of the table to lookup
     * @return whether this table cell is enabled
     */
    public boolean isInputAllowedRelative(int offset) {
        return GuidoTableCellHelper.isInputAllowedRelative(this, offset);
    }

    /**
     * Sets the state for this table cell. This state indicates whether this cell is editable or not.
     * @param index the index of the table to lookup
     * @param isEnabled whether this cell is enabled
     */
    public void setInputAllowed(int index, boolean isEnabled) {
        GuidoTableCellHelper.setInputAllowed(this, index, isEnabled);
    }

    /**
     * Sets the state for this table cell. This state indicates whether this cell is editable or not.
     * @param offset the offset (from the current index, in this case) of the table to lookup
     * @param isEnabled whether this cell is enabled
     */
    public void setInputAllowedRelative(int offset, boolean isEnabled) {
        GuidoTableCellHelper.setInputAllowedRelative(this, offset, isEnabled);
    }

    /**
     * This method allows the table widget to pass the event to the renderer. If 
     * no table cell exists then the event is passed to reallyProcessKeyEvent.
     * @param event The key event to process.
     */
    @Override
    public void processKeyEvent(KeyEvent event) {
        // As a table cell, keys go to the table so that table navigation keeps working while this
        // widget is the editor.
        if (table != null) {
            //put the event back into the table.
            table.processKeyEvent(event);
        } else {
            reallyProcessKeyEvent(event);
        }
    }

   /**
    Handles a key event when this widget is not a table cell. Does nothing.
    @param event The key event to process.
    */
    public void reallyProcessKeyEvent(KeyEvent event) {
        return;
    }

    /**
     * Reads the configuration of this widget. Does nothing.
     * @param in the reader to read from.
     * @throws IOException if reading fails
     */
    public void readConfig(BufferedReader in) throws IOException {
    }

    /**
     * Writes the configuration of this widget, currently its label.
     * @param out the writer to write to.
     * @param indent the indentation level.
     * @throws IOException if writing fails
     */
    public void writeConfig(PrintWriter out, int indent) throws IOException {
        Guido.debug(this, "writeConfig: " + this);
        GuidoConfigTools.printlnDQ(out, indent, "-label", getLabelText());
    }

    /**
     * Since table cell editors need an editing component, this component is used
     * in all cases. Acts like a dropdown menu. 
     */
    class Editor implements GuidoTableCellEditor {

        protected EventListenerList listenerList = new EventListenerList();
        protected transient ChangeEvent changeEvent = null;

        /**
         * The editing component is the column widget itself. The cell value is loaded into it,
         * replacing whatever it showed before.
         */
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

            //need to set the contents to match the cell
            if (value == null) {
                // An empty cell is edited starting from the column's default value.
                setStringValue(getDefaultValue());
            } else {
                setStringValue((String) value);
            }

            //style the widget as an editing cell and show the popup
            setBorder(BorderFactory.createLoweredBevelBorder());
            // The widget is restyled as the focused table cell every time editing starts, because
            // the same instance is reused for every row.
            setOpaque(false);
            setBackground(UIManager.getColor("Table.focusCellBackground"));
            setForeground(UIManager.getColor("Table.focusCellForeground"));
            showPopup();
            // Returning the outer widget means the table edits the same instance whose
            // getStringValue becomes the cell value.
            return (StringLineStyles.this);
        }

        public void setCellEditorValue(String value) {
            setStringValue(value);
        }

        public Object getCellEditorValue() {
            return getStringValue();
        }

        public boolean isCellEditable(EventObject event) {
            return true;
        }

        /**
         * The popup is hidden before listeners are told that editing stopped.
         */
        public boolean stopCellEditing() {
            hidePopup();
            Object[] listeners = listenerList.getListenerList();
            // EventListenerList stores (class, listener) pairs, so the loop steps by two from the
            // end. A single ChangeEvent is created only when a listener exists and is reused after
            // that.
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == CellEditorListener.class) {
                    if (changeEvent == null) {
                        changeEvent = new ChangeEvent(this);
                    }
                    ((CellEditorListener) listeners[i + 1]).editingStopped(changeEvent);
                }
            }
            //  OK tell rest of world we're done here.
            return true;
        }

        public void cancelCellEditing() {
            Object[] listeners = listenerList.getListenerList();
            hidePopup();
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == CellEditorListener.class) {
                    if (changeEvent == null) {
                        changeEvent = new ChangeEvent(this);
                    }
                    ((CellEditorListener) listeners[i + 1]).editingCanceled(changeEvent);
                }
            }
        }

        public boolean shouldSelectCell(EventObject event) {
            showPopup();
            return true;
        }

        public void addCellEditorListener(CellEditorListener l) {
            listenerList.add(CellEditorListener.class, l);
        }

        public void removeCellEditorListener(CellEditorListener l) {
            listenerList.remove(CellEditorListener.class, l);
        }
    }

    /**
     * Paints the renderer on the table.
     */
    protected class Renderer extends StringLineStyles implements TableCellRenderer {

        /**
         * Creates the renderer.
         */
        public Renderer() {
            // The renderer is a separate StringLineStyles whose table is null, so setCurrentValue
            // on it goes straight to setStringValue. It also gets no popup mouse listener, because
            // that is added only by the Jacl constructor.
            super();
        }

        /**
         * Table renderer component.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // isCellEnabled works on model columns, so the view index is converted first.
            // Otherwise the answer would be wrong once columns are reordered.
            column = table.convertColumnIndexToModel(column);
            if (value == null) {
                // A null cell shows the column widget's default value. StringLineStyles.this is
                // the owning column widget, not this renderer.
                setCurrentValue(StringLineStyles.this.getDefaultValue()); // Set to the default value of this table cell
            } else {
                setCurrentValue(value.toString());
            }

            //a table cell whose input is not allowed should have a greyed background
            if (((GuidoTable) table).getGuidoTableModel().isCellEnabled(row, column)) {
                setOpaque(false);
                setBackground(table.getBackground());
            } else {
                setOpaque(true);
                setBackground(Color.lightGray);
            }

            return this;

        }
    }

    /**
     * Handles the drawing of a line in the combo box.
     */
    class StyleCellRenderer extends StringLineStyles implements ListCellRenderer {

        public StyleCellRenderer() {
            super();
        }

        public Component getListCellRendererComponent(JList listbox, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            setStyle((String) value);
            // The colour is read from the owning widget on every paint, so colour changes made in
            // the dialog show in the style list after repaintEditDialog.
            setColour(StringLineStyles.this.getColour());

            // Under CDE/Motif, index -1, the combo's own display area, is left transparent and
            // only the list rows paint a background.
            if (UIManager.getLookAndFeel().getName().equals("CDE/Motif")) {
                if (index == -1) {
                    setOpaque(false); // Just show the text and the icon
                } else {
                    setOpaque(true); //paint the background
                }
            } else {
                setOpaque(true);
            }

            if (isSelected) {
                setBackground(UIManager.getColor("ComboBox.selectionBackground"));
                setForeground(UIManager.getColor("ComboBox.selectionForeground"));

            } else {
                setBackground(UIManager.getColor("ComboBox.background"));
                setForeground(UIManager.getColor("ComboBox.foreground"));

            }

            return this;

        }
    }

    /**
     * Renders the join methods in the combo box.
     */
    class JoinCellRenderer extends JLabel implements ListCellRenderer {

        public JoinCellRenderer() {
            super();
        }

        public Component getListCellRendererComponent(JList listbox, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // Items are join names, not symbols. JOIN_ROUND and CAP_ROUND have the same text but
            // are only ever compared within their own picker.
            String joinType = value.toString();
            if (joinType.equals(JOIN_MITER)) {
                if (JOIN_MITER_ICON != null) {
                    setIcon(JOIN_MITER_ICON);
                }
            } else if (joinType.equals(JOIN_ROUND)) {
                if (JOIN_ROUND_ICON != null) {
                    setIcon(JOIN_ROUND_ICON);
                }
            } else if (joinType.equals(JOIN_BEVEL)) {
                if (JOIN_BEVEL_ICON != null) {
                    setIcon(JOIN_BEVEL_ICON);
                }
            } else {
                setIcon(null);
            }

            if (UIManager.getLookAndFeel().getName().equals("CDE/Motif")) {
                if (index == -1) {
                    setOpaque(false); // Just show the text and the icon
                } else {
                    setOpaque(true); //paint the background
                }
            } else {
                setOpaque(true);
            }

            if (isSelected) {
                setBackground(UIManager.getColor("ComboBox.selectionBackground"));
                setForeground(UIManager.getColor("ComboBox.selectionForeground"));

            } else {
                setBackground(UIManager.getColor("ComboBox.background"));
                setForeground(UIManager.getColor("ComboBox.foreground"));

            }

            return this;

        }
    }

    /**
     * Renders the end types in the combo box.
     */
    class EndCellRenderer extends JLabel implements ListCellRenderer {

        public EndCellRenderer() {
            super();
            this.setOpaque(true);
        }

        public Component getListCellRendererComponent(JList listbox, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            String endType = value.toString();
            if (endType.equals(CAP_BUTT)) {
                if (CAP_BUTT_ICON != null) {
                    setIcon(CAP_BUTT_ICON);
                }
            } else if (endType.equals(CAP_SQUARE)) {
                if (CAP_SQUARE_ICON != null) {
                    setIcon(CAP_SQUARE_ICON);
                }
            } else if (endType.equals(CAP_ROUND)) {
                if (CAP_ROUND_ICON != null) {
                    setIcon(CAP_ROUND_ICON);
                }
            } else {
                setIcon(null);
            }

            if (UIManager.getLookAndFeel().getName().equals("CDE/Motif")) {
                if (index == -1) {
                    setOpaque(false); // Just show the text and the icon
                } else {
                    setOpaque(true); //paint the background
                }
            } else {
                setOpaque(true);
            }

            if (isSelected) {
                setBackground(UIManager.getColor("ComboBox.selectionBackground"));
                setForeground(UIManager.getColor("ComboBox.selectionForeground"));

            } else {
                setBackground(UIManager.getColor("ComboBox.background"));
                setForeground(UIManager.getColor("ComboBox.foreground"));
            }
            return this;
        }
    }

    /**
     * Returns the current line properties.
     * @return The current line properties as a basic stroke element. If no
     *         properties have been set a default BasicStroke is returned.
     */
    protected BasicStroke getProperties() {
        if (lineProperties != null) {
            return lineProperties;
        }
        // Before any setter runs this is the AWT default stroke: width 1, square caps, miter
        // joins, miter limit 10 and no dash. Every setter builds its replacement from whatever
        // this returns.
        return new BasicStroke();
    }

    /**
     * Paints the line in the centre of the widget.
     * @param g the graphics buffer used to drwa this component.
     */
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        BasicStroke s = getProperties();
        Dimension d = this.getSize();
        // The line colour's brightness is weighted 0.33/0.5/0.17, and the background is black
        // above 0.5 and white otherwise. For example, (128,128,128) gives about 0.502, so a
        // mid-gray line is drawn on black.
        double r = changedLineProperties.lineColour.getRed() / 255.0;
        double green = changedLineProperties.lineColour.getGreen() / 255.0;
        double b = changedLineProperties.lineColour.getBlue() / 255.0;

        // pick a background that contrasts with the line colour
        if (0.33 * r + 0.5 * green + 0.17 * b > 0.5) {
            g2.setColor(Color.black);
        } else {
            g2.setColor(Color.white);
        }

        g2.fillRect(0, 0, d.width - 1, d.height - 1);
        g2.setStroke(s);
        g2.setColor(changedLineProperties.lineColour);
        // The sample line runs the full width at half the height, so wide strokes and the end caps
        // are clipped equally top and bottom.
        g2.drawLine(0, d.height / 2, d.width - 1, d.height / 2);
        // The plain stroke is restored so that later painting with this Graphics does not pick up
        // the line's width and dash.
        g2.setStroke(new BasicStroke());
    }

    /**
     * Sets up all of the components making up the dropdown object
     */
    private void createComponents() {
        // This calls the overridden setPreferredSize, which marks the lazy sizer as changed; this
        // widget's default is 75 by 30.
        setPreferredSize(new Dimension(SIZE_W, SIZE_H));
        // The colour is set here because paintComponent and the colour box read lineColour and
        // lineColourString directly.
        setColour("gray");
        setStyle(LINE_STYLES[0]);
        setThickness(1);
        // JOIN_MITER is a name, not a symbol, so it reaches the fallback branch of setJoins, which
        // also gives a miter join.
        setJoins(JOIN_MITER);
        // CAP_BUTT is a name, not a symbol, so it reaches the fallback branch of setEnds, which
        // also gives a butt end.
        setEnds(CAP_BUTT);

        //generate the popup menu
        if (pop == null) {
            pop = new JPopupMenu();
            GuidoMenuItem mi = new GuidoMenuItem();
            mi.setGuidoLabel(EDIT_LABEL);
            mi.addActionListener(this);
            pop.add(mi);
        }

    }

    /**
     * Adds the components to the container.
     */
    private void addComponents() {
        guidoEventHandler = new GuidoEventHandler(this);
        validation = new GuidoValidation(this);
    }

    /**
     * Sets all of the control properties.
     */
    private void setupComponents() {
        label = null;
        dependentSet = false;
        validated = true;
    }

    // Widget features

    private Map<String, Object> guido_properties = new HashMap<String, Object>();

    // Attach various properties to the Guido component

    /**
     * Sets tcl properties.
     * @param key Key name to set.
     * @param value Object to be stored
     */
    public void setGuidoProperty(String key, Object value) {
        guido_properties.put(key, value);
    }

    /**
     * Gets tcl Properties.
     * @param key the name of the property key to get
     * @return the stored object
     */
    public Object getGuidoProperty(String key) {
        return guido_properties.get(key);
    }

    /**
     * Clears the attached properties.
     */
    public void clearGuidoProperties() {
        guido_properties.clear();
    }
}
