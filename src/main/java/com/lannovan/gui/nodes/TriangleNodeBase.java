/*
 * Defines the common shape of a triangle node: the four key fields, name-based lookup of its
 * thirteen properties, the JIDE property-grid rows that show and edit them, and listener support.
 * Subclasses supply the ITriangleNode getters and setters, and every lookup here reaches them
 * through baseInterface rather than reading fields. getData packs the key fields into one
 * newline-separated string, which subclasses send with INTERFACE_ID to identify the triangle.
 * hasProperty and getPropertyValue both match names case-insensitively, and getJideProperties
 * builds its rows under the same thirteen names.
 */
package com.lannovan.gui.nodes;

import com.jidesoft.grid.Property;
import com.lannovan.selection.NodeManager;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.util.ArrayList;
import java.util.List;

public abstract class TriangleNodeBase implements NodeJideDescriptor, ITriangleNode, INode
{
	@Override public boolean isClientSideNode() { return false; }
	
	/**
	 * Key fields, set by the subclass constructor; in this class they are read only by getData.
	 */
	protected String _layerName;
	protected int _triangle;
	protected String _trisolation;
	protected String _triobject;
	
	/**
	 * Accepts exactly the thirteen names that getPropertyValue serves, ignoring case, so "X1" and
	 * "x1" both return true. Any other name, including null, returns false.
	 */
	@Override
	public boolean hasProperty(String name)
	{
		if ("x1".equalsIgnoreCase(name)) return true;
		if ("y1".equalsIgnoreCase(name)) return true;
		if ("z1".equalsIgnoreCase(name)) return true;
		if ("x2".equalsIgnoreCase(name)) return true;
		if ("y2".equalsIgnoreCase(name)) return true;
		if ("z2".equalsIgnoreCase(name)) return true;
		if ("x3".equalsIgnoreCase(name)) return true;
		if ("y3".equalsIgnoreCase(name)) return true;
		if ("z3".equalsIgnoreCase(name)) return true;
		if ("triangleId".equalsIgnoreCase(name)) return true;
		if ("trisolationId".equalsIgnoreCase(name)) return true;
		if ("triobjectId".equalsIgnoreCase(name)) return true;
		if ("layer".equalsIgnoreCase(name)) return true;
		return false;
	}

	/**
	 * Dispatches the name to the matching ITriangleNode getter and boxes the primitive result, so
	 * x1 yields a Double and triangleId yields a Long; an unmatched name returns null. Each call
	 * reaches the subclass accessor, which in TriangleNode means a fresh NodeManager request.
	 */
	@Override
	public Object getPropertyValue(String name)
	{
		ITriangleNode baseInterface = this;
		if ("x1".equalsIgnoreCase(name)) return baseInterface.getX1();
		if ("y1".equalsIgnoreCase(name)) return baseInterface.getY1();
		if ("z1".equalsIgnoreCase(name)) return baseInterface.getZ1();
		if ("x2".equalsIgnoreCase(name)) return baseInterface.getX2();
		if ("y2".equalsIgnoreCase(name)) return baseInterface.getY2();
		if ("z2".equalsIgnoreCase(name)) return baseInterface.getZ2();
		if ("x3".equalsIgnoreCase(name)) return baseInterface.getX3();
		if ("y3".equalsIgnoreCase(name)) return baseInterface.getY3();
		if ("z3".equalsIgnoreCase(name)) return baseInterface.getZ3();
		if ("triangleId".equalsIgnoreCase(name)) return baseInterface.getTriangleId();
		if ("trisolationId".equalsIgnoreCase(name)) return baseInterface.getTrisolationId();
		if ("triobjectId".equalsIgnoreCase(name)) return baseInterface.getTriobjectId();
		if ("layer".equalsIgnoreCase(name)) return baseInterface.getLayer();
		return null;
	}
	
