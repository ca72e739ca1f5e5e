/*
 * Mutable pair of public float coordinates, set directly or through the constructor.
 */
package com.lannovan.util;

/**
 * A point with float coordinates, e.g. a vertex of a symbol outline in symbol units.
 */
public class FloatPoint {

    public float x;
    public float y;

    public FloatPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
