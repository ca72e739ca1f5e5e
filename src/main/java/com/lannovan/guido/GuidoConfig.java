package com.lannovan.guido;

import com.lannovan.client.ClientManager;
import com.lannovan.data.DataBuffer;
import com.lannovan.gui.Messager;
import com.lannovan.gui.SwingTools;
import com.lannovan.mlt.Language;
import com.lannovan.util.StringUtils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JToolTip;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;
import tcl.lang.TclString;

/**
 * GuidoConfig - wraps Configuration settings within Guido.
 */
public class GuidoConfig implements Command, GuidoContainer, Configurable {
    public static final String LIST_STDOUT = "stdout";
    public static final String LIST_STDERR = "stderr";

    private GuidoEventHandler guidoEventHandler = null;
    private boolean dependentSet;
    private GuidoAncestry ancestry = null;
    private String name = null;
    private boolean isEnabled = true;

    /** constructor */
    public GuidoConfig() {
	// Registers as current even with a null name; such a config equals no other config.
	this(null);
    }

    /** constructor */
    public GuidoConfig( String name ) {
	super();
	this.name = name;

	// The event handler and ancestry are built before registering with the manager, so the manager
	// never holds a half-built config.
	guidoEventHandler = new GuidoEventHandler( this );
	ancestry = new GuidoConfigAncestry( this );

	GuidoConfigManager mgr = GuidoConfigManager.getInstance();
	mgr.add( this );
	// The most recently constructed config becomes the current one.
	mgr.setCurrent( this );
    }

    /** constructor */
    public GuidoConfig( Interp interp, String name, TclObject body )
        throws TclException {
	this( name );

	// The interpreter is attached before the body runs, so events fired while the body is
	// evaluated can reach it.
	guidoEventHandler.setInterp( interp );

	// Registers the proc name as a Tcl command, so "$name method args" dispatches to cmdProc; the
	// variable named by name holds that proc name.
	interp.createCommand( getProcName(), this );
	interp.setVar( name, TclString.newInstance( getProcName() ), 0 );

	((GuidoInterp) interp).pushCurrentAncestor( this );
	((GuidoInterp) interp).pushCurrentObject( this );

	// This config is pushed as both ancestor and current object first, so anything the body
	// defines attaches to it. The pops undo the pushes in reverse order.
	try {
	    interp.eval( body, 0 );
	} finally {
	    ((GuidoInterp) interp).popCurrentObject();
	    ((GuidoInterp) interp).popCurrentAncestor();
	}
    }

    public void setName( String name ) {
	this.name = name;
    }

    public String getName() {
	return name;
    }

    /** Return a string representation of this object. */
    public String toString() {
	// Produces text such as "(com.lannovan.guido.GuidoConfig)[name=cfg,ancestor=...]".
	StringBuffer details = new StringBuffer();

	details.append( "(" + getClass().getName() + ")" );
	details.append( "[" );
	details.append( paramString() );
        details.append( "]" );

        return details.toString();
    }

    /** Return a string of parameters for this object. */
    public String paramString() {
        StringBuffer params = new StringBuffer();

        params.append( "name=" + getName() );
        params.append( ",ancestor=" + getAncestry().getAncestor() );
        // The child part appears only when there are children, as ",childCount=2,children=(a, b)",
        // with no separator after the last name.
        if( getAncestry().getChildCount() > 0 ) {
            params.append( ",childCount=" + getAncestry().getChildCount() );
            params.append( ",children=(" );
            Enumeration childEnum = getAncestry().getChildEnum();
            while( childEnum.hasMoreElements() ) {
                GuidoObject child = (GuidoObject) childEnum.nextElement();
                params.append( child.getName() );
                if( childEnum.hasMoreElements() ) {
                    params.append( ", " );
                }
            }
            params.append( ")" );
        }

        return params.toString();
    }

    /** Return true if objects are equivalent in value. */
    public boolean equals( Object that ) {
	// Equality is by name only. A config whose name is null equals nothing, not even itself.
	boolean result = false;

	// if specified object isn't null and belongs to same class..
	if ((that != null) && (that instanceof GuidoConfig)) {
	    /*
	     * ..then compare the name of this object to the specified
	     * object
	     */
	    String thisName = getName();

	    // if this object's name isn't null
	    if (thisName != null) {

		// cast specified object to same class
		GuidoConfig thatConfig = (GuidoConfig) that;

		// compare the name of this object to the specified object
		result = thisName.equals( thatConfig.getName() );
	    }
	}

	return result;
    }

