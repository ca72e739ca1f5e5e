/*
 * Supplies the identity fields and property-grid plumbing shared by plot-symbol nodes; the
 * subclass supplies the remote accessors. It answers name-based lookups for the four properties
 * penStyle, size, angle and fill. It also builds JIDE Property objects whose getValue and setValue
 * call back into the IPlotSymbolNode accessors. getData() packs the identity fields into the
 * string that the subclass sends with every request. The subclass constructor must fill those
 * fields before any accessor runs.
 */
package com.lannovan.gui.nodes;

import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.Property;
import com.lannovan.gui.PenCell;
import com.lannovan.selection.NodeManager;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.util.ArrayList;
import java.util.List;

public abstract class PlotSymbolNodeBase implements NodeJideDescriptor, IPlotSymbolNode, INode {

	/**
	 * Identity fields of the symbol. Together they form the request key built by getData() and are
	 * set only by the subclass constructor.
	 */
	protected long _hoopsKey;
	protected int _plot_num;
	protected int _page_num;
	/**
	 * Sent with every property request so NodeManager can tell which node kind the property name
	 * belongs to.
	 */
	public static final int INTERFACE_ID = 13;

	/**
	 * Matching ignores case, so "SIZE" is accepted. A null name matches nothing and returns false.
	 */
	public boolean hasProperty(String propertyName) {
		if ("penStyle".equalsIgnoreCase(propertyName)) {
			return true;
		}
		if ("size".equalsIgnoreCase(propertyName)) {
			return true;
		}
		if ("angle".equalsIgnoreCase(propertyName)) {
			return true;
		}
		if ("fill".equalsIgnoreCase(propertyName)) {
			return true;
		}

		return false;
	}

	/**
	 * Doubles and booleans come back boxed. An unknown or null name returns null without
	 * contacting NodeManager.
	 */
	public Object getPropertyValue(String propertyName) {
		IPlotSymbolNode baseInterface = this;
		if ("penStyle".equalsIgnoreCase(propertyName)) {
			return baseInterface.getPenStyle();
		}
		if ("size".equalsIgnoreCase(propertyName)) {
			return baseInterface.getSize();
		}
		if ("angle".equalsIgnoreCase(propertyName)) {
			return baseInterface.getAngle();
		}
		if ("fill".equalsIgnoreCase(propertyName)) {
			return baseInterface.getFill();
		}

		return null;
	}

	/**
	 * Returns null for every name and index.
	 */
	public Object getPropertyValue(String propertyName, int index) {
		IPlotSymbolNode baseInterface = this;

		return null;
	}

	/**
	 * Builds a fresh list on each call, in the order pen, size, angle, filled. Each Property reads
	 * and writes through the accessors, so the grid always shows the value NodeManager returns at
	 * that moment.
	 */
	public List<Property> getJideProperties() {
		final IPlotSymbolNode baseInterface = this;

		List<Property> result = new ArrayList<Property>();

		Property p = null;
		p = new Property("penStyle",
				"PROPERTY_SYMBOL_PEN_DESC") {
			public Object getValue() {
				return baseInterface.getPenStyle();
			}

			public boolean hasValue() {
				return true;
			}

			public void setValue(Object value) {
				baseInterface.setPenStyle(value.toString());
			}
		};
		p.setType(String.class);
		p.setDisplayName("Pen");
		PenCell PenCellEditor = new PenCell();
		p.setEditorContext(new EditorContext(PenCellEditor.getContext()));
		p.setCategory("Details");
		result.add(p);

		p = new Property("size",
				"PROPERTY_SYMBOL_SIZE_DESC") {
			public Object getValue() {
				return baseInterface.getSize();
			}

			public boolean hasValue() {
				return true;
			}

			public void setValue(Object value) {
				// value must be non-null. The grid's value is turned to text and reparsed, so a
				// Double or a numeric String both work.
				baseInterface.setSize(NodeManager.toDouble(value.toString()));
			}
		};
		p.setType(Double.class);
		p.setDisplayName("Size");
		p.setCategory("Details");
		result.add(p);

		p = new Property("angle",
				"PROPERTY_SYMBOL_ANGLE_DESC") {
			public Object getValue() {
				return baseInterface.getAngle();
			}

			public boolean hasValue() {
				return true;
			}

			public void setValue(Object value) {
				baseInterface.setAngle(NodeManager.toDouble(value.toString()));
			}
		};
		p.setType(Double.class);
		p.setDisplayName("Angle(degrees)");
		p.setCategory("Details");
		result.add(p);

		p = new Property("fill",
				"PROPERTY_SYMBOL_FILLED_DESC") {
			public Object getValue() {
				return baseInterface.getFill();
			}

			public boolean hasValue() {
				return true;
			}

			public void setValue(Object value) {
				// read-only property, edits are ignored
			}
		};
		p.setType(Boolean.class);
		p.setDisplayName("Filled");
		p.setEditable(false);
		p.setCategory("Details");
		result.add(p);

		return result;
	}

	public boolean isClientSideNode() {
		return false;
	}

	/**
	 * Both support objects report this node as the event source. They only store the listeners
	 * passed to the add and remove methods below.
	 */
	protected PropertyChangeSupport propertySupport = new PropertyChangeSupport(
			this);

	protected VetoableChangeSupport vetoSupport = new VetoableChangeSupport(
			this);

	public void addVetoableChangeListener(VetoableChangeListener l) {
		vetoSupport.addVetoableChangeListener(l);
	}

	public void removeVetoableChangeListener(VetoableChangeListener l) {
		vetoSupport.removeVetoableChangeListener(l);
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		propertySupport.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		propertySupport.removePropertyChangeListener(l);
	}

	/**
	 * Produces "key\nplot\npage" with no trailing newline. This is the exact layout the subclass
	 * constructor splits, so a node rebuilt from this string gets the same identity.
	 */
	protected String getData() {

		String result = "";

		result += NodeManager.toString(_hoopsKey);
		result += '\n';


		result += NodeManager.toString(_plot_num);
		result += '\n';


		result += NodeManager.toString(_page_num);
		return result;
	}

}
