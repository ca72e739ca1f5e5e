/*
 * Reads degrees as a plain decimal with no exponent, the same way AngleType reads grads.
 */
package com.lannovan.datatype;

/**
 * An angle in decimal degrees, e.g. "45.5" or "-12.25".
 */
public class DecAngleType extends AngleType {

    Double parseDegrees(String text) throws IllegalArgumentException {
        return parseDecimal(text);
    }
}
