/*
 * The base of the field value types and the default for unformatted fields: parse accepts every
 * text, convertBound and compareString both go through parse, and compare relies on Comparable.
 * Subclasses that override only parse must return values that are Comparable with each other,
 * bounds included. Those that need another order override compare as well.
 */
package com.lannovan.datatype;

/**
 * The type of the values a Guido field holds: it reads a field's text into a value (parse),
 * orders two values (compare) and reads the bounds set on the field (convertBound). This base
 * type, used when a field has no format, takes any text as it is and orders texts by their
 * characters. Each subclass refuses text that is not a value of its type with an
 * IllegalArgumentException.
 */
public class DataType {

    /**
     * @return the value the text stands for
     * @throws IllegalArgumentException if the text is not a value of this type
     */
    public Object parse(String value) throws IllegalArgumentException {
        // The text is kept exactly as given, blanks included.
        return value;
    }

    /**
     * Order two values returned by parse or convertBound.
     * @return negative, zero or positive as a sorts before, with or after b
     */
    public int compare(Object a, Object b) {
        // Both values must come from this type's parse or convertBound. A value that is not
        // Comparable gives a ClassCastException.
        return ((Comparable)a).compareTo(b);
    }

    /**
     * Read a lower or upper bound. Its toString is the text validation messages show.
     * @throws IllegalArgumentException if the bound is not a value of this type
     */
    public Object convertBound(String bound) throws IllegalArgumentException {
        // Subclasses whose bounds take a different form from their values, such as a single number
        // for a list, override this.
        return parse(bound);
    }

    /**
     * Order two field texts by the values they stand for, e.g. to sort a table column.
     * @throws IllegalArgumentException if either text is not a value of this type
     */
    public int compareString(String a, String b) throws IllegalArgumentException {
        return compare(parse(a), parse(b));
    }
}
