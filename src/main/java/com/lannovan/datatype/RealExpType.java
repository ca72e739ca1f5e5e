/*
 * Evaluates an arithmetic expression by recursive descent: sum handles + and -, product handles *
 * and /, and factor handles signs, brackets and numbers, each calling the level below. This makes
 * * and / bind tighter, and operators of the same level run left to right. The text and the read
 * position are fields shared by every level, which is why parse is synchronized and resets them
 * first. Numbers are cut out by scanning and then read by DoubleType.
 */
package com.lannovan.datatype;

/**
 * A real expression: real numbers (as DoubleType reads them) joined by + - * / with brackets
 * and signs, e.g. "100/3" or "-(2.5+1)*4". The value is what it works out to; a division by
 * zero is refused.
 */
public class RealExpType extends DataType {

    private final DoubleType number = new DoubleType();

    private String text;
    private int pos;

    public synchronized Object parse(String value) throws IllegalArgumentException {
        text = value;
        pos = 0;
        double result = sum();
        // Blanks after the last term are skipped, so only other leftover text, such as the "3" of
        // "2 3", is refused.
        skipBlanks();
        if (pos != text.length()) {
            throw new IllegalArgumentException("unexpected '" + text.charAt(pos) + "' in " + value);
        }
        // Overflow such as "1e308*10" is refused here, after the whole text has been read.
        if (Double.isInfinite(result) || Double.isNaN(result)) {
            throw new IllegalArgumentException("no real value: " + value);
        }
        return Double.valueOf(result);
    }

    // sum := product { (+|-) product }
    private double sum() {
        double result = product();
        while (true) {
            char c = next();
            if (c == '+') {
                pos++;
                // For example, "10-2-3" is (10-2)-3 = 5, because the loop subtracts each product
                // from the running total.
                result += product();
            } else if (c == '-') {
                pos++;
                result -= product();
            } else {
                return result;
            }
        }
    }

    // product := factor { (*|/) factor }
    private double product() {
        double result = factor();
        while (true) {
            char c = next();
            if (c == '*') {
                pos++;
                result *= factor();
            } else if (c == '/') {
                pos++;
                double divisor = factor();
                // The test is true for both 0.0 and -0.0, so "1/-0" is refused as well.
                if (divisor == 0) {
                    throw new IllegalArgumentException("division by zero in " + text);
                }
                result /= divisor;
            } else {
                return result;
            }
        }
    }

    // factor := (+|-) factor | ( sum ) | number
    private double factor() {
        char c = next();
        // Recursion lets signs stack, so "--2" is 2. In "-(2.5+1)*4" the sign applies to the
        // bracket, giving -3.5 * 4 = -14.
        if (c == '+' || c == '-') {
            pos++;
            double f = factor();
            return (c == '-') ? -f : f;
        }
        if (c == '(') {
            pos++;
            double result = sum();
            if (next() != ')') {
                throw new IllegalArgumentException("missing ')' in " + text);
            }
            pos++;
            return result;
        }
        int start = pos;
        // The scan takes digits and points, an e after the first character, and a sign directly
        // after an e, so "2e-3" is one number while the "-" in "1-2" ends the number.
        while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.'
                || ((text.charAt(pos) == 'e' || text.charAt(pos) == 'E') && pos > start)
                || ((text.charAt(pos) == '+' || text.charAt(pos) == '-')
                    && pos > start && (text.charAt(pos - 1) == 'e' || text.charAt(pos - 1) == 'E')))) {
            pos++;
        }
        // Reached at the end of the text or at a character that cannot start a number, as in "" or
        // "2*)".
        if (pos == start) {
            throw new IllegalArgumentException("number expected in " + text);
        }
        // DoubleType refuses scanned slices that are not numbers, such as "1e" or "1.2.3".
        return ((Double)number.parse(text.substring(start, pos))).doubleValue();
    }

    /**
     * The next character after blanks, or 0 at the end.
     */
    private char next() {
        skipBlanks();
        // Returning 0 at the end lets callers test for operators without checking bounds, since 0
        // matches none of them.
        return (pos < text.length()) ? text.charAt(pos) : 0;
    }

    private void skipBlanks() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }
}
