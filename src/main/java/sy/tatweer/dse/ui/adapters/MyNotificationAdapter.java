/*
 * Shows a paged list of notifications in a RecyclerView, with an optional progress row at the end
 * while the next page loads. The progress footer is an empty NotificationItem appended to the same
 * list. The isLoadingAdded flag tells getItemViewType to treat the last index as that footer
 * rather than as content. Callers add pages with addAll, append and drop the footer around each
 * request, and clear everything with removeAll. Content rows get an icon and an optional
 * underlined action label chosen by notification type, and row taps go to the registered
 * ViewClickListener with the adapter position.
 */
package sy.tatweer.dse.ui.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sy.tatweer.dse.R;
import sy.tatweer.dse.helpers.DataConstants;
import sy.tatweer.dse.models.NotificationItem;

public class MyNotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the content items and, while loading, one placeholder item at the last index; it is
     * created in the constructor, so it is not null.
     */
    private List<NotificationItem> mNotifications;
    private ViewClickListener mClickListener;
    private LayoutInflater mInflater;
    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder.
     */
    private final int LOADING = 0;
    private final int ITEM = 1;
    /**
     * True only between addLoadingFooter and removeLoadingFooter or removeAll; while it is set,
     * the last list index is drawn as the progress row.
     */
    private boolean isLoadingAdded = false;

    /**
     * The listener may stay null, because ContentViewHolder.onClick checks for null before calling
     * it.
     */
    public void setMClickListener(ViewClickListener clickListener) {
        mClickListener = clickListener;
    }

    /**
     * constructor
     * @param context context of recycler view
     */
    public MyNotificationAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mNotifications = new ArrayList<>();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Footer rows get the progress layout, and every other view type gets the notification row
        // layout.
        if (viewType == LOADING) {
            View view = mInflater.inflate(R.layout.partial_content_progressbar, parent, false);
            viewHolder = new LoadingViewHolder(view);
        } else {
            View view = mInflater.inflate(R.layout.item_notification, parent, false);
            viewHolder = new ContentViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: ten notifications plus a footer make a size of 11, so position 10 returns
        // LOADING and positions 0 to 9 return ITEM; with the flag false, every position is ITEM.
        return (position == mNotifications.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Footer rows need no binding, since the progress bar is already made visible when their
        // holder is created.
        if (getItemViewType(position) == ITEM) {
            final NotificationItem item = getItem(position);
            final ContentViewHolder viewHolder = (ContentViewHolder) holder;
            viewHolder.mTvText.setText(item.getMsg());
            viewHolder.mTvDate.setText(item.getDate());
            if (item.getType().equals(DataConstants.NOTIFICATION_TYPE_COMPANY_NEWS)) {
                viewHolder.mIvIcon.setImageResource(R.drawable.ic_corporate_news);
                viewHolder.mTvView.setText(R.string.view_details);
                viewHolder.mTvView.setVisibility(View.VISIBLE);
            } else if (item.getType().equals(DataConstants.NOTIFICATION_TYPE_COMPANY_DISC)) {
                viewHolder.mIvIcon.setImageResource(R.drawable.ic_corporate_disclosures);
                // A disclosure offers the view-file label only when a file value exists; an empty
                // value or the literal text "null" hides the label.
                if (!TextUtils.isEmpty(item.getFile()) && !item.getFile().equals("null")) {
                    viewHolder.mTvView.setText(R.string.view_file);
                    viewHolder.mTvView.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the label's space in the layout, unlike GONE, so rows with
                    // and without the label keep the same shape.
                    viewHolder.mTvView.setVisibility(View.INVISIBLE);
                }
            } else if (item.getType().equals(DataConstants.NOTIFICATION_TYPE_MARKET_NEWS)) {
                viewHolder.mIvIcon.setImageResource(R.drawable.ic_market_news);
                viewHolder.mTvView.setText(R.string.view_details);
                viewHolder.mTvView.setVisibility(View.VISIBLE);
            } else if (item.getType().equals(DataConstants.NOTIFICATION_TYPE_STOCK)) {
                // Price-change notifications show no action label.
                viewHolder.mIvIcon.setImageResource(R.drawable.ic_price_change);
                viewHolder.mTvView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mNotifications.size();
    }

    /**
     * get specific notification item
     * @param position int
     * @return notification item
     */
    public NotificationItem getItem(int position) {
        return mNotifications.get(position);
    }

    /**
     * pagination support, add items to list
     * @param items data
     */
    public void addAll(List<NotificationItem> items) {
        // Appends without notifying the RecyclerView, so the caller must notify after adding. If a
        // footer is present, remove it first, because only the last index is read as the footer.
        mNotifications.addAll(items);
    }

    /**
     * pagination support, remove all
     */
    public void removeAll() {
        // Resets the footer flag together with the list; no change notification is sent here.
        isLoadingAdded = false;
        mNotifications.clear();
    }

    /**
     * pagination support, add loading footer
     */
    public void addLoadingFooter() {
        // The flag is set before notifying, so when RecyclerView asks for the type of the new last
        // position it gets LOADING.
        isLoadingAdded = true;
        mNotifications.add(new NotificationItem());
        notifyItemInserted(mNotifications.size() - 1);
    }

    /**
     * pagination support, remove loading footer
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;
        // Guards against an empty list; the flag is cleared even when there is nothing to remove.
        if (mNotifications.size() > 0) {
            int position = mNotifications.size() - 1;
            NotificationItem item = getItem(position);
            // Example: with size 11, the item at index 10 is removed and index 10 is reported as
            // removed, leaving the ten content items.
            if (item != null) {
                mNotifications.remove(position);
                notifyItemRemoved(position);
            }
        }

    }

    /**
     * loading view holder
     */
    class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
            // The progress bar is made visible once at creation, so binding a footer row needs no
            // further work.
            itemView.findViewById(R.id.pb_loading).setVisibility(View.VISIBLE);
        }
    }

    /**
     * content view holder
     */
    class ContentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ConstraintLayout root;
        TextView mTvText;
        TextView mTvDate;
        TextView mTvView;
        ImageView mIvIcon;

        ContentViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.rootView);
            mTvText = itemView.findViewById(R.id.tv_text);
            mTvDate = itemView.findViewById(R.id.tv_date);
            mTvView = itemView.findViewById(R.id.tv_view);
            mIvIcon = itemView.findViewById(R.id.iv_icon);
            // ORs the underline flag into the existing paint flags so the other flags are kept.
            mTvView.setPaintFlags(mTvView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            // The whole row is the click target, so the listener receives the root view, not the
            // action label.
            root.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the holder's current position, including pending changes,
            // or RecyclerView.NO_POSITION when the holder is no longer bound.
            if (mClickListener != null)  mClickListener.onViewClicked(view, getAdapterPosition());
        }
    }

    /**
     * ViewClickListener interface for notification recycler view
     */
    public interface ViewClickListener {
        void onViewClicked(View view, int position);
    }
}
