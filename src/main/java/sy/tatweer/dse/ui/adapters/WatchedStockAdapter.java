/*
 * Feeds a RecyclerView with one row per watched stock, copying its symbol, bid, ask, last price,
 * volume and change percent into text views and colouring the percent by its sign. The adapter
 * keeps the very list it was given, so addItem and removeItem change that same list and then send
 * the matching insert or remove notice. Each row's remove button reports its current adapter
 * position to whatever RemoveClickListener was set through setmRemoveClickListener; the adapter
 * does not remove the row on its own.
 */
package sy.tatweer.dse.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sy.tatweer.dse.R;
import sy.tatweer.dse.models.WatchedStock;

public class WatchedStockAdapter extends RecyclerView.Adapter<WatchedStockAdapter.ViewHolder> {
    /**
     * Held by reference rather than copied, so adds and removes here also change the caller's
     * list.
     */
    private List<WatchedStock> mStocks;
    private LayoutInflater mInflater;
    /**
     * Kept for resolving the colours and arrow drawables while binding.
     */
    private Context mContext;
    private RemoveClickListener mRemoveClickListener;

    public WatchedStockAdapter(Context context, List<WatchedStock> stocks) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mStocks = stocks;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        return new ViewHolder(mInflater.inflate(R.layout.item_watched_stock, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final WatchedStock stock = getItem(position);

        holder.mTvSymbol.setText(stock.getSymbol());
        holder.mTvBestBid.setText(stock.getBest_bid());
        holder.mTvBestAsk.setText(stock.getBest_ask());
        holder.mTvLastTrade.setText(stock.getLast_price());
        holder.mTvVolume.setText(stock.getVolume_traded());
        holder.mTvPercent.setText(stock.getAverage_change_percent());

        // Commas are stripped before parsing, so "1,250.5" is read as 1250.5; the displayed text
        // keeps its commas.
        double percent = Double.parseDouble(stock.getAverage_change_percent().replace(",", ""));
        Drawable img = null;

        // A positive change shows turquoise with an up arrow and a negative one red with a down
        // arrow; a value of exactly zero, such as "0.00", falls through to dark blue with an equal
        // sign.
        if (percent > 0) {
            holder.mTvPercent.setTextColor(ContextCompat.getColor(mContext, R.color.turquoise));
            img = ContextCompat.getDrawable(mContext, R.drawable.ic_green_up_arrow);
        } else if (percent < 0) {
            holder.mTvPercent.setTextColor(ContextCompat.getColor(mContext, R.color.red));
            img = ContextCompat.getDrawable(mContext, R.drawable.ic_red_down_arrow);
        } else {
            holder.mTvPercent.setTextColor(ContextCompat.getColor(mContext, R.color.blue_dark));
            img = ContextCompat.getDrawable(mContext, R.drawable.ic_equal);
        }
        // The icon goes on the start edge, which is the right side in right-to-left layouts, at
        // the drawable's own size.
        holder.mTvPercent.setCompoundDrawablesRelativeWithIntrinsicBounds(img, null, null, null);
    }

    @Override
    public int getItemCount() {
        return mStocks.size();
    }

    public WatchedStock getItem(int position) {
        return mStocks.get(position);
    }

    public void addItem(WatchedStock stock){
        // Creates the list on the first add when the adapter was built with null.
        if (mStocks == null) {
            mStocks = new ArrayList<>();
        }
        mStocks.add(stock);
        // The new item is last, so its index is size minus one; the fourth item is announced at
        // position 3.
        notifyItemInserted(mStocks.size() - 1);
    }

    public void removeItem(int position) {
        mStocks.remove(position);
        // Only this one row is announced; the rows after it shift up by one.
        notifyItemRemoved(position);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mTvSymbol, mTvBestBid, mTvBestAsk, mTvLastTrade, mTvVolume, mTvPercent;
        ImageButton btnRemove;

        public ViewHolder(View view) {
            super(view);
            btnRemove = view.findViewById(R.id.btn_remove);
            mTvSymbol = view.findViewById(R.id.text_symbol);
            mTvBestBid = view.findViewById(R.id.text_bid);
            mTvBestAsk = view.findViewById(R.id.text_ask);
            mTvLastTrade = view.findViewById(R.id.text_traded_value);
            mTvVolume = view.findViewById(R.id.text_volume);
            mTvPercent = view.findViewById(R.id.text_percent);

            // The holder listens itself, so the position is read at click time rather than fixed
            // at bind time.
            btnRemove.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mRemoveClickListener != null) {
                // getAdapterPosition gives the row's current place after earlier inserts or
                // removals, and it can be NO_POSITION while the row is being removed.
                mRemoveClickListener.onRemoveClick(view, getAdapterPosition());
            }
        }
    }

    public void setmRemoveClickListener(RemoveClickListener clickListener) {
        this.mRemoveClickListener = clickListener;
    }

    public interface RemoveClickListener {
        void onRemoveClick(View view, int position);
    }
}
