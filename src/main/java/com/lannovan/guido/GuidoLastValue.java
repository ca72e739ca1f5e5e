/*
 * Holds one last value that a caller reads and replaces to detect a change.
 */
package com.lannovan.guido;

/**
 * A widget that remembers the last value it held, so that it can tell whether its value has
 * changed since (a combo box or browser and the field inside it share one last value).
 */
public interface GuidoLastValue
{
	public void setLastValue(String value);

	public String getLastValue();
}
