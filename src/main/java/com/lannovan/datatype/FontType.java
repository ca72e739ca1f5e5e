/*
 * Reads name-style-size text into an AWT Font, and compare orders fonts by name, then style, then
 * size. Values and bounds are both Fonts from parse.
 */
package com.lannovan.datatype;

import java.awt.Font;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A font written name-style-size, as SwingTools.encodeFont writes it, e.g. "Dialog-bold-12";
 * the style is plain, bold, italic or bolditalic (any case) and the size a whole number above
 * zero. Fonts are ordered by name (ignoring case), then style, then size.
 */
public class FontType extends DataType {

    /**
     * The name group is greedy, so a name may contain hyphens: "Sans-Serif-bold-12" gives the name
     * "Sans-Serif".
     */
    private static final Pattern FONT =
        Pattern.compile("(.+)-(plain|bold|italic|bolditalic)-(\\d+)", Pattern.CASE_INSENSITIVE);

    public Object parse(String value) throws IllegalArgumentException {
        Matcher m = FONT.matcher(value.trim());
        if (!m.matches()) {
            throw new IllegalArgumentException("not a font (name-style-size): " + value);
        }
        String style = m.group(2).toLowerCase();
        int size;
        try {
            size = Integer.parseInt(m.group(3));
        } catch (NumberFormatException e) {
            // A size too long for an int is treated as zero, so it gets the same bad-size refusal
            // as "0".
            size = 0;
        }
        if (size <= 0) {
            throw new IllegalArgumentException("bad font size: " + value);
        }
        // The style word was lower-cased above, so "Bold" and "BOLD" map to the same AWT style.
        int awtStyle = style.equals("bolditalic") ? Font.BOLD | Font.ITALIC
            : style.equals("bold") ? Font.BOLD
            : style.equals("italic") ? Font.ITALIC
            : Font.PLAIN;
        return new Font(m.group(1).trim(), awtStyle, size);
    }

    public int compare(Object a, Object b) {
        Font fa = (Font)a;
        Font fb = (Font)b;
        int c = fa.getName().compareToIgnoreCase(fb.getName());
        if (c == 0) {
            // Styles compare by the values of AWT's constants, which gives the order plain, bold,
            // italic, bold italic.
            c = Integer.compare(fa.getStyle(), fb.getStyle());
        }
        if (c == 0) {
            c = Integer.compare(fa.getSize(), fb.getSize());
        }
        return c;
    }
}
