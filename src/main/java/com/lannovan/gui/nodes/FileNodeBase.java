/*
 * Supplies the shared property plumbing for file nodes. It gives a case-insensitive name lookup
 * over path, filename, extension, size and modified, and a list of JIDE grid Property objects that
 * read and write through the IFileNode methods a subclass implements. No value is cached here;
 * each lookup calls the subclass getter. Listener registration wraps PropertyChangeSupport and
 * VetoableChangeSupport instances that subclasses fire through, as FileNode.setFilename does.
 */
package com.lannovan.gui.nodes;

import com.jidesoft.grid.Property;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class FileNodeBase
	implements NodeJideDescriptor, IFileNode, INode
{
	public static final int INTERFACE_ID = 1;

	/**
	 * Matching ignores case, so PATH and Path are both accepted; these are the same five names
	 * getPropertyValue and getJideProperties handle.
	 */
	@Override
	public boolean hasProperty(String name)
	{
		if("path".equalsIgnoreCase(name)) { return true; }
		if("filename".equalsIgnoreCase(name)) { return true; }
		if("extension".equalsIgnoreCase(name)) { return true; }
		if("size".equalsIgnoreCase(name)) { return true; }
		if("modified".equalsIgnoreCase(name)) { return true; }
		return false;
	}

	@Override
	public Object getPropertyValue(String name)
	{
		// Unknown names give null rather than an exception; size comes back boxed as a Long
		// because getSize returns long.
		final IFileNode baseInterface = this;
		if("path".equalsIgnoreCase(name)) { return baseInterface.getPath(); }
		if("filename".equalsIgnoreCase(name)) { return baseInterface.getFilename(); }
		if("extension".equalsIgnoreCase(name)) { return baseInterface.getExtension(); }
		if("size".equalsIgnoreCase(name)) { return baseInterface.getSize(); }
		if("modified".equalsIgnoreCase(name)) { return baseInterface.getModified(); }
		return null;
        	}

	@Override
	public Object getPropertyValue(String name, int index)
	{
		// Returns null for every name and index.
		final IFileNode baseInterface = this;
		return null;
	}

	@Override
	public List<Property> getJideProperties()
	{
		// Builds a new list of new Property objects on each call; each anonymous Property calls
		// back into this node, so the grid reads current file values rather than a snapshot.
		final IFileNode baseInterface = this;
		List<Property> result = new ArrayList<Property>();
		
		Property property;

		property = new Property("path", "The complete path and filename for the file")
		{ 
			public Object getValue() { return baseInterface.getPath(); }

			@Override
			public boolean hasValue() { return true; }

			// Path is read-only: the setter ignores the value and the property is also marked not
			// editable.
			@Override
			public void setValue(Object value) { }
		};
		property.setType(String.class);
		property.setDisplayName("Path");
		property.setEditable(false);
		property.setCategory("Details");
		result.add(property);

		property = new Property("filename", "The name of the file")
		{ 
			public Object getValue() { return baseInterface.getFilename(); }

			@Override
			public boolean hasValue() { return true; }

			// An edit passes value.toString() to setFilename, which renames the file; if the
			// rename fails the name shown stays unchanged.
			@Override
			public void setValue(Object value) { baseInterface.setFilename(value.toString()); }
		};
		property.setType(String.class);
		property.setDisplayName("Filename");
		property.setCategory("Details");
		result.add(property);

		property = new Property("extension", "The extension of the file")
		{ 
			public Object getValue() { return baseInterface.getExtension(); }

			@Override
			public boolean hasValue() { return true; }

			// Extension edits go through setExtension, which builds a full filename and renames
			// via setFilename.
			@Override
			public void setValue(Object value) { baseInterface.setExtension(value.toString()); }
		};
		property.setType(String.class);
		property.setDisplayName("Extension");
		property.setCategory("Details");
		result.add(property);

		property = new Property("size", "The size in bytes of the file")
		{ 
			public Object getValue() { return baseInterface.getSize(); }

			@Override
			public boolean hasValue() { return true; }

			@Override
			public void setValue(Object value) { }
		};
		property.setType(Integer.class);
		property.setDisplayName("Size");
		property.setEditable(false);
		property.setCategory("Details");
		result.add(property);

		property = new Property("modified", "The date and time the file was last modified")
		{ 
			public Object getValue() { return baseInterface.getModified(); }

			@Override
			public boolean hasValue() { return true; }

			@Override
			public void setValue(Object value) { }
		};
		property.setType(Date.class);
		property.setDisplayName("Modified");
		property.setEditable(false);
		property.setCategory("Details");
		result.add(property);


		return result;
	}

	/**
	 * Reports true, unlike GroupNodeBase, whose values are fetched through NodeManager.
	 */
	@Override
	public boolean isClientSideNode() { return true; }

	protected PropertyChangeSupport propertySupport = new PropertyChangeSupport(this);
	protected VetoableChangeSupport vetoSupport = new VetoableChangeSupport(this);

	public void addVetoableChangeListener(VetoableChangeListener l) { vetoSupport.addVetoableChangeListener(l); }

	public void removeVetoableChangeListener(VetoableChangeListener l) { vetoSupport.removeVetoableChangeListener(l); }

	public void addPropertyChangeListener(PropertyChangeListener l) { propertySupport.addPropertyChangeListener(l); }

	public void removePropertyChangeListener(PropertyChangeListener l) { propertySupport.removePropertyChangeListener(l); }

	/**
	 * Returns an empty string; file nodes carry no key fields, unlike GroupNodeBase, whose getData
	 * joins plot, page and group key.
	 */
	protected String getData()
	{
		String result = "";
		return result;
	}

}
