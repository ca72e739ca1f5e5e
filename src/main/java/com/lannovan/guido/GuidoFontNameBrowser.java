/*
 * Defines a combo box of font names for scripts, made exclusive, with null values refused and MLT
 * use switched off. updateBrowserList loads the client's font list into the items and selects the
 * client's default font constant. setAllowDefault adds or removes the pair Default and
 * DefaultFixed in the local values vector. cmdProc tries the object, combo box, widget, validation
 * and callback handlers before the two font-name methods.
 */
package com.lannovan.guido;

import com.lannovan.client.ClientManager;

import java.util.Vector;

import tcl.lang.Interp;
import tcl.lang.TclBoolean;
import tcl.lang.TclException;
import tcl.lang.TclObject;

public class GuidoFontNameBrowser 
    extends GuidoComboBox
{
    Vector<String> values = new Vector<String>();
    
	public GuidoFontNameBrowser()
	{
		super();
        setUseMLT(false);
        setNullAllowed(false);
		setExclusive(true);
	}
	
	public GuidoFontNameBrowser(Interp interp, String name, TclObject body )
	    throws TclException
	{
	    this();
	    GuidoObjectHelper.jaclConstructor( this, interp, name, body );
	}
	
    /**
     * Checks the first entry, or the second when the first is an empty string, and treats
     * "default" in any case there as the start of the pair. For example, values ["", "Arial"] with
     * allow true become ["", "Default", "DefaultFixed", "Arial"], because DefaultFixed is inserted
     * first and Default then lands ahead of it.
     */
    void setAllowDefault( boolean allow )
    {
        int position = 0;
        String test = "";
        if( values.size() > 0 )
        {
            test = values.get( position );
            if( test.equals( "" ))
            {
                position++;
                test = values.get( position );
            }
        }
        
        if( allow )
        {
            if( !test.equalsIgnoreCase( "default" ) )
            {
                values.insertElementAt( "DefaultFixed", position );
                values.insertElementAt( "Default", position );
            }
        }
        else
        {
            if( test.equalsIgnoreCase( "default" ) )
            {
                values.remove( position );
                values.remove( position );
            }
        }
    }
    
    boolean updateBrowserList()
    {
        // The clone means that the clear below empties this copy rather than the list
        // ClientManager returned.
        Vector fonts = (Vector)ClientManager.getFonts().clone();
        values = fonts;
        
        setMultipleItems( values );
        // The default font is selected only after the items are loaded, so the selection applies
        // to the new list.
        String defaultFont = ClientManager.getStringConstant("SSI_DEFAULT_FONT");
        setCurrentValue(  defaultFont );
        
        values.clear();

        return true;
    }
    
    boolean processFontNameBrowserMethods(Interp interp, TclObject argv[])
        throws TclException
    {
        boolean processed = false;
        String osmName = argv[1].toString();	// object/instance method

        if (osmName.equals("setAllowDefault"))
        {
            if (argv.length != 3)
            {
                throw new GuidoInvalidSignatureException(interp,"setAllowDefault",getType_2(),getName(),Guido.getMethodSignature("setAllowDefault"));
            }

            boolean allowDefault = Guido.stringToBoolean(interp, argv[2].toString());
            setAllowDefault(allowDefault);
            processed = true;
        }

        else if (osmName.equals("updateBrowserList"))
        {
            if (argv.length != 2)
            {
                throw new GuidoInvalidSignatureException(interp,"updateBrowserList",getType_2(),getName(),Guido.getMethodSignature("updateBrowserList"));
            }

            // updateBrowserList always returns true, so the script always receives a true result.
            interp.setResult(TclBoolean.newInstance(updateBrowserList())) ;
            processed = true;
        }

        return processed;
    }

    /**
     * The first handler that claims argv[1] ends dispatch; combo box methods are tried before the
     * generic widget methods.
     */
    public void cmdProc(Interp interp, TclObject argv[] ) 
    	throws TclException 
    {
    	String osmName = argv[1].toString( );		// object/widget/static method
        if( GuidoObjectHelper.processObjectMethods( interp, argv, this ))
    		return;
        else if( processComboBoxMethods( interp, argv ))
    		return;
        else if( GuidoWidgetHelper.processWidgetMethods( interp, argv, this ) )
			return;
        else if( GuidoWidgetHelper.processStandardValidationMethods( interp, argv, this ) )
			return;
        else if( GuidoEventHandler.processCallbackMethods( interp, argv, this ) )
			return;
        else if (processFontNameBrowserMethods(interp,argv))
            return;
    	throw new GuidoUnknownMethodException( interp, "GuidoFontNameBrowser", getName( ), osmName );
    }    
}
