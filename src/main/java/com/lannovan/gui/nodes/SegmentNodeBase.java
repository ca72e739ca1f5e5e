/*
 * Exposes a segment's nine read-only attributes to property grids by name. hasProperty and
 * getPropertyValue map a case-insensitive property name to one of the ISegmentNode getters.
 * getJideProperties builds JIDE grid rows whose values are read through those same getters each
 * time the grid asks for them. Subclasses supply the getters, while this base holds the layer,
 * string name and segment index that getData packs into a newline-separated key. The same nine
 * names appear in the same order in hasProperty, getPropertyValue and getJideProperties, so a new
 * attribute has to be added in all three places. Listener registration delegates to two java.beans
 * support objects.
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

abstract public class SegmentNodeBase implements NodeJideDescriptor, ISegmentNode, INode
{
	/**
	 * Numeric tag for the segment interface; StringNodeBase uses 4 for string nodes.
	 */
	final public static int INTERFACE_ID = 3;
	
	/**
	 * Identity fields set by subclasses; getData combines them in the order layer, string name,
	 * segment index.
	 */
	protected String    _layerName;
	protected String    _stringName;
	protected long      _segmentIndex;
	
	@Override
	public boolean hasProperty(String propertyName) {
		if ("layerName".equalsIgnoreCase(propertyName)){
			return true;
		}
		if ("stringID".equalsIgnoreCase(propertyName)){
			return true;
		}
		if ("segmentIndexStr".equalsIgnoreCase(propertyName)){
			return true;
		}
		if ("length".equalsIgnoreCase(propertyName)){
			return true;
		}
		if ("length2D".equalsIgnoreCase(propertyName)){
			return true;
		}
		if ("pointCount".equalsIgnoreCase(propertyName)){
			return true;
		}
		if ("closed".equalsIgnoreCase(propertyName)){
			return true;
		}
		if ("direction".equalsIgnoreCase(propertyName)){
			return true;
		}
		if ("area2D".equalsIgnoreCase(propertyName)){
			return true;
		}
		return false;
	}

	@Override
	public Object getPropertyValue(final String propertyName) {
		// Returns the getter's result, with primitive results autoboxed; for example, a double
		// length comes back as a Double. An unknown or null name yields null, the same as a getter
		// that returns null, so use hasProperty to tell the two apart.
		ISegmentNode baseInterface = this;
		if ("layerName".equalsIgnoreCase(propertyName)){
			return baseInterface.getLayerName();
		}
		if ("stringID".equalsIgnoreCase(propertyName)){
			return baseInterface.getStringID();
		}
		if ("segmentIndexStr".equalsIgnoreCase(propertyName)){
			return baseInterface.getSegmentIndexStr();
		}
		if ("length".equalsIgnoreCase(propertyName)){
			return baseInterface.getLength();
		}
		if ("length2D".equalsIgnoreCase(propertyName)){
			return baseInterface.getLength2D();
		}
		if ("pointCount".equalsIgnoreCase(propertyName)){
			return baseInterface.getPointCount();
		}
		if ("closed".equalsIgnoreCase(propertyName)){
			return baseInterface.getClosed();
		}
		if ("direction".equalsIgnoreCase(propertyName)){
			return baseInterface.getDirection();
		}
		if ("area2D".equalsIgnoreCase(propertyName)){
			return baseInterface.getArea2D();
		}
		return null;
	}
	
	@Override
	public Object getPropertyValue(final String propertyName, final int arrayIndex) {
		ISegmentNode baseInterface = this;
		return null;
	}
	
	@Override
	public List<Property> getJideProperties()
	{
		// Builds a fresh list on each call. Each Property captures this node and calls the getter
		// whenever the grid reads its value, so the grid shows current values rather than a
		// snapshot taken here.
		final ISegmentNode baseInterface = this;
		List<Property> result = new ArrayList<Property>();
		Property tProperty;
		
		// The first three rows go in the Information category and the remaining six in Details.
		// Every row is read-only: setEditable(false) is called and setValue ignores its argument.
		tProperty = new Property("layerName","The segment layer"){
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
		tProperty.setCategory("Information");
		result.add(tProperty);
		
		tProperty = new Property("stringID","The string this segment belongs to"){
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
			}
			
		};
		tProperty.setType(String.class);
		tProperty.setDisplayName("String");
		tProperty.setEditable(false);
		tProperty.setCategory("Information");
		result.add(tProperty);

		tProperty = new Property("segmentIndexStr","The segment ID of this segment"){
			@Override
			public boolean hasValue(){
				return true;
			}

			@Override
			public Object getValue(){
				return baseInterface.getSegmentIndexStr();
			}

			@Override
			public void setValue(Object value){
			}
			
		};
		tProperty.setType(String.class);
		tProperty.setDisplayName("Segment");
		tProperty.setEditable(false);
		tProperty.setCategory("Information");
		result.add(tProperty);
		
		tProperty = new Property("length","The length of the segment in 3D space"){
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
		// The declared type matches what getLength returns after autoboxing (double to Double);
		// the same pairing holds for Integer point count and Boolean closed below.
		tProperty.setType(Double.class);
		tProperty.setDisplayName("3D length");
		tProperty.setEditable(false);
		tProperty.setCategory("Details");
		result.add(tProperty);
		
		tProperty = new Property("length2D","The length of the segment in 2D space"){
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

		tProperty = new Property("pointCount","The number of points in the segment"){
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

		tProperty = new Property("closed","Is the segment closed or not"){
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

		tProperty = new Property("direction","The direction of the segment"){
			@Override
			public boolean hasValue(){
				return true;
			}

			@Override
			public Object getValue(){
				return baseInterface.getDirection();
			}

			@Override
			public void setValue(Object value){
			}
			
		};
		tProperty.setType(String.class);
		tProperty.setDisplayName("Direction");
		tProperty.setEditable(false);
		tProperty.setCategory("Details");
		result.add(tProperty);

		tProperty = new Property("area2D","The area of the segment in the XY plane"){
			@Override
			public boolean hasValue(){
				return true;
			}

			@Override
			public Object getValue(){
				return baseInterface.getArea2D();
			}

			@Override
			public void setValue(Object value){
			}
			
		};
		tProperty.setType(Double.class);
		tProperty.setDisplayName("2D area");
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
	 * Both support objects use this node as the event source. They are created in field
	 * initialisers, so they exist before any subclass constructor body runs. The add and remove
	 * methods below only delegate to them.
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
	 * Joins layer, string name and segment index with newlines, producing three lines in that
	 * order, each being NodeManager.toString of the field. Subclasses can use the result as the
	 * key identifying this segment.
	 */
	protected String getData() {
		String result = "";
		result += NodeManager.toString(_layerName);
		result += '\n';
		result += NodeManager.toString(_stringName);
		result += '\n';
		// _segmentIndex is a long, so the long overload of NodeManager.toString is used for the
		// third line.
		result += NodeManager.toString(_segmentIndex);
		return result;
	}
}
