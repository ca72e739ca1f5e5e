/*
 * Declares a triangle node with three vertices, each with writable X, Y and Z coordinates, plus
 * read-only triangle, trisolation and triobject identifiers and a layer name.
 */
package com.lannovan.gui.nodes;

public interface ITriangleNode
{
	double getX1();

	void setX1(double value);

	double getY1();

	void setY1(double value);

	double getZ1();

	void setZ1(double value);

	double getX2();

	void setX2(double value);

	double getY2();

	void setY2(double value);

	double getZ2();

	void setZ2(double value);

	double getX3();

	void setX3(double value);

	double getY3();

	void setY3(double value);

	double getZ3();

	void setZ3(double value);

	long getTriangleId();

	String getTrisolationId();

	String getTriobjectId();

	String getLayer();

}
