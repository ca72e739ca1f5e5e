package com.lannovan.guido;

// This interface needs to be implemented by any GUI component that wants
// appended to the GuidoContextMenu GUI component

/**
 * The Interface GuidoContextMenuItem.
 */
public interface GuidoContextMenuItem
{
	
	/**
	 * Sets the context.
	 *
	 * @param context the new context
	 */
	public void setContext(String context);
	
	/**
	 * Gets the context.
	 *
	 * @return the context
	 */
	public String getContext();
	
	/**
	 * Gets the node action.
	 *
	 * @return the node action
	 */
	public String getNodeAction();
}
