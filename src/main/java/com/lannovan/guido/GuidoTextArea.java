/*
 * Swing text area that Tcl scripts create, drive and query, linked to a Guido form and to
 * server-side defaults. Tcl calls arrive in cmdProc, which hands them to a chain of shared helpers
 * and then to this class's own four methods. Value changes go through setCurrentValue and are
 * reported to dependents through the shared GuidoEventHandler. A right click records the selection
 * and text split in public fields, and the focus listener reads them back to restore the caret.
 * Sizing is handed to a GuidoLazySizer, which is the source of the preferred, minimum and maximum
 * sizes.
 */
package com.lannovan.guido;

import com.lannovan.client.ClientManager;
import com.lannovan.client.ExecServerFunction;
import com.lannovan.data.DataBuffer;
import com.lannovan.gui.Messager;
import com.lannovan.util.StringUtils;
import com.lannovan.util.TimedOutException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JTextArea;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 *  A Guido text area widget, scriptable from Tcl
 */
public class GuidoTextArea extends JTextArea
    implements Command, GuidoWidget, GuidoLegacyCallbackWidget, Configurable, LazySized, GuidoSettable
{
    /**
     *  Sets the field to the last value saved for it by the defaults manager
     */
    public String setToLastValue(){
	// Stays empty when no buffer is made, the server gives no "last_0" entry or the call times
	// out, so callers get "" and the text is unchanged in those cases.
	String list_item = "";
	// The buffer carries the form's function and form keys plus this field's name, so the server
	// can look up values kept for this one field.
	DataBuffer buffer = createDefaultsManagerBuffer();
	if(buffer!=null){
	    try {
		// A timeout jumps straight to the empty catch, which skips the update and event below
		// while still reaching dispose.
		ExecServerFunction.exec( "GetLastValues", buffer );
		if(buffer.getStringValue("last_0")!=null){
		    list_item = buffer.getStringValue( "last_0" ).trim();

		    setCurrentValue( list_item );
		    // Fired only when a saved value was found, after the text has been set, so listeners
		    // see the new value.
		    fireGuidoActionEvent( "valueChanged" );
		}

	    } catch(TimedOutException except) {}
	    // Runs after both success and timeout, so every buffer made here is disposed exactly once.
	    buffer.dispose();
	}
	return list_item;
    }

    public void setToDefaultValue() {

	DataBuffer buffer = createDefaultsManagerBuffer();
	if(buffer!=null){
	    try {
		// Sends the present text along with the field keys so the server can pick a default.
		buffer.setStringValue("current_value", getCurrentValue());
		ExecServerFunction.exec( "GetFieldDefaultValue", buffer );

		String default_value = buffer.getStringValue( "default" ).trim();
		// A default of "APPLICATION" leaves the current text as it is; any other string replaces
		// it.
		if(default_value.compareTo("APPLICATION")!=0){
		    setCurrentValue( default_value );
                }

	    } catch(TimedOutException except) {}
	    buffer.dispose();
	}
    }
    
    // virtual method
    public void saveLastValue() {
	// A field whose input is not allowed saves "", because getCurrentValue returns "" in that
	// case.
	DataBuffer buffer = createDefaultsManagerBuffer();
	if(buffer!=null){
	    try {
		buffer.setStringValue("value", getCurrentValue());
		ExecServerFunction.exec( "SaveFormValue", buffer );
	    } catch(TimedOutException except) {}
	    buffer.dispose();
	}
    }
    

    /**
     * Caret position to restore on the next focus gain; -1 means none is pending, and then focus
     * gain selects all text.
     */
    public int force_caret_pos = -1;
    /**
     * Other end of the selection to restore with force_caret_pos; -1 means restore the caret alone
     * with no selection.
     */
    public int other_end = -1;
   
    /**
     * On a right click, remembers the selection and splits the text into head, selected text and tail
     * for the right click menu.
     */
    private void mousePressedMethod( MouseEvent e )
    {
	// Other buttons return at once, leaving the remembered positions and text pieces as they were.
	if ( !SwingUtilities.isRightMouseButton( e ) ) return;

	// The end is stored as the caret and the start as the other end, matching the select call in
	// focusGained.
	force_caret_pos = getSelectionEnd();
	other_end = getSelectionStart();

	// Min and max order the two ends, so the split below works whichever way the user dragged.
	int start = Math.min( getSelectionStart(), getSelectionEnd() );
	int end = Math.max( getSelectionStart(), getSelectionEnd() );

	if ( start != end ) {
	    // For "hello world" with 6 to 11 selected, head is "hello ", selectedText is "world" and
	    // tail is "".
	    head = getText().substring( 0, start );
	    selectedText = getText().substring( start, end );
	    tail = getText().substring( end );
	}
	else {
	    // With no selection the split falls at the caret: caret at 5 in "hello world" gives head
	    // "hello", tail " world" and selectedText "".
	    head = getText().substring( 0, getCaretPosition() );
	    tail = getText().substring( getCaretPosition() );
	    selectedText = "";
	}

    }// end mousePressedMethod()

    /**
     * Set by a right click press and left unchanged by any other input, so the values can be out
     * of date until the next right click.
     */
    public String selectedText;
    public String head;
    public String tail;

    /*
     * Shows the form's right click menu for this field.
     */
    private void mouseReleasedMethod( MouseEvent e ) {
	// The form is looked up each time rather than cached.
	String name = "";
	// May be null when the field is not inside a form, in which case no menu is shown.
	GuidoForm this_form = Guido.getForm( this );
        name = getName();

        // The menu is shown only while the field has focus and a right click press has stored a
        // caret position.
        if ( hasFocus() && force_caret_pos >= 0 && this_form != null )
	    this_form.mouseReleasedMethod( e, null, null, getToolTipText(), this, name );

    }// end mouseReleasedMethod()

    /**
     * Sets the value picked from the right click menu and drops any pending caret position.
     */
    public void setCurrentValueFromMenu( String value ){
        setCurrentValue( value );
	// Clearing the pending position means the next focus gain selects all of the new text instead
	// of restoring an older caret.
	force_caret_pos = -1;
    }// end setCurrentValueFromMenu()

    
    private GuidoLabel label = null;

    public GuidoObject getObject() { return GuidoObjectHelper.getObject( this ); }
    public String getProcName() { return GuidoObjectHelper.getProcName( this ); }
    public String getType_2() { return GuidoObjectHelper.getType( this ); }
    public void setGuidoLabel( String newLabel ) { label = GuidoObjectHelper.setGuidoLabel( this, newLabel ); }
    public GuidoLabel getGuidoLabel() { return label; }
    public String getLabelText() { return GuidoObjectHelper.getLabelText( this ); }
    public String getLabelMLTKey() { return GuidoObjectHelper.getLabelMLTKey( this ); }
  
    public GuidoTextArea () {
	
	// Must be created first, because getPreferredSize delegates to the sizer and is called a few
	// lines below.
	sizer = new GuidoLazySizer( this );
        m_widgetData = new GuidoWidgetData();

        setAlignmentX(0);
        setAlignmentY(0);
	// The maximum size reads the sizer's preferred size at construction time; getMaximumSize below
	// also returns the preferred size.
	setMaximumSize(getPreferredSize());
        dependentSet    = false;
        label        = null;
	translate = "none";
	validated = false;
	// The event handler and validation are built before the listeners are added, since the
	// listeners and setCurrentValue use them.
	guidoEventHandler = new GuidoEventHandler( this );
	validation = new GuidoValidation( this );

	addFocusListener( new FocusListener()
	    {
		public void focusGained( FocusEvent e ) {
		    try {
			// The caret is shown only while focused; focusLost hides it again.
			getCaret().setVisible( true );
			// restore the caret and selection remembered on a right click
			if ( force_caret_pos != -1 ) {
			    // setCaretPosition throws IllegalArgumentException when the stored position is
			    // beyond the current text, for example after the text got shorter; the catch then
			    // just clears the pending position.
			    setCaretPosition( force_caret_pos );

			    if ( other_end != -1 ) {
				// Called with the other end (the start) first and the caret (the end) second,
				// as stored by mousePressedMethod.
				select( other_end, force_caret_pos );
			    }
			    // Cleared after one use, so only the next focus gain restores this position.
			    force_caret_pos = -1;
			}
			else
			    selectAll();
		    }// end try
		    catch ( IllegalArgumentException x ) { force_caret_pos = -1; }
		    // show the field's help, or else the form's help
		    if ( Messager.getHelpDisplayed() && Guido.getForm( GuidoTextArea.this ) != null ) {
			// The form's tooltip is the default help text.
			String help = Guido.getForm( GuidoTextArea.this ).getToolTipText();

			// Unless the form is showing its own help, a non-empty field tooltip takes the place
			// of the form's text.
			if ( !Guido.getForm( GuidoTextArea.this ).isShowingFormHelp() ) {
			    String field_help = getToolTipText();
			    if ( field_help != null && field_help.length() > 0 ) help = field_help;
			}

			// Nothing is shown when neither tooltip has any text.
			if ( help != null && help.length() > 0 ) Messager.showHelp( help );
		    }
		}
		public void focusLost( FocusEvent e ) {
		    getCaret().setVisible( false );
		}
	    } );
	
	addComponentListener(new ComponentListener()
	    {
		public void componentResized( ComponentEvent e ) {
		    // Marks the sizer's size as changed and invalidates the component so the next layout
		    // pass takes the new size.
		    sizer.setSizeChanged( true );
		    invalidate();
		}
		public void componentMoved( ComponentEvent e ) {}
		public void componentShown( ComponentEvent e ) {}
		public void componentHidden( ComponentEvent e ) {}
	    } );
	
	addMouseListener( new MouseAdapter() {
		// Every press reaches the handler, which returns at once unless the right button is down.
		public void mousePressed( MouseEvent e ) { mousePressedMethod( e ); }
		// Only right-button releases are passed on, so other buttons never open the form's menu.
		public void mouseReleased( MouseEvent e ) {
		    if ( SwingUtilities.isRightMouseButton( e ) )
                mouseReleasedMethod( e );
		}
	    }// end new MouseAdapter()
	    );// end addMouseListener()
    }// end GuidoTextArea()
  
    public GuidoTextArea( Interp interp, String name, TclObject body ) throws TclException {

        // Runs the plain constructor first so the sizer, handler and listeners exist before the
        // helper handles the Tcl name and body.
        this();
        GuidoObjectHelper.jaclConstructor( this, interp, name, body );
      
    }// end GuidoTextArea() 

    /** 
     * See toString (below)
     */
    public String paramString() {
      // Only the name is included, so two fields with the same name print the same text.
      StringBuffer params = new StringBuffer();
      params.append( "name=" + getName() );

      return params.toString();
    }// end paramString()

    /**
     * Returns something like:
     *  (com.lannovan.guido.GuidoTextArea)[name=...]
     */
    public String toString() {
      StringBuffer details = new StringBuffer();
      // With paramString this gives "(com.lannovan.guido.GuidoTextArea)[name=notes]" for a field
      // named notes.
      details.append( "(" + this.getClass().getName() + ")" );
      details.append( "[" );
      details.append( paramString() );
      details.append( "]" );

      return details.toString();
    }// end toString() 
    
    /**
     * Created in the constructor and handed out by getWidgetData, not copied.
     */
    private GuidoWidgetData m_widgetData = null;
    
    /**
     * @see GuidoWidget
     */
    public GuidoWidgetData getWidgetData() { return m_widgetData; }
  
    /**
     *  Executed on any call to a method on this widget through Tcl.
     *  Text area methods are handled by processFieldMethods().
     */
    public void cmdProc( Interp interp, TclObject[] argv ) throws TclException {
      argv[0].toString();
      // argv[1] is the method name; argv[0] is the widget command, so any call needs at least two
      // words.
      String cmd      = argv[1].toString();

      // Each helper returns true when it handled the method; the first match wins, so a name
      // handled by an earlier helper never reaches processFieldMethods.
      if ( GuidoObjectHelper.processObjectMethods( interp, argv, this ) ) return;
      else if ( GuidoObjectHelper.processLegacyCallbackMethods( interp, argv, this ) ) return;
      else if ( GuidoWidgetHelper.processWidgetMethods( interp, argv, this ) )          return;
      else if ( GuidoWidgetHelper.processStandardValidationMethods( interp, argv, this) ) return;
      else if ( GuidoEventHandler.processCallbackMethods( interp, argv, this ) )        return;
      else if ( processFieldMethods( interp, argv ) )                                   return;
      else
          throw new GuidoUnknownMethodException( interp, "GuidoField", getName(), cmd);
      
    }// end cmdProc()

    /**
     * Handles only text area methods
     */
    boolean processFieldMethods( Interp interp, TclObject[] argv ) throws TclException {

	// Set to false only when none of the four names below match, which makes cmdProc throw its
	// unknown-method exception.
	boolean processStatus = true;
	
	argv[0].toString();
	String cmd      = argv[1].toString();

	// The argument counts include the object and method words, so each method here takes
	// argv.length minus two arguments.
	JTextArea t  = (JTextArea) this;
	
	if (cmd.equals( "setLineWrap" )) {
	    // setLineWrap takes exactly one argument, a boolean string read by Guido.stringToBoolean.
	    if ( argv.length != 3 )
		throw new GuidoInvalidSignatureException( interp, "setLineWrap", getType_2(), getName(), Guido.getMethodSignature( "setLineWrap" ) );	    
	    t.setLineWrap( Guido.stringToBoolean( interp, argv[2].toString()));
	}
	else if (cmd.equals( "setWrapStyleWord" )) {
	    if ( argv.length != 3 )
		throw new GuidoInvalidSignatureException( interp, "setWrapStyleWord", getType_2(), getName(), Guido.getMethodSignature( "setWrapStyleWord" ) );
	    t.setWrapStyleWord( Guido.stringToBoolean( interp, argv[2].toString()));
	}
	else if (cmd.equals( "setFontHighlight" )) {
	    // Five words means three colour arguments, for red, green and blue.
	    if ( argv.length != 5 )
		throw new GuidoInvalidSignatureException( interp, "setFontHighlight", getType_2(), getName(), Guido.getMethodSignature( "setFontHighlight" ) );
	    setFontHighlight( argv[2].toString(), argv[3].toString(), argv[4].toString() );
	}
	else if (cmd.equals( "setEditable" )) {
	    if ( argv.length != 3 )
		throw new GuidoInvalidSignatureException( interp, "setEditable", getType_2(), getName(), Guido.getMethodSignature( "setEditable" ) );
	    t.setEditable( Guido.stringToBoolean( interp, argv[2].toString()));
	}
        else
	    processStatus = false;
	
        // True tells cmdProc the call was handled here.
        return processStatus; 
    }// end processFieldMethods()
      
    // One of the Interface of Configurable, and implemented here.
    public void readConfig( BufferedReader in ) throws IOException {
	
	// Only writes a debug line; no state is read from the reader.
	Guido.debug( this, " readConfig " + this );
    }// end readConfig()
    

    // One of the Interface of Configurable, and implemented here.
    public void writeConfig( PrintWriter out, int indent ) throws IOException {

	// Only writes a debug line; nothing is written to the writer.
	Guido.debug( this, " writeConfig " + this );
    }// end writeConfig()

    protected GuidoLazySizer sizer;
    
    public void setWidthBaseChar( double x ) { sizer.setWidthBaseChar( x ); }
  
    public double getWidthBaseChar() { return sizer.getWidthBaseChar(); }
  
    public void setHeightBaseChar( double y ) { sizer.setHeightBaseChar( y ); }
  
    public double getHeightBaseChar() { return sizer.getHeightBaseChar(); }
    
    /**
     * Every size query goes through the sizer, so sizes given to the base class are not returned
     * here.
     */
    public Dimension getPreferredSize() { return sizer.getPreferredSize(); }
  
    public Dimension getSuperPreferredSize() {
	
	// Counting starts at 1 and the loop adds one per line, so the row count is one more than the
	// lines found.
	int num_rows = 1;
	int max_columns = 1;

	FontMetrics metrics = getFontMetrics( getFont() );
	int columnWidth   = metrics.charWidth( 'm' );
	int rowHeight  = metrics.getHeight();

	int width = 0;
	int height = 0;

	if ( getCurrentValue() != null ) {
	    // StringTokenizer skips empty tokens, so blank lines do not add rows.
	    StringTokenizer tokens = new StringTokenizer( getCurrentValue(), "\n" );
	    while ( tokens.hasMoreTokens() ) {
		num_rows++;
                int line_length = tokens.nextToken().length();
                if ( line_length > max_columns ) max_columns = line_length;
	    }

	    // For "ab\ncde" two lines give num_rows 3 and max_columns 3, so width is 4 'm' widths and
	    // height 4 line heights.
	    width  = (max_columns+1)*columnWidth;
	    height = (num_rows+1)*rowHeight;
	}
	else {
	    width  = getWidth()*columnWidth;
	    height = getHeight()*rowHeight;
	}
	
        return new Dimension( width, height );
    }// end getSuperPreferredSize()
    
    /**
     * Minimum, maximum and preferred sizes are all the same, so layout managers neither grow nor
     * shrink the field.
     */
    public Dimension getMinimumSize() { return getPreferredSize(); }
  
    public Dimension getMaximumSize() { return getPreferredSize(); }

    public void setPreferredSize( Dimension d ) {
      
	super.setPreferredSize( d );
	// Tells the sizer that a size was set directly.
	sizer.setSizeChanged( true );
    }// end setPreferredSize();

    public void setFontStyle( String style ) {
      GuidoObjectHelper.setFontStyle( this, style );
    }
    
    public String getFontStyle() {
      return GuidoObjectHelper.getFontStyle( this );
    }

    Object layoutConstraint = null;
    /**
     * The stored constraint is cast to String, so a non-String constraint throws
     * ClassCastException here.
     */
    public String getLayoutConstraint() { return ( String ) layoutConstraint; }
    public void setLayoutConstraint( Object constraint ) { layoutConstraint = constraint; }

    // Help balloon
    public JToolTip createToolTip()                { return GuidoObjectHelper.createToolTip( this ); }
    public Point getToolTipLocation( MouseEvent me ) { return GuidoObjectHelper.getToolTipLocation( this, me ); }
    public String getToolTipText() { return GuidoObjectHelper.getToolTipText( this, super.getToolTipText() ); }
    /**
     * The mouse event is not used; the result is the same as getToolTipText().
     */
    public String getToolTipText( MouseEvent me )  { return GuidoObjectHelper.getToolTipText( this, super.getToolTipText()); }
    
    public void setInputAllowed( boolean b ) { GuidoObjectHelper.setInputAllowed( this, b ); }
    public boolean isInputAllowed() { return GuidoObjectHelper.isInputAllowed( this ); }

    public void setCurrentValue( String v ) { 

        // a non-editable field puts the caret at the start when it next gains focus
        if ( !isEditable() ) {
            // A read-only field places the caret at the start with no selection when it next gains
            // focus, instead of selecting all.
            force_caret_pos = 0;
            other_end = -1;
        }

        // Equal text does nothing, so repeated calls with the same value fire no dependency event.
        if ( StringUtils.equals( getText(), v ) == false ) {
		setText( v );
		// When a document listener was added by setDependent, setText itself fires dependency
		// events too, so dependents can hear of one change more than once.
		fireGuidoDependencyEvent();
	    }
    }// end setCurrentValue()
    
    public String getCurrentValue() { 
	// When input is not allowed the value reads as "", which is what is validated and saved.
	if ( isInputAllowed() ) 
	    return getText();
	else
	    return "";
    }// end getCurrentValue()
    
    private boolean validated = false;
    
    public void setValidated( boolean flag ) { validated = flag; }
    
    public boolean isValidated() { return validated; }
    
    /**
     * Ensures setDependent adds the document listener once, however many dependents are added.
     */
    private boolean dependentSet = false;
    
    class FieldDocumentListener implements DocumentListener {
	
	/**
	 * Every edit, including typing and setText, tells dependents to refresh.
	 */
	public void insertUpdate(DocumentEvent e) { fireGuidoDependencyEvent(); }
	public void removeUpdate(DocumentEvent e) { fireGuidoDependencyEvent(); }
	public void changedUpdate(DocumentEvent e){ fireGuidoDependencyEvent(); }
    }
  
    public void setDependent( Object object ) {
      
	if ( !dependentSet ) {
	    // Attached on the first call only, so later dependents share this one listener.
	    getDocument().addDocumentListener( new FieldDocumentListener() );
	    dependentSet = true;
	}
	if ( object instanceof GuidoObject ) 	    
	    addGuidoListener(( (GuidoUIObject)object ).getGuidoEventHandler().getGuidoDependencyListener());
    }// end setDependent()
    
    private GuidoEventHandler guidoEventHandler = null;
    
    public void addGuidoListener( GuidoEventListener l ) { guidoEventHandler.addGuidoListener( l ); }

    public void removeGuidoListener( GuidoEventListener l ){ guidoEventHandler.removeGuidoListener( l ); }

    public void fireGuidoActionEvent( String actionCommand ) { guidoEventHandler.fireGuidoActionEvent( actionCommand ); }

    public void fireGuidoDependencyEvent() { guidoEventHandler.fireGuidoDependencyEvent(); }
  
    public void fireGuidoValidationEvent() { guidoEventHandler.fireGuidoValidationEvent(); }

    public GuidoEventHandler getGuidoEventHandler() { return guidoEventHandler; }
    
    private GuidoAncestry ancestry = null;

    public com.lannovan.guido.Ancestry getAncestry() { 

	// Made on first request and reused after that.
	if ( ancestry == null )
	  ancestry = new GuidoAncestry( this );
	return ancestry;
    }// end getAncestry()

    public GuidoValidation getValidation() { return validation; }
    
    private GuidoValidation validation = null;
    
    public boolean isGuidoValid() {

	// A field whose input is not allowed counts as valid without running validation.
	if ( isInputAllowed() ) {

	    if ( getValidation().validate( getCurrentValue() ) )
		setValidated( validated );

	    // The result is the stored validated flag.
	    return validated; 
	}

	return true;
    }

    public void guidoObjectCleanup() { 
      
	// The handler is cleaned up after the helper, and the null check keeps a second cleanup from
	// failing when the field was already cleaned up.
	GuidoObjectHelper.guidoObjectCleanup( this );
	
	if ( guidoEventHandler != null )
	    guidoEventHandler = guidoEventHandler.cleanup();
      
    }
  
    // One of the interface of GuidoLegacyCallbackWidget, implemented here.
    private boolean legacyAction = false;
    
    public void setLegacyAction( boolean flag ) { legacyAction = flag; }
    
    public boolean getLegacyAction() { return legacyAction; }
    
    private boolean legacyDependency = false;
    
    public void setLegacyDependency( boolean flag ) { legacyDependency = flag; }
    
    public boolean getLegacyDependency() { return legacyDependency; }
    
    private boolean legacyValidation = false;
    
    public void setLegacyValidation( boolean flag ) { legacyValidation = flag; }
    
    public boolean getLegacyValidation() { return legacyValidation; } 
    
    private boolean legacyFocusGainedAction = false;
    
    public void setLegacyFocusGainedAction( boolean flag ) { legacyFocusGainedAction = flag; }
    
    public boolean getLegacyFocusGainedAction() { return legacyFocusGainedAction; }
    
    private boolean legacyFocusLostAction = false;
    
    public void setLegacyFocusLostAction( boolean flag ) { legacyFocusLostAction = flag; }
    
    public boolean getLegacyFocusLostAction() { return legacyFocusLostAction; }
    
    private String fileAccessMode = null;

    private String translate = null;
    
    /**
     *  Sets the foreground colour of the field from red, green and blue strings
     */
    public void setFontHighlight( String r, String g, String b ) {

	// Integer.valueOf throws NumberFormatException for non-numeric text and Color throws
	// IllegalArgumentException outside 0 to 255; "255","0","0" gives red.
	setForeground( new Color( Integer.valueOf( r ).intValue(), Integer.valueOf( g ).intValue(), Integer.valueOf( b ).intValue() ) );
	
    }// end setFontHighlight()

    /**
     * Creates the DataBuffer passed to the defaults manager server functions for this field
     */
    private DataBuffer createDefaultsManagerBuffer(){
	String name = "";
	// The factory may return null, and then callers skip the server call.
	DataBuffer buffer = ClientManager.getDataBufferFactory().create();
	if (buffer != null ){
	    GuidoForm thisForm = Guido.getForm(this);
	    // Reads keys from the field's form, so the field must be inside a form when any defaults
	    // method is called.
	    buffer.setStringValue( "function_name", thisForm.getDefaultsFunctionKey());
	    buffer.setStringValue( "form_name",thisForm.getDefaultsFormKey());
	    buffer.setStringValue( "field_name", getName());
	    // The table entry is always empty for this field.
	    buffer.setStringValue( "table", "" );
	}

	// The caller owns the buffer and must dispose of it.
	return buffer;
    }// end createDefaultsManagerBuffer()

    /**
     * Don't allow a tab char to be input; focus moves to the next
     * widget in tab order instead.
     */
    protected void processKeyEvent(KeyEvent event)
    {
	    // Key events whose code is VK_TAB are dropped; every other event goes to the normal text
	    // area handling.
	    if (event.getKeyCode() == KeyEvent.VK_TAB)
	  	{
    	    // the focus traversal policy will already have dealt with this
	  	}
        else
        {
            super.processKeyEvent(event);
        }
    }

    /*
     * Arbitrary key-value properties attached to this widget.
     */
    private Map<String, Object> guido_properties = new HashMap<>();

    public void setGuidoProperty( String key, Object value ) {

        // A second put with the same key replaces the earlier value.
        guido_properties.put( key, value );
    }// end setGuidoProperty()

    /**
     * Returns null when no value is stored under the key.
     */
    public Object getGuidoProperty( String key ) { return guido_properties.get( key ); }

    /**
     * Removes every property set through setGuidoProperty.
     */
    public void clearGuidoProperties() { guido_properties.clear(); }

}// end class GuidoTextArea
