/*
 * Holds one text style (font name, size, a units index, slant and an x,y,z orientation vector),
 * paints a small preview of the font name and size, and edits the style in a modal dialog opened
 * from a right-click popup. The style travels as a string: setTextValue parses either a
 * "key~value!" form or an "hgs"-prefixed form, and getTextValue writes back the form that was last
 * parsed. Tcl calls arrive through cmdProc, which tries the shared helper dispatchers before the
 * widget's own "fieldlook" method. Once setAsTableColumn is called, current-value calls go through
 * the table's current row, and an Editor and a separate Renderer instance serve the table cells.
 * The constructors need createComponents, addComponents and setupComponents in that order, after
 * the sizer exists.
 */
package com.lannovan.guido;

import com.lannovan.client.ClientManager;
import com.lannovan.gui.Messager;
import com.lannovan.gui.SwingTools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.text.NumberFormat;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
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
 * Acts both as a standalone widget and, through GuidoTableCell, as the prototype of a table
 * column; most GuidoObject and sizing behaviour is delegated to GuidoObjectHelper,
 * GuidoTableCellHelper and the lazy sizer.
 */
public class TextStyles extends JPanel
implements Command, GuidoWidget, GuidoTableCell, ActionListener, LazySized {

    /**
     * SIZE_W and SIZE_H are the initial preferred size and also the fixed rectangle that
     * paintComponent fills with the background, whatever the real bounds are.
     */
    private static final int SIZE_W = 130;
    private static final int SIZE_H = 30;
    /**
     * Used as the FlowLayout gap and added twice (top and bottom, left and right) to each row size
     * in createRowPanel.
     */
    private static final int PAD = 4;
    private static final int EDIT_PANEL_WIDTH = 350;
    private static final int EDIT_PANEL_HEIGHT = 250;
    /**
     * Fixed width of the left-hand label column of every dialog row, so the controls of all rows
     * line up.
     */
    private static final int LABEL_WIDTH = 100;
    private static final int ROW_HEIGHT = 40;
    private static final int ROW_HEIGHT_PAD = 4;
    /**
     * Shared by setSlant, which clamps to this range, and by the dialog slider, which uses it as
     * its limits.
     */
    static final int MINIMUM_TEXT_SLANT = -75;
    static final int MAXIMUM_TEXT_SLANT = 75;
    /**
     * textSizeUnits stores an index into this array; "pt" and "px" (indices 3 and 4) select
     * whole-number sizes and ABSOLUTE_LIST, and all other entries select fractional sizes and
     * RELATIVE_LIST.
     */
    static final String[] UNITS_LIST = { "oru", "sru", "wru", "pt", "px" };
    /**
     * Written with exactly three decimals so that a size formatted by the dialog's three-digit
     * NumberFormat, such as 0.05 shown as "0.050", matches an entry.
     */
    static final String[] RELATIVE_LIST = { "0.020", "0.050", "0.100",
        "0.150", "0.200", "0.250", "0.300", "0.350", "0.400",
        "0.450", "0.500", "0.550", "0.600", "0.650", "0.700",
        "0.750", "0.800", "0.850", "0.900", "0.950", "1.000" };
    /**
     * Whole numbers, matching the Long.toString(Math.round(size)) text the dialog selects for pt
     * and px.
     */
    static final String[] ABSOLUTE_LIST = { "4", "8", "10", "11",
        "12", "14", "16", "18", "20", "22", "24", "26", "28",
        "36", "48", "72" };

    private String textFont = "";
    private double textSize = 0.0;
    /**
     * An index, not a name; getSizeUnits turns it back into the name, and setSizeUnits stores 0
     * for any name it does not find.
     */
    private int textSizeUnits = 0;
    private int textSlant = 0;
    /**
     * Components x, y, z; the angle conversions read only x and y, and angleToPath always writes z
     * as 0.
     */
    private float[] textOrientation = new float[3];

    // Right-click popup menu handling
    private JPopupMenu pop = null;

    // Label that corresponds to this object.
    private GuidoLabel label = null;

    // Handles all callbacks associated with this Widget.
    private GuidoEventHandler m_guido_event_handler = null;

    // Used to determine if the dependency lists are initialized.
    private boolean dependentSet = false;

    // Used to provide ancestry information.
    private GuidoAncestry ancestry = null;

    // Layout constraint used when this widget is placed in a container.
    Object layoutConstraint = null;

    // Provides for an easy validity check of all widgets.
    private boolean validated = false;
    /**
     * Created in addComponents; getValidation returns it.
     */
    private GuidoValidation m_guido_validation = null;

    // UI used when an instance of this widget
    // is used in embedded in another widget.
    protected GuidoTable table = null;
    /**
     * renderer and editor are created once, on the first setAsTableColumn call, and reused
     * afterwards.
     */
    protected Renderer renderer = null;
    protected Editor editor = null;
    /**
     * Filled by setAsTableColumn; the editor and renderer use it when a cell value is null.
     */
    protected String defaultValue = null;
    protected Object oldValue = null;

    /**
     * Serves both as the popup item's label and as the key actionPerformed compares with, so the
     * two uses must stay identical.
     */
    private static final String EDIT_LABEL = "Properties...";
    /**
     * The dialog fields are rebuilt on each editProperties call and read back by dialogOKAction.
     */
    GuidoForm dlgMain = null;
    GuidoPanel pnlEditMain = null;
    GuidoComboBox cboxUnitsList = null;
    GuidoComboBox cboxValueList = null;
    GuidoFontNameBrowser fontPicker = null;
    GuidoComboBox cboxAngle = null;
    JRadioButton rbtnAngle = null;
    JRadioButton rbtnVector = null;
    GuidoField tfldVectorX = null;
    GuidoField tfldVectorY = null;
    GuidoField tfldVectorZ = null;
    /**
     * Created once per widget; changeAngle and changeVector add their newly created radio buttons
     * to it each time the dialog is built.
     */
    ButtonGroup bgrpOrientation = new ButtonGroup();
    GuidoSlider slantSlider = null;

    /**
     * Supplies preferred, minimum and maximum sizes; resizes and setPreferredSize mark it changed.
     */
    protected GuidoLazySizer sizer;
    /**
     * Set by setTextValue from the input's prefix and read by getTextValue to choose the output
     * form, so a value is written back in the form it was read in.
     */
    boolean HoopsParse = false;

    private GuidoWidgetData m_widgetData = null;

    public TextStyles() {

	// Initialize widget state variables.
	sizer = new GuidoLazySizer(this);
	m_widgetData = new GuidoWidgetData();

	// The sizer must already exist here because createComponents calls the overridden
	// setPreferredSize, which marks the sizer changed.
	createComponents();
	addComponents();
	setupComponents();

	// Only resizes matter: each one flags the lazy sizer so it recomputes the size on its next
	// request.
	addComponentListener( new ComponentListener() {
	    public void componentResized( ComponentEvent e ) {
		sizer.setSizeChanged(true);
	    }
	    public void componentMoved( ComponentEvent e ) {
	    }
	    public void componentShown( ComponentEvent e ) {
	    }
	    public void componentHidden( ComponentEvent e ) {
	    }
	});
    }

	/*
     ********************************************************************
     * !!! Only call GuidoObjectHelper.jaclConstructor() in constructor
     * !!! used by Jacl.
     ********************************************************************
	 */
    public TextStyles( Interp interp,
	    String name,
	    TclObject body )
    throws TclException
    {
	// Runs the full default setup first, so the widget is complete before the Jacl body is
	// processed.
	this();
	// Only this constructor installs the mouse popup; widgets made by the no-argument constructor,
	// including each Renderer, get no such listener.
	addMouseListener(new MouseAdapter() {
	    public void mousePressed(MouseEvent e) {
		if ( pop != null &&
			!pop.isShowing() ) {
		    showPopup();
		}
	    }
	} );
	GuidoObjectHelper.jaclConstructor( this, interp, name,
		body );
    }

    /******************************************************************
     ******************************************************************
     ****************** LOGGING/DEBUGING ******************************
     ******************************************************************
     ******************************************************************
     */

    /**
     * toString()
     *
     * Provides primary class name and list of important internal state variables.
     *
     */
    public String toString() {

	// Produces text such as "(com.lannovan.guido.TextStyles)[name=style1]".
	StringBuffer details = new StringBuffer();

	details.append( "(" + getClass().getName() + ")" );
	details.append( "[" );
	details.append( paramString() );
	details.append( "]" );

	return( details.toString() );
    }

    /**
     * paramString()
     *
     * Returns parameter string useful for logging and debugging.
     *
     */
    public String paramString() {
	StringBuffer params = new StringBuffer();
	// Only the component name is reported.
	params.append( "name=" + getName() );
	return( params.toString() );
    }

    /******************************************************************
     ******************************************************************
     ****************** WIDGET DATA ***********************************
     ******************************************************************
     ******************************************************************
     */

    /**
     * getWidgetData()
     *
     * @return local widget data instance.
     */
    public GuidoWidgetData getWidgetData() {
	return( m_widgetData );
    }

    /******************************************************************
     ******************************************************************
     ****************** TCL ITCL STUFF ********************************
     ******************************************************************
     ******************************************************************
     */

    /**
     * cmdProc()
     *
     * Process command processor calls. Checks the standard and widget
     * specific methods before throwing if the method cannot be found.
     *
     */
    public void cmdProc( Interp interp,
	    TclObject argv[])
    throws TclException {

	// argv[0] is the object's command word and argv[1] the method name; argv must hold at least
	// two words or the index lookup fails before any TclException is raised.
	String stub = argv[0].toString();
	String cmd = argv[1].toString();

	// The first dispatcher that reports the method as handled ends the call, so a method name
	// known to an earlier helper hides one of the same name further down.
	if ( GuidoObjectHelper.processObjectMethods( interp, argv, this ) )
	    return;
	if ( GuidoWidgetHelper.processWidgetMethods( interp, argv, this ) )
	    return;
	if ( GuidoWidgetHelper.processStandardValidationMethods( interp, argv, this ) )
	    return;
	if ( GuidoEventHandler.processCallbackMethods( interp, argv, this ) )
	    return;
	if ( processTextStylesMethods( interp, argv ) )
	    return;

	throw new GuidoUnknownMethodException( interp, "GuidoComboBox",
		getName(),
		cmd );
    }

    /**
     * Returns true when a helper or "fieldlook" handled argv and throws
     * GuidoUnknownMethodException otherwise, so it never returns false.
     */
    boolean processTextStylesMethods( Interp interp,
	    TclObject argv[] )
    throws TclException {

	String stub = argv[0].toString();
	String cmd = argv[1].toString();

	if ( GuidoObjectHelper.processObjectMethods( interp, argv, this ) )
	    return( true );
	if ( GuidoWidgetHelper.processWidgetMethods( interp, argv, this ) )
	    return( true );
	if ( GuidoWidgetHelper.processStandardValidationMethods( interp, argv, this ) )
	    return( true );
	if ( GuidoEventHandler.processCallbackMethods( interp, argv, this ) )
	    return( true );

	/*************************************************************
	 *************************************************************
	 **************** START class methods[] ******************************
	 *************************************************************
	 *************************************************************
	 */

	else if ( cmd.equals( "fieldlook" ) )
	{
	    // The white background shows through in the preview because paintComponent fills its
	    // rectangle with getBackground.
	    setBackground(Color.white);
	    setBorder(BorderFactory.createLoweredBevelBorder());
	    return( true );
	}
	/*************************************************************
	 *************************************************************
	 **************** END class methods[] ********************************
	 *************************************************************
	 *************************************************************
	 */

	throw new GuidoUnknownMethodException( interp, "GuidoComboBox",
		getName(),
		cmd );
    }

    /******************************************************************
     ******************************************************************
     ****************** UI AND LISTENERS ******************************
     ******************************************************************
     ******************************************************************
     */

    /******************************
     * Dialog action listeners.
     *****************************/
    /**
     * dialogOKAction()
     *
     * Applies the dialog values. The dialog stays open if a number
     * cannot be parsed.
     *
     */
    private void dialogOKAction()
    // ----------------------------
    {
	// Font and units are stored before any number is parsed, so they stay applied even when a
	// later parse fails; likewise a parsed size stays applied if the angle or vector fails.
	boolean ok = true;

	setTextFont(fontPicker.getCurrentValue());
	setSizeUnits(cboxUnitsList.getSelectedItem().toString());

	String size = cboxValueList.getSelectedItem().toString();
	try{

	    String unit = cboxUnitsList.getSelectedItem().toString();
	    // pt and px sizes are rounded to whole numbers, e.g. "12.6" becomes 13.0; other units keep
	    // the fraction, e.g. "0.050" becomes 0.05.
	    if (unit.equals("px") || unit.equals("pt")) {
		setTextSize(Math.round(Double.parseDouble(size)));
	    }
	    else setTextSize(Double.parseDouble(size));
	    // In angle mode the typed degrees become a vector, e.g. "90" gives (0, 1, 0) and "135"
	    // gives (-1, 1, 0).
	    if (rbtnAngle.isSelected()) {
		float[] v = angleToPath(Float.parseFloat(cboxAngle.getSelectedItem().toString()));
		setOrientation(v[0], v[1], v[2]);
	    }
	    else if (rbtnVector.isSelected())
		setOrientation(Float.parseFloat(tfldVectorX.getCurrentValue()),
			Float.parseFloat(tfldVectorY.getCurrentValue()),
			Float.parseFloat(tfldVectorZ.getCurrentValue()));
	    // The slider is already limited to the slant range, so setSlant's clamp does not change
	    // the value here.
	    setSlant(slantSlider.getValue());
	}
	catch(NumberFormatException e){
	    ok = false;
	}

	// The dialog is only hidden and disposed when every number parsed.
	if(ok) {
	    dlgMain.setVisible(false);
	    dlgMain.dispose();
	}
    }

    /**
     * dialogCancelAction()
     *
     * Action taken if the dialog is cancelled.
     *
     */
    private void dialogCancelAction()
    // -------------------------------
    {
	dlgMain.setVisible(false);
	dlgMain.dispose();
    }

    /******************************
     * Build dialog.
     *****************************/
    /**
     * editProperties()
     *
     * Shows the modal properties dialog and applies the result.
     *
     */
    public void editProperties()
    //-----------------------------
    {
	// A new dialog and a new set of controls are built on every call, each preset from the current
	// field values.
	dlgMain = new GuidoForm();
	dlgMain.setModal(true);
	dlgMain.setGuidoLabel("EDIT_PROPERTIES");
	// The icon is looked up relative to GuidoFrame; when the resource is missing the default
	// window icon is kept.
	URL url = GuidoFrame.class.getResource( "Resources/dummyIcon.png" );
	if( url != null )
	    dlgMain.setIconImage( new ImageIcon(url).getImage() );
	dlgMain.addDefaultButtons();

	pnlEditMain = new GuidoPanel();
	// One grid row for each of the five panels added below.
	pnlEditMain.setLayout( new GridLayout(5,1) );
	dlgMain.addGuidoObject( pnlEditMain );
	pnlEditMain.addGuidoObject( changeFont() );
	pnlEditMain.addGuidoObject( changeSizeAndUnits() );
	// changeAngle must run before changeVector, which enables, disables and presets the cboxAngle
	// it creates.
	pnlEditMain.addGuidoObject( changeAngle() );
	pnlEditMain.addGuidoObject( changeVector() );
	pnlEditMain.addGuidoObject( changeSlant() );

	pnlEditMain.setGuidoLabel("Text Properties");
	pnlEditMain.setBorder( "etched", true );

	// Place the dialog.
	SwingTools.moveComponentToScreenCentre(dlgMain);

	//-------------------
	// Super's interact frame.
	dlgMain.interactFrame();
	// interactFrame blocks on the modal dialog; afterwards "help" only shows help, "apply" applies
	// the values, and any other status closes the dialog unchanged.
	if ( dlgMain.getStatus().equals( "help" ) )
	    ClientManager.getSharedInstance().showHelp( dlgMain );
	else if ( dlgMain.getStatus().equals( "apply" ) )
	    dialogOKAction();
	else
	    dialogCancelAction();
    }

    /**
     * Builds one dialog row: a fixed-width label panel on the left and a flow panel of controls
     * filling the rest, e.g. controlWidth 250 and ht 30 give a control panel of 258 by 38.
     */
    private GuidoPanel createRowPanel( String label,
	    JComponent control[],
	    int controlWidth,
	    int ht )
    // --------------------------------------------------------
    {
	GuidoPanel pnlRow = new GuidoPanel();
	GuidoPanel pnlLabel = new GuidoPanel();
	GuidoPanel pnlControl = new GuidoPanel();

	GuidoLabel lblName = new GuidoLabel( label );

	pnlLabel.setLayout( new FlowLayout(FlowLayout.LEFT, PAD, PAD ) );
	pnlLabel.setPreferredSize( new Dimension( LABEL_WIDTH, ht + 2*PAD ) );
	pnlLabel.addGuidoObject( lblName );

	pnlControl.setLayout( new FlowLayout(FlowLayout.LEFT, PAD, PAD ) );

	for ( int i=0; i<control.length; i++ )
	    pnlControl.addGuidoObject( control[i] );

	pnlControl.setPreferredSize( new Dimension( controlWidth + 2*PAD, ht + 2*PAD ) );

	pnlRow.setLayout( new BorderLayout() );
	pnlRow.addGuidoObject( pnlLabel, BorderLayout.WEST );
	pnlRow.addGuidoObject( pnlControl, BorderLayout.CENTER );

	return( pnlRow );
    }

    /**
     * The browser list is filled before the current font is preset, so the preset can match an
     * entry; the width is fixed at 250 and the height is the picker's preferred height plus PAD.
     */
    public GuidoPanel changeFont()
    // --------------------------------
    {
	fontPicker = new GuidoFontNameBrowser();
	fontPicker.updateBrowserList();
	fontPicker.setCurrentValue(textFont);
	int ht = fontPicker.getPreferredSize().height;
	ht += PAD;
	int w = 250;

	return( createRowPanel( "Font Style",
		new JComponent[] { fontPicker },
		w, ht ) );
    }

    public GuidoPanel changeSizeAndUnits()
    // -----------------------------------------
    {
	cboxUnitsList = new GuidoComboBox();
	cboxValueList = new GuidoComboBox();
	// Fixed to the US locale with exactly three fraction digits, so 0.02 becomes "0.020" and
	// matches RELATIVE_LIST whatever the default locale is.
	NumberFormat nf = NumberFormat.getInstance( Locale.US );
	nf.setMinimumFractionDigits( 3 );
	nf.setMaximumFractionDigits( 3 );

	for (int i=0; i<UNITS_LIST.length; i++){
	    cboxUnitsList.addItem(UNITS_LIST[i]);
	}
	String units = getSizeUnits();
	cboxUnitsList.setCurrentValue(units);

	cboxValueList.setExclusive( false );
	// The value list must be filled for the current units before an item is selected in it.
	showValueList(units);
	// pt and px show the rounded whole size, e.g. 12.4 shows as "12"; other units show three
	// decimals.
	if (units.equals("px") || units.equals("pt"))
	    cboxValueList.setSelectedItem( Long.toString(Math.round(getTextSize())) );
	else
	    cboxValueList.setSelectedItem(nf.format(getTextSize()));

	Dimension d = cboxUnitsList.getPreferredSize();
	// Borrows the units box's preferred height and fixes the width at 60.
	d.width = 60;//get width for gc combo box
	cboxValueList.setPreferredSize( d );

	// Validate the size field.
	cboxValueList.getValidation().setFormat( 1 );
	// The size entry is bounded to 0.001 through 999999.99.
	cboxValueList.getValidation().setLowBound("0.001");
	cboxValueList.getValidation().setHighBound("999999.99");

	// A units change refills the value list to the matching preset set; only SELECTED events act,
	// so the paired DESELECTED event of each change is ignored.
	cboxUnitsList.addItemListener(new ItemListener() {
	    public void itemStateChanged (ItemEvent e){
		if (e.getStateChange() == ItemEvent.SELECTED){
		    String item = ((JComboBox)e.getSource()).getSelectedItem().toString();
		    showValueList(item);
		}
	    }
	});

	int w = cboxUnitsList.getWidth() + cboxValueList.getWidth();
	int ht = cboxUnitsList.getHeight() + cboxValueList.getHeight();

	return( createRowPanel( "Units/Size",
		new JComponent[] { cboxUnitsList,
	    cboxValueList },
	    w, ht ) );
    }

    /**
     * The radio button's listener also reaches the vector fields, which changeVector creates
     * later; they exist before the dialog is shown, so a click finds them.
     */
    public GuidoPanel changeAngle()
    // -------------------------------
    {
	int ht = 0;
	int w = 0;

	String[] presets = new String[] {"0", "90", "180", "270"};

	rbtnAngle = new JRadioButton();
	bgrpOrientation.add( rbtnAngle );
	rbtnAngle.addActionListener( new ActionListener() {
	    public void actionPerformed( ActionEvent e ) {
		cboxAngle.setEnabled( true );
		tfldVectorX.setEnabled( false );
		tfldVectorY.setEnabled( false );
		tfldVectorZ.setEnabled( false );
	    }
	});
	cboxAngle = new GuidoComboBox();
	for (String s : presets)
	    cboxAngle.addItem(s);
	// Editable so any angle can be typed besides the four presets; dialogOKAction parses the text
	// as a float.
	cboxAngle.setEditable(true);
	Dimension d = cboxAngle.getPreferredSize();
	d.width = 50;//get width for gc combo box
	cboxAngle.setPreferredSize( d );

	GuidoLabel lblDegrees = new GuidoLabel( " Degrees" );
	w = rbtnAngle.getWidth() +
	cboxAngle.getWidth() +
	lblDegrees.getWidth();
	ht = cboxAngle.getHeight();

	return( createRowPanel( "Orientation",
		new JComponent[] { rbtnAngle,
	    cboxAngle,
	    lblDegrees },
	    w, ht ) );
    }

    /**
     * Builds the x, y, z vector row and presets both the vector fields and the angle box from
     * textOrientation.
     */
    public GuidoPanel changeVector()
    // -------------------------------
    {
	int ht = 0;
	int w = 0;

	rbtnVector = new JRadioButton();
	bgrpOrientation.add( rbtnVector );
	tfldVectorX = new GuidoField();
	tfldVectorY = new GuidoField();
	tfldVectorZ = new GuidoField();

	// The dialog opens in vector mode; setSelected fires no ActionEvent, so the listener below
	// does not run and the vector fields keep their default enabled state.
	rbtnVector.setSelected(true);
	cboxAngle.setEnabled(false);
	rbtnVector.addActionListener( new ActionListener() {
	    public void actionPerformed( ActionEvent e ) {
		cboxAngle.setEnabled( false );
		tfldVectorX.setEnabled( true );
		tfldVectorY.setEnabled( true );
		tfldVectorZ.setEnabled( true );
	    }
	});
	float f1 = textOrientation[0];
	float f2 = textOrientation[1];
	float f3 = textOrientation[2];
	// The four axis vectors map to the preset angles, e.g. (0, -1, 0) gives "270".
	if (f1 == 1 && f2 == 0 && f3 == 0){
	    cboxAngle.setSelectedItem("0");
	    tfldVectorX.setText("1");
	    tfldVectorY.setText("0");
	    tfldVectorZ.setText("0");
	}
	else if (f1 == 0 && f2 == 1 && f3 == 0){
	    cboxAngle.setSelectedItem("90");
	    tfldVectorX.setText("0");
	    tfldVectorY.setText("1");
	    tfldVectorZ.setText("0");
	}
	else if (f1 == -1 && f2 == 0 && f3 == 0){
	    cboxAngle.setSelectedItem("180");
	    tfldVectorX.setText("-1");
	    tfldVectorY.setText("0");
	    tfldVectorZ.setText("0");
	}
	else if (f1 == 0 && f2 == -1 && f3 == 0){
	    cboxAngle.setSelectedItem("270");
	    tfldVectorX.setText("0");
	    tfldVectorY.setText("-1");
	    tfldVectorZ.setText("0");
	}
	else if (f3 == 0){
	    String angle = Double.toString(vectorToAngle(textOrientation));
	    cboxAngle.setSelectedItem(angle);
	    tfldVectorX.setText(Float.toString(f1));
	    tfldVectorY.setText(Float.toString(f2));
	    tfldVectorZ.setText(Float.toString(f3));
	}
	else{
	    cboxAngle.setSelectedItem("");
	    tfldVectorX.setText(Float.toString(f1));
	    tfldVectorY.setText(Float.toString(f2));
	    tfldVectorZ.setText(Float.toString(f3));
	}

	//Set size of fields the same
	Dimension d = tfldVectorX.getPreferredSize();
	// The three coordinate fields get the same 30-pixel width and the field's own preferred
	// height.
	d.width = 30;
	tfldVectorX.setPreferredSize(d);
	tfldVectorY.setPreferredSize(d);
	tfldVectorZ.setPreferredSize(d);

	w = rbtnVector.getWidth() +
	tfldVectorX.getWidth() +
	tfldVectorY.getWidth() +
	tfldVectorZ.getWidth();
	ht = tfldVectorX.getHeight();

	GuidoLabel lblX = new GuidoLabel(" x:");
	GuidoLabel lblY = new GuidoLabel(" y:");
	GuidoLabel lblZ = new GuidoLabel(" z:");

	// An empty label makes this row read as a continuation of the Orientation row above.
	return( createRowPanel( "",
		new JComponent[] { rbtnVector,
	    lblX, tfldVectorX,
	    lblY, tfldVectorY,
	    lblZ, tfldVectorZ },
	    w, ht ) );
    }

    /**
     * Range -75 to 75 with major ticks every 25, so labels appear at -75, -50, -25, 0, 25, 50 and
     * 75, and minor ticks every 5.
     */
    public GuidoPanel changeSlant()
    // ---------------------------------
    {
	slantSlider = new GuidoSlider();
	slantSlider.setMinimum(MINIMUM_TEXT_SLANT);
	slantSlider.setMaximum(MAXIMUM_TEXT_SLANT);
	slantSlider.setValue(getSlant());
	slantSlider.setSnapToTicks(false);
	slantSlider.setPaintTicks(true);
	slantSlider.setMajorTickSpacing(25);
	slantSlider.setMinorTickSpacing(5);
	slantSlider.setPaintLabels(true);

	Dimension d = slantSlider.getPreferredSize();

	return( createRowPanel( "Slant",
		new JComponent[] { slantSlider },
		d.width, d.height ) );
    }

    /******************************
     * Menu action listeners.
     *****************************/
    /**
     * actionPerformed()
     *
     * Opens the properties dialog from the popup menu.
     *
     */
    public void actionPerformed( ActionEvent e )
    {

	// The cast requires the event source to be a GuidoMenuItem; in the code shown only the popup
	// item created in createComponents registers this widget as its listener.
	GuidoMenuItem mi = (GuidoMenuItem) e.getSource();

	// The MLT key of the item's label is compared rather than its displayed text.
	String CommandName = mi.getGuidoLabel().getMLTKey();

	if ( CommandName.equals( EDIT_LABEL ) )
	    editProperties();
    }

    /**
     * Deferred to the event thread; the isShowing check matters because JPopupMenu.show throws
     * when its invoker is not on screen. The menu appears at x = 1, just below the widget's bottom
     * edge.
     */
    public void showPopup() {
	SwingUtilities.invokeLater(new Runnable() {
	    public void run() {
		if (isShowing()) {
		    pop.show(TextStyles.this, 1, getHeight());
		}
	    }
	});
    }

    /**
     * Also deferred, so it runs after any pending showPopup queued earlier.
     */
    public void hidePopup() {
	SwingUtilities.invokeLater(new Runnable() {
	    public void run() {
		pop.setVisible(false);
	    }
	});
    }

    /******************************************************************
     ******************************************************************
     ****************** WIDGET SPECIFIC *******************************
     ******************************************************************
     ******************************************************************
     */

    public String getTextFont()
    //-------------------------
    {
	return textFont;
    }

    /**
     * Each setter repaints so the preview follows the new value.
     */
    public void setTextFont( String newFontName )
    //--------------------------------------------------
    {
	textFont = newFontName;
	repaint();
    }

    public double getTextSize()
    //-------------------------
    {
	return textSize;
    }

    public void setTextSize( double newSize )
    //-------------------------------------------------
    {
	textSize = newSize;
	repaint();
    }

    public String getSizeUnits()
    //--------------------------
    {
	// The index is always valid because setSizeUnits stores only a found index or 0.
	return ( UNITS_LIST[ textSizeUnits ] );
    }

    public void setSizeUnits( String newSizeUnits )
    //----------------------------------------------------------------
    {
	// The match is exact and case sensitive: "pt" gives index 3, while "PT" or an unknown name
	// falls back to index 0.
	for (int i = 0; i < UNITS_LIST.length; i++)
	    if (newSizeUnits.equals(UNITS_LIST[i])) {
		textSizeUnits = i;
		repaint();
		return;
	    }
	textSizeUnits = 0;
	repaint();
    }

    public int getSlant()
    //-------------------
    {
	return textSlant;
    }

    public void setSlant( int newSlant )
    // Limit the slant.
    //----------------------------------
    {

	// Out-of-range values are clamped, e.g. 90 becomes 75 and -100 becomes -75.
	if (newSlant > MAXIMUM_TEXT_SLANT)
	    textSlant = MAXIMUM_TEXT_SLANT;
	else if (newSlant < MINIMUM_TEXT_SLANT)
	    textSlant = MINIMUM_TEXT_SLANT;
	else
	    textSlant = newSlant;
	repaint();
    }

    public String getOrientation()
    //----------------------------
    {
	// Float text is used, so (1, 0, 0) gives "1.0,0.0,0.0"; the commas are also delimiters for
	// setTextValue's tokenizer.
	return ( textOrientation[0] + "," + textOrientation[1] + "," + textOrientation[2] );
    }

    public void setOrientation( float valueX, float valueY, float valueZ )
    //----------------------------------------------------------------
    {
	textOrientation[0] = valueX;
	textOrientation[1] = valueY;
	textOrientation[2] = valueZ;
	repaint();
    }

    /**
     * Example of the default form:
     * "text_font_name~Serif!slant~0!text_path~1.0,0.0,0.0!size~0.02!units~sru".
     */
    public String getTextValue()
    //---------------------------
    {
	String value = null;
	// The hgs form looks like "HGS_text_font=name=Serif|size=12.0 pt|slant=0,HGS_text_path=1 0 0
	// ", ending in a space; each vector part is cast to int, so 0.5 is written as 0.
	if(HoopsParse){
	    value = new String("HGS_text_font=name=" + getTextFont() + "|size=" +
		    Double.toString(getTextSize()) + " " + getSizeUnits() + "|slant=" +
		    Integer.toString(getSlant()) + ",HGS_text_path=" + Integer.toString((int)textOrientation[0]) +
		    " " + Integer.toString((int)textOrientation[1]) + " " +
		    Integer.toString((int)textOrientation[2]) + " ");
	}
	else
	    value = new String( "text_font_name~" + getTextFont() +
		    "!slant~" + Integer.toString(getSlant()) +
		    "!text_path~" + getOrientation() ) +
		    "!size~" + Double.toString(getTextSize()) +
		    "!units~" + getSizeUnits();
	return( value );
    }

    public String getCurrentValue()
    // Figure out whether writing out to table or not.
    //------------------------------------------------
    {
	// Standalone, the value is returned only while input is allowed, otherwise null; as a table
	// column the current row's value is returned instead of this widget's fields.
	if ( table == null ) {
	    if ( isInputAllowed() )
		return( getTextValue() );
	    else
		return( null );
	}
	else
	    return( getCurrentValue( table.getCurrentRow() ) );
    }

    public void setTextValue( String value )
    //----------------------------------------
    {
	// Each incoming value is logged at debug level before parsing.
	Messager.debug("TextValues : " + value);
	if ( value != null )
	{
	    // An "hgs" prefix in any case selects the second format. Everything else is parsed as the
	    // "key~value!key~value" format.
	    if ( !value.toLowerCase().startsWith( "hgs" ) )//hoops input is prefixed with hgs
	    {
		// Splitting on "~", "!" and "," turns text_path's three comma-separated numbers into three
		// successive tokens; a font name holding any of these characters would be split too.
		HoopsParse = false;
		StringTokenizer st = new StringTokenizer( value, "~!," );
		while ( st.hasMoreTokens() )
		{
		    String token = st.nextToken();
		    // Each known key consumes its value tokens with nextToken; a key with no value left
		    // after it throws NoSuchElementException.
		    if ( token.equals( "text_font_name" ) ) {
			String text_font_name = st.nextToken();
			setTextFont( text_font_name );
		    }
		    else if ( token.equals( "size" ) ) {
			String temp_string = st.nextToken();
			// A malformed number throws NumberFormatException, which this method does not catch;
			// fields set by earlier keys keep their new values.
			double size = new Double( temp_string ).doubleValue();
			setTextSize( size );
		    }
		    else if ( token.equals( "units" ) ) {
			String units = st.nextToken();
			setSizeUnits( units );
		    }
		    else if ( token.equals( "slant" ) ) {
			String temp_string = st.nextToken();
			int slant = new Integer( temp_string ).intValue();
			setSlant( slant );
		    }
		    else if ( token.equals( "text_path" ) ) {
			// Consumes exactly three tokens, e.g. "1.0,0.0,0.0" gives (1, 0, 0).
			String x = st.nextToken();
			float x_flt = new Float(x).floatValue();
			String y = st.nextToken();
			float y_flt = new Float(y).floatValue();
			String z = st.nextToken();
			float z_flt = new Float(z).floatValue();
			setOrientation( x_flt, y_flt, z_flt );
		    }
		    else {
			// An unknown key logs and stops parsing, keeping whatever earlier keys already set.
			Messager.debug( token + " is token" );
			Messager.debug( " error with " + value + " out" );
			return;
		    }
		} // while there are tokens
	    } //if first token is not hgs_text...

	    else
	    {	//input is hoops format
		// The whole string is lowercased, so a font name in this form is stored in lower case too.
		HoopsParse = true;
		value = value.toLowerCase(); //incase they used caps
		// Turning commas into '|' makes the ",hgs_text_path=" boundary another delimiter; after
		// dropping everything up to the first '=', "HGS_text_font=name=Serif|size=12.0
		// pt|slant=0,HGS_text_path=1 0 0 " gives the tokens name, serif, size, "12.0 pt", slant,
		// 0, hgs_text_path and "1 0 0 ".
		value = value.replace(',','|');  //we need one character to use as flag
		value = value.substring(value.indexOf("=")+1,value.length());//input comes in format hgs_text_font=key=val
		StringTokenizer st = new StringTokenizer( value, "=|" );
		while ( st.hasMoreTokens() )
		{
		    String token = st.nextToken();

		    if ( token.equals( "name" ) ) {
			String temp_string = st.nextToken();
			setTextFont( temp_string );
		    }
		    else if ( token.equals( "size" ) ) {
			// The size token holds the number and the units separated by one space, e.g. "12.0 pt"
			// gives size 12.0 and units "pt".
			String temp_string = st.nextToken();
			int position_of_space = temp_string.indexOf(" ");
			// The size token is read as a number up to the first space, then the units. A token
			// with no space makes substring throw.
			String size = new Double(temp_string.substring(0,position_of_space)).toString();
			setTextSize( Double.parseDouble( size ) );
			temp_string = temp_string.substring(position_of_space+1,temp_string.length());
			setSizeUnits( temp_string );
		    }
		    else if ( token.equals( "slant" ) ) {
			String temp_string = st.nextToken();
			int slant = new Integer( temp_string ).intValue();
			setSlant( slant );
		    }
		    else if ( token.equals( "hgs_text_path" ) ) {
			String x = st.nextToken();
			int position_of_space = x.indexOf(" ");
			String substring = x.substring(0,position_of_space);
			substring = substring.concat(".0");
			float x_flt = new Float(substring).floatValue();
			x = x.substring(position_of_space+1,x.length());
			position_of_space = x.indexOf(" ");
			substring = x.substring(0,position_of_space);
			substring = substring.concat(".0");
			float y_flt = new Float(substring).floatValue();
			x = x.substring(position_of_space+1,x.length());
			String z = x;
			float z_flt = new Float(z).floatValue();
			setOrientation( x_flt, y_flt, z_flt );
		    }
		    else {
			Messager.debug( token + " is token" );
			Messager.debug( " error with " + value + " out" );
			return;
		    }
		} // while there are tokens
	    } //else input is hoops format


	} //check for null value
    }

    /**
     * setCurrentValue()
     *
     * Sets the value directly, or on the current row when used in a table.
     */
    public void setCurrentValue( String newValue )
    // -------------------------------------------
    {
	// The table check mirrors getCurrentValue, so setting and reading go to the same place.
	if ( table == null )
	    setTextValue( newValue );
	else
	    setCurrentValue( table.getCurrentRow(), newValue );
    }

    /******************************************************************
     ******************************************************************
     ****************** GUIDO CHECKS **********************************
     ******************************************************************
     ******************************************************************
     */

    public void setValidated( boolean flag )
    // --------------------------------------
    {
	// Set to true by setupComponents.
	validated = flag;
    }

    public boolean isValidated()
    // --------------------------
    {
	return( validated );
    }

    /**
     * getValidation()
     *
     * Provide a handle on the object validation instance.
     *
     */
    public GuidoValidation getValidation()
    // ------------------------------------
    {
	return( m_guido_validation );
    }

    /**
     * isGuidoValid()
     *
     * Performs various checks for validity. Override this method for more
     * specific checks.
     *
     */
    public boolean isGuidoValid()
    // ---------------------------
    {
	// No widget-specific checks are made.
	return( true );
    }

    /******************************************************************
     ******************************************************************
     ****************** VARIABLES *************************************
     ******************************************************************
     ******************************************************************
     */

    /**
     * getObject()
     *
     * @return object core associated with the widget.
     */
    public GuidoObject getObject()
    {
	return( GuidoObjectHelper.getObject( this ) );
    }
    public String getProcName()
    {
	return( GuidoObjectHelper.getProcName( this ) );
    }
    public String getType_2() {
	return( GuidoObjectHelper.getType( this ) );
    }
    /**
     * The helper returns the label object that is stored; in a table the column header is
     * retranslated and revalidated so it shows the new text.
     */
    public void setGuidoLabel( String newLabel )
    {
	// Make sure to set the new label (if any) first.
	label = GuidoObjectHelper.setGuidoLabel( this,
		newLabel );
	// Since this can be used in a table need to keep the label
	// and header updated.
	if ( table != null ) {
	    table.applyTranslatedLabel( newLabel, this,
		    table.getColumn(this),
		    table.getColumnModel().getColumnIndex(this) );
	    table.revalidate();
	    table.getTableHeader().revalidate();
	}
    }
    public GuidoLabel getGuidoLabel() {
	return( label );
    }
    public String getLabelText() {
	return( GuidoObjectHelper.getLabelText( this ) );
    }
    public String getLabelMLTKey() {
	return( GuidoObjectHelper.getLabelMLTKey( this ) );
    }

    /**
     * All base-character sizing is kept by the sizer, which turns it into the preferred size.
     */
    public void setWidthBaseChar( double x )
    // --------------------------------------
    {
	sizer.setWidthBaseChar( x );
    }
    public double getWidthBaseChar() {
	return( sizer.getWidthBaseChar() );
    }
    public void setHeightBaseChar( double y ) {
	sizer.setHeightBaseChar( y );
    }
    public double getHeightBaseChar() {
	return( sizer.getHeightBaseChar() );
    }
    public Dimension getSuperPreferredSize()
    {
	return( super.getPreferredSize() );
    }
    /**
     * Minimum and maximum both equal the preferred size, so layouts keep the widget at the sizer's
     * size.
     */
    public Dimension getPreferredSize() {
	return( sizer.getPreferredSize() );
    }
    public Dimension getMinimumSize() {
	return( getPreferredSize() );
    }
    public Dimension getMaximumSize() {
	return( getPreferredSize() );
    }
    /**
     * setPreferredSize()
     *
     * Sets the size and marks the sizer as changed.
     *
     * @param d
     */
    public void setPreferredSize( Dimension d ) {
	// Marking the sizer lets an explicit size take effect on the next size request.
	super.setPreferredSize( d );
	sizer.setSizeChanged(true);
    }
    public void setFontStyle( String style ) {
	GuidoObjectHelper.setFontStyle( this, style );
    }
    public String getFontStyle() {
	return( GuidoObjectHelper.getFontStyle( this ) );
    }

    public String getLayoutConstraint() {
	// The cast requires a String constraint; any other stored type throws ClassCastException here.
	return( (String) layoutConstraint );
    }
    public void setLayoutConstraint( Object constraint ) {
	layoutConstraint = constraint;
    }

    /**
     * createToolTip()
     *
     * Called when the mouse moves over the widget.
     *
     * @return tip to display.
     */
    public JToolTip createToolTip() {
	return( GuidoObjectHelper.createToolTip( this ) );
    }
    /**
     * getToolTipLocation()
     *
     * Used by the hover help system.
     *
     */
    public Point getToolTipLocation( MouseEvent me ) {
	return( GuidoObjectHelper.getToolTipLocation( this, me ) );
    }
    public String getToolTipText() {
	return( GuidoObjectHelper.getToolTipText( this,
		super.getToolTipText() ) );
    }
    /**
     * getToolTipText()
     *
     * Same text as getToolTipText() regardless of the mouse position.
     *
     */
    public String getToolTipText( MouseEvent me ) {
	// The mouse event is ignored, so the tip is the same anywhere over the widget.
	return( GuidoObjectHelper.getToolTipText( this,
		super.getToolTipText() ) );
    }
    public void setInputAllowed( boolean b ) {
	GuidoObjectHelper.setInputAllowed( this, b );
    }
    public boolean isInputAllowed() {
	return( GuidoObjectHelper.isInputAllowed( this ) );
    }

    /******************************************************************
     ******************************************************************
     ****************** DEPENDENCY DIAGRAMS ***************************
     ******************************************************************
     ******************************************************************
     */

    /**
     * setDependent()
     *
     * Adds listener to guido indicating that any changes require
     * this widget to be updated as well.
     *
     */
    public void setDependent( Object obj )
    // ------------------------------------
    {
	// Mark the dependency lists as initialized.
	if ( !dependentSet )
	    dependentSet = true;

	// Sanity
	if ( obj instanceof GuidoObject ) {
	    // The test is for GuidoObject but the cast needs a GuidoUIObject; obj's dependency
	    // listener is added to this widget's handler, so events fired by this widget reach obj.
	    addGuidoListener( ((GuidoUIObject)obj).getGuidoEventHandler().getGuidoDependencyListener() );
	}
    }

    /******************************************************************
     ******************************************************************
     ****************** LISTENERS *************************************
     ******************************************************************
     ******************************************************************
     */

    public void addGuidoListener( GuidoEventListener l ) {
	// These delegate to the handler built in addComponents.
	m_guido_event_handler.addGuidoListener( l );
    }
    public void removeGuidoListener( GuidoEventListener l ) {
	m_guido_event_handler.removeGuidoListener( l );
    }

    public void fireGuidoActionEvent( String type ) {
	m_guido_event_handler.fireGuidoActionEvent( type );
    }
    public void fireGuidoDependencyEvent() {
	m_guido_event_handler.fireGuidoDependencyEvent();
    }
    public void fireGuidoValidationEvent() {
	m_guido_event_handler.fireGuidoValidationEvent();
    }
    public GuidoEventHandler getGuidoEventHandler() {
	return( m_guido_event_handler );
    }

    /******************************************************************
     ******************************************************************
     ****************** COMMANDS, HEIRACHY etc ************************
     ******************************************************************
     ******************************************************************
     */

    /**
     * getAncestry()
     *
     * @return instance of the ancestry object.
     */
    public Ancestry getAncestry() {
	// Created on first request and reused afterwards.
	if ( ancestry == null )
	    ancestry = new GuidoAncestry( this );
	return( ancestry );
    }

    /**
     * guidoObjectCleanup()
     *
     * Frees up locally used resources.
     *
     */
    public void guidoObjectCleanup()
    {
	// The helper's cleanup runs first; the event handler is replaced by whatever its cleanup
	// returns.
	GuidoObjectHelper.guidoObjectCleanup( this );
	if( m_guido_event_handler != null )
	    m_guido_event_handler = m_guido_event_handler.cleanup();
    }

    /******************************************************************
     ******************************************************************
     ****************** TABLE CELL UI, ETC ****************************
     ******************************************************************
     ******************************************************************
     */

    // Implementation of GuidoTableCell

    public boolean isTableColumn()
    //----------------------------
    {
	return( table != null );
    }

    public void setAsTableColumn( GuidoTable table, int m_index )
    //------------------------------------------------------------------
    {
	// defaultValue is read before table is assigned, so it is the standalone value, or null if
	// input was not allowed at that moment.
	defaultValue = getCurrentValue();
	this.table = table;
	if (editor == null)
	    editor = new Editor();
	if (renderer == null)
	    renderer = new Renderer();
    }

    public GuidoTable getColumnsTable()
    //----------------------------------
    {
	return table;
    }

    public String getDefaultValue()
    //----------------------------
    {
	return defaultValue;
    }

    public void setDefaultValue( String value )
    //-----------------------------------------
    {
	defaultValue = value;
    }

    public TableCellEditor getTableCellEditor()
    //-----------------------------------------
    {
	return editor;
    }

    public TableCellRenderer getTableCellRenderer()
    //---------------------------------------------
    {
	return renderer;
    }

    public void setCurrentValue( int row, String newValue )
    //------------------------------------------------------------------
    {
	// The value handed to the helper is newValue as given.
	String trueValue = getDefaultValue() + "|" + newValue;
	GuidoTableCellHelper.setCurrentValue( this, row, newValue );
    }

    public void setCurrentValueRelative( int row, String newVal )
    //-----------------------------------------------------------------------
    {
	String trueValue = getDefaultValue() + "|" + newVal;
	GuidoTableCellHelper.setCurrentValueRelative( this, row, newVal );
    }

    public String getCurrentValue( int row )
    //--------------------------------------
    {
	return( GuidoTableCellHelper.getCurrentValue( this, row ) );
    }
    public String getCurrentValueRelative( int row )
    //----------------------------------------------
    {
	return ( GuidoTableCellHelper.getCurrentValueRelative( this, row ) );
    }

    public boolean isInputAllowed( int rowIndex )
    {
	return( GuidoTableCellHelper.isInputAllowed( this, rowIndex ) );
    }
    public boolean isInputAllowedRelative( int offsetRowIndex ) {
	return( GuidoTableCellHelper.isInputAllowedRelative( this, offsetRowIndex ) );
    }
    public void setInputAllowed( int rowIndex, boolean isEnabled ) {
	GuidoTableCellHelper.setInputAllowed( this, rowIndex, isEnabled );
    }
    public void setInputAllowedRelative( int offsetRowIndex, boolean isEnabled ) {
	GuidoTableCellHelper.setInputAllowedRelative( this, offsetRowIndex, isEnabled );
    }
    /**
     * Forwards key events to the table when used as a table column.
     */
    public void processKeyEvent(KeyEvent event) {
	// As a column, keys go to the table; standalone they go to reallyProcessKeyEvent, which does
	// nothing here, so the superclass key handling is not reached.
	if (table != null) {
	    table.processKeyEvent(event);
	} else
	    reallyProcessKeyEvent(event);
    }

    /**
     * Here so that subclasses can process keyEvents properly.
     *
     */
    public void reallyProcessKeyEvent(KeyEvent event) {
    }

    public void readConfig( BufferedReader in ) throws IOException {
    }

    /**
     * Only the label is written; readConfig reads nothing back.
     */
    public void writeConfig( PrintWriter out, int indent ) throws IOException {
	Guido.debug( this, "writeConfig: " + this );
	GuidoConfigTools.printlnDQ( out, indent, "-label", getLabelText() );
    }

    /******************************************************************
     ******************************************************************
     ****************** TABLE CELL RENDERER AND EDITOR ****************
     ******************************************************************
     ******************************************************************
     */

    class Editor
    implements GuidoTableCellEditor
    {
	/**
	 * Keeps this editor's CellEditorListeners; the ChangeEvent below is created on first need and
	 * reused.
	 */
	protected EventListenerList listenerList = new EventListenerList();
	protected transient ChangeEvent changeEvent = null;

	//Implementation of TableCellEditor

	public Component getTableCellEditorComponent( JTable table,
		Object value,
		boolean isSelected,
		int row,
		int column )
	//-----------------------------------------------------
	{
	    // The outer widget itself is the editing component: it loads the cell value or the column
	    // default, takes the table's focus colours and shows the popup so the properties dialog
	    // can be opened.
	    if (value == null)
		setTextValue(getDefaultValue());
	    else
		setTextValue((String)value);
	    setBorder( BorderFactory.createLoweredBevelBorder());
	    setOpaque( true );
	    setBackground(UIManager.getColor("Table.focusCellBackground"));
	    setForeground(UIManager.getColor("Table.focusCellForeground"));
	    showPopup();
	    return TextStyles.this;

	}

	//Implementation of GuidoTableCellEditor

	public void setCellEditorValue( String newValue ) {
	    setTextValue( newValue );
	}

	//Implementation of CellEditor

	public Object getCellEditorValue() {
	    // Returned in whichever form setTextValue last parsed.
	    return getTextValue();
	}

	public boolean isCellEditable( EventObject event ) {
	    return true;
	}

	/**
	 * EventListenerList stores pairs of class and listener, so the loop steps by two from the end
	 * and calls listeners in reverse order of registration.
	 */
	public boolean stopCellEditing() {
	    hidePopup();
	    Object[] listeners = listenerList.getListenerList();
	    for (int i = listeners.length - 2; i >= 0; i -=2) {
		if (listeners[i] == CellEditorListener.class) {
		    if (changeEvent == null)
			changeEvent = new ChangeEvent(this);
		    ((CellEditorListener)listeners[i+1]).editingStopped(changeEvent);
		}
	    }
	    return true;
	}

	/**
	 * Same walk as stopCellEditing but reporting a cancel; the popup is hidden first.
	 */
	public void cancelCellEditing() {
	    Object[] listeners = listenerList.getListenerList();
	    hidePopup();
	    for (int i = listeners.length - 2; i >= 0; i -=2) {
		if (listeners[i] == CellEditorListener.class) {
		    if (changeEvent == null)
			changeEvent = new ChangeEvent(this);
		    ((CellEditorListener)listeners[i+1]).editingCanceled(changeEvent);
		}
	    }
	}

	/**
	 * Selecting the cell opens the popup as well.
	 */
	public boolean shouldSelectCell( EventObject anEvent ) {
	    showPopup();
	    return true;
	}

	public void addCellEditorListener( CellEditorListener l ) {
	    listenerList.add(CellEditorListener.class, l);
	}
	public void removeCellEditorListener( CellEditorListener l ) {
	    listenerList.remove(CellEditorListener.class, l);
	}
    }

    /**
     * A separate TextStyles instance, so painting cells never changes the editing widget; its own
     * table field stays null, so setCurrentValue below goes straight to setTextValue.
     */
    protected class Renderer extends TextStyles implements TableCellRenderer {

	public Renderer() {
	    super();
	}
	public Component getTableCellRendererComponent( JTable table,
		Object value,
		boolean isSelected,
		boolean hasFocus,
		int row,
		int column )
	// ---------------------------------------------------------------
	{
	    // The view column is mapped to the model column before asking the model whether the cell
	    // is enabled; the row index is passed unchanged.
	    column = table.convertColumnIndexToModel(column);
	    if (value == null)
		setCurrentValue(TextStyles.this.getDefaultValue());
	    else
		setCurrentValue(value.toString());
	    // Enabled cells are drawn transparent on the table background and disabled ones opaque
	    // light gray; paintComponent still fills its rectangle with this background.
	    if ( ((GuidoTable)table).getGuidoTableModel().isCellEnabled( row, column ) ) {
		setOpaque( false );
		setBackground( table.getBackground() );
	    }
	    else {
		setOpaque( true );
		setBackground( Color.lightGray );
	    }
	    return this;
	}

    }

    /**
     * Switches between two combo boxes by the action command's number: 0 to 2 show c1 and hide c2,
     * 3 and 4 do the reverse, other numbers do nothing, and a non-numeric command throws
     * NumberFormatException.
     */
    class RadioButtonActionListener
    implements ActionListener
    {
	JComboBox c1 = null;
	JComboBox c2 = null;

	RadioButtonActionListener(JComboBox c1, JComboBox c2) {
	    this.c1 = c1;
	    this.c2 = c2;
	}

	public void actionPerformed(ActionEvent e) {
	    int i = new Integer(e.getActionCommand()).intValue();

	    switch(i){
	    case 0:
	    case 1:
	    case 2:
		c1.setVisible(true);
	    c2.setVisible(false);
	    c2.repaint();
	    c1.repaint();
	    break;
	    case 3:
	    case 4:
		c1.setVisible(false);
	    c2.setVisible(true);
	    c2.repaint();
	    c1.repaint();
	    break;
	    default:
		break;
	    }
	    return;
	}
    }

    /**
     * Lists each entry by its toString text with the look-and-feel combo box colours; a null entry
     * throws NullPointerException.
     */
    class FontCellRenderer
    extends GuidoLabel
    implements ListCellRenderer
    {
	public FontCellRenderer() {
	    super();
	    setOpaque(true);
	}
	public Component getListCellRendererComponent(JList listbox, Object value, int index, boolean isSelected, boolean cellHasFocus) {
	    setIcon(null);
	    setText(value.toString());
	    if (isSelected) {
		setBackground(UIManager.getColor("ComboBox.selectionBackground"));
		setForeground(UIManager.getColor("ComboBox.selectionForeground"));
	    }
	    else {
		setBackground(UIManager.getColor("ComboBox.background"));
		setForeground(UIManager.getColor("ComboBox.foreground"));
	    }
	    return this;
	}
    }

    /******************************************************************
     ******************************************************************
     ****************** INTERNAL **************************************
     ******************************************************************
     ******************************************************************
     */

    private void showValueList(String units) {
	// The old items are removed first, so the list holds only the preset set for the given units.
	if (units.equals("pt") || units.equals("px")) {
	    cboxValueList.removeAllItems();
	    for (int i=0; i<ABSOLUTE_LIST.length; i++)
		cboxValueList.addItem(ABSOLUTE_LIST[i]);
	}
	else {
	    cboxValueList.removeAllItems();
	    for (int i=0; i<RELATIVE_LIST.length; i++)
		cboxValueList.addItem(RELATIVE_LIST[i]);
	}
    }

    /**
     * Draws the font name in that font at the current font size, then below it the size and units
     * in a 10-point font; neither super.paintComponent nor the border is painted here.
     */
    protected void paintComponent( Graphics g )
    {
	Graphics2D g2 = (Graphics2D)g;
	Font currentFont = g2.getFont();
	if ( getBackground() != null ) {
	    g2.setColor(getBackground());
	    g2.fillRect(0,0,SIZE_W,SIZE_H);
	}

	int iconHeight = 0;
	g2.setFont(new Font(textFont, Font.PLAIN, currentFont.getSize()));
	g2.setColor(Color.black);
	// The first line's full height places the second line's baseline beneath it.
	iconHeight = g2.getFontMetrics(g2.getFont()).getMaxDescent() + g2.getFontMetrics(g2.getFont()).getMaxAscent();
	g2.drawString(textFont, 5, g2.getFontMetrics(g2.getFont()).getMaxAscent()+1);

	g2.setColor(Color.black);
	g2.setFont( currentFont.deriveFont( Font.PLAIN, 10 ) );
	int systemFontHeight = g2.getFontMetrics(g2.getFont()).getMaxDescent() + g2.getFontMetrics(g2.getFont()).getMaxAscent();
	String size_str;
	String units = getSizeUnits();
	if ( units.equals("px") || units.equals("pt"))
	    size_str = Long.toString( Math.round( getTextSize() ) );
	else
	{
	    // Unlike the dialog, this uses the default locale, so 0.02 may show as "0.020" or, with a
	    // comma decimal locale, as "0,020".
	    NumberFormat nf = NumberFormat.getInstance();
	    nf.setMinimumFractionDigits( 3 );
	    nf.setMaximumFractionDigits( 3 );
	    size_str = nf.format( getTextSize() );
	}
	g2.drawString( " " + size_str + " " + units,
		5, iconHeight + g2.getFontMetrics(g2.getFont()).getMaxAscent()+1 );
	// The original font is restored for later painting.
	g2.setFont(currentFont);
    }

    /**
     * Converts a 2D direction vector to an angle in whole degrees.
     */
    private double vectorToAngle(float v[])
    {
	// atan(y/x) only covers -90 to 90 degrees, so the quadrant tests shift it: (1, 1) gives 45,
	// (-1, 1) gives -45 + 180 = 135, (-1, -1) gives 45 - 180 = -135.
	double angle = 0.0;
	float x = v[0];
	float y = v[1];
	double arcTanXY = Math.atan(y/x);
	if ((x<0) && (y<0))
	    angle = arcTanXY - Math.PI;
	else if ((x>0) && (y>0))
	    angle = arcTanXY;
	else if ((x<0) && (y>0))
	    angle = Math.PI + arcTanXY;
	else if ((x>0) && (y<0))
	    angle = arcTanXY;
	else if ((x==0) && (y<0))
	    angle = -Math.PI/2;
	else if ((x==0) && (y>0))
	    angle = Math.PI/2;
	else if ((x<0) && (y==0))
	    angle = Math.PI;
	// Flooring keeps whole degrees, e.g. (2, 1) gives 26.56 and then 26.0; vectors on the positive
	// x axis and (0, 0) keep angle 0.
	return Math.floor(Math.toDegrees(angle));
    }

    /**
     * Converts an angle in degrees to a text path vector.
     */
    private float[] angleToPath(double ang)
    {
	// smidgen is the tolerance for matching axis angles; the loops fold the angle into about -180
	// to 180, e.g. 270 becomes -90 and 180 becomes -180.
	double smidgen = 0.0001;
	float[] v = new float[3];
	float x = 0;
	float y = 0;
	// Map the angle to within a range:
	// -180 > angle < 180
	double angle = ang;
	while ( angle < -180.0 + smidgen )
	    angle += 360.0;
	while ( angle > 180.0 - smidgen )
	    angle -= 360.0;
	double lookupAngle = angle;

	// Positive angles.
	if ( lookupAngle > smidgen &&
		lookupAngle < 90.0 - smidgen ) {
	    x = 1;
	    // The unfolded angle differs from lookupAngle by whole turns, and tan repeats every 180
	    // degrees, so y is the same, e.g. 45 gives (1, 1).
	    y = (float)Math.tan( Math.toRadians(ang) );
	}
	// Special case, on +ve X axis.
	else if ( Math.abs(lookupAngle) < smidgen ) {
	    x = 1;
	    y = 0;
	}
	else if ( lookupAngle > 90.0 + smidgen &&
		lookupAngle < 180.0 - smidgen ) {
	    x = -1;
	    // Dividing by x = -1 keeps the vector in the left half-plane, e.g. 135 gives tan = -1, so
	    // y = 1 and the vector is (-1, 1).
	    y = (float)Math.tan( Math.toRadians(lookupAngle) ) / x;
	}
	// On Y axis +ve
	else if ( Math.abs(lookupAngle - 90.0) < smidgen ) {
	    x = 0;
	    y = 1;
	}
	else if ( lookupAngle < -90.0 - smidgen &&
		lookupAngle > -180.0 + smidgen ) {
	    x = -1;
	    // For example -135 gives tan = 1, so y = -1 and the vector is (-1, -1).
	    y = (float)Math.tan( Math.toRadians(lookupAngle) ) / x;
	}
	// On X axis -ve (two cases)
	else if ( Math.abs(lookupAngle - 180.0) < smidgen ) {
	    x = -1;
	    y = 0;
	}
	else if ( Math.abs(lookupAngle + 180.0) < smidgen ) {
	    x = -1;
	    y = 0;
	}
	else if ( lookupAngle < -smidgen &&
		lookupAngle > -90.0 + smidgen ) {
	    x = 1;
	    y = (float)Math.tan( Math.toRadians(ang) );
	}
	// On Y axis -ve
	else if ( Math.abs(lookupAngle + 90.0) < smidgen ) {
	    x = 0;
	    y = -1;
	}
	else {
	    // Angles falling between the tolerance bands give the zero vector.
	    x = 0;
	    y = 0;
	}
	v[0]=x;
	v[1]=y;
	v[2]=0;
	// z is always 0, so the path stays in the x-y plane.
	return v;
    }

    private void createComponents()
    // -----------------------------
    {
	// Goes through the overridden setPreferredSize, which also marks the sizer changed.
	setPreferredSize( new Dimension( SIZE_W, SIZE_H ) );

	// Defaults: the client's default font, size 0.02 in "sru" (index 1), no slant and the +x
	// direction.
	setTextFont( ClientManager.getStringConstant("SSI_DEFAULT_FONT") );
	setTextSize( 0.02 );
	setSizeUnits( UNITS_LIST[1] );
	setSlant( 0 );
	setOrientation( 1, 0, 0 );

	// Right-click popup menu.
	if ( pop == null )
	{
	    pop = new JPopupMenu();

	    // The popup holds a single item that sends its action to this widget, whose
	    // actionPerformed opens the properties dialog.
	    GuidoMenuItem mi = new GuidoMenuItem();
	    mi.setGuidoLabel( EDIT_LABEL );
	    mi.addActionListener( (ActionListener)this );
	    pop.add(mi);
	}
    }

    private void addComponents()
    // --------------------------
    {
	// Event handling and validation.
	m_guido_event_handler = new GuidoEventHandler( this );
	// The event handler and validation must exist before any listener or validation method is
	// called.
	m_guido_validation = new GuidoValidation( this );
    }

    private void setupComponents()
    // ----------------------------
    {
	// General, initialise variables.
	label = null;
	// Resets the label and dependency flag and marks the widget valid.
	dependentSet = false;

	// Validation.
	validated = true;
    }

    /**
     * Free-form per-widget properties: a put replaces an earlier value for the same key, and a
     * missing key returns null.
     */
    private Map<String, Object> guido_properties = new HashMap<String, Object>();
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
