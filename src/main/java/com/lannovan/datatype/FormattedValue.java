/*
 * Pairs a number that decides the order with the text to display: TimeType and DurationType order
 * by seconds, DateType and DateTimeType by milliseconds since the epoch.
 */
package com.lannovan.datatype;

/**
 * A value ordered by a number (seconds, milliseconds, ...) that shows as the text its type writes
 * it in, so bounds read in validation messages as the user types them.
 */
class FormattedValue implements Comparable<FormattedValue> {

    private final long order;
    private final String text;

    FormattedValue(long order, String text) {
        this.order = order;
        this.text = text;
    }

    public int compareTo(FormattedValue other) {
        // Only the number is compared, so two values with the same number but different texts
        // compare equal.
        return Long.compare(order, other.order);
    }

    public String toString() {
        return text;
    }
}
