// Stand-in for the chart library's AxisBase: range, labels and style of an axis; not the real
// library.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Range, labels and style of an axis. The range follows the data unless a minimum or maximum was
 * set; the chart calls {@link #calculate} before every draw.
 */
public abstract class AxisBase extends ComponentBase {

    private static final int LABEL_COUNT = 5;

    private float mAxisMinimum;
    private float mAxisMaximum;
    private float mCustomMinimum;
    private float mCustomMaximum;
    private boolean mCustomMinimumSet;
    private boolean mCustomMaximumSet;
    private IAxisValueFormatter mValueFormatter;
    private int mGridColor = Color.GRAY;
    private int mAxisLineColor = Color.GRAY;
    private boolean mDrawAxisLine = true;

    /** Fixes the low end of the axis instead of taking it from the data. */
    public void setAxisMinimum(float min) {
        mCustomMinimum = min;
        mCustomMinimumSet = true;
    }

    /** Fixes the high end of the axis instead of taking it from the data. */
    public void setAxisMaximum(float max) {
        mCustomMaximum = max;
        mCustomMaximumSet = true;
    }

    /** Lets the low end follow the data again. */
    public void resetAxisMinimum() {
        mCustomMinimumSet = false;
    }

    /** Lets the high end follow the data again. */
    public void resetAxisMaximum() {
        mCustomMaximumSet = false;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    /**
     * Sets the range from the data's range, keeping a minimum or maximum that was set. An empty
     * range is widened by one on each side so values can still be placed.
     */
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomMinimumSet ? mCustomMinimum : dataMin;
        float max = mCustomMaximumSet ? mCustomMaximum : dataMax;
        if (!(max > min)) {
            float middle = (min + max) / 2f;
            min = middle - 1f;
            max = middle + 1f;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
    }

    /** Evenly spaced label values from the axis minimum to its maximum, both included. */
    public float[] getLabelValues() {
        float[] values = new float[LABEL_COUNT];
        float step = (mAxisMaximum - mAxisMinimum) / (LABEL_COUNT - 1);
        for (int i = 0; i < LABEL_COUNT; i++) {
            values[i] = mAxisMinimum + step * i;
        }
        return values;
    }

    /** The label for a value: through the formatter that was set, else with two decimals. */
    public String getFormattedLabel(float value) {
        if (mValueFormatter != null) return mValueFormatter.getFormattedValue(value, this);
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US))
                .format(value);
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public int getGridColor() {
        return mGridColor;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public int getAxisLineColor() {
        return mAxisLineColor;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }
}
