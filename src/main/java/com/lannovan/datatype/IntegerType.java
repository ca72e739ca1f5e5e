/*
 * Reads a trimmed whole number with Integer.parseInt, which accepts a leading sign.
 */
package com.lannovan.datatype;

/**
 * A whole number that fits 32 bits (integer*4), e.g. "-12" or "+7".
 */
public class IntegerType extends DataType {

    public Object parse(String value) throws IllegalArgumentException {
        // Out-of-range or non-numeric text such as "2147483648" gives NumberFormatException, which
        // is an IllegalArgumentException.
        return Integer.valueOf(Integer.parseInt(value.trim()));
    }
}
