package com.lannovan.guido;

import java.awt.Dimension;

/**
 * A component sized by a GuidoLazySizer. The sizer asks for the size the Swing superclass would
 * give, and works out the Guido size from it only when it is needed.
 */
public interface LazySized
{
	/**
	 * Return the preferred size of the Swing superclass, i.e. super.getPreferredSize().
	 */
	public Dimension getSuperPreferredSize();
}
