/*
 * Compares the toString() forms of two objects by walking both strings together: where both sides
 * are at a digit, the whole digit runs are compared as numbers, otherwise single characters are
 * compared by code. Digit runs of equal value are skipped together; if one string runs out first,
 * the one with more left is greater, and a complete tie falls back to String.compareTo.
 */
package com.lannovan.mlt;

import java.util.Comparator;

/**
 * Orders translation ids so that runs of digits compare by their number: "KEY2" comes before
 * "KEY10". Other characters compare as in String.compareTo.
 */
class StrNumComparator implements Comparator<Object> {

    public int compare(Object o1, Object o2) {
        String s1 = o1.toString();
        String s2 = o2.toString();
        int i1 = 0;
        int i2 = 0;

        while (i1 < s1.length() && i2 < s2.length()) {
            char c1 = s1.charAt(i1);
            char c2 = s2.charAt(i2);

            if (Character.isDigit(c1) && Character.isDigit(c2)) {
                int end1 = digitsEnd(s1, i1);
                int end2 = digitsEnd(s2, i2);
                // compare the numbers without leading zeros: longer is bigger, then digit by digit
                String n1 = stripZeros(s1.substring(i1, end1));
                String n2 = stripZeros(s2.substring(i2, end2));
                // Once leading zeros are gone, a longer run is a bigger number: "KEY2" against
                // "KEY10" compares "2" with "10" and returns 1 - 2 = -1.
                if (n1.length() != n2.length()) {
                    return n1.length() - n2.length();
                }
                int c = n1.compareTo(n2);
                if (c != 0) {
                    return c;
                }
                i1 = end1;
                i2 = end2;
            } else {
                if (c1 != c2) {
                    return c1 - c2;
                }
                i1++;
                i2++;
            }
        }
        int c = (s1.length() - i1) - (s2.length() - i2);
        // ids equal as numbers ("A01" and "A1") still differ as keys
        return c != 0 ? c : s1.compareTo(s2);
    }

    private static int digitsEnd(String s, int i) {
        while (i < s.length() && Character.isDigit(s.charAt(i))) {
            i++;
        }
        return i;
    }

    private static String stripZeros(String digits) {
        int i = 0;
        // Stops one short of the end, so "000" becomes "0" and never an empty string.
        while (i < digits.length() - 1 && digits.charAt(i) == '0') {
            i++;
        }
        return digits.substring(i);
    }
}
