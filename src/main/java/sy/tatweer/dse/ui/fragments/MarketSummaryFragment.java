/*
 * Shows a market summary for one stock index: posts a request for the selected index, parses the
 * JSON reply and fills text views for market state, volume, traded value, trade count and index
 * value, then draws a line chart. Control runs from loadData through DataLoader to
 * MarketSummeryHandler, which calls showData on success or shows an error view or toast on
 * failure. showData builds daily, monthly and yearly entry lists, and setChart draws whichever
 * range the radio group selects. Current_INDEX_ID, indeces, firstDailyPoint and the entry lists
 * are shared between these steps, so setChart relies on showData having filled the lists first.
 */
package sy.tatweer.dse.ui.fragments;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.ListPopupWindow;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import sy.tatweer.dse.R;
import sy.tatweer.dse.helpers.DataConstants;
import sy.tatweer.dse.helpers.DateFormater;
import sy.tatweer.dse.helpers.FormatDecimalNumber;
import sy.tatweer.dse.helpers.Utils;
import sy.tatweer.dse.helpers.ViewMode;
import sy.tatweer.dse.helpers.markerView;
import sy.tatweer.dse.models.FirstDailyPoint;
import sy.tatweer.dse.models.Indeces;
import sy.tatweer.dse.models.Point;
import sy.tatweer.dse.models.ServerResponse;
import sy.tatweer.dse.models.SummeryResponse;
import sy.tatweer.dse.network.DataLoader;
import sy.tatweer.dse.network.VolleySingleton;
import sy.tatweer.dse.network.WebConfiguration;
import sy.tatweer.dse.network.WebServiceParams;
import sy.tatweer.dse.ui.activities.MainActivity;
import sy.tatweer.dse.ui.widgets.CustomXAxisRenderer;

/**
 * Serves as both the pull-to-refresh listener and the click listener for the error retry button;
 * the radio group and the index button get their own anonymous listeners.
 */
public class MarketSummaryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {
    /**
     * Tags every request so onDetach can cancel them together, and is passed to the host activity
     * when the ticker reloads.
     */
    private static final String TAG = "MarketSummaryFragment_TAG";
    /**
     * The three modes select the entry list and label format in setChart and the date parse
     * pattern in getEntries, and are passed to the marker view.
     */
    private final int MODE_DAILY = 0;
    private final int MODE_MONTHLY = 1;
    private final int MODE_YEARLY = 2;
    private TabLayout mTabLayout;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ContentLoadingProgressBar mPbLoading;
    private LinearLayout mLlProgressBarChart;
    private RadioGroup mRadioGroup;
    private RadioButton mRadioDaily;
    private View mVErrorHolder, mVData;
    private TextView mTvState, mTvVolume, mTvTradedValue, mTvNumberTrades,
            mTvIndexValue, mTvError;
    private TextView mTvDate;
    private Button mBtnErrorAction, mBtnIndexName;
    private LineChart mChart;
    /**
     * Index id sent with each request; "0" is used for the first load, and showData labels the
     * index button by matching this id against the returned indices.
     */
    private String Current_INDEX_ID = "0";
    /**
     * Indices from the last successful response; showListMenu builds its popup from this list, and
     * the index button only gets its click listener once data has arrived.
     */
    private List<Indeces> indeces;
    /**
     * Stays null until a response carries a first value; showData then prepends it to the daily
     * points and hands it to the marker view.
     */
    private FirstDailyPoint firstDailyPoint;

    //region Entries
    private List<Entry> dailyEntries = new ArrayList<>();
    /**
     * Unlike dailyEntries these start as null and are only filled by showData, so setChart must
     * not run in monthly or yearly mode before the first successful load.
     */
    private List<Entry>
            monthlyEntries,
            yearlyEntries;
    //endregion

    public static MarketSummaryFragment newInstance() {
        return new MarketSummaryFragment();
    }

    //region LifeCycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_market_summary, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).getSupportActionBar()
                .setTitle(getResources().getString(R.string.drawer_item_market_summary));
        // Views must be bound before loading, because showViews does nothing while its views are
        // still null.
        init(view);
        loadData(true, Current_INDEX_ID, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels every request tagged with TAG, so a late response does not reach showData, which
        // needs the activity and context, after the fragment has left its activity.
        VolleySingleton.getInstance().cancelPendingRequests(TAG);
    }
    //endregion

