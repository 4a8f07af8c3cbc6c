/*
 * Shows a paged list of company disclosures loaded by POST requests and opens a tapped
 * disclosure's file in an outside viewer. onViewCreated binds the views in init and then requests
 * the first batch. DisclosuresHandler receives each result, appends it to the adapter and decides
 * whether more pages remain. The scroll listener, the handler and onRefresh all share
 * mCurrentPage, isLoading and isLastPage. Scrolling advances the offset and loads the next batch,
 * a swipe refresh clears the rows and restarts at offset 0, and a failed load steps the offset
 * back so the same batch is requested again.
 */
package sy.tatweer.dse.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.List;

import sy.tatweer.dse.R;
import sy.tatweer.dse.helpers.PaginationScrollListener;
import sy.tatweer.dse.helpers.Utils;
import sy.tatweer.dse.helpers.ViewMode;
import sy.tatweer.dse.models.Disclosure;
import sy.tatweer.dse.models.DisclosuresResponse;
import sy.tatweer.dse.models.ServerResponse;
import sy.tatweer.dse.network.DataLoader;
import sy.tatweer.dse.network.VolleySingleton;
import sy.tatweer.dse.network.WebConfiguration;
import sy.tatweer.dse.network.WebServiceParams;
import sy.tatweer.dse.ui.activities.MainActivity;
import sy.tatweer.dse.ui.adapters.DisclosureAdapter;

public class DisclosuresFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, DisclosureAdapter.ViewClickListener {

    private static final String TAG = "DisclosuresFragment_TAG";
    /**
     * Step added to mCurrentPage for each further batch, so mCurrentPage is an item offset (0, 20,
     * 40, …) rather than a page number.
     */
    private final int PAGE_SIZE = 20;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ContentLoadingProgressBar mPbLoading;
    private View mVErrorHolder;
    private TextView mTvEmpty, mTvError;
    private Button mBtnErrorAction;
    private TabLayout mTabLayout;
    private DisclosureAdapter disclosureAdapter;
    /**
     * Offset of the batch being requested, handed to WebServiceParams.getDisclosuresPage; it is
     * reset to 0 by onRefresh and stepped back by PAGE_SIZE when a later batch fails.
     */
    private int mCurrentPage = 0;

    /**
     * Set only in loadMoreItems and cleared in every handler callback; the scroll listener reads
     * it through isLoading().
     */
    private boolean isLoading = false;
    /**
     * Set once the adapter holds total_count items and cleared by onRefresh; the scroll listener
     * reads it through isLastPage().
     */
    private boolean isLastPage = false;

    public DisclosuresFragment() {
    }

