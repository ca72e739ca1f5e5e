/*
 * Wraps a status bar as a container a JACL interpreter can script. Commands go through the object,
 * container and callback helpers and then this class's own handler. Children are appended with add
 * in the order they arrive, and constraints are ignored. Labels, borders and input control do
 * nothing here. Preferred size comes from a lazy sizer that every resize and explicit size change
 * marks as changed. writeConfig saves only the layout string.
 */
package com.lannovan.guido;

import com.jidesoft.status.StatusBar;
import com.lannovan.gui.SwingTools;

import java.awt.Component;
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

import javax.swing.JToolTip;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

public class GuidoStatusBar extends StatusBar implements Command,
		GuidoContainer, Configurable, GuidoHasBorder, LazySized {

	/**
	 * Created in the constructor. The forwarding methods below skip the call whenever the field is
	 * null.
	 */
	private GuidoEventHandler guidoEventHandler = null;

	private GuidoAncestry ancestry = null;

	protected GuidoLazySizer sizer;

	Object layoutConstraint = null;

	public GuidoStatusBar() {
		sizer = new GuidoLazySizer(this);
		guidoEventHandler = new GuidoEventHandler(this);

		// Only resizes matter: they mark the sizer so preferred size is recomputed. Move, show and
		// hide events are ignored.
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

	/** jaclConstructor is the constructor function required by JACL.
	 */
	public GuidoStatusBar(Interp interp, String name, TclObject body)
			throws TclException {
		this();
		GuidoObjectHelper.jaclConstructor(this, interp, name, body);
	}

	/** Override toString() to show the package name of this class.
	 */
	public String toString() {
		StringBuffer details = new StringBuffer();
		details.append("(" + getClass().getName() + ")");
		details.append("[");
		details.append(paramString());
		details.append("]");
		return details.toString();
	}

	public String paramString() {
		StringBuffer params = new StringBuffer();
		params.append("name=" + getName());
		return params.toString();
	}

	/**
	 * Claims every command that reaches it and acts on none of them. As a result, cmdProc treats
	 * any command the helpers do not handle as done.
	 */
	boolean processGuidoStatusBarMethods(Interp interp, TclObject argv[])
			throws TclException {
		boolean processed = true;
		argv[0].toString();
		argv[1].toString();
		return processed;
	}

	public void cmdProc(Interp interp, TclObject argv[]) throws TclException {
		argv[0].toString();
		String cmd = argv[1].toString();
		if (!GuidoObjectHelper.processObjectMethods(interp, argv, this)) {
			if (!GuidoContainerHelper.processContainerMethods(interp, argv,
					this)) {
				if (!GuidoEventHandler.processCallbackMethods(interp, argv, this)) {
					if (!processGuidoStatusBarMethods(interp, argv)) {
						throw new GuidoUnknownMethodException(interp,
								"GuidoPanel", getName(), cmd);
					}
				}
			}
		}

	}

	// ***********************GuidoContainer*************************************/

	public void addGuidoObject(Object obj) {
		// A non-Component argument throws ClassCastException. Components are appended in call
		// order.
		Component component = (Component) obj;
		add(component);
	}

	public void addGuidoObject(Object obj, Object constraint) {
		addGuidoObject(obj);
	}

	/**
	 * Does nothing; components stay once added.
	 */
	public void removeGuidoObject(Object obj) {
	}

	// ***********************GuidoContainer*************************************/
	// ***********************GuidoObject*************************************/

	public GuidoObject getObject() {
		return GuidoObjectHelper.getObject(this);
	}

	public String getProcName() {
		return GuidoObjectHelper.getProcName(this);
	}

	public String getType_2() {
		return GuidoObjectHelper.getType(this);
	}

	// ***********************GuidoObject*************************************/
	// /Properties
	public void setGuidoLabel(String newLabel) {
	}

	/**
	 * No label is kept: setGuidoLabel ignores its argument, and this method always returns null.
	 */
	public GuidoLabel getGuidoLabel() {
		return null;
	}

	public String getLabelText() {
		return GuidoObjectHelper.getLabelText(this);
	}

	public String getLabelMLTKey() {
		return GuidoObjectHelper.getLabelMLTKey(this);
	}

	public void setWidthBaseChar(double x) {
		sizer.setWidthBaseChar(x);
	}

	public double getWidthBaseChar() {
		return sizer.getWidthBaseChar();
	}

	public void setHeightBaseChar(double y) {
		sizer.setHeightBaseChar(y);
	}

	public double getHeightBaseChar() {
		return sizer.getHeightBaseChar();
	}

	public Dimension getSuperPreferredSize() {
		return super.getPreferredSize();
	}

	public Dimension getPreferredSize() {
		// Returns the sizer's value; sizer is assigned as the first step of the constructor body.
		return sizer.getPreferredSize();
	}

	public void setPreferredSize(Dimension d) {
		super.setPreferredSize(d);
		sizer.setSizeChanged(true);
	}

	public void setFontStyle(String style) {
		GuidoObjectHelper.setFontStyle(this, style);
	}

	public String getFontStyle() {
		return GuidoObjectHelper.getFontStyle(this);
	}

	public String getLayoutConstraint() {
		return (String) layoutConstraint;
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

	public void setBorder(String type, boolean label_flag) {
	}

	public void setBorderTitleAlignment(String justification) {
	}

	public void setBorderTitlePosition(String position) {
	}

	public String getToolTipText(MouseEvent me) {
		return GuidoObjectHelper.getToolTipText(this, super.getToolTipText());
	}

	// GuidoContainer methods

	public void setInputAllowed(boolean b) {
	}

	public boolean isInputAllowed() {
		// Always false; setInputAllowed has no effect on the result.
		return false;
	}

	public void setDependent(Object obj) {
		// Only a GuidoUIObject whose handler is non-null gets its dependency listener registered;
		// any other object is ignored.
		if (obj instanceof GuidoUIObject) {
			GuidoEventHandler eh = ((GuidoUIObject) obj).getGuidoEventHandler();
			if (eh != null) {
				this.addGuidoListener(eh.getGuidoDependencyListener());
			}
		}
	}

	public void addGuidoListener(GuidoEventListener l) {
		if (guidoEventHandler != null) {
			guidoEventHandler.addGuidoListener(l);
		}
	}

	public void removeGuidoListener(GuidoEventListener l) {
		if (guidoEventHandler != null) {
			guidoEventHandler.removeGuidoListener(l);
		}
	}

	public void fireGuidoActionEvent(String type) {
		if (guidoEventHandler != null) {
			guidoEventHandler.fireGuidoActionEvent(type);
		}
	}

	public void fireGuidoDependencyEvent() {
		if (guidoEventHandler != null) {
			guidoEventHandler.fireGuidoDependencyEvent();
		}
	}

	public void fireGuidoValidationEvent() {
		if (guidoEventHandler != null) {
			guidoEventHandler.fireGuidoValidationEvent();
		}
	}

	public GuidoEventHandler getGuidoEventHandler() {
		return guidoEventHandler;
	}

	public Ancestry getAncestry() {
		if (ancestry == null) {
			ancestry = new GuidoAncestry(this);
		}
		return ancestry;
	}

	public void guidoObjectCleanup() {
		GuidoObjectHelper.guidoObjectCleanup(this);
		if (guidoEventHandler != null) {
			guidoEventHandler = guidoEventHandler.cleanup();
		}
	}

	// Configurable interface

	public void readConfig(BufferedReader in) throws IOException {
		Guido.debug(this, " readConfig");
	}

	public void writeConfig(PrintWriter out, int indent) throws IOException {
		Guido.debug(this, " writeConfig " + this);
		// The -layout line is written only when the layout string is non-null and non-empty.
		String layoutString = SwingTools.getLayoutString(this);
		if ((layoutString != null) && (layoutString.length() > 0)) {
			GuidoConfigTools.println(out, indent, "-layout", layoutString);
		}
	}

	/**
	 * A free-form per-instance property map that this class never reads. Setting an existing key
	 * replaces its value.
	 */
	private Map<String, Object> guido_properties = new HashMap<String, Object>();

	/** Set a named property to a value
	 */
	public void setGuidoProperty(String key, Object value) {
		guido_properties.put(key, value);
	}

	/** Get an named property, or null if not set
	 */
	public Object getGuidoProperty(String key) {
		return guido_properties.get(key);
	}

	/** Clear any set properties
	 */
	public void clearGuidoProperties() {
		guido_properties.clear();
	}
}
