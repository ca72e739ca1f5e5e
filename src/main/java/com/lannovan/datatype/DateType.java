/*
 * Checks date text with a regular expression and then with a strict SimpleDateFormat; parseDate is
 * shared with DateTimeType. The value is a FormattedValue ordered by milliseconds since the epoch
 * in the default time zone, showing the text reformatted by the pattern.
 */
package com.lannovan.datatype;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * A calendar date written day/month/year with a four-digit year, e.g. "5/11/2024". Impossible
 * dates such as 31/02/2024 are refused. Values are shown as dd/MM/yyyy.
 */
public class DateType extends DataType {

    static final String DATE_PATTERN = "dd/MM/yyyy";
    /**
     * Checks shape only: the calendar check in parseDate refuses a month of 0 or 13 and days past
     * the end of a month.
     */
    static final String DATE_REGEX = "\\d{1,2}/\\d{1,2}/\\d{4}";

    private static final Pattern DATE = Pattern.compile(DATE_REGEX);

    public Object parse(String value) throws IllegalArgumentException {
        String text = value.trim();
        if (!DATE.matcher(text).matches()) {
            throw new IllegalArgumentException("not a date: " + value);
        }
        return parseDate(text, DATE_PATTERN);
    }

    /**
     * Read text that already has the pattern's shape; the calendar refuses impossible fields.
     */
    static FormattedValue parseDate(String text, String pattern) throws IllegalArgumentException {
        // A new format is made on each call because SimpleDateFormat keeps state while parsing, so
        // no instance is shared.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        // The ParsePosition form of parse returns null instead of throwing, and its index shows
        // how far parsing got, so any text left over past that index is refused.
        Date date = format.parse(text, pos);
        if (date == null || pos.getIndex() != text.length()) {
            throw new IllegalArgumentException("not a valid date or time: " + text);
        }
        // Reformatting pads the fields: "5/11/2024" shows as "05/11/2024".
        return new FormattedValue(date.getTime(), format.format(date));
    }
}
