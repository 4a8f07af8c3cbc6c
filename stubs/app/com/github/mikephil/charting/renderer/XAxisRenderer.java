// Stand-in for the chart library's XAxisRenderer: draws the x axis' line, grid lines and labels;
// not the real library.
package com.github.mikephil.charting.renderer;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws the x axis of a chart: its line along the content's bottom (or top), a grid line and a
 * label at each of the axis' evenly spaced label values. Every label goes through
 * {@link #drawLabel}, which subclasses may override to draw labels differently.
 */
public class XAxisRenderer {

    protected final ViewPortHandler mViewPortHandler;
    protected final XAxis mXAxis;
    protected final Transformer mTrans;
    protected final Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mAxisLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Gap between the content rectangle and the labels, in pixels. */
    protected final float mLabelOffset;

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        mViewPortHandler = viewPortHandler;
        mXAxis = xAxis;
        mTrans = trans;
        float density = Resources.getSystem().getDisplayMetrics().density;
        mLabelOffset = 4f * density;
        mAxisLinePaint.setStyle(Paint.Style.STROKE);
        mAxisLinePaint.setStrokeWidth(density);
        mGridPaint.setStyle(Paint.Style.STROKE);
        mGridPaint.setStrokeWidth(0.5f * density);
    }

    /**
     * The room the labels take outside the content rectangle: the gap plus as many text lines as
     * the tallest label has ("\n" starts a line). Zero while the axis is disabled.
     */
    public float getRequiredHeight() {
        if (!mXAxis.isEnabled()) return 0f;
        applyAxisStyle();
        int lines = 1;
        for (float value : mXAxis.getLabelValues()) {
            lines = Math.max(lines, mXAxis.getFormattedLabel(value).split("\n", -1).length);
        }
        return mLabelOffset + lines * lineHeight();
    }

    /**
     * Draws a label at each label value, centred on its x, just below the content (or above it
     * when the axis is at the top). A label that would stick out of the chart is moved inwards;
     * one that would then overlap the label before it is left out.
     */
    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled()) return;
        applyAxisStyle();
        boolean top = mXAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float y = top ? mViewPortHandler.contentTop() - mLabelOffset
                : mViewPortHandler.contentBottom() + mLabelOffset;
        MPPointF anchor = top ? new MPPointF(0.5f, 1f) : new MPPointF(0.5f, 0f);
        float[] values = mXAxis.getLabelValues();
        float[] positions = pixelPositions(values);
        float lastRight = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < values.length; i++) {
            String label = mXAxis.getFormattedLabel(values[i]);
            float halfWidth = widestLine(label) / 2f;
            // Labels at the ends are moved inwards as far as needed to stay inside the chart.
            float x = Math.max(halfWidth,
                    Math.min(mViewPortHandler.getChartWidth() - halfWidth, positions[i]));
            if (x - halfWidth < lastRight) continue;
            drawLabel(c, label, x, y, anchor, 0f);
            lastRight = x + halfWidth;
        }
    }

    /** Draws the axis line along the content's bottom (or top) edge. */
    public void renderAxisLine(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawAxisLineEnabled()) return;
        applyAxisStyle();
        float y = mXAxis.getPosition() == XAxis.XAxisPosition.TOP
                ? mViewPortHandler.contentTop() : mViewPortHandler.contentBottom();
        c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y,
                mAxisLinePaint);
    }

    /** Draws a vertical grid line through the content at each label value. */
    public void renderGridLines(Canvas c) {
        if (!mXAxis.isEnabled()) return;
        applyAxisStyle();
        for (float x : pixelPositions(mXAxis.getLabelValues())) {
            c.drawLine(x, mViewPortHandler.contentTop(), x, mViewPortHandler.contentBottom(),
                    mGridPaint);
        }
    }

    /**
     * Draws one label as a single line of text. The anchor tells which point of the text's box
     * lies at (x, y), as fractions of its width and height: (0.5, 0) is the middle of its top
     * edge. The text is turned by angleDegrees around (x, y).
     */
    protected void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor,
                             float angleDegrees) {
        Paint.FontMetrics metrics = mAxisLabelPaint.getFontMetrics();
        float width = mAxisLabelPaint.measureText(formattedLabel);
        float height = metrics.descent - metrics.ascent;
        float left = x - width * anchor.x;
        float baseline = y - height * anchor.y - metrics.ascent;
        if (angleDegrees != 0f) {
            c.save();
            c.rotate(angleDegrees, x, y);
        }
        c.drawText(formattedLabel, left, baseline, mAxisLabelPaint);
        if (angleDegrees != 0f) {
            c.restore();
        }
    }

    private float[] pixelPositions(float[] values) {
        float[] pts = new float[values.length * 2];
        for (int i = 0; i < values.length; i++) {
            pts[i * 2] = values[i];
        }
        mTrans.pointValuesToPixel(pts);
        float[] positions = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            positions[i] = pts[i * 2];
        }
        return positions;
    }

    private float widestLine(String label) {
        float widest = 0f;
        for (String line : label.split("\n")) {
            widest = Math.max(widest, mAxisLabelPaint.measureText(line));
        }
        return widest;
    }

    private float lineHeight() {
        Paint.FontMetrics metrics = mAxisLabelPaint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    private void applyAxisStyle() {
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        mAxisLinePaint.setColor(mXAxis.getAxisLineColor());
        mGridPaint.setColor(mXAxis.getGridColor());
    }
}
