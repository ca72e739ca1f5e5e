/*
 * Accepts only database-style names and orders them without regard to case, so "Hole_ID" and
 * "hole_id" compare equal while each keeps the case it was typed in.
 */
package com.lannovan.datatype;

import java.util.regex.Pattern;

/**
 * A name made of the characters a database accepts in names: a letter, then letters, digits
 * and underscores (ASCII only), e.g. "hole_id". Ordered ignoring case.
 */
public class DBCharSetType extends DataType {

    /**
     * Only ASCII letters are matched, so accented letters fail, as does a name that starts with a
     * digit or an underscore, such as "2nd" or "_id".
     */
    private static final Pattern NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]*");

    public Object parse(String value) throws IllegalArgumentException {
        // Blanks around the name are dropped, but blanks inside it fail the pattern.
        String name = value.trim();
        if (!NAME.matcher(name).matches()) {
            throw new IllegalArgumentException("characters not allowed in a database name: " + value);
        }
        return name;
    }

    public int compare(Object a, Object b) {
        return a.toString().compareToIgnoreCase(b.toString());
    }
}
