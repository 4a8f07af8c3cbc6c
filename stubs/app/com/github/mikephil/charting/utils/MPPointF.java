// Stand-in for the chart library's MPPointF; not the real library.
package com.github.mikephil.charting.utils;

/** A pair of floats: a position, an offset, or an anchor as fractions of a size. */
public class MPPointF {

    public float x;
    public float y;

    public MPPointF() {
    }

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "MPPointF(" + x + ", " + y + ")";
    }
}
