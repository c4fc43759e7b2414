/*
 * Holds one fixed control point, and tone-curve tables are filled from arrays of these.
 */
package com.bramerel.collage.musically.grid.lightfilter;

/**
 * A point of a tone curve: input level x (0 to 255) and output level y.
 */
public class CurvePoint {
    public final int x;
    public final float y;

    public CurvePoint(int x, float y) {
        this.x = x;
        this.y = y;
    }
}
