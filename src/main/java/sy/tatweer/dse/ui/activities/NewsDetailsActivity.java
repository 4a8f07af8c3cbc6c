/*
 * Shows one news item identified by the id and type passed in the launching intent. onCreate binds
 * the views and starts a POST request for the item. The success handler parses the response data
 * into a News object with Gson and fills in the title, date, HTML description and image. Failures
 * show an error panel whose button retries. showViews switches between three mutually exclusive
 * panels (progress, data and error), and the news type decides which image field is loaded.
 */
package sy.tatweer.dse.ui.activities;

import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;

import sy.tatweer.dse.R;
import sy.tatweer.dse.helpers.DataConstants;
import sy.tatweer.dse.helpers.ExtrasConstants;
import sy.tatweer.dse.helpers.ViewMode;
import sy.tatweer.dse.models.News;
import sy.tatweer.dse.models.ServerResponse;
import sy.tatweer.dse.network.DataLoader;
import sy.tatweer.dse.network.VolleySingleton;
import sy.tatweer.dse.network.WebConfiguration;
import sy.tatweer.dse.network.WebServiceParams;

public class NewsDetailsActivity extends ParentActivity implements View.OnClickListener{
    String TAG = "NewsDetailsActivity_TAG";
    private String mNewsId,mType;
    private News mNews;

    private ContentLoadingProgressBar mPbLoading;
    private View mVData, mVErrorHolder;
    private TextView mTvError;
    private Button mBtnErrorAction;

    // Views
    private TextView mTvTitle, mTvDescription, mTvDate;
    private NetworkImageView mIvImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        // Set a Toolbar to replace the ActionBar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Both extras are required: getExtras() returns null when the intent has no extras, and
        // mType is later used with equals.
        mNewsId = getIntent().getExtras().getString(ExtrasConstants.NEWS_ID);
        mType = getIntent().getExtras().getString(ExtrasConstants.NEWS_TYPE);

        // init must come first, because the request handlers write into the views it binds.
        init();
        loadData(true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Done in onPostCreate, after onCreate has installed the toolbar as the action bar, so
        // getSupportActionBar is not null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_arrow_backward));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow simply finishes this screen instead of navigating to a parent
        // activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void init(){

        // Loading views
        mPbLoading = (ContentLoadingProgressBar) findViewById(R.id.pb_loading);

        // Views holders
        mVData = findViewById(R.id.data);
        mVErrorHolder = findViewById(R.id.error_holder);

        // Error Views
        mTvError = (TextView) findViewById(R.id.tv_error);
        mBtnErrorAction = (Button) findViewById(R.id.btn_error_action);

        mTvTitle = (TextView) findViewById(R.id.tv_title);

        mTvDescription = (TextView) findViewById(R.id.tv_description);
        mTvDate = (TextView) findViewById(R.id.tv_date);
        mIvImage = (NetworkImageView) findViewById(R.id.iv_image);
        // The same placeholder is shown while the image loads and when loading fails.
        mIvImage.setDefaultImageResId(R.drawable.image_default_198_268);
        mIvImage.setErrorImageResId(R.drawable.image_default_198_268);

        // On Click Listeners
        mBtnErrorAction.setOnClickListener(this);

        // Setup Views
        mPbLoading.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(this, R.color.colorPrimary),
                PorterDuff.Mode.SRC_IN);
    }

    private void showViews(int state) {

        // Avoid NullPointerException
        if (mPbLoading == null || mVData == null || mVErrorHolder == null) return;

        // Any state other than the three listed leaves the visibility unchanged.
        switch (state) {
            case ViewMode.PROGRESS:
                mPbLoading.setVisibility(View.VISIBLE);
                mVData.setVisibility(View.GONE);
                mVErrorHolder.setVisibility(View.GONE);
                break;

            case ViewMode.DATA:
                mPbLoading.setVisibility(View.GONE);
                mVData.setVisibility(View.VISIBLE);
                mVErrorHolder.setVisibility(View.GONE);
                break;

            case ViewMode.ERROR:
                mPbLoading.setVisibility(View.GONE);
                mVData.setVisibility(View.GONE);
                mVErrorHolder.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void showError(int code, String error, String actionName) {
        mTvError.setText(error);
        mBtnErrorAction.setText(actionName);
        // Stores the code as the button's tag; onClick does not read it and always reloads.
        mBtnErrorAction.setTag(code);
        showViews(ViewMode.ERROR);
    }

    private void loadData(boolean showProgress) {
        // With false, the current panel stays visible during the refresh; both callers shown pass
        // true.
        if (showProgress)
            showViews(ViewMode.PROGRESS);

        String url = WebConfiguration.getServer() + WebServiceParams.NEWS_DETAILS;
        Map<String, String> params = WebServiceParams.getNewsDetailsParams(mNewsId,mType);

        DataLoader.loadJsonDataPostWithProgress(
                this, url, new GetDetailsHandler(), null, params, 1, TAG);
    }

    private class GetDetailsHandler implements DataLoader.OnJsonDataLoadedListener {
        @Override
        public void onJsonDataLoadedSuccessfully(ServerResponse serverResponse) {
            Gson gson = new GsonBuilder().create();
            // Gson parses the data member again from its JSON text, matching JSON keys to News
            // field names.
            News news = gson.fromJson(serverResponse.getData().toString(), News.class);
            showData(news);
        }

        @Override
        public void onJsonDataLoadedWithError(int code, String error) {
            showError(code, error, getString(R.string.error_action_retry));
        }

        @Override
        public void onJsonDataLoadingFailure(int code) {
            // Here the failure code is used as a string resource id for the message, so every
            // failure code passed in must name an existing string resource.
            showError(code, getString(code), getString(R.string.error_action_retry));
        }
    }

    private void showData(News news) {
        this.mNews = news;
        // The data panel is shown even for a null item, in which case the views keep whatever they
        // displayed before.
        showViews(ViewMode.DATA);
        if (mNews == null) return;

        //Update data
        mTvTitle.setText(mNews.getTitle());

        mTvDate.setText(mNews.getDate_news());

        // API 24 and later use the flags overload of fromHtml; older versions only have the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_COMPACT: block elements are separated by single line breaks
            mTvDescription.setText(Html.fromHtml(mNews.getDescription(), Html.FROM_HTML_MODE_COMPACT|Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH));
        } else {
            mTvDescription.setText(Html.fromHtml(mNews.getDescription()));
        }

        // this is used to enable the anchor tag clickable
        mTvDescription.setMovementMethod(LinkMovementMethod.getInstance());

        // Market news loads the item's image name and other types load its logo; either is
        // appended to the image server base URL.
        if(mType.equals(DataConstants.NEWS_TYPE_MARKET))
        {
            mIvImage.setImageUrl(WebConfiguration.getServerImages() + mNews.getImg_name(),
                    VolleySingleton.getInstance().getImageLoader());
        }else{
            mIvImage.setImageUrl(WebConfiguration.getServerImages() + mNews.getLogo(),
                    VolleySingleton.getInstance().getImageLoader());
        }

        if(mType.equals(DataConstants.NEWS_TYPE_MARKET))
        {
            mIvImage.setImageUrl(WebConfiguration.getServerImages() + mNews.getImg_name(),
                    VolleySingleton.getInstance().getImageLoader());
        }else{
            mIvImage.setImageUrl(WebConfiguration.getServerImages() + mNews.getLogo(),
                    VolleySingleton.getInstance().getImageLoader());
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The error button is the only registered click source, and it reloads with the progress
        // panel.
        if (id == R.id.btn_error_action) {
            loadData(true);
        }
    }
}
