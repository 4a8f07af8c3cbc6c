/*
 * Shows the exchange's contact details, loaded with a POST to the contact endpoint. loadData
 * switches to the progress view and sends the request under TAG. ContactHandler then parses the
 * reply with Gson and shows the data, or shows the error view, whose button calls loadData again.
 * showViews makes only the view for the given state visible, and onDestroy drops this screen's
 * pending requests by the same tag.
 */
package sy.tatweer.dse.ui.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import sy.tatweer.dse.R;
import sy.tatweer.dse.helpers.ViewMode;
import sy.tatweer.dse.models.AboutUs;
import sy.tatweer.dse.models.AboutUsResponse;
import sy.tatweer.dse.models.ServerResponse;
import sy.tatweer.dse.network.DataLoader;
import sy.tatweer.dse.network.VolleySingleton;
import sy.tatweer.dse.network.WebConfiguration;
import sy.tatweer.dse.network.WebServiceParams;

/**
 * Loads the exchange's contact details and shows them. The error button retries the load.
 */
public class AboutUsActivity extends ParentActivity implements View.OnClickListener {
    /**
     * Ties this screen's requests to the shared queue: loadData sends under it and onDestroy
     * cancels by it.
     */
    private final String TAG = "AboutUsActivity_TAG";

    private ContentLoadingProgressBar mPbLoading;
    private View mVData, mVErrorHolder;
    private TextView mTvError;
    private Button mBtnErrorAction;
    private TextView mTvAddress, mTvMobile, mTvPhone, mTvFax, mTvEmail, mTvWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.drawer_item_about));

        // init must run before loadData, because loadData and the handler use the views that init
        // finds.
        init();
        loadData();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_arrow_backward));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels only requests under this screen's TAG; requests from other screens keep running.
        VolleySingleton.getInstance().cancelPendingRequests(TAG);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void init() {
        mPbLoading = (ContentLoadingProgressBar) findViewById(R.id.pb_loading);
        mVData = findViewById(R.id.data);
        mVErrorHolder = findViewById(R.id.error_holder);
        mTvError = (TextView) findViewById(R.id.tv_error);
        mBtnErrorAction = (Button) findViewById(R.id.btn_error_action);
        mTvAddress = (TextView) findViewById(R.id.tv_address);
        mTvMobile = (TextView) findViewById(R.id.tv_mobile);
        mTvPhone = (TextView) findViewById(R.id.tv_phone);
        mTvFax = (TextView) findViewById(R.id.tv_fax);
        mTvEmail = (TextView) findViewById(R.id.tv_email);
        mTvWeb = (TextView) findViewById(R.id.tv_web);
        mBtnErrorAction.setOnClickListener(this);
    }

    /**
     * Each holder is visible only when the state matches it; for example, ViewMode.ERROR shows the
     * error holder and hides the progress bar and the data.
     */
    private void showViews(int state) {
        mPbLoading.setVisibility(state == ViewMode.PROGRESS ? View.VISIBLE : View.GONE);
        mVData.setVisibility(state == ViewMode.DATA ? View.VISIBLE : View.GONE);
        mVErrorHolder.setVisibility(state == ViewMode.ERROR ? View.VISIBLE : View.GONE);
    }

    private void showError(int code, String error) {
        mTvError.setText(error);
        mBtnErrorAction.setText(getString(R.string.error_action_retry));
        // The code is stored as the button's tag, but onClick checks only the view id, so every
        // error leads to the same reload.
        mBtnErrorAction.setTag(code);
        showViews(ViewMode.ERROR);
    }

    private void loadData() {
        showViews(ViewMode.PROGRESS);
        String url = WebConfiguration.getServer() + WebServiceParams.CONTACT;
        // The request carries an empty parameter map, and its outcome arrives through
        // ContactHandler's three callbacks.
        DataLoader.loadJsonDataPostWithProgress(this, url, new ContactHandler(), null,
                new HashMap<String, String>(), 1, TAG);
    }

    private void showData(AboutUs contact) {
        showViews(ViewMode.DATA);
        // A reply without a contact still shows the data view, with whatever text the fields
        // already held.
        if (contact == null) return;
        mTvAddress.setText(contact.getAddress());
        mTvMobile.setText(contact.getMobile());
        mTvPhone.setText(contact.getPhone());
        mTvFax.setText(contact.getFax());
        mTvEmail.setText(contact.getE_mail());
        mTvWeb.setText(contact.getWeb());
    }

    @Override
    public void onClick(View v) {
        // Only the error button is registered with this listener, in init.
        if (v.getId() == R.id.btn_error_action)
            loadData();
    }

    private class ContactHandler implements DataLoader.OnJsonDataLoadedListener {
        @Override
        public void onJsonDataLoadedSuccessfully(ServerResponse serverResponse) {
            Gson gson = new GsonBuilder().create();
            // getData() is turned back into a JSON string and parsed as AboutUsResponse, and the
            // contact inside it goes to showData.
            AboutUsResponse response = gson.fromJson(serverResponse.getData().toString(), AboutUsResponse.class);
            showData(response.getContact());
        }

        @Override
        public void onJsonDataLoadedWithError(int code, String message) {
            // The server answered with an error, so its own code and message are shown.
            showError(code, message);
        }

        @Override
        public void onJsonDataLoadingFailure(int messageId) {
            // The load itself failed and only a string resource id is given, so that id serves
            // both as the code and, once resolved, as the message text.
            showError(messageId, getString(messageId));
        }
    }
}
