/*
 * Reads a real number only in the written forms the pattern allows and refuses results too large
 * for a double.
 */
package com.lannovan.datatype;

import java.util.regex.Pattern;

/**
 * A real number (real*8): an optional sign, digits with an optional fraction and an optional
 * exponent, e.g. "-12.5", ".5" or "1.5e-3". Infinite values are refused.
 */
public class DoubleType extends DataType {

    /**
     * Words such as "NaN" or "Infinity" and hexadecimal forms fail this pattern, even though
     * Double.valueOf would accept them.
     */
    private static final Pattern REAL = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");

    public Object parse(String value) throws IllegalArgumentException {
        String text = value.trim();
        if (!REAL.matcher(text).matches()) {
            throw new IllegalArgumentException("not a real number: " + value);
        }
        Double d = Double.valueOf(text);
        // The pattern lets "1e400" through, Double.valueOf makes it infinite, and it is refused
        // here. Underflow such as "1e-400" becomes 0.0 and is kept.
        if (d.isInfinite()) {
            throw new IllegalArgumentException("out of range: " + value);
        }
        return d;
    }
}
