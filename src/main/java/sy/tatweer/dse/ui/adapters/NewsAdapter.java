/*
 * Lists news items from a fixed array in a RecyclerView, in one of two looks chosen by the news
 * type given at construction. The type picks the row layout. It also decides whether the picture
 * comes from the item's image name or from its company logo. Either picture is loaded through
 * Volley's image loader from the server image base URL. Tapping a row opens NewsDetailsActivity
 * with the item's id and the same type.
 */
package sy.tatweer.dse.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import sy.tatweer.dse.R;
import sy.tatweer.dse.helpers.DataConstants;
import sy.tatweer.dse.helpers.ExtrasConstants;
import sy.tatweer.dse.models.News;
import sy.tatweer.dse.network.VolleySingleton;
import sy.tatweer.dse.network.WebConfiguration;
import sy.tatweer.dse.ui.activities.NewsDetailsActivity;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ItemViewHolder> {

    private News[] mNews;
    private String mType;
    private Context mContext;
    /**
     * Read once per adapter; image names and logos are appended directly to it, with no separator
     * added.
     */
    private String mBaseURL = WebConfiguration.getServerImages();

    public NewsAdapter(Context context, String type, News[] news) {
        mContext = context;
        mNews = news;
        mType = type;
    }

    @Override public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Market news uses its own layout; any other type falls back to the company news layout.
        if (mType.equals(DataConstants.NEWS_TYPE_MARKET)) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_market_news, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_company_news, parent, false);
        }
        return new ItemViewHolder(v);
    }

    @Override public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Declared final so the click listener below can capture the bound item.
        final News item = mNews[position];
        holder.mTvTitle.setText(item.getTitle());
        holder.mTvDate.setText(item.getDate_news());
        // Example: for market news, an image name of "a.jpg" loads mBaseURL + "a.jpg"; other types
        // load the logo path instead.
        if (mType.equals(DataConstants.NEWS_TYPE_MARKET)) {
            holder.mIvImage.setImageUrl(mBaseURL + item.getImg_name(), VolleySingleton.getInstance().getImageLoader());
        } else {
            holder.mIvImage.setImageUrl(mBaseURL + item.getLogo(), VolleySingleton.getInstance().getImageLoader());
        }

        // Each bind sets a new listener, so a recycled row opens the item it currently shows
        // rather than the one it showed before.
        holder.mVRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, NewsDetailsActivity.class);
                intent.putExtra(ExtrasConstants.NEWS_ID, item.getId_news());
                intent.putExtra(ExtrasConstants.NEWS_TYPE, mType);
                mContext.startActivity(intent);
            }
        });
    }

    @Override public int getItemCount() {
        return mNews.length;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private View mVRoot;
        private TextView mTvTitle;
        private TextView mTvDate;
        private NetworkImageView mIvImage;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mVRoot = itemView.findViewById(R.id.rootView);
            mTvTitle = itemView.findViewById(R.id.tv_title);
            mTvDate = itemView.findViewById(R.id.tv_date);
            mIvImage = itemView.findViewById(R.id.iv_image);
            // The same drawable is shown while the image loads and when the load fails.
            mIvImage.setDefaultImageResId(R.drawable.image_default_110_110);
            mIvImage.setErrorImageResId(R.drawable.image_default_110_110);
        }

    }
}