    /**
     * Save Configuration
     *
     * @param name Name of file to save to
     */
    public synchronized void save(String name) throws IOException {
	// FileWriter replaces any existing file of that name, and the true flag flushes on every
	// println.
	PrintWriter out = new PrintWriter( new FileWriter( name ), true );

	getAncestry().save( out );

	out.close();
    }

    /**
     * Save Configuration to a string.
     */
    public synchronized String saveToString() throws IOException {
	String result = null;

	CharArrayWriter caw = new CharArrayWriter();
	PrintWriter out = new PrintWriter( caw, true );

	getAncestry().save( out );

	// Closing flushes anything written with print and no trailing newline, so it must come before
	// caw.toString() or the tail of the text could be missing.
	out.close();

	result = caw.toString();

	return result;
    }

    /**
     * List current Configuration to stdout
     */
    public synchronized void list() throws IOException {
	list( LIST_STDOUT );
    }

    /**
     * List current Configuration to <code>name</code>, either
     * stdout or stderr.
     *
     * @param name Name of stream to list to.
     */
    public synchronized void list(String name) throws IOException {
	// System.out is the fallback, so a null name or any name other than "stdout" or "stderr" (case
	// ignored) lists to standard output.
	PrintStream ps = System.out;

	if( name != null ) {
	    if( name.equalsIgnoreCase( LIST_STDOUT ) ) {
		ps = System.out;
	    } else if( name.equalsIgnoreCase( LIST_STDERR ) ) {
		ps = System.err;
	    }
	}

	if( ps != null ) {
	    PrintWriter out = new PrintWriter(new OutputStreamWriter(ps), true);

	    getAncestry().save( out );

	    out.flush();
	}
    }

    /**
     * Command procedure
     */
    public void cmdProc(Interp interp, TclObject[] argv) throws TclException {
	// argv[0] is the command word and argv[1] the method word, so at least one word must follow
	// the command.
	String name0 = argv[0].toString();
	String name1 = argv[1].toString();     // method

	// processConfigMethods returns false only for an unknown method, after it has already printed
	// a warning naming it.
	if( processConfigMethods( interp, argv ) )
	    return;

	throw new GuidoUnknownMethodException( interp, "GuidoConfig", getName(),
	    name1 );
    }

    /**
     * Read configuration information
     */
    public void readConfig( BufferedReader in ) throws IOException {
    }

    /**
     * Write configuration information
     */
    public void writeConfig( PrintWriter out, int indent ) throws IOException {
	// Each setting is written as one option line at the given indent. Most flags are "on"/"off",
	// but -use_report_dialog is "true"/"false"; the Tcl set methods accept both "on" and "true".
	Messager messager = ClientManager.getMessager();

	GuidoConfigTools.println( out, indent, "-debug",
	    ( messager.isDebugEnabled() ? "on" : "off" ) );

	GuidoConfigTools.println( out, indent, "-informational",
	    ( messager.isInformationalEnabled() ? "on" : "off" ) );

	GuidoConfigTools.println( out, indent, "-warning",
	    ( messager.isWarningEnabled() ? "on" : "off" ) );

	GuidoConfigTools.println( out, indent, "-beep_on_error",
	    ( messager.isBeepEnabled() ? "on" : "off" ) );

	GuidoConfigTools.println( out, indent, "-use_report_dialog",
	    ( messager.isReportDialogUsed() ? "true" : "false" ) );

	// -log_file is written only while logging is on.
	if( messager.isLogToFileEnabled() ) {
	    GuidoConfigTools.println( out, indent, "-log_file",
		messager.getLogFile() );
	}

	Point location = messager.getAssistWindowLocation();
	if( location != null ) {
	    // Points and sizes are written as two integers separated by a space, e.g. "100 200", the
	    // same two-argument form the set...Location and setMessageWindowSize methods parse.
	    String locString = location.x + " " + location.y;

	    GuidoConfigTools.println( out, indent, "-assist_location",
		locString );
	}

	location = messager.getReportWindowLocation();
	if( location != null ) {
	    String locString = location.x + " " + location.y;

	    GuidoConfigTools.println( out, indent, "-report_location",
		locString );
	}

	location = messager.getMessageWindowLocation();
	if( location != null ) {
	    String locString = location.x + " " + location.y;

	    GuidoConfigTools.println( out, indent, "-message_location",
		locString );
	}

	Dimension messageSize = messager.getMessageWindowSize();
	if( messageSize != null ) {
	    String size = messageSize.width + " " + messageSize.height;

	    GuidoConfigTools.println( out, indent, "-message_size", size );
	}

	GuidoConfigTools.println( out, indent, "-message_visible",
	    messager.isMessageWindowVisible() );

	ClientManager cm = ClientManager.getSharedInstance();
	GuidoConfigTools.println( out, indent, "-auto_save_config",
	    cm.isAutoSaveConfigEnabled() );

	Font font = Guido.getDefaults().getMenuFont();
	if( font != null ) {
	    String fontString = SwingTools.encodeFont( font );

	    GuidoConfigTools.printlnDQ( out, indent, "-menu_font",
		fontString );
	}

	GuidoConfigTools.println( out, indent, "-look_and_feel",
	    ClientManager.getLookAndFeelName() );
    }


