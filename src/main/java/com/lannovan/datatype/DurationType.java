/*
 * Reads signed hours:minutes[:seconds] into a FormattedValue ordered by total seconds and showing
 * the text rebuilt as H:mm:ss. Every refusal, whether of shape, range or size, carries the same
 * encoded form key.
 */
package com.lannovan.datatype;

import com.lannovan.mlt.MLTranslator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A length of time as hours:minutes with optional seconds, e.g. "36:15" or "-0:00:30"; the
 * hours have no limit, minutes and seconds are below 60. Values are shown as H:mm:ss. A refused
 * text's exception message holds the expected form as an encoded MLT key.
 */
public class DurationType extends DataType {

    /** The expected form, shown to the user (through the translator) when a text is refused. */
    static final String FORM_KEY = "H:MM:SS";

    /**
     * Minutes and seconds take exactly two digits, so "1:5" fails and "1:05" passes.
     */
    private static final Pattern DURATION = Pattern.compile("([+-]?)(\\d+):(\\d{2})(?::(\\d{2}))?");

    public Object parse(String value) throws IllegalArgumentException {
        Matcher m = DURATION.matcher(value.trim());
        if (!m.matches()) {
            throw new IllegalArgumentException(MLTranslator.encodeKey(FORM_KEY));
        }
        long hours;
        try {
            // Hours with too many digits for a long end up in the catch below.
            hours = Long.parseLong(m.group(2));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(MLTranslator.encodeKey(FORM_KEY));
        }
        int minutes = Integer.parseInt(m.group(3));
        int seconds = (m.group(4) == null) ? 0 : Integer.parseInt(m.group(4));
        // The hours limit keeps hours*3600 plus up to 3599 seconds within a long, so the total
        // cannot overflow.
        if (minutes > 59 || seconds > 59 || hours > Long.MAX_VALUE / 3600 - 1) {
            throw new IllegalArgumentException(MLTranslator.encodeKey(FORM_KEY));
        }
        // For example, "36:15" is 36*3600 + 15*60 = 130500 seconds and shows as "36:15:00".
        long total = hours * 3600 + minutes * 60 + seconds;
        String sign = "";
        // A zero duration drops its minus, so "-0:00:00" equals "0:00:00" and shows the same way.
        if (m.group(1).equals("-") && total != 0) {
            total = -total;
            sign = "-";
        }
        // %d drops leading zeros from the hours, so "007:05" shows as "7:05:00".
        return new FormattedValue(total, String.format("%s%d:%02d:%02d", sign, hours, minutes, seconds));
    }
}
