/*
 * Stand-in for com.lannovan.jni.NativeInterface, the Java side of the product's native clipping
 * library (a JNI library that cut the window region of a heavyweight Java2D view so that Swing
 * components painted over it stay visible). The native library can't be had, so this class
 * has no native code: clipping is never available, every request is refused, and
 * gui.LannovanRepaintManager then takes its plain path (no repaint of the heavy component, normal
 * Swing painting only).
 */
package com.lannovan.jni;

import java.awt.Component;

public class NativeInterface {

    /**
     * Native clipping is not available in this build.
     */
    private static final boolean CLIPPING_AVAILABLE = false;

    private NativeInterface() {
    }

    /**
     * Asks the native layer to restrict the painting of a heavyweight component to its uncovered
     * part, given as x, y, width, height quadruples in the component's coordinates.
     *
     * @param c         the heavyweight component
     * @param clipData  the covered rectangles, four ints each
     * @return true only if the clip was applied; always false here, since there is no native layer
     */
    public static boolean setClipping(Component c, int[] clipData) {
        if (c == null || clipData == null || clipData.length % 4 != 0) {
            return false;
        }
        return CLIPPING_AVAILABLE;
    }
}