    /**
     * Get the current configuration.
     */
    public String getConfig() {
	// Keys here must match those read by setConfig. Every flag is "on"/"off", since setConfig
	// enables a flag only on an exact "on".
	DataBuffer buf = new DataBuffer();

	Messager messager = ClientManager.getMessager();

	buf.setStringValue( "debug",
	    ( messager.isDebugEnabled() ? "on" : "off" ) );

	buf.setStringValue( "info",
	    ( messager.isInformationalEnabled() ? "on" : "off" ) );

	buf.setStringValue( "warning",
	    ( messager.isWarningEnabled() ? "on" : "off" ) );

	buf.setStringValue( "beep",
	    ( messager.isBeepEnabled() ? "on" : "off" ) );

	buf.setStringValue( "report",
	    ( messager.isReportDialogUsed() ? "on" : "off" ) );

	buf.setStringValue( "logging",
	    ( messager.isLogToFileEnabled() ? "on" : "off" ) );

	// The log file name is stored even when logging is off, so setConfig restores the name and the
	// enabled flag separately.
	buf.setStringValue( "log", messager.getLogFile() );

	buf.setStringValue( "autosave",
	    ( ClientManager.getSharedInstance().isAutoSaveConfigEnabled() ? "on" : "off" ) );

	Font font = Guido.getDefaults().getMenuFont();

	// Get all the languages.
	//
	Language lang;
	Language currentlang = ClientManager.getMLT().getCurrentLanguage();
	Set languages = Language.getAllNames();
	Iterator it = languages.iterator();

	// Step through, constructing the menufont property.
	//
	while( it.hasNext() ) {
	    lang =
		ClientManager.getMLT().getCurrentLanguage();
	    lang = Language.getByName( it.next().toString() );
	    buf.setStringValue( "menufont." + lang.getName(),
		SwingTools.encodeFont( lang.getFont() ) );
	}

	buf.setStringValue( "landf",
	    ClientManager.getLookAndFeelName() );

	return buf.toString();
    }

