// Stand-in for the chart library's OnChartGestureListener; not the real library.
package com.github.mikephil.charting.listener;

import android.view.MotionEvent;

/**
 * Told about touch gestures on a chart. The stand-in chart reports start and end around every
 * gesture, single taps, and drags (as translations); it does not detect long presses, double
 * taps, flings or scaling, so those methods are never called.
 */
public interface OnChartGestureListener {

    void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture);

    void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture);

    void onChartLongPressed(MotionEvent me);

    void onChartDoubleTapped(MotionEvent me);

    void onChartSingleTapped(MotionEvent me);

    void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY);

    void onChartScale(MotionEvent me, float scaleX, float scaleY);

    void onChartTranslate(MotionEvent me, float dX, float dY);
}
