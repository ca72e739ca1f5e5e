package com.lannovan.guido;

import com.jidesoft.swing.JidePopupMenu;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JToolTip;
import javax.swing.MenuElement;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * <p>Guido popup menu based on the JIDE JidePopupMenu.
 * Common Guido services are delegated to the appropriate Guido helper classes.</p>
 *
 * @see Guido 
 * @see GuidoEventHandler 
 * @see Configurable 
 */

public class GuidoPopupMenu extends JidePopupMenu implements Command, GuidoContainer, Configurable {
    
    private GuidoLabel label = null;
    private GuidoEventHandler guidoEventHandler = null;
    private boolean dependentSet = false;
    private GuidoAncestry ancestry = null;
    private Object layoutConstraint = null;

    private boolean labelBorder = false;
    private boolean scriptProcessed = false;
  


    /** Default Constructor, without cleanup when the menu is hidden. */
    public GuidoPopupMenu() {
    	this(false);
    } 
    
    /**
     * @param autoCleanup if true, the Guido object is cleaned up when the menu becomes invisible.
     */
    public GuidoPopupMenu(boolean autoCleanup) {

        initialise(autoCleanup);

    }

    private void initialise(boolean autoCleanup) {

        guidoEventHandler = new GuidoEventHandler(this);
        if (autoCleanup) {

        	// With autoCleanup, the Guido object is cleaned up each time the menu is about to
        	// hide, not only the first time.
        	addPopupMenuListener(new PopupMenuListener() {
				public void popupMenuCanceled(PopupMenuEvent e) {
				}
	
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					guidoObjectCleanup();
				}
	
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}
	
			});
        }
    }
    
    /**
     * Constructor creating a Tcl command from the name.
     *
     * @param interp Interpreter to which the new object belongs
     * @param name a <code>String</code> whose object is created as tcl proc if not existing.
     * @param body the Tcl body passed on to the Jacl constructor.
     */
    public GuidoPopupMenu(Interp interp, String name, TclObject body) throws TclException {
        this();
        GuidoObjectHelper.jaclConstructor(this, interp, name, body);
    }

    /* Methods of java.lang.Object */

    public String toString() {
        StringBuffer sb = new StringBuffer();

	sb.append("(" + this.getClass().getName() + ")");
        sb.append("[");
        sb.append(paramString());
        sb.append("]");
        return sb.toString();
    };
    
    public String paramString() {
        StringBuffer sb = new StringBuffer();
        sb.append("name=" + getName());
        return sb.toString();
    }

    // Removes the object only if it is a menu item.
    public void remove(GuidoObject obj){ 
    	// Objects that are not menu items are ignored without error.
    	if (obj instanceof JMenuItem) {
    		 JMenuItem menuItem = (JMenuItem)obj;
    		 super.remove(menuItem);
    	}
    }

    
    /********** Interface methods *****************************************/

    /* Commands for object interaction */

    /**
     * <P>All server Tcl method calls are routed through this method.</P>
     * <p>Only the generic object methods are supported; setLabel is rejected.</p>
     *
     * @param interp the current interpreter.
     * @param argv[0] name of the object to which the call applies
     * @param argv[1] name of the method to process.
     * @param argv[2...] parameters for the Tcl method.
     * @exception TclException if wrong # args and exceptions in the Java methods.
     */
    public void cmdProc(Interp interp, TclObject argv[]) throws TclException {
        argv[0].toString();
        // The name of the method we should invoke.
        String method = argv[1].toString();
        // setLabel is rejected before the generic helpers run, so processObjectMethods never
        // handles it for a popup menu.
        if (method.equals("setLabel")) {
        	throw new TclException(interp, "setGuidoLabel cannot be called on a GuidoPopupMenu");
        }
        else if (GuidoObjectHelper.processObjectMethods(interp, argv, this)) {
        }
        else {
            // Unknown methods are reported under the type name GuidoMenu.
            throw new GuidoUnknownMethodException(interp, "GuidoMenu", this.getName(), method);
        }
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

    // A popup menu has no Guido label.
    public void setGuidoLabel(String text) {
    }

    /**
     * A popup menu has no label: getGuidoLabel gives null, getLabelText gives an empty string and
     * getLabelMLTKey gives null.
     */
    public GuidoLabel getGuidoLabel() {
        return null;
    }

    public String getLabelText() {
        return "";
    }

    public String getLabelMLTKey() {
        return null;
    }

    public void setWidthBaseChar(double baseChar) {
        GuidoObjectHelper.setWidthBaseChar(this, baseChar);
    }

    public double getWidthBaseChar() {
    	return GuidoObjectHelper.getWidthBaseChar(this);
    }

    public void setHeightBaseChar(double baseChar) {
        GuidoObjectHelper.setHeightBaseChar(this, baseChar);
    }

    public double getHeightBaseChar() {
        return GuidoObjectHelper.getHeightBaseChar(this);
    }

    public void setFontStyle(String spec) {
        GuidoObjectHelper.setFontStyle(this, spec);
    }

    public String getFontStyle() {
        return GuidoObjectHelper.getFontStyle(this);
    }

    /**
     * Casts to String, so a non-String constraint throws ClassCastException here.
     */
    public String getLayoutConstraint() {
        return (String)layoutConstraint;
    }

    public void setLayoutConstraint(Object constraint) {
        layoutConstraint = constraint;
    }

    public JToolTip createToolTip() {
        return GuidoObjectHelper.createToolTip(this);
    }

    public Point getToolTipLocation(MouseEvent me) {
        return GuidoObjectHelper.getToolTipLocation(this, me);
    }

    public String getToolTipText() {
        return GuidoObjectHelper.getToolTipText(this, super.getToolTipText());
    }

    public String getToolTipText(MouseEvent me) {
        return GuidoObjectHelper.getToolTipText(this, super.getToolTipText());
    }

    public void setInputAllowed(boolean flag) {
        GuidoContainerHelper.setInputAllowed(this, flag);
    }

    public boolean isInputAllowed() {
        return GuidoContainerHelper.isInputAllowed(this);
    }

    /**
     * No document listener is installed here; the flag is only recorded, and each GuidoObject
     * argument adds a dependency listener. The object must also be a GuidoUIObject for the cast to
     * succeed.
     */
    public void setDependent(Object obj) {
        if (!dependentSet) {
            dependentSet = true;
        }
        if (obj instanceof GuidoObject) {
            addGuidoListener(((GuidoUIObject)obj).getGuidoEventHandler().getGuidoDependencyListener());
        }
    }
    

    /* Interface GuidoEventHandler methods */
    /**
     * <p>All the work is delegated to the <code>GuidoEventHandler</code> object.</p>
     */
    public void addGuidoListener(GuidoEventListener listener) {
        guidoEventHandler.addGuidoListener(listener);
    }
    
    public void removeGuidoListener(GuidoEventListener listener) {
        guidoEventHandler.removeGuidoListener(listener);
    }

    public void fireGuidoActionEvent(String callback) {
        guidoEventHandler.fireGuidoActionEvent(callback);
    }
    
    public void fireGuidoDependencyEvent(){
        guidoEventHandler.fireGuidoDependencyEvent();
    }

    public void fireGuidoValidationEvent(){
        guidoEventHandler.fireGuidoValidationEvent();
    }

    public GuidoEventHandler getGuidoEventHandler() {
        return guidoEventHandler;
    }

    /* Interface Ancestry methods */
    public Ancestry getAncestry() {
        if (ancestry == null) {
            ancestry = new GuidoAncestry(this);
        }
        return ancestry;
    }

    // Cleans up this object and every Guido sub-element of the menu.
    public void guidoObjectCleanup() {
        // The menu's own Guido state is released first, then the handler, label, ancestry and
        // constraint. Sub-elements are cleaned last, and only those that are themselves
        // GuidoObjects.
        GuidoObjectHelper.guidoObjectCleanup(this);

        // The handler is replaced by what cleanup returns, and the null guards let this method run
        // more than once.
        if (guidoEventHandler != null) {
            guidoEventHandler = guidoEventHandler.cleanup();
        }

        if (label != null) {
        	label.guidoObjectCleanup();
        	label = null;
        }
        if (ancestry != null) {
    		ancestry.dispose();
    		ancestry = null;
    	}  
        layoutConstraint = null; 
		
		for (MenuElement e : this.getSubElements()) {
			if (e instanceof GuidoObject) {
				((GuidoObject) e).guidoObjectCleanup();
			}
		}
		
    }

    /* Interface GuidoContainer methods */
    public void addGuidoObject(Object component) {
		// Null components are ignored; a non-null argument that is not a Component throws
		// ClassCastException.
		if (component != null) {
			super.add((Component) component);
		}
    }

    public void addGuidoObject(Object component, Object constraints) {
		if (component != null) {
			super.add((Component) component, constraints);
		}
	}

    public void removeGuidoObject(Object component) {
		if (component != null) {
			super.remove((Component) component);
		}
    	
    }
    	
    /* Interface Configurable methods */
    
    public void readConfig(BufferedReader in) throws IOException {
    }

    /**
     * Only a debug line is written; nothing is written to out.
     */
    public void writeConfig(PrintWriter out, int indent) throws IOException {
        Guido.debug(this, "writeConfig: " + this);
    }

    /** Guido properties attached to this object. */
    private Map<String, Object> guido_properties = new HashMap<String, Object>();

    /***
	 * Set a Guido property in the map
	 */
	public void setGuidoProperty(String key, Object value) {
	    guido_properties.put(key, value);

	}
	
	/***
	 * Get a Guido property from the map
	 */
	public Object getGuidoProperty(String key) {
	    return guido_properties.get(key);
	}
	
	/***
	 * Clear the properties
	 */
	public void clearGuidoProperties() {
	    guido_properties.clear();
	}


}// GuidoPopupMenu