	/**
	 * Returns null for every name and index.
	 */
	@Override
	public Object getPropertyValue(String name, int value)
	{
		ITriangleNode baseInterface = this;
		return null;
	}

	/**
	 * Identifies this node type in every NodeManager request the subclass makes.
	 */
	public static final int INTERFACE_ID = 5;
	
	/**
	 * Builds a new list of thirteen JIDE Property rows on each call, in the order x1, y1, z1 for
	 * vertex 1, then vertex 2, then vertex 3, then the four Details rows. Each row's getValue
	 * calls the matching ITriangleNode getter, so the grid shows live values rather than a
	 * snapshot.
	 */
	@Override
	public List<Property> getJideProperties()
	{
		// Declared final so the anonymous Property classes below can capture it.
		final ITriangleNode baseInterface = this;

		List<Property> result = new ArrayList<Property>();
		
		Property property1 = new Property("x1", "The X coordinate of vertex 1")
		{
			public void setValue(Object value) { baseInterface.setX1(NodeManager.toDouble(value.toString())); }
			public Object getValue() { return baseInterface.getX1(); }
			public boolean hasValue() { return true; }
		};
		property1.setType(String.class);
		// Display names repeat across vertices, so the X, Y and Z rows are told apart only by
		// their category.
		property1.setDisplayName("X");
		property1.setCategory("Vertex 1");
		result.add(property1);

		Property property4 = new Property("y1", "The Y coordinate of vertex 1")
		{
			public void setValue(Object value) { baseInterface.setY1(NodeManager.toDouble(value.toString())); }
			public Object getValue() { return baseInterface.getY1(); }
			public boolean hasValue() { return true; }
		};
		property4.setType(String.class);
		property4.setDisplayName("Y");
		property4.setCategory("Vertex 1");
		result.add(property4);

		Property property7 = new Property("z1", "The Z coordinate of vertex 1")
		{
			public void setValue(Object value) { baseInterface.setZ1(NodeManager.toDouble(value.toString())); }
			public Object getValue() { return baseInterface.getZ1(); }
			public boolean hasValue() { return true; }
		};
		property7.setType(String.class);
		property7.setDisplayName("Z");
		property7.setCategory("Vertex 1");
		result.add(property7);
		
		Property property2 = new Property("x2", "The X coordinate of vertex 2")
		{
			public void setValue(Object value) { baseInterface.setX2(NodeManager.toDouble(value.toString())); }
			public Object getValue() { return baseInterface.getX2(); }
			public boolean hasValue() { return true; }
		};
		property2.setType(String.class);
		property2.setDisplayName("X");
		property2.setCategory("Vertex 2");
		result.add(property2);

		Property property5 = new Property("y2", "The Y coordinate of vertex 2")
		{
			public void setValue(Object value) { baseInterface.setY2(NodeManager.toDouble(value.toString())); }
			public Object getValue() { return baseInterface.getY2(); }
			public boolean hasValue() { return true; }
		};
		property5.setType(String.class);
		property5.setDisplayName("Y");
		property5.setCategory("Vertex 2");
		result.add(property5);

		Property property8 = new Property("z2", "The Z coordinate of vertex 2")
		{
			public void setValue(Object value) { baseInterface.setZ2(NodeManager.toDouble(value.toString())); }
			public Object getValue() { return baseInterface.getZ2(); }
			public boolean hasValue() { return true; }
		};
		property8.setType(String.class);
		property8.setDisplayName("Z");
		property8.setCategory("Vertex 2");
		result.add(property8);
		
		Property property3 = new Property("x3", "The X coordinate of vertex 3")
		{
			public void setValue(Object value) { baseInterface.setX3(NodeManager.toDouble(value.toString())); }
			public Object getValue() { return baseInterface.getX3(); }
			public boolean hasValue() { return true; }
		};
		property3.setType(String.class);
		property3.setDisplayName("X");
		property3.setCategory("Vertex 3");
		result.add(property3);

		Property property6 = new Property("y3", "The Y coordinate of vertex 3")
		{
			public void setValue(Object value) { baseInterface.setY3(NodeManager.toDouble(value.toString())); }
			public Object getValue() { return baseInterface.getY3(); }
			public boolean hasValue() { return true; }
		};
		property6.setType(String.class);
		property6.setDisplayName("Y");
		property6.setCategory("Vertex 3");
		result.add(property6);

		Property property9 = new Property("z3", "The Z coordinate of vertex 3")
		{
			public void setValue(Object value) { baseInterface.setZ3(NodeManager.toDouble(value.toString())); }
			public Object getValue() { return baseInterface.getZ3(); }
			public boolean hasValue() { return true; }
		};
		property9.setType(String.class);
		property9.setDisplayName("Z");
		property9.setCategory("Vertex 3");
		result.add(property9);
		
		// The Details rows are read-only: setEditable(false) marks each row as not editable, and
		// its setValue ignores whatever it receives.
		Property property10 = new Property("triangleId", "The selected triangle ID")
		{
			public void setValue(Object value) { }
			public Object getValue() { return baseInterface.getTriangleId(); }
			public boolean hasValue() { return true; }
		};
		property10.setType(Integer.class);
		property10.setDisplayName("Triangle");
		property10.setEditable(false);
		property10.setCategory("Details");
		result.add(property10);
		
		Property property11 = new Property("trisolationId", "The selected trisolation ID")
		{
			public void setValue(Object value) { }
			public Object getValue() { return baseInterface.getTrisolationId(); }
			public boolean hasValue() { return true; }
		};
		property11.setType(String.class);
		property11.setDisplayName("Trisolation");
		property11.setEditable(false);
		property11.setCategory("Details");
		result.add(property11);
		
		Property property12 = new Property("triobjectId", "The selected triobject ID")
		{
			public void setValue(Object value) { }
			public Object getValue() { return baseInterface.getTriobjectId(); }
			public boolean hasValue() { return true; }
		};
		property12.setType(String.class);
		property12.setDisplayName("Triobject");
		property12.setEditable(false);
		property12.setCategory("Details");
		result.add(property12);
		
		Property property13 = new Property("layer", "The triangle layer")
		{
			public void setValue(Object value) { }
			public Object getValue() { return baseInterface.getLayer(); }
			public boolean hasValue() { return true; }
		};
		property13.setType(String.class);
		property13.setDisplayName("Layer");
		property13.setEditable(false);
		property13.setCategory("Details");
		result.add(property13);
		
		return result;
	}
	
