/*
 * Supplies java.beans introspection data for PlotTextNode, which the Introspector finds by the
 * ClassNameBeanInfo naming convention. The constructor builds one PropertyDescriptor per property,
 * names the getter and setter explicitly, and attaches the same description keys and display names
 * the JIDE grid uses. getPropertyDescriptors hands that array back.
 */
package com.lannovan.gui.nodes;

import java.beans.MethodDescriptor;
import java.beans.SimpleBeanInfo;

public class PlotTextNodeBeanInfo extends SimpleBeanInfo 
{
	/**
	 * Has a fixed size of eight slots, one per property. A slot whose descriptor could not be
	 * built stays null, so callers of getPropertyDescriptors must allow for null entries.
	 */
	private java.beans.PropertyDescriptor properties[] = new java.beans.PropertyDescriptor[8];
	
	private java.beans.MethodDescriptor methods[];

	public PlotTextNodeBeanInfo()
	{
		// Each descriptor is built in its own try, so one failing property does not stop the
		// others. PropertyDescriptor throws IntrospectionException when a named method is missing
		// or its type does not fit.
		try {
			properties[0] = new java.beans.PropertyDescriptor("text", PlotTextNode.class, "getText", "setText");
			properties[0].setShortDescription("PROPERTY_TEXT_DESC");
			properties[0].setDisplayName("Text");
		}
		catch (java.beans.IntrospectionException e) {
			System.out.println("Instrospection error for proeprty text." );
			properties[0] = null;
		}		
		
		try {
			properties[1] = new java.beans.PropertyDescriptor("penStyle", PlotTextNode.class, "getPenStyle", "setPenStyle");
			properties[1].setShortDescription("PROPERTY_TEXT_PEN_DESC");
			properties[1].setDisplayName("Pen");
		}
		catch (java.beans.IntrospectionException e) {
			System.out.println("Instrospection error for proeprty penStyle." );
			properties[1] = null;
		}		
		
		try {
			properties[2] = new java.beans.PropertyDescriptor("fontName", PlotTextNode.class, "getFontName", "setFontName");
			properties[2].setShortDescription("PROPERTY_FONT_DESC");
			properties[2].setDisplayName("Font");
		}
		catch (java.beans.IntrospectionException e) {
			System.out.println("Instrospection error for proeprty fontName." );
			properties[2] = null;
		}		
		
		try {
			properties[3] = new java.beans.PropertyDescriptor("height", PlotTextNode.class, "getHeight", "setHeight");
			properties[3].setShortDescription("PROPERTY_FONT_HEIGHT_DESC");
			properties[3].setDisplayName("Height");
		}
		catch (java.beans.IntrospectionException e) {
			System.out.println("Instrospection error for proeprty height." );
			properties[3] = null;
		}
		
		
		try {
			// Because getBold is named explicitly, no is-prefixed getter is needed for this
			// boolean property.
			properties[4] = new java.beans.PropertyDescriptor("bold", PlotTextNode.class, "getBold", "setBold");
			properties[4].setShortDescription("PROPERTY_FONT_BOLD_DESC");
			properties[4].setDisplayName("FONT_STYLE_BOLD");
		}
		catch (java.beans.IntrospectionException e) {
			System.out.println("Instrospection error for proeprty bold." );
			properties[4] = null;
		}
		
		try {
			properties[5] = new java.beans.PropertyDescriptor("italic", PlotTextNode.class, "getItalic", "setItalic");
			properties[5].setShortDescription("PROPERTY_FONT_ITALIC_DESC");
			properties[5].setDisplayName("FONT_STYLE_ITALIC");
		}
		catch (java.beans.IntrospectionException e) {
			System.out.println("Instrospection error for proeprty italic." );
			properties[5] = null;
		}
		
		try {
			properties[6] = new java.beans.PropertyDescriptor("underline", PlotTextNode.class, "getUnderline", "setUnderline");
			properties[6].setShortDescription("PROPERTY_FONT_UNDERLINED_DESC");
			properties[6].setDisplayName("FONT_STYLE_UNDERLINE");
		}
		catch (java.beans.IntrospectionException e) {
			System.out.println("Instrospection error for proeprty underline." );
			properties[6] = null;
		}
		
		try {
			properties[7] = new java.beans.PropertyDescriptor("angle", PlotTextNode.class, "getAngle", "setAngle");
			properties[7].setShortDescription("PROPERTY_TEXT_ANGLE_DESC");
			properties[7].setDisplayName("Angle");
		}
		catch (java.beans.IntrospectionException e) {
			System.out.println("Instrospection error for proeprty angle." );
			properties[7] = null;
		}
		
		
		methods = new MethodDescriptor[0];
	}

	public java.beans.PropertyDescriptor[] getPropertyDescriptors()
	{
		// Returns the internal array itself, not a copy, so any change a caller makes to it is
		// seen by later callers.
		return properties;
	}
	
}
