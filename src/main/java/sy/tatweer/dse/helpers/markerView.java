/*
 * MPAndroidChart marker that shows the date and value of the highlighted entry and colours its
 * background green, red or orange for above, below or equal. In daily mode (mode 0) the entry is
 * compared with firstDailyPoint's value and the time is shown to the second. In every other mode
 * each entry is compared with the entry before it and only the date is shown. Entry X values are
 * read as epoch seconds.
 */
package sy.tatweer.dse.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;

import sy.tatweer.dse.R;
import sy.tatweer.dse.models.FirstDailyPoint;

public class markerView extends MarkerView {

    /**
     * Any mode other than 0 takes the previous-entry comparison path.
     */
    private final int MODE_DAILY = 0;
    private TextView mTvDate, mTvValue;
    private LinearLayout mLlMarkerView;
    private Context context;
    private FirstDailyPoint firstDailyPoint;
    private int mode;
    private List<Entry> entries;
    private String format;

    public markerView(Context context, int layoutResource, int mode, FirstDailyPoint firstDailtPoint, List<Entry> entries) {
        super(context, layoutResource);
        this.context = context;
        this.mode = mode;
        this.firstDailyPoint = firstDailtPoint;
        this.entries = entries;
        mTvDate = (TextView) findViewById(R.id.tv_date);
        mTvValue = (TextView) findViewById(R.id.tv_value);
        mLlMarkerView = (LinearLayout) findViewById(R.id.ll_markerView);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        String date = "";
        // The cast applies before the multiply, so fractional seconds are dropped: an X of 1500.7
        // becomes 1500000 ms.
        long millis = (long) e.getX() * 1000;
        if (mode == MODE_DAILY){
            format = "yyyy-MM-dd HH:mm:ss";
            try {
                // firstDailyPoint.getValue() is a string parsed on every refresh. If it is not a
                // number, the exception is caught below, leaving the date empty and the background
                // unchanged.
                if (e.getY() > Float.parseFloat(firstDailyPoint.getValue()))  //greater
                    mLlMarkerView.setBackgroundColor(getResources().getColor(R.color.green_background_chart));
                else if (e.getY() < Float.parseFloat(firstDailyPoint.getValue()))
                    mLlMarkerView.setBackgroundColor(getResources().getColor(R.color.red_background_chart));
                else //equal
                    mLlMarkerView.setBackgroundColor(getResources().getColor(R.color.orange_background_chart));

                // An entry that matches entries.get(0) on both X and Y shows the previous daily
                // index date, reformatted as yyyy-MM-dd. It is also forced to orange, overriding
                // the colour chosen above.
                if (e.getY() == entries.get(0).getY() && entries.get(0).getX()==e.getX()) {
                    date = DateFormater.getStringDate(firstDailyPoint.getPrevious_daily_index_date(), "yyyy-MM-dd");
                    mLlMarkerView.setBackgroundColor(getResources().getColor(R.color.orange_background_chart));//equal
                } else
                    date = DateFormater.getStringDateFromMilliseconds(millis, format);
            } catch (Exception e1) {
                // Parse failures are only logged; the date may stay "".
                e1.printStackTrace();
            }
        } else {
            // Entries are matched by Y only, so when several share the highlighted Y, the last one
            // in the list decides the colour. If none match, the previous background remains. For
            // Y values 10, 12, 12, highlighting 12 compares the third entry with the second and
            // gives orange.
            for (int i=0; i<entries.size();i++){
                Entry entry = entries.get(i);
                if (entry.getY() == e.getY())
                    if (i == 0)
                        mLlMarkerView.setBackgroundColor(getResources().getColor(R.color.orange_background_chart));//equal
                    else
                    if (entry.getY()<entries.get(i-1).getY())  //less
                        mLlMarkerView.setBackgroundColor(getResources().getColor(R.color.red_background_chart));
                    else
                    if (entry.getY()>entries.get(i-1).getY()) //greater
                        mLlMarkerView.setBackgroundColor(getResources().getColor(R.color.green_background_chart));
                    else
                        mLlMarkerView.setBackgroundColor(getResources().getColor(R.color.orange_background_chart));//equal
            }
            format = "yyyy-MM-dd";
            date = DateFormater.getStringDateFromMilliseconds(millis, format);
        }

        mTvDate.setText(date);
        // The value is shown with two decimals through FormatDecimalNumber.
        mTvValue.setText(context.getResources().getString(R.string.value) + " " + FormatDecimalNumber.formatDecimalWithoutRounding(e.getY()));
        // Called after the text is set, so the base class measures and lays out the marker with
        // the new content.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Centres the marker on the point by shifting it left by half its width and up by half its
        // height.
        return new MPPointF(-(getWidth() / 2), -getHeight() / 2);
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        super.draw(canvas, posX, posY);
        getOffsetForDrawingAtPoint(posX, posY);
    }

}
