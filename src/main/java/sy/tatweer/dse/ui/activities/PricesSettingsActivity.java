/*
 * Shows the user's price notification settings in a list and lets them add and remove entries
 * through the server. Loading starts from onCreate, swipe-to-refresh or the error retry button. A
 * device that is not yet registered first sends a register request, whose handler marks it
 * registered and then requests the settings. If the application-wide stock and factor lists are
 * not cached yet, a second request fetches them before the list is shown, because the add dialog
 * and newly added rows read names from that cache. All requests carry the same tag so onDestroy
 * can cancel them, and every response handler shares one error policy through GeneralHandler.
 */
package sy.tatweer.dse.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sy.tatweer.dse.MyApplication;
import sy.tatweer.dse.R;
import sy.tatweer.dse.data.SharedPreferencesManager;
import sy.tatweer.dse.helpers.DataConstants;
import sy.tatweer.dse.helpers.ProgressDialog;
import sy.tatweer.dse.helpers.Utils;
import sy.tatweer.dse.helpers.ViewMode;
import sy.tatweer.dse.models.Factor;
import sy.tatweer.dse.models.MarketCodesResponse;
import sy.tatweer.dse.models.NotificationsSettingsResponse;
import sy.tatweer.dse.models.PriceSetting;
import sy.tatweer.dse.models.ServerResponse;
import sy.tatweer.dse.models.Standard;
import sy.tatweer.dse.models.Stock;
import sy.tatweer.dse.network.DataLoader;
import sy.tatweer.dse.network.VolleySingleton;
import sy.tatweer.dse.network.WebConfiguration;
import sy.tatweer.dse.network.WebServiceParams;
import sy.tatweer.dse.ui.adapters.ItemAdapter;
import sy.tatweer.dse.ui.adapters.PriceSettingAdapter;

public class PricesSettingsActivity extends ParentActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, PriceSettingAdapter.RemoveClickListener {
    /**
     * Tag attached to every request this screen sends; onDestroy cancels pending requests by it
     * when the screen closes.
     */
    private final String TAG = "PricesSettingsActivity_TAG";

