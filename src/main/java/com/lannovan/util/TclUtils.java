/*
 * Static helpers for the Tcl commands that build Guido objects. They join argument words and load
 * a Tcl list of key and value pairs into a DataBuffer. They also make a Guido object the
 * interpreter's result and run a SwingCmdProc on the Swing event thread. That last helper waits
 * for the command and passes on its exception to the calling interpreter thread.
 */
package com.lannovan.util;

import com.lannovan.data.DataBuffer;
import com.lannovan.guido.GuidoObject;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import tcl.lang.Interp;
import tcl.lang.ReflectObject;
import tcl.lang.TclException;
import tcl.lang.TclList;
import tcl.lang.TclObject;
import tcl.lang.TclString;

/**
 * Helpers for the Guido Tcl commands.
 */
public class TclUtils {

    /**
     * Join the words of argv from index start on with single spaces, as Tcl's concat does, e.g.
     * the command words given to addCommand.
     */
    public static String objectArrayToString(TclObject argv[], int start) {
        StringBuffer sb = new StringBuffer();
        for (int i = start; i < argv.length; i++) {
            // Each word is trimmed and blank words are dropped, e.g. "button", " ", " .b " from
            // index 0 joins to "button .b".
            String word = argv[i].toString().trim();
            if (word.length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(word);
        }
        return sb.toString();
    }

    /**
     * Read a Tcl variable body, a list of key and value words such as
     * <pre>{ filename "a b.str"  pts(0).x 12 }</pre>, into the buffer. Keys are DataBuffer keys;
     * values are stored as strings (the buffer's getters read numbers and booleans from them).
     * @throws ParseException if the body is not a Tcl list or a key has no value
     */
    public static void parseVariableBody(String body, DataBuffer buffer) throws ParseException {
        TclObject[] words;
        try {
            // Tcl list rules group braced or quoted text into one word, so "a b.str" stays a
            // single value.
            words = TclList.getElements(null, TclString.newInstance(body));
        } catch (TclException e) {
            throw new ParseException("variable body is not a Tcl list: " + body);
        }
        // An odd count means the last key has no value; it is named in the message. An empty body
        // gives no words and sets nothing.
        if (words.length % 2 != 0) {
            throw new ParseException("no value for variable " + words[words.length - 1]);
        }
        for (int i = 0; i < words.length; i += 2) {
            // Even-indexed words are keys and the word after each is its value.
            buffer.setStringValue(words[i].toString(), words[i + 1].toString());
        }
    }

    /**
     * Make the Guido object the interpreter's result, as its constructing command does.
     */
    public static void setGuidoObjectAsResult(Interp interp, GuidoObject object) throws TclException {
        interp.setResult(ReflectObject.newInstance(interp, object.getClass(), object));
    }

    /**
     * Call proc.swingCmdProc on the Swing thread and wait for it; what it throws is thrown here.
     */
    public static void runProcOnSwingThread(final SwingCmdProc proc, final Interp interp,
            final TclObject argv[]) throws TclException {
        // invokeAndWait may not be called from the event thread itself, so there the command runs
        // directly.
        if (SwingUtilities.isEventDispatchThread()) {
            proc.swingCmdProc(interp, argv);
            return;
        }
        // The array lets the anonymous Runnable pass a throwable back to this thread.
        final Throwable[] thrown = new Throwable[1];
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        proc.swingCmdProc(interp, argv);
                    } catch (Throwable t) {
                        thrown[0] = t;
                    }
                }
            });
        } catch (InterruptedException e) {
            // The interrupt flag is restored before the command fails, so callers further up can
            // still see it.
            Thread.currentThread().interrupt();
            throw new TclException(interp, argv[0] + ": interrupted");
        } catch (InvocationTargetException e) {
            thrown[0] = e.getCause();
        }
        // TclException, RuntimeException and Error are thrown again as they are. Any other
        // throwable becomes a TclException that starts with the command name.
        if (thrown[0] instanceof TclException) {
            throw (TclException)thrown[0];
        } else if (thrown[0] instanceof RuntimeException) {
            throw (RuntimeException)thrown[0];
        } else if (thrown[0] instanceof Error) {
            throw (Error)thrown[0];
        } else if (thrown[0] != null) {
            throw new TclException(interp, argv[0] + ": " + thrown[0]);
        }
    }
}
