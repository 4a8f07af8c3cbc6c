/*
 * Shows the user's stored notifications as a paged list, and registers the device's token with the
 * server first when preferences say it is not yet registered. onViewCreated calls init and then
 * either register or loadData; RegisterHandler marks the device registered and continues into
 * loadData. loadData posts the current offset, and GetNotificationsListHandler parses the reply,
 * appends the items and decides whether another page may exist. The scroll listener, swipe refresh
 * and retry button all drive the same loadData path and share mCurrentPage, isLoading and
 * isLastPage. Every request carries TAG so pending calls can be cancelled on refresh or detach.
 */
package sy.tatweer.dse.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.List;

import sy.tatweer.dse.R;
import sy.tatweer.dse.data.SharedPreferencesManager;
import sy.tatweer.dse.helpers.DataConstants;
import sy.tatweer.dse.helpers.ExtrasConstants;
import sy.tatweer.dse.helpers.PaginationScrollListener;
import sy.tatweer.dse.helpers.Utils;
import sy.tatweer.dse.helpers.ViewMode;
import sy.tatweer.dse.models.NotificationItem;
import sy.tatweer.dse.models.NotificationList;
import sy.tatweer.dse.models.ServerResponse;
import sy.tatweer.dse.network.DataLoader;
import sy.tatweer.dse.network.VolleySingleton;
import sy.tatweer.dse.network.WebConfiguration;
import sy.tatweer.dse.network.WebServiceParams;
import sy.tatweer.dse.ui.activities.MainActivity;
import sy.tatweer.dse.ui.activities.NewsDetailsActivity;
import sy.tatweer.dse.ui.activities.SettingsActivity;
import sy.tatweer.dse.ui.adapters.MyNotificationAdapter;

/**
 * Acts as its own listener for the retry button, swipe refresh and adapter item taps, so each of
 * those leads back into the methods below.
 */
public class MyNotificationFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, MyNotificationAdapter.ViewClickListener {

    /**
     * Attached to every request sent from here; onRefresh and onDetach cancel only requests
     * carrying this tag.
     */
    private static final String TAG = "MyNotificationFragment_TAG";

    private TabLayout mTabLayout;
    private ContentLoadingProgressBar mPbLoading;
    private View mVErrorHolder;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mTvEmpty;
    private TextView mTvError;
    private Button mBtnErrorAction;
    private RecyclerView mRecyclerView;
    private MyNotificationAdapter mAdapter;

    /**
     * Serves both as the step added to mCurrentPage for each new page and as the threshold for
     * spotting the last page.
     */
    private final int PAGE_SIZE = 10;
    /**
     * Despite its name, holds an item offset rather than a page number: it goes 0, 10, 20 as pages
     * load and is passed as-is to getNotificationParams.
     */
    private int mCurrentPage = 0;
    /**
     * Set when the scroll listener asks for the next page and cleared by every
     * GetNotificationsListHandler callback; the listener reads it through isLoading().
     */
    private boolean isLoading = false;
    /**
     * Set once a reply brings fewer than PAGE_SIZE items; only onRefresh clears it again.
     */
    private boolean isLastPage = false;

    private SharedPreferencesManager mPreferencesManager;

    public static MyNotificationFragment newInstance() {
        return new MyNotificationFragment();
    }

