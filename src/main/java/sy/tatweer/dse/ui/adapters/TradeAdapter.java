/*
 * Lists recorded trades, one row per Symbol entry, showing whether each trade was a sale or a
 * purchase along with its quantity, price, commission and timestamp. Rows have no click handling,
 * and the list given to the constructor is used as it is.
 */
package sy.tatweer.dse.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import sy.tatweer.dse.R;
import sy.tatweer.dse.database.Symbol;
import sy.tatweer.dse.helpers.DataConstants;

public class TradeAdapter extends RecyclerView.Adapter<TradeAdapter.ItemViewHolder> {

    /**
     * Shared with the caller, so changes to it appear only after the caller notifies the adapter.
     */
    private List<Symbol> mSymbols;
    private Context mContext;

    public TradeAdapter(Context context, List<Symbol> symbols) {
        mContext = context;
        mSymbols = symbols;
    }

    @Override public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_trade, parent, false);
        return new ItemViewHolder(v);
    }

    @Override public void onBindViewHolder(ItemViewHolder holder, int position) {
        Symbol item = mSymbols.get(position);
        // Only the sell operation type shows the sell label; every other type, including unknown
        // ones, shows buy.
        if (item.getType().equals(DataConstants.OPERATION_TYPE_SELL)) {
            holder.mTvType.setText(R.string.sell);
        } else {
            holder.mTvType.setText(R.string.buy);
        }
        // toString gives each value's default text form, with no grouping or rounding applied.
        holder.mTvQuantity.setText(item.getQuantity().toString());
        holder.mTvPrice.setText(item.getPrice().toString());
        holder.mTvCommission.setText(item.getCommission().toString());
        // The timestamp is shown as stored, without formatting.
        holder.mTvDate.setText(item.getTimestamp());
    }

    @Override public int getItemCount() {
        return mSymbols.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private View mVRoot;
        private TextView mTvType;
        private TextView mTvQuantity;
        private TextView mTvPrice;
        private TextView mTvCommission;
        private TextView mTvDate;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mTvType = itemView.findViewById(R.id.tv_type);
            mTvQuantity = itemView.findViewById(R.id.tv_quantity);
            mTvPrice = itemView.findViewById(R.id.tv_price);
            mTvCommission = itemView.findViewById(R.id.tv_commission);
            mTvDate = itemView.findViewById(R.id.tv_date);
        }

    }
}
