/*
 * Gives Guido objects their shared script plumbing and Swing property helpers. jaclConstructor
 * names an object, attaches it to the current ancestor, registers it as a Tcl command under its
 * proc name and binds a Tcl variable of the object's name to that proc name; processCommandBody
 * then evaluates its body with the object pushed as the current object (and as current ancestor
 * for containers). Script calls such as "$obj setWidth 10" arrive as argv arrays, and
 * processObjectMethods turns argv[1] into an int code through the static methodMap, handling UI
 * methods itself and passing base methods to processBaseObjectMethods. A false return tells the
 * caller the method was not recognised here. Sizes are given in character units, converted through
 * GuidoLazySizer metrics and insets. State shared across all objects is methodMap, the weak
 * nextFocusableMap and the cached unlicencedStr.
 */
package com.lannovan.guido;

import com.jidesoft.action.Chevron;
import com.jidesoft.action.CommandBar;
import com.jidesoft.swing.Gripper;
import com.lannovan.client.ClientManager;
import com.lannovan.client.StatusItem;
import com.lannovan.mlt.GuidoMLTHandler;
import com.lannovan.mlt.MLTranslator;
import com.lannovan.util.FileUtils;
import com.lannovan.util.ObjectUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.table.TableColumn;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.ReflectObject;
import tcl.lang.TclBoolean;
import tcl.lang.TclDouble;
import tcl.lang.TclException;
import tcl.lang.TclObject;
import tcl.lang.TclString;

/**
 * This class encapsulates helper methods.
 * 
 */
public class GuidoObjectHelper implements GuidoConstants 
{		
	/**
	 * Integer codes for the script methods; each is reached from its name through methodMap and
	 * used as a case label in processBaseObjectMethods or processObjectMethods. Codes must stay
	 * distinct, since two equal constants in one switch will not compile. GET_OBJECT, GET_NAME,
	 * GET_PROC, GET_TYPE and CLEANUP are answered by the base dispatcher; processObjectMethods
	 * answers the rest.
	 */
	private static final int GET_OBJECT = 0;
	private static final int GET_NAME = 1;
	private static final int GET_PROC = 2;
	private static final int GET_TYPE = 3;
	private static final int SET_LABEL = 4;
	private static final int GET_LABEL = 5;
	private static final int GET_LABEL_TEXT = 6;
	private static final int SET_HEIGHT = 7;
	private static final int GET_HEIGHT = 8;
	private static final int SET_WIDTH = 9;
	private static final int GET_WIDTH = 10;
	private static final int SET_FONT_STYLE = 11;
	private static final int GET_FONT_STYLE = 12;
	private static final int SET_LAYOUT_CONSTRAINT = 13;
	private static final int GET_LAYOUT_CONSTRAINT = 14;
	private static final int SET_TIP = 15;
	private static final int GET_TIP = 16;
	private static final int SET_INPUT_ALLOWED = 17;
	private static final int IS_INPUT_ALLOWED = 18;
	private static final int SET_NEXT_FOCUSABLE_COMPONENT_NAME = 19;
	private static final int GET_NEXT_FOCUSABLE_COMPONENT_NAME = 20;
	private static final int CLEANUP = 21;
	private static final int SET_ICON_BY_NAME = 22;
	private static final int GET_ICON_BY_NAME = 23;
	private static final int SET_VISIBLE = 24;
	private static final int REQUEST_FOCUS = 25;
	private static final int SET_LABEL_NO_MLT = 26;
	private static final int SET_MAXIMUM_WIDTH = 27;
	private static final int SET_TRACKABLE = 28;
	private static final int SET_TRACKABLE_MENUS = 29;
	private static final int SET_ARROW = 30;
	private static final int SET_FONT = 31;
	private static final int GET_FONT = 32;
	private static final int SET_LICENSE = 33;
	private static final int GET_LABEL_MLTKEY = 34;
	private static final int SET_MAXIMUM_HEIGHT = 35;
	private static final int SET_ALIGNMENT_X = 36;
	private static final int SET_ALIGNMENT_Y = 37;

	/**
	 * Filled once by the static block and only read afterwards. Lookups are case sensitive, and
	 * script names differ from constant names in places: "setFontFace" maps to SET_FONT,
	 * "getFontFace" to GET_FONT and "getIconName" to GET_ICON_BY_NAME.
	 */
	private static HashMap<String, Integer> methodMap = new HashMap<String, Integer>();

	private static final String CLASS_NAME = "GuidoObjectHelper";

	/**
	 * Translation of the "Unlicenced" message, fetched lazily by the first setLicense call and
	 * then shared by every license status item. It stays null while the lookup keeps throwing.
	 */
	private static String unlicencedStr = null;

	/**
	 * Registers every script method name with its code; a name missing here is never dispatched,
	 * whatever case exists for it below.
	 */
	static
	{
	   	methodMap.put("getObject", new Integer(GET_OBJECT));
	   	methodMap.put("getName", new Integer(GET_NAME));
	   	methodMap.put("getProc", new Integer(GET_PROC));
	   	methodMap.put("getType", new Integer(GET_TYPE));
	   	methodMap.put("setLabel", new Integer(SET_LABEL));
	   	methodMap.put("setLabelNoMlt", new Integer(SET_LABEL_NO_MLT));
	   	methodMap.put("getLabel", new Integer(GET_LABEL));
	   	methodMap.put("getLabelText", new Integer(GET_LABEL_TEXT));
	   	methodMap.put("getLabelMLTKey", new Integer(GET_LABEL_MLTKEY));
	   	methodMap.put("setHeight", new Integer(SET_HEIGHT));
	   	methodMap.put("getHeight", new Integer(GET_HEIGHT));
	   	methodMap.put("setWidth", new Integer(SET_WIDTH));
	   	methodMap.put("getWidth", new Integer(GET_WIDTH));
	   	methodMap.put("setFontStyle", new Integer(SET_FONT_STYLE));
	   	methodMap.put("getFontStyle", new Integer(GET_FONT_STYLE));
	   	methodMap.put("setFontFace", new Integer(SET_FONT));
	   	methodMap.put("getFontFace", new Integer(GET_FONT));
	   	methodMap.put("setLayoutConstraint", new Integer(SET_LAYOUT_CONSTRAINT));
	   	methodMap.put("getLayoutConstraint", new Integer(GET_LAYOUT_CONSTRAINT));
	   	methodMap.put("setTip", new Integer(SET_TIP));
	   	methodMap.put("getTip", new Integer(GET_TIP));
	   	methodMap.put("setInputAllowed", new Integer(SET_INPUT_ALLOWED));
	   	methodMap.put("isInputAllowed", new Integer(IS_INPUT_ALLOWED));
	   	methodMap.put("setNextFocusableComponentName", new Integer(SET_NEXT_FOCUSABLE_COMPONENT_NAME));
	   	methodMap.put("getNextFocusableComponentName", new Integer(GET_NEXT_FOCUSABLE_COMPONENT_NAME));
	   	methodMap.put("cleanup", new Integer(CLEANUP));
	   	methodMap.put("setIconByName", new Integer(SET_ICON_BY_NAME));
	   	methodMap.put("getIconName", new Integer(GET_ICON_BY_NAME));
	   	methodMap.put("setVisible", new Integer(SET_VISIBLE));
	   	methodMap.put("requestFocus", new Integer(REQUEST_FOCUS));
	   	methodMap.put("setMaximumWidth", new Integer(SET_MAXIMUM_WIDTH));
	   	methodMap.put("setMaximumHeight", new Integer(SET_MAXIMUM_HEIGHT));
	   	methodMap.put("setTrackable", new Integer(SET_TRACKABLE));
	   	methodMap.put("setTrackableMenus", new Integer(SET_TRACKABLE_MENUS));
	   	methodMap.put("setLicense", new Integer(SET_LICENSE));
	   	methodMap.put("setAlignmentX", new Integer(SET_ALIGNMENT_X));
	   	methodMap.put("setAlignmentY", new Integer(SET_ALIGNMENT_Y));
	}

