package com.lannovan.guido;

/**
 * A form widget whose value the field defaults manager can set: from the application default,
 * from the last value stored on the server, or from a value picked in the field's right-click
 * menu. GuidoForm calls these for every such widget when the form opens, is applied, or when the
 * user picks a default from the menu.
 */
public interface GuidoSettable
{
	/**
	 * Asks the server for the field's default (GetFieldDefaultValue) and applies it.
	 */
	public void setToDefaultValue();

	/**
	 * Asks the server for the field's last stored value (GetLastValues) and applies it.
	 * @return the value applied, or "" when none is stored
	 */
	public String setToLastValue();

	/**
	 * Stores the field's current value on the server (SaveFormValue).
	 */
	public void saveLastValue();

	/**
	 * Sets the value picked in the field's defaults menu.
	 */
	public void setCurrentValueFromMenu(String value);
}
