/*
 * All three AncestorListener methods do nothing, so a subclass overrides only the events it needs
 * and the rest are ignored.
 */
package com.lannovan.gui;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * An abstract adapter for receiving ancestor events, in the manner of the AWT adapters:
 * subclasses override only the events they are interested in.
 */
public abstract class AncestorAdapter implements AncestorListener
{
	public void ancestorAdded(AncestorEvent event)
	{
	}

	public void ancestorRemoved(AncestorEvent event)
	{
	}

	public void ancestorMoved(AncestorEvent event)
	{
	}
}
