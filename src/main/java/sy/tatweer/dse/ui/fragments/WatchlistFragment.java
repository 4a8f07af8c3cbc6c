/*
 * Shows the user's stock watchlist loaded from the server, and lets the user add a stock from a
 * bottom sheet or remove one after confirming. Every load checks the stored registration flag;
 * when it is unset, RegisterHandler sets it and then calls loadData. If the application has no
 * cached stock list, WatchlistHandler requests stocks and factors, and DataHandler shows the
 * earlier watchlist response and caches the codes and factors. showViews keeps one of three groups
 * visible (progress, data or error), while a swipe refresh reports errors as toasts instead. All
 * requests carry TAG and are cancelled on detach.
 */
package sy.tatweer.dse.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import sy.tatweer.dse.models.MarketCodesResponse;
import sy.tatweer.dse.models.ServerResponse;
import sy.tatweer.dse.models.Stock;
import sy.tatweer.dse.models.WatchedStock;
import sy.tatweer.dse.models.WatchlistResponse;
import sy.tatweer.dse.network.DataLoader;
import sy.tatweer.dse.network.VolleySingleton;
import sy.tatweer.dse.network.WebConfiguration;
import sy.tatweer.dse.network.WebServiceParams;
import sy.tatweer.dse.ui.activities.MainActivity;
import sy.tatweer.dse.ui.adapters.ItemAdapter;
import sy.tatweer.dse.ui.adapters.WatchedStockAdapter;

public class WatchlistFragment extends Fragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, WatchedStockAdapter.RemoveClickListener {
    /**
     * Tag attached to every request here, so onDetach can cancel them together.
     */
    private static final String TAG = "WatchlistFragment_TAG";

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ContentLoadingProgressBar mPbLoading;
    private Button mBtnErrorAction;
    private TextView mTvError;
    private TextView mTvEmpty;
    private View mVData;
    private View mVErrorHolder;
    private RecyclerView mRecyclerView;
    private TabLayout mTabLayout;

    private ProgressDialog mProgress;
    /**
     * Rebuilt on each showData call, then changed in place by the add and remove handlers; it is
     * null until the first list arrives.
     */
    private WatchedStockAdapter stockAdapter;
    private SharedPreferencesManager mPreferencesManager;

