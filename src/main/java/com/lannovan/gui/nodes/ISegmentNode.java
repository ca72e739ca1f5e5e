/*
 * Declares read-only segment properties: identifiers, layer, lengths, point count, closure,
 * direction and area.
 */
package com.lannovan.gui.nodes;

public interface ISegmentNode
{
	String getLayerName();

	String getStringID();

	String getSegmentIndexStr();

	double getLength();

	double getLength2D();

	int getPointCount();

	boolean getClosed();

	String getDirection();

	double getArea2D();

}
