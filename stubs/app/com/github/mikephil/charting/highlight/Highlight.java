// Stand-in for the chart library's Highlight; not the real library.
package com.github.mikephil.charting.highlight;

/** A highlighted point: its x and y and the index of its data set. */
public class Highlight {

    private final float mX;
    private final float mY;
    private final int mDataSetIndex;

    public Highlight(float x, float y, int dataSetIndex) {
        mX = x;
        mY = y;
        mDataSetIndex = dataSetIndex;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public int getDataSetIndex() {
        return mDataSetIndex;
    }

    @Override
    public String toString() {
        return "Highlight(x=" + mX + ", y=" + mY + ", dataSetIndex=" + mDataSetIndex + ")";
    }
}
