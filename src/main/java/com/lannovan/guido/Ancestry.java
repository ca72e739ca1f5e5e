/*
 * Every subject has one token and at most one parent. Its children can be walked as an array or an
 * enumeration, counted, or searched by name. Saving writes the subject's subtree through a
 * PrintWriter, and both disposal methods walk the whole subtree.
 */
package com.lannovan.guido;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

/**
 * The parent/child links of one GuidoObject, with the unique token that names it. GuidoAncestry
 * is the implementation every Guido object uses.
 */
public interface Ancestry
{
	/**
	 * Return the unique token registered for the subject.
	 */
	public String getToken();

	/**
	 * Set the parent object; this also takes the subject out of the root list.
	 */
	public void setAncestor(GuidoObject ancestor);

	/**
	 * Return the parent object, or null for a root.
	 */
	public GuidoObject getAncestor();

	/**
	 * Children keep the order of these calls, which is the order getAllChildren returns and the
	 * order in which getChildByName finds the first match.
	 */
	public void addChild(GuidoObject child);

	public boolean removeChild(GuidoObject child);

	/**
	 * Return the children in the order they were added, or null when there are none.
	 */
	public GuidoObject[] getAllChildren();

	public int getChildCount();

	public Enumeration<GuidoObject> getChildEnum();

	/**
	 * Return the first direct child with the given name, or null.
	 */
	public GuidoObject getChildByName(String name);

	/**
	 * Write the subject and its children as a Guido script.
	 */
	public void save(PrintWriter out) throws IOException;

	/**
	 * Detach from the parent, then dispose of the subject and all its descendants.
	 */
	public void dispose();

	/**
	 * Dispose of the subject and all its descendants, depth first.
	 */
	public void disposeWithChildren();
}
