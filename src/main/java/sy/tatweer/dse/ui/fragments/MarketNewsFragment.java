/*
 * Shows a list of news items of one type (market or company) that it fetches from the server, with
 * a loading, data or error state. onViewCreated wires the views in init and then calls loadData,
 * which posts a request tagged with TAG; the GetNewsHandler callbacks parse the reply with Gson
 * and pass it to showData or showError. Pull-to-refresh reloads without the full progress view and
 * also asks the host activity to reload its ticker. Pending requests are cancelled by tag when the
 * fragment detaches.
 */
package sy.tatweer.dse.ui.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;

import sy.tatweer.dse.R;
import sy.tatweer.dse.helpers.DataConstants;
import sy.tatweer.dse.helpers.Utils;
import sy.tatweer.dse.helpers.ViewMode;
import sy.tatweer.dse.models.News;
import sy.tatweer.dse.models.NewsList;
import sy.tatweer.dse.models.ServerResponse;
import sy.tatweer.dse.network.DataLoader;
import sy.tatweer.dse.network.VolleySingleton;
import sy.tatweer.dse.network.WebConfiguration;
import sy.tatweer.dse.network.WebServiceParams;
import sy.tatweer.dse.ui.activities.MainActivity;
import sy.tatweer.dse.ui.adapters.NewsAdapter;

/**
 * The fragment is its own click listener for the retry button and its own refresh listener for the
 * swipe layout, so both actions come back into loadData.
 */