	/**
	 * @see {@link #jaclConstructor(GuidoObject, Interp, String, TclObject, AddToParentEnum)}
	 */
	public static void jaclConstructor(GuidoObject obj, Interp interp, String name, TclObject body) throws TclException
	{
		// AFTER_EVAL links the object to its parent only after its body has run.
		jaclConstructor(obj, interp, name, body, AddToParentEnum.AFTER_EVAL);
	}

	/**
	 * Creates a JACL constructor: names the object, registers it as a Tcl command and variable,
	 * then processes its command body.
	 * 
	 * @param obj
	 * @param interp
	 * @param name
	 * @param body
	 * @throws TclException
	 */
	public static void jaclConstructor(GuidoObject obj, Interp interp, String name, TclObject body, AddToParentEnum addToParent) throws TclException
	{
		// The interpreter must be a GuidoInterp and the object must implement Command, or the
		// casts below throw ClassCastException. The event handler receives the interpreter so
		// later UI events can run script.
		String procName = obj.getProcName();
		
		obj.setName(name);

		if (obj instanceof GuidoUIObject)
		{
		    ((GuidoUIObject)obj).getGuidoEventHandler().setInterp(interp);
		}

		((GuidoInterp)interp).addToCurrentAncestor(obj);
		// After this, a script line beginning with the proc name is routed to the object's own
		// command method.
		interp.createCommand(procName, (Command)obj);
		// This variable lets scripts write "$name method ...". With flags 0 it goes into the
		// current scope, so a constructor run inside a proc makes a local variable there.
		interp.setVar(name, TclString.newInstance(procName), 0);
		// The body runs only after the command and variable exist, so the body's script can
		// already refer to the object by name.
		processCommandBody(obj, interp, body, addToParent);
	}
	
	/**
	 * @see {@link #processCommandBody(GuidoObject, Interp, String, AddToParentEnum)}
	 */
	public static void processCommandBody(GuidoObject obj, Interp interp, TclObject body) throws TclException
	{
		processCommandBody(obj, interp, body, AddToParentEnum.AFTER_EVAL);
	}

	/**
	 * @see {@link #processCommandBody(GuidoObject, Interp, String, AddToParentEnum)}
	 */
	public static void processCommandBody(GuidoObject obj, Interp interp, TclObject body, AddToParentEnum addToParent) throws TclException
	{
		// The body is turned into a string once, and the String overload does all the work; a null
		// body is passed on as null.
		String bodyString = null;
		if (body != null)
		{
			bodyString = body.toString();
		}
		processCommandBody(obj, interp, bodyString, addToParent);
	}
	
	/**
	 * @see {@link #processCommandBody(GuidoObject, Interp, String, AddToParentEnum)}
	 */
	public static void processCommandBody(GuidoObject obj, Interp interp, String body) throws TclException
	{
		processCommandBody(obj, interp, body, AddToParentEnum.AFTER_EVAL);
	}
	
	/**
	 * When to add an object to the current parent object while its body is processed.
	 */
	public static enum AddToParentEnum
	{
		/**
		 * Adds the object to the enclosing current object before its body runs, so the link exists
		 * while children are created.
		 */
		BEFORE_EVAL,
		/**
		 * Adds the object after its body has run; frames and button groups are then left unlinked.
		 */
		AFTER_EVAL,
		/**
		 * Never links the object to a parent here.
		 */
		DONT
	}
	
	/**
	 * Evaluates the body of the GuidoObject with the object as current object (and as current ancestor
	 * when it is a container), and links it to the current parent object.
	 * Frames and button groups are not linked to a parent after evaluation.
	 * @param obj - the GuidoObject in question
	 * @param interp - self explanatory
	 * @param body - the body of the GuidoObject wrapped as a string
	 * @param addToParent - enum indicating when to add 'obj' to parent in context.
	 * @throws TclException
	 */
	public static void processCommandBody(GuidoObject obj, Interp interp, String body, AddToParentEnum addToParent) throws TclException
	{
		// Throws ClassCastException unless the interpreter is a GuidoInterp.
		GuidoInterp ginterp = (GuidoInterp)interp;

		// While a container's body runs it is the current ancestor, so objects created inside it
		// are attached to it by jaclConstructor's addToCurrentAncestor call.
		if (obj instanceof GuidoContainer)
		{
			ginterp.pushCurrentAncestor(obj);
		}

		try
		{
			// At this point the current object is still the enclosing one, because obj is pushed
			// only on the next step; that is what makes this a link to the parent.
			if (addToParent == AddToParentEnum.BEFORE_EVAL)
			{
				ginterp.addToCurrentObject(obj);
			}

			// While the body runs, nested commands see obj as their current object.
			ginterp.pushCurrentObject(obj);

			try
			{
				interp.eval(body, 0);
			}
			finally
			{
				// Popping in finally keeps the object stack balanced when the body throws; the
				// exception still propagates, and the AFTER_EVAL link below is then skipped.
				ginterp.popCurrentObject();
			}

			// After the pop the current object is the enclosing one again, so this adds obj to its
			// parent.
			if (addToParent == AddToParentEnum.AFTER_EVAL)
			{
				if (!(obj instanceof GuidoBaseFrame) && !(obj instanceof GuidoButtonGroup))
				{
					ginterp.addToCurrentObject(obj);
				}
			}
		}
		finally
		{
			// Paired with the push above by the same instanceof test, so the ancestor stack stays
			// balanced even when eval or addToCurrentObject throws.
			if (obj instanceof GuidoContainer)
			{
				ginterp.popCurrentAncestor();
			}
		}
	}
	
	/**
	 * Identity: script wrappers that expose getObject simply hand back the object itself.
	 */
	public static GuidoObject getObject(GuidoObject obj)
	{
		return obj;
	}
	
	public static String getName(JComponent obj)
	{
		return obj.getName();
	}

	public static String getProcName(GuidoObject obj)
	{
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("_Guido@");
		sbuf.append(GuidoAncestryTools.getQualifiedName(obj));
		return sbuf.toString();
	}
	
	public static String getType(GuidoObject obj)
	{
		return ObjectUtils.getBaseClassName(obj);
	}

	/**
	 * Builds a new label without attaching it; the caller stores the result. Null text returns
	 * null, meaning no label. setLabelFor also sets the component's "labeledBy" client property,
	 * which guidoObjectCleanup later reads.
	 */
	public static GuidoLabel setGuidoLabel(GuidoUIObject obj, String newLabel)
	{
		GuidoLabel label;
		if (newLabel == null)
		{
			label = null;
		}
		else
		{
			label = new GuidoLabel(newLabel);
			if (obj instanceof Component)
			{
			    label.setLabelFor((Component)obj);
			}
		}
		return label;
	}
	
	/**
	 * Null when the object has no label.
	 */
	public static String getLabelText(GuidoUIObject obj)
	{
		String text = null;
		GuidoLabel label = obj.getGuidoLabel();
		if (label != null)
		{
			text = label.getText();
		}
		return text;
	}

	/**
	 * Null when the object has no label; otherwise the label's MLT key rather than its shown text.
	 */
	public static String getLabelMLTKey(GuidoUIObject obj)
	{
		String text = null;
		GuidoLabel label = obj.getGuidoLabel();
		if (label != null)
		{
			text = label.getMLTKey();
		}
		return text;
	}
	
