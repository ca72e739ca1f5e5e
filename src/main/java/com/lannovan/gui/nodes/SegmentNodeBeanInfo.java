/*
 * Supplies JavaBeans metadata for SegmentNode, and java.beans introspection locates it by the
 * class name plus "BeanInfo" in the same package. The constructor builds one read-only
 * PropertyDescriptor per segment attribute, using the same description and display name as the
 * matching JIDE row in SegmentNodeBase. getPropertyDescriptors then hands that array to
 * introspection. The slots follow the same attribute order as SegmentNodeBase's property lists.
 */
package com.lannovan.gui.nodes;

import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class  SegmentNodeBeanInfo extends SimpleBeanInfo
{
	/**
	 * Fixed at nine slots, indexes 0 to 8, one per attribute. A slot stays null if building its
	 * descriptor failed.
	 */
	private PropertyDescriptor properties[] = new PropertyDescriptor[9];
    private MethodDescriptor methods[];

	public SegmentNodeBeanInfo() {
	    try {
	        // Passing null as the write method name makes the property read-only. An
	        // IntrospectionException, such as when SegmentNode has no public getter of the given
	        // name, is caught for this property alone, so one failure leaves the other eight
	        // descriptors intact.
	        properties[0] = new PropertyDescriptor("layerName",
	                SegmentNode.class, "getLayerName", null );
	        properties[0].setShortDescription("The segment layer");
	        properties[0].setDisplayName("Layer");
		} catch (IntrospectionException ex) {
		    // The error is printed and the slot is set to null instead of rethrown, so
		    // constructing the BeanInfo still succeeds.
		    System.out.println("Instrospection error for proeprty layerName.");
		    properties[0] = null;
		}
	    try {
	        properties[1] = new PropertyDescriptor("stringID",
	                SegmentNode.class, "getStringID", null );
	        properties[1].setShortDescription("The string this segment belongs to");
	        properties[1].setDisplayName("String");
		} catch (IntrospectionException ex) {
		    System.out.println("Instrospection error for proeprty stringID.");
		    properties[1] = null;
		}
	    try {
	        properties[2] = new PropertyDescriptor("segmentIndexStr",
	                SegmentNode.class, "getSegmentIndexStr", null );
	        properties[2].setShortDescription("The segment ID of this segment");
	        properties[2].setDisplayName("Segment");
		} catch (IntrospectionException ex) {
		    System.out.println("Instrospection error for proeprty segmentIndexStr.");
		    properties[2] = null;
		}
	    try {
	        properties[3] = new PropertyDescriptor("length",
	                SegmentNode.class, "getLength", null );
	        properties[3].setShortDescription("The length of the segment in 3D space");
	        properties[3].setDisplayName("3D length");
		} catch (IntrospectionException ex) {
		    System.out.println("Instrospection error for proeprty length.");
		    properties[3] = null;
		}
	    try {
	        properties[4] = new PropertyDescriptor("length2D",
	                SegmentNode.class, "getLength2D", null );
	        properties[4].setShortDescription("The length of the segment in 2D space");
	        properties[4].setDisplayName("2D length");
		} catch (IntrospectionException ex) {
		    System.out.println("Instrospection error for proeprty length2D.");
		    properties[4] = null;
		}
	    try {
	        properties[5] = new PropertyDescriptor("pointCount",
	                SegmentNode.class, "getPointCount", null );
	        properties[5].setShortDescription("The number of points in the segment");
	        properties[5].setDisplayName("Point count");
		} catch (IntrospectionException ex) {
		    System.out.println("Instrospection error for proeprty pointCount.");
		    properties[5] = null;
		}
	    try {
	        properties[6] = new PropertyDescriptor("closed",
	                SegmentNode.class, "getClosed", null );
	        properties[6].setShortDescription("Is the segment closed or not");
	        properties[6].setDisplayName("Closed");
		} catch (IntrospectionException ex) {
		    System.out.println("Instrospection error for proeprty closed.");
		    properties[6] = null;
		}
	    try {
	        properties[7] = new PropertyDescriptor("direction",
	                SegmentNode.class, "getDirection", null );
	        properties[7].setShortDescription("The direction of the segment");
	        properties[7].setDisplayName("Direction");
		} catch (IntrospectionException ex) {
		    System.out.println("Instrospection error for proeprty direction.");
		    properties[7] = null;
		}
	    try {
	        properties[8] = new PropertyDescriptor("area2D",
	                SegmentNode.class, "getArea2D", null );
	        properties[8].setShortDescription("The area of the segment in the XY plane");
	        properties[8].setDisplayName("2D area");
		} catch (IntrospectionException ex) {
		    System.out.println("Instrospection error for proeprty area2D.");
		    properties[8] = null;
		}

		methods = new MethodDescriptor[0];
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors(){
        // Returns the internal array itself with any null slots, so callers always see nine
        // entries even when some descriptors could not be built.
        return properties;
    }
}
