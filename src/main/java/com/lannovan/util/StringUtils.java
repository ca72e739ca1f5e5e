/*
 * Small static string helpers: null-aware comparisons, boolean parsing, substring replacement,
 * indentation and a character check. They also include a pair that escapes and unescapes
 * characters for quoted text. toAscii writes one character at a time, and fromAscii reads a whole
 * string back, throwing ParseException where an escape cannot be read.
 */
package com.lannovan.util;

/**
 * String helpers, including the escaping used by the DataValue text form.
 */
public class StringUtils {

    /**
     * Null-safe equality: two nulls are equal, a null never equals a non-null.
     */
    public static boolean equals(Object a, Object b) {
        if (a == null) {
            return b == null;
        }
        return a.equals(b);
    }

    /**
     * Compares the characters of a password field with a string.
     */
    public static boolean equals(char[] a, String b) {
        if (a == null || b == null) {
            // One null equals only another null.
            return a == null && b == null;
        }
        // The characters are copied into a new String before comparing.
        return b.equals(new String(a));
    }

    /**
     * Null-safe equality ignoring case.
     */
    public static boolean equalsIgnoreCase(String a, String b) {
        if (a == null) {
            return b == null;
        }
        return a.equalsIgnoreCase(b);
    }

    /**
     * Reads true/on/yes/1 as true and false/off/no/0 as false, ignoring case and surrounding
     * blanks.
     * @throws IllegalArgumentException for any other text
     */
    public static boolean stringToBoolean(String s) {
        // A null reads as empty text and so throws. " Yes " is trimmed and lower-cased to "yes"
        // and gives true.
        String v = (s == null) ? "" : s.trim().toLowerCase();
        if (v.equals("true") || v.equals("on") || v.equals("yes") || v.equals("1")) {
            return true;
        }
        if (v.equals("false") || v.equals("off") || v.equals("no") || v.equals("0")) {
            return false;
        }
        throw new IllegalArgumentException("not a boolean: " + s);
    }

    /**
     * Replaces every occurrence of from in s by to.
     */
    public static String replace(String s, String from, String to) {
        // An empty pattern would match at the same index forever, so the text is returned
        // unchanged.
        if (from.length() == 0) {
            return s;
        }
        StringBuffer sb = new StringBuffer();
        int start = 0;
        int i;
        while ((i = s.indexOf(from, start)) >= 0) {
            sb.append(s, start, i);
            sb.append(to);
            // The search resumes after the match, so replaced text is not searched again:
            // replace("aaa", "aa", "b") gives "ba".
            start = i + from.length();
        }
        sb.append(s.substring(start));
        return sb.toString();
    }

    /**
     * Prefixes every line of text with indent spaces.
     */
    public static String indentParagraph(int indent, String text) {
        StringBuffer pad = new StringBuffer();
        for (int i = 0; i < indent; i++) {
            pad.append(' ');
        }
        StringBuffer sb = new StringBuffer();
        // The limit of -1 keeps trailing empty lines, so indent 2 of "a\n" gives "  a\n  ".
        String[] lines = text.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                sb.append('\n');
            }
            sb.append(pad).append(lines[i]);
        }
        return sb.toString();
    }

    /**
     * Tells whether s holds any of the given characters, which would have to be stripped from it.
     */
    public static boolean stripCharsFromString(String s, String chars) {
        // This stops at the first character of s that appears in chars; an empty s or chars gives
        // false.
        for (int i = 0; i < s.length(); i++) {
            if (chars.indexOf(s.charAt(i)) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The printable ASCII form of a character inside a quoted string or character constant:
     * printable ASCII stands for itself; backslash, both quotes, newline, return and tab get a
     * backslash escape; any other character is written as backslash-u and four hex digits.
     * fromAscii reverses it.
     */
    public static String toAscii(char c) {
        switch (c) {
        case '\\': return "\\\\";
        case '"':  return "\\\"";
        case '\'': return "\\'";
        case '\n': return "\\n";
        case '\r': return "\\r";
        case '\t': return "\\t";
        default:
            if (c >= 0x20 && c < 0x7f) {
                return String.valueOf(c);
            }
            String hex = Integer.toHexString(c);
            return "\\u" + "0000".substring(hex.length()) + hex;
        }
    }

    /**
     * Turns text written with toAscii back into the characters it stands for.
     * @throws ParseException on a dangling backslash, an unknown escape or a bad \\u code
     */
    public static String fromAscii(String s) throws ParseException {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            // The index moves onto the character after the backslash; if the backslash was last,
            // there is none.
            if (++i >= s.length()) {
                throw new ParseException("backslash at end of string");
            }
            c = s.charAt(i);
            switch (c) {
            case '\\':
            case '"':
            case '\'':
                sb.append(c);
                break;
            case 'n':
                sb.append('\n');
                break;
            case 'r':
                sb.append('\r');
                break;
            case 't':
                sb.append('\t');
                break;
            case 'u':
                // i points at the 'u', and the four hex digits need i+1 to i+4 to exist, so i+4
                // must be below the length.
                if (i + 4 >= s.length()) {
                    throw new ParseException("short \\u escape");
                }
                try {
                    sb.append((char)Integer.parseInt(s.substring(i + 1, i + 5), 16));
                } catch (NumberFormatException e) {
                    throw new ParseException("bad \\u escape: " + s.substring(i + 1, i + 5));
                }
                // The four digits are skipped here, and the loop's own increment moves past the
                // last of them.
                i += 4;
                break;
            default:
                throw new ParseException("unknown escape \\" + c);
            }
        }
        return sb.toString();
    }
}
