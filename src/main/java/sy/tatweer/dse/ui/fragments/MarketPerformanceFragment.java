/*
 * Fetches market performance data from the server and shows it as tabbed pages in a view pager,
 * with loading and error states. onViewCreated sets the action bar title, wires the views in init
 * and calls loadData, which posts a request tagged with TAG; MarketPerformanceHandler then calls
 * showData or showError. The tab layout belongs to the host activity, not to this fragment's
 * layout, so the fragment shows or hides it and links it to its own pager. Requests still pending
 * under the tag are cancelled on detach.
 */
package sy.tatweer.dse.ui.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import sy.tatweer.dse.R;
import sy.tatweer.dse.data.SharedPreferencesManager;
import sy.tatweer.dse.helpers.ViewMode;
import sy.tatweer.dse.models.PerformanceResponse;
import sy.tatweer.dse.models.ServerResponse;
import sy.tatweer.dse.network.DataLoader;
import sy.tatweer.dse.network.VolleySingleton;
import sy.tatweer.dse.network.WebConfiguration;
import sy.tatweer.dse.network.WebServiceParams;
import sy.tatweer.dse.ui.activities.MainActivity;
import sy.tatweer.dse.ui.adapters.MarketPerformancePagerAdapter;
import sy.tatweer.dse.ui.widgets.RtlViewPager;

public class MarketPerformanceFragment extends Fragment implements View.OnClickListener {

    /**
     * The tag marks this fragment's requests so onDetach can cancel just those.
     */
    private static final String TAG = "MarketPerformanceFragment_TAG";

    private ContentLoadingProgressBar mPbLoading;
    private View mVErrorHolder;
    private TextView mTvError;
    private Button mBtnErrorAction;
    /**
     * Found in the activity's view tree, so it is shared with the host.
     */
    private TabLayout mTabLayout;
    private RtlViewPager mViewPager;

    public MarketPerformanceFragment() {
        // Required empty public constructor
    }

    public static MarketPerformanceFragment newInstance() {
        return new MarketPerformanceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_market_performance, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(
                getResources().getString(R.string.drawer_item_market_performance));
        init(view);
        loadData(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        VolleySingleton.getInstance().cancelPendingRequests(TAG);
    }

    private void init(View view) {
        // Looked up through getActivity() because the tab layout sits in the activity's layout,
        // not in this fragment's view.
        mTabLayout = (TabLayout) getActivity().findViewById(R.id.tab_layout);
        mTabLayout.setVisibility(View.VISIBLE);
        // Arabic on a device older than Lollipop gets fixed tabs; every other language and version
        // gets scrollable tabs.
        if (new SharedPreferencesManager(getContext()).getLanguage()
                .equals(getResources().getString(R.string.value_arabic))) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mTabLayout.setTabMode(TabLayout.MODE_FIXED);
            } else {
                mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            }
        } else {
            mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        mViewPager = (RtlViewPager) view.findViewById(R.id.viewPager);
        mPbLoading = (ContentLoadingProgressBar) view.findViewById(R.id.pb_loading);
        mVErrorHolder = view.findViewById(R.id.error_holder);
        mTvError = (TextView) view.findViewById(R.id.tv_error);
        mBtnErrorAction = (Button) view.findViewById(R.id.btn_error_action);

        mBtnErrorAction.setOnClickListener(this);
    }

    /**
     * showProgress is true for the first load and for retry, both of which swap the content for
     * the progress view.
     */
    private void loadData(boolean showProgress) {
        if (showProgress) {
            showViews(ViewMode.PROGRESS);
        }
        String url = WebConfiguration.getServer() + WebServiceParams.PERFORMANCE;
        DataLoader.loadJsonDataPostWithProgress(getActivity(), url,
                new MarketPerformanceHandler(), null, new HashMap<>(), 0, TAG);
    }

    private class MarketPerformanceHandler implements DataLoader.OnJsonDataLoadedListener {
        @Override
        public void onJsonDataLoadedSuccessfully(ServerResponse serverResponse) {
            Gson gson = new GsonBuilder().create();
            PerformanceResponse data =
                    gson.fromJson(serverResponse.getData().toString(), PerformanceResponse.class);
            showData(data);
        }

        @Override
        public void onJsonDataLoadedWithError(int errorCode, String error) {
            showError(errorCode, error, getString(R.string.error_action_retry));
        }

        @Override
        public void onJsonDataLoadingFailure(int errorCode) {
            // errorCode is a string resource id here, so getString turns it into the message
            // shown.
            showError(errorCode, getString(errorCode), getString(R.string.error_action_retry));
        }
    }

    /**
     * Sets the adapter before calling setupWithViewPager, so the tabs are built from the pages of
     * the new adapter; each successful load makes a fresh adapter from its data.
     */
    private void showData(PerformanceResponse data) {
        showViews(ViewMode.DATA);
        MarketPerformancePagerAdapter pagerAdapter = new MarketPerformancePagerAdapter(
                getContext(), getChildFragmentManager(), data);
        mViewPager.setAdapter(pagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    private void showError(int errorCode, String error, String action) {
        mTvError.setText(error);
        mBtnErrorAction.setText(action);
        // The tag keeps the error code of the last failure on the button.
        mBtnErrorAction.setTag(errorCode);
        showViews(ViewMode.ERROR);
    }

    private void showViews(int i) {
        // Nothing changes until init has set all four views. The activity's tab layout is also
        // hidden during the progress and error states, so empty tabs never show.
        if (mPbLoading != null && mViewPager != null && mTabLayout != null && mVErrorHolder != null) {
            switch (i) {
                case ViewMode.PROGRESS: // Show Progress
                    mPbLoading.setVisibility(View.VISIBLE);
                    mTabLayout.setVisibility(View.GONE);
                    mViewPager.setVisibility(View.GONE);
                    mVErrorHolder.setVisibility(View.GONE);
                    break;

                case ViewMode.DATA: // Show Data
                    mPbLoading.setVisibility(View.GONE);
                    mTabLayout.setVisibility(View.VISIBLE);
                    mViewPager.setVisibility(View.VISIBLE);
                    mVErrorHolder.setVisibility(View.GONE);
                    break;

                case ViewMode.ERROR: // Show Error Holder
                    mPbLoading.setVisibility(View.GONE);
                    mTabLayout.setVisibility(View.GONE);
                    mViewPager.setVisibility(View.GONE);
                    mVErrorHolder.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Retry reloads with the full progress view, replacing the error holder.
        if (v.getId() == R.id.btn_error_action) { // load data
            loadData(true);
        }
    }
}
