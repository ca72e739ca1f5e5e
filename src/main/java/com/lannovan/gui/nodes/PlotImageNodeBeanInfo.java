/*
 * Gives JavaBeans introspection five property descriptors for PlotImageNode, each bound by name to
 * one of its getter and setter pairs. They carry the same description keys and display names as
 * the grid properties in PlotImageNodeBase. All descriptors are built once per instance in an
 * instance initializer; a descriptor that fails is logged and leaves its slot null.
 */
package com.lannovan.gui.nodes;

import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class PlotImageNodeBeanInfo extends SimpleBeanInfo
{
    /**
     * Has a fixed length of five, and slots 0 to 4 match the order of the try blocks below.
     */
    private PropertyDescriptor []properties = new PropertyDescriptor[5];
    private MethodDescriptor []methods;

    {
        // Each descriptor has its own try block, so a missing or mismatched accessor clears only
        // its own slot and the rest are still built.
        try
        {
            properties[0] = new PropertyDescriptor ( "xOffset", PlotImageNode.class, "getXOffset","setXOffset" );
            properties[0].setShortDescription("PROPERTY_XOFFSET_DESC");
            properties[0].setDisplayName("X Position");
        }
        catch(IntrospectionException ex)
        {
            System.out.println("Instrospection error for proeprty xOffset.");
            // The null stays in the returned array, so consumers of getPropertyDescriptors must
            // allow for null entries.
            properties[0] = null;
        }
        
        try
        {
            properties[1] = new PropertyDescriptor ( "yOffset", PlotImageNode.class, "getYOffset","setYOffset" );
            properties[1].setShortDescription("PROPERTY_YOFFSET_DESC");
            properties[1].setDisplayName("Y Position");
        }
        catch(IntrospectionException ex)
        {
            System.out.println("Instrospection error for proeprty yOffset.");
            properties[1] = null;
        }

        try
        {
            properties[2] = new PropertyDescriptor ( "width", PlotImageNode.class, "getWidth","setWidth" );
            properties[2].setShortDescription("PROPERTY_IMAGE_WIDTH");
            properties[2].setDisplayName("Width");
        }
        catch(IntrospectionException ex)
        {
            System.out.println("Instrospection error for proeprty width.");
            properties[2] = null;
        }

        try
        {
            properties[3] = new PropertyDescriptor ( "height", PlotImageNode.class, "getHeight","setHeight" );
            properties[3].setShortDescription("PROPERTY_HEIGHT_DESC");
            properties[3].setDisplayName("Height");
        }
        catch(IntrospectionException ex)
        {
            System.out.println("Instrospection error for proeprty height.");
            properties[3] = null;
        }

        try
        {
            properties[4] = new PropertyDescriptor ( "aspectRatio", PlotImageNode.class, "getAspectRatio","setAspectRatio" );
            properties[4].setShortDescription("PROPERTY_ASPECTRATIO_DESC");
            properties[4].setDisplayName("Maintain Aspect Ratio");
        }
        catch(IntrospectionException ex)
        {
            System.out.println("Instrospection error for proeprty aspectRatio.");
            properties[4] = null;
        }

        methods = new MethodDescriptor[0];
    }

    /**
     * Returns the field itself rather than a copy, so a caller that changes the array changes it
     * for this instance.
     */
    @Override
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        return properties;
    }
}