	/**
	 * x is in character widths: width = left inset + (int)(x * metric width) + right inset. With
	 * metric width 7 and insets 2 and 2, x = 10 gives 74 and x = 2.5 gives 2 + 17 + 2 = 21, the
	 * fraction being truncated. Zero or negative x sets width 0. The preferred height is kept.
	 */
	public static void setWidthBaseChar(JComponent obj, double x)
	{
		Dimension size = obj.getPreferredSize();
	    if (x > 0)
	    {
	        Insets insets = GuidoLazySizer.getInsets();
	        int widthByMetric = (int) (x *  GuidoLazySizer.getMetricsWidth());
	        size.width = insets.left + widthByMetric + insets.right;
	    }
	    else
	    {
	        size.width = 0;
	    }
	    obj.setPreferredSize(size);
	}
	
	/**
	 * Inverse of setWidthBaseChar, not exact after truncation: with the numbers above, width 21
	 * reads back as (21 - 4) / 7 = 2.43 rather than 2.5. A width of 0 reads back negative, here -4
	 * / 7 = -0.57.
	 */
	public static double getWidthBaseChar(JComponent obj)
	{
	    Dimension size = obj.getPreferredSize();
	    Insets insets = GuidoLazySizer.getInsets();
	    return (size.getWidth() - insets.left - insets.right) / GuidoLazySizer.getMetricsWidth();
	}

	/**
	 * Same formula vertically with no guard on y: metric height 15 and insets 3 and 3 give 36 for
	 * y = 2, and 6 for y = 0.
	 */
	public static int calculateHeightBaseChar(double y)
	{
        Insets insets = GuidoLazySizer.getInsets();
        int heightByMetric = (int) (y * GuidoLazySizer.getMetricsHeight());
        int val = insets.top + heightByMetric + insets.bottom;
        return val;
	}

	/**
	 * Only positive y goes through the metric formula; zero or negative sets height 0 rather than
	 * just the insets. The preferred width is kept.
	 */
	public static void setHeightBaseChar(JComponent obj, double y)
	{
		Dimension size = obj.getPreferredSize();

		if (y > 0)
		{
			size.height = calculateHeightBaseChar(y);
		}
		else
		{
		    size.height = 0;
		}
		obj.setPreferredSize(size);
	}
	
	/**
	 * Inverse of setHeightBaseChar; truncation and a zero height skew the result as for widths.
	 */
	public static double getHeightBaseChar(JComponent obj)
	{
		Dimension size = obj.getPreferredSize();
		Insets insets = GuidoLazySizer.getInsets();
	    return (size.getHeight() - insets.top - insets.bottom) / GuidoLazySizer.getMetricsHeight();
	}
	
	/**
	 * Recognises, ignoring case, Monospaced (or FixedWidth), SansSerif, Serif and Dialog, keeping
	 * the current style and size. Any other name leaves the font as it was. Objects that are not
	 * JComponents are untouched.
	 */
	public static void setFontFace(GuidoUIObject obj, String fontName)
	{
		if (obj instanceof JComponent)
		{
			JComponent component = (JComponent)obj;
			Font newFont = component.getFont();

			if (fontName.equalsIgnoreCase("Monospaced") || fontName.equalsIgnoreCase("FixedWidth"))
			{
				newFont = new Font("Monospaced", component.getFont().getStyle(), component.getFont().getSize());
			}
			else if (fontName.equalsIgnoreCase("SansSerif"))
			{
				newFont = new Font("SansSerif", component.getFont().getStyle(), component.getFont().getSize());
			}
			else if (fontName.equalsIgnoreCase("Serif"))
			{
				newFont = new Font("Serif", component.getFont().getStyle(), component.getFont().getSize());
			}
			else if (fontName.equalsIgnoreCase("Dialog"))
			{
				newFont = new Font("Dialog", component.getFont().getStyle(), component.getFont().getSize());
			}

			// The label receives the component's font, so any style set on the label alone by
			// setFontStyle is replaced by the component's style.
			component.setFont(newFont);
			
			GuidoLabel label = obj.getGuidoLabel();
			if (label != null)
			{
				label.setFont(newFont);
			}
		}
	}
	
	/**
	 * Returns the font's face name; objects that are not JComponents report "Default".
	 */
	public static String getFontFace(GuidoObject obj)
	{
		if (obj instanceof JComponent)
		{
			JComponent component = (JComponent)obj;
			return component.getFont().getFontName();
		}
		return "Default";
	}
	
	/**
	 * Changes only the label's font, never the component's. "bold" and "italic" are matched
	 * ignoring case; any other word gives plain, so bold italic cannot be set. With no label
	 * nothing happens.
	 */
	public static void setFontStyle(GuidoUIObject obj, String style)
	{
		int fontStyle = Font.PLAIN;

	    if (style.equalsIgnoreCase("bold"))
	    {
	        fontStyle = Font.BOLD;
	    }
	    else if (style.equalsIgnoreCase("italic"))
	    {
	        fontStyle = Font.ITALIC;
	    }
	    else
	    {
	        fontStyle = Font.PLAIN;
	    }

	    GuidoLabel gl = obj.getGuidoLabel();

	    if (gl != null)
	    {
	        gl.setFont(gl.getFont().deriveFont(fontStyle));
	    }
	}

	/**
	 * A bold italic font (style 3) reports "unknown"; an object without a label reports null.
	 */
	public static String getFontStyle(GuidoUIObject obj)
	{
	    GuidoLabel gl = obj.getGuidoLabel();
	    if (gl != null)
	    {
	        switch (gl.getFont().getStyle())
	        {
	            case Font.PLAIN:
	                return "plain";
	            case Font.BOLD:
	                return "bold";
	            case Font.ITALIC:
	                return "italic";
	            default:
	                return "unknown";
	        }
	    }
	    else
	    {
	        return null;
	    }
	}

	/**
	 * Tooltips on a form, or on any component inside a form, get zero minimum, preferred and
	 * maximum size, so they are laid out with no area; elsewhere a plain JToolTip is returned.
	 */
	public static JToolTip createToolTip(JComponent obj)
	{
	    GuidoBaseFrame base = Guido.getFrameForComponent(obj);
	    
        JToolTip tt = new JToolTip();
	    
       	if ((Object)obj instanceof GuidoForm || base instanceof GuidoForm)
	    {
    	    Dimension d = new Dimension(0, 0);
    	    tt.setMinimumSize(d);
    	    tt.setPreferredSize(d);
    	    tt.setMaximumSize(d);
	    }
	    
	    return tt;
	}
	
	/**
	 * Always places the tip 20 pixels right and down from the component's corner; the mouse event
	 * is ignored.
	 */
	public static Point getToolTipLocation(JComponent obj, MouseEvent me)
	{
	    return new Point(20, 20);
	}

	/**
	 * An empty tip falls back to the tip of the parent component.
	 * @param obj
	 * @param tip
	 * @return
	 */
	public static String getToolTipText(JComponent obj, String tip)
	{

	    // A null tip stays null. An empty tip takes the parent's tip when the parent is a
	    // JComponent, and otherwise stays empty.
	    if (tip != null)
	    {
	        if (tip.length() == 0)
	        {
	            Container parent = obj.getParent();
	            if (parent instanceof JComponent)
	            {
	                tip = ((JComponent)parent).getToolTipText();
	            }
	        }
	    }
	    return tip;
	}

	/**
	 * The mouse position plays no part; the result is the same as the two-argument overload.
	 */
	public static String getToolTipText(JComponent obj, String tip, MouseEvent me)
	{
	    return getToolTipText(obj, tip);
	}
	
