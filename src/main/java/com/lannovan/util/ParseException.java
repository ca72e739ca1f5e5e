/*
 * A checked exception that carries only the message describing the syntax error.
 */
package com.lannovan.util;

/**
 * Thrown when text does not follow the syntax it is read with (e.g. the DataValue text form).
 */
public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }
}
