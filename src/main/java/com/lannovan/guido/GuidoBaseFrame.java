/*
 * Groups the lifecycle calls of a top-level window (interact, show, hide, destroy, dispose) with
 * calls that walk a Container and act on every Guido object in it: focus order, firing actions and
 * dependencies, and cleanup. validateFrame combines validation with closing. The interface only
 * declares these methods, so call order and the walk over containers are up to each
 * implementation.
 */
package com.lannovan.guido;

import java.awt.Container;

import tcl.lang.Interp;

/**
 * A top-level Guido window: a GuidoFrame or a GuidoForm. It keeps the interpreter its script
 * runs in, and is shown, hidden and disposed through Guido calls.
 */
public interface GuidoBaseFrame extends GuidoContainer
{
	public void setInterp(Interp interp);

	/**
	 * Return the interpreter the window's script runs in; callbacks of its widgets run there.
	 */
	public Interp getInterp();

	/**
	 * Show the window and let the user work with it.
	 */
	public void interactFrame();

	public void showFrame();

	public void hideFrame();

	/**
	 * Hide the window and clean up its Guido objects.
	 */
	public void destroyFrame();

	/**
	 * Release the window itself.
	 */
	public void disposeFrame();

	/**
	 * Arrange the focus traversal order of the components in the container.
	 */
	public void setFocusOrder(Container container);

	/**
	 * Fire the given action on every Guido object in the container.
	 */
	public void fireGuidoActions(Container container, String type);

	/**
	 * Fire the dependency event of every Guido object in the container.
	 */
	public void fireGuidoDependencies(Container container);

	/**
	 * Validate the window's objects and close it with the given status when they are valid.
	 */
	public void validateFrame(String status);

	/**
	 * Clean up every Guido object in the container and empty it.
	 */
	public void cleanupAll(Container container);
}
