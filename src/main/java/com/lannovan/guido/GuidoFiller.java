/*
 * Provides a label with no content that scripts create as fill or glue between widgets, and it
 * answers the shared widget interfaces mostly with empty, null or fixed values. Layout sizes come
 * from a lazy sizer: minimum, preferred and maximum size all return the sizer's preferred size. A
 * resize or a setPreferredSize call flags the sizer so it knows the size changed. Script commands
 * reach cmdProc, which tries the generic object methods and then the callback methods before
 * rejecting the name. Listeners, events and dependency wiring all go through one
 * GuidoEventHandler, which is created in the constructor and replaced during cleanup.
 */
package com.lannovan.guido;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JToolTip;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * GuidoFiller - provides a utility fill/glue object that specifies the natural
 * size for all platforms
 */

public class GuidoFiller extends JLabel
	implements Command, GuidoWidget, Configurable, LazySized
{

	private GuidoEventHandler guidoEventHandler = null;
	private boolean dependentSet = false;
	private GuidoAncestry ancestry = null;

	Object layoutConstraint = null;
	
	/**
	 * Holds the sizing state behind every size getter; it must exist before any size call,
	 * including the setPreferredSize call made by the constructor.
	 */
	protected GuidoLazySizer sizer; 

	private GuidoWidgetData m_widgetData = null;

	public GuidoFiller()
	{
		super();
		
		// The sizer is created first because setPreferredSize below is the overridden version,
		// which calls sizer.setSizeChanged.
		sizer = new GuidoLazySizer( this ); 
	    
		m_widgetData = new GuidoWidgetData();

		setAlignmentX( 0.0f );
		setAlignmentY( 0.0f );
		// Zero in both directions means the super-level sizes start out empty, although the
		// overridden size getters report the sizer's value instead.
		Dimension d = new Dimension( 0, 0 );	// set to zero so other fills have no bias
		setMinimumSize( d );
		setPreferredSize( d );	// default preferred size
		setMaximumSize( d );	// glueable in all directions

		dependentSet = false;
		guidoEventHandler = new GuidoEventHandler( this);
		
		// Only resizes matter here: each one marks the sizer changed so the next size query can
		// recompute. Moves, shows and hides are ignored.
		addComponentListener( new ComponentListener() 
		       { 
			       public void componentResized( final ComponentEvent e )
			       {
				       sizer.setSizeChanged( true );
			       }
			       public void componentMoved( final ComponentEvent e ) {} 
			       public void componentShown( final ComponentEvent e ) {} 
			       public void componentHidden( final ComponentEvent e ) {} 
		       }
		);
	}

	public GuidoFiller(Interp interp, String name, TclObject argv)
		throws TclException
	{
		this();
		GuidoObjectHelper.jaclConstructor(this, interp, name, argv);
	}

	/**
	 * Produces, for example, "(com.lannovan.guido.GuidoFiller)[name=gap1]" for a filler named
	 * gap1.
	 */
	public String toString()
	{
		StringBuffer details = new StringBuffer();

		details.append("(" + getClass().getName() + ")");
		details.append("[");
		details.append(paramString());
		details.append("]");

		return details.toString();
	}

	/**
	 * toString for subclasses
	 *
	 * @return String
	 */
	public String paramString()
	{
		StringBuffer params = new StringBuffer();

		params.append("name=" + getName());

		return params.toString();
	}

	public GuidoWidgetData getWidgetData()
	{
		return m_widgetData;
	}

	/**
	 * The first helper that claims argv[1] ends dispatch. A name that neither helper handles
	 * raises GuidoUnknownMethodException with that name.
	 */
	public void cmdProc(Interp interp, TclObject argv[]) throws TclException
	{
		String osmName = argv[1].toString();	// object/widget/static method
		if (GuidoObjectHelper.processObjectMethods(interp, argv, this))
			return;
		else if (GuidoEventHandler.processCallbackMethods(interp, argv, this))
			return;
		throw new GuidoUnknownMethodException(
			interp,
			"GuidoFiller",
			getName(),
			osmName);
	}

	public void readConfig(BufferedReader in) throws IOException
	{
		Guido.debug(this, " readConfig " + this);
	}
	public void writeConfig(PrintWriter out, int indentLevel) throws IOException
	{
		Guido.debug(this, " writeConfig " + this);
	}

	public void setCurrentValue(String newValue){}
	public String getCurrentValue(){ return null;}
	public void setValidated( boolean b){}
	public boolean isValidated(){return true;}
	public GuidoValidation getValidation() {return null;}
	/**
	 * Fires a validation event on every call and still always reports valid.
	 */
	public boolean isGuidoValid() {
	    fireGuidoValidationEvent();
	    return true;
	}
	public GuidoObject getObject() {return this;}
	public String getProcName() { return GuidoObjectHelper.getProcName( this ); }
	public String getType_2() { return GuidoObjectHelper.getType( this ); }
	public void setGuidoLabel(String newLabel){}
	public GuidoLabel getGuidoLabel() {return null;}
	public String getLabelText() {return null;}
    public String getLabelMLTKey() {return null;}
	public void setWidthBaseChar( double widthBaseChar )
	{
		// Subtracts 2.0 / metrics width before storing, which the getter adds back. With a
		// metrics width of 8, setting 10 stores 9.75.
		sizer.setWidthBaseChar( widthBaseChar - 2.0 / GuidoLazySizer.getMetricsWidth() );
	}
	public double getWidthBaseChar() { return sizer.getWidthBaseChar() + 2.0 / GuidoLazySizer.getMetricsWidth(); }
	public void setHeightBaseChar( final double heightBaseChar )
	{
		sizer.setHeightBaseChar( heightBaseChar );
	}
	public double getHeightBaseChar() { return sizer.getHeightBaseChar(); }
	/**
	 * Returns the value stored by setPreferredSize, which the overridden getPreferredSize
	 * otherwise hides behind the sizer.
	 */
	public Dimension getSuperPreferredSize()
	{
		return super.getPreferredSize();
	}
	/**
	 * The size is taken entirely from the sizer; the result of the static getInsets call is not
	 * used.
	 */
	public Dimension getPreferredSize()
	{
	    GuidoLazySizer.getInsets(); 
	    Dimension size = sizer.getPreferredSize();
	    
	    return size;
	}
	/**
	 * Minimum and maximum both follow the preferred size, so the filler asks layouts for one fixed
	 * size.
	 */
	public Dimension getMinimumSize() { return getPreferredSize(); }
	public Dimension getMaximumSize() { return getPreferredSize(); }
    public void setPreferredSize( Dimension d )
    {
		super.setPreferredSize( d );
		sizer.setSizeChanged( true );
    }
	public void setFontStyle(String style){}
	public String getFontStyle() { return null;}
	/**
	 * Casts the stored constraint to String, so the value set through setLayoutConstraint is
	 * expected to be a string.
	 */
	public String getLayoutConstraint() {return (String)layoutConstraint;}
	public void setLayoutConstraint(Object obj)
	{
		layoutConstraint = obj;
	}
	public JToolTip createToolTip() { return null;}
	public Point getToolTipLocation(MouseEvent me) { return null;};
	public String getToolTipText(){ return null;}
	public String getToolTipText(MouseEvent me) { return null;}
	/**
	 * Acts only when the enabled state actually changes, so repeated calls with the same value
	 * repaint nothing and fire no further "stateChanged" event.
	 */
	public void setInputAllowed(boolean b)
	{
		if (isEnabled() != b)
		{
			setEnabled(b);
			repaint();
			fireGuidoActionEvent("stateChanged");
		}
	}
	public boolean isInputAllowed() {return isEnabled();}

	/**
	 * The dependent's own dependency listener is registered on this filler's handler, so events
	 * this filler fires reach it; objects that aren't GuidoObjects only set the flag.
	 */
	public void setDependent(Object obj)
	{
		if (!dependentSet)
		{
			dependentSet = true;
		}
		if (obj instanceof GuidoObject)
			addGuidoListener(((GuidoUIObject)obj).getGuidoEventHandler().getGuidoDependencyListener());
	}
	public void addGuidoListener(GuidoEventListener ll)
	{
		guidoEventHandler.addGuidoListener(ll);
	}
	public void removeGuidoListener(GuidoEventListener ll)
	{
		guidoEventHandler.removeGuidoListener(ll);
	}
	public void fireGuidoActionEvent(String reason)
	{
		guidoEventHandler.fireGuidoActionEvent(reason);
	}
	public void fireGuidoDependencyEvent()
	{
		guidoEventHandler.fireGuidoDependencyEvent();
	}
	public void fireGuidoValidationEvent()
	{
		guidoEventHandler.fireGuidoValidationEvent();
	}
	public GuidoEventHandler getGuidoEventHandler(){ return guidoEventHandler;}
	/**
	 * Created on first request and cached, so every later call returns the same GuidoAncestry.
	 */
	public Ancestry getAncestry()
	{
		if (ancestry == null)
			ancestry = new GuidoAncestry(this);
		return ancestry;
	}

	/**
	 * The helper cleanup runs first. The handler is then replaced by whatever its cleanup returns,
	 * and the null check lets a second cleanup pass over it.
	 */
	public void guidoObjectCleanup()
	{
		GuidoObjectHelper.guidoObjectCleanup(this);
		if(  guidoEventHandler != null )
		{
			guidoEventHandler = guidoEventHandler.cleanup();
		}
	}
    
    /**
     * Free-form key/value store; a repeated key overwrites its earlier value and a missing key
     * reads as null.
     */
    private Map<String,Object> guido_properties = new HashMap<String,Object>();
    public void setGuidoProperty( String key, Object obj ) { guido_properties.put( key, obj ); }
    public Object getGuidoProperty( String key ) {return guido_properties.get( key ); }
    public void clearGuidoProperties() { guido_properties.clear(); }
    
}
