/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package com.lannovan.util;

/**
 * Thrown when the server does not answer a request in time.
 */
public class TimedOutException extends Exception {

    public TimedOutException(String message) {
        super(message);
    }
}
