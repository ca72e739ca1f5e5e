/*
 * Declares read-only triobject identifier and layer properties.
 */
package com.lannovan.gui.nodes;

public interface ITriobjectNode
{
	String getTriobjectId();

	String getLayer();

}
