/*
 * Shows one tab of the international indices pager as a list. The list and the tab position come
 * in through the fragment arguments, and the list is shown as soon as the view exists. A swipe
 * refresh downloads the whole indices page again and keeps only the list that matches this tab's
 * position. A parse failure shows a toast and keeps the rows already shown.
 */
package sy.tatweer.dse.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sy.tatweer.dse.R;
import sy.tatweer.dse.helpers.DataConstants;
import sy.tatweer.dse.helpers.Utils;
import sy.tatweer.dse.models.InternationalIndex;
import sy.tatweer.dse.models.InternationalIndicesResponse;
import sy.tatweer.dse.network.WebPageTask;
import sy.tatweer.dse.network.WebServiceParams;
import sy.tatweer.dse.ui.activities.MainActivity;
import sy.tatweer.dse.ui.adapters.InternationalIndexAdapter;

public class InternationalRecyclerFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, WebPageTask.WebPageTaskListener {

    private static final String ARG_POSITION = "position";
    private static final String ARG_List = "list";
    /**
     * Passed to MainActivity.loadTicker on each refresh.
     */
    private final String TAG = "InternationalRecyclerFragment_TAG";
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private List<InternationalIndex> mIndices;
    private TextView mTvEmpty;
    private WebPageTask mTask;
    private int mPosition;

    public InternationalRecyclerFragment() {
    }

    /**
     * An ArrayList is required because it is stored as a Serializable in the arguments.
     */
    public static InternationalRecyclerFragment newInstance(ArrayList<InternationalIndex> indices, int position) {
        InternationalRecyclerFragment fragment = new InternationalRecyclerFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_List, indices);
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The fragment must be created through newInstance; without arguments mIndices stays
            // null and showData dereferences it.
            mIndices = (ArrayList) getArguments().getSerializable(ARG_List);
            mPosition = getArguments().getInt(ARG_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_international_recycler, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        // Shows the list passed in at creation; no request is made until the user refreshes.
        showData();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        //cancel the running task when the fragment is detached
        if (mTask != null)
            mTask.cancel(true);
    }

    private void init(View view) {
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mTvEmpty = view.findViewById(R.id.tv_empty);

        mSwipeRefreshLayout.setOnRefreshListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration decoration = new DividerItemDecoration(getContext(), layoutManager.getOrientation());
        mRecyclerView.addItemDecoration(decoration);
    }

    private void loadData() {

        String link = WebServiceParams.INTERNATIONAL_INDICES;
        mTask = new WebPageTask();
        mTask.setMListener(this);
        mTask.execute(link);
    }

    private void showData() {
        if (mIndices.isEmpty())
            mTvEmpty.setVisibility(View.VISIBLE);
        else
            mTvEmpty.setVisibility(View.GONE);

        mRecyclerView.setAdapter(new InternationalIndexAdapter(getContext(), mIndices));
    }

    @Override
    public void onRefresh() {
        // The whole indices page is fetched again, even though onPostExecute keeps only one of its
        // lists.
        loadData();
        ((MainActivity) getActivity()).loadTicker(TAG);
    }


    @Override
    public void onPostExecute(InternationalIndicesResponse response) {
        // The spinner is stopped before the list is swapped.
        mSwipeRefreshLayout.setRefreshing(false);

        // mPosition picks the region list; if it matches none of the three tab constants, mIndices
        // keeps its previous list.
        switch (mPosition) {
            case DataConstants.TAB_EUROPE:
                mIndices = response.getmEuropeIndices();
                break;

            case DataConstants.TAB_AMERICA:
                mIndices = response.getmAmericaIndices();
                break;

            case DataConstants.TAB_ARAB:
                mIndices = response.getmArabIndices();
                break;
        }

        // A new adapter replaces the old one, so the refreshed list takes the place of the earlier
        // rows rather than being appended.
        showData();
    }

    @Override
    public void onParseException() {
        mSwipeRefreshLayout.setRefreshing(false);
        // Only a toast is shown, so the list from before the refresh stays on screen.
        Utils.showToast(getActivity(), getString(R.string.error_parse));
    }

}
