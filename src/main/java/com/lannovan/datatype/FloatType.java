/*
 * Narrows DoubleType's result to a Float after a range check, so values and bounds, both read by
 * this parse, compare as Floats.
 */
package com.lannovan.datatype;

/**
 * A real number (real*4) whose size fits a float.
 */
public class FloatType extends DoubleType {

    public Object parse(String value) throws IllegalArgumentException {
        double d = ((Double)super.parse(value)).doubleValue();
        // The check is made while the value is still a double, because a larger magnitude would
        // become infinite when narrowed. Very small values lose precision or become zero.
        if (Math.abs(d) > Float.MAX_VALUE) {
            throw new IllegalArgumentException("too large for a real*4: " + value);
        }
        return Float.valueOf((float)d);
    }
}
