// Stand-in for the chart library's LineChart: a plain renderer so that the app's chart code runs;
// not the real library.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A view that draws line data against an x axis and a left and a right y axis.
 * <p>
 * Every draw first works out the axis ranges from the data (or the minimum and maximum set on an
 * axis), then the content rectangle (the view less the room for the axis labels and the extra
 * offsets), then draws grid lines, axes and labels, the lines, and the marker at the highlighted
 * entry. Without data, or with data that has no entries, it shows its no-data text instead.
 * <p>
 * Touch: a tap highlights the entry nearest to the finger along x, and so does a drag while drag
 * is enabled; the marker is refreshed with that entry and drawn at it. The gesture listener hears
 * of the start and end of every gesture, of taps and of drags. There is no zooming or panning:
 * the scale and pinch flags are only kept, and fitScreen just redraws.
 */
public class LineChart extends View {

    /** Room kept around the content and between axis labels and content, in dp. */
    private static final float PADDING_DP = 5f;

    private LineData mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Transformer mLeftAxisTransformer = new Transformer(mViewPortHandler);
    private final Transformer mRightAxisTransformer = new Transformer(mViewPortHandler);
    private XAxisRenderer mXAxisRenderer;
    private MarkerView mMarker;
    private Highlight mHighlight;
    private Entry mHighlightedEntry;
    private OnChartGestureListener mGestureListener;
    private String mNoDataText = "No chart data";
    /** Extra room below the content, in dp. */
    private float mExtraBottomOffset;
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mPinchZoom;

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mNoDataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mTouchSlop;
    private ChartGesture mLastGesture = ChartGesture.NONE;
    private float mDownX, mDownY, mLastX, mLastY;

    public LineChart(Context context) {
        super(context);
        init();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mGridPaint.setStyle(Paint.Style.STROKE);
        mGridPaint.setStrokeWidth(dp(0.5f));
        mNoDataPaint.setColor(Color.GRAY);
        mNoDataPaint.setTextAlign(Paint.Align.CENTER);
        mNoDataPaint.setTextSize(dp(12f));
    }

    //region Data
    public void setData(LineData data) {
        mData = data;
        clearHighlight();
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    /** Drops the data (and any highlight): the chart shows its no-data text again. */
    public void clear() {
        mData = null;
        clearHighlight();
        invalidate();
    }
    //endregion

    //region Parts and settings
    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    /** Maps values of the data sets drawn against the given axis to pixels. */
    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.RIGHT ? mRightAxisTransformer : mLeftAxisTransformer;
    }

    /** Replaces the renderer that draws the x axis. */
    public void setXAxisRenderer(XAxisRenderer renderer) {
        mXAxisRenderer = renderer;
        invalidate();
    }

    public void setNoDataText(String text) {
        mNoDataText = text != null ? text : "";
        invalidate();
    }

    public void setNoDataTextColor(int color) {
        mNoDataPaint.setColor(color);
        invalidate();
    }

    /** Adds room below the content, in dp. */
    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = offset;
        invalidate();
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    /** While enabled, dragging a finger along the chart moves the highlight with it. */
    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    /** Kept only: this chart does not zoom. */
    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    /** Kept only: this chart does not zoom. */
    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    /** Shows the whole range; as this chart never zooms, it only redraws. */
    public void fitScreen() {
        invalidate();
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        mGestureListener = listener;
    }

    //endregion

    //region Marker and highlight
    /** Sets the marker drawn at the highlighted entry (null for none). */
    public void setMarker(MarkerView marker) {
        mMarker = marker;
        if (marker != null && mHighlightedEntry != null) {
            marker.refreshContent(mHighlightedEntry, mHighlight);
        }
        invalidate();
    }

    /** The same as {@link #setMarker}. */
    public void setMarkerView(MarkerView marker) {
        setMarker(marker);
    }

    public MarkerView getMarker() {
        return mMarker;
    }