	/**
	 * Both supports use this node as the event source; the add and remove methods below only
	 * forward to them.
	 */
	protected PropertyChangeSupport propertySupport = new PropertyChangeSupport(this);
	
	protected VetoableChangeSupport vetoSupport = new VetoableChangeSupport(this);

	public void addVetoableChangeListener(VetoableChangeListener l) { vetoSupport.addVetoableChangeListener(l); }
	
	public void removeVetoableChangeListener(VetoableChangeListener l) { vetoSupport.removeVetoableChangeListener(l); }
	
	public void addPropertyChangeListener(PropertyChangeListener listener) { propertySupport.addPropertyChangeListener(listener); }
	
	public void removePropertyChangeListener(PropertyChangeListener listener) { propertySupport.removePropertyChangeListener(listener); }
	
	/**
	 * Joins the layer, triangle number, trisolation and triobject, each passed through
	 * NodeManager.toString, with '\n' between them and no trailing newline. The fields sit in the
	 * same four positions the TriangleNode constructor reads. The string is rebuilt on every call,
	 * so it always reflects the current field values.
	 */
	protected String getData()
	{
		String result = "";
		result += NodeManager.toString(_layerName);
		result += '\n';
		result += NodeManager.toString(_triangle);
		result += '\n';
		result += NodeManager.toString(_trisolation);
		result += '\n';
		result += NodeManager.toString(_triobject);
		return result;
	}
}
