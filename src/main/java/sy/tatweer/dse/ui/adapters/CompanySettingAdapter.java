/*
 * Binds a list of company settings to RecyclerView rows that each show a name, a logo and a remove
 * button. The adapter keeps the list it was given and changes it in place through addItem and
 * removeItem, sending the matching insert or remove notification so only that row updates. A tap
 * on a row's remove button goes, with the row's adapter position, to the listener set through
 * setMRemoveClickListener. The adapter never removes anything on a click itself, so the listener
 * decides whether to call removeItem.
 */
package sy.tatweer.dse.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import sy.tatweer.dse.R;
import sy.tatweer.dse.models.CompanySetting;
import sy.tatweer.dse.network.WebConfiguration;

public class CompanySettingAdapter extends RecyclerView.Adapter<CompanySettingAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private List<CompanySetting> mCompanySettings;
    private RemoveClickListener mRemoveClickListener;

    public interface RemoveClickListener {
        void onRemoveClick(View view, int position);
    }

    /**
     * The list may be null: getItemCount then reports zero and addItem creates a list on first
     * use, but getItem and removeItem need a non-null list.
     */
    public CompanySettingAdapter(Context context, List<CompanySetting> result) {
        this.mInflater = LayoutInflater.from(context);
        this.mCompanySettings = result;
    }

    public void setMRemoveClickListener(RemoveClickListener mRemoveClickListener) {
        this.mRemoveClickListener = mRemoveClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_company_setting, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CompanySetting companySetting = getItem(position);
        holder.mTvName.setText(companySetting.getName());
        // A logo that is empty or the literal text "null" counts as absent. Cancelling any pending
        // Picasso load first stops a request started for this view's previous item from replacing
        // the default image after recycling.
        if (TextUtils.isEmpty(companySetting.getLogo()) || companySetting.getLogo().equals("null")) {
            Picasso.get().cancelRequest(holder.mImageLogo);
            holder.mImageLogo.setImageResource(R.drawable.image_default_110_110);
        } else {
            Picasso.get()
                    .load(WebConfiguration.getServerImages() + companySetting.getLogo())
                    .placeholder(R.drawable.image_default_110_110)
                    .error(R.drawable.image_default_110_110)
                    .into(holder.mImageLogo);
        }
    }

    @Override
    public int getItemCount() {
        return mCompanySettings == null ? 0 : mCompanySettings.size();
    }

    public CompanySetting getItem(int position) {
        return mCompanySettings.get(position);
    }

    public void addItem(CompanySetting setting) {
        if (mCompanySettings == null)
            mCompanySettings = new ArrayList<>();
        this.mCompanySettings.add(setting);
        // The new item is appended, so with three items already present the insert is reported at
        // index 3.
        notifyItemInserted(mCompanySettings.size() - 1);
    }

    public void removeItem(int position) {
        mCompanySettings.remove(position);
        notifyItemRemoved(position);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView mTvName;
        ImageButton mBtnRemove;
        ImageView mImageLogo;

        public ViewHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.text_name);
            mBtnRemove = itemView.findViewById(R.id.btn_remove);
            mImageLogo = itemView.findViewById(R.id.imageView);
            mBtnRemove.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The listener is optional, and getAdapterPosition can be RecyclerView.NO_POSITION
            // (-1) if the row has no bound position when the click arrives.
            if (mRemoveClickListener != null) {
                mRemoveClickListener.onRemoveClick(view, getAdapterPosition());
            }
        }
    }
}
