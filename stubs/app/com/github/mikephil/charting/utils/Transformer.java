// Stand-in for the chart library's Transformer; not the real library.
package com.github.mikephil.charting.utils;

/**
 * Maps values to pixels and back: the axis range set with {@link #prepareValueRange} onto the
 * view port's content rectangle, with y growing upwards.
 */
public class Transformer {

    private final ViewPortHandler mViewPortHandler;
    private float mXMin;
    private float mXRange = 1f;
    private float mYMin;
    private float mYRange = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    public void prepareValueRange(float xMin, float xRange, float yMin, float yRange) {
        mXMin = xMin;
        mXRange = xRange != 0f ? xRange : 1f;
        mYMin = yMin;
        mYRange = yRange != 0f ? yRange : 1f;
    }

    /** Turns pairs of values (x, y, x, y, ...) into pixel positions, in place. */
    public void pointValuesToPixel(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = mViewPortHandler.contentLeft()
                    + (pts[i] - mXMin) / mXRange * mViewPortHandler.contentWidth();
            pts[i + 1] = mViewPortHandler.contentBottom()
                    - (pts[i + 1] - mYMin) / mYRange * mViewPortHandler.contentHeight();
        }
    }
}
