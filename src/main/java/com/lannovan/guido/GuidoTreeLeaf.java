/*
 * Tree node class that differs from GuidoTreeNode only in refusing children. Each constructor lets
 * the superclass finish first, then calls setAllowsChildren(false).
 */
package com.lannovan.guido;

import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * construct a GuidoTreeLeaf, a tree node that holds a value and takes no children.
 * <br><br>
 * @featureTag GuidoTreeLeaf
 * @ref GuidoTreeNode
 *
 */
public class GuidoTreeLeaf extends com.lannovan.guido.GuidoTreeNode {

    public GuidoTreeLeaf() {
        super();
        // Runs after super(), so any setting the superclass made is overridden.
        setAllowsChildren(false);
    }

    public GuidoTreeLeaf(Interp interp, String name, TclObject body) throws TclException {
        super(interp, name, body);
        // Runs after super(interp, name, body), so the result is the same as with the no-argument
        // constructor.
        setAllowsChildren(false);
    }
}