	/**
	 * Acts only when the enabled state really changes (enabled equals !b), so repeating a value
	 * fires no events. obj must be a JComponent or the cast throws. Component and label are
	 * updated before the "stateChanged" action and the dependency event fire, so listeners see the
	 * new state.
	 */
	public static void setInputAllowed(GuidoUIObject obj, boolean b)
	{
	    if (((JComponent)obj).isEnabled() == !b)
	    {
            ((JComponent)obj).setEnabled(b);

    		GuidoLabel label = obj.getGuidoLabel();
    		if (label != null)
    		{
    	        label.setInputAllowed(b);
    		}

            obj.fireGuidoActionEvent("stateChanged");
            obj.fireGuidoDependencyEvent();
	    }
	}

	/**
	 * A disabled component is reported as not allowed without asking its container; an enabled one
	 * takes its answer from the enclosing GuidoContainer when there is one.
	 */
	public static boolean isInputAllowed(JComponent obj)
	{
		boolean flag = obj.isEnabled();

		if (flag)
		{
		    GuidoContainer container = Guido.getContainer(obj);
		    if (container != null)
		    {
		        flag = container.isInputAllowed();
		    }
		}
		
		return flag;
	}
	
	/**
	 * Use default.
	 * @param obj
	 * @param name
	 */
	public static void setIconByName(GuidoUIObject obj, String name)
	{
	    // JMenuItem is tested first because it is itself an AbstractButton. Any other type gets a
	    // null size, leaving its preferred size alone.
	    Dimension size = null;
		if (obj instanceof JMenuItem)
		{
			size = DEFAULT_MENU_ITEM_ICON_SIZE;
		}
		else if (obj instanceof AbstractButton)
		{
			size = DEFAULT_BUTTON_ICON_SIZE;
		}
		setIconByName(obj, name, size);
	}
	
	/**
	 * Only buttons, labels and GuidoPanels are handled; a null object or name, another type or an
	 * icon that cannot be found all leave the object unchanged. The name passes through
	 * FileUtils.adjustIconName before the resource lookup.
	 */
	public static void setIconByName(GuidoUIObject obj, String name, Dimension prefSize)
	{
		if (obj != null && name != null)
		{
			if (obj instanceof AbstractButton || obj instanceof JLabel || obj instanceof GuidoPanel)
			{
			    Icon icon = Guido.getResourceIcon(FileUtils.adjustIconName(name));
			    if (icon != null)
			    {
			        if (obj instanceof AbstractButton)
			        {
			            AbstractButton button = (AbstractButton)obj;
			            button.setIcon(icon);
			            // Menu items never get a preferred size from here, even when one is
			            // passed.
			            if (prefSize != null && !(obj instanceof JMenuItem))
			            {
			                button.setPreferredSize(prefSize);
			            }
			        }
			        else if (obj instanceof JLabel)
			        {
			            JLabel label = (JLabel)obj;
			            label.setIcon(icon);
			            if (prefSize != null)
			            {
			                label.setPreferredSize(prefSize);
			            }
			        }
			        else if (obj instanceof GuidoPanel)
			        {
			            ((GuidoPanel)obj).getGuidoLabel().setIcon(icon);
			        }
			    }
	    	}
		}
	}

	/**
	 * Returns the description of an ImageIcon, which is not necessarily the name given to
	 * setIconByName. GuidoPanels are not looked at, so a panel reports null even after
	 * setIconByName.
	 */
	public static String getIconName(GuidoUIObject obj)
	{
		String result = null;
		
		if (obj != null)
		{
			if (obj instanceof AbstractButton || obj instanceof JLabel)
			{
				Icon icon = null;
				
				if (obj instanceof AbstractButton)
				{
					AbstractButton button = (AbstractButton)obj;
					icon = button.getIcon();
				}
				else if (obj instanceof JLabel)
				{
					JLabel label = (JLabel)obj;
					icon = label.getIcon();
				}
				
				if (icon != null && icon instanceof ImageIcon)
				{
					result = ((ImageIcon)icon).getDescription();
				}
			}
		}
		
		return result;
	}

	/**
	 * Maps an object to the name of the component that should take focus after it. Keys are weak,
	 * so an entry vanishes once its component is garbage collected; values are names, not
	 * references.
	 */
	static WeakHashMap<Object, String> nextFocusableMap = new WeakHashMap<Object, String>();
	
	/**
	 * Does clean up on this object.  Takes this out of registry as well as any ancestry.
	 */
	public static void guidoObjectCleanup(GuidoObject obj)
	{
		if (obj instanceof GuidoUIObject)
		{
			((GuidoUIObject)obj).clearGuidoProperties();
		}
		if (obj instanceof JComponent)
		{
			((JComponent)obj).resetKeyboardActions();
		}

		GuidoBaseFrame base = null;
		if (obj instanceof Component)
		{
			base = Guido.getFrameForComponent((Component)obj);
		}
		// The Tcl command and variable are removed only for a component found in a frame that has
		// an interpreter; other objects keep them.
		if (base != null)
		{
			Interp interp = base.getInterp();
			
			// An unnamed object never got a variable, so there is nothing to remove.
			if (obj.getName() != null)
			{
				// A TclException, for example when the variable no longer exists, is ignored so
				// the remaining cleanup still runs.
				try
				{
					if (interp != null)
					{
						interp.deleteCommand(obj.getProcName());
						interp.unsetVar(obj.getName(), 0);
					}
				}
				catch (TclException tclE)
				{
				}
			}
		}
		
		if (obj instanceof JComponent)
		{
			JComponent comp = (JComponent)obj;
			// "labeledBy" is the client property that JLabel.setLabelFor writes; clearing labelFor
			// removes it, and a Guido label is then cleaned as an object of its own.
			JLabel label = (JLabel)comp.getClientProperty("labeledBy");
			if (label != null)
			{
				label.setLabelFor(null);
				if (label instanceof GuidoObject)
				{
					((GuidoObject)label).guidoObjectCleanup();
				}
			}
		}

		//This clears the tcl object to help out the Garbage Collector.
		if (obj.getAncestry() != null)
		{
			// The ancestry is disposed last, after the proc name and name have been used above.
			obj.getAncestry().dispose();
		}
	}