public class MarketNewsFragment extends Fragment
        implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Every request this fragment sends carries this tag, so onDetach can cancel exactly those
     * requests and no others.
     */
    private static final String TAG = "MarketNewsFragment_TAG";
    private static final String ARG_PARAM1 = "param1";

    private ContentLoadingProgressBar mPbLoading;
    private View mVData;
    private View mVErrorHolder;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRvList;
    private TextView mTvEmpty;
    private TextView mTvError;
    private Button mBtnErrorAction;

    private String mType;
    /**
     * Holds the last list received; showData replaces it on every successful load.
     */
    private News[] mNews;
    private NewsAdapter mAdapter;

    public MarketNewsFragment() {
        // Required empty public constructor
    }

    /**
     * The type goes into the arguments Bundle rather than a field, so it is still there when the
     * framework re-creates the fragment through the empty constructor.
     */
    public static MarketNewsFragment newInstance(String type) {
        MarketNewsFragment fragment = new MarketNewsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, mType stays null.
        if (getArguments() != null) {
            mType = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_market_news, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init must run before loadData, because loadData calls showViews, which does nothing
        // until the progress, data and error views are found.
        init(view);
        loadData(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels the requests still pending under TAG, so their callbacks do not touch views
        // after the fragment has left its activity.
        VolleySingleton.getInstance().cancelPendingRequests(TAG);
    }

    private void init(View view) {
        mPbLoading = (ContentLoadingProgressBar) view.findViewById(R.id.pb_loading);
        mVData = view.findViewById(R.id.data);
        mVErrorHolder = view.findViewById(R.id.error_holder);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mRvList = (RecyclerView) view.findViewById(R.id.rv_list);
        mRvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mTvEmpty = (TextView) view.findViewById(R.id.tv_empty);
        mTvError = (TextView) view.findViewById(R.id.tv_error);
        mBtnErrorAction = (Button) view.findViewById(R.id.btn_error_action);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Tints the indeterminate spinner with the primary colour, the same colour given to the
        // swipe spinner below.
        mPbLoading.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(getActivity(), R.color.colorPrimary),
                PorterDuff.Mode.SRC_IN);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        mBtnErrorAction.setOnClickListener(this);
    }

    /**
     * showProgress is true for the first load and for retry, so the whole content is swapped for
     * the progress view; a swipe refresh passes false and keeps the list on screen under the swipe
     * spinner.
     */
    private void loadData(boolean showProgress) {
        if (showProgress) {
            showViews(ViewMode.PROGRESS);
        }
        String url = WebConfiguration.getServer() + WebServiceParams.NEWS_LIST;
        // Only the market type picks the market parameters; any other value, including the company
        // type, falls through to the company parameters.
        Map<String, String> params = mType.equals(DataConstants.NEWS_TYPE_MARKET)
                ? WebServiceParams.getNewsParams(DataConstants.NEWS_TYPE_MARKET)
                : WebServiceParams.getNewsParams(DataConstants.NEWS_TYPE_COMPANY);
        DataLoader.loadJsonDataPostWithProgress(getActivity(), url, new GetNewsHandler(),
                null, params, 1, TAG);
    }

    private class GetNewsHandler implements DataLoader.OnJsonDataLoadedListener {
        @Override
        public void onJsonDataLoadedSuccessfully(ServerResponse serverResponse) {
            // Stops the swipe spinner if this load came from a pull-to-refresh; on a first load it
            // is not spinning and the check skips the call.
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            Gson gson = new GsonBuilder().create();
            // String.valueOf turns the response's data object into JSON text for Gson to map onto
            // NewsList.
            NewsList data = gson.fromJson(String.valueOf(serverResponse.getData()),
                    NewsList.class);
            showData(data);
        }

        @Override
        public void onJsonDataLoadedWithError(int errorCode, String error) {
            // isRefreshing tells the two error paths apart: after a pull-to-refresh the old list
            // stays and only a toast appears, while on a first load or retry the error holder
            // replaces the content.
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
                Utils.showToast(getActivity(), error);
            } else {
                showError(errorCode, error, getString(R.string.error_action_retry));
            }
        }

        @Override
        public void onJsonDataLoadingFailure(int errorCode) {
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
                Utils.showToast(getActivity(), errorCode);
            } else {
                // Here errorCode is used as a string resource id, so getString turns it into the
                // message shown.
                showError(errorCode, getString(errorCode), getString(R.string.error_action_retry));
            }
        }
    }

    private void showData(NewsList data) {
        mNews = data.getNews_list();
        showViews(ViewMode.DATA);
        // An empty array shows the empty-state text in place of the list, while the data container
        // itself stays visible.
        if (mNews.length == 0) {
            mTvEmpty.setVisibility(View.VISIBLE);
            mRvList.setVisibility(View.GONE);
        } else {
            // The adapter gets the same market-or-company choice as the request parameters, and a
            // new adapter is built on each successful load.
            if (mType.equals(DataConstants.NEWS_TYPE_MARKET)) {
                mAdapter = new NewsAdapter(getActivity(), DataConstants.NEWS_TYPE_MARKET, mNews);
            } else {
                mAdapter = new NewsAdapter(getActivity(), DataConstants.NEWS_TYPE_COMPANY, mNews);
            }
            mRvList.setAdapter(mAdapter);
            mTvEmpty.setVisibility(View.GONE);
            mRvList.setVisibility(View.VISIBLE);
        }
    }

    private void showError(int errorCode, String error, String action) {
        mTvError.setText(error);
        mBtnErrorAction.setText(action);
        // The button's tag keeps the error code of the last failure; onClick only checks the view
        // id.
        mBtnErrorAction.setTag(errorCode);
        showViews(ViewMode.ERROR);
    }

    private void showViews(int i) {
        // The guard makes a call before init has found the views do nothing instead of failing.
        if (mPbLoading != null && mVData != null && mVErrorHolder != null) {
            switch (i) {
                case ViewMode.PROGRESS: // show progress
                    mPbLoading.setVisibility(View.VISIBLE);
                    mVData.setVisibility(View.GONE);
                    mVErrorHolder.setVisibility(View.GONE);
                    break;

                case ViewMode.DATA: // show data
                    mPbLoading.setVisibility(View.GONE);
                    mVData.setVisibility(View.VISIBLE);
                    mVErrorHolder.setVisibility(View.GONE);
                    break;

                case ViewMode.ERROR: // show error holder
                    mPbLoading.setVisibility(View.GONE);
                    mVData.setVisibility(View.GONE);
                    mVErrorHolder.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Passes false because the swipe spinner is already showing progress.
     */
    @Override
    public void onRefresh() {
        // reload data
        loadData(false);

        // reload ticker data
        MainActivity activity = (MainActivity) getActivity();
        // The cast requires the host to be a MainActivity; any other host throws
        // ClassCastException here.
        activity.loadTicker(TAG);
    }

    @Override
    public void onClick(View v) {
        // Retry shows the full progress view again, since the error holder is on screen.
        if (v.getId() == R.id.btn_error_action) { // retry button, reload data
            loadData(true);
        }
    }
}
