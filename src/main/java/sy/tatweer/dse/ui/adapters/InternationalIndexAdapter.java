/*
 * Binds international market indices to rows that show a name, last value, change, change
 * percentage and country. During binding, a country name from the model is replaced by a localized
 * string resource when it matches one of a fixed set of names. The status field picks the colour
 * and arrow icon for the percentage. Apart from that country replacement, the adapter only reads
 * from the list it receives.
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
import android.widget.TextView;

import java.util.List;

import sy.tatweer.dse.R;
import sy.tatweer.dse.models.InternationalIndex;

public class InternationalIndexAdapter extends RecyclerView.Adapter<InternationalIndexAdapter.ViewHolder> {

    /**
     * Kept for resolving strings, colours and drawables while binding.
     */
    private Context context;
    private LayoutInflater mInflater;
    private List<InternationalIndex> indices;

    public InternationalIndexAdapter(Context context, List<InternationalIndex> indices) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.indices = indices;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_international_index, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        InternationalIndex index = getItem(position);
        holder.mTvIndexName.setText(index.getName());
        holder.mTvLastValue.setText(index.getValue());
        holder.mTvPercent.setText(index.getChangePercentage());
        holder.mTvChange.setText(index.getChange());
        // The switch writes the localized name back into the model with setCountry, so the change
        // persists in the shared list and a later bind of the same item sees the replaced value. A
        // country outside these thirteen cases is shown unchanged. getCountry must not return
        // null, because a switch on a null string throws NullPointerException.
        switch (index.getCountry()) {
            case "الكويت":
                index.setCountry(context.getString(R.string.country_kuwait));
                break;
            case "مصر":
                index.setCountry(context.getString(R.string.country_egypt));
                break;
            case "السعودية":
                index.setCountry(context.getString(R.string.country_saudi));
                break;
            case "الإمارات":
                index.setCountry(context.getString(R.string.country_emirates));
                break;
            case "الأردن":
                index.setCountry(context.getString(R.string.country_jordan));
                break;
            case "البحرين":
                index.setCountry(context.getString(R.string.country_bahrain));
                break;
            case "قطر":
                index.setCountry(context.getString(R.string.country_qatar));
                break;
            case "عُمان":
                index.setCountry(context.getString(R.string.country_oman));
                break;
            case "المغرب":
                index.setCountry(context.getString(R.string.country_morocco));
                break;
            case "تونس":
                index.setCountry(context.getString(R.string.country_tunisia));
                break;
            case "العراق":
                index.setCountry(context.getString(R.string.country_iraq));
                break;
            case "فلسطين":
                index.setCountry(context.getString(R.string.country_palestine));
                break;
            case "الولايات المتحدة":
                index.setCountry(context.getString(R.string.country_us));
                break;
        }
        holder.mTvRegion.setText(index.getCountry());

        Drawable arrow;
        // "up" gives turquoise text with a green up arrow, and "down" gives red text with a red
        // down arrow. Any other status gets the primary text colour with an equal icon. getStatus
        // must also be non-null, for the same reason as the country switch.
        switch (index.getStatus()) {
            case "up":
                holder.mTvPercent.setTextColor(ContextCompat.getColor(context, R.color.turquoise));
                arrow = ContextCompat.getDrawable(context, R.drawable.ic_green_up_arrow);
                break;
            case "down":
                holder.mTvPercent.setTextColor(ContextCompat.getColor(context, R.color.red));
                arrow = ContextCompat.getDrawable(context, R.drawable.ic_red_down_arrow);
                break;
            default:
                holder.mTvPercent.setTextColor(ContextCompat.getColor(context, R.color.color_text_primary));
                arrow = ContextCompat.getDrawable(context, R.drawable.ic_equal);
        }
        // The icon is placed at the start edge, which is the right side in a right-to-left layout.
        // Colour and icon are set on every bind, so recycled rows never keep a previous row's
        // styling.
        holder.mTvPercent.setCompoundDrawablesRelativeWithIntrinsicBounds(arrow, null, null, null);
    }

    @Override
    public int getItemCount() {
        return indices.size();
    }

    public InternationalIndex getItem(int position) {
        return indices.get(position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTvRegion, mTvIndexName, mTvLastValue, mTvPercent, mTvChange;

        public ViewHolder(View itemView) {
            super(itemView);
            mTvRegion = itemView.findViewById(R.id.text_region);
            mTvIndexName = itemView.findViewById(R.id.text_name);
            // The last value is shown in the view with id text_traded_value.
            mTvLastValue = itemView.findViewById(R.id.text_traded_value);
            mTvPercent = itemView.findViewById(R.id.text_percent);
            mTvChange = itemView.findViewById(R.id.text_change);
        }
    }
}
