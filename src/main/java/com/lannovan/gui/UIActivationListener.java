/*
 * Requires only the enabled-state pair that UIActiveManager reads to save a state and calls to
 * change it.
 */
package com.lannovan.gui;

/**
 * Implemented by components that UIActiveManager switches off while the user interface is
 * inactive (a form is shown) and on again afterwards. Every Swing component already has both
 * methods.
 */
public interface UIActivationListener
{
	public void setEnabled(boolean enabled);

	public boolean isEnabled();
}
