/*
 * Reads a string-record field name into a Field whose number sets the order and whose lower-case
 * name is what is shown.
 */
package com.lannovan.datatype;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A field of a string file record: x, y or z, or a description field d1, d2, ... (any case).
 * Values are shown in lower case and ordered x, y, z, d1, d2, ...
 */
public class StrFieldType extends DataType {

    /**
     * The pattern is matched against lower-cased text, so "X" and "D2" pass, while "d0" and "d01"
     * fail because the number must start with a digit from 1 to 9.
     */
    private static final Pattern FIELD = Pattern.compile("([xyz])|d([1-9]\\d*)");

    static class Field implements Comparable<Field> {
        final int index;
        final String name;

        Field(int index, String name) {
            this.index = index;
            this.name = name;
        }

        public int compareTo(Field other) {
            return Integer.compare(index, other.index);
        }

        public String toString() {
            return name;
        }
    }

    public Object parse(String value) throws IllegalArgumentException {
        String name = value.trim().toLowerCase();
        Matcher m = FIELD.matcher(name);
        if (!m.matches()) {
            throw new IllegalArgumentException("not a string field: " + value);
        }
        if (m.group(1) != null) {
            // x, y and z get -3, -2 and -1, below every description index, which starts at 1, so x
            // sorts first and d1 comes right after z.
            return new Field("xyz".indexOf(name.charAt(0)) - 3, name);
        }
        try {
            return new Field(Integer.parseInt(m.group(2)), name);
        } catch (NumberFormatException e) {
            // A description number too large for an int, such as "d99999999999", is refused here.
            throw new IllegalArgumentException("not a string field: " + value);
        }
    }
}
