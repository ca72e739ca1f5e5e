package com.lannovan.guido;

/**
 *******************************************************************
 *
 * All Guido widgets implement this interface.
**/
public interface GuidoWidget extends GuidoUIObject
{
	public String  getCurrentValue();

	public void  setCurrentValue(String value);

	/**
	 * GuidoValidation.validate stores its outcome here and returns what isValidated reports
	 * afterwards.
	 */
	public void setValidated(boolean validated);

	public boolean isValidated();

	public GuidoValidation getValidation();

	public GuidoWidgetData getWidgetData();

	public boolean isGuidoValid();

} // end of interface GuidoWidget