    /**
     * Restore the current configuration.
     */
    public void setConfig( String configs ) {
	DataBuffer buf = null;

	try {
	    // On a parse failure nothing is changed.
	    buf = DataBuffer.parseString( configs );
	} catch( Exception e ) {
	    Messager.warning( "Error restoring config settings." );
	    return;
	}
	Messager messager = ClientManager.getMessager();

	String value;

	// Every key that is absent resets its setting to a default rather than keeping the current
	// value: debug off, info, warning, beep and report on, logging off, autosave on. Only an exact
	// "on" enables a flag.
	if( (value = buf.getStringValue( "debug" )) != null ) {
	    messager.setDebugEnabled( value.equals( "on" ) );
	} else {
	    messager.setDebugEnabled( false );
	}

	if( (value = buf.getStringValue( "info" )) != null ) {
	    messager.setInformationalEnabled( value.equals( "on" ) );
	} else {
	    messager.setInformationalEnabled( true );
	}

	if( (value = buf.getStringValue( "warning" )) != null ) {
	    messager.setWarningEnabled( value.equals( "on" ) );
	} else {
	    messager.setWarningEnabled( true );
	}

	if( (value = buf.getStringValue( "beep" )) != null ) {
	    messager.setBeepEnabled( value.equals( "on" ) );
	} else {
	    messager.setBeepEnabled( true ); // warning/error beeps
	}

	if( (value = buf.getStringValue( "report" )) != null ) {
	    messager.setReportDialogUsed( value.equals( "on" ) );
	} else {
	    messager.setReportDialogUsed( true );
	}

	if( (value = buf.getStringValue( "logging" )) != null ) {
	    messager.setLogToFileEnabled( value.equals( "on" ) );
	} else {
	    messager.setLogToFileEnabled( false ); // don't enable logging by default
	}

	// This must follow the "logging" key: with no "log" key, logging is forced off even if
	// "logging" was "on", and the file name becomes lannovan.log.
	if( (value = buf.getStringValue( "log" )) != null ) {
	    messager.setLogFile( value );
	} else {
	    messager.setLogToFileEnabled( false );
	    messager.setLogFile( "lannovan.log" );
	}

	if( (value = buf.getStringValue( "autosave" )) != null ) {
	    ClientManager.getSharedInstance().setAutoSaveConfigEnabled( value.equals( "on" ) );
	} else {
	    ClientManager.getSharedInstance().setAutoSaveConfigEnabled( true );
	}

	// Get all the languages.
	//
	Language lang;
	Language currentlang = ClientManager.getMLT().getCurrentLanguage();
	Set languages = Language.getAllNames();
	Iterator it = languages.iterator();

	// The bare "menufont" value serves only as a presence test. When present, languages without
	// their own entry are reset to the default menu font; when absent, they keep their current
	// font.
	if( (value = buf.getStringValue( "menufont" )) != null ) {
	    // If a global one's given, every language without its own
	    // setting gets the default menu font.
	    //
	    while( it.hasNext() ) {
		String language = it.next().toString();
		if( (value = buf.getStringValue( "menufont." + language )) != null ) {
		   lang =
		    ClientManager.getMLT().getCurrentLanguage();
		   lang = Language.getByName( language );
		    lang.setFont( Font.decode( value ) );
		} else {
		   lang =
		    ClientManager.getMLT().getCurrentLanguage();
		   lang = Language.getByName( language );
		   lang.setFont( Guido.getDefaults().getMenuFont() );
		}
	    }

	    // No global font is given, so if a language-specific
	    // setting exists, use it.
	    //
	} else {
	    while( it.hasNext() ) {
		String language = it.next().toString();
		if( (value = buf.getStringValue( "menufont." + language )) != null ) {
		   lang =
		    ClientManager.getMLT().getCurrentLanguage();
		   lang = Language.getByName( language );
		    lang.setFont( Font.decode( value ) );
		}
	    }
	}

	// In any case, ensure that the menufont for the current
	// language is set.
	//
	ClientManager.getSharedInstance().updateMenuFont(
	    ClientManager.getMLT().getCurrentLanguage().getFont() );

	// With no "landf" key the look-and-feel name is left as it is.
	if( (value = buf.getStringValue( "landf" )) != null ) {
	    ClientManager.getSharedInstance().setLookAndFeelName( value );
	}
    }

    /**
     * Adds a header of "#" lines before the generic save; Tcl treats a line starting with "#" as a
     * comment when the file is evaluated.
     */
    class GuidoConfigAncestry extends GuidoAncestry {
	/** constructor */
	public GuidoConfigAncestry( GuidoObject subject ) {
	    super( subject );
	}