    private SharedPreferencesManager mPreferencesManager;
    private ProgressDialog mProgress;
    private ContentLoadingProgressBar mPbLoading;
    private RecyclerView mRecyclerView;
    private View mVData;
    private View mVErrorHolder;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mTvEmpty;
    private TextView mTvError;
    private Button mBtnErrorAction;
    /**
     * Rebuilt by each showData call, so the add and remove handlers work on whichever instance is
     * current; it stays null until the first list arrives.
     */
    private PriceSettingAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prices_settings);

        init();

        // A device that has never registered must register before the settings request;
        // RegisterHandler chains into loadData once registration succeeds.
        if (mPreferencesManager.isRegistered()) loadData(true);
        else register(true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Setup the action bar to show a "home" affordance and up navigation.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_arrow_backward));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops requests still in flight under this screen's tag, so their handlers do not touch
        // views of a finished activity.
        VolleySingleton.getInstance().cancelPendingRequests(TAG);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void init() {
        mPreferencesManager = new SharedPreferencesManager(this);

        // Set up the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Set a title to the toolbar
        getSupportActionBar().setTitle(getString(R.string.settings_prices));

        // init views
        mProgress = new ProgressDialog(this);
        mPbLoading = (ContentLoadingProgressBar) findViewById(R.id.pb_loading);
        mVData = findViewById(R.id.data);
        mVErrorHolder = findViewById(R.id.error_holder);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mTvEmpty = (TextView) findViewById(R.id.tv_empty);
        mTvError = (TextView) findViewById(R.id.tv_error);
        mBtnErrorAction = (Button) findViewById(R.id.btn_error_action);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        Button btnAdd = (Button) findViewById(R.id.btn_add);

        // set listeners
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mBtnErrorAction.setOnClickListener(this);
        btnAdd.setOnClickListener(this);

        // setup recycler view
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration dividerItemDecoration
                = new DividerItemDecoration(this, ((LinearLayoutManager) layoutManager).getOrientation());
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_recycler));
        mRecyclerView.addItemDecoration(dividerItemDecoration);
    }

    /**
     * Requests the saved notification settings. showLoading is false during swipe refresh, so the
     * swipe spinner stays the only indicator instead of the full-screen progress view. The
     * response goes to NotificationHandler, which may first fetch the stock and factor cache.
     */
    private void loadData(boolean showLoading) {
        if (showLoading) showViews(ViewMode.PROGRESS);

        String url = WebConfiguration.getServer() + WebServiceParams.GET_NOTIFICATIONS_SETTINGS;
        HashMap<String, String> map = WebServiceParams.getHashParams(this);

        DataLoader.loadJsonDataPostWithProgress(this, url,
                new NotificationHandler(), null, map, 1, TAG);
    }

    /**
     * Registers the device with the push token stored at startup; RegisterHandler then marks it
     * registered and loads the settings.
     */
    private void register(boolean showLoading) {
        if (showLoading) showViews(ViewMode.PROGRESS);

        String url = WebConfiguration.getServer() + WebServiceParams.REGISTER;
        HashMap<String, String> map = WebServiceParams.getRegisterParams(this, mPreferencesManager.getToken());
        DataLoader.loadJsonDataPostWithProgress(this, url,
                new RegisterHandler(), null, map,
                1, TAG);
    }

    /**
     * Replaces the whole list: a fresh adapter is built and attached, so earlier rows are dropped,
     * and the remove listener must be set again on each new adapter.
     */
    private void showData(List<PriceSetting> list) {
        // Display data
        showViews(ViewMode.DATA);

        // Display empty message if there are no entries
        if (list.isEmpty()) mTvEmpty.setVisibility(View.VISIBLE);
        else mTvEmpty.setVisibility(View.GONE);

        adapter = new PriceSettingAdapter(this, list);
        adapter.setMRemoveClickListener(this);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * The error code is stored as the retry button's tag, but the click handler does not read it
     * and always repeats registration or loading.
     */
    private void showError(int errorCode, String error, String action) {
        // Display error view
        mTvError.setText(error);
        mBtnErrorAction.setText(action);
        mBtnErrorAction.setTag(errorCode);
        showViews(ViewMode.ERROR);
    }

    /**
     * Shows exactly one of the progress bar, data view or error holder. Returns without change if
     * any of the three views was not found, and an unknown state leaves visibility as it was.
     */
    private void showViews(int state) {
        if (mPbLoading == null || mVData == null || mVErrorHolder == null) return;

        switch (state) {
            case ViewMode.PROGRESS: {
                mPbLoading.setVisibility(View.VISIBLE);
                mVData.setVisibility(View.GONE);
                mVErrorHolder.setVisibility(View.GONE);
                break;
            }
            case ViewMode.DATA: {
                mPbLoading.setVisibility(View.GONE);
                mVData.setVisibility(View.VISIBLE);
                mVErrorHolder.setVisibility(View.GONE);
                break;
            }
            case ViewMode.ERROR: {
                mPbLoading.setVisibility(View.GONE);
                mVData.setVisibility(View.GONE);
                mVErrorHolder.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    @Override
    public void onRefresh() {
        // Same branch as onCreate, but without the full-screen progress view because the swipe
        // spinner is already showing.
        if (mPreferencesManager.isRegistered()) loadData(false);
        else register(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add: {
                // A new bottom sheet is built on every tap, so its views are looked up on the
                // dialog rather than the activity.
                final BottomSheetDialog dialog = new BottomSheetDialog(this);
                dialog.setContentView(getLayoutInflater()
                        .inflate(R.layout.bottom_sheet_price_setting, null));
                final AppCompatSpinner spinnerStocks = (AppCompatSpinner) dialog.findViewById(R.id.spinner);
                final AppCompatSpinner spinnerFactors = (AppCompatSpinner) dialog.findViewById(R.id.spinner_factors);
                final AppCompatSpinner spinnerStandards = (AppCompatSpinner) dialog.findViewById(R.id.spinner_standards);
                final TextInputLayout inputLayout = (TextInputLayout) dialog.findViewById(R.id.layout);
                final EditText etValue = (EditText) dialog.findViewById(R.id.edit_query);
                Button btnAdd = (Button) dialog.findViewById(R.id.btn_add);

                etValue.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // Clears the required-value error set by the add button as soon as the
                        // user types.
                        inputLayout.setErrorEnabled(false);
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }
                });

                final int DIGITS_DECIMAL = 2;
                // Accepts an edit only if the text it would produce is digits with an optional dot
                // and at most DIGITS_DECIMAL decimals, is empty, or is a lone dot. Typing 4 into
                // "12.3" gives "12.34", which matches, so null keeps the edit; another digit would
                // give "12.345", rejected by returning "". A deletion that would leave invalid
                // text, such as removing 1 from "1.5" to get ".5", is refused by returning the
                // removed characters.
                etValue.setFilters(new InputFilter[]{new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
                        Pattern mPattern = Pattern.compile("[0-9]+((\\.[0-9]{0," + (DIGITS_DECIMAL) + "})?)||(\\.)?");
                        CharSequence inputStr = src.subSequence(start, end);
                        String destTxt = dst.toString();
                        String resultingTxt = destTxt.substring(0, dstart) + inputStr + destTxt.substring(dend);

                        Matcher mMatcher = mPattern.matcher(resultingTxt);

                        if (mMatcher.matches()) {
                            return null;
                        }
                        if (TextUtils.isEmpty(src)) {
                            return dst.subSequence(dstart, dend);
                        }
                        return "";
                    }
                }});

                // Copies the cached stock list so the placeholder inserted at index 0 does not
                // change the application-wide cache; position 0 then means nothing is selected.
                List<Stock> stockList = new ArrayList<>(MyApplication.getInstance().getMStocks());
                stockList.add(0, Stock.getDefaultStock(getString(R.string.sp_symbol)));
                spinnerStocks.setAdapter(new ItemAdapter(this, stockList));

                // Factors
                List<Factor> factorList = new ArrayList<>(MyApplication.getInstance().getMFactors());
                // Same placeholder-at-index-0 rule as the stock spinner.
                factorList.add(0, Factor.getDefaultFactor(getString(R.string.prices_select_parameter)));
                spinnerFactors.setAdapter(new ItemAdapter(this, factorList));

                // Standards
                List<Standard> standardList = new ArrayList<>();
                // The placeholder comes first so position 0 again means no choice; each remaining
                // entry pairs a comparison operator with its label.
                standardList.add(Standard.getDefaultStandard(getString(R.string.prices_select_standard)));
                standardList.add(new Standard(">", getString(R.string.standard_greater)));
                standardList.add(new Standard(">=", getString(R.string.standard_greater_equal)));
                standardList.add(new Standard("<", getString(R.string.standard_less)));
                standardList.add(new Standard("<=", getString(R.string.standard_less_equal)));
                standardList.add(new Standard("=", getString(R.string.standard_equal)));
                spinnerStandards.setAdapter(new ItemAdapter(this, new ArrayList<>(standardList)));

                btnAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks run in order and stop at the first failure: symbol, parameter,
                        // standard, then value. Only when all pass is the request sent and the
                        // sheet dismissed; a failed check leaves the sheet open with its input.
                        if (spinnerStocks.getSelectedItemPosition() == 0)
                            Utils.showToast(PricesSettingsActivity.this, getString(R.string.required_symbol));
                        else if (spinnerFactors.getSelectedItemPosition() == 0)
                            Utils.showToast(PricesSettingsActivity.this, getString(R.string.prices_error_parameter));
                        else if (spinnerStandards.getSelectedItemPosition() == 0)
                            Utils.showToast(PricesSettingsActivity.this, getString(R.string.prices_error_standard));
                        else if (TextUtils.isEmpty(etValue.getText().toString())) {
                            inputLayout.setError(getString(R.string.error_required));
                            inputLayout.requestFocus();
                        } else {
                            String url = WebConfiguration.getServer() + WebServiceParams.ADD_PRICE_NOTIFICATION;
                            HashMap<String, String> map = WebServiceParams.addPriceNotification(PricesSettingsActivity.this,
                                    ((Stock) spinnerStocks.getSelectedItem()).getId(),
                                    ((Factor) spinnerFactors.getSelectedItem()).getId(),
                                    ((Standard) spinnerStandards.getSelectedItem()).getId(),
                                    etValue.getText().toString());

                            // The result arrives in AddSettingHandler; a setting that already
                            // exists comes back as the replication error code and only produces a
                            // toast.
                            DataLoader.loadJsonDataPostWithProgress(PricesSettingsActivity.this, url,
                                    new AddSettingHandler(), mProgress, map, 1, TAG);

                            dialog.dismiss();
                        }
                    }
                });

                dialog.show();

                break;
            }
            case R.id.btn_error_action: {
                // Retry repeats the startup path, with the full-screen progress view.
                if (mPreferencesManager.isRegistered()) loadData(true);
                else register(true);
                break;
            }
        }
    }

    @Override
    public void onRemoveClick(View view, final int position) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        String url = WebConfiguration.getServer() + WebServiceParams.REMOVE_PRICE_NOTIFICATION;
                        HashMap<String, String> map = WebServiceParams.removePriceNotification(PricesSettingsActivity.this,
                                adapter.getItem(position).getId());
                        DataLoader.loadJsonDataPostWithProgress(PricesSettingsActivity.this, url,
                                new RemoveSettingHandler(position), mProgress, map,
                                1, TAG);

                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.prices_remove_confirmation))
                .setPositiveButton(getString(R.string.btn_remove), dialogClickListener)
                .setNegativeButton(getString(R.string.btn_cancel), dialogClickListener);
        builder.show();
    }

    /**
     * Handles the stock and factor request made when the cache was empty. It carries the earlier
     * settings response, so one success shows the settings list and then fills the application
     * cache that the add dialog and AddSettingHandler read.
     */
    private class DataHandler extends GeneralHandler {
        private ServerResponse previousResponse;

        DataHandler(ServerResponse previousResponse) {
            this.previousResponse = previousResponse;
        }

        @Override
        public void onJsonDataLoadedSuccessfully(ServerResponse data) {
            // Stops the swipe spinner if this load came from a refresh.
            if (mSwipeRefreshLayout.isRefreshing()) mSwipeRefreshLayout.setRefreshing(false);

            Gson gson = new GsonBuilder().create();
            NotificationsSettingsResponse notificationsSettingsResponse
                    = gson.fromJson(previousResponse.getData().toString(), NotificationsSettingsResponse.class);
            List<PriceSetting> priceSettings = notificationsSettingsResponse.getMessage();

            showData(priceSettings);

            MarketCodesResponse marketCodesResponse = gson.fromJson(data.getData().toString(), MarketCodesResponse.class);

            MyApplication.getInstance().setMStocks(marketCodesResponse.getCodes());

            MyApplication.getInstance().setMFactors(marketCodesResponse.getFactors());
        }
    }

    /**
     * If either cached list is missing, the settings are held back: a stock and factor request is
     * sent with this response handed to DataHandler, which shows both together. Otherwise the
     * settings are shown at once.
     */
    private class NotificationHandler extends GeneralHandler {
        @Override
        public void onJsonDataLoadedSuccessfully(ServerResponse data) {
            if (MyApplication.getInstance().getMStocks() == null
                    || MyApplication.getInstance().getMFactors() == null) {
                String url = WebConfiguration.getServer() + WebServiceParams.GET_STOCKS_FACTORS;
                DataLoader.loadJsonDataPostWithProgress(PricesSettingsActivity.this, url,
                        new DataHandler(data), null, new HashMap<String, String>(), 0, TAG);

                return;
            }

            if (mSwipeRefreshLayout.isRefreshing()) mSwipeRefreshLayout.setRefreshing(false);

            Gson gson = new GsonBuilder().create();
            NotificationsSettingsResponse response = gson.fromJson(data.getData(), NotificationsSettingsResponse.class);
            showData(response.getMessage());
        }
    }

    /**
     * Persists the registered flag so later loads skip registration, then loads settings, keeping
     * the full-screen progress hidden when the registration came from a swipe refresh.
     */
    private class RegisterHandler extends GeneralHandler {

        @Override
        public void onJsonDataLoadedSuccessfully(ServerResponse data) {
            mPreferencesManager.setRegistered(true);
            if (mSwipeRefreshLayout.isRefreshing()) loadData(false);
            else loadData(true);
        }
    }

    /**
     * Adds the setting returned by the server to the current adapter. The code and factor shown in
     * the row are looked up from its ids in the cached stock and factor lists.
     */
    private class AddSettingHandler extends GeneralHandler {
        @Override
        public void onJsonDataLoadedSuccessfully(ServerResponse data) {
            Gson gson = new GsonBuilder().create();
            PriceSetting setting = gson.fromJson(data.getData().toString(), PriceSetting.class);

            setting.setCode(MyApplication.getInstance().getStockCode(setting.getCompany_id()));
            setting.setFactor(MyApplication.getInstance().getFactor(setting.getFactor_id()));
            adapter.addItem(setting);
            // At least one row now exists, so the empty message is hidden.
            mTvEmpty.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Removes the row at the position captured when remove was tapped, and shows the empty message
     * once the last row is gone.
     */
    private class RemoveSettingHandler extends GeneralHandler {
        private int position;

        RemoveSettingHandler(int position) {
            this.position = position;
        }

        @Override
        public void onJsonDataLoadedSuccessfully(ServerResponse data) {
            adapter.removeItem(position);

            if (adapter.getItemCount() == 0) mTvEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared error handling for every request on this screen. During a swipe refresh an error only
     * stops the spinner and shows a toast, keeping the current list visible; this check comes
     * first, so a replication error during refresh shows the raw message. Otherwise a replication
     * error gets the already-exists toast, and any other error replaces the screen with the error
     * view and a retry button.
     */
    private abstract class GeneralHandler implements DataLoader.OnJsonDataLoadedListener {
        @Override
        public void onJsonDataLoadedWithError(int errorCode, String error) {
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
                Utils.showToast(PricesSettingsActivity.this, error);
            } else if (errorCode == DataConstants.REPLICATION_ERROR_CODE) {
                Utils.showToast(PricesSettingsActivity.this, getString(R.string.prices_error_exist));
            } else
                showError(errorCode, error, getString(R.string.error_action_retry));
        }

        /**
         * Same policy for transport failures, which supply only a string resource id; that id also
         * becomes the code stored on the retry button.
         */
        @Override
        public void onJsonDataLoadingFailure(int messageId) {
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
                Utils.showToast(PricesSettingsActivity.this, messageId);
            } else
                showError(messageId, getString(messageId), getString(R.string.error_action_retry));
        }
    }
}
