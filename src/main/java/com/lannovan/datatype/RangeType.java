/*
 * Reads comma-separated numbers and ranges into a Range that holds the smallest and largest number
 * covered and the text rewritten without blanks. Values compare by smallest number, then by
 * largest. Bounds come from convertBound as single-number Ranges and go through the same
 * comparison.
 */
package com.lannovan.datatype;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A list of whole numbers and number ranges separated by commas, e.g. "5", "1,3-7" or
 * "1-10,20-30" (each range from low to high). A value is ordered by its first number, then its
 * last, and a bound is a single number, so the low bound checks where the list starts.
 */
public class RangeType extends DataType {

    private static final Pattern ITEM = Pattern.compile("(\\d+)(?:-(\\d+))?");

    /**
     * The numbers a range text covers, from its smallest to its largest, written back in a
     * canonical form (no blanks).
     */
    static class Range implements Comparable<Range> {
        /**
         * These are the smallest and largest numbers over all items, whatever order the items come
         * in.
         */
        final long min;
        final long max;
        final String text;

        Range(long min, long max, String text) {
            this.min = min;
            this.max = max;
            this.text = text;
        }

        public int compareTo(Range other) {
            int c = Long.compare(min, other.min);
            return (c != 0) ? c : Long.compare(max, other.max);
        }

        public String toString() {
            return text;
        }
    }

    public Object parse(String value) throws IllegalArgumentException {
        // The limit of -1 keeps empty items, so "1,3," and "" each contain an empty item and are
        // refused.
        String[] items = value.trim().split("\\s*,\\s*", -1);
        StringBuffer text = new StringBuffer();
        long min = Long.MAX_VALUE;
        long max = Long.MIN_VALUE;
        for (int i = 0; i < items.length; i++) {
            // Blanks around a dash are dropped before matching, so "3 - 7" is read as "3-7".
            Matcher m = ITEM.matcher(items[i].replaceAll("\\s*-\\s*", "-"));
            if (!m.matches()) {
                throw new IllegalArgumentException("bad range item '" + items[i] + "'");
            }
            long from;
            long to;
            try {
                from = Long.parseLong(m.group(1));
                to = (m.group(2) == null) ? from : Long.parseLong(m.group(2));
            } catch (NumberFormatException e) {
                // Digits beyond the range of a long end up here.
                throw new IllegalArgumentException("number too large in '" + items[i] + "'");
            }
            if (to < from) {
                throw new IllegalArgumentException("range runs backwards: '" + items[i] + "'");
            }
            // For example, "10, 1-3" gives min 1, max 10 and the text "10,1-3".
            min = Math.min(min, from);
            max = Math.max(max, to);
            if (i > 0) {
                text.append(',');
            }
            // Writing out the parsed longs drops leading zeros, so "03-07" becomes "3-7".
            text.append(from);
            if (to != from) {
                text.append('-').append(to);
            }
        }
        return new Range(min, max, text.toString());
    }

    /**
     * A bound is one whole number.
     */
    public Object convertBound(String bound) throws IllegalArgumentException {
        // Long.parseLong refuses text that is not a number with NumberFormatException, an
        // IllegalArgumentException. A negative bound is accepted here even though list items have
        // no sign.
        long n = Long.parseLong(bound.trim());
        // Against a bound n, a list compares by its smallest number first, and on a tie its
        // largest number is n or more. So a low bound passes exactly when the smallest number is
        // at least n, and for an upper bound the smallest number decides unless it equals n:
        // "5-20" sorts before 10.
        return new Range(n, n, String.valueOf(n));
    }
}
