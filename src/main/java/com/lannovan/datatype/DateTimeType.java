/*
 * Checks the shape of date-and-time text with the patterns of DateType and TimeType, then has
 * DateType.parseDate build a value ordered by epoch milliseconds. Every refusal, whether of shape
 * or of an impossible date or time, carries the same encoded form key.
 */
package com.lannovan.datatype;

import com.lannovan.mlt.MLTranslator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A date and a time of day, e.g. "5/11/2024 9:05" or "05/11/2024 09:05:30". Values are shown as
 * dd/MM/yyyy HH:mm:ss. A refused text's exception message holds the expected form as an encoded
 * MLT key, which validation translates into its message.
 */
public class DateTimeType extends DataType {

    /** The expected form, shown to the user (through the translator) when a text is refused. */
    static final String FORM_KEY = "DD/MM/YYYY HH:MM:SS";

    /**
     * Group 1 is the date, whose pattern has no groups of its own, and group 2 the whole time.
     * Groups 3 to 5 are the time's hours, minutes and seconds.
     */
    private static final Pattern DATE_TIME =
        Pattern.compile("(" + DateType.DATE_REGEX + ")\\s+(" + TimeType.TIME_REGEX + ")");

    public Object parse(String value) throws IllegalArgumentException {
        Matcher m = DATE_TIME.matcher(value.trim());
        if (!m.matches()) {
            throw new IllegalArgumentException(MLTranslator.encodeKey(FORM_KEY));
        }
        String time = m.group(2);
        // Text without seconds gets ":00" added, so one pattern with seconds fits both shapes:
        // "5/11/2024 9:05" is read as "5/11/2024 9:05:00".
        if (m.group(5) == null) {
            time = time + ":00";
        }
        try {
            return DateType.parseDate(m.group(1) + " " + time, DateType.DATE_PATTERN + " HH:mm:ss");
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(MLTranslator.encodeKey(FORM_KEY));
        }
    }
}
