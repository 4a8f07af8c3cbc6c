/*
 * Lists price alert settings, each showing a code, a factor, a comparison and a value, with a
 * remove button on each row. The comparison operator text is turned into a readable label from
 * string resources. Remove taps are only reported to the registered RemoveClickListener with the
 * row position. The list itself changes only when addItem or removeItem is called, each followed
 * by a matching insert or remove notification.
 */
package sy.tatweer.dse.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sy.tatweer.dse.R;
import sy.tatweer.dse.models.PriceSetting;

public class PriceSettingAdapter extends RecyclerView.Adapter<PriceSettingAdapter.ViewHolder> {

    /**
     * Supplied by the caller and changed in place by addItem and removeItem; it may start null,
     * which addItem handles.
     */
    private List<PriceSetting> mPriceSettings;
    private RemoveClickListener mRemoveClickListener;
    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * constructor
     * @param context context of recycler view
     */
    public PriceSettingAdapter(Context context, List<PriceSetting> symbols) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mPriceSettings = symbols;
    }

    /**
     * remove price setting click listener
     * @param removeClickListener RemoveClickListener
     */
    public void setMRemoveClickListener(RemoveClickListener removeClickListener) {
        mRemoveClickListener = removeClickListener;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_price_setting, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PriceSetting priceSetting = getItem(position);
        holder.mTvName.setText(priceSetting.getCode());
        holder.mTvFactor.setText(priceSetting.getFactor());
        holder.mTvValue.setText(priceSetting.getValue());

        // Only the five operators ">", ">=", "<", "<=" and "=" set the label; any other condition
        // leaves the label as it was.
        switch (priceSetting.getCondition()) {
            case ">":
                holder.mTvStandard.setText(mContext.getString(R.string.standard_greater));
                break;
            case ">=":
                holder.mTvStandard.setText(mContext.getString(R.string.standard_greater_equal));
                break;
            case "<":
                holder.mTvStandard.setText(mContext.getString(R.string.standard_less));
                break;
            case "<=":
                holder.mTvStandard.setText(mContext.getString(R.string.standard_less_equal));
                break;
            case "=":
                holder.mTvStandard.setText(mContext.getString(R.string.standard_equal));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mPriceSettings.size();
    }

    /**
     * get specific price setting item
     * @param position int
     * @return price setting item
     */
    public PriceSetting getItem(int position) {
        return mPriceSettings.get(position);
    }

    /**
     * add item to list
     * @param item PriceSetting
     */
    public void addItem(PriceSetting item) {
        // Creates the list on the first add when the constructor was given null.
        if (mPriceSettings == null) {
            mPriceSettings = new ArrayList<>();
        }
        mPriceSettings.add(item);
        // Example: adding to a list of three puts the item at index 3 and reports an insert at
        // position 3.
        notifyItemInserted(mPriceSettings.size()-1);
    }

    /**
     * remove item from list
     * @param position int
     */
    public void removeItem(int position) {
        // Later rows shift down by one, and notifyItemRemoved lets RecyclerView animate and
        // renumber them without rebinding the whole list.
        mPriceSettings.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * price setting row
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mTvName;
        TextView mTvFactor;
        TextView mTvStandard;
        TextView mTvValue;
        ImageButton mBtnRemove;

        public ViewHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.text_name);
            mTvFactor = itemView.findViewById(R.id.text);
            mTvStandard = itemView.findViewById(R.id.text_state);
            mTvValue = itemView.findViewById(R.id.text_traded_value);
            mBtnRemove = itemView.findViewById(R.id.btn_remove);
            // Only the remove button reports clicks; the rest of the row has no listener here.
            mBtnRemove.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is the holder's current position, or RecyclerView.NO_POSITION
            // when the holder is no longer bound.
            if (mRemoveClickListener != null)
                mRemoveClickListener.onRemoveClick(view, getAdapterPosition());
        }
    }

    /**
     * delete button click listener
     */
    public interface RemoveClickListener {
        void onRemoveClick(View view, int position);
    }
}