	/**
	 * Handles the methods common to all Guido objects.
	 * @param interp
	 * @param argv
	 * @param obj
	 * @return true if the method was handled
	 * @throws TclException
	 */
	private static boolean processBaseObjectMethods(Interp interp, TclObject argv[], GuidoObject obj) throws TclException
	{
		// argv[0] is the object's proc name and argv[1] the method name, so argv needs at least
		// two entries. Names absent from methodMap, or codes that are not base methods, return
		// false so the caller can try other handlers. A wrong argument count throws
		// GuidoInvalidSignatureException carrying the method's signature.
		boolean processedFlag = true;
		
		String objectName = argv[0].toString();
		String cmd = argv[1].toString();
		Integer index = methodMap.get(cmd);
	
		if (index != null)
		{
			switch (index.intValue())
			{
				case GET_OBJECT:
			    {
			        // Length 2 means the method name alone, as in "$btn getObject".
			        if (argv.length == 2)
				    {
						// Wraps the Java object as a Jacl reflect handle registered under its
						// runtime class, so script can call its Java methods.
						interp.setResult(ReflectObject.newInstance(interp, obj.getClass(), obj));
				    }
				    else
				    {
				        throw new GuidoInvalidSignatureException(interp, "getObject", obj.getType_2(), obj.getName(), Guido.getMethodSignature("getObject"));
				    }
			        break;
			    }
				case GET_NAME:
			    {
	
			        if (argv.length == 2)
				    {
						interp.setResult(TclString.newInstance(obj.getName()));
				    }
				    else
				    {
				        throw new GuidoInvalidSignatureException(interp, "getName", obj.getType_2(), obj.getName(), Guido.getMethodSignature("getName"));
				    }
			        break;
			    }
				case GET_PROC:
			    {

			        if (argv.length == 2)
				    {
						interp.setResult(TclString.newInstance(obj.getProcName()));
				    }
				    else
				    {
				        throw new GuidoInvalidSignatureException(interp, "getProc", obj.getType_2(), obj.getName(), Guido.getMethodSignature("getProc"));
				    }
			        break;
			    }
				case GET_TYPE:
			    {
	
			        if (argv.length == 2)
				    {
						interp.setResult(TclString.newInstance(obj.getType_2()));
				    }
				    else
				    {
				        throw new GuidoInvalidSignatureException(interp, "getType", obj.getType_2(), obj.getName(), Guido.getMethodSignature("getType"));
				    }
			        break;
			    }
				case CLEANUP:
			    {
			        if (argv.length == 2)
				    {
						// After this the object's proc name no longer works as a command when the
						// object is inside a frame.
						obj.guidoObjectCleanup();
				    }
				    else
				    {
				        throw new GuidoInvalidSignatureException(interp, "cleanup", obj.getType_2(), obj.getName(), Guido.getMethodSignature("cleanup"));
				    }
			        break;
			    }
				default:
				{
					processedFlag = false;
				}
			}
		}
		else
		{
			processedFlag = false;			
		}
		
		return processedFlag;
	}
	
