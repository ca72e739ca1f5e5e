package com.lannovan.guido;

/**
 * The Interface GuidoControlBar.
 */
public interface GuidoControlBar
{

	/**
	 * Checks if is initially hidden.
	 *
	 * @return true, if is initially hidden
	 */
	public boolean isInitiallyHidden();

	/**
	 * Sets the hidden.
	 *
	 * @param yes the new hidden
	 */
	public void setHidden(boolean yes);

	/**
	 * Checks if is hidden.
	 *
	 * @return true, if is hidden
	 */
	public boolean isHidden();

	/**
	 * Sets the menu hidden.
	 *
	 * @param yes the new menu hidden
	 */
	public void setMenuHidden(boolean yes);

	/**
	 * Checks if is menu hidden.
	 *
	 * @return true, if is menu hidden
	 */
	public boolean isMenuHidden();

	/**
	 * Gets the mode.
	 *
	 * @return the mode
	 */
	public String getMode();

	/**
	 * Sets the group parent.
	 *
	 * @param groupBar the new group parent
	 */
	public void setGroupParent(GuidoControlBarGroup groupBar);

	/**
	 * Sets the fake.
	 */
	public void setFake();

	/**
	 * Sets the floating.
	 */
	public void setFloating();
}
