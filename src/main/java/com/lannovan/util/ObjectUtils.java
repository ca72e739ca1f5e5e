/*
 * Gives an object's runtime class name after the last dot. A class without a package keeps its
 * whole name, and a nested class keeps its Outer$Inner form.
 */
package com.lannovan.util;

/**
 * Helpers about objects and their classes.
 */
public class ObjectUtils {

    /**
     * The class name of the object without its package, e.g. "GuidoButton" for a
     * com.lannovan.guido.GuidoButton; this is also the Guido command that makes such an object.
     */
    public static String getBaseClassName(Object obj) {
        String name = obj.getClass().getName();
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