	/**
	 * Handles the methods common to all Guido UI objects, falling back to the base object methods.
	 * @param interp
	 * @param argv
	 * @param obj
	 * @return true if the method was handled
	 * @throws TclException
	 */
	public static boolean processObjectMethods(Interp interp, TclObject argv[], GuidoUIObject obj) throws TclException
	{
		// Names absent from methodMap return false without reaching the base dispatcher; codes not
		// handled below fall through the default case to processBaseObjectMethods.
		boolean processedFlag = true;
		
		String cmd = argv[1].toString();
		Integer index = methodMap.get(cmd);
	
		if (index != null)
		{
			switch (index.intValue())
			{
		case SET_LABEL:
		    {
					if (argv.length == 3)
					{
		        		// Exactly one argument, the label text, passed on as is.
		        		obj.setGuidoLabel(argv[2].toString());
					}
					else
					{
					    throw new GuidoInvalidSignatureException(interp, "setLabel", obj.getType_2(), obj.getName(), Guido.getMethodSignature("setLabel"));
					}
			break;
		        }
		case GET_LABEL:
		    {
					if (argv.length == 2)
					{
						interp.setResult(ReflectObject.newInstance(interp, obj.getGuidoLabel().getClass(), obj.getGuidoLabel()));
					}
					else
					{
					    throw new GuidoInvalidSignatureException(interp, "getLabel", obj.getType_2(), obj.getName(), Guido.getMethodSignature("getLabel"));
					}
			break;
		    }
		case GET_LABEL_TEXT:
		    {
					if (argv.length == 2)
					{
						interp.setResult(TclString.newInstance(obj.getLabelText()));
					}
					else
					{
					    throw new GuidoInvalidSignatureException(interp, "getLabelText", obj.getType_2(), obj.getName(), Guido.getMethodSignature("getLabelText"));
					}
			break;
		    }
		case SET_HEIGHT:
		    {
					if (argv.length == 3)
					{
						// TclDouble.get throws TclException for non-numeric text, so "setHeight
						// abc" fails before the size is touched.
						obj.setHeightBaseChar(TclDouble.get(interp, argv[2]));
					}
					else
					{
					    throw new GuidoInvalidSignatureException(interp, "setHeight", obj.getType_2(), obj.getName(), Guido.getMethodSignature("setHeight"));
					}
			break;
		    }
		case GET_HEIGHT:
		    {
					if (argv.length == 2)
					{
						// Returned as a double, so a height set to 2 can read back as a fraction
						// after pixel truncation.
						interp.setResult(TclDouble.newInstance(obj.getHeightBaseChar()));
					}
					else
					{
					    throw new GuidoInvalidSignatureException(interp, "getHeight", obj.getType_2(), obj.getName(), Guido.getMethodSignature("getHeight"));
					}
			break;
		    }
		case SET_WIDTH:
		    {
					if (argv.length == 3)
					{
						obj.setWidthBaseChar(TclDouble.get(interp, argv[2]));
					}
					else
					{
					    throw new GuidoInvalidSignatureException(interp, "setWidth", obj.getType_2(), obj.getName(), Guido.getMethodSignature("setWidth"));
					}
			break;
		    }
		case GET_WIDTH:
		    {
					if (argv.length == 2)
					{
						interp.setResult(TclDouble.newInstance(obj.getWidthBaseChar()));
					}
					else
					{
					    throw new GuidoInvalidSignatureException(interp, "getWidth", obj.getType_2(), obj.getName(), Guido.getMethodSignature("getWidth"));
					}
			break;
		    }
		case SET_FONT_STYLE:
		    {
					if (argv.length == 3)
					{
						obj.setFontStyle(argv[2].toString());
					}
					else
					{
					    throw new GuidoInvalidSignatureException(interp, "setFontStyle", obj.getType_2(), obj.getName(), Guido.getMethodSignature("setFontStyle"));
					}
			break;
		    }
		case GET_FONT_STYLE:
		    {
					if (argv.length == 2)
					{
						interp.setResult(TclString.newInstance(obj.getFontStyle()));
					}
					else
					{
					    throw new GuidoInvalidSignatureException(interp, "getFontStyle", obj.getType_2(), obj.getName(), Guido.getMethodSignature("getFontStyle"));
					}
			break;
		    }
		case SET_LAYOUT_CONSTRAINT:
		    {
					if (argv.length == 3)
					{
						obj.setLayoutConstraint(argv[2].toString());
					}
					else
					{
					    throw new GuidoInvalidSignatureException(interp, "setLayoutConstraint", obj.getType_2(), obj.getName(), Guido.getMethodSignature("setLayoutConstraint"));
					}
			break;
		    }
		case GET_LAYOUT_CONSTRAINT:
		    {
					if (argv.length == 2)
					{
						interp.setResult(TclString.newInstance(obj.getLayoutConstraint()));
					}
					else
					{
					    throw new GuidoInvalidSignatureException(interp, "getLayoutConstraint", obj.getType_2(), obj.getName(), Guido.getMethodSignature("getLayoutConstraint"));
					}
			break;
		    }
		case SET_TIP:
		    {
					if (argv.length == 3)
					{
						// Captured as final for the runnable. All the work runs later on the event
						// thread, so the tip has not changed yet when this command returns.
						final String text = argv[2].toString();
												
						SwingUtilities.invokeLater(new Runnable() 
							{
							    public void run()
							    {
									// The Escape binding is saved here and restored at the end, so
									// it ends up as it was before the tooltip change, whatever the
									// tooltip registration did to it.
									KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
									ActionListener action = null;
									int condition = 0;
									JComponent comp = null;

									if (obj instanceof JComponent)
									{
										comp = (JComponent)obj;
										action = comp.getActionForKeyStroke(escape);
										condition = comp.getConditionForKeyStroke(escape);
									}

									GuidoMLTHandler handler = null;

									MLTranslator mlt = null;
									// Empty text, or no translator, creates no handler: a null
									// handler and the key are stored, and the shown tooltip is not
									// changed here.
									if (!text.equals(""))
									{
									    mlt = ClientManager.getMLT();
										if (mlt != null)
										{
											handler = new GuidoMLTHandler()
												{
													public void applyTranslatedText(String text)
													{
														// Only the handler stored last may apply text. An
														// earlier setTip's handler stays registered with the
														// translator but does nothing once a newer handler,
														// or null, has replaced it.
														if (obj.getGuidoProperty("tooltip mlt handler") == this)
														{
															// A command bar puts the tip on its Gripper and
															// Chevron children, registering each with the shared
															// ToolTipManager, instead of on the bar itself.
															if (obj instanceof CommandBar)
															{
																for (Component c : ((Container)obj).getComponents())
																{
																	if (c instanceof Gripper || c instanceof Chevron)
																	{
																		ToolTipManager.sharedInstance().registerComponent((JComponent)c);
																		((JComponent)c).setToolTipText(text);
																	}
																}
															}
															else
															{
																obj.setToolTipText(text);
															}
														}
													}
												};
										}
									}

									// The handler is stored before it is registered, so a
									// translation delivered during registerGuidoTranslation
									// already passes the identity check above.
									obj.setGuidoProperty("tooltip mlt handler", handler);
									// Keeps the untranslated text; getTip reports the shown,
									// translated tooltip instead.
									obj.setGuidoProperty("tooltip mlt key", text);

									if (handler != null)
									{
									    mlt.registerGuidoTranslation(text, handler);
									}

									if (comp != null)
									{
										if (action != null)
										{
											comp.registerKeyboardAction(action, escape, condition);
										}
										else
										{
											comp.unregisterKeyboardAction(escape);
										}
									}
								}
							}
						);										
					}
					else
					{
					    throw new GuidoInvalidSignatureException(interp, "setTip", obj.getType_2(), obj.getName(), Guido.getMethodSignature("setTip"));
					}
			break;
		    }
		case GET_TIP:
		    {
					if (argv.length == 2)
					{
						interp.setResult(TclString.newInstance(obj.getToolTipText()));
					}
					else
					{
					    throw new GuidoInvalidSignatureException(interp, "getTip", obj.getType_2(), obj.getName(), Guido.getMethodSignature("getTip"));
					}
			break;
		    }
		case SET_INPUT_ALLOWED:
		    {
					if (argv.length == 3)
					{
	                    // One argument sets the whole object. A table cell also accepts a column
	                    // index and a value; an index that is not an integer throws
	                    // NumberFormatException rather than a Tcl error.
	                    obj.setInputAllowed(Guido.stringToBoolean(interp, argv[2].toString()));
					}
					else if (obj instanceof GuidoTableCell && argv.length == 4)
					{
					    GuidoTableCell cell = (GuidoTableCell)obj;
					    cell.setInputAllowed(Integer.parseInt(argv[2].toString()), Guido.stringToBoolean(interp, argv[3].toString()));
					}
					else
					{
					    throw new GuidoInvalidSignatureException(interp, "setInputAllowed", obj.getType_2(), obj.getName(), Guido.getMethodSignature("setInputAllowed"));
					}
			break;
		    }
		case IS_INPUT_ALLOWED:
		    {
					if (argv.length == 2)
					{
						// For a table cell, a single extra argument asks about that index instead.
						interp.setResult(TclBoolean.newInstance(obj.isInputAllowed()));
					}
					else if (obj instanceof GuidoTableCell && argv.length == 3)
					{
					    GuidoTableCell cell = (GuidoTableCell)obj;
						interp.setResult(TclBoolean.newInstance(cell.isInputAllowed(Integer.parseInt(argv[2].toString()))));
					}
					else
					{
					    throw new GuidoInvalidSignatureException(interp, "isInputAllowed", obj.getType_2(), obj.getName(), Guido.getMethodSignature("isInputAllowed"));
					}
			break;
		    }
		case SET_NEXT_FOCUSABLE_COMPONENT_NAME:
		    {
					if (argv.length == 3)
					{
					    // Stored in the shared weak map under this object.
					    setNextFocusableComponentName(obj, argv[2].toString());
					}
					else
					{
					    throw new GuidoInvalidSignatureException(interp, "setNextFocusableComponentName", obj.getType_2(), obj.getName(), Guido.getMethodSignature("setNextFocusableComponentName"));
					}
			break;
		    }
		case GET_NEXT_FOCUSABLE_COMPONENT_NAME:
		    {
					if (argv.length == 2)
					{
						// Falls back to the parent's entry when this object has none.
						interp.setResult(TclString.newInstance(getNextFocusableComponentName(obj)));
					}
					else
					{
					    throw new GuidoInvalidSignatureException(interp, "getNextFocusableComponentName", obj.getType_2(), obj.getName(), Guido.getMethodSignature("getNextFocusableComponentName"));
					}
			break;
		    }
		// With three arguments the type's default icon size applies. With five, a width and height
		// follow; non-numeric or non-positive values are ignored and leave the size null, so
		// "setIconByName save.png 0 0" sets the icon but keeps the size, while "setIconByName
		// save.png" applies the default.
		case SET_ICON_BY_NAME:
		    {
					if (argv.length == 3)
					{
					    String name = argv[2].toString();
						setIconByName(obj, name);
					}
					else if (argv.length == 5)
					{
					    String name = argv[2].toString();
					    Dimension size = null;
					    try
					    {
					        int width = Integer.parseInt(argv[3].toString());
						    int height = Integer.parseInt(argv[4].toString());
						    if (width > 0 && height > 0)
						    {
						    	size = new Dimension(width, height);
						    }
					    }
					    catch (Exception e)
					    {
					    }
						setIconByName(obj, name, size);
					}
					else
					{
					    throw new GuidoInvalidSignatureException(interp, "setIconByName", obj.getType_2(), obj.getName(), Guido.getMethodSignature("setIconByName"));
					}
			break;
		    }
		case GET_ICON_BY_NAME:
		    {
					if (argv.length == 2)
					{
					    // An empty string, never null, is returned when no description is found.
					    String result = "";
					    String name = null;
					    name = getIconName(obj);
						if (name != null)
						{
						    result = name;
						}
						interp.setResult(TclString.newInstance(result));
					}
					else
					{
					    throw new GuidoInvalidSignatureException(interp, "getIconName", obj.getType_2(), obj.getName(), Guido.getMethodSignature("getIconName"));
					}
			break;
		    }
		case SET_VISIBLE:
		    {
					// Needs a JComponent and one boolean argument. A table cell inside a table is
					// shown or hidden by adding or removing its column in the table rather than by
					// component visibility.
					if (obj instanceof JComponent && argv.length == 3)
					{
						JComponent comp = (JComponent)obj;
						boolean visible = Guido.stringToBoolean(interp, argv[2].toString());
						if (obj instanceof GuidoTableCell)
						{
							GuidoWidget widget = (GuidoWidget)obj;
							GuidoTableCell cell = (GuidoTableCell)widget;
							GuidoTable table = cell.getColumnsTable();
							if (table != null)
							{
								TableColumn column = table.getColumn(cell);
								if (visible)
								{
									table.addColumn(column);
								}
								else
								{
									table.removeColumn(column);
								}
							}
							else
							{
								comp.setVisible(visible);
							}
						}
						else
						{
							comp.setVisible(visible);
						}
					}
					else
					{
					    throw new GuidoInvalidSignatureException(interp, "setVisible", obj.getType_2(), obj.getName(), Guido.getMethodSignature("setVisible"));
					}
			break;
		    }
		case REQUEST_FOCUS:
		    {
					if (obj instanceof JComponent && argv.length == 2)
					{
						final JComponent comp = (JComponent)obj;
						
						// Focus is requested after the events already queued on the event thread
						// have run.
						SwingUtilities.invokeLater(new Runnable()
							{
								public void run()
								{
									comp.requestFocus();
								}
							});
					}
					else
					{
					    throw new GuidoInvalidSignatureException(interp, "requestFocus", obj.getType_2(), obj.getName(), Guido.getMethodSignature("requestFocus"));
					}
			break;
		    }
		case SET_LABEL_NO_MLT:
		    {
					if (argv.length == 3)
					{
		        		// Assumes setGuidoLabel creates a label for non-null text; the label is
		        		// then marked so it is not translated.
		        		obj.setGuidoLabel(argv[2].toString());
		        		obj.getGuidoLabel().setNoMLT(true);
					}
					else
					{
					    throw new GuidoInvalidSignatureException(interp, "setLabelNoMlt", obj.getType_2(), obj.getName(), Guido.getMethodSignature("setLabelNoMlt"));
					}
			break;
		    }
		case SET_MAXIMUM_WIDTH:
		    {
					if (obj instanceof JComponent && argv.length == 3)
					{
						JComponent comp = (JComponent)obj;
					    // Sets both maximum and preferred width; see setMaximumWidthBaseChar.
					    setMaximumWidthBaseChar(comp, TclDouble.get(interp, argv[2]));
					}
					else
					{
					    throw new GuidoInvalidSignatureException(interp, "setMaximumWidth", obj.getType_2(), obj.getName(), Guido.getMethodSignature("setMaximumWidth"));
					}
			break;
		    }
		case SET_TRACKABLE:
		    {
					if (obj instanceof Trackable && argv.length == 3)
					{
						Trackable comp = (Trackable)obj;
						// Only the word "true", in any case, switches tracking on; "1" or "yes"
						// switch it off, unlike Guido.stringToBoolean used elsewhere.
						comp.setTrackable(argv[2].toString().equalsIgnoreCase("true"));
					}
					else
					{
					    throw new GuidoInvalidSignatureException(interp, "setTrackable", obj.getType_2(), obj.getName(), Guido.getMethodSignature("setTrackable"));
					}
			break;
		    }
		case SET_TRACKABLE_MENUS:
		    {
					if (obj instanceof GuidoMenu && argv.length == 2)
					{
						GuidoMenu comp = (GuidoMenu)obj;
						// Takes no arguments and applies only to menus.
						new TrackableMenu().create(comp);
					}
					else
					{
					    throw new GuidoInvalidSignatureException(interp, "setTrackableMenus", obj.getType_2(), obj.getName(), Guido.getMethodSignature("setTrackableMenus"));
					}
			break;
		    }
		case SET_FONT:
		    {
					if (argv.length == 3)
					{
						setFontFace(obj, argv[2].toString());
					}
					else
					{
					    throw new GuidoInvalidSignatureException(interp, "setFontFace", obj.getType_2(), obj.getName(), Guido.getMethodSignature("setFontFace"));
					}
			break;
		    }
		case GET_FONT:
		    {
					if (argv.length == 2)
					{
						interp.setResult(TclString.newInstance(getFontFace(obj)));
					}
					else
					{
					    throw new GuidoInvalidSignatureException(interp, "getFontFace", obj.getType_2(), obj.getName(), Guido.getMethodSignature("getFontFace"));
					}
			break;
		    }
		case SET_LICENSE:
		    {
					if (argv.length == 3)
					{
						// Looked up only while still null, so a failed lookup is retried by the
						// next setLicense call.
						if (unlicencedStr == null)
						{
							try
							{
								unlicencedStr = ClientManager.getMLT().getMessageTranslation("Unlicenced").get();
							}
							catch (Exception e)
							{
							}
						}
						
						// The license name is stored on the object and becomes the status key
						// "license.<name>"; "setLicense reports" listens on "license.reports".
						obj.setGuidoProperty(GuidoConfigTools.LICENSE_PROPERTY, argv[2].toString());
						ClientManager.getSharedInstance().registerStatusItem("license." + argv[2].toString(), new StatusItem()
							{
								public void updateStatus(String key, String value)
								{
									// A toolbar button is enabled only for "true". Its tip gains
									// or loses the translated prefix plus colon: with translation
									// U, "Open" becomes "U:Open" when unlicensed and back to
									// "Open" when licensed; the startsWith checks keep the prefix
									// from doubling.
									if (obj instanceof GuidoToolbarButton)
									{
										obj.setInputAllowed(value.equalsIgnoreCase("true"));

										String str = obj.getToolTipText();
										if (str != null)
										{
											if (value.equalsIgnoreCase("true"))
											{
												if (str.startsWith(unlicencedStr))
												{
													obj.setToolTipText(str.replaceFirst(unlicencedStr + ":", ""));
												}
											}
											else
											{
												if (!str.startsWith(unlicencedStr))
												{
													obj.setToolTipText(unlicencedStr + ":" + str);
												}
											}
										}
									}
									else if (obj instanceof GuidoMenuItem)
									{
										((GuidoMenuItem)obj).setEnabled(value.equalsIgnoreCase("true"));
										// A menu item's tip is cleared when licensed and set to
										// the bare translation otherwise; other object types only
										// keep the stored property.
										if (value.equalsIgnoreCase("true"))
										{
											obj.setToolTipText("");
										}
										else
										{
											obj.setToolTipText(unlicencedStr);
										}
									}
								}

								// Clearing a status changes nothing on the object.
								public void clearStatus(String key)
								{
								}
							});
					}
					else
					{
					    throw new GuidoInvalidSignatureException(interp, "setLicense", obj.getType_2(), obj.getName(), Guido.getMethodSignature("setLicense"));
					}
			break;
		    }
			case GET_LABEL_MLTKEY:
		    {
					if (argv.length == 2)
					{
						interp.setResult(TclString.newInstance(obj.getLabelMLTKey()));
					}
					else
					{
					    throw new GuidoInvalidSignatureException(interp, "getLabelMLTKey", obj.getType_2(), obj.getName(), Guido.getMethodSignature("getLabelMLTKey"));
					}
			break;
		    }
		case SET_MAXIMUM_HEIGHT:
		    {
					if (obj instanceof JComponent && argv.length == 3)
					{
						JComponent comp = (JComponent)obj;
					    setMaximumHeightBaseChar(comp, TclDouble.get(interp, argv[2]));
					}
					else
					{
					    throw new GuidoInvalidSignatureException(interp, "setMaximumHeight", obj.getType_2(), obj.getName(), Guido.getMethodSignature("setMaximumHeight"));
					}
			break;
		    }
		case SET_ALIGNMENT_X:
		    {
					if (obj instanceof JComponent && argv.length == 3)
					{
						JComponent comp = (JComponent)obj;
						// Panels use the reversed mapping: "right" gives 0 for a GuidoPanel and 1
						// for anything else, and any other word except centre or center gives 1
						// for a panel and 0 otherwise. Both spellings of centre give 0.5 for every
						// component.
						if (argv[2].toString().equalsIgnoreCase("right"))
						{
							if (obj instanceof GuidoPanel)
							{
								comp.setAlignmentX(0);
							}
							else
							{
								comp.setAlignmentX(1);
							}
						}
						else if (argv[2].toString().equalsIgnoreCase("centre") || argv[2].toString().equalsIgnoreCase("center"))
						{
							comp.setAlignmentX(0.5f);
						}
						else
						{
							if (obj instanceof GuidoPanel)
							{
								comp.setAlignmentX(1);
							}
							else
							{
								comp.setAlignmentX(0);
							}
						}
					}
					else
					{
					    throw new GuidoInvalidSignatureException(interp, "setAlignmentX", obj.getType_2(), obj.getName(), Guido.getMethodSignature("setAlignmentX"));
					}
			break;
		    }
		case SET_ALIGNMENT_Y:
		    {
					// Unlike setAlignmentX, panels get no reversed mapping here.
					if (obj instanceof JComponent && argv.length == 3)
					{
						JComponent comp = (JComponent)obj;
						// "bottom" maps to 1, "middle" to 0.5, and any other word to 0 (top).
						if (argv[2].toString().equalsIgnoreCase("bottom"))
						{
							comp.setAlignmentY(1);
						}
						else if (argv[2].toString().equalsIgnoreCase("middle"))
						{
							comp.setAlignmentY(0.5f);
						}
						else
						{
							comp.setAlignmentY(0);
						}
					}
					else
					{
					    throw new GuidoInvalidSignatureException(interp, "setAlignmentY", obj.getType_2(), obj.getName(), Guido.getMethodSignature("setAlignmentY"));
					}
			break;
		    }
				default:
				{
				    // Codes this switch does not handle go to the base dispatcher, whose false
				    // result is returned as is.
				    processedFlag = processBaseObjectMethods(interp, argv, obj);
				}
			}
		}
		else
		{
			processedFlag = false;
		}
		
		return processedFlag;
	}
	
