// Stand-in for the chart library's YAxis; not the real library.
package com.github.mikephil.charting.components;

/**
 * A vertical axis, on the left or the right of the chart's content. Its range from the data gets
 * a tenth of the data's span as room above and below, so the line keeps off the edges.
 */
public class YAxis extends AxisBase {

    /** The axis a data set is drawn against. */
    public enum AxisDependency {
        LEFT, RIGHT
    }

    private static final float SPACE_PERCENT = 0.1f;

    private final AxisDependency mDependency;

    public YAxis(AxisDependency dependency) {
        mDependency = dependency;
    }

    public AxisDependency getAxisDependency() {
        return mDependency;
    }

    @Override
    public void calculate(float dataMin, float dataMax) {
        float space = Math.abs(dataMax - dataMin) * SPACE_PERCENT;
        super.calculate(dataMin - space, dataMax + space);
    }
}
