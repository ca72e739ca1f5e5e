/*
 * Describes TriangleNode to the JavaBeans introspector as thirteen properties: the x, y and z
 * coordinates of three vertices, each with a getter and setter, and four read-only identifiers for
 * triangle, trisolation, triobject and layer. The constructor fills a fixed array slot by slot,
 * building and labelling each slot inside its own try block, and getPropertyDescriptors hands that
 * array to whoever asks for the bean's properties. A slot whose accessors cannot be resolved is
 * reported on standard output and left null, so the array always has thirteen entries but some may
 * be null.
 */
package com.lannovan.gui.nodes;

import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Overriding getPropertyDescriptors replaces the reflection-based discovery the Introspector falls
 * back to when SimpleBeanInfo returns null, so only the listed properties are exposed, with these
 * labels.
 */
public class TriangleNodeBeanInfo extends SimpleBeanInfo {
    /**
     * Properties array.
     */
    private PropertyDescriptor[] properties = new PropertyDescriptor[13];


    /**
     * Methods array.
     */
    private MethodDescriptor[] methods;


    /**
     * Constructor
     */
    public TriangleNodeBeanInfo() {
        // Each descriptor sits in its own try block so that one missing or mismatched accessor
        // costs only its own slot; the remaining properties are still built.
        try {
            // The PropertyDescriptor constructor looks up getX1 and setX1 on TriangleNode by name
            // and throws IntrospectionException if either is absent or their types disagree, which
            // is the failure the catch below absorbs.
            properties[0] = new PropertyDescriptor("x1", TriangleNode.class, "getX1", "setX1");
            properties[0].setShortDescription("The X coordinate of vertex 1");
            // Display names repeat per vertex: slots 0, 3 and 6 are all shown as X, so only the
            // programmatic name (x1, x2, x3) tells the vertices apart.
            properties[0].setDisplayName("X");
        }
        catch (IntrospectionException exception) {
            System.out.println("Instrospection error for proeprty x1.");
            // Leaves a null in slot 0 rather than shrinking the array, so it keeps its length of
            // thirteen and anything reading the descriptors must tolerate null entries.
            properties[0] = null;
        }

        try {
            properties[1] = new PropertyDescriptor("y1", TriangleNode.class, "getY1", "setY1");
            properties[1].setShortDescription("The Y coordinate of vertex 1");
            properties[1].setDisplayName("Y");
        }
        catch (IntrospectionException exception) {
            System.out.println("Instrospection error for proeprty y1.");
            properties[1] = null;
        }

        try {
            properties[2] = new PropertyDescriptor("z1", TriangleNode.class, "getZ1", "setZ1");
            properties[2].setShortDescription("The Z coordinate of vertex 1");
            properties[2].setDisplayName("Z");
        }
        catch (IntrospectionException exception) {
            System.out.println("Instrospection error for proeprty z1.");
            properties[2] = null;
        }

        try {
            // Vertex n occupies slots 3(n-1) to 3(n-1)+2 in x, y, z order; for vertex 2 that gives
            // slots 3, 4 and 5.
            properties[3] = new PropertyDescriptor("x2", TriangleNode.class, "getX2", "setX2");
            properties[3].setShortDescription("The X coordinate of vertex 2");
            properties[3].setDisplayName("X");
        }
        catch (IntrospectionException exception) {
            System.out.println("Instrospection error for proeprty x2.");
            properties[3] = null;
        }

        try {
            properties[4] = new PropertyDescriptor("y2", TriangleNode.class, "getY2", "setY2");
            properties[4].setShortDescription("The Y coordinate of vertex 2");
            properties[4].setDisplayName("Y");
        }
        catch (IntrospectionException exception) {
            System.out.println("Instrospection error for proeprty y2.");
            properties[4] = null;
        }

        try {
            properties[5] = new PropertyDescriptor("z2", TriangleNode.class, "getZ2", "setZ2");
            properties[5].setShortDescription("The Z coordinate of vertex 2");
            properties[5].setDisplayName("Z");
        }
        catch (IntrospectionException exception) {
            System.out.println("Instrospection error for proeprty z2.");
            properties[5] = null;
        }

        try {
            properties[6] = new PropertyDescriptor("x3", TriangleNode.class, "getX3", "setX3");
            properties[6].setShortDescription("The X coordinate of vertex 3");
            properties[6].setDisplayName("X");
        }
        catch (IntrospectionException exception) {
            System.out.println("Instrospection error for proeprty x3.");
            properties[6] = null;
        }

        try {
            properties[7] = new PropertyDescriptor("y3", TriangleNode.class, "getY3", "setY3");
            properties[7].setShortDescription("The Y coordinate of vertex 3");
            properties[7].setDisplayName("Y");
        }
        catch (IntrospectionException exception) {
            System.out.println("Instrospection error for proeprty y3.");
            properties[7] = null;
        }

        try {
            properties[8] = new PropertyDescriptor("z3", TriangleNode.class, "getZ3", "setZ3");
            properties[8].setShortDescription("The Z coordinate of vertex 3");
            properties[8].setDisplayName("Z");
        }
        catch (IntrospectionException exception) {
            System.out.println("Instrospection error for proeprty z3.");
            properties[8] = null;
        }

        try {
            // Passing null as the write method makes triangleId read-only, and only getTriangleId
            // is looked up; slots 9 to 12 all follow this pattern.
            properties[9] = new PropertyDescriptor("triangleId", TriangleNode.class, "getTriangleId", null);
            properties[9].setShortDescription("The selected triangle ID");
            properties[9].setDisplayName("Triangle");
        }
        catch (IntrospectionException exception) {
            System.out.println("Instrospection error for proeprty triangleId.");
            properties[9] = null;
        }

        try {
            properties[10] = new PropertyDescriptor("trisolationId", TriangleNode.class, "getTrisolationId", null);
            properties[10].setShortDescription("The selected trisolation ID");
            properties[10].setDisplayName("Trisolation");
        }
        catch (IntrospectionException exception) {
            System.out.println("Instrospection error for proeprty trisolationId.");
            properties[10] = null;
        }

        try {
            properties[11] = new PropertyDescriptor("triobjectId", TriangleNode.class, "getTriobjectId", null);
            properties[11].setShortDescription("The selected triobject ID");
            properties[11].setDisplayName("Triobject");
        }
        catch (IntrospectionException exception) {
            System.out.println("Instrospection error for proeprty triobjectId.");
            properties[11] = null;
        }

        try {
            properties[12] = new PropertyDescriptor("layer", TriangleNode.class, "getLayer", null);
            properties[12].setShortDescription("The triangle layer");
            properties[12].setDisplayName("Layer");
        }
        catch (IntrospectionException exception) {
            System.out.println("Instrospection error for proeprty layer.");
            properties[12] = null;
        }

        methods = new MethodDescriptor[0];
    }


    /**
     * Gets the bean's <code>PropertyDescriptor</code>s.
     * @return An array of PropertyDescriptors describing the
     * properties supported by this bean.  
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
       // Returns the field itself rather than a copy, so a caller that replaces an entry changes
       // what every later caller of this BeanInfo instance sees.
       return properties; 
    }
}