    public MyNotificationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the settings action never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.menu_my_notification_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_action_settings:
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_notification, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.drawer_item_notifications));

        init(view);
        // The registration flag comes from shared preferences; an unregistered device registers
        // first, and RegisterHandler then starts the first load.
        if (mPreferencesManager.isRegistered()) {
            loadData(true);
        } else {
            register(true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops replies still in flight so their handlers do not run against this detached
        // fragment's views.
        VolleySingleton.getInstance().cancelPendingRequests(TAG);
    }

    private void init(View view) {
        // Must be created here because onViewCreated reads the registration flag right after init
        // returns.
        mPreferencesManager = new SharedPreferencesManager(getContext());
        mTabLayout = getActivity().findViewById(R.id.tab_layout);
        // The tab strip belongs to the activity and is shared with other screens; NewsFragment
        // makes it visible again, so it has to be hidden here.
        mTabLayout.setVisibility(View.GONE);
        mPbLoading = view.findViewById(R.id.pb_loading);
        mVErrorHolder = view.findViewById(R.id.error_holder);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mTvEmpty = view.findViewById(R.id.tv_empty);
        mTvError = view.findViewById(R.id.tv_error);
        mBtnErrorAction = view.findViewById(R.id.btn_error_action);
        mRecyclerView = view.findViewById(R.id.rv_list);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mBtnErrorAction.setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // For infinite scroll, the offset moves forward one page and the next page loads without
        // the full-screen progress, so the rows already shown stay visible.
        mRecyclerView.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // Set before the request so the listener sees a load in progress and does not ask
                // for the same page again.
                isLoading = true;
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

        mAdapter = new MyNotificationAdapter(getContext());
        // Item taps come back to onViewClicked.
        mAdapter.setMClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void register(boolean withProgress) {
        if (withProgress)
            showViews(ViewMode.PROGRESS);

        // Registration sends the stored token; on success RegisterHandler sets the preference and
        // calls loadData.
        String path = WebConfiguration.getServer() + WebServiceParams.REGISTER;
        HashMap<String, String> params = WebServiceParams.getRegisterParams(
                getContext(),
                mPreferencesManager.getToken());

        DataLoader.loadJsonDataPostWithProgress(
                getActivity(),
                path,
                new RegisterHandler(),
                null,
                params,
                1,
                TAG
        );
    }

    /**
     * Requests the page at mCurrentPage; withProgress hides the list behind the progress bar,
     * which is used for the first load and retries but not when appending a page.
     */
    private void loadData(boolean withProgress) {
        if (withProgress)
            showViews(ViewMode.PROGRESS);

        String path = WebConfiguration.getServer() + WebServiceParams.GET_STORED_NOTIFICATION;
        HashMap<String, String> params = WebServiceParams.getNotificationParams(getActivity(), mCurrentPage);

        // Each request gets a fresh GetNotificationsListHandler, and TAG lets it be cancelled
        // later.
        DataLoader.loadJsonDataPostWithProgress(
                getActivity(),
                path,
                new GetNotificationsListHandler(),
                null,
                params,
                1,
                TAG
        );
    }

    /**
     * The empty message shows only when the first page (offset 0) comes back empty; an empty later
     * page leaves the existing rows in place and shows no message.
     */
    private void showData(List<NotificationItem> notificationItems) {
        // DATA mode does not touch mTvEmpty, which is why its visibility is set right after this
        // call.
        showViews(ViewMode.DATA);

        if (notificationItems.isEmpty() && mCurrentPage == 0) {
            mTvEmpty.setVisibility(View.VISIBLE);
        } else {
            mTvEmpty.setVisibility(View.GONE);
        }

        mAdapter.addAll(notificationItems);
    }

    /**
     * The error code is stored as the retry button's tag, but onClick chooses the retry from the
     * registration flag rather than from this tag.
     */
    private void showError(int errorCode, String errorMessage, String errorAction) {
        mTvError.setText(errorMessage);
        mBtnErrorAction.setText(errorAction);
        mBtnErrorAction.setTag(errorCode);

        showViews(ViewMode.ERROR);
    }

    private void showViews(int uiState) {
        // All four views must exist before any is touched; a call made before init has run changes
        // nothing.
        if (mPbLoading != null && mRecyclerView != null && mTvEmpty != null && mVErrorHolder != null) {
            switch (uiState) {
                case ViewMode.PROGRESS:
                    mPbLoading.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                    mTvEmpty.setVisibility(View.GONE);
                    mVErrorHolder.setVisibility(View.GONE);
                    break;
                case ViewMode.DATA:
                    mPbLoading.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mVErrorHolder.setVisibility(View.GONE);
                    break;
                case ViewMode.ERROR:
                    mPbLoading.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.GONE);
                    mTvEmpty.setVisibility(View.GONE);
                    mVErrorHolder.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {
        // Clears the rows and rewinds to offset 0 with isLastPage cleared, so the scroll listener
        // can page from the start again.
        mAdapter.removeAll();
        mAdapter.notifyDataSetChanged();
        // A page still on its way would land after the reset, so it is dropped first.
        VolleySingleton.getInstance().cancelPendingRequests(TAG);
        mCurrentPage = 0;
        isLastPage = false;
        // Loads without the full-screen progress because the swipe spinner is already showing; the
        // handler stops that spinner. The activity's ticker is reloaded alongside, using the same
        // tag.
        loadData(false);
        ((MainActivity) getActivity()).loadTicker(TAG);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_error_action:
                // Repeats whichever step failed: registration while the device is still
                // unregistered, otherwise the notification load.
                if (mPreferencesManager.isRegistered())
                    loadData(true);
                else
                    register(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewClicked(View view, int position) {

        // The type picks the target: market and company news open NewsDetailsActivity with the
        // item id and the matching news type, disclosures open the file URL through ACTION_VIEW,
        // and any other type does nothing.
        NotificationItem item = mAdapter.getItem(position);
        String type = mAdapter.getItem(position).getType();

        if (type.equals(DataConstants.NOTIFICATION_TYPE_MARKET_NEWS)) {

            Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
            intent.putExtra(ExtrasConstants.NEWS_ID, item.getId());
            intent.putExtra(ExtrasConstants.NEWS_TYPE, DataConstants.NEWS_TYPE_MARKET);
            startActivity(intent);

        } else if (type.equals(DataConstants.NOTIFICATION_TYPE_COMPANY_NEWS)) {

            Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
            intent.putExtra(ExtrasConstants.NEWS_ID, item.getId());
            intent.putExtra(ExtrasConstants.NEWS_TYPE, DataConstants.NEWS_TYPE_COMPANY);
            startActivity(intent);

        } else if (type.equals(DataConstants.NOTIFICATION_TYPE_COMPANY_DISC)){

            // The URL is BASE_DISCLOSURES followed directly by the item's file value; no separator
            // is added here.
            String url = WebConfiguration.BASE_DISCLOSURES + item.getFile();
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
    }

    /**
     * Handles replies for both the first page and later pages, and uses mCurrentPage to tell them
     * apart.
     */
    private class GetNotificationsListHandler implements DataLoader.OnJsonDataLoadedListener {
        @Override
        public void onJsonDataLoadedSuccessfully(ServerResponse serverResponse) {
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }

            Gson gson = new GsonBuilder().create();
            // The data part of the response is turned back into JSON text and mapped onto
            // NotificationList by Gson.
            NotificationList notificationList = gson.fromJson(serverResponse.getData().toString(), NotificationList.class);

            isLoading = false;
            // The old footer is removed before the new rows are appended, so it never ends up
            // between two pages.
            mAdapter.removeLoadingFooter();

            showData(notificationList.getNotifications());

            // A short page marks the end: 10 items add a footer and allow another request, while 7
            // items (or 0) set isLastPage and leave no footer.
            if (notificationList.getNotifications().size() < PAGE_SIZE) {
                isLastPage = true;
            } else {
                mAdapter.addLoadingFooter();
            }
        }

        @Override
        public void onJsonDataLoadedWithError(int errorCode, String message) {
            isLoading = false;

            // Only a failed first load with no refresh in progress replaces the screen with the
            // error view and retry button; a failed refresh or later page keeps the current rows
            // and shows a toast instead.
            if (!mSwipeRefreshLayout.isRefreshing() && mCurrentPage == 0) {
                showError(errorCode, message, getString(R.string.error_action_retry));
            } else {
                mSwipeRefreshLayout.setRefreshing(false);
                Utils.showToast(getActivity(), message);
            }
            // Undoes the advance made by loadMoreItems so the next scroll asks for the same page
            // again, for example moving offset 20 back to 10. At offset 0 there is nothing to
            // undo.
            if (mCurrentPage > 0) {
                mCurrentPage -= PAGE_SIZE;
            }
        }

        @Override
        public void onJsonDataLoadingFailure(int errorCode) {
            isLoading = false;

            // Works like the error branch, but the message is the string resource whose id is
            // errorCode.
            if (!mSwipeRefreshLayout.isRefreshing() && mCurrentPage == 0) {
                showError(errorCode, getString(errorCode), getString(R.string.error_action_retry));
            } else {
                mSwipeRefreshLayout.setRefreshing(false);
                Utils.showToast(getActivity(), errorCode);
            }
            if (mCurrentPage > 0) {
                mCurrentPage -= PAGE_SIZE;
            }
        }
    }

    /**
     * Only a successful registration moves on: it marks the device registered, so later visits
     * skip this step, and then loads the first page with progress.
     */
    private class RegisterHandler implements DataLoader.OnJsonDataLoadedListener {
        @Override
        public void onJsonDataLoadedSuccessfully(ServerResponse serverResponse) {
            mPreferencesManager.setRegistered(true);
            loadData(true);
        }

        @Override
        public void onJsonDataLoadedWithError(int errorCode, String message) {
            // Any registration failure shows the full-screen error, and its retry button calls
            // register again because the flag is still false.
            showError(errorCode, message, getString(R.string.error_action_retry));
        }

        @Override
        public void onJsonDataLoadingFailure(int errorCode) {
            showError(errorCode, getString(errorCode), getString(R.string.error_action_retry));
        }
    }
}
