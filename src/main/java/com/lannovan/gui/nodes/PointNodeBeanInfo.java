/*
 * Supplies java.beans introspection metadata for PointNode: x, y and z as read-write properties,
 * pointID, segmentID, stringID and layer as read-only ones, and dfields as an indexed property.
 * Descriptions and display names match the JIDE rows built in PointNodeBase. All descriptors are
 * built once in the constructor, and the same array is returned on every request.
 */
package com.lannovan.gui.nodes;

import java.beans.IndexedPropertyDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class PointNodeBeanInfo extends SimpleBeanInfo {

	/**
	 * Eight slots, one per property, with each slot index written into the constructor; adding a
	 * property means growing this array as well.
	 */
	private PropertyDescriptor[] properties = new PropertyDescriptor[8];
	private MethodDescriptor[] methods;

	public PointNodeBeanInfo() {
		try
		{
			// PropertyDescriptor looks up getX and setX on PointNode by reflection and throws
			// IntrospectionException if either is missing or their types disagree.
			properties[0] = new PropertyDescriptor("x", PointNode.class,
					"getX", "setX");
			properties[0].setShortDescription("The X coordinate of the point");
			properties[0].setDisplayName("X");
		}
		catch (IntrospectionException e)
		{
			System.out.println("Instrospection error for proeprty x.");
			// On failure a console message is printed and the slot is left null; later slots are
			// still attempted, so the returned array may contain null entries.
			properties[0] = null;
		}
		try
		{
			properties[1] = new PropertyDescriptor("y", PointNode.class,
					"getY", "setY");
			properties[1].setShortDescription("The Y coordinate of the point");
			properties[1].setDisplayName("Y");
		}
		catch (IntrospectionException e)
		{
			System.out.println("Instrospection error for proeprty y.");
			properties[1] = null;
		}
		try
		{
			properties[2] = new PropertyDescriptor("z", PointNode.class,
					"getZ", "setZ");
			properties[2].setShortDescription("The Z coordinate of the point");
			properties[2].setDisplayName("Z");
		}
		catch (IntrospectionException e)
		{
			System.out.println("Instrospection error for proeprty z.");
			properties[2] = null;
		}
		try
		{
			// Passing null as the write method name makes this descriptor read-only.
			properties[3] = new PropertyDescriptor("pointID", PointNode.class,
					"getPointID", null);
			properties[3].setShortDescription("The selected point ID");
			properties[3].setDisplayName("Point");
		}
		catch (IntrospectionException e)
		{
			System.out.println("Instrospection error for proeprty pointID.");
			properties[3] = null;
		}
		try
		{
			properties[4] = new PropertyDescriptor("segmentID",
					PointNode.class, "getSegmentID", null);
			properties[4].setShortDescription("The selected segment ID");
			properties[4].setDisplayName("Segment");
		}
		catch (IntrospectionException e)
		{
			System.out.println("Instrospection error for proeprty segmentID.");
			properties[4] = null;
		}
		try
		{
			properties[5] = new PropertyDescriptor("stringID",
					PointNode.class, "getStringID", null);
			properties[5].setShortDescription("The selected string ID");
			properties[5].setDisplayName("String");
		}
		catch (IntrospectionException e)
		{
			System.out.println("Instrospection error for proeprty stringID.");
			properties[5] = null;
		}
		try
		{
			properties[6] = new PropertyDescriptor("layer",
					PointNode.class, "getLayer", null);
			properties[6].setShortDescription("The point layer");
			properties[6].setDisplayName("Layer");
		}
		catch (IntrospectionException e)
		{
			System.out.println("Instrospection error for proeprty layer.");
			properties[6] = null;
		}
		try
		{
			// Null names for the whole-array accessors, with only the indexed getDfields(int) and
			// setDfields(int, String), make dfields an indexed-only property whose element type
			// comes from those two methods.
			properties[7] = new IndexedPropertyDescriptor("dfields",
					PointNode.class, null, null, "getDfields", "setDfields");
			properties[7]
					.setShortDescription("These are the description fields associated with this point");
			properties[7].setDisplayName("Description fields");
		}
		catch (IntrospectionException e)
		{
			System.out.println("Instrospection error for proeprty dfields.");
			properties[7] = null;
		}

		methods = new MethodDescriptor[0];
	}

	@Override
	public PropertyDescriptor[] getPropertyDescriptors() {
		return properties;
	}

}
