/*
 * Shows and edits the list of companies the user gets notifications for. On creation, and again on
 * pull-to-refresh or the retry button, it first registers with the server if the preferences say
 * it is not registered, then posts a request for the notification settings. If the app-wide stock
 * list is still null, a second GET fetches stocks and factors before the list is shown. Adding
 * goes through a bottom sheet with a stock spinner, and removing goes through a confirmation
 * dialog; each request's result arrives in a GeneralHandler subclass that updates the adapter in
 * place. All requests carry TAG so onDestroy can cancel the ones still pending.
 */
package sy.tatweer.dse.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sy.tatweer.dse.MyApplication;
import sy.tatweer.dse.R;
import sy.tatweer.dse.data.SharedPreferencesManager;
import sy.tatweer.dse.helpers.DataConstants;
import sy.tatweer.dse.helpers.ProgressDialog;
import sy.tatweer.dse.helpers.Utils;
import sy.tatweer.dse.helpers.ViewMode;
import sy.tatweer.dse.models.CompanySetting;
import sy.tatweer.dse.models.MarketCodesResponse;
import sy.tatweer.dse.models.NotificationsSettingsResponse;
import sy.tatweer.dse.models.ServerResponse;
import sy.tatweer.dse.models.Stock;
import sy.tatweer.dse.network.DataLoader;
import sy.tatweer.dse.network.VolleySingleton;
import sy.tatweer.dse.network.WebConfiguration;
import sy.tatweer.dse.network.WebServiceParams;
import sy.tatweer.dse.ui.adapters.CompanySettingAdapter;
import sy.tatweer.dse.ui.adapters.ItemAdapter;

public class CompaniesSettingsActivity extends ParentActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, CompanySettingAdapter.RemoveClickListener {

