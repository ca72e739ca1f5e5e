/*
 * A read-only HTML text pane that works as a widget built and driven from Tcl scripts run by the
 * Jacl interpreter. The no-argument constructor sets up the pane and the helper objects it owns:
 * sizer, widget data, event handler, validation and ancestry. The Tcl constructor then hands the
 * ready object to GuidoObjectHelper. cmdProc passes each Tcl subcommand through a fixed chain of
 * helper dispatchers. Most widget methods forward to GuidoObjectHelper or to the owned helpers,
 * and a string-keyed map holds extra properties.
 */
package com.lannovan.guido;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTextPane;
import javax.swing.JToolTip;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
*	Pane class supporting Guido
*	
*/
public class GuidoHTMLPane extends JTextPane implements Command, GuidoWidget, LazySized
{
	/**
	 * Assigned only through setGuidoLabel, from the value GuidoObjectHelper returns.
	 */
	private GuidoLabel label = null;
	private GuidoEventHandler guidoEventHandler = null;
	private GuidoAncestry ancestry = null;
	/**
	 * Package-visible and untyped on write, but getLayoutConstraint casts it to String, so storing
	 * any other type makes that getter throw ClassCastException.
	 */
	Object layoutConstraint = null;

	protected GuidoLazySizer sizer;
	
	private GuidoValidation validation = null;

	private GuidoWidgetData m_widgetData = null;

	public GuidoHTMLPane()
	{
		super();
		// The content type has to be set before any setText so that later text is parsed as HTML
		// rather than shown as plain text.
		setContentType ("text/html");
		setEditable(false);
		// Width and height given in base characters are kept by the sizer; the four size getters
		// and setters below only forward to it.
		sizer = new GuidoLazySizer(this);
		m_widgetData = new GuidoWidgetData();

		label = null;
		
		guidoEventHandler = new GuidoEventHandler(this);
		
		validation = new GuidoValidation(this);
		ancestry = new GuidoAncestry(this);
	}

	public GuidoHTMLPane(Interp interp, String name, TclObject list) throws TclException
	{
		// this() runs first so that every helper field exists before jaclConstructor receives the
		// object.
		this();
		GuidoObjectHelper.jaclConstructor(this, interp, name, list);
	}

	public GuidoWidgetData getWidgetData()
	{
		return m_widgetData;
	}

/**
	Implementation of the TCL command execution.
*/
		public void cmdProc(Interp i, TclObject argv[]) throws TclException
		{
			argv[0].toString(); // The command string
			String cmd = argv[1].toString(); // the subcommand
			// Dispatch order matters: object methods, then widget methods, then standard
			// validation, then callbacks, then field methods. The first handler that returns true
			// ends the call, so an earlier handler shadows a later one that knows the same
			// subcommand name.
			if (GuidoObjectHelper.processObjectMethods(i, argv, this))
				return;
			if (GuidoWidgetHelper.processWidgetMethods(i, argv, this))
				return;
			if (GuidoWidgetHelper.processStandardValidationMethods(i, argv, this))
				return;
			if (GuidoEventHandler.processCallbackMethods(i, argv, this))
				return;
			if (processFieldMethods(i, argv))
				return;

			// Reached only when no handler accepted the subcommand; the error names the type
			// "GuidoField" along with the component name and the subcommand.
			throw new GuidoUnknownMethodException(i, "GuidoField", this.getName(), cmd);

		}

		boolean processFieldMethods(Interp i, TclObject argv[]) throws TclException
		 {
			boolean processed = false;
		 	return processed;
		 }

		/**
		 * The pane always reports itself valid and validated, and setValidated ignores its
		 * argument.
		 */
		public boolean isGuidoValid()
		{
			return true;
		}

		public String getCurrentValue()
		{
			return getText();
		}

		public void setCurrentValue(String value)
		{
			setText(value);
			// Moves the caret to the start of the new text so the view shows the top of the
			// document.
			setCaretPosition (0);
		}
		public void setValidated(boolean validated)
		{
		}

		public boolean isValidated()
		{
			return true;
		}


		public GuidoValidation getValidation()
		{
			return validation;
		}

		public GuidoObject getObject()
		{
			return GuidoObjectHelper.getObject(this);
		}	

