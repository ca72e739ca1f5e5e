/*
 * Supplies the property plumbing for group nodes. It gives a case-insensitive lookup over
 * groupName, itemCount and editable, and JIDE grid Property objects that read and write through
 * the IGroupNode methods. It also holds the plot number, page number and group key that getData
 * joins into the key string GroupNode sends with every NodeManager request. Listener registration
 * wraps PropertyChangeSupport and VetoableChangeSupport.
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

public abstract class GroupNodeBase
	implements NodeJideDescriptor, IGroupNode, INode
{
	/**
	 * Sent with every NodeManager request GroupNode makes, alongside the property name and getData
	 * key; FileNodeBase uses 1.
	 */
	public static final int INTERFACE_ID = 10;

	@Override
	public boolean hasProperty(String name)
	{
		if("groupName".equalsIgnoreCase(name)) { return true; }
		if("itemCount".equalsIgnoreCase(name)) { return true; }
		if("editable".equalsIgnoreCase(name)) { return true; }
		return false;
	}

	@Override
	public Object getPropertyValue(String name)
	{
		// Each name calls the matching getter, which in GroupNode is a NodeManager request that
		// may wait up to 500 ms; unknown names give null.
		final IGroupNode baseInterface = this;
		if("groupName".equalsIgnoreCase(name)) { return baseInterface.getGroupName(); }
		if("itemCount".equalsIgnoreCase(name)) { return baseInterface.getItemCount(); }
		if("editable".equalsIgnoreCase(name)) { return baseInterface.getEditable(); }
		return null;
        	}

	@Override
	public Object getPropertyValue(String name, int index)
	{
		final IGroupNode baseInterface = this;
		return null;
	}

	@Override
	public List<Property> getJideProperties()
	{
		// Builds fresh Property objects each call; groupName and editable accept edits, while
		// itemCount is marked not editable and ignores setValue.
		final IGroupNode baseInterface = this;
		List<Property> result = new ArrayList<Property>();
		
		Property property;

		property = new Property("groupName", "PROPERTY_GROUPNAME_DESC")
		{ 
			public Object getValue() { return baseInterface.getGroupName(); }

			@Override
			public boolean hasValue() { return true; }

			@Override
			public void setValue(Object value) { baseInterface.setGroupName(value.toString()); }
		};
		property.setType(String.class);
		property.setDisplayName("Group Name");
		property.setCategory("Information");
		result.add(property);

		property = new Property("itemCount", "PROPERTY_ITEMCOUNT_DESC")
		{ 
			public Object getValue() { return baseInterface.getItemCount(); }

			@Override
			public boolean hasValue() { return true; }

			@Override
			public void setValue(Object value) { }
		};
		property.setType(Integer.class);
		property.setDisplayName("Item Count");
		property.setEditable(false);
		property.setCategory("Details");
		result.add(property);

		property = new Property("editable", "PROPERTY_EDITABLE_DESC")
		{ 
			public Object getValue() { return baseInterface.getEditable(); }

			@Override
			public boolean hasValue() { return true; }

			// Grid values arrive as Object, so the edit is turned into text and parsed back with
			// NodeManager.toBoolean before it reaches setEditable.
			@Override
			public void setValue(Object value) { baseInterface.setEditable(NodeManager.toBoolean(value.toString())); }
		};
		property.setType(Boolean.class);
		property.setDisplayName("Editable");
		property.setCategory("Details");
		result.add(property);


		return result;
	}

	/**
	 * Reports false, unlike FileNodeBase; GroupNode fetches each value through NodeManager rather
	 * than reading it locally.
	 */
	@Override
	public boolean isClientSideNode() { return false; }

	protected PropertyChangeSupport propertySupport = new PropertyChangeSupport(this);
	protected VetoableChangeSupport vetoSupport = new VetoableChangeSupport(this);

	public void addVetoableChangeListener(VetoableChangeListener l) { vetoSupport.addVetoableChangeListener(l); }

	public void removeVetoableChangeListener(VetoableChangeListener l) { vetoSupport.removeVetoableChangeListener(l); }

	public void addPropertyChangeListener(PropertyChangeListener l) { propertySupport.addPropertyChangeListener(l); }

	public void removePropertyChangeListener(PropertyChangeListener l) { propertySupport.removePropertyChangeListener(l); }

	/**
	 * Joins plot number, page number and group key with newlines, in the order GroupNode's
	 * constructor splits them; changing the order on one side alone breaks that round trip.
	 */
	protected String getData()
	{
		String result = "";
		result += NodeManager.toString(_plot_num);
		result += '\n';
		result += NodeManager.toString(_page_num);
		result += '\n';
		result += NodeManager.toString(_groupKey);
		return result;
	}

	
	/**
	 * Set by the GroupNode constructor from the parsed data string and read by getData.
	 */
	protected int _plot_num;
	protected int _page_num;
	protected long _groupKey;
}
