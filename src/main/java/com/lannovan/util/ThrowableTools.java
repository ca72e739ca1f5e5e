/*
 * Captures printed stack traces as strings: the trace is printed into a PrintWriter over a
 * StringWriter, flushed, and the buffer's text is returned.
 */
package com.lannovan.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Helpers for reporting exceptions.
 */
public class ThrowableTools {

    /**
     * The stack trace as printStackTrace writes it, causes included.
     */
    public static String getStackTraceString(Throwable t) {
        StringWriter out = new StringWriter();
        PrintWriter pw = new PrintWriter(out);
        t.printStackTrace(pw);
        pw.flush();
        return out.toString();
    }
}
