/*
 * Lets a node hand the properties pane its own rows, and tells whether its values are read locally
 * or must be requested.
 */
package com.lannovan.gui.nodes;

import com.jidesoft.grid.Property;

import java.util.List;

/**
 * A node that describes itself as JIDE property rows for the properties pane.
 */
public interface NodeJideDescriptor
{
	List<Property> getJideProperties();

	/** True when the node's values live on the client, so no NodeManager request is needed. */
	boolean isClientSideNode();

}
