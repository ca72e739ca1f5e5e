package com.lannovan.gui;

/** HoopsConstants offers a short cut to clients needing to
 *  manage coordinate systems.
 */
public interface HoopsConstants
{
	/** The default Hoops world coordinate system viewing bounding
	 *  box X minima.
	 */
	public static final float HOOPS_WINDOW_LEFT	= -1.f;

	/** The default Hoops world coordinate system viewing bounding
	 *  box X maxima.
	 */
	public static final float HOOPS_WINDOW_RIGHT	= 1.f;

	/** The default Hoops world coordinate system viewing bounding
	 *  box Y minima.
	 */
	public static final float HOOPS_WINDOW_BOTTOM = -1.f;

	/** The default Hoops world coordinate system viewing bounding
	 *  box Y maxima.
	 */
	public static final float HOOPS_WINDOW_TOP	= 1.f;

	/** The default Hoops world coordinate system viewing width.
	 */
	public static final float HOOPS_WINDOW_WIDTH	= HOOPS_WINDOW_RIGHT - HOOPS_WINDOW_LEFT;

	/** The default Hoops world coordinate system viewing height.
	 */
	public static final float HOOPS_WINDOW_HEIGHT	= HOOPS_WINDOW_TOP  - HOOPS_WINDOW_BOTTOM;
}
