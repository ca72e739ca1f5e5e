/*
 * Decides which unit angle text is written in from the server option, reading the option anew on
 * every call with nothing cached.
 */
package com.lannovan.datatype;

import com.lannovan.util.SSIOption;

/**
 * The units angles are entered in, from the server option "angle_units": GRADS (2) or, for any
 * other or no value, DEGREES (0).
 */
public class AngleUnits {

    public static final int DEGREES = 0;
    public static final int GRADS = 2;

    public static int getUnits() {
        String units = SSIOption.getString("angle_units");
        // Only the trimmed text "2" means grads, so "2.0" falls back to DEGREES.
        if (units != null && units.trim().equals(String.valueOf(GRADS))) {
            return GRADS;
        }
        return DEGREES;
    }
}