		public String getProcName()
		{
			return GuidoObjectHelper.getProcName(this);
		}

		public String getType_2()
		{
			return GuidoObjectHelper.getType(this);
		}

		public void setGuidoLabel(String newLabel)
		{
			label = GuidoObjectHelper.setGuidoLabel(this, newLabel);
		}

		public GuidoLabel getGuidoLabel()
		{
			return label;
		}

		public String getLabelText()
		{
			return GuidoObjectHelper.getLabelText(this);
		}

		public String getLabelMLTKey()
		{
			return GuidoObjectHelper.getLabelMLTKey(this);
		}

		public void setWidthBaseChar(double x)
		{
			sizer.setWidthBaseChar (x);
		}

		public double getWidthBaseChar()
		{
			return sizer.getWidthBaseChar();
		}

		public void setHeightBaseChar(double y)
		{
			sizer.setHeightBaseChar (y);
		}

		public double getHeightBaseChar()
		{
			return sizer.getHeightBaseChar();
		}

		public void setFontStyle(String style)
		{
			GuidoObjectHelper.setFontStyle(this, style);
		}

		public String getFontStyle()
		{
			return GuidoObjectHelper.getFontStyle(this);
		}

		public void setLayoutConstraint(Object constraintObj)
		{
			layoutConstraint = constraintObj;
		}

		/**
		 * Casts the stored constraint and returns null if none was set.
		 */
		public String getLayoutConstraint()
		{
			return (String)layoutConstraint;
		}

		public JToolTip createToolTip()
		{
			return GuidoObjectHelper.createToolTip(this);
		}

		/**
		 * The text is discarded, so super.getToolTipText, which the getters below pass to the
		 * helper, is not changed through this method.
		 */
		public void setToolTipText(String text) {
		}
		public Point getToolTipLocation(MouseEvent event)
		{
			return GuidoObjectHelper.getToolTipLocation(this, event);
		}

		public String getToolTipText()
		{
			return GuidoObjectHelper.getToolTipText(this, super.getToolTipText());
		}

		public String getToolTipText(MouseEvent event)
		{
			// The mouse event is ignored, so every position in the pane gets the same tooltip
			// text.
			return GuidoObjectHelper.getToolTipText(this, super.getToolTipText());
		}

		public void setInputAllowed(boolean b)
		{
			GuidoObjectHelper.setInputAllowed(this, b);
		}

		public boolean isInputAllowed()
		{
			return GuidoObjectHelper.isInputAllowed(this);
		}

		public void setDependent(Object handler)
		{
		}

		public void addGuidoListener(GuidoEventListener listener)
		{
			guidoEventHandler.addGuidoListener(listener);
		}

		public void removeGuidoListener(GuidoEventListener listener)
		{
			guidoEventHandler.removeGuidoListener(listener);
		}

		public void fireGuidoActionEvent(String actionCmd)
		{
			guidoEventHandler.fireGuidoActionEvent(actionCmd);
		}

		public void fireGuidoDependencyEvent()
		{
			guidoEventHandler.fireGuidoDependencyEvent();
		}

		public void fireGuidoValidationEvent()
		{
			guidoEventHandler.fireGuidoValidationEvent();
		}

		public GuidoEventHandler getGuidoEventHandler()
		{
			return guidoEventHandler;
		}

		public Ancestry getAncestry()
		{
			return ancestry;
		}

		public void guidoObjectCleanup()
		{
		}

		/*
	 	*	Provide a general property get/set helper facility
	 	*/
		private Map guido_properties = new HashMap();

		/**
		 * The map is a raw HashMap, so null keys and values are accepted. getGuidoProperty returns
		 * null both for a missing key and for a key stored with null.
		 */
		public void setGuidoProperty(String key, Object object)
		{
			guido_properties.put(key, object);
		}

		public Object getGuidoProperty(String key)
		{
			return guido_properties.get(key);
		}

		public void clearGuidoProperties()
		{
			guido_properties.clear();
		}


	/**
	 * Returns the preferred size from JTextPane's own implementation.
	 */
	public Dimension getSuperPreferredSize()
	{
		return super.getPreferredSize();
	}
}
