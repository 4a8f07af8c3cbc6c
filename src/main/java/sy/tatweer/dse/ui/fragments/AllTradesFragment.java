/*
 * Bottom sheet listing the stored trades of one stock, titled with the stock's name. newInstance
 * puts the stock id and name into the arguments bundle, and onCreate reads them back.
 * onViewCreated then loads that id's trades from DatabaseHelper, and init binds them to a vertical
 * list through TradeAdapter.
 */
package sy.tatweer.dse.ui.fragments;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import sy.tatweer.dse.R;
import sy.tatweer.dse.database.DatabaseHelper;
import sy.tatweer.dse.database.Symbol;
import sy.tatweer.dse.ui.adapters.TradeAdapter;

public class AllTradesFragment extends BottomSheetDialogFragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mSymbolId;
    private String mSymbolName;
    private TextView mTvTitle;
    private RecyclerView mRvList;
    private List<Symbol> mSymbols;
    private TradeAdapter mAdapter;
    private DatabaseHelper db;

    public AllTradesFragment() {
        // Required empty public constructor
    }


    /**
     * param1 is the stock id used for the database query, and param2 is the name shown as the
     * title.
     */
    public static AllTradesFragment newInstance(String param1, String param2) {
        AllTradesFragment fragment = new AllTradesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are kept when the fragment is recreated, so the id and name are restored from
        // them rather than from fields.
        if (getArguments() != null) {
            mSymbolId = getArguments().getString(ARG_PARAM1);
            mSymbolName = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.bottom_sheet_all_trades, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        db = new DatabaseHelper(getActivity());

        // Loaded before init so the adapter is built with the rows already fetched; the query runs
        // during view creation on the main thread.
        mSymbols = db.getAllSymbolTrades(mSymbolId);

        init(view);
    }

    private void init(View view) {
        mTvTitle = view.findViewById(R.id.tv_all_trades);
        mTvTitle.setText(mSymbolName);
        mRvList = view.findViewById(R.id.rv_list);
        // LinearLayoutManager gives a vertical list by default.
        mRvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new TradeAdapter(getActivity(), mSymbols);
        mRvList.setAdapter(mAdapter);
        mRvList.setVisibility(View.VISIBLE);
    }
}