    //region Initializing
    private void init(View view) {
        // The tab layout belongs to the host activity rather than this fragment's view, and is
        // hidden on this screen.
        mTabLayout = (TabLayout) getActivity().findViewById(R.id.tab_layout);
        mTabLayout.setVisibility(View.GONE);
        mPbLoading = (ContentLoadingProgressBar) view.findViewById(R.id.pb_loading);
        mLlProgressBarChart = (LinearLayout) view.findViewById(R.id.ll_progress_bar_chart);
        mBtnIndexName = (Button) view.findViewById(R.id.btn_index_name);
        mVData = view.findViewById(R.id.data);
        mVErrorHolder = view.findViewById(R.id.error_holder);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mTvError = (TextView) view.findViewById(R.id.tv_error);
        mBtnErrorAction = (Button) view.findViewById(R.id.btn_error_action);
        mTvDate = (TextView) view.findViewById(R.id.text_date);
        mTvState = (TextView) view.findViewById(R.id.text_state);
        mTvVolume = (TextView) view.findViewById(R.id.text_volume);
        mTvTradedValue = (TextView) view.findViewById(R.id.text_traded_value);
        mTvNumberTrades = (TextView) view.findViewById(R.id.text_number);
        mTvIndexValue = (TextView) view.findViewById(R.id.text_index_value);
        mChart = (LineChart) view.findViewById(R.id.chart);
        mRadioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        mRadioDaily = (RadioButton) view.findViewById(R.id.radio_daily);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mBtnErrorAction.setOnClickListener(this);
        // Switching the range only redraws from the cached entry lists; no request is sent.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_daily:
                        setChart(MODE_DAILY);
                        break;

                    case R.id.radio_monthly:
                        setChart(MODE_MONTHLY);
                        break;

                    case R.id.radio_yearly:
                        setChart(MODE_YEARLY);
                        break;
                }
            }
        });

        //region Chart Settings
        mChart.getDescription().setText("");
        // Leaves space below the chart for the x-axis labels; the yearly label format contains a
        // line break and takes two lines.
        mChart.setExtraBottomOffset(24f);
        mChart.getAxisRight().setEnabled(false);
        mChart.getLegend().setEnabled(false);
        mChart.setNoDataTextColor(ContextCompat.getColor(getContext(), R.color.blue_pale));
        mChart.setNoDataText(getString(R.string.no_items_found));
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setPinchZoom(true);
        //endregion
    }
    //endregion

    //region helpers
    private void loadData(boolean showProgress, String indexId, boolean onlyChart) {
        // Callers pick the loading look: first load and retry pass showProgress for the
        // full-screen spinner, pull-to-refresh passes both false so the current content stays
        // under the refresh indicator, and an index change passes onlyChart to keep the summary
        // and show only the chart spinner.
        if (showProgress) showViews(ViewMode.PROGRESS);
        else if (onlyChart) showViews(ViewMode.CHART_CHANGE);

        HashMap<String, String> params = WebServiceParams.MarketSummeryParams(indexId);
        String url = WebConfiguration.getServer() + WebServiceParams.SUMMARY;
        // A new handler is created for each request; its callbacks lead to showData, showError or
        // a toast.
        DataLoader.OnJsonDataLoadedListener callbacks = new MarketSummeryHandler();
        DataLoader.loadJsonDataPostWithProgress(getActivity(),
                url,
                callbacks,
                null,
                params,
                1,
                TAG);
    }

    /**
     * Every successful load ends by checking the daily radio and drawing the daily chart, so the
     * range selection resets to daily after each refresh or index change.
     */
    private void showData(ServerResponse serverResponse) {
        showViews(ViewMode.DATA);
        Gson gson = new GsonBuilder().create();
        // The data payload is turned back into a JSON string so Gson can map it onto
        // SummeryResponse.
        SummeryResponse response = gson.fromJson(serverResponse.getData()
                .toString(), SummeryResponse.class);
        firstDailyPoint = response.getFirst_val();

        // With an empty day, one point is added at the previous index date with time "11:00:00"
        // and the first value, so the daily chart still has a value to show; otherwise the first
        // value is inserted before the first point, at that point's date shifted by -5 through
        // DateFormater.addMinusToDate.
        if (firstDailyPoint != null) {
            firstDailyPoint.setPrevious_daily_index_date(response.getPrevious_daily_index_date());
            if (response.getDay().isEmpty()) {
                response.getDay().add(new Point(firstDailyPoint
                        .getPrevious_daily_index_date() +
                        " 11:00:00", firstDailyPoint.getValue()));
            } else {
                String previousDate = DateFormater.addMinusToDate(response.getDay().get(0)
                        .getIndex_date(), -5, "yyyy-MM-dd HH:mm:ss");

                response.getDay().add(0, new Point(previousDate, firstDailyPoint.getValue()));
            }
        }

        this.indeces = response.getIndeces();
        // Built after the first-value point is added, so the daily series starts with it.
        dailyEntries = getEntries(response.getDay(), MODE_DAILY);
        monthlyEntries = getEntries(response.getMonth(), MODE_MONTHLY);
        yearlyEntries = getEntries(response.getYear(), MODE_YEARLY);

        // Server time is in seconds; multiplying by 1000L keeps the product in long, e.g.
        // 1,500,000,000 s becomes 1,500,000,000,000 ms, which is beyond the int range.
        mTvDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", new Locale("en"))
                .format(new Date(serverResponse.getTime() * 1000L)));
        mTvState.setText(response.getMarket_status());
        // An empty color string leaves the current text color; otherwise Color.parseColor needs a
        // form such as "#RRGGBB" and throws IllegalArgumentException on text it cannot read.
        if (!response.getMarket_color().equals(""))
            mTvState.setTextColor(Color.parseColor(response.getMarket_color()));
        mTvVolume.setText(response.getVolume_traded());
        mTvTradedValue.setText(response.getValue_traded());
        mTvNumberTrades.setText(response.getNum_trades());
        mTvIndexValue.setText(response.getIndex_value());

        // For a status that equals none of the three constants, the drawable stays null, so no
        // arrow is shown and the button tint is left unchanged.
        Drawable drawable = null;
        if (response.getIndex_status() == DataConstants.INDEX_EQUAL) {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_equal);
            ViewCompat.setBackgroundTintList(mBtnIndexName, ContextCompat
                    .getColorStateList(getActivity(), R.color.orange_background_chart));
        } else if (response.getIndex_status() == DataConstants.INDEX_GREATER) {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_green_up_arrow);
            ViewCompat.setBackgroundTintList(mBtnIndexName, ContextCompat
                    .getColorStateList(getActivity(), R.color.green_background_chart));
        } else if (response.getIndex_status() == DataConstants.INDEX_LESS) {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_red_down_arrow);
            ViewCompat.setBackgroundTintList(mBtnIndexName, ContextCompat
                    .getColorStateList(getActivity(), R.color.red_background_chart));
        }

        // Labels the button with the code of the index whose id equals Current_INDEX_ID; the
        // initial id "0" may match none of them.
        for (Indeces index : response.getIndeces()) {
            if (index.getId().equals(Current_INDEX_ID))
                mBtnIndexName.setText(index.getCode());
        }

        // Falls back to the first index's code when no id matched, which relies on the response
        // holding at least one index.
        if (mBtnIndexName.getText().equals("")) mBtnIndexName.setText(response.getIndeces()
                .get(0)
                .getCode());

        // The listener is set on every successful load; opening the menu needs the indeces list
        // assigned above.
        mBtnIndexName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListMenu(v);
            }
        });

        mTvIndexValue.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
        ((MainActivity)getActivity()).setMTvTicker(response.getTicker_string());

        // If daily was not already checked, this fires the radio listener, which draws the daily
        // chart; the explicit call below draws it when daily was already checked and no change
        // event fires.
        mRadioDaily.setChecked(true);
        setChart(MODE_DAILY);
    }

    /**
     * The error code is stored as the retry button's tag; onClick only checks the button id and
     * does not read the tag.
     */
    private void showError(int errorCode, String message, String actionButtonTitle) {
        mTvError.setText(message);
        mBtnErrorAction.setText(actionButtonTitle);
        mBtnErrorAction.setTag(errorCode);
        showViews(ViewMode.ERROR);
    }

    /**
     * The null check covers calls made before init has bound the views; the other views used below
     * are bound in the same init call.
     */
    private void showViews(int mode) {
        if (mPbLoading == null || mVData == null || mVErrorHolder == null) return;

        // CHART_CHANGE keeps the summary visible while only the chart reloads.
        switch (mode) {
            case ViewMode.PROGRESS:
                mPbLoading.setVisibility(View.VISIBLE);
                mVData.setVisibility(View.GONE);
                mVErrorHolder.setVisibility(View.GONE);
                mLlProgressBarChart.setVisibility(View.GONE);
                break;

            // Brings back the chart and radio group that CHART_CHANGE hides.
            case ViewMode.DATA:
                mPbLoading.setVisibility(View.GONE);
                mVData.setVisibility(View.VISIBLE);
                mVErrorHolder.setVisibility(View.GONE);
                mChart.setVisibility(View.VISIBLE);
                mLlProgressBarChart.setVisibility(View.GONE);
                mRadioGroup.setVisibility(View.VISIBLE);
                break;

            case ViewMode.ERROR:
                mPbLoading.setVisibility(View.GONE);
                mVData.setVisibility(View.GONE);
                mVErrorHolder.setVisibility(View.VISIBLE);
                mLlProgressBarChart.setVisibility(View.GONE);
                break;

            case ViewMode.CHART_CHANGE:
                mPbLoading.setVisibility(View.GONE);
                mVErrorHolder.setVisibility(View.GONE);
                mVData.setVisibility(View.VISIBLE);
                mChart.setVisibility(View.GONE);
                mRadioGroup.setVisibility(View.GONE);
                mLlProgressBarChart.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Resets the x-axis bounds left from the previous mode, picks the entry list and label format,
     * styles a data set, replaces the chart data, attaches a marker, then sets the axis bounds,
     * formatters and renderer.
     */
    private void setChart(int mode) {
        mChart.getXAxis().resetAxisMinimum();
        mChart.getXAxis().resetAxisMaximum();
        // Turns off swipe-to-refresh while a chart gesture is in progress, so dragging or pinching
        // the chart does not start a refresh, and turns it on again when the gesture ends; the
        // other callbacks do nothing.
        mChart.setOnChartGestureListener(new OnChartGestureListener() {

            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                mSwipeRefreshLayout.setEnabled(false);
            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                mSwipeRefreshLayout.setEnabled(true);
            }

            @Override
            public void onChartLongPressed(MotionEvent me) {
            }

            @Override
            public void onChartDoubleTapped(MotionEvent me) {
            }

            @Override
            public void onChartSingleTapped(MotionEvent me) {
            }

            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
            }

            @Override
            public void onChartScale(MotionEvent me, float scaleX, final float scaleY) {
            }

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {
            }
        });

        List<Entry> entries;
        final String format;
        switch (mode) {
            case MODE_DAILY:
                entries = dailyEntries;
                // A day with exactly one entry gets a date label instead of an hour-and-minute
                // label.
                format = checkOneValueDay(mode) ? "yyyy-MMM-dd" : "HH:mm";
                break;

            case MODE_MONTHLY:
                entries = monthlyEntries;
                format = "MMM-dd";
                break;

            case MODE_YEARLY:
                entries = yearlyEntries;
                format = "MMM-dd\nyyyy";
                break;

            // Reached only for modes other than the three constants; checkOneValueDay returns
            // false for those, so the format is "HH:mm".
            default:
                entries = dailyEntries;
                format = checkOneValueDay(mode) ? "yyyy-MMM-dd" : "HH:mm";
                break;
        }
        LineDataSet dataSet = new LineDataSet(entries, "");

        // An empty list clears the chart so the no-data text from init shows, and returns before
        // entries.get(size - 1) below is reached.
        if (dataSet.getEntryCount() == 0) {
            mChart.clear();
            return;
        }

        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        // A yearly series of 15 or more points is drawn without circles; with 14 points the
        // circles stay.
        if (mode == MODE_YEARLY && yearlyEntries.size() >= 15) {
            dataSet.setDrawCircles(false);
        } else {
            dataSet.setDrawCircles(true);
            dataSet.setCircleColor(ContextCompat.getColor(getContext(), R.color.blue));
            dataSet.setCircleHoleColor(ContextCompat.getColor(getContext(), R.color.blue));
        }
        dataSet.setDrawValues(false);
        dataSet.setLineWidth(1.5f);
        dataSet.setColor(ContextCompat.getColor(getContext(), R.color.blue));

        LineData lineData = new LineData(dataSet);
        // Old data is cleared before the new data is set, and fitScreen resets any zoom or drag
        // left from the previous range.
        mChart.clear();
        mChart.invalidate();
        mChart.setData(lineData);
        mChart.setTouchEnabled(true);
        mChart.fitScreen();
        mChart.invalidate();

        //region Marker
        final markerView markerView = new markerView(getActivity(),
                R.layout.chart_item,
                mode,
                firstDailyPoint,
                entries);

        // The marker receives the mode, first daily point and the same entry list the chart shows.
        markerView.setChartView(mChart); // For bounds control
        // Negative half the width and negative full height place the marker centered above the
        // touched point.
        markerView.setOffset(-markerView.getMeasuredWidth() / 2, -markerView.getMeasuredHeight());
        mChart.setMarkerView(markerView); // For simple marker
        mChart.setMarker(markerView); // Marker for that chart, mainly use for get some values of it
        //endregion

        XAxis xAxis = mChart.getXAxis();
        YAxis yAxis = mChart.getAxisLeft();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // X values are epoch seconds, so this adds 100 seconds of room after the last point. A
        // single entry at x = 1000 gets the range 850 to 1150 instead, keeping the lone point
        // centered.
        xAxis.setAxisMaximum(entries.get(entries.size() - 1).getX() + 100);
        if (entries.size() == 1) {
            xAxis.setAxisMinimum(entries.get(0).getX() - 150);
            xAxis.setAxisMaximum(entries.get(0).getX() + 150);
        }

        int color = ContextCompat.getColor(getContext(), R.color.blue_dark);
        xAxis.setTextColor(color);
        xAxis.setAxisLineColor(color);
        xAxis.setGridColor(color);
        yAxis.setTextColor(color);
        yAxis.setGridColor(color);
        yAxis.setDrawAxisLine(false);

        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Turns the axis value, in epoch seconds, back into milliseconds for Date and
                // formats it with the pattern chosen for the current mode.
                return new SimpleDateFormat(format, new Locale("en")).format(new Date((long) value * 1000));
            }
        });

        yAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return FormatDecimalNumber.formatDecimalWithoutRounding(value);
            }
        });

        ((LineData) mChart.getData()).setHighlightEnabled(true);
        mChart.getMarker().getOffsetForDrawingAtPoint(10, 10);
        // The custom renderer is built from the chart's viewport handler, the configured x axis
        // and the left-axis transformer.
        mChart.setXAxisRenderer(new CustomXAxisRenderer(mChart.getViewPortHandler(), xAxis,
                mChart.getTransformer(YAxis.AxisDependency.LEFT)));
    }

    /**
     * Turns points into chart entries with x as epoch seconds and y as the parsed value, in the
     * same order as the points. Daily dates are parsed with a time part, monthly and yearly dates
     * without one. A point whose date fails to parse is logged and skipped; a value that is not a
     * number throws NumberFormatException, which is not caught here.
     */
    private List<Entry> getEntries(List<Point> points, int mode) {
        List<Entry> entries = new ArrayList<>();
        String format;
        switch (mode) {
            case MODE_MONTHLY:
            case MODE_YEARLY:
                format = "yyyy-MM-dd";
                break;

            default:
                format = "yyyy-MM-dd HH:mm:ss";
                break;
        }

        DateFormat df = new SimpleDateFormat(format, new Locale("en"));
        for (Point point : points) {
            try {
                // No time zone is set on the parser, so the device default applies; dividing by
                // 1000 gives seconds, e.g. 1,000,000 ms becomes 1000.
                long epoch = df.parse(point.getIndex_date()).getTime() / 1000;
                // The long is converted to float by going through its string form.
                entries.add(new Entry(Float.parseFloat(epoch + ""),
                        Float.parseFloat(point.getIndex_value())));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return entries;
    }
    //endregion

    //region Callbacks
    @Override
    public void onRefresh() {
        // Passes false for both flags so the current content stays visible under the refresh
        // indicator; the host activity also reloads its ticker.
        loadData(false, Current_INDEX_ID, false);
        ((MainActivity) getActivity()).loadTicker(TAG);
    }

    @Override
    public void onClick(View v) {
        // Only the retry button is registered with this listener, in init.
        if (v.getId() == R.id.btn_error_action)
            loadData(true, Current_INDEX_ID, false);
    }

    /**
     * True only in daily mode when the daily list holds exactly one entry.
     */
    private boolean checkOneValueDay(int mode) {
        if (mode == MODE_DAILY) {
            return dailyEntries.size() == 1;
        }
        return false;
    }

    /**
     * Fills a popup with the codes of the cached indices, under the key "map" bound to
     * tv_pop_text. A selection updates Current_INDEX_ID, blanks the index value and arrow, tints
     * the button gray and requests only the chart reload.
     */
    private void showListMenu(View v) {

        List<Map<String, String>> data = new ArrayList<Map<String, String>>();

        for (int pos = 0; pos < indeces.size(); pos++) {
            Map<String, String> item = new HashMap<String, String>();
            item.put("map", indeces.get(pos)
                    .getCode());
            data.add(item);
        }
        final ListPopupWindow popupWindow = new ListPopupWindow(getActivity());
        SimpleAdapter adapter = new SimpleAdapter(getActivity(),
                data,
                R.layout.item_popup,
                new String[] { "map" },
                new int[] { R.id.tv_pop_text });
        popupWindow.setAnchorView(v);
        popupWindow.setAdapter(adapter);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The popup rows were built in the order of indeces, so the clicked position
                // indexes straight into it.
                Current_INDEX_ID = indeces.get(position)
                        .getId();
                //region Set Default Index Button values
                mBtnIndexName.setText("");
                mTvIndexValue.setText("");
                mTvIndexValue.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                ViewCompat.setBackgroundTintList(mBtnIndexName, ContextCompat
                        .getColorStateList(getActivity(), R.color.gray_dark));
                //endregion

                loadData(false, Current_INDEX_ID, true);
                // Shows the chosen code while the request runs; showData sets the label again by
                // id match when the response arrives.
                mBtnIndexName.setText(indeces.get(position)
                        .getCode());
                popupWindow.dismiss();
            }
        });
        popupWindow.show();

    }
    //endregion

    private class MarketSummeryHandler implements DataLoader.OnJsonDataLoadedListener {

        /**
         * Stops the refresh indicator before showData replaces the content.
         */
        @Override
        public void onJsonDataLoadedSuccessfully(ServerResponse serverResponse) {
            //region Data loaded successfully
            //hide refresh
            if (mSwipeRefreshLayout.isRefreshing())
                mSwipeRefreshLayout.setRefreshing(false);
            showData(serverResponse);
            //endregion
        }

        /**
         * During a pull-to-refresh the current content stays and the message appears as a toast;
         * otherwise the full error view with a retry button replaces it.
         */
        @Override
        public void onJsonDataLoadedWithError(int errorCode, String message) {
            //region Data loaded with error
            //hide refresh
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
                Utils.showToast(getActivity(), message);
            }
            else
                showError(errorCode, message, getString(R.string.error_action_retry));
            //endregion
        }

        /**
         * Same split as the error callback, but the message arrives as a string resource id, and
         * that id also becomes the error code tagged on the retry button.
         */
        @Override
        public void onJsonDataLoadingFailure(int messageId) {
            //region Data loading failed
            //hide refresh
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
                Utils.showToast(getActivity(), messageId);
            }
            else
                showError(messageId, getString(messageId),
                        getString(R.string.error_action_retry));
            //endregion
        }
    }
}
