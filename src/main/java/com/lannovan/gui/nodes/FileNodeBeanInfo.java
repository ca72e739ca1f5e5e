/*
 * Describes FileNode to java.beans introspection with five property descriptors that match the
 * names, descriptions and display names FileNodeBase gives the JIDE grid. Path, size and modified
 * get no write method, so they are read-only. Filename and extension map to the setters that
 * rename the file.
 */
package com.lannovan.gui.nodes;

import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class FileNodeBeanInfo
	extends SimpleBeanInfo
{
	/**
	 * One slot per property in a fixed order; a slot is left null when its descriptor cannot be
	 * built.
	 */
	private PropertyDescriptor[] properties;
	private MethodDescriptor[] methods;

	public FileNodeBeanInfo()
	{
		properties = new PropertyDescriptor[5];

		try
		{
			properties[0] = new PropertyDescriptor("path", FileNode.class, "getPath", null);
			properties[0].setShortDescription("The complete path and filename for the file");
			properties[0].setDisplayName("Path");
		} catch (IntrospectionException e)
		{
			// On failure the message is only printed and construction carries on, so the remaining
			// descriptors are still built.
			System.out.println("Instrospection error for proeprty " + "path" + ".");
			properties[0] = null;
		}

		try
		{
			properties[1] = new PropertyDescriptor("filename", FileNode.class, "getFilename", "setFilename");
			properties[1].setShortDescription("The name of the file");
			properties[1].setDisplayName("Filename");
		} catch (IntrospectionException e)
		{
			System.out.println("Instrospection error for proeprty " + "filename" + ".");
			properties[1] = null;
		}

		try
		{
			properties[2] = new PropertyDescriptor("extension", FileNode.class, "getExtension", "setExtension");
			properties[2].setShortDescription("The extension of the file");
			properties[2].setDisplayName("Extension");
		} catch (IntrospectionException e)
		{
			System.out.println("Instrospection error for proeprty " + "extension" + ".");
			properties[2] = null;
		}

		try
		{
			properties[3] = new PropertyDescriptor("size", FileNode.class, "getSize", null);
			properties[3].setShortDescription("The size in bytes of the file");
			properties[3].setDisplayName("Size");
		} catch (IntrospectionException e)
		{
			System.out.println("Instrospection error for proeprty " + "size" + ".");
			properties[3] = null;
		}

		try
		{
			properties[4] = new PropertyDescriptor("modified", FileNode.class, "getModified", null);
			properties[4].setShortDescription("The date and time the file was last modified");
			properties[4].setDisplayName("Modified");
		} catch (IntrospectionException e)
		{
			System.out.println("Instrospection error for proeprty " + "modified" + ".");
			properties[4] = null;
		}


		methods = new MethodDescriptor[0];
	}

	/**
	 * Returns the array built in the constructor, not a copy, and it may hold null entries.
	 */
	@Override
	public PropertyDescriptor[] getPropertyDescriptors() { return properties; }


}
