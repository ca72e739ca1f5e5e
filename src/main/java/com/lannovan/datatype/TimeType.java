/*
 * Reads a time of day into a FormattedValue ordered by seconds since midnight and showing
 * HH:mm:ss; the pattern is shared with DateTimeType.
 */
package com.lannovan.datatype;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A time of day on the 24 hour clock, hours:minutes with optional seconds, e.g. "9:05" or
 * "23:59:59". Values are shown as HH:mm:ss.
 */
public class TimeType extends DataType {

    /**
     * Hours take one or two digits, and minutes and seconds exactly two. Groups 1 to 3 are the
     * hours, minutes and seconds.
     */
    static final String TIME_REGEX = "(\\d{1,2}):(\\d{2})(?::(\\d{2}))?";

    private static final Pattern TIME = Pattern.compile(TIME_REGEX);

    public Object parse(String value) throws IllegalArgumentException {
        Matcher m = TIME.matcher(value.trim());
        if (!m.matches()) {
            throw new IllegalArgumentException("not a time: " + value);
        }
        int hours = Integer.parseInt(m.group(1));
        int minutes = Integer.parseInt(m.group(2));
        int seconds = (m.group(3) == null) ? 0 : Integer.parseInt(m.group(3));
        // The time "24:00" and the time "23:60" are both refused here.
        if (hours > 23 || minutes > 59 || seconds > 59) {
            throw new IllegalArgumentException("not a time of day: " + value);
        }
        // For example, "9:05" is 9*3600 + 5*60 = 32700 seconds and shows as "09:05:00".
        return new FormattedValue(hours * 3600 + minutes * 60 + seconds,
            String.format("%02d:%02d:%02d", hours, minutes, seconds));
    }
}
