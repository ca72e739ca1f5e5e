/*
 * Checks a colour name against HoopsColourFactory and keeps it in lower case, so the inherited
 * String compare orders names whatever case was typed, and "Red" and "red" compare equal.
 */
package com.lannovan.datatype;

import com.lannovan.gui.HoopsColourFactory;

/**
 * The name of a colour of the server's default palette, e.g. "red" (any case). A name the
 * palette doesn't know is refused. Colours are ordered by name, ignoring case.
 */
public class ColourType extends DataType {

    public Object parse(String value) throws IllegalArgumentException {
        String name = value.trim();
        // A blank name is refused before the palette is asked.
        if (name.length() == 0 || HoopsColourFactory.getColour(name) == null) {
            throw new IllegalArgumentException("unknown colour: " + value);
        }
        return name.toLowerCase();
    }
}
