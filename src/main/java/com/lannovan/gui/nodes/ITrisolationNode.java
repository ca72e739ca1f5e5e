/*
 * Declares read-only trisolation properties, plus user data names and values read by index
 * alongside getUserDataCount.
 */
package com.lannovan.gui.nodes;

public interface ITrisolationNode
{
	String getTrisolationId();

	String getTriobjectId();

	String getName();

	String getLayer();

	String getVolume();

	int getTriangleCount();

	String getStatus();

	String getValid();

	int getUserDataCount();

	String getUserDataName(int index);

	String getUserData(int index);

}