	/** Save object recursively. */
	public void save(PrintWriter out)
	    throws IOException {
	    out.println( "#" );
	    out.println( "# Lannovan Client Configuration" );
	    out.println( "#" );

	    Date date = new Date();
	    if( date != null ) {
		out.println( "# Creation: " + date );
	    }

	    // A failed host lookup just leaves the host out. The author line has the form "# Author:
	    // user@host", loses "@host" without a host, and is omitted when both are unknown.
	    String username = ClientManager.getUserName();
	    String hostname = null;
	    try {
		InetAddress local = InetAddress.getLocalHost();
		if( local != null )
		    hostname = local.getHostName();
	    } catch( Exception e ) { }
	    if( username != null || hostname != null ) {
		out.print( "# Author: " );
		if( username != null )
		    out.print( username );
		if( hostname != null )
		    out.print( "@" + hostname );
		out.println();
	    }
	    out.println( "#" );

	    super.save( out );
	}
    }

    //----------------------------------------------------------------------
    // GuidoObject interface.
    //----------------------------------------------------------------------

    /**
     * Return the GuidoObject represented by this object.
     */
    public GuidoObject getObject() {
        return GuidoObjectHelper.getObject( this );
    }

    /** Return the Guido proc name for this object. */
    public String getProcName() {
        return GuidoObjectHelper.getProcName( this );
    }

    /** Return the Guido object type for this object. */
    public String getType_2() {
        return GuidoObjectHelper.getType( this );
    }

    /** Set the Guido label of this object. */
    public void setGuidoLabel( String newLabel ) {
	// noop.
    }

    /** Get the Guido label of this object. */
    public GuidoLabel getGuidoLabel() { return null; }

    /** Get the text of the label. */
    public String getLabelText() { return null; }

    /** Get the Label Message Lookup Table key, if any. */
    public String getLabelMLTKey() { return null; }

    /** Set the width base character. */
    public void setWidthBaseChar( double x ) { }

    /** Get the width base character. */
    public double getWidthBaseChar() { return -1.0; }

    /** Set the height base character. */
    public void setHeightBaseChar( double y ) { }

    /** Get the height base character. */
    public double getHeightBaseChar() { return -1.0; }

    /** Set the default font style. */
    public void setFontStyle( String style ) { }

    /** Get the default font style. */
    public String getFontStyle() { return null; }

    /** Get constraint object specified for layout of component. */
    public String getLayoutConstraint() { return null; }

    /** Set constraint object specified for layout of component. */
    public void setLayoutConstraint( Object constraint ) { }

    /** Create a tool tip for this component. */
    public JToolTip createToolTip() { return null; }

    /** Set the tool tip text for this component. */
    public void setToolTipText( String text ) { }

    /**
     * Returns the tool tip location. Will be called by tool tip
     * manager.
     */
    public Point getToolTipLocation( MouseEvent e ) { return null; }

    /** Returns the tool tip text. Called by tool tip manager. */
    public String getToolTipText() { return null; }

    /** Returns the tool tip text. Will be called by tool tip manager. */
    public String getToolTipText( MouseEvent e ) { return null; }

    /** Set whether input is allowed for this component. */
    public void setInputAllowed( boolean b ) {
    	// Events fire only when the value actually changes, the action event "stateChanged" before
    	// the dependency event.
    	if( isEnabled == ( ! b ) ) {
	    isEnabled = b;
	    fireGuidoActionEvent( "stateChanged" );
	    fireGuidoDependencyEvent();
    	}
    }

    /** Returns true if input is allowed for this component. */
    public boolean isInputAllowed() { return isEnabled; }

    /**
     * Set Dependent.
     */
    public void setDependent( Object obj ) {
	// The flag is set once and never cleared here. Only a GuidoUIObject is wired: its dependency
	// listener then hears this object's dependency events.
	if( ! dependentSet )
	    dependentSet = true;

	if( obj instanceof GuidoUIObject ) {
	    addGuidoListener( ((GuidoUIObject) obj).getGuidoEventHandler().getGuidoDependencyListener() );
	}
    }

    /** Add a listener to this object. */
    public void addGuidoListener( GuidoEventListener l ) {
	guidoEventHandler.addGuidoListener( l );
    }

    /**
     * Removes the specified guido event listener so that it no longer
     * receives events from this object.
     */
    public void removeGuidoListener( GuidoEventListener l ) {
	guidoEventHandler.removeGuidoListener( l );
    }

    /**
     * Notify all listeners that have registered for GuidoActionEvents.
     */
    public void fireGuidoActionEvent( String type ) {
	guidoEventHandler.fireGuidoActionEvent( type );
    }

