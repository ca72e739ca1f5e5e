/*
 * Reads d.mmss text into decimal degrees and writes decimal degrees back as d.mmss; AngleType uses
 * these two when DMS is the entry format and the units are degrees.
 */
package com.lannovan.datatype;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An angle in degrees, minutes and seconds written d.mmss: the digits after the point are two
 * of minutes, two of seconds, then fractions of a second. "45.3015" is 45 degrees 30 minutes 15
 * seconds; "45.3" is 45 degrees 30 minutes. Minutes and seconds must be below 60.
 */
public class DMSAngleType extends AngleType {

    /**
     * Group 1 is the sign and group 2 the whole degrees, which may be empty as in ".30". Group 3
     * holds the digits after the point and is null when there is no point.
     */
    private static final Pattern DMS = Pattern.compile("([+-]?)(\\d*)(?:\\.(\\d*))?");

    Double parseDegrees(String text) throws IllegalArgumentException {
        Matcher m = DMS.matcher(text);
        // Text with no digits at all, such as "", "-" or ".", is refused.
        if (!m.matches() || (m.group(2).length() == 0 && (m.group(3) == null || m.group(3).length() == 0))) {
            throw new IllegalArgumentException("not a d.mmss angle: " + text);
        }
        double degrees = (m.group(2).length() == 0) ? 0 : Double.parseDouble(m.group(2));
        String fraction = (m.group(3) == null) ? "" : m.group(3);
        // Padding to four digits makes short fractions count from the left: "45.3" becomes 3000,
        // that is 30 minutes and not 3.
        while (fraction.length() < 4) {
            fraction = fraction + "0";
        }
        int minutes = Integer.parseInt(fraction.substring(0, 2));
        // Digits past the fourth are fractions of a second. The appended "0" keeps the text a
        // number when there are none: "3015" gives "15.0", and "301525" gives "15.250".
        double seconds = Double.parseDouble(fraction.substring(2, 4) + "." + fraction.substring(4) + "0");
        if (minutes >= 60 || seconds >= 60) {
            throw new IllegalArgumentException("minutes and seconds must be below 60: " + text);
        }
        // For example, "45.3015" gives 45 + 30/60 + 15/3600 = 45.50417. The sign is applied to the
        // whole sum, so "-45.30" is -45.5.
        double angle = degrees + minutes / 60.0 + seconds / 3600.0;
        return Double.valueOf(m.group(1).equals("-") ? -angle : angle);
    }

    /**
     * Write decimal degrees as d.mmss, to the hundredth of a second (hundredths only when not
     * zero), e.g. 45.5 as "45.3000".
     */
    static String toDMS(double angle) {
        // Rounding to whole hundredths of a second first lets carries happen in integers:
        // 29.9999999 becomes 10800000 hundredths and prints as "30.0000", never as 60 seconds.
        long hundredths = Math.round(Math.abs(angle) * 360000.0);
        long degrees = hundredths / 360000;
        long minutes = (hundredths / 6000) % 60;
        long seconds = (hundredths / 100) % 60;
        // For example, 45.5 is 16380000 hundredths, which is 45 degrees, 30 minutes, 0 seconds and
        // a rest of 0, so it prints "45.3000".
        long rest = hundredths % 100;
        StringBuffer sb = new StringBuffer();
        // A value that rounds to zero prints without a sign, so -0.000000001 is "0.0000".
        if (angle < 0 && hundredths != 0) {
            sb.append('-');
        }
        sb.append(degrees).append('.');
        sb.append(String.format("%02d%02d", minutes, seconds));
        if (rest != 0) {
            sb.append(String.format("%02d", rest));
            // A rest of 50 hundredths is written as "5", which parseDegrees reads back as the same
            // half second.
            if (rest % 10 == 0) {
                sb.setLength(sb.length() - 1);
            }
        }
        return sb.toString();
    }
}
