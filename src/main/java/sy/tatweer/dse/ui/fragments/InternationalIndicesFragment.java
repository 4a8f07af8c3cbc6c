/*
 * Loads international market indices with a WebPageTask and shows them as a tabbed pager. The
 * activity-wide tab strip is shown and bound to the pager once data arrives. On success a new
 * pager adapter is built from the parsed response. On a parse failure a full-screen error with a
 * retry button appears, and retry runs a new task. Detaching the fragment cancels the latest task.
 */
package sy.tatweer.dse.ui.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import sy.tatweer.dse.R;
import sy.tatweer.dse.helpers.ViewMode;
import sy.tatweer.dse.models.InternationalIndicesResponse;
import sy.tatweer.dse.network.WebPageTask;
import sy.tatweer.dse.network.WebServiceParams;
import sy.tatweer.dse.ui.activities.MainActivity;
import sy.tatweer.dse.ui.adapters.InternationalPagerAdapter;
import sy.tatweer.dse.ui.widgets.RtlViewPager;

public class InternationalIndicesFragment extends Fragment implements View.OnClickListener, WebPageTask.WebPageTaskListener {

    private RtlViewPager mViewPager;
    private ContentLoadingProgressBar mPbLoading;
    private View mVErrorHolder;
    private TextView mTvError;
    private Button mBtnErrorAction;
    private TabLayout mTabLayout;
    /**
     * Holds the most recently started task; each loadData replaces it, so onDetach can only cancel
     * that last one.
     */
    private WebPageTask mTask;

    public InternationalIndicesFragment() {
    }

    public static InternationalIndicesFragment newInstance() {
        return new InternationalIndicesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_international_indices, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.drawer_item_indices));
        init(view);
        loadData(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        //cancel the running task when the fragment is detached
        if (mTask != null)
            mTask.cancel(true);
    }

    private void init(View view) {
        mTabLayout = getActivity().findViewById(R.id.tab_layout);
        // The shared strip is switched to fixed tabs here, but loadData(true) hides it again right
        // away until data arrives.
        mTabLayout.setVisibility(View.VISIBLE);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);

        mViewPager = view.findViewById(R.id.viewPager);
        mPbLoading = view.findViewById(R.id.pb_loading);
        mVErrorHolder = view.findViewById(R.id.error_holder);
        mTvError = view.findViewById(R.id.tv_error);
        mBtnErrorAction = view.findViewById(R.id.btn_error_action);

        mBtnErrorAction.setOnClickListener(this);
    }

    /**
     * Every call starts a new WebPageTask for the same constant address.
     */
    private void loadData(boolean showProgress) {
        if (showProgress)
            showViews(ViewMode.PROGRESS);

        String link = WebServiceParams.INTERNATIONAL_INDICES;
        mTask = new WebPageTask();
        mTask.setMListener(this);
        mTask.execute(link);
    }

    /*this method keep the flow in one place*/
    private void showData(InternationalIndicesResponse response) {
        showViews(ViewMode.DATA);
        // A new adapter is built for each successful load, using the child fragment manager
        // because its pages are fragments nested in this one. setupWithViewPager then rebuilds the
        // tabs from that adapter.
        mViewPager.setAdapter(new InternationalPagerAdapter(getContext(), getChildFragmentManager(), response));
        mTabLayout.setupWithViewPager(mViewPager);
    }

    private void showError(String errorMsg) {
        mTvError.setText(errorMsg);
        mBtnErrorAction.setText(getString(R.string.error_action_retry));

        showViews(ViewMode.ERROR);
    }

    /*this method keep the flow in one place*/
    private void showViews(int status) {
        // The tab strip is part of this guard because, unlike the list screens, this screen shows
        // and hides it with the pager.
        if (mPbLoading == null || mViewPager == null || mTabLayout == null || mVErrorHolder == null)
            return;

        switch (status) {
            //loading
            case ViewMode.PROGRESS:
                mPbLoading.setVisibility(View.VISIBLE);
                mTabLayout.setVisibility(View.GONE);
                mViewPager.setVisibility(View.GONE);
                mVErrorHolder.setVisibility(View.GONE);
                break;

            //success
            case ViewMode.DATA:
                mPbLoading.setVisibility(View.GONE);
                mTabLayout.setVisibility(View.VISIBLE);
                mViewPager.setVisibility(View.VISIBLE);
                mVErrorHolder.setVisibility(View.GONE);
                break;

            //error
            case ViewMode.ERROR:
                // The tabs are hidden together with the pager so that no empty tabs sit above the
                // error message.
                mPbLoading.setVisibility(View.GONE);
                mTabLayout.setVisibility(View.GONE);
                mViewPager.setVisibility(View.GONE);
                mVErrorHolder.setVisibility(View.VISIBLE);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_error_action)
            loadData(true);
    }

    @Override
    public void onPostExecute(InternationalIndicesResponse response) {
        showData(response);
    }

    @Override
    public void onParseException() {
        // A parse failure replaces the pager with the full error screen; its retry button calls
        // loadData(true).
        showError(getString(R.string.error_parse));
    }

}
