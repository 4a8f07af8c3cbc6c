// Stand-in for the chart library's MarkerView: the popup a chart draws at its highlighted point;
// not the real library.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * A popup built from a layout resource that the chart draws at its highlighted point. It is
 * never attached to a window: it measures and lays itself out (when made and on every
 * {@link #refreshContent}) and the chart draws it onto its own canvas. Subclasses fill in the
 * views in refreshContent and then call the super method.
 */
public class MarkerView extends RelativeLayout {

    private MPPointF mOffset = new MPPointF();
    private LineChart mChart;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(layoutResource, this);
        measureAndLayout();
    }

    /** The chart the marker is drawn on; its size keeps the marker inside it. */
    public void setChartView(LineChart chart) {
        mChart = chart;
    }

    /** Where the marker's top-left corner goes, relative to the highlighted point. */
    public void setOffset(MPPointF offset) {
        mOffset = offset != null ? offset : new MPPointF();
    }

    public void setOffset(float offsetX, float offsetY) {
        mOffset = new MPPointF(offsetX, offsetY);
    }

    public MPPointF getOffset() {
        return mOffset;
    }

    /**
     * The offset from {@link #getOffset()}, moved where needed so that the marker drawn at the
     * given point stays inside the chart.
     */
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        MPPointF offset = getOffset();
        float x = offset.x;
        float y = offset.y;
        if (posX + x < 0) {
            x = -posX;
        } else if (mChart != null && posX + x + getWidth() > mChart.getWidth()) {
            x = mChart.getWidth() - posX - getWidth();
        }
        if (posY + y < 0) {
            y = -posY;
        } else if (mChart != null && posY + y + getHeight() > mChart.getHeight()) {
            y = mChart.getHeight() - posY - getHeight();
        }
        return new MPPointF(x, y);
    }

    /** Called with the highlighted entry before the marker is shown; re-measures the views. */
    public void refreshContent(Entry e, Highlight highlight) {
        measureAndLayout();
    }

    /** Draws the marker onto the chart's canvas at the given point. */
    public void draw(Canvas canvas, float posX, float posY) {
        MPPointF offset = getOffsetForDrawingAtPoint(posX, posY);
        int saveCount = canvas.save();
        canvas.translate(posX + offset.x, posY + offset.y);
        draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    private void measureAndLayout() {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(unspecified, unspecified);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }
}
