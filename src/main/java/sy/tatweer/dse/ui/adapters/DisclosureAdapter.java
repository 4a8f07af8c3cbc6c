/*
 * Shows a paged list of disclosures, each with a name, company, date, logo and view button, and
 * can append a spinner row while the next page loads. The spinner footer is a blank Disclosure
 * added to the same list. The isLoadingAdded flag tells getItemViewType to draw the last position
 * as the spinner instead of content. A page load needs the order addLoadingFooter,
 * removeLoadingFooter, then addAll, so that the blank footer is the last element whenever the flag
 * is set. addAll and removeAll send no change notification, so the caller has to refresh the
 * RecyclerView after them.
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
import sy.tatweer.dse.models.Disclosure;
import sy.tatweer.dse.network.WebConfiguration;

public class DisclosureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater mInflater;
    private List<Disclosure> mDisclosures;
    private ViewClickListener mClickListener;

    private final int LOADING = 0;
    private final int ITEM = 1;

    /**
     * True only between addLoadingFooter and the next removeLoadingFooter or removeAll.
     */
    private boolean isLoadingAdded = false;

    public DisclosureAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.mDisclosures = new ArrayList<>();
    }

    public void setMClickListener(ViewClickListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == LOADING) {
            View view = mInflater.inflate(R.layout.partial_content_progressbar, parent, false);
            viewHolder = new LoadingViewHolder(view);
        } else {
            View view = mInflater.inflate(R.layout.item_disclosure, parent, false);
            viewHolder = new ContentViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be the footer. With four real items plus the footer, the size
        // is 5, so position 4 is LOADING and positions 0 to 3 are ITEM.
        return (position == mDisclosures.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        // Loading rows need no binding, because their spinner is made visible when the holder is
        // created.
        if (viewType == ITEM) {
            Disclosure disclosure = getItem(position);
            ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
            contentViewHolder.mTvName.setText(disclosure.getName());
            contentViewHolder.mTvCompany.setText(disclosure.getCompany_name());
            contentViewHolder.mTvDate.setText(disclosure.getDate());

            // The view button is made invisible rather than gone when there is no file, so the row
            // keeps its layout. A file value that is empty or the literal "null" counts as
            // missing.
            if (TextUtils.isEmpty(disclosure.getFile()) || disclosure.getFile().equals("null")) {
                contentViewHolder.mBtnView.setVisibility(View.INVISIBLE);
            } else {
                contentViewHolder.mBtnView.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(disclosure.getLogo()) || disclosure.getLogo().equals("null")) {
                // Cancelling first keeps an earlier Picasso load for a recycled row from
                // overwriting the default image.
                Picasso.get().cancelRequest(contentViewHolder.mImageView);
                contentViewHolder.mImageView.setImageResource(R.drawable.image_default_110_110);
            } else {
                Picasso.get()
                        .load(WebConfiguration.getServerImages() + disclosure.getLogo())
                        .placeholder(R.drawable.image_default_110_110)
                        .error(R.drawable.image_default_110_110)
                        .into(contentViewHolder.mImageView);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDisclosures.size();
    }

    class ContentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView mTvName, mTvCompany, mTvDate;
        ImageButton mBtnView;
        ImageView mImageView;

        ContentViewHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.text_name);
            mBtnView = itemView.findViewById(R.id.btn_view);
            mImageView = itemView.findViewById(R.id.imageView);
            mTvCompany = itemView.findViewById(R.id.text_company);
            mTvDate = itemView.findViewById(R.id.text_date);
            mBtnView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The click listener is optional, and the position can be RecyclerView.NO_POSITION
            // (-1) if the row has left the adapter.
            if (mClickListener != null) {
                mClickListener.onViewClicked(view, getAdapterPosition());
            }
        }
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.pb_loading).setVisibility(View.VISIBLE);
        }
    }

    public Disclosure getItem(int position) {
        return mDisclosures.get(position);
    }

    public void addAll(List<Disclosure> disclosures) {
        this.mDisclosures.addAll(disclosures);
    }

    public interface ViewClickListener {
        void onViewClicked(View view, int position);
    }

    /**
     * Helpers - Pagination
     */
    public void removeAll() {
        isLoadingAdded = false;
        mDisclosures.clear();
    }

    public void addLoadingFooter() {
        isLoadingAdded = true;
        // The placeholder carries no data and is never bound as content, since getItemViewType
        // routes it to the loading holder.
        mDisclosures.add(new Disclosure());
        notifyItemInserted(mDisclosures.size() - 1);
    }

    public void removeLoadingFooter() {
        isLoadingAdded = false;
        // The last element is removed whenever the list is non-empty and that element is non-null,
        // whether or not it is the footer, so this call should only follow addLoadingFooter.
        if (mDisclosures.size() > 0) {
            int position = mDisclosures.size() - 1;
            if (getItem(position) != null) {
                mDisclosures.remove(position);
                notifyItemRemoved(position);
            }
        }
    }
}
