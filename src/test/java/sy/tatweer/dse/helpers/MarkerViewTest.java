/*
 * Checks the chart marker's background colour and its labels. colorAt refreshes the marker with
 * one entry and reads its background, and the text() calls after it read what that refresh wrote.
 * In mode 0, each value is compared with the previous-close point. In mode 1, each value is
 * compared with the entry before it in the list, and the first entry, which has none, shows
 * orange.
 */
package sy.tatweer.dse.helpers;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import sy.tatweer.dse.AppTest;
import sy.tatweer.dse.R;
import sy.tatweer.dse.models.FirstDailyPoint;

import static org.junit.Assert.assertEquals;

/** The chart marker's colour: daily against the previous close, other modes against the point before. */
public class MarkerViewTest extends AppTest {

    /**
     * Rebuilt in each test with that test's mode, reference point and entries.
     */
    private markerView marker;

    private int colorAt(Entry entry) {
        marker.refreshContent(entry, null);
        return ((ColorDrawable) marker.findViewById(R.id.ll_markerView).getBackground()).getColor();
    }

    private String text(int id) {
        return ((TextView) marker.findViewById(id)).getText().toString();
    }

    private int color(int id) {
        return ContextCompat.getColor(app, id);
    }

    @Test
    public void dailyComparesWithThePreviousClose() {
        // Gson fills value from lenient JSON; the previous date is set by hand because the first
        // daily entry displays it.
        FirstDailyPoint close = new Gson().fromJson("{value: '100'}", FirstDailyPoint.class);
        close.setPrevious_daily_index_date("2026-12-15");
        List<Entry> day = Arrays.asList(new Entry(1000, 100), new Entry(2000, 110), new Entry(3000, 90),
                new Entry(4000, 100));
        marker = new markerView(app, R.layout.chart_item, 0, close, day);

        // 100 equals the close of 100, so the marker is orange, and the first entry shows the
        // close's date rather than its own time.
        assertEquals(color(R.color.orange_background_chart), colorAt(day.get(0)));
        assertEquals("2026-12-15", text(R.id.tv_date));
        assertEquals(color(R.color.green_background_chart), colorAt(day.get(1)));
        // Daily x values are seconds: 2000 becomes 2,000,000 ms, formatted with the time of day.
        assertEquals(DateFormater.getStringDateFromMilliseconds(2000000L, "yyyy-MM-dd HH:mm:ss"), text(R.id.tv_date));
        assertEquals("Value: 110.00", text(R.id.tv_value));
        assertEquals(color(R.color.red_background_chart), colorAt(day.get(2)));
        // 100 is orange although it rose from 90, which shows that daily mode ignores the point
        // before.
        assertEquals(color(R.color.orange_background_chart), colorAt(day.get(3)));
    }

    @Test
    public void otherModesCompareWithThePointBefore() {
        // These x values are also seconds; 86400 is one day.
        List<Entry> month = Arrays.asList(new Entry(86400, 100), new Entry(2 * 86400, 110), new Entry(3 * 86400, 90));
        marker = new markerView(app, R.layout.chart_item, 1, null, month);

        assertEquals(color(R.color.orange_background_chart), colorAt(month.get(0)));
        assertEquals(color(R.color.green_background_chart), colorAt(month.get(1)));
        // 2 × 86400 seconds is 2 × 86,400,000 ms, shown as a date without the time.
        assertEquals(DateFormater.getStringDateFromMilliseconds(2 * 86400000L, "yyyy-MM-dd"), text(R.id.tv_date));
        // 90 is below the previous 110, so the marker is red.
        assertEquals(color(R.color.red_background_chart), colorAt(month.get(2)));
        assertEquals("Value: 90.00", text(R.id.tv_value));
    }
}