	/**
	 * @param interp
	 * @param argv
	 * @param obj
	 * @return true if the method was handled
	 * @throws TclException
	 */
	public static boolean processLegacyCallbackMethods(Interp interp, TclObject argv[], GuidoLegacyCallbackWidget obj) throws TclException
	{
		// Legacy names are matched directly, not through methodMap. Each takes no arguments and
		// only switches its flag on; script cannot switch it off here. Any other name returns
		// false.
		boolean processedFlag = true;
		
		String cmd = argv[1].toString();

if (cmd.equals("setLegacyDependency"))
{
    if (argv.length == 2)
    {
        obj.setLegacyDependency(true);
    }
    else
    {
        throw new GuidoInvalidSignatureException(interp, "setLegacyDependency", obj.getType_2(), obj.getName(), Guido.getMethodSignature("setLegacyDependency"));
    }
}
else if (cmd.equals("setLegacyAction"))
{
    if (argv.length == 2)
    {
        obj.setLegacyAction(true);
    }
    else
    {
        throw new GuidoInvalidSignatureException(interp, "setLegacyAction", obj.getType_2(), obj.getName(), Guido.getMethodSignature("setLegacyAction"));
    }
}
else if (cmd.equals("setLegacyFocusGained"))
{
    if (argv.length == 2)
    {
        obj.setLegacyFocusGainedAction(true);
    }
    else
    {
        throw new GuidoInvalidSignatureException(interp, "setLegacyFocusGained", obj.getType_2(), obj.getName(), Guido.getMethodSignature("setLegacyFocusGained"));
    }
}
else if (cmd.equals("setLegacyFocusLost"))
{
    if (argv.length == 2)
    {
        obj.setLegacyFocusLostAction(true);
    }
    else
    {
        throw new GuidoInvalidSignatureException(interp, "setLegacyFocusLost", obj.getType_2(), obj.getName(), Guido.getMethodSignature("setLegacyFocusLost"));
    }
}
else if (cmd.equals("setLegacyValidation"))
{
    if (argv.length == 2)
    {
        obj.setLegacyValidation(true);
    }
    else
    {
        throw new GuidoInvalidSignatureException(interp, "setLegacyValidation", obj.getType_2(), obj.getName(), Guido.getMethodSignature("setLegacyValidation"));
    }
}
else
{
    processedFlag = false;
}
		
		return processedFlag;
	}