    /**
     * Notify all listeners that have registered for GuidoDependencyEvents.
     */
    public void fireGuidoDependencyEvent() {
	guidoEventHandler.fireGuidoDependencyEvent();
    }

    /**
     * Notify all listeners that have registered for GuidoValidationEvents.
     */
    public void fireGuidoValidationEvent() {
	guidoEventHandler.fireGuidoValidationEvent();
    }

    /** Get the Guido event handler associated with this object. */
    public GuidoEventHandler getGuidoEventHandler() {
	return guidoEventHandler;
    }

    /** Get ancestry information for this object. */
    public Ancestry getAncestry() {
	// Constructors always set a GuidoConfigAncestry, so this fallback would give a plain
	// GuidoAncestry whose save writes no "#" header.
	if( ancestry == null ) {
	    ancestry = new GuidoAncestry( this );
	}

	return ancestry;
    }

    /** Method to clean up a GuidoObject by pointing all references
     * to null.
     */
    public void guidoObjectCleanup() {
        GuidoObjectHelper.guidoObjectCleanup( this );

	// The handler is replaced by what cleanup() returns, and later listener and fire calls go to
	// that value.
	if( guidoEventHandler != null )
	    guidoEventHandler = guidoEventHandler.cleanup();
    }

    //----------------------------------------------------------------------
    // GuidoContainer interface.
    //----------------------------------------------------------------------

    /** Add a GUI object to the panel. */
    public void addGuidoObject( Object obj ) { }

    /** Add a GUI object to the panel using a constraint. */
    public void addGuidoObject( Object obj, Object constraint ) { }

    /** Remove a GUI object from the panel. */
    public void removeGuidoObject( Object obj ) { }

    //----------------------------------------------------------------------
    // GuidoUIObject interface
    //----------------------------------------------------------------------

    /** Set the border for this component. */
    public void setBorder( String type, boolean labelFlag ) { }

    /** Set the border title alignment for this component. */
    public void setBorderTitleAlignment( String justification ) { }

    /** Set the border title position. */
    public void setBorderTitlePosition( String position ) { }

    //----------------------------------------------------------------------
    // Command procedure aux
    //----------------------------------------------------------------------

