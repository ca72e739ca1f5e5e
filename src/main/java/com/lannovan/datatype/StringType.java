/*
 * Keeps any text as typed, since parse is inherited, and orders texts with a Collator for the
 * default locale at the time the type is created.
 */
package com.lannovan.datatype;

import java.text.Collator;

/**
 * Any text, ordered as the user's language orders words (case and accents count only between
 * otherwise equal texts).
 */
public class StringType extends DataType {

    private final Collator collator = Collator.getInstance();

    public int compare(Object a, Object b) {
        return collator.compare(a.toString(), b.toString());
    }
}
