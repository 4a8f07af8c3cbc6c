/*
 * Shows one list of market performance entries, which arrives through the arguments along with the
 * tab position that says which list it is. newInstance packs both into the arguments, onCreate
 * unpacks them, and onViewCreated shows them right away without a request. A swipe refresh posts
 * to the performance endpoint, and PerformanceRecyclerHandler picks the list matching mPosition
 * from the full response and shows it again. Requests carry TAG and are cancelled when the
 * fragment detaches.
 */
package sy.tatweer.dse.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sy.tatweer.dse.R;
import sy.tatweer.dse.helpers.DataConstants;
import sy.tatweer.dse.helpers.Utils;
import sy.tatweer.dse.models.Performance;
import sy.tatweer.dse.models.PerformanceResponse;
import sy.tatweer.dse.models.ServerResponse;
import sy.tatweer.dse.network.DataLoader;
import sy.tatweer.dse.network.VolleySingleton;
import sy.tatweer.dse.network.WebConfiguration;
import sy.tatweer.dse.network.WebServiceParams;
import sy.tatweer.dse.ui.activities.MainActivity;
import sy.tatweer.dse.ui.adapters.PerformanceAdapter;

public class PerformanceRecyclerFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "PerformanceRecyclerFragment_TAG";
    private static final String ARG_List = "list";
    private static final String ARG_POSITION = "position";

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private TextView mTvEmpty;

    private List<Performance> mPerformances;
    private int mPosition;

    /**
     * The list is stored as a Serializable in the arguments bundle, so every Performance must be
     * serializable for the framework to rebuild the fragment from these arguments.
     */
    public static PerformanceRecyclerFragment newInstance(ArrayList<Performance> performances, int position) {
        PerformanceRecyclerFragment fragment = new PerformanceRecyclerFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_List, performances);
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    public PerformanceRecyclerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // This is an unchecked cast back to ArrayList; mPosition falls back to 0 if no
            // position was stored.
            mPerformances = (ArrayList<Performance>) getArguments().getSerializable(ARG_List);
            mPosition = getArguments().getInt(ARG_POSITION);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_performance_recycler, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init(view);
        // Draws the list passed in; no network request is made until the user pulls to refresh.
        showData();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        VolleySingleton.getInstance().cancelPendingRequests(TAG);
    }

    private void init(View view) {
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mTvEmpty = view.findViewById(R.id.tv_empty);

        mSwipeRefreshLayout.setOnRefreshListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Adds a divider between rows that follows the layout manager's vertical orientation.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), linearLayoutManager.getOrientation());
        mRecyclerView.addItemDecoration(dividerItemDecoration);
    }

    private void loadData() {
        String path = WebConfiguration.getServer() + WebServiceParams.PERFORMANCE;
        // The request sends no parameters; one response holds all four lists, and each fragment
        // keeps only one of them.
        HashMap<String, String> params = new HashMap<>();

        DataLoader.loadJsonDataPostWithProgress(
                getActivity(),
                path,
                new PerformanceRecyclerHandler(),
                null,
                params,
                0,
                TAG
        );
    }

    /**
     * Every call builds a new PerformanceAdapter from the current list and the position, and that
     * is how a refresh replaces the rows. The empty text shows only when the list is empty.
     */
    private void showData() {
        if (mPerformances.isEmpty()) {
            mTvEmpty.setVisibility(View.VISIBLE);
        } else {
            mTvEmpty.setVisibility(View.GONE);
        }

        mRecyclerView.setAdapter(new PerformanceAdapter(getContext(), mPerformances, mPosition));
    }

    @Override
    public void onRefresh() {
        // Reloads the whole performance response and also has the activity reload its ticker under
        // this TAG.
        loadData();
        ((MainActivity) getActivity()).loadTicker(TAG);
    }

    private class PerformanceRecyclerHandler implements DataLoader.OnJsonDataLoadedListener {
        @Override
        public void onJsonDataLoadedSuccessfully(ServerResponse serverResponse) {
            // The spinner stops first, so it also ends when the response's position matches no
            // tab.
            mSwipeRefreshLayout.setRefreshing(false);

            Gson gson = new GsonBuilder().create();
            PerformanceResponse performanceResponse = gson.fromJson(serverResponse.getData().toString(), PerformanceResponse.class);

            // mPosition selects the list: with TAB_GAINERS the top gainers replace mPerformances,
            // and with TAB_LOSERS the top losers do. A position that matches none keeps the old
            // list, which showData then draws again.
            switch (mPosition) {
                case DataConstants.TAB_MOST_VALUE:
                    mPerformances = performanceResponse.getMost_active_by_value();
                    break;
                case DataConstants.TAB_MOST_VOLUME:
                    mPerformances = performanceResponse.getMost_active_by_volume();
                    break;
                case DataConstants.TAB_GAINERS:
                    mPerformances = performanceResponse.getTop_gainers();
                    break;
                case DataConstants.TAB_LOSERS:
                    mPerformances = performanceResponse.getTop_loser();
                    break;
                default:
                    break;
            }

            showData();
        }

        @Override
        public void onJsonDataLoadedWithError(int errorCode, String message) {
            // A failure leaves the current rows in place and only shows a toast; this branch shows
            // the server message, the failure branch below the error code.
            mSwipeRefreshLayout.setRefreshing(false);
            Utils.showToast(getActivity(), message);
        }

        @Override
        public void onJsonDataLoadingFailure(int errorCode) {
            mSwipeRefreshLayout.setRefreshing(false);
            Utils.showToast(getActivity(), errorCode);
        }
    }
}
