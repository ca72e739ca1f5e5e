/*
 * Orders StringItem objects by comparing their value strings lexicographically, without regard to
 * the receiver.
 */
package com.lannovan.guido;

import com.lannovan.util.Orderable;

final class StringItem implements Orderable {
	
	public String value = "";
	
	/**
	 * Constructor
	 * @param value
	 */
	public StringItem(String value) {
		this.value = value;
	}

	public int compareTo(Object one, Object two) {
		return ((StringItem)one).value.compareTo(((StringItem)two).value);
	}

}
