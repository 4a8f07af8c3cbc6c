/*
 * Shows the user's stock portfolio by combining server prices with trades stored in the local
 * database. A load first fetches average prices into mData through GetAveragePriceHandler. If the
 * application has no stock codes yet, it chains a second request through StocksHandler. Only then
 * does showData run, computing per-symbol and total gain/loss into a summary header and an
 * expandable list. showViews switches between the progress, data and error layouts. The delete
 * dialog removes stored trades and reloads.
 */
package sy.tatweer.dse.ui.fragments;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import sy.tatweer.dse.MyApplication;
import sy.tatweer.dse.R;
import sy.tatweer.dse.data.SharedPreferencesManager;
import sy.tatweer.dse.database.DatabaseHelper;
import sy.tatweer.dse.helpers.FormatDecimalNumber;
import sy.tatweer.dse.helpers.Utils;
import sy.tatweer.dse.helpers.ViewMode;
import sy.tatweer.dse.models.AveragePrice;
import sy.tatweer.dse.models.AveragePriceList;
import sy.tatweer.dse.models.MarketCodesResponse;
import sy.tatweer.dse.models.ServerResponse;
import sy.tatweer.dse.models.SymbolCalculatedValues;
import sy.tatweer.dse.models.SymbolListItem;
import sy.tatweer.dse.network.DataLoader;
import sy.tatweer.dse.network.VolleySingleton;
import sy.tatweer.dse.network.WebConfiguration;
import sy.tatweer.dse.network.WebServiceParams;
import sy.tatweer.dse.ui.activities.MainActivity;
import sy.tatweer.dse.ui.adapters.ExpandablePortfolioSymbolAdapter;
import sy.tatweer.dse.ui.widgets.AnimatedExpandableListView;

/**
 * Listens for clicks on the calculate and retry buttons and for pull-to-refresh gestures on the
 * swipe layout.
 */
