/*
 * Checks each name by the rule for the kind passed to the constructor and orders names without
 * regard to case.
 */
package com.lannovan.datatype;

/**
 * The name of a data group, a plane, or a plane suffix, as given by the kind ("group", "plane"
 * or "suffix"). Group and plane names are not blank and hold none of / \ : * ? " < > | (they
 * name files on the server); a suffix is letters and digits only. Names are ordered ignoring
 * case.
 */
public class PlaneType extends DataType {

    private static final String FORBIDDEN = "/\\:*?\"<>|";

    /**
     * Only the exact text "suffix" selects the letters-and-digits rule; every other kind uses the
     * forbidden-character rule.
     */
    private final String kind;

    public PlaneType(String kind) {
        this.kind = kind;
    }

    public Object parse(String value) throws IllegalArgumentException {
        String name = value.trim();
        if (name.length() == 0) {
            throw new IllegalArgumentException("empty " + kind + " name");
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Character.isLetterOrDigit also accepts non-ASCII letters and digits, so "é2" is a
            // valid suffix.
            boolean allowed = kind.equals("suffix")
                ? Character.isLetterOrDigit(c)
                : (FORBIDDEN.indexOf(c) < 0 && !Character.isISOControl(c));
            if (!allowed) {
                // The message names the first refused character and the kind, for example "'/' not
                // allowed in a plane name".
                throw new IllegalArgumentException("'" + c + "' not allowed in a " + kind + " name");
            }
        }
        return name;
    }

    public int compare(Object a, Object b) {
        return a.toString().compareToIgnoreCase(b.toString());
    }
}
