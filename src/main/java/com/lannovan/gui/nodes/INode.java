/*
 * Offers two lookups: a plain property by name, and one element of an array property by name and
 * index.
 */
package com.lannovan.gui.nodes;

/**
 * Property access by name that every selection node offers; SelectionList reads client-side
 * nodes through it.
 */
public interface INode
{
	boolean hasProperty(String name);

	Object getPropertyValue(String name);

	Object getPropertyValue(String name, int arrayIndex);

}