public class PortfolioFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Used as the Volley request tag, so onDetach can cancel every request this fragment started;
     * it is also passed to the activity's ticker reload.
     */
    private static final String TAG = "PortfolioFragment_TAG";
    SharedPreferencesManager mPreferencesManager;
    private DatabaseHelper db;
    private ContentLoadingProgressBar mPbLoading;
    private View mVData;
    private TextView mTvPortfolioCost, mTvPortfolioTodayValue, mTvTotalGainLoss, mTvTotalGainLossPercentage;
    private TextView mTvEmpty;
    private TextView mTvError;
    private Button mBtnCalculate;
    private Button mBtnErrorAction;
    private View mVErrorHolder;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TabLayout mTabLayout;
    private ExpandablePortfolioSymbolAdapter mAdapter;
    private AnimatedExpandableListView mRvList;

    /**
     * Average prices from the last successful response. It is null until the first load succeeds,
     * and showData and calculatePortfolioData read it without a null check.
     */
    private List<AveragePrice> mData;
    /**
     * Rows built by calculatePortfolioData and handed to the list adapter.
     */
    private List<SymbolListItem> mCalculatedSymbols;
    /**
     * Raw per-symbol totals read from the database during the last calculation. validateAddSymbol
     * checks against them, so they stay null until the portfolio has been calculated once.
     */
    private List<SymbolCalculatedValues> mQueriedSymbols;

    public static PortfolioFragment newInstance() {
        PortfolioFragment fragment = new PortfolioFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never invoked and the delete action would not
        // appear.
        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.menu_portfolio_fragment, menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.menu_action_delete:
                // Opens the delete dialog; returning true marks the item as handled so it is not
                // passed to the superclass.
                onDeleteTradesClicked();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_portfolio, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A helper is created on each view creation and is used by both the calculation and the
        // delete dialog.
        db = new DatabaseHelper(getActivity());
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.drawer_item_portfolio));
        // init must come before loadData, because showViews and the response handlers use the
        // views it binds.
        init(view);
        loadData(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelling by tag stops responses from reaching handlers that touch views after the
        // fragment has detached.
        VolleySingleton.getInstance().cancelPendingRequests(TAG);
    }

    private void init(View view) {
        mTabLayout = (TabLayout) getActivity().findViewById(R.id.tab_layout);
        // The tab layout belongs to the hosting activity and is hidden while this screen is shown.
        mTabLayout.setVisibility(View.GONE);
        mPreferencesManager = new SharedPreferencesManager(getActivity());
        mPbLoading = (ContentLoadingProgressBar) view.findViewById(R.id.pb_loading);
        mVData = view.findViewById(R.id.data);
        mVErrorHolder = view.findViewById(R.id.error_holder);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mRvList = (AnimatedExpandableListView) view.findViewById(R.id.rv_list);
        // The list is given as parent only for layout params, with attach false; addHeaderView
        // then places the summary above the groups so it scrolls with them.
        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.item_portfoloi_summary, mRvList, false);
        mTvPortfolioCost = (TextView) header.findViewById(R.id.tv_cost);
        mTvPortfolioTodayValue = (TextView) header.findViewById(R.id.tv_today_value);
        mTvTotalGainLoss = (TextView) header.findViewById(R.id.tv_gain);
        mTvTotalGainLossPercentage = (TextView) header.findViewById(R.id.tv_gain_percentage);
        mRvList.addHeaderView(header);
        mTvEmpty = (TextView) view.findViewById(R.id.tv_empty);
        mBtnCalculate = (Button) view.findViewById(R.id.btn_calculate);
        mTvError = (TextView) view.findViewById(R.id.tv_error);
        mBtnErrorAction = (Button) view.findViewById(R.id.btn_error_action);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mPbLoading.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        mBtnCalculate.setOnClickListener(this);
        mBtnErrorAction.setOnClickListener(this);

    }

    private void loadData(boolean showLoading) {

        // Pull-to-refresh passes false, so the current data stays visible and only the swipe
        // indicator shows progress.
        if (showLoading)
            showViews(ViewMode.PROGRESS);
        String url = WebConfiguration.getServer() + WebServiceParams.AVERAGE_PRICE;
        HashMap<String, String> params = new HashMap<String, String>();
        // Sends an empty parameter map; the parsed response is delivered to
        // GetAveragePriceHandler.
        DataLoader.loadJsonDataPostWithProgress(getActivity(), url, new GetAveragePriceHandler(), null, params, 1, TAG);
    }

    /**
     * Computes each symbol's figures from database totals and the matching server price. Example:
     * value 1000, purchased 10, sold 4 gives open quantity 6 and avg 100. A today price of 120
     * gives gain (120-100)*6 = 120 and a percentage of 20/100*100 = 20. Realised profit is net
     * outcome minus 4*100. It then sums cost and today value over the kept rows to fill the
     * header.
     */
    private void calculatePortfolioData() {
        BigDecimal portfolioCost = new BigDecimal(0);
        BigDecimal portfolioTodayValue = new BigDecimal(0);
        mCalculatedSymbols = new ArrayList<>();
        mQueriedSymbols = db.getCalculatedSymbols();
        SymbolCalculatedValues symbol;
        String symbolId;
        for (int i = 0; i < mQueriedSymbols.size(); i++) {
            symbol = mQueriedSymbols.get(i);
            BigDecimal value = BigDecimal.valueOf(symbol.getValue());
            Integer quantity = symbol.getPurchasedQuantity() - symbol.getSoldQuantity();
            BigDecimal cashInvested = BigDecimal.valueOf(symbol.getNetOutcome());
            // The average cost per purchased share is kept to 7 decimal places with HALF_DOWN
            // rounding; the percentage division below uses the same scale.
            BigDecimal avg = value.divide(BigDecimal.valueOf(symbol.getPurchasedQuantity()), 7, RoundingMode.HALF_DOWN);
            BigDecimal todayValue = new BigDecimal(0);
            symbolId = symbol.getSymbolId();
            // Takes the first price whose company id matches. If none matches, todayValue stays 0,
            // so the gain becomes -avg*quantity and the percentage -100.
            for (int j = 0; j < mData.size(); j++) {
                if (symbolId.equals(mData.get(j).getId_company())) {
                    todayValue = mData.get(j).getAverage_price();
                    break;
                }
            }
            BigDecimal gainLoss = todayValue.subtract(avg).multiply(BigDecimal.valueOf(quantity));
            BigDecimal gainLossPercentage = todayValue.subtract(avg).divide(avg, 7, RoundingMode.HALF_DOWN).multiply(BigDecimal.valueOf(100));
            BigDecimal realisedProfit;
            if (symbol.getSoldQuantity() == 0) {
                realisedProfit = new BigDecimal(0);
            } else {
                realisedProfit = cashInvested.subtract(BigDecimal.valueOf(symbol.getSoldQuantity()).multiply(avg));
            }
            // Today's date in the same yyyy-MM-dd form that the symbol timestamps are compared
            // against.
            Date currentDate = Calendar.getInstance(Locale.ENGLISH).getTime();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            String strDate = formatter.format(currentDate);
            // A fully sold position is kept only on the day its timestamp matches. On any other
            // day its row is deleted from the database and left out of the list, though it remains
            // in mQueriedSymbols until the next calculation.
            if (quantity == 0 && !symbol.getTimestamp().equals(strDate)) {
                db.deleteSymbol(symbol.getSymbolId());
            } else
                mCalculatedSymbols.add(new SymbolListItem(symbol.getSymbolId(), symbol.getSymbolName(), quantity, avg, todayValue, gainLoss, gainLossPercentage, BigDecimal.valueOf(symbol.getPrice()), cashInvested, realisedProfit));
        }
        // Cost and today value are weighted by open quantity, so fully sold rows add nothing to
        // the totals.
        for (int i = 0; i < mCalculatedSymbols.size(); i++) {
            portfolioCost = portfolioCost.add(BigDecimal.valueOf(mCalculatedSymbols.get(i).getQuantity()).multiply(mCalculatedSymbols.get(i).getCost()));
            portfolioTodayValue = portfolioTodayValue.add(BigDecimal.valueOf(mCalculatedSymbols.get(i).getQuantity()).multiply(mCalculatedSymbols.get(i).getTodayValue()));
        }
        BigDecimal totalGain = portfolioTodayValue.subtract(portfolioCost);
        // When total cost is zero, for example when only closed positions remain, the percentage
        // is set to 0 instead of dividing.
        BigDecimal totalGainPercentage = portfolioCost.compareTo(BigDecimal.ZERO) != 0 ? totalGain.divide(portfolioCost, 7, RoundingMode.HALF_DOWN).multiply(BigDecimal.valueOf(100)) : new BigDecimal(0);
        NumberFormat formatter = NumberFormat.getInstance(Locale.ENGLISH);
        mTvPortfolioCost.setText(String.valueOf(FormatDecimalNumber.formatBigDecimalWithoutRounding(portfolioCost)));
        mTvPortfolioTodayValue.setText(FormatDecimalNumber.formatBigDecimalWithoutRounding(portfolioTodayValue));
        mTvTotalGainLoss.setText(FormatDecimalNumber.formatBigDecimalWithoutRounding(totalGain));
        mTvTotalGainLossPercentage.setText(FormatDecimalNumber.formatBigDecimalWithoutRounding(totalGainPercentage));
    }

    /**
     * Chooses one of three states. With no server prices, it shows the empty text. With prices but
     * no stored symbols, it opens the add-trade sheet and shows the empty text. Otherwise it
     * calculates and binds a new adapter.
     */
    private void showData() {
        showViews(ViewMode.DATA);
        if (mData.size() == 0) {
            mTvEmpty.setVisibility(View.VISIBLE);
            mRvList.setVisibility(View.GONE);
        } else if (db.getSymbolsCount() == 0) {
            AddTradeBottomSheetDialogFragment bottomSheetDialogFragment = new AddTradeBottomSheetDialogFragment();
            bottomSheetDialogFragment.show(getActivity().getSupportFragmentManager(), "Dialog");
            mTvEmpty.setVisibility(View.VISIBLE);
            mRvList.setVisibility(View.GONE);
        } else {
            calculatePortfolioData();
            mAdapter = new ExpandablePortfolioSymbolAdapter(getActivity(), mCalculatedSymbols, mRvList);
            mRvList.setAdapter(mAdapter);
            // Returning true suppresses the list's default expand so that only the animated expand
            // and collapse run.
            mRvList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    if (mRvList.isGroupExpanded(groupPosition)) {
                        mRvList.collapseGroupWithAnimation(groupPosition);
                    } else {
                        mRvList.expandGroupWithAnimation(groupPosition);
                    }
                    return true;
                }
            });
            mTvEmpty.setVisibility(View.GONE);
            mRvList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the error code on the retry button as a tag. onClick dispatches only on the view id,
     * so retry always reloads with progress.
     */
    private void showError(int errorCode, String error, String action) {
        mTvError.setText(error);
        mBtnErrorAction.setText(action);
        mBtnErrorAction.setTag(errorCode);
        showViews(ViewMode.ERROR);
    }

    /**
     * Returns early if init has not yet bound the three layouts.
     */
    private void showViews(int which) {
        if (mPbLoading == null || mVData == null
                || mVErrorHolder == null)
            return;

        switch (which) {
            case ViewMode.PROGRESS:
                // loading
                mPbLoading.setVisibility(View.VISIBLE);
                mVData.setVisibility(View.GONE);
                mVErrorHolder.setVisibility(View.GONE);
                break;

            case ViewMode.DATA:
                // data
                mPbLoading.setVisibility(View.GONE);
                mVData.setVisibility(View.VISIBLE);
                mVErrorHolder.setVisibility(View.GONE);
                break;

            case ViewMode.ERROR:
                // error
                mPbLoading.setVisibility(View.GONE);
                mVData.setVisibility(View.GONE);
                mVErrorHolder.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * AlertDialog closes itself after a button handler set at build time, so the positive button
     * is rewired in onShow. This keeps the dialog open when the start date is missing.
     */
    public void onDeleteTradesClicked() {
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_delete_trade, null);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .setTitle(R.string.dialog_delete_title)
                .setPositiveButton(R.string.btn_delete, null) //Set to null. We override the onclick
                .setNegativeButton(R.string.btn_cancel, null)
                .create();
        dialog.setCancelable(true);
        final RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.radio_group);
        final RadioButton deleteAllRadio = (RadioButton) dialogView.findViewById(R.id.rb_delete_all);
        final RadioButton deleteBetweenDateRadio = (RadioButton) dialogView.findViewById(R.id.rb_delete_between_date);
        final EditText etDateFrom = (EditText) dialogView.findViewById(R.id.et_date_from);
        final TextInputLayout tiDateFrom = (TextInputLayout) dialogView.findViewById(R.id.ti_date_from);
        // The start-date field is disabled while the delete-all option is checked and enabled
        // otherwise.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton allTradesRb = (RadioButton) dialogView.findViewById(R.id.rb_delete_all);
                if (allTradesRb.isChecked()) {
                    etDateFrom.setEnabled(false);
                } else etDateFrom.setEnabled(true);
            }
        });

        // Clicking the field opens a date picker capped at today.
        etDateFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayPicker(etDateFrom);
            }
        });
        etDateFrom.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Clears the required-date error as soon as the field's text changes, for example
                // after a date is picked.
                tiDateFrom.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                AlertDialog dialog = (AlertDialog) dialogInterface;
                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The action is chosen by the checked button's position in the group: 0
                        // deletes everything and 1 deletes a date range. With nothing checked the
                        // lookup finds no child, so neither branch runs and the dialog stays open.
                        int radioButtonID = radioGroup.getCheckedRadioButtonId();
                        View radioButton = radioGroup.findViewById(radioButtonID);
                        int idx = radioGroup.indexOfChild(radioButton);
                        if (idx == 0) {
                            // Deletes every stored trade, then reloads and closes the dialog.
                            db.deleteAllSymbol();
                            refreshData();
                            dialogInterface.dismiss();
                        } else if (idx == 1) {
                            String fromDate = etDateFrom.getText().toString();
                            if (fromDate.length() == 0)
                                tiDateFrom.setError(getResources().getString(R.string.required_start_date));
                            else {
                                // The range ends at today's date, written in the same yyyy-MM-dd
                                // format that the picker produces.
                                Date currentDate = Calendar.getInstance(Locale.ENGLISH).getTime();
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                                String toDate = formatter.format(currentDate);
                                db.deleteBetweenDateSymbols(fromDate, toDate);
                                refreshData();
                                dialogInterface.dismiss();
                            }

                        }
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Opens a picker that starts on today's date and has its maximum date set to the current time,
     * so future days cannot be chosen.
     */
    public void displayPicker(TextView textView) {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(
                getActivity(), new DateSetListener(textView), year, month, day);
        DatePicker datePicker = datePickerDialog.getDatePicker();
        datePicker.setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }

    /**
     * Runs a full reload with the progress view shown.
     */
    public void refreshData() {
        loadData(true);
    }

    /**
     * Returns true only when the symbol appears in the last queried totals and its open quantity
     * covers the request. Example: purchased 10 and sold 4 leaves 6, so a request of 6 passes and
     * 7 fails. An unknown symbol, or a call before the first calculation, returns false.
     */
    public boolean validateAddSymbol(String symbolId, int quantity) {
        if (mQueriedSymbols != null) {
            for (int i = 0; i < mQueriedSymbols.size(); i++) {
                if (symbolId.equals(mQueriedSymbols.get(i).getSymbolId())) {
                    return (mQueriedSymbols.get(i).getPurchasedQuantity() - mQueriedSymbols.get(i).getSoldQuantity() >= quantity);
                }
            }
        }
        return false;
    }

    @Override
    public void onRefresh() {
        // Reloads without the progress view and also asks the activity to reload its ticker under
        // this fragment's tag.
        loadData(false);
        ((MainActivity) getActivity()).loadTicker(TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_calculate:
                // Opens the add-trade sheet, the same one showData opens when there are prices but
                // no stored symbols.
                AddTradeBottomSheetDialogFragment bottomSheetDialogFragment = new AddTradeBottomSheetDialogFragment();
                bottomSheetDialogFragment.show(getActivity().getSupportFragmentManager(), "Dialog");
                break;
            case R.id.btn_error_action:
                loadData(true);
                break;
        }
    }

    /**
     * Handles the average-price request and resets the swipe indicator when the request was a
     * pull-to-refresh.
     */
    private class GetAveragePriceHandler implements DataLoader.OnJsonDataLoadedListener {

        @Override
        public void onJsonDataLoadedSuccessfully(ServerResponse response) {
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }

            Gson gson = new GsonBuilder().create();
            // Parses the response data into an AveragePriceList and stores its entries in mData,
            // which showData and calculatePortfolioData read.
            AveragePriceList avgPricesJsonObject = gson.fromJson(String.valueOf(response.getData()), AveragePriceList.class);
            mData = avgPricesJsonObject.getAvg();
            // The stock codes are cached on the application object. When they are absent, showData
            // is deferred until StocksHandler has stored them.
            if (MyApplication.getInstance().getMStocks() == null) {
                String marketCodesURL = WebConfiguration.getServer() + WebServiceParams.GET_STOCKS_FACTORS;
                DataLoader.loadJsonDataPostWithProgress(getActivity(), marketCodesURL, new StocksHandler(), null, new HashMap<String, String>(), 0, TAG);
            } else
                showData();
        }

        @Override
        public void onJsonDataLoadedWithError(int errorCode, String error) {
            // If the request came from a pull-to-refresh, the error is shown as a toast and the
            // existing content stays. Otherwise the error layout replaces it.
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
                Utils.showToast(getActivity(), error);
            } else
                showError(errorCode, error, getString(R.string.error_action_retry));
        }

        @Override
        public void onJsonDataLoadingFailure(int errorCode) {
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
                // The failure code doubles as a string resource id, both for the toast here and
                // for the getString call below.
                Utils.showToast(getActivity(), errorCode);
            } else
                showError(errorCode, getString(errorCode), getString(R.string.error_action_retry));
        }
    }

    /**
     * Writes the picked date into the given field as yyyy-MM-dd.
     */
    private class DateSetListener implements  DatePickerDialog.OnDateSetListener {

        private TextView mTextView;

        private DateSetListener(TextView textView) {
            mTextView = textView;
        }

        @Override
        public void onDateSet(DatePicker view, int yearStart, int monthOfYearStart, int dayOfMonthStart) {
            // The picker's month is zero-based, so 1 is added. Month and day are zero-padded, so
            // month index 2 becomes "03" and day 5 becomes "05".
            int month = monthOfYearStart + 1;
            String sMonth = "" + month;
            String sDay = "" + dayOfMonthStart;
            if (month < 10) {
                sMonth = "0" + month;
            }
            if (dayOfMonthStart < 10) {
                sDay = "0" + dayOfMonthStart;
            }
            String date = yearStart + "-" + sMonth + "-" + sDay;
            mTextView.setText(date);
        }
    }

    /**
     * Handles the stock-codes request that is chained after the average prices.
     */
    private class StocksHandler implements DataLoader.OnJsonDataLoadedListener {

        @Override
        public void onJsonDataLoadedSuccessfully(ServerResponse response) {
            Gson gson = new GsonBuilder().create();
            MarketCodesResponse check = gson.fromJson(response.getData().toString(), MarketCodesResponse.class);
            // Storing the codes on the application lets later loads skip this request, and
            // showData then runs with mData already set.
            MyApplication.getInstance().setMStocks(check.getCodes());
            showData();
        }

        @Override
        public void onJsonDataLoadedWithError(int errorCode, String error) {
            // Unlike the price handler, this one does not reset the swipe indicator, and every
            // error goes to the error layout with retry.
            showError(errorCode, error, getString(R.string.error_action_retry));
        }

        @Override
        public void onJsonDataLoadingFailure(int errorCode) {
            showError(errorCode, getString(errorCode), getString(R.string.error_action_retry));
        }
    }
}
