/*
 * Turns field text into a Boolean through StringUtils.stringToBoolean and keeps the inherited
 * compare, where Boolean.compareTo puts false first.
 */
package com.lannovan.datatype;

import com.lannovan.util.StringUtils;

/**
 * A yes/no value: true/on/yes/1 or false/off/no/0, in any case. Parsing gives Boolean.TRUE or
 * Boolean.FALSE themselves, so callers may compare with ==. False sorts before true.
 */
public class BooleanType extends DataType {

    public Object parse(String value) throws IllegalArgumentException {
        // Boolean.valueOf(boolean) returns the shared TRUE or FALSE constant, never a new object.
        return Boolean.valueOf(StringUtils.stringToBoolean(value));
    }
}
