package com.lannovan.guido;

import java.awt.Component;

/**
 * A Guido object whose mouse wheel events belong to an inner component, such as the tree or the
 * scroll pane it wraps.
 */
public interface GuidoMouseWheelHandler
{
	/**
	 * Return the component that takes the mouse wheel events of this object.
	 */
	public Component getWheelMouseComponent();
}
