/*
 * The coordinates and the dfields values can be set, while the point, segment and string IDs and
 * the layer are read-only. getDfieldsCount gives the number of entries that the indexed dfields
 * methods address.
 */
package com.lannovan.gui.nodes;

/**
 * Accessors a point node exposes; PointNodeBase maps property names onto these.
 */
public interface IPointNode
{
	double getX();

	void setX(double value);

	double getY();

	void setY(double value);

	double getZ();

	void setZ(double value);

	int getPointID();

	int getSegmentID();

	String getStringID();

	String getLayer();

	int getDfieldsCount();

	String getDfieldsName(int index);

	String getDfields(int index);

	void setDfields(int index, String value);

}