    /**
     * Every request this screen sends is labelled with this tag, which is what lets the single
     * cancel call in onDestroy reach all of them.
     */
    private final String TAG = "CompaniesSettingsActivity_TAG";
    private RecyclerView mRecyclerView;
    private CompanySettingAdapter mAdapter;
    private ProgressDialog mProgress;
    private SharedPreferencesManager mPreferencesManager;
    private ContentLoadingProgressBar mPbLoading;
    private View mVData;
    private View mVErrorHolder;
    private TextView mTvEmpty;
    private TextView mTvError;
    private Button mBtnErrorAction;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_companies_settings);

        init();

        // Only one request starts here: after a successful registration, RegisterHandler calls
        // loadData itself, so settings are never requested before registration.
        if (mPreferencesManager.isRegistered())
            loadData(true);
        else
            register(true);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // init already made the toolbar the support action bar during onCreate, so it is set when
        // onPostCreate runs.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_arrow_backward));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by tag stops responses from reaching handlers that would change this
        // activity's views after it is destroyed.
        VolleySingleton.getInstance().cancelPendingRequests(TAG);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Must run before loadData or register, because it creates the preferences manager they read
     * and looks up the views that showViews and the handlers change.
     */
    private void init() {
        mPreferencesManager = new SharedPreferencesManager(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.settings_companies));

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

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mBtnErrorAction.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                mLayoutManager.getOrientation());
        Drawable devider = ContextCompat.getDrawable(this, R.drawable.divider_recycler);
        dividerItemDecoration.setDrawable(devider);
        mRecyclerView.addItemDecoration(dividerItemDecoration);
    }

    /**
     * showProgress is false during pull-to-refresh, where the swipe spinner already shows activity
     * and the current list stays visible.
     */
    private void loadData(boolean showProgress) {
        if (showProgress)
            showViews(ViewMode.PROGRESS);

        String url = WebConfiguration.getServer() + WebServiceParams.GET_NOTIFICATIONS_SETTINGS;
        HashMap<String, String> params = WebServiceParams.getHashParams(this);

        // No progress dialog is passed, because the layout's own progress state covers this load;
        // the response goes to NotificationHandler.
        DataLoader.loadJsonDataPostWithProgress(this, url, new NotificationHandler(), null,
                params, Request.Method.POST, TAG);
    }

    private void register(boolean showProgress) {
        if (showProgress)
            showViews(ViewMode.PROGRESS);

        String url = WebConfiguration.getServer() + WebServiceParams.REGISTER;
        // The stored token is sent with the registration parameters.
        HashMap<String, String> params = WebServiceParams
                .getRegisterParams(this, mPreferencesManager.getToken());

        DataLoader.loadJsonDataPostWithProgress(this, url, new RegisterHandler(), null, params,
                Request.Method.POST, TAG);
    }

    /**
     * A new adapter replaces any earlier one on each call. An empty list still shows the data
     * view, with the empty label over it instead of the error view.
     */
    private void showData(List<CompanySetting> companySettingList) {
        showViews(ViewMode.DATA);
        if (companySettingList.isEmpty())
            mTvEmpty.setVisibility(View.VISIBLE);
        else
            mTvEmpty.setVisibility(View.GONE);
        mAdapter = new CompanySettingAdapter(this, companySettingList);
        mAdapter.setMRemoveClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void showError(int error, String errorString, String actionLabel) {
        mTvError.setText(errorString);
        mBtnErrorAction.setText(actionLabel);
        mBtnErrorAction.setTag(error);
        showViews(ViewMode.ERROR);
    }

    private void showViews(int state) {
        // If any of the three views was not found, visibility is left unchanged rather than
        // half-applied.
        if (mPbLoading == null || mVData == null || mVErrorHolder == null)
            return;

        // Each known state leaves exactly one of progress, data and error visible; any other value
        // changes nothing.
        switch (state) {
            case ViewMode.PROGRESS:
                mPbLoading.setVisibility(View.VISIBLE);
                mVData.setVisibility(View.GONE);
                mVErrorHolder.setVisibility(View.GONE);
                break;
            case ViewMode.DATA:
                mPbLoading.setVisibility(View.GONE);
                mVData.setVisibility(View.VISIBLE);
                mVErrorHolder.setVisibility(View.GONE);
                break;
            case ViewMode.ERROR:
                mPbLoading.setVisibility(View.GONE);
                mVData.setVisibility(View.GONE);
                mVErrorHolder.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Same register-or-load choice as onCreate, but without the progress view, so the list
        // stays on screen while the swipe spinner turns.
        if (mPreferencesManager.isRegistered())
            loadData(false);
        else
            register(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                final BottomSheetDialog dialog = new BottomSheetDialog(this);
                dialog.setContentView(getLayoutInflater()
                        .inflate(R.layout.bottom_sheet_company_setting, null));
                final AppCompatSpinner spinnerStocks = (AppCompatSpinner) dialog
                        .findViewById(R.id.spinner);
                Button btnAdd = (Button) dialog.findViewById(R.id.btn_add);

                // The app-wide list is copied so that inserting the placeholder at index 0 does
                // not change the shared list.
                List<Stock> stocks = new ArrayList<>(MyApplication.getInstance().getMStocks());
                stocks.add(0, Stock.getDefaultStock(getString(R.string.sp_symbol)));
                spinnerStocks.setAdapter(new ItemAdapter(this, stocks));
                btnAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Position 0 is the placeholder added above, so selecting it means no
                        // company was chosen.
                        if (spinnerStocks.getSelectedItemPosition() == 0) {
                            Utils.showToast(CompaniesSettingsActivity.this,
                                    getString(R.string.required_symbol));
                        } else {
                            String url = WebConfiguration.getServer() + WebServiceParams.ADD_COMPANY_NOTIFICATION;
                            HashMap<String, String> params = WebServiceParams
                                    .addCompanyNotification(CompaniesSettingsActivity.this,
                                            ((Stock) spinnerStocks.getSelectedItem()).getId());

                            // Unlike the background loads, this passes mProgress; the sheet is
                            // dismissed at once and AddSettingHandler adds the new row when the
                            // server answers.
                            DataLoader.loadJsonDataPostWithProgress(CompaniesSettingsActivity.this, url,
                                    new AddSettingHandler(), mProgress, params, Request.Method.POST,
                                    TAG);
                            dialog.dismiss();
                        }
                    }
                });

                dialog.show();
                break;
            // Retry repeats the onCreate choice, showing the full progress view again.
            case R.id.btn_error_action:
                if (mPreferencesManager.isRegistered())
                    loadData(true);
                else
                    register(true);
                break;
        }
    }

    @Override
    public void onRemoveClick(View v, final int position) {
        // One listener serves both dialog buttons; only the positive button sends the request, and
        // cancel simply closes the dialog.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    String url = WebConfiguration.getServer() + WebServiceParams.REMOVE_COMPANY_NOTIFICATION;
                    // position is the row tapped when the dialog opened; the company id is read
                    // from the adapter only once removal is confirmed.
                    HashMap<String, String> params = WebServiceParams
                            .removeCompanyNotification(CompaniesSettingsActivity.this,
                                    mAdapter.getItem(position).getCompany_id());

                    // The handler keeps the position so that the same row is removed from the
                    // adapter after the server confirms.
                    DataLoader.loadJsonDataPostWithProgress(CompaniesSettingsActivity.this, url,
                            new RemoveSettingHandler(position), mProgress, params,
                            Request.Method.POST, TAG);
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.companies_remove_confirmation))
                .setPositiveButton(getString(R.string.btn_remove), listener)
                .setNegativeButton(getString(R.string.btn_cancel), listener);
        builder.show();
    }

    /**
     * Shared error handling for every request on this screen; subclasses only supply the success
     * step.
     */
    private abstract class GeneralHandler implements DataLoader.OnJsonDataLoadedListener {

        @Override
        public void onJsonDataLoadedWithError(int code, String errorString) {
            // During a swipe refresh the current list stays and the error becomes a toast, and the
            // spinner is stopped here since no success path will stop it. Otherwise a
            // duplicate-company code only shows a toast, and any other code replaces the screen
            // with the error view and a retry button.
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
                Utils.showToast(CompaniesSettingsActivity.this, errorString);
            } else {
                // -521: the company is already in the notification list
                if (code == DataConstants.REPLICATION_ERROR_CODE)
                    Utils.showToast(CompaniesSettingsActivity.this,
                            getString(R.string.companies_error_exist));
                else
                    showError(code, errorString, getString(R.string.error_action_retry));
            }
        }

        @Override
        public void onJsonDataLoadingFailure(int errorCode) {
            // errorCode is passed to getString, so it must be a string resource id rather than a
            // server code.
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
                Utils.showToast(CompaniesSettingsActivity.this, errorCode);
            } else
                showError(errorCode, getString(errorCode), getString(R.string.error_action_retry));
        }
    }

    private class RegisterHandler extends GeneralHandler {
        @Override
        public void onJsonDataLoadedSuccessfully(ServerResponse response) {
            // The flag is saved in preferences, so later visits skip registration and go straight
            // to loadData.
            mPreferencesManager.setRegistered(true);
            // A pull-to-refresh keeps its spinner and the visible list; otherwise the progress
            // view is shown again for the follow-up load.
            if (mSwipeRefreshLayout.isRefreshing())
                loadData(false);
            else
                loadData(true);
        }
    }

    private class NotificationHandler extends GeneralHandler {
        @Override
        public void onJsonDataLoadedSuccessfully(ServerResponse response) {
            // A null stock list means the stocks have not been fetched yet. The add sheet reads
            // that list, so the settings response is held in DataHandler until stocks and factors
            // arrive.
            if (MyApplication.getInstance().getMStocks() == null) {
                String url = WebConfiguration.getServer() + WebServiceParams.GET_STOCKS_FACTORS;
                DataLoader.loadJsonDataPostWithProgress(CompaniesSettingsActivity.this, url,
                        new DataHandler(response), null, new HashMap<String, String>(),
                        Request.Method.GET, TAG);
            } else {
                if (mSwipeRefreshLayout.isRefreshing())
                    mSwipeRefreshLayout.setRefreshing(false);
                Gson gson = new GsonBuilder().create();
                // The companies list is taken from the response's data object parsed as
                // NotificationsSettingsResponse.
                showData(gson.fromJson(response.getData(),
                        NotificationsSettingsResponse.class).getCompanies());
            }
        }
    }

    /**
     * Second step of the chain started in NotificationHandler: it gets the stocks response and
     * shows the settings saved from the first response.
     */
    private class DataHandler extends GeneralHandler {
        private ServerResponse previousResponse;

        public DataHandler(ServerResponse previousResponse) {
            this.previousResponse = previousResponse;
        }

        @Override
        public void onJsonDataLoadedSuccessfully(ServerResponse response) {
            if (mSwipeRefreshLayout.isRefreshing())
                mSwipeRefreshLayout.setRefreshing(false);
            Gson gson = new GsonBuilder().create();
            CompaniesSettingsActivity.this.showData(gson.fromJson(previousResponse.getData()
                    .toString(), NotificationsSettingsResponse.class).getCompanies());
            MarketCodesResponse marketCodesResponse = gson.fromJson(response.getData().toString(),
                    MarketCodesResponse.class);
            // Storing codes and factors app-wide means later NotificationHandler calls skip the
            // extra GET and parse the settings directly.
            MyApplication.getInstance().setMStocks(marketCodesResponse.getCodes());
            MyApplication.getInstance().setMFactors(marketCodesResponse.getFactors());
        }
    }

    private class AddSettingHandler extends GeneralHandler {
        @Override
        public void onJsonDataLoadedSuccessfully(ServerResponse response) {
            Gson gson = new GsonBuilder().create();
            // The setting fields come from the nested "row" object, while logo and name sit at the
            // top level of data and are copied onto it.
            CompanySetting companySetting = gson.fromJson(response.getData().getAsJsonObject("row").toString(),
                    CompanySetting.class);
            companySetting.setLogo(response.getData().get("logo").getAsString());
            companySetting.setName(response.getData().get("name").getAsString());
            mAdapter.addItem(companySetting);
            // The list now holds at least one item, so the empty label is hidden.
            mTvEmpty.setVisibility(View.INVISIBLE);
        }
    }

    private class RemoveSettingHandler extends GeneralHandler {
        private int position;

        public RemoveSettingHandler(int position) {
            this.position = position;
        }

        @Override
        public void onJsonDataLoadedSuccessfully(ServerResponse response) {
            mAdapter.removeItem(position);
            // Removing the last row brings back the empty label.
            if (mAdapter.getItemCount() == 0)
                mTvEmpty.setVisibility(View.VISIBLE);
        }
    }
}
