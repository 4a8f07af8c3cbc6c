/*
 * Tests the market summary shown at start: the index figures and colours, the line chart for
 * daily, monthly and yearly ranges, the index picker, the chart marker, pull-to-refresh and the
 * error view. Small helpers read a text by id, the index button's tint, the resource id of the end
 * drawable beside the index value, and the chart's entry count. click performs a click and idles
 * the main looper, so its effects are in place before any assertion. Failures are produced inside
 * Unreachable blocks, and the checks after each block show the recovery.
 */
package sy.tatweer.dse;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;

import org.junit.Test;
import org.robolectric.Robolectric;


import sy.tatweer.dse.ui.activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: the market summary, its chart, index picker, marker, refresh and error view. */
public class MarketSummaryTest extends AppTest {

    /**
     * Of the two overloads, this one searches any view, such as the marker; the other searches the
     * activity's decor view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(MainActivity main, int id) {
        return text(main.getWindow().getDecorView(), id);
    }

    private static int tint(MainActivity main) {
        // The index button's default tint colour marks the up or down state.
        return ViewCompat.getBackgroundTintList(main.findViewById(R.id.btn_index_name)).getDefaultColor();
    }

    private static int icon(MainActivity main) {
        // Index 2 of the relative drawables is the end side.
        Drawable end = ((TextView) main.findViewById(R.id.text_index_value)).getCompoundDrawablesRelative()[2];
        return shadowOf(end).getCreatedFromResId();
    }

    private static int chartEntries(MainActivity main) {
        // Counts the entries across all of the chart's data sets.
        return ((LineChart) main.findViewById(R.id.chart)).getData().getEntryCount();
    }

    private void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheFirstIndexSummaryAndItsDailyChart() {
        MainActivity main = startMain();
        assertEquals("DMX", text(main, R.id.btn_index_name));
        assertEquals("2,124.93", text(main, R.id.text_index_value));
        // The up arrow and the green tint together mark a rise for DMX.
        assertEquals(R.drawable.ic_green_up_arrow, icon(main));
        assertEquals(ContextCompat.getColor(app, R.color.green_background_chart), tint(main));
        String state = text(main, R.id.text_state);
        int stateColor = ((TextView) main.findViewById(R.id.text_state)).getCurrentTextColor();
        // Either state passes, but only with its own colour; the failure message shows the text
        // and the colour in hex.
        assertTrue(state + " " + Integer.toHexString(stateColor),
                state.equals("Open") && stateColor == Color.parseColor("#1E9E4A")
                        || state.equals("Closed") && stateColor == Color.parseColor("#D32F2F"));
        assertEquals("558,035", text(main, R.id.text_volume));
        assertEquals("674,102,512.00", text(main, R.id.text_traded_value));
        assertEquals("408", text(main, R.id.text_number));
        // Two-digit date fields, a four-digit year and a 12-hour time with AM or PM.
        assertTrue(text(main, R.id.text_date).matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d [AP]M"));
        // The eleven points of the day after the previous close.
        assertEquals(12, chartEntries(main));
    }

    @Test
    public void theRadioButtonsSwitchTheChart() {
        MainActivity main = startMain();
        LineChart chart = main.findViewById(R.id.chart);
        click(main, R.id.radio_monthly);
        // Monthly has ten points and is checked by its second value.
        assertEquals(10, chartEntries(main));
        assertEquals(2068.9f, chart.getData().getDataSetByIndex(0).getEntryForIndex(1).getY(), 0.001);
        click(main, R.id.radio_yearly);
        assertEquals(12, chartEntries(main));
        // Yearly has twelve points and is checked by its first value.
        assertEquals(1782.4f, chart.getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0.001);
        click(main, R.id.radio_daily);
        // Back on daily, the first point is the previous close of 2,104.37, the same value the
        // marker shows for the first point in the marker test.
        assertEquals(2104.37f, chart.getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0.001);
    }

    @Test
    public void theIndexPickerReloadsForTheChosenIndex() {
        MainActivity main = startMain();
        click(main, R.id.btn_index_name);
        // The picker opens as a popup whose content is a ListView of two indices.
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(2, list.getAdapter().getCount());
        // Clicking position 1 picks the second index, DBX.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("DBX", text(main, R.id.btn_index_name));
        // The name changes at once, and the progress view stays up until the chart for the new
        // index is shown.
        assertTrue(shown(main, R.id.ll_progress_bar_chart));
        waitFor(() -> shown(main, R.id.chart));
        assertEquals("DBX", text(main, R.id.btn_index_name));
        assertEquals("1,521.60", text(main, R.id.text_index_value));
        // DBX has fallen, so the arrow points down and the tint is red.
        assertEquals(R.drawable.ic_red_down_arrow, icon(main));
        assertEquals(ContextCompat.getColor(app, R.color.red_background_chart), tint(main));
        LineChart chart = main.findViewById(R.id.chart);
        assertEquals(1538.9f, chart.getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0.001);
    }

    private static MarkerView tap(LineChart chart, float x) {
        long now = SystemClock.uptimeMillis();
        // A down and an up event at the same point, 50 ms apart, form a tap that the chart takes
        // as a highlight.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 100, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 100, 0));
        // Idling lets the marker refresh for the highlighted entry.
        shadowOf(Looper.getMainLooper()).idle();
        return chart.getMarker();
    }

    private static int background(MarkerView marker) {
        return ((ColorDrawable) marker.findViewById(R.id.ll_markerView).getBackground()).getColor();
    }

    @Test
    public void tappingAPointShowsItsDateAndValue() {
        MainActivity main = startMain();
        LineChart chart = main.findViewById(R.id.chart);
        // Tapping at the last pixel picks the latest point.
        MarkerView marker = tap(chart, chart.getWidth() - 1);
        String last = text(marker, R.id.tv_date);
        // The latest point carries a full date and time, with the hour 13 or 14.
        assertTrue(last, last.matches("\\d{4}-\\d\\d-\\d\\d 1[34]:\\d\\d:\\d\\d"));
        assertEquals("Value: 2,124.93", text(marker, R.id.tv_value));
        assertEquals(ContextCompat.getColor(app, R.color.green_background_chart), background(marker));

        // The first point is the previous close, dated by the previous trading day.
        tap(chart, 1);
        String previous = text(marker, R.id.tv_date);
        // String comparison works because both values start with year-month-day, so the earlier
        // date sorts first.
        assertTrue(previous, previous.matches("\\d{4}-\\d\\d-\\d\\d") && previous.compareTo(last) < 0);
        assertEquals("Value: 2,104.37", text(marker, R.id.tv_value));
        // The previous close gets the orange background, unlike the green of the day's points.
        assertEquals(ContextCompat.getColor(app, R.color.orange_background_chart), background(marker));
    }

    @Test
    public void pullToRefreshReloadsAndToastsAFailure() throws ReflectiveOperationException {
        MainActivity main = startMain();
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh_layout);
        // The refresh inside the block fails, and the old figures must stay.
        try (Unreachable ignored = new Unreachable()) {
            pull(swipe);
            waitFor(() -> !swipe.isRefreshing());
        }
        // The failure shows only as a toast; the data view stays up with the last figures.
        assertEquals(app.getString(R.string.error_connection), lastToast());
        assertTrue(shown(main, R.id.data));
        assertEquals("2,124.93", text(main, R.id.text_index_value));

        // A second refresh, outside the block, succeeds and keeps the same figures.
        pull(swipe);
        waitFor(() -> !swipe.isRefreshing());
        assertTrue(shown(main, R.id.data));
        assertEquals("2,124.93", text(main, R.id.text_index_value));
    }

    @Test
    public void aFailedLoadShowsTheErrorViewAndRetryLoads() {
        MainActivity main;
        try (Unreachable ignored = new Unreachable()) {
            // Built inside the block so the very first load fails; with no data ever shown, the
            // error view takes its place.
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> shown(main, R.id.error_holder));
        }
        assertFalse(shown(main, R.id.data));
        assertEquals(app.getString(R.string.error_connection), text(main, R.id.tv_error));
        // The error button reads Retry, and clicking it outside the block loads the data.
        assertEquals("Retry", text(main, R.id.btn_error_action));
        click(main, R.id.btn_error_action);
        waitFor(() -> shown(main, R.id.data));
        assertFalse(shown(main, R.id.error_holder));
        assertEquals("2,124.93", text(main, R.id.text_index_value));
    }
}