    public static DisclosuresFragment newInstance() {
        return new DisclosuresFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_disclosure, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.drawer_item_companies_disclosure));

        init(view);
        // init must run first, because the handler callbacks use mSwipeRefreshLayout and
        // disclosureAdapter without null checks.
        loadData(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        //cancel pending requests when the fragment is detached
        VolleySingleton.getInstance().cancelPendingRequests(TAG);
    }

    private void init(View view) {
        // The tab strip belongs to the activity and is shared with other screens; this list has no
        // tabs, so it is hidden here.
        mTabLayout = getActivity().findViewById(R.id.tab_layout);
        mTabLayout.setVisibility(View.GONE);

        mPbLoading = view.findViewById(R.id.pb_loading);
        mVErrorHolder = view.findViewById(R.id.error_holder);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mTvEmpty = view.findViewById(R.id.tv_empty);
        mTvError = view.findViewById(R.id.tv_error);
        mBtnErrorAction = view.findViewById(R.id.btn_error_action);
        mRecyclerView = view.findViewById(R.id.recyclerView);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mBtnErrorAction.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), layoutManager.getOrientation());
        decoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider_recycler));
        mRecyclerView.addItemDecoration(decoration);
        mRecyclerView.addOnScrollListener(new PaginationScrollListener(layoutManager) {
            @Override
            protected void loadMoreItems() {
                isLoading = true;
                // Example: after the first batch at offset 0, scrolling to the end sets the offset
                // to 20, and loadData(false) fetches the next batch while the existing rows stay
                // visible.
                mCurrentPage += PAGE_SIZE;
                loadData(false);

            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });

        disclosureAdapter = new DisclosureAdapter(getContext());
        disclosureAdapter.setMClickListener(this);
        mRecyclerView.setAdapter(disclosureAdapter);
    }

    private void loadData(boolean showProgress) {
        if (showProgress)
            showViews(ViewMode.PROGRESS);

        String link = WebConfiguration.getServer() + WebServiceParams.GET_DISCLOSURES;
        HashMap<String, String> params = WebServiceParams.getDisclosuresPage(mCurrentPage);
        DataLoader.loadJsonDataPostWithProgress(getActivity(), link, new DisclosuresHandler(), null, params, 1, TAG);
    }

    /*this method keep the flow in one place*/
    private void showData(List<Disclosure> disclosureList) {
        showViews(ViewMode.DATA);

        // The empty label is decided from this batch alone, before the rows are appended to those
        // already in the adapter.
        if (disclosureList.isEmpty())
            mTvEmpty.setVisibility(View.VISIBLE);
        else
            mTvEmpty.setVisibility(View.GONE);

        disclosureAdapter.addAll(disclosureList);
    }

    private void showError(int errorCode, String message, String errorActionText) {
        mTvError.setText(message);
        mBtnErrorAction.setText(errorActionText);
        // The code is kept as the button's tag; onClick here only checks the view id.
        mBtnErrorAction.setTag(errorCode);
        showViews(ViewMode.ERROR);
    }

    /*this method keep the flow in one place*/
    private void showViews(int status) {
        // Returns quietly when init has not bound the views yet.
        if (mPbLoading == null || mRecyclerView == null || mTvEmpty == null || mVErrorHolder == null)
            return;

        switch (status) {
            //loading
            case ViewMode.PROGRESS:
                mPbLoading.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                mTvEmpty.setVisibility(View.GONE);
                mVErrorHolder.setVisibility(View.GONE);
                break;

            //success
            case ViewMode.DATA:
                // mTvEmpty is left untouched in this state because showData sets it right after
                // calling showViews.
                mPbLoading.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                mVErrorHolder.setVisibility(View.GONE);
                break;

            //error
            case ViewMode.ERROR:
                mPbLoading.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.GONE);
                mTvEmpty.setVisibility(View.GONE);
                mVErrorHolder.setVisibility(View.VISIBLE);
                break;
        }

    }

    @Override
    public void onRefresh() {
        // Clears the rows before the first batch is loaded again, because successful loads append
        // rather than replace.
        disclosureAdapter.removeAll();
        disclosureAdapter.notifyDataSetChanged();
        // A page still on its way would land after the reset, so it is dropped first.
        VolleySingleton.getInstance().cancelPendingRequests(TAG);
        // Restarting at offset 0 and clearing isLastPage lets scrolling paginate again from the
        // top. isLoading is not reset here.
        mCurrentPage = 0;
        isLastPage = false;

        // No full-screen progress is shown, since the swipe spinner already marks the reload.
        loadData(false);
        ((MainActivity) getActivity()).loadTicker(TAG);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_error_action) {
            loadData(true);
        }
    }

    @Override
    public void onViewClicked(View caller, int position) {
        // The file URL is BASE_DISCLOSURES joined with the item's file value. ACTION_VIEW lets the
        // system pick an app for it, and startActivity throws ActivityNotFoundException when none
        // can handle it.
        String filePath = WebConfiguration.BASE_DISCLOSURES + disclosureAdapter.getItem(position).getFile();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(filePath));
        startActivity(intent);
    }

    private class DisclosuresHandler implements DataLoader.OnJsonDataLoadedListener {

        @Override
        public void onJsonDataLoadedSuccessfully(ServerResponse response) {
            if (mSwipeRefreshLayout.isRefreshing())
                mSwipeRefreshLayout.setRefreshing(false);

            Gson gson = new GsonBuilder().create();
            // The payload is turned back into a JSON string and parsed by Gson into
            // DisclosuresResponse.
            DisclosuresResponse disclosuresResponse = gson.fromJson(response.getData().toString(), DisclosuresResponse.class);

            isLoading = false;
            // The footer from the previous batch is removed before new rows are appended, so a new
            // footer can later be placed at the end.
            disclosureAdapter.removeLoadingFooter();
            showData(disclosuresResponse.getDisclosures());

            // The count is taken after the footer was removed. Example: with total_count 45,
            // batches at offsets 0 and 20 leave 40 items, which is below 45, so a footer is added;
            // the batch at 40 brings the count to 45 and marks the last page.
            if (disclosureAdapter.getItemCount() >= disclosuresResponse.getTotal_count())
                isLastPage = true;
            else
                disclosureAdapter.addLoadingFooter();
        }

        @Override
        public void onJsonDataLoadedWithError(int cachedResult, String errorMsg) {

            isLoading = false;
            // The full error screen replaces the list only for a first-batch load that is not a
            // swipe refresh; otherwise the spinner stops and a toast is shown, so the rows already
            // shown stay visible.
            if (!mSwipeRefreshLayout.isRefreshing() && mCurrentPage == 0)
                showError(cachedResult, errorMsg, getString(R.string.error_action_retry));
            else {
                mSwipeRefreshLayout.setRefreshing(false);
                Utils.showToast(getActivity(), errorMsg);
            }

            // Undoes the step taken in loadMoreItems, so the next scroll asks for the same batch
            // again. Example: a failure at offset 40 goes back to 20, and the next loadMoreItems
            // returns it to 40.
            if (mCurrentPage > 0)
                mCurrentPage -= PAGE_SIZE;

        }

        @Override
        public void onJsonDataLoadingFailure(int errorResId) {

            // Same handling as a server error, but errorResId is a string resource used both as
            // the code and, through getString, as the message.
            isLoading = false;
            if (!mSwipeRefreshLayout.isRefreshing() && mCurrentPage == 0)
                showError(errorResId, getString(errorResId), getString(R.string.error_action_retry));
            else {
                mSwipeRefreshLayout.setRefreshing(false);
                Utils.showToast(getActivity(), errorResId);
            }

            if (mCurrentPage > 0)
                mCurrentPage -= PAGE_SIZE;

        }

    }
}
