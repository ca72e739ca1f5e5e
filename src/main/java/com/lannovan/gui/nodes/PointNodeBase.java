/*
 * Describes a server-held point through four locator fields and exposes its properties three ways:
 * case-insensitive name checks in hasProperty, name-to-getter dispatch in getPropertyValue, and a
 * list of JIDE grid Property rows for a property sheet. Every read and write goes through the
 * IPointNode accessors (getX, setDfields and the rest), which PointNode implements, and getData
 * serializes the locator into the key those accessors send. Listener registration is delegated to
 * standard java.beans support objects.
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

public abstract class PointNodeBase implements
		NodeJideDescriptor, IPointNode, INode {

	/**
	 * Passed as the interface argument on every NodeManager call made by PointNode.
	 */
	public static final int INTERFACE_ID = 2;

	// SERVER SIDE data

	//locator
	protected String _layerName;
	protected String _stringName;
	protected long _segmentIndex;
	protected long _pointIndex;

	@Override
	public boolean hasProperty(String name) {
		if ("x".equalsIgnoreCase(name)) {
			return true;
		}
		if ("y".equalsIgnoreCase(name)) {
			return true;
		}
		if ("z".equalsIgnoreCase(name)) {
			return true;
		}
		if ("pointID".equalsIgnoreCase(name)) {
			return true;
		}
		if ("segmentID".equalsIgnoreCase(name)) {
			return true;
		}
		if ("stringID".equalsIgnoreCase(name)) {
			return true;
		}
		if ("layer".equalsIgnoreCase(name)) {
			return true;
		}
		if ("dfields".equalsIgnoreCase(name)) {
			return true;
		}
		return false;
	}

	@Override
	public Object getPropertyValue(String name) {
		IPointNode baseInterface = this;
		if ("x".equalsIgnoreCase(name)) {
			return baseInterface.getX();
		}
		if ("y".equalsIgnoreCase(name)) {
			return baseInterface.getY();
		}
		if ("z".equalsIgnoreCase(name)) {
			return baseInterface.getZ();
		}
		if ("pointID".equalsIgnoreCase(name)) {
			return baseInterface.getPointID();
		}
		if ("segmentID".equalsIgnoreCase(name)) {
			return baseInterface.getSegmentID();
		}
		if ("stringID".equalsIgnoreCase(name)) {
			return baseInterface.getStringID();
		}
		if ("layer".equalsIgnoreCase(name)) {
			return baseInterface.getLayer();
		}
		return null;
	}

	@Override
	public Object getPropertyValue(String name, int index) {
		IPointNode baseInterface = this;
		if ("dfields".equalsIgnoreCase(name)) {
			return baseInterface.getDfields(index);
		}
		return null;
	}

	@Override
	public List<Property> getJideProperties() {
		// Held in a final local so the anonymous Property subclasses can call back into this node;
		// each getValue call issues a fresh accessor call instead of reading a stored snapshot.
		final IPointNode baseInterface = this;
		List<Property> result = new ArrayList<Property>();
		Property xProperty = new Property("x",
				"The X coordinate of the point") {
			@Override
			public Object getValue() {
				return baseInterface.getX();
			}

			@Override
			public boolean hasValue() {
				return true;
			}

			@Override
			public void setValue(Object value) {
				baseInterface.setX(NodeManager.toDouble(value.toString()));
			}

		};
		xProperty.setType(String.class);
		xProperty.setDisplayName("X");
		xProperty.setCategory("Location");
		result.add(xProperty);
		Property yProperty = new Property("y",
				"The Y coordinate of the point") {
			@Override
			public Object getValue() {
				return baseInterface.getY();
			}

			@Override
			public boolean hasValue() {
				return true;
			}

			@Override
			public void setValue(Object value) {
				baseInterface.setY(NodeManager.toDouble(value.toString()));
			}

		};
		yProperty.setType(String.class);
		yProperty.setDisplayName("Y");
		yProperty.setCategory("Location");
		result.add(yProperty);
		Property zProperty = new Property("z",
				"The Z coordinate of the point") {
			@Override
			public Object getValue() {
				return baseInterface.getZ();
			}

			@Override
			public boolean hasValue() {
				return true;
			}

			@Override
			public void setValue(Object value) {
				baseInterface.setZ(NodeManager.toDouble(value.toString()));
			}

		};
		zProperty.setType(String.class);
		zProperty.setDisplayName("Z");
		zProperty.setCategory("Location");
		result.add(zProperty);
		Property pointIDProperty = new Property("pointID",
				"The selected point ID") {
			@Override
			public Object getValue() {
				return baseInterface.getPointID();
			}

			@Override
			public boolean hasValue() {
				return true;
			}

			// The empty body, together with setEditable(false) below, makes this row read-only.
			@Override
			public void setValue(Object value) {
				// read only property
			}
		};
		pointIDProperty.setType(Integer.class);
		pointIDProperty.setDisplayName("Point");
		pointIDProperty.setEditable(false);
		pointIDProperty.setCategory("Details");
		result.add(pointIDProperty);
		Property segmentIDProperty = new Property("segmentID",
				"The selected segment ID") {
			@Override
			public Object getValue() {
				return baseInterface.getSegmentID();
			}

			@Override
			public boolean hasValue() {
				return true;
			}

			@Override
			public void setValue(Object value) {
				// read only property
			}
		};
		segmentIDProperty.setType(Integer.class);
		segmentIDProperty.setDisplayName("Segment");
		segmentIDProperty.setEditable(false);
		segmentIDProperty.setCategory("Details");
		result.add(segmentIDProperty);
		Property stringIDProperty = new Property("stringID",
				"The selected string ID") {
			@Override
			public Object getValue() {
				return baseInterface.getStringID();
			}

			@Override
			public boolean hasValue() {
				return true;
			}

			@Override
			public void setValue(Object value) {
				// read only property
			}
		};
		stringIDProperty.setType(String.class);
		stringIDProperty.setDisplayName("String");
		stringIDProperty.setEditable(false);
		stringIDProperty.setCategory("Details");
		result.add(stringIDProperty);
		Property layerProperty = new Property("layer",
				"The point layer") {
			@Override
			public Object getValue() {
				return baseInterface.getLayer();
			}

			@Override
			public boolean hasValue() {
				return true;
			}

			@Override
			public void setValue(Object value) {
				// read only property
			}
		};
		layerProperty.setType(String.class);
		layerProperty.setDisplayName("Layer");
		layerProperty.setEditable(false);
		layerProperty.setCategory("Details");
		result.add(layerProperty);

		// Fetched once while the list is built, so a later change in the element count shows only
		// after getJideProperties is called again; a count of 0 adds no rows.
		int count = getDfieldsCount();

		for (int i = 0; i < count; i++) {
			// The loop variable changes on each pass, so the anonymous class captures this
			// per-iteration copy instead.
			final int finalIndex = i;
			// The row label is fetched from getDfieldsName at build time, so a failed name lookup
			// leaves a label such as "dfields[0]".
			Property dfieldsProperty = new ArrayElementProperty(
					getDfieldsName(finalIndex), "These are the description fields associated with this point", i, "dfields") {
				@Override
				public Object getValue() {
					return baseInterface.getDfields(finalIndex);
				}

				@Override
				public boolean hasValue() {
					return true;
				}

				@Override
				public void setValue(Object value) {
					baseInterface.setDfields(finalIndex, value.toString());
				}

			};
			dfieldsProperty.setType(String.class);
			dfieldsProperty.setCategory("Description fields");

			result.add(dfieldsProperty);
		}
		return result;
	}
	
	@Override
	public boolean isClientSideNode()
	{
		return false;
	}

	// PropertyMethods
	protected PropertyChangeSupport propertySupport = new PropertyChangeSupport(this);
	protected VetoableChangeSupport vetoSupport = new VetoableChangeSupport(this);
	
	public void addVetoableChangeListener(VetoableChangeListener l) {
		vetoSupport.addVetoableChangeListener(l);
		
	}
	public void removeVetoableChangeListener(VetoableChangeListener l)
	{
		vetoSupport.removeVetoableChangeListener(l);
	}
	
	public void addPropertyChangeListener(PropertyChangeListener l)
	{
		propertySupport.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l)
	{
		propertySupport.removePropertyChangeListener(l);
	}

	protected String getData()
	{
		String result = "";
		result += NodeManager.toString(_layerName);
		result += '\n';
		result += NodeManager.toString(_stringName);
		result += '\n';
		result += NodeManager.toString(_segmentIndex);
		result += '\n';
		result += NodeManager.toString(_pointIndex);
		return result;
	}
}
