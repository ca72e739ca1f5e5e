/*
 * Exposes seven attributes of a string node to property grids by name, in the same way as
 * SegmentNodeBase. hasProperty and getPropertyValue map a case-insensitive name to an IStringNode
 * getter. getJideProperties builds JIDE rows that read through those same getters on every access.
 * Only the string ID row is editable, and its setValue forwards to setStringID. getData packs the
 * layer and string name into the newline-separated key that StringNode sends with each NodeManager
 * request.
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

abstract public class StringNodeBase implements NodeJideDescriptor, IStringNode, INode
{
	/**
	 * StringNode sends this as the interface ID in every NodeManager request; segment nodes use 3.
	 */
	final public static int INTERFACE_ID = 4;
	
	/**
	 * Set by the StringNode constructor from the first two lines of its input and read back by
	 * getData.
	 */
	protected String    _layerName;
	protected String    _stringName;
	
	@Override
	public boolean hasProperty(String propertyName) {
		// Case-insensitive; a null name returns false. The seven names here match getPropertyValue
		// and getJideProperties entry for entry.
		if ("stringID".equalsIgnoreCase(propertyName)){
			return true;
		}
		if ("length".equalsIgnoreCase(propertyName)){
			return true;
		}
		if ("length2D".equalsIgnoreCase(propertyName)){
			return true;
		}
		if ("closed".equalsIgnoreCase(propertyName)){
			return true;
		}
		if ("segmentCount".equalsIgnoreCase(propertyName)){
			return true;
		}
		if ("pointCount".equalsIgnoreCase(propertyName)){
			return true;
		}
		if ("layerName".equalsIgnoreCase(propertyName)){
			return true;
		}
		return false;
	}

	@Override
	public Object getPropertyValue(final String propertyName) {
		// Each call runs the subclass getter, which in StringNode is a NodeManager round trip of
		// up to 500 ms. Unknown names return null, and numbers and booleans come back boxed.
		IStringNode baseInterface = this;
		if ("stringID".equalsIgnoreCase(propertyName)){
			return baseInterface.getStringID();
		}
		if ("length".equalsIgnoreCase(propertyName)){
			return baseInterface.getLength();
		}
		if ("length2D".equalsIgnoreCase(propertyName)){
			return baseInterface.getLength2D();
		}
		if ("closed".equalsIgnoreCase(propertyName)){
			return baseInterface.getClosed();
		}
		if ("segmentCount".equalsIgnoreCase(propertyName)){
			return baseInterface.getSegmentCount();
		}
		if ("pointCount".equalsIgnoreCase(propertyName)){
			return baseInterface.getPointCount();
		}
		if ("layerName".equalsIgnoreCase(propertyName)){
			return baseInterface.getLayerName();
		}
		return null;
	}

	@Override
	public Object getPropertyValue(final String propertyName, final int arrayIndex) {
		IStringNode baseInterface = this;
		return null;
	}
	
	@Override
	public List<Property> getJideProperties()
	{
		// All seven rows fall in the Details category. With StringNode, each getValue call sends a
		// fresh NodeManager request, so refreshing this list can block up to 500 ms per row.
		final IStringNode baseInterface = this;
		List<Property> result = new ArrayList<Property>();
		Property tProperty;
		
		tProperty = new Property("stringID","The ID for this string"){
			@Override
			public boolean hasValue(){
				return true;
			}

			@Override
			public Object getValue(){
				return baseInterface.getStringID();
			}

			@Override
			public void setValue(Object value){
				// value must be non-null, since toString is called on it. The edited object is
				// turned into text before setStringID receives it.
				baseInterface.setStringID(value.toString());
			}
			
		};
		// No setEditable(false) here, unlike the other six rows, so this is the only row whose
		// setValue acts on its argument.
		tProperty.setType(String.class);
		tProperty.setDisplayName("String");
		tProperty.setCategory("Details");
		result.add(tProperty);
		
		tProperty = new Property("length","The length of the string in 3D space"){
			@Override
			public boolean hasValue(){
				return true;
			}

			@Override
			public Object getValue(){
				return baseInterface.getLength();
			}

			@Override
			public void setValue(Object value){
			}
			
		};
		tProperty.setType(Double.class);
		tProperty.setDisplayName("3D length");
		tProperty.setEditable(false);
		tProperty.setCategory("Details");
		result.add(tProperty);
		
		tProperty = new Property("length2D","The length of the string in 2D space"){
			@Override
			public boolean hasValue(){
				return true;
			}

			@Override
			public Object getValue(){
				return baseInterface.getLength2D();
			}

			@Override
			public void setValue(Object value){
			}
			
		};
		tProperty.setType(Double.class);
		tProperty.setDisplayName("2D length");
		tProperty.setEditable(false);
		tProperty.setCategory("Details");
		result.add(tProperty);

		tProperty = new Property("closed","Is the string closed or not"){
			@Override
			public boolean hasValue(){
				return true;
			}

			@Override
			public Object getValue(){
				return baseInterface.getClosed();
			}

			@Override
			public void setValue(Object value){
			}
			
		};
		tProperty.setType(Boolean.class);
		tProperty.setDisplayName("Closed");
		tProperty.setEditable(false);
		tProperty.setCategory("Details");
		result.add(tProperty);
		
		tProperty = new Property("segmentCount","The number of segments in the string"){
			@Override
			public boolean hasValue(){
				return true;
			}

			@Override
			public Object getValue(){
				return baseInterface.getSegmentCount();
			}

			@Override
			public void setValue(Object value){
			}
			
		};
		tProperty.setType(Integer.class);
		tProperty.setDisplayName("Segment count");
		tProperty.setEditable(false);
		tProperty.setCategory("Details");
		result.add(tProperty);
		
		tProperty = new Property("pointCount","The number of points in the string"){
			@Override
			public boolean hasValue(){
				return true;
			}

			@Override
			public Object getValue(){
				return baseInterface.getPointCount();
			}

			@Override
			public void setValue(Object value){
			}
			
		};
		tProperty.setType(Integer.class);
		tProperty.setDisplayName("Point count");
		tProperty.setEditable(false);
		tProperty.setCategory("Details");
		result.add(tProperty);
		
		tProperty = new Property("layerName","The layer that this string is in"){
			@Override
			public boolean hasValue(){
				return true;
			}

			@Override
			public Object getValue(){
				return baseInterface.getLayerName();
			}

			@Override
			public void setValue(Object value){
			}
			
		};
		tProperty.setType(String.class);
		tProperty.setDisplayName("Layer");
		tProperty.setEditable(false);
		tProperty.setCategory("Details");
		result.add(tProperty);
		
		return result;
	}

	@Override
	public boolean isClientSideNode() {
		return false;
	}

	//------------------------- Bound Property Support -----------------------------

    protected PropertyChangeSupport propertySupport = new PropertyChangeSupport(this);
	/**
	 * Both use this node as the event source. The add and remove methods below only delegate to
	 * them, so listeners receive only events that a subclass fires through these fields.
	 */
	protected VetoableChangeSupport vetoSupport = new VetoableChangeSupport(this);

	//------------------- registered listeners --------------------
	//--- VETOABLE CHANGE ---
    public void addVetoableChangeListener(VetoableChangeListener l)
    {
    	vetoSupport.addVetoableChangeListener(l);
    }

    public void removeVetoableChangeListener(VetoableChangeListener l)
    {
    	vetoSupport.removeVetoableChangeListener(l);
    }

	//------------------- registered listeners --------------------
	//--- PROPERTY CHANGED ---
    public void addPropertyChangeListener(PropertyChangeListener l)
    {
    	propertySupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l)
    {
    	propertySupport.removePropertyChangeListener(l);
    }
		
	/**
	 * Two lines, layer first and string name second, in the same order the StringNode constructor
	 * reads them. Each line is NodeManager.toString of its field.
	 */
	protected String getData() {
		String result = "";
		result += NodeManager.toString(_layerName);
		result += '\n';
		result += NodeManager.toString(_stringName);
		return result;
	}
}
