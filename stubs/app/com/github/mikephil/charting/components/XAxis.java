// Stand-in for the chart library's XAxis; not the real library.
package com.github.mikephil.charting.components;

/** The horizontal axis, drawn below or above the chart's content. */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition mPosition = XAxisPosition.TOP;

    public XAxisPosition getPosition() {
        return mPosition;
    }

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }
}
