/*
 * Reads a trimmed whole number with Short.parseShort; out-of-range text such as "40000" gives
 * NumberFormatException, which is an IllegalArgumentException.
 */
package com.lannovan.datatype;

/**
 * A whole number that fits 16 bits (integer*2), -32768 to 32767.
 */
public class ShortType extends DataType {

    public Object parse(String value) throws IllegalArgumentException {
        return Short.valueOf(Short.parseShort(value.trim()));
    }
}
