package com.lannovan.guido;

/**
 * A Guido object that takes the objects created inside its command body. GuidoInterp hands each
 * new object to the current object through addGuidoObject when that object is a container.
 */
public interface GuidoObjectContainer extends GuidoObject
{
	/**
	 * Adds the specified object to this container.
	 */
	public void addGuidoObject(Object obj);

	/**
	 * Removes the specified object from this container.
	 */
	public void removeGuidoObject(Object obj);
}
