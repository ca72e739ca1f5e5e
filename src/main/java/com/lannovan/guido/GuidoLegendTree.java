/*
 * Gives legend trees their own type and Tcl command name while reusing GuidoTree's construction
 * and behaviour unchanged.
 */
package com.lannovan.guido;

import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * A GuidoTree of legend entries, built from a Guido script like any GuidoTree; it adds no
 * behaviour of its own.
 */
public class GuidoLegendTree extends GuidoTree {

	/**
	 * @see GuidoTree#GuidoTree(Interp, String, TclObject)
	 */
	public GuidoLegendTree(Interp interp, String name, TclObject root)
			throws TclException {
		// All building from the script body happens in the GuidoTree constructor, including any
		// TclException.
		super(interp, name, root);
	}
}