	/**
	 * This is used to quickly clean up an entire contents of Swing container.
	 * @param container - the container.
	 * @param exceptions - components to leave uncleaned, may be null.
	 */
	public static void cleanupAll(Container container, Vector exceptions)
	{
		if (container != null)
		{
			for (int i = 0; i < container.getComponentCount(); i++)
			{
				Component component = container.getComponent(i);

				// Excepted components and their subtrees are not cleaned, but removeAll below
				// still takes them out of this container.
				if (exceptions == null || !exceptions.contains(component))
				{
					if (component instanceof Container)
					{
						cleanupAll((Container)component, exceptions);
					}
					else if (component instanceof GuidoUIObject)
					{
						((GuidoUIObject)component).guidoObjectCleanup();
					}
				}
			}
			// Removal comes after the loop so indexes stay valid while iterating; the container
			// itself is cleaned last.
			container.removeAll();

			if (container instanceof GuidoUIObject)
			{
				((GuidoUIObject)container).guidoObjectCleanup();
			}
		}
	}

	/**
	 * @param o
	 * @param name
	 */
	public static void setNextFocusableComponentName(Object o, String name)
	{
		// Replaces any earlier name for the same object.
		nextFocusableMap.put(o, name);
	}
	
	/**
	 * @return The name of the component next in line to grab the focus.
	 */
	public static String getNextFocusableComponentName(Object o)
	{
		// Falls back only to the direct parent, and only when that parent is a GuidoWidget, so a
		// part inside a composite widget takes the widget's setting.
		String next = nextFocusableMap.get(o);
		if (next == null && o instanceof Component)
		{
			Component parent = ((Component)o).getParent();
			if (parent != null && parent instanceof GuidoWidget)
			{
				next = nextFocusableMap.get(parent);
			}
		}
		return next;
	}
	
	/**
	 * Finds the component whose next focusable component name is the name of the given component.
	 * @param c
	 * @return the previous component, or null if none or a form
	 */
	public static Component getPrevFocusableComponent(Component c)
	{
		// A component without a name is looked up by its parent's name, so its parent must exist.
		String name = c.getName();
		if (name == null)
		{
			name = c.getParent().getName();
		}
		
		// Scans every entry for one whose value equals the name; when several components name the
		// same successor, the first found wins, and weak map iteration order is not defined.
		Iterator i = nextFocusableMap.entrySet().iterator();
		Component result = null;
		
		while (i.hasNext())
		{
			Map.Entry entry = (Map.Entry)i.next();
			
			if (entry.getValue().equals(name))
			{
				result = (Component)entry.getKey();
				break;
			}
		}
		
		// Forms are never reported as the previous component.
		if (result instanceof GuidoForm)
		{
			result = null;
		}
		
		return result;
	}
	
	/**
	 * Same width formula as setWidthBaseChar, but the result becomes both maximum and preferred
	 * size; the minimum size is untouched. With metric width 7 and insets 2 and 2, x = 10 caps the
	 * width at 74.
	 */
	public static void setMaximumWidthBaseChar(JComponent c, double x)
	{
	    Dimension size = c.getPreferredSize();
	    if (x > 0)
	    {
	        Insets insets = GuidoLazySizer.getInsets();
	        int widthByMetric = (int) (x * GuidoLazySizer.getMetricsWidth());
	        size.width = insets.left + widthByMetric + insets.right;
	    }
	    else
	    {
	        size.width = 0;
	    }
	    c.setMaximumSize(size);
	    c.setPreferredSize(size);
	}

	/**
	 * Same height formula as calculateHeightBaseChar for positive y, stored as both maximum and
	 * preferred size; zero or negative y sets height 0.
	 */
	public static void setMaximumHeightBaseChar(JComponent c, double y)
	{
	    Dimension size = c.getPreferredSize();
	    if (y > 0)
	    {
	        Insets insets = GuidoLazySizer.getInsets();
	        int heightByMetric = (int) (y * GuidoLazySizer.getMetricsHeight());
	        size.height = insets.top + heightByMetric + insets.bottom;
	    }
	    else
	    {
	        size.height = 0;
	    }
	    c.setMaximumSize(size);
	    c.setPreferredSize(size);
	}
}
