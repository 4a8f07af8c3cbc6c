/*
 * Drives an animated expandable list of portfolio holdings. Each group row shows a symbol name
 * with an arrow and expands into exactly one detail row for the same holding. Group and child both
 * resolve to the SymbolListItem at the group position, so the detail row reads quantity, today's
 * value, cost, sell price and gain or loss figures from the object the header shows. Decimal
 * figures go through FormatDecimalNumber.formatBigDecimalWithoutRounding before display. The
 * detail row's browse-all link opens an AllTradesFragment dialog for that symbol.
 */
package sy.tatweer.dse.ui.adapters;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import sy.tatweer.dse.R;
import sy.tatweer.dse.helpers.FormatDecimalNumber;
import sy.tatweer.dse.models.SymbolListItem;
import sy.tatweer.dse.ui.fragments.AllTradesFragment;
import sy.tatweer.dse.ui.widgets.AnimatedExpandableListView;

public class ExpandablePortfolioSymbolAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    private List<SymbolListItem> mSymbols;
    private Context mContext;
    private AnimatedExpandableListView mExpandableListView;

    public ExpandablePortfolioSymbolAdapter(Context context, List<SymbolListItem> symbols,
                                            AnimatedExpandableListView expandableListView) {
        this.mContext = context;
        this.mSymbols = symbols;
        this.mExpandableListView = expandableListView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is ignored because each group has a single child, which is the group's own
        // item.
        return mSymbols.get(groupPosition);
    }

    @Override
    public View getRealChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final SymbolListItem symbolListItem = (SymbolListItem) getChild(groupPosition, childPosition);

        // Rows are inflated without a parent and reused when a convertView is supplied. No holder
        // is cached, so the views are looked up on every call.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mContext.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_portfolio_details, null);
        }

        TextView tvQuantity = convertView.findViewById(R.id.tv_quantity);
        TextView tvTodayValue = convertView.findViewById(R.id.tv_today_value);
        TextView tvUnrealizedGainPercentage = convertView.findViewById(R.id.tv_unrealized_gain_percentage);
        TextView tvNetOutcome = convertView.findViewById(R.id.tv_net_outcome);
        TextView tvCost = convertView.findViewById(R.id.tv_cost);
        TextView tvUnrealizedGainLoss = convertView.findViewById(R.id.tv_unrealized_gian_loss);
        TextView tvSellPrice = convertView.findViewById(R.id.tv_sell_price);
        TextView tvRealizedGainLoss = convertView.findViewById(R.id.tv_realized_gain_loss);
        TextView tvBrowseAll = convertView.findViewById(R.id.tv_browse_all);

        // getQuantity must return a non-null value, since its toString result is shown directly.
        tvQuantity.setText(symbolListItem.getQuantity().toString());
        tvTodayValue.setText(FormatDecimalNumber.formatBigDecimalWithoutRounding(symbolListItem.getTodayValue()));
        tvUnrealizedGainPercentage.setText(FormatDecimalNumber.formatBigDecimalWithoutRounding(symbolListItem.getUnrealizedGainLossPercentage()));
        tvNetOutcome.setText(FormatDecimalNumber.formatBigDecimalWithoutRounding(symbolListItem.getNetOutcome()));
        tvCost.setText(FormatDecimalNumber.formatBigDecimalWithoutRounding(symbolListItem.getCost()));
        tvUnrealizedGainLoss.setText(FormatDecimalNumber.formatBigDecimalWithoutRounding(symbolListItem.getUnrealizedGainLoss()));
        tvSellPrice.setText(FormatDecimalNumber.formatBigDecimalWithoutRounding(symbolListItem.getSellPrice()));
        tvRealizedGainLoss.setText(FormatDecimalNumber.formatBigDecimalWithoutRounding(symbolListItem.getRealizedGainLoss()));

        // The listener is replaced on every bind, so a recycled row opens trades for the item it
        // currently shows and not for the one it was first built for.
        tvBrowseAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllTradesFragment allTradesFragment = AllTradesFragment.newInstance(symbolListItem.getSymbolId(), symbolListItem.getSymbolName());
                // The cast throws ClassCastException unless the context given to the constructor
                // is a FragmentActivity.
                allTradesFragment.show(((FragmentActivity)mContext).getSupportFragmentManager(), "Dialog");
            }
        });
        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // There is always one child per group: the detail row.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mSymbols.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mSymbols.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids equal positions, so reordering or changing mSymbols changes which item an id refers
        // to.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        SymbolListItem symbol = (SymbolListItem) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) mContext.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.item_portfolio, null);
        }

        TextView tvSymbol = convertView.findViewById(R.id.tv_symbol);
        ImageView ivArrow = convertView.findViewById(R.id.iv_arrow);

        tvSymbol.setText(symbol.getSymbolName());

        // The arrow follows the expanded state: ic_arrow_bottom when open and ic_arrow_blue when
        // closed.
        if (isExpanded) {
            ivArrow.setImageResource(R.drawable.ic_arrow_bottom);
        } else {
            ivArrow.setImageResource(R.drawable.ic_arrow_blue);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
