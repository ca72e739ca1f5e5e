package com.lannovan.gui.nodes;

import com.jidesoft.grid.Property;

/**
 * A property row that shows one element of an array property of a node, such as a point's
 * dfields(i). It remembers the array's name and the element's index, so that the properties
 * pane can read and write the element through SelectionList.getPropertyValue(name, index) and
 * setPropertyValue(name, index, value).
 */
public abstract class ArrayElementProperty extends Property
{
	private int arrayIndex;

	private String arrayName;

	public ArrayElementProperty(String name, String description, int arrayIndex, String arrayName)
	{
		super(name, description);
		this.arrayIndex = arrayIndex;
		this.arrayName = arrayName;
	}

	public int getArrayIndex()
	{
		return arrayIndex;
	}

	public String getArrayName()
	{
		return arrayName;
	}

}
