// Stand-in for the chart library's ChartTouchListener; here only the kinds of gesture a chart
// reports; not the real library.
package com.github.mikephil.charting.listener;

/** Names the gestures a chart reports to its {@link OnChartGestureListener}. */
public final class ChartTouchListener {

    public enum ChartGesture {
        /** No gesture yet: the finger went down and has not moved far or been lifted. */
        NONE,
        /** The finger moved further than the touch slop. */
        DRAG,
        /** The finger was lifted without moving far. */
        SINGLE_TAP
    }

    private ChartTouchListener() {
    }
}
