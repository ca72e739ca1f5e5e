/*
 * Gives every GuidoActionListener callback an empty body and keeps no state, so instances cost
 * nothing and any action type that is not overridden is dropped without notice. A method added to
 * the interface needs a matching empty method here, or this class and all its subclasses stop
 * compiling.
 */
package com.lannovan.guido;

/**
 * An action listener that ignores every event. Subclasses override only the events they want,
 * e.g. guidoStateChangedActionEvent.
 */
public class GuidoActionListenerAdapter implements GuidoActionListener
{
	public void guidoInitialActionEvent(GuidoActionEvent event)
	{
	}

	public void guidoFinalActionEvent(GuidoActionEvent event)
	{
	}

	public void guidoStateChangedActionEvent(GuidoActionEvent event)
	{
	}

	public void guidoValueChangedActionEvent(GuidoActionEvent event)
	{
	}

	public void guidoFocusGainedActionEvent(GuidoActionEvent event)
	{
	}

	public void guidoFocusLostActionEvent(GuidoActionEvent event)
	{
	}

	public void guidoKeyPressedActionEvent(GuidoActionEvent event)
	{
	}

	public void guidoKeyReleasedActionEvent(GuidoActionEvent event)
	{
	}

	public void guidoKeyTypedActionEvent(GuidoActionEvent event)
	{
	}

	public void guidoMouseClickedActionEvent(GuidoActionEvent event)
	{
	}

	public void guidoMouseEnteredActionEvent(GuidoActionEvent event)
	{
	}

	public void guidoMouseExitedActionEvent(GuidoActionEvent event)
	{
	}

	public void guidoMousePressedActionEvent(GuidoActionEvent event)
	{
	}

	public void guidoMouseReleasedActionEvent(GuidoActionEvent event)
	{
	}

	public void guidoMouseDraggedActionEvent(GuidoActionEvent event)
	{
	}

	public void guidoMouseMovedActionEvent(GuidoActionEvent event)
	{
	}

	public void guidoDragSourceGestureRecognizedActionEvent(GuidoActionEvent event)
	{
	}

	public void guidoDragSourceDropEndActionEvent(GuidoActionEvent event)
	{
	}

	public void guidoRowAddedActionEvent(GuidoActionEvent event)
	{
	}

	public void guidoRowInsertedActionEvent(GuidoActionEvent event)
	{
	}

	public void guidoRowDeletedActionEvent(GuidoActionEvent event)
	{
	}

	public void guidoDragSourceEnterActionEvent(GuidoActionEvent event)
	{
	}

	public void guidoDragSourceExitActionEvent(GuidoActionEvent event)
	{
	}

	public void guidoDragSourceOverActionEvent(GuidoActionEvent event)
	{
	}

	/**
	 * A subclass that reacts to every drag and drop step must override each of these methods on
	 * its own; none of them forwards to another.
	 */
	public void guidoDropSourceActionChangedActionEvent(GuidoActionEvent event)
	{
	}

	public void guidoDragTargetEnterActionEvent(GuidoActionEvent event)
	{
	}

	public void guidoDragTargetExitActionEvent(GuidoActionEvent event)
	{
	}

	public void guidoDragTargetOverActionEvent(GuidoActionEvent event)
	{
	}

	public void guidoDropTargetActionEvent(GuidoActionEvent event)
	{
	}

	public void guidoDropTargetActionChangedActionEvent(GuidoActionEvent event)
	{
	}
}
