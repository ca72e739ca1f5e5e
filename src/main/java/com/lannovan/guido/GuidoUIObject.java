/*
 * Contract for Tcl-scriptable UI objects with event handling: naming and type lookup, labels with
 * translation keys, sizing in character units, fonts, layout constraints, tooltips, input
 * permission, dependencies and a free-form property map.
 */
package com.lannovan.guido;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JToolTip;

public interface GuidoUIObject extends GuidoObject, GuidoHasEventHandling {

	// MLT Support
	public static final String TITLE_MLT_HANDLER = "title mlt handler";
	/**
	 * Fixed string keys for the MLT handlers and the tooltip MLT key.
	 */
	public static final String TOOLTIP_MLT_HANDLER = "tooltip mlt handler";
	public static final String TOOLTIP_MLT_KEY = "tooltip mlt key";
	public static final String RESIZE_MLT_HANDLER = "resize mlt handler";

	// GuidoObject methods
	public GuidoObject getObject();

	public String getProcName();

	public String getType_2();

	// Widget methods
	public void setGuidoLabel(String text);

	public GuidoLabel getGuidoLabel();
	
	public String getLabelText();

	public String getLabelMLTKey();

	public void setWidthBaseChar(double width);

	public double getWidthBaseChar();

	public void setHeightBaseChar(double height);

	public double getHeightBaseChar();

	public void setFontStyle(String key);

	public String getFontStyle();

	public void setLayoutConstraint(Object constraint);

	public String getLayoutConstraint();

	public JToolTip createToolTip();

	public void setToolTipText(String text);

	public Point getToolTipLocation(MouseEvent e);

	public String getToolTipText();

	public String getToolTipText(MouseEvent e);

	public void setInputAllowed(boolean tf);

	public boolean isInputAllowed();

	/**
	 * GuidoTreeNode takes the dependency listener from a dependent that is a GuidoUIObject and has
	 * an event handler.
	 */
	public void setDependent(Object dependent);

	public void fireGuidoDependencyEvent();

	// arbitrary key/value properties
	public void setGuidoProperty(String key, Object value);

	public Object getGuidoProperty(String key);
	
	public void clearGuidoProperties();
}
