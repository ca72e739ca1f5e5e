package com.lannovan.guido;

/**
 * A Guido container that can draw a border, optionally titled with its label
 * (see GuidoContainerHelper.setBorder).
 */
public interface GuidoHasBorder
{
	/**
	 * Set the border for this component.
	 * @param type the border type: "etched", "raised", "lowered", "line", "empty" or "none"
	 * @param labelFlag true to show the label as the border title
	 */
	public void setBorder(String type, boolean labelFlag);

	/**
	 * Set the border title alignment: "left", "centre"/"center", "right", "leading", "trailing".
	 */
	public void setBorderTitleAlignment(String justification);

	/**
	 * Set the border title position: "top", "above_top", "below_top", "bottom",
	 * "above_bottom" or "below_bottom".
	 */
	public void setBorderTitlePosition(String position);
}