    /**
     * Highlights the entry of the highlight's data set whose x is nearest to the highlight's x,
     * and refreshes the marker with it. Null, or a data set that does not exist, clears the
     * highlight.
     */
    public void highlightValue(Highlight highlight) {
        Entry entry = null;
        if (highlight != null && mData != null && highlight.getDataSetIndex() >= 0
                && highlight.getDataSetIndex() < mData.getDataSetCount()) {
            entry = mData.getDataSetByIndex(highlight.getDataSetIndex())
                    .getEntryNearestTo(highlight.getX());
        }
        if (entry == null) {
            clearHighlight();
            invalidate();
        } else {
            setHighlight(entry, highlight.getDataSetIndex());
        }
    }

    private void setHighlight(Entry entry, int dataSetIndex) {
        mHighlightedEntry = entry;
        mHighlight = new Highlight(entry.getX(), entry.getY(), dataSetIndex);
        if (mMarker != null) mMarker.refreshContent(entry, mHighlight);
        invalidate();
    }

    private void clearHighlight() {
        mHighlight = null;
        mHighlightedEntry = null;
    }

    /** Highlights the entry, of the sets that allow it, drawn nearest to the given pixel x. */
    private void highlightNearestTo(float touchX) {
        prepare();
        Entry nearest = null;
        int nearestSet = -1;
        float bestDistance = Float.POSITIVE_INFINITY;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            LineDataSet set = mData.getDataSetByIndex(i);
            if (!set.isHighlightEnabled()) continue;
            Transformer transformer = getTransformer(set.getAxisDependency());
            for (Entry e : set.getEntries()) {
                float[] point = { e.getX(), e.getY() };
                transformer.pointValuesToPixel(point);
                float distance = Math.abs(point[0] - touchX);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    nearest = e;
                    nearestSet = i;
                }
            }
        }
        if (nearest != null) setHighlight(nearest, nearestSet);
    }
    //endregion

    //region Touch
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || isEmpty()) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastGesture = ChartGesture.NONE;
                mDownX = mLastX = x;
                mDownY = mLastY = y;
                if (mGestureListener != null) {
                    mGestureListener.onChartGestureStart(event, mLastGesture);
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                if (mLastGesture == ChartGesture.NONE
                        && Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
                    mLastGesture = ChartGesture.DRAG;
                    // A sideways drag moves the highlight, so a parent must not scroll with it.
                    if (mDragEnabled && Math.abs(x - mDownX) > Math.abs(y - mDownY)
                            && getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mLastGesture == ChartGesture.DRAG && mDragEnabled) {
                    highlightNearestTo(x);
                    if (mGestureListener != null) {
                        mGestureListener.onChartTranslate(event, x - mLastX, y - mLastY);
                    }
                }
                mLastX = x;
                mLastY = y;
                return true;

            case MotionEvent.ACTION_UP:
                if (mLastGesture == ChartGesture.NONE) {
                    mLastGesture = ChartGesture.SINGLE_TAP;
                    highlightNearestTo(x);
                    if (mGestureListener != null) mGestureListener.onChartSingleTapped(event);
                    performClick();
                }
                endGesture(event);
                return true;

            case MotionEvent.ACTION_CANCEL:
                endGesture(event);
                return true;

            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void endGesture(MotionEvent event) {
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
        if (mGestureListener != null) mGestureListener.onChartGestureEnd(event, mLastGesture);
    }
    //endregion

    //region Drawing
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isEmpty()) {
            Paint.FontMetrics metrics = mNoDataPaint.getFontMetrics();
            canvas.drawText(mNoDataText, getWidth() / 2f,
                    getHeight() / 2f - (metrics.ascent + metrics.descent) / 2f, mNoDataPaint);
            return;
        }
        prepare();

        drawYAxis(canvas, mAxisLeft, mLeftAxisTransformer, true);
        drawYAxis(canvas, mAxisRight, mRightAxisTransformer, false);
        mXAxisRenderer.renderGridLines(canvas);
        mXAxisRenderer.renderAxisLine(canvas);
        mXAxisRenderer.renderAxisLabels(canvas);

        int saveCount = canvas.save();
        canvas.clipRect(mViewPortHandler.getContentRect());
        for (LineDataSet set : mData.getDataSets()) {
            drawDataSet(canvas, set);
        }
        canvas.restoreToCount(saveCount);

        drawMarker(canvas);
        drawDescription(canvas);
        drawLegend(canvas);
    }

    private boolean isEmpty() {
        return mData == null || mData.getEntryCount() == 0;
    }

    /** Works out the axis ranges, the content rectangle and the value-to-pixel mapping. */
    private void prepare() {
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(YAxis.AxisDependency.LEFT),
                mData.getYMax(YAxis.AxisDependency.LEFT));
        mAxisRight.calculate(mData.getYMin(YAxis.AxisDependency.RIGHT),
                mData.getYMax(YAxis.AxisDependency.RIGHT));

        float padding = dp(PADDING_DP);
        float left = padding, top = padding, right = padding;
        float bottom = padding + dp(mExtraBottomOffset);
        if (mAxisLeft.isEnabled()) left += widestLabel(mAxisLeft) + padding;
        if (mAxisRight.isEnabled()) right += widestLabel(mAxisRight) + padding;
        if (mAxisLeft.isEnabled() || mAxisRight.isEnabled()) {
            // The top y label is centred on the content's top edge: keep room for its upper half.
            top += styleText(mAxisLeft.isEnabled() ? mAxisLeft : mAxisRight).getFontSpacing() / 2f;
        }
        float xLabels = mXAxisRenderer.getRequiredHeight();
        if (mXAxis.getPosition() == XAxis.XAxisPosition.TOP) top += xLabels;
        else bottom += xLabels;
        if (hasLegendLabels()) bottom += styleText(mLegend).getFontSpacing() + padding;
        mViewPortHandler.setChartDimens(getWidth(), getHeight());
        mViewPortHandler.restrainViewPort(left, top, right, bottom);

        float xMin = mXAxis.getAxisMinimum();
        float xRange = mXAxis.getAxisMaximum() - xMin;
        mLeftAxisTransformer.prepareValueRange(xMin, xRange, mAxisLeft.getAxisMinimum(),
                mAxisLeft.getAxisMaximum() - mAxisLeft.getAxisMinimum());
        mRightAxisTransformer.prepareValueRange(xMin, xRange, mAxisRight.getAxisMinimum(),
                mAxisRight.getAxisMaximum() - mAxisRight.getAxisMinimum());
    }

    private float widestLabel(YAxis axis) {
        styleText(axis);
        float widest = 0f;
        for (float value : axis.getLabelValues()) {
            widest = Math.max(widest, mTextPaint.measureText(axis.getFormattedLabel(value)));
        }
        return widest;
    }

    /** Horizontal grid lines and labels at the axis' label values, and its line. */
    private void drawYAxis(Canvas canvas, YAxis axis, Transformer transformer, boolean onLeft) {
        if (!axis.isEnabled()) return;
        float[] values = axis.getLabelValues();
        float[] pts = new float[values.length * 2];
        for (int i = 0; i < values.length; i++) {
            pts[i * 2 + 1] = values[i];
        }
        transformer.pointValuesToPixel(pts);

        float padding = dp(PADDING_DP);
        float contentLeft = mViewPortHandler.contentLeft();
        float contentRight = mViewPortHandler.contentRight();
        mGridPaint.setColor(axis.getGridColor());
        Paint textPaint = styleText(axis);
        textPaint.setTextAlign(onLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        for (int i = 0; i < values.length; i++) {
            float y = pts[i * 2 + 1];
            canvas.drawLine(contentLeft, y, contentRight, y, mGridPaint);
            canvas.drawText(axis.getFormattedLabel(values[i]),
                    onLeft ? contentLeft - padding : contentRight + padding,
                    y - (metrics.ascent + metrics.descent) / 2f, textPaint);
        }
        textPaint.setTextAlign(Paint.Align.LEFT);

        if (axis.isDrawAxisLineEnabled()) {
            mGridPaint.setColor(axis.getAxisLineColor());
            float x = onLeft ? contentLeft : contentRight;
            canvas.drawLine(x, mViewPortHandler.contentTop(), x,
                    mViewPortHandler.contentBottom(), mGridPaint);
        }
    }

    /** The line through the set's entries in their order, its circles and its values. */
    private void drawDataSet(Canvas canvas, LineDataSet set) {
        int count = set.getEntryCount();
        if (count == 0) return;
        float[] pts = new float[count * 2];
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            pts[i * 2] = e.getX();
            pts[i * 2 + 1] = e.getY();
        }
        getTransformer(set.getAxisDependency()).pointValuesToPixel(pts);

        mLinePaint.setColor(set.getColor());
        mLinePaint.setStrokeWidth(dp(set.getLineWidth()));
        for (int i = 1; i < count; i++) {
            canvas.drawLine(pts[i * 2 - 2], pts[i * 2 - 1], pts[i * 2], pts[i * 2 + 1], mLinePaint);
        }

        if (set.isDrawCirclesEnabled()) {
            for (int i = 0; i < count; i++) {
                mCirclePaint.setColor(set.getCircleColor());
                canvas.drawCircle(pts[i * 2], pts[i * 2 + 1], dp(4f), mCirclePaint);
                mCirclePaint.setColor(set.getCircleHoleColor());
                canvas.drawCircle(pts[i * 2], pts[i * 2 + 1], dp(2f), mCirclePaint);
            }
        }

        if (set.isDrawValuesEnabled()) {
            AxisBase axis = set.getAxisDependency() == YAxis.AxisDependency.RIGHT
                    ? mAxisRight : mAxisLeft;
            Paint textPaint = styleText(axis);
            textPaint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < count; i++) {
                canvas.drawText(axis.getFormattedLabel(set.getEntryForIndex(i).getY()),
                        pts[i * 2], pts[i * 2 + 1] - dp(6f), textPaint);
            }
            textPaint.setTextAlign(Paint.Align.LEFT);
        }
    }

    /** The marker at the highlighted entry, while that lies within the x range shown. */
    private void drawMarker(Canvas canvas) {
        if (mMarker == null || mHighlightedEntry == null
                || mHighlight.getDataSetIndex() >= mData.getDataSetCount()) return;
        LineDataSet set = mData.getDataSetByIndex(mHighlight.getDataSetIndex());
        float[] point = { mHighlightedEntry.getX(), mHighlightedEntry.getY() };
        getTransformer(set.getAxisDependency()).pointValuesToPixel(point);
        if (point[0] < mViewPortHandler.contentLeft()
                || point[0] > mViewPortHandler.contentRight()) return;
        mMarker.draw(canvas, point[0], point[1]);
    }

    private void drawDescription(Canvas canvas) {
        if (!mDescription.isEnabled() || mDescription.getText().isEmpty()) return;
        Paint textPaint = styleText(mDescription);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        float padding = dp(PADDING_DP);
        canvas.drawText(mDescription.getText(), getWidth() - padding,
                getHeight() - padding - textPaint.getFontMetrics().descent, textPaint);
        textPaint.setTextAlign(Paint.Align.LEFT);
    }

    private boolean hasLegendLabels() {
        if (!mLegend.isEnabled()) return false;
        for (LineDataSet set : mData.getDataSets()) {
            if (set.getLabel() != null && !set.getLabel().isEmpty()) return true;
        }
        return false;
    }

    /** A square of each labelled set's colour and its label, along the bottom-left corner. */
    private void drawLegend(Canvas canvas) {
        if (!hasLegendLabels()) return;
        Paint textPaint = styleText(mLegend);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float padding = dp(PADDING_DP);
        float size = textPaint.getTextSize();
        float baseline = getHeight() - padding - metrics.descent;
        float x = padding;
        for (LineDataSet set : mData.getDataSets()) {
            if (set.getLabel() == null || set.getLabel().isEmpty()) continue;
            mCirclePaint.setColor(set.getColor());
            canvas.drawRect(x, baseline - size, x + size, baseline, mCirclePaint);
            x += size + padding;
            canvas.drawText(set.getLabel(), x, baseline, textPaint);
            x += textPaint.measureText(set.getLabel()) + 2 * padding;
        }
    }

    private Paint styleText(ComponentBase component) {
        mTextPaint.setColor(component.getTextColor());
        mTextPaint.setTextSize(component.getTextSize());
        return mTextPaint;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
    //endregion
}
