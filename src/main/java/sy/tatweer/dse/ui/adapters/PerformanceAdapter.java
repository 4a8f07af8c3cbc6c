/*
 * Shows rows of traded symbols with a logo, symbol, average price and change percent, plus either
 * traded volume or traded value. Which figure appears is fixed at construction by the given tab
 * position. The volume tab constant selects volume, and any other value selects traded value. The
 * change percent is parsed to a number whose sign sets the text color and leading arrow icon.
 * Logos load with Picasso from the server image base URL, with a default image as the fallback.
 */
package sy.tatweer.dse.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import sy.tatweer.dse.R;
import sy.tatweer.dse.helpers.DataConstants;
import sy.tatweer.dse.models.Performance;
import sy.tatweer.dse.network.WebConfiguration;

public class PerformanceAdapter extends RecyclerView.Adapter<PerformanceAdapter.ViewHolder> {

    private List<Performance> mPerformances;
    private LayoutInflater mInflater;
    /**
     * Compared with DataConstants.TAB_MOST_VOLUME in onBindViewHolder; any other value shows
     * traded value.
     */
    private int mPosition; // 1 Trading Volume, otherwise Trading Value
    private Context mContext;

    /**
     * constructor
     * @param context context of recycler view
     */
    public PerformanceAdapter(Context context, List<Performance> performances, int position) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mPerformances = performances;
        mPosition = position;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_performance, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Performance item = getItem(position);
        // A logo that is empty or the literal text "null" counts as missing.
        if (!TextUtils.isEmpty(item.getLogo()) && !item.getLogo().equals("null")) {
            Picasso.get()
                    .load(WebConfiguration.getServerImages() + item.getLogo())
                    .placeholder(R.drawable.image_default_110_110)
                    .error(R.drawable.image_default_110_110)
                    .into(holder.imageView);
        } else {
            // Cancelling any pending Picasso load for this recycled view stops an earlier row's
            // logo from arriving after the default image is set.
            Picasso.get().cancelRequest(holder.imageView);
            holder.imageView.setImageResource(R.drawable.image_default_110_110);
        }
        holder.mTvSymbol.setText(item.getSymbol());
        holder.mTvPercent.setText(item.getAverage_change_percent());
        holder.mTvPrice.setText(item.getAverage_price());
        Drawable upDownArrow;
        // The figure and its label change together, so a row never shows volume under the value
        // label.
        if (mPosition == DataConstants.TAB_MOST_VOLUME) {
            holder.mTvContent.setText(item.getVolume_traded());
            holder.mTvLabel.setText(mContext.getString(R.string.label_traded_volume));
        } else {
            holder.mTvContent.setText(item.getValue_traded());
            holder.mTvLabel.setText(mContext.getString(R.string.label_traded_value));
        }
        // Commas are stripped before parsing, so "1,234.50" becomes 1234.5; the text must be
        // numeric after that, or parseDouble throws NumberFormatException.
        double percent = Double.parseDouble(item.getAverage_change_percent().replace(",", ""));
        // Example: 2.5 gives turquoise text with an up arrow, -0.75 gives red text with a down
        // arrow, and 0 gives dark blue text with the equal icon.
        if (percent > 0) {
            holder.mTvPercent.setTextColor(ContextCompat.getColor(mContext, R.color.turquoise));
            upDownArrow = ContextCompat.getDrawable(mContext, R.drawable.ic_green_up_arrow);
        } else if (percent < 0) {
            holder.mTvPercent.setTextColor(ContextCompat.getColor(mContext, R.color.red));
            upDownArrow = ContextCompat.getDrawable(mContext, R.drawable.ic_red_down_arrow);
        } else {
            holder.mTvPercent.setTextColor(ContextCompat.getColor(mContext, R.color.blue_dark));
            upDownArrow = ContextCompat.getDrawable(mContext, R.drawable.ic_equal);
        }
        // The relative variant puts the arrow at the start edge, which follows the layout
        // direction: left in left-to-right layouts and right in right-to-left ones.
        holder.mTvPercent.setCompoundDrawablesRelativeWithIntrinsicBounds(
                upDownArrow, null, null, null);
    }

    @Override
    public int getItemCount() {
        return mPerformances.size();
    }

    /**
     * get selected item
     * @param position index
     * @return Performance
     */
    public Performance getItem(int position) {
        return mPerformances.get(position);
    }

    /**
     * recycler view row
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView mTvSymbol;
        private TextView mTvPercent;
        private TextView mTvPrice;
        private TextView mTvLabel;
        private TextView mTvContent;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            mTvSymbol = itemView.findViewById(R.id.text_symbol);
            // The label and figure views are the text and text2 views of the row layout.
            mTvLabel = itemView.findViewById(R.id.text);
            mTvContent = itemView.findViewById(R.id.text2);
            mTvPercent = itemView.findViewById(R.id.text_percent);
            mTvPrice = itemView.findViewById(R.id.text_price);
        }
    }
}
