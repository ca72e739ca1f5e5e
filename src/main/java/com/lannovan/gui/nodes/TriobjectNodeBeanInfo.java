/*
 * Tells the JavaBeans introspector that TriobjectNode exposes two read-only properties,
 * triobjectId and layer, with display labels; a property whose getter cannot be resolved is
 * reported on standard output and left as a null slot in the two-element array.
 */
package com.lannovan.gui.nodes;

import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class TriobjectNodeBeanInfo extends SimpleBeanInfo {

    /**
     * Properties array.
     */
    private PropertyDescriptor[] properties = new PropertyDescriptor[2];


    /**
     * Methods array.
     */
    private MethodDescriptor[] methods;




    /**
     * Constructor
     */
    public TriobjectNodeBeanInfo() {
        try {
            // The getter is resolved on TriobjectNode, the concrete class that declares it; the
            // null write method makes the property read-only.
            properties[0] = new PropertyDescriptor("triobjectId", TriobjectNode.class, "getTriobjectId", null);
            properties[0].setShortDescription("The selected triobject ID");
            properties[0].setDisplayName("Triobject");
        }
        catch (IntrospectionException exception) {
            System.out.println("Instrospection error for proeprty triobjectId.");
            properties[0] = null;
        }

        try {
            properties[1] = new PropertyDescriptor("layer", TriobjectNode.class, "getLayer", null);
            properties[1].setShortDescription("The triangle layer");
            properties[1].setDisplayName("Layer");
        }
        catch (IntrospectionException exception) {
            System.out.println("Instrospection error for proeprty layer.");
            properties[1] = null;
        }

        methods = new MethodDescriptor[0];


    }


    /**
     * Gets the bean's <code>PropertyDescriptor</code>s.
     * @return An array of PropertyDescriptors describing the
     * properties supported by this bean.  
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
       // Returns the field itself, so the array may hold null slots and changes made by a caller
       // persist.
       return properties; 
    }
}