    public static WatchlistFragment newInstance() {
        return new WatchlistFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_watchlist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((MainActivity) getActivity()).getSupportActionBar()
                .setTitle(getResources().getString(R.string.drawer_item_watchlist));

        init(view);

        // The first load shows the full progress view; swipe refresh passes false because the
        // refresh indicator is already visible.
        if (mPreferencesManager.isRegistered())
            loadData(true);
        else
            register(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        VolleySingleton.getInstance().cancelPendingRequests(TAG);
    }

    private void init(View view) {
        mPreferencesManager = new SharedPreferencesManager(getContext());

        // The tab layout belongs to the activity and is hidden while this screen shows.
        mTabLayout = (TabLayout) getActivity().findViewById(R.id.tab_layout);
        mTabLayout.setVisibility(View.GONE);

        mProgress = new ProgressDialog(getActivity());
        mPbLoading = (ContentLoadingProgressBar) view.findViewById(R.id.pb_loading);
        mVData = view.findViewById(R.id.data);
        mVErrorHolder = view.findViewById(R.id.error_holder);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mTvEmpty = (TextView) view.findViewById(R.id.tv_empty);
        mTvError = (TextView) view.findViewById(R.id.tv_error);
        mBtnErrorAction = (Button) view.findViewById(R.id.btn_error_action);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Kept local because only its click listener is needed.
        Button mBtnAdd = (Button) view.findViewById(R.id.btn_add);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mBtnErrorAction.setOnClickListener(this);
        mBtnAdd.setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(),
                linearLayoutManager.getOrientation());

        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider_recycler));
        mRecyclerView.addItemDecoration(dividerItemDecoration);
    }

    private void loadData(boolean showProgress) {
        if(showProgress)
            showViews(ViewMode.PROGRESS);

        final String URL = WebConfiguration.getServer() + WebServiceParams.GET_WATCHLIST;

        HashMap<String, String> hashMap = WebServiceParams.getHashParams(getContext());

        DataLoader.loadJsonDataPostWithProgress(getActivity(), URL,

                new WatchlistHandler(), null, hashMap, Request.Method.POST, TAG);
    }

    private void register(boolean showProgress) {
        if(showProgress)
            showViews(ViewMode.PROGRESS);

        final String URL = WebConfiguration.getServer() + WebServiceParams.REGISTER;

        HashMap<String, String> hashMap = WebServiceParams.getRegisterParams(getContext(),
                mPreferencesManager.getToken());

        DataLoader.loadJsonDataPostWithProgress(getActivity(), URL,

                new RegisterHandler(), null, hashMap, Request.Method.POST, TAG);
    }

    private void showData(List<WatchedStock> list) {
        showViews(ViewMode.DATA);

        // An empty list still shows the data view, with the empty text on top.
        if (list.isEmpty()) mTvEmpty.setVisibility(View.VISIBLE);
        else mTvEmpty.setVisibility(View.GONE);

        stockAdapter = new WatchedStockAdapter(getContext(), list);
        stockAdapter.setmRemoveClickListener(this);
        mRecyclerView.setAdapter(stockAdapter);
    }

    private void showError(int statusCode, String message, String actionTitle) {
        mTvError.setText(message);
        mBtnErrorAction.setText(actionTitle);
        // The code is kept as the button's tag; for loading failures GeneralHandler passes the
        // message resource id here instead of a status code.
        mBtnErrorAction.setTag(statusCode);
        showViews(ViewMode.ERROR);
    }

    private void showViews(int state) {
        // All three views are set in init, so a call before init returns without changing
        // anything.
        if (mPbLoading == null || mVData == null || mVErrorHolder == null)
            return;

        // Any state other than the three listed leaves visibility unchanged.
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_error_action:
                // Retry repeats the same register-or-load path as the first display.
                if (mPreferencesManager.isRegistered())
                    loadData(true);
                else
                    register(true);

                break;
            case R.id.btn_add:
                final BottomSheetDialog dialog = new BottomSheetDialog(getContext());
                dialog.setContentView(getLayoutInflater().inflate(R.layout.bottom_sheet_watchlist, null));

                final AppCompatSpinner spinner = (AppCompatSpinner) dialog.findViewById(R.id.spinner);
                // The cached list is copied, so inserting the placeholder does not change the
                // application's list.
                List<Stock> stocks = new ArrayList<>(MyApplication.getInstance().getMStocks());
                // A placeholder stock at index 0 serves as the spinner prompt; position 0 is
                // rejected below.
                stocks.add(0, Stock.getDefaultStock(getString(R.string.sp_symbol)));
                spinner.setAdapter(new ItemAdapter(getContext(), stocks));

                Button btnAdd = (Button) dialog.findViewById(R.id.btn_add);
                btnAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = spinner.getSelectedItemPosition();

                        if (position == 0) {
                            Utils.showToast(getContext(), getString(R.string.required_symbol));
                        } else {
                            final String URL = WebConfiguration.getServer() + WebServiceParams.ADD_TO_WATCHLIST;
                            // The id of the chosen stock is sent, and the server's reply is
                            // appended by AddToWatchlistHandler.
                            HashMap<String, String> hashMap = WebServiceParams.addToWatchlist(getContext(),
                                    ((Stock) spinner.getSelectedItem()).getId());

                            DataLoader.loadJsonDataPostWithProgress(getActivity(), URL,

                                    new AddToWatchlistHandler(), mProgress, hashMap, Request.Method.POST, TAG);
                            // The sheet closes as soon as the request is sent; a failure is
                            // reported through GeneralHandler.
                            dialog.dismiss();
                        }
                    }
                });

                dialog.show();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Refresh also asks the activity to reload its ticker under this fragment's tag.
        if (mPreferencesManager.isRegistered())
            loadData(false);
        else
            register(false);
        ((MainActivity) getActivity()).loadTicker(TAG);
    }

    @Override
    public void onRemoveClick(View view, final int position) {

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button sends a request; cancel just closes the dialog.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    final String URL = WebConfiguration.getServer() + WebServiceParams.REMOVE_FROM_WATCHLIST;
                    HashMap<String, String> hashMap = WebServiceParams.removeFromWatchlist(getContext(),
                            stockAdapter.getItem(position).getId_company());

                    DataLoader.loadJsonDataPostWithProgress(getActivity(), URL,

                            new RemoveFromWatchlistHandler(position), mProgress, hashMap, Request.Method.POST, TAG);
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(R.string.watchlist_remove_confirmation))
                .setPositiveButton(getString(R.string.btn_remove), onClickListener)
                .setNegativeButton(getString(R.string.btn_cancel), onClickListener);
        builder.show();
    }

    /**
     * Failure handling shared by every request here. During a swipe refresh, the indicator stops
     * and a toast appears while the current list stays. Otherwise the error view with a retry
     * button replaces the content.
     */
    private abstract class GeneralHandler implements DataLoader.OnJsonDataLoadedListener {

        @Override
        public void onJsonDataLoadingFailure(int messageResId) {
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
                Utils.showToast(getActivity(), messageResId);
            } else {
                // messageResId is passed both as the code and, resolved, as the text.
                showError(messageResId, getString(messageResId), getString(R.string.error_action_retry));
            }
        }

        @Override
        public void onJsonDataLoadedWithError(int statusCode, String errorMessage) {
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
                Utils.showToast(getActivity(), errorMessage);
            } else {
                // This status code gets a toast with the watchlist_error_exist string instead of
                // the error view, so the current list stays visible.
                if (statusCode == DataConstants.REPLICATION_ERROR_CODE) {
                    Utils.showToast(getActivity(), getString(R.string.watchlist_error_exist));
                } else {
                    showError(statusCode, errorMessage, getString(R.string.error_action_retry));
                }
            }
        }
    }

    private class RemoveFromWatchlistHandler extends GeneralHandler {

        private int position;

        RemoveFromWatchlistHandler(int position) {
            this.position = position;
        }

        @Override
        public void onJsonDataLoadedSuccessfully(ServerResponse serverResponse) {
            // Removes the row at the position saved when the dialog opened.
            stockAdapter.removeItem(position);
            // Shows the empty text once the last row is removed.
            if (stockAdapter.getItemCount() == 0) {
                mTvEmpty.setVisibility(View.VISIBLE);
            }
        }
    }

    private class AddToWatchlistHandler extends GeneralHandler {

        @Override
        public void onJsonDataLoadedSuccessfully(ServerResponse serverResponse) {
            Gson gson = new GsonBuilder().create();

            // The response data is parsed as a single WatchedStock and appended to the existing
            // adapter.
            stockAdapter.addItem(gson.fromJson(serverResponse.getData().toString(), WatchedStock.class));

            // INVISIBLE hides the empty text but keeps its layout space, unlike the GONE used in
            // showData.
            mTvEmpty.setVisibility(View.INVISIBLE);
        }
    }

    private class DataHandler extends GeneralHandler {

        /**
         * The watchlist response that arrived before the stocks-and-factors request, shown once
         * that second request succeeds.
         */
        private ServerResponse previousResponse;

        DataHandler(ServerResponse response) {
            previousResponse = response;
        }

        @Override
        public void onJsonDataLoadedSuccessfully(ServerResponse serverResponse) {
            if (mSwipeRefreshLayout.isRefreshing())
                mSwipeRefreshLayout.setRefreshing(false);

            Gson gson = new GsonBuilder().create();
            // The list comes from the earlier watchlist response; serverResponse here holds codes
            // and factors.
            showData(gson.fromJson(previousResponse.getData().toString(), WatchlistResponse.class)
                    .getResult());

            MarketCodesResponse codesResponse = gson.fromJson(serverResponse.getData().toString(),
                    MarketCodesResponse.class);
            // With the stock list cached, later WatchlistHandler runs skip the second request.
            MyApplication.getInstance().setMStocks(codesResponse.getCodes());
            MyApplication.getInstance().setMFactors(codesResponse.getFactors());
        }
    }

    private class WatchlistHandler extends GeneralHandler {

        @Override
        public void onJsonDataLoadedSuccessfully(ServerResponse serverResponse) {
            // A null stock cache means codes and factors were never loaded, so they are fetched
            // before the list is shown.
            if (MyApplication.getInstance().getMStocks() == null) {
                final String URL = WebConfiguration.getServer() + WebServiceParams.GET_STOCKS_FACTORS;

                DataLoader.loadJsonDataPostWithProgress(getActivity(), URL,

                        new DataHandler(serverResponse), null, new HashMap<String, String>(), Request.Method.GET, TAG);
            } else {
                if (mSwipeRefreshLayout.isRefreshing())
                    mSwipeRefreshLayout.setRefreshing(false);

                Gson gson = new GsonBuilder().create();
                showData(gson.fromJson(serverResponse.getData().toString(),
                        WatchlistResponse.class)
                        .getResult());
            }
        }
    }

    private class RegisterHandler extends GeneralHandler {

        @Override
        public void onJsonDataLoadedSuccessfully(ServerResponse serverResponse) {
            // Sets the flag so later loads skip registering; the full progress view is used unless
            // a swipe refresh is already running.
            mPreferencesManager.setRegistered(true);

            if(mSwipeRefreshLayout.isRefreshing())
                loadData(false);
            else
                loadData(true);
        }
    }
}
