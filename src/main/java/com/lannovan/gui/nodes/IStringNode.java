/*
 * Declares string node properties, of which only the string ID has a setter.
 */
package com.lannovan.gui.nodes;

public interface IStringNode
{
	String getStringID();

	void setStringID(String value);

	double getLength();

	double getLength2D();

	boolean getClosed();

	int getSegmentCount();

	int getPointCount();

	String getLayerName();

}
