package com.lannovan.guido;

/**
 * A Guido UI object that holds other Guido objects: panels, panes, frames and the configuration
 * itself. Its children may be placed with a layout constraint.
 */
public interface GuidoContainer extends GuidoObjectContainer, GuidoUIObject
{
	/**
	 * Adds the specified object to this container with the given layout constraint.
	 */
	public void addGuidoObject(Object obj, Object constraint);
}