    /**
     * Process the myriad configuration methods.
     */
    private boolean processConfigMethods( Interp interp, TclObject[] argv )
	throws TclException {

	// Returns true for every recognised method, even one that only checks its arguments.
	boolean processed = true;

	String name0 = argv[0].toString();
	String name1 = argv[1].toString();     // method
	// name2 is set only when exactly one argument follows the method, so it is null for the
	// two-argument location and size calls.
	String name2 = argv.length == 3 ? argv[2].toString() : null; // argument

	if( name1.equals( "save" ) ) {
	    if( argv.length != 3 ) {
	    	throw new GuidoInvalidSignatureException( interp, "save",
		    getType_2(), getName(), Guido.getMethodSignature( "save" ) );
	    }

	    // An exception while writing is discarded and the Tcl call returns normally.
	    try {
		String name = argv[2].toString();
		save( name );
	    } catch( Exception e ) { }

	} else if( name1.equals( "list" ) ) {
	    if( argv.length > 3 ) {
	    	throw new GuidoInvalidSignatureException( interp, "list",
		    getType_2(), getName(), Guido.getMethodSignature( "list" ) );
	    }

	    String name = LIST_STDOUT;
	    if( argv.length == 3 )
		name = argv[2].toString();

	    try {
		list( name );
	    } catch( Exception e ) { }

	} else if( name1.equals( "saveToString" ) ) {
	    if( argv.length != 2 ) {
	    	throw new GuidoInvalidSignatureException( interp, "saveToString",
		    getType_2(), getName(), Guido.getMethodSignature( "saveToString" ) );
	    }

	    // The Tcl result is empty if saving to the string fails.
	    String result = "";

	    try {
		result = saveToString();
	    } catch( IOException e ) {
		result = "";
	    }

	    interp.setResult( TclString.newInstance( result ) );

	} else if( name1.equals( "setLanguage" ) ) {
	    if( argv.length != 3 ) {
	    	throw new GuidoInvalidSignatureException( interp, "setLanguage",
		    getType_2(), getName(), Guido.getMethodSignature( "setLanguage" ) );
	    }
	} else if( name1.equals( "setInformationalEnabled" ) ) {
	    if( name2 == null ) {
	    	throw new GuidoInvalidSignatureException( interp,
		    "setInformationalEnabled", getType_2(), getName(),
		    Guido.getMethodSignature( "setWarningEnabled" ) );
	    }

	    // Only exactly "on" or "true" enables; any other word disables.
	    ClientManager.getMessager().setInformationalEnabled( name2.equals( "on" ) || name2.equals( "true" ) );

	} else if( name1.equals( "setDebugEnabled" ) ) {
	    if( name2 == null ) {
	    	throw new GuidoInvalidSignatureException( interp,
		    "setDebugEnabled", getType_2(), getName(),
		    Guido.getMethodSignature( "setDebugEnabled" ) );
	    }

	    ClientManager.getMessager().setDebugEnabled( name2.equals( "on" ) || name2.equals( "true" ) );

	} else if( name1.equals( "setWarningEnabled" ) ) {
	    if( name2 == null ) {
	    	throw new GuidoInvalidSignatureException( interp,
		    "setDebugEnabled", getType_2(), getName(),
		    Guido.getMethodSignature( "setWarningEnabled" ) );
	    }

	    ClientManager.getMessager().setWarningEnabled( name2.equals( "on" ) || name2.equals( "true" ) );

	} else if( name1.equals( "setBeepEnabled" ) ) {
	    if( name2 == null ) {
	    	throw new GuidoInvalidSignatureException( interp,
		    "setDebugEnabled", getType_2(), getName(),
		    Guido.getMethodSignature( "setBeepEnabled" ) );
	    }

	    ClientManager.getMessager().setBeepEnabled( name2.equals( "on" ) || name2.equals( "true" ) );

	} else if( name1.equals( "useReportDialog" ) ) {
	    if( name2 == null ) {
	    	throw new GuidoInvalidSignatureException( interp,
		    "setDebugEnabled", getType_2(), getName(),
		    Guido.getMethodSignature( "useReportDialog" ) );
	    }

	    ClientManager.getMessager().setReportDialogUsed( name2.equals( "on" ) || name2.equals( "true" ) );

	} else if( name1.equals( "setLogFile" ) ) {
	    Messager messager = ClientManager.getMessager();
	    messager.setLogFile( name2 );
	    // Setting a log file also turns logging on.
	    messager.setLogToFileEnabled( true );

	} else if( name1.equals( "setAssistWindowLocation" ) ) {
	    // NumberFormatException extends IllegalArgumentException, so a non-integer coordinate and
	    // a wrong argument count both end in the signature exception.
	    try {
		if( argv.length != 4 )
		    throw new IllegalArgumentException();

		Messager messager = ClientManager.getMessager();

		Point location = new Point(
		    Integer.parseInt( argv[2].toString() ),
		    Integer.parseInt( argv[3].toString() ) );

		messager.setAssistWindowLocation( location );
	    } catch( IllegalArgumentException e ) {
	    	throw new GuidoInvalidSignatureException( interp,
		    "setAssistWindowLocation", getType_2(), getName(),
		    Guido.getMethodSignature( "setAssistWindowLocation" ) );
	    }

	} else if( name1.equals( "setReportWindowLocation" ) ) {
	    try {
		if( argv.length != 4 )
		    throw new IllegalArgumentException();

		Messager messager = ClientManager.getMessager();

		Point location = new Point(
		    Integer.parseInt( argv[2].toString() ),
		    Integer.parseInt( argv[3].toString() ) );

		messager.setReportWindowLocation( location );
	    } catch( IllegalArgumentException e ) {
	    	throw new GuidoInvalidSignatureException( interp,
		    "setReportWindowLocation", getType_2(), getName(),
		    Guido.getMethodSignature( "setReportWindowLocation" ) );
	    }
	} else if( name1.equals( "setMessageWindowLocation" ) ) {
	    try {
		if( argv.length != 4 )
		    throw new IllegalArgumentException();

		Messager messager = ClientManager.getMessager();

		Point location = new Point(
		    Integer.parseInt( argv[2].toString() ),
		    Integer.parseInt( argv[3].toString() ) );
		messager.setMessageWindowLocation( location );
	    } catch( IllegalArgumentException e ) {
	    	throw new GuidoInvalidSignatureException( interp,
		    "setMessageWindowSize", getType_2(), getName(),
		    Guido.getMethodSignature( "setMessageWindowSize" ) );
	    }

	} else if( name1.equals( "setMessageWindowSize" ) ) {
	    try {
		if( argv.length != 4 ) throw new IllegalArgumentException();

		Messager messager = ClientManager.getMessager();

		Dimension size = new Dimension(
		    Integer.parseInt( argv[2].toString() ),
		    Integer.parseInt( argv[3].toString() ) );
		messager.setMessageWindowSize( size );
	    } catch( IllegalArgumentException e ) {
	    	throw new GuidoInvalidSignatureException( interp,
		    "setMessageWindowSize", getType_2(), getName(),
		    Guido.getMethodSignature( "setMessageWindowSize" ) );
	    }

	} else if( name1.equals( "setMessageWindowVisible" ) ) {
	    try {
	    	if( argv.length != 3 ) {
		    throw new
			IllegalArgumentException( "SetMessageWindowVisible: wrong number of args" );
		}

		Messager messager = ClientManager.getMessager();

		// Sets the initial visible state of the message window.
		Messager.setInitialVisibleState(
		    StringUtils.stringToBoolean( argv[2].toString() ) );
	    } catch( IllegalArgumentException e ) {
	    	throw new GuidoInvalidSignatureException( interp,
		    "setMessageWindowVisible", getType_2(), getName(),
		    Guido.getMethodSignature( "setMessageWindowVisible" ) );
	    }

	} else if( name1.equals( "setAutoSaveConfigEnabled" ) ) {
	    if( argv.length != 3 ) {
	    	throw new GuidoInvalidSignatureException( interp,
		    "setAutoSaveConfigEnabled", getType_2(), getName(),
		    Guido.getMethodSignature( "setAutoSaveConfigEnabled" ) );
	    }

	    ClientManager cm = ClientManager.getSharedInstance();

	    if( cm != null ) {
		cm.setAutoSaveConfigEnabled(
		    StringUtils.stringToBoolean( argv[2].toString() ) );
	    }
	} else if( name1.equals( "setMenuFont" ) ) {
	    if( argv.length != 3 ) {
	    	throw new GuidoInvalidSignatureException( interp,
		    "setMenuFont", getType_2(), getName(),
		    Guido.getMethodSignature( "setMenuFont" ) );
	    }

	    String fontSpec = argv[2].toString();
	    Messager.debug( this, "fontSpec: " + fontSpec );

	    // The spec is kept as text in the defaults and decoded for the live menus; Font.decode
	    // reads forms such as "Dialog-BOLD-12".
	    Guido.getDefaults().setMenuFont( fontSpec );
	    ClientManager cm = ClientManager.getSharedInstance();

	    if( cm != null ) {
		cm.updateMenuFont( Font.decode( fontSpec ) );
	    }
	} else if( name1.equals( "setLookAndFeel" ) ) {
	    if( argv.length != 3 ) {
	    	throw new GuidoInvalidSignatureException( interp,
		    "setLookAndFeel", getType_2(), getName(),
		    Guido.getMethodSignature( "setLookAndFeel" ) );
	    }

	    // Lower-cased first, so "Metal" and "metal" select the same look and feel.
	    String lnfName = argv[2].toString().toLowerCase();
	    ClientManager.getSharedInstance().setLookAndFeel( lnfName );

	} else { // Unknown key given.
	    // name2 prints as "null" unless exactly one argument was given.
	    Messager.warning( "Failed to process GuidoConfig attribute -" + name1 + " " + name2 );
	    processed = false;
	}

	return processed;
    }

    public void setGuidoProperty( String key, Object value ) {
	guido_properties.put( key, value );
    }

    public Object getGuidoProperty( String key ) {
	return guido_properties.get( key );
    }

    public void clearGuidoProperties() {
	guido_properties.clear();
    }

    /**
     * Field initializers run before any constructor body, so the map exists even though it is
     * declared last.
     */
    private Map<String,Object> guido_properties = new HashMap<String,Object>();

}
