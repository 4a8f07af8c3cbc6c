/*
 * Sends a message and a reply email address to the server's contact endpoint. When the add button
 * is clicked, checkInput checks the fields in order: email present, email well formed, message
 * present. The first failing field gets an error and focus, and typing in a field clears that
 * field's error. A valid form is posted with a progress dialog, and ContactUsHandler closes the
 * screen on success or shows a toast on error. Requests are tagged so that onDestroy cancels any
 * that are still pending.
 */
package sy.tatweer.dse.ui.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;

import java.util.HashMap;

import sy.tatweer.dse.R;
import sy.tatweer.dse.helpers.ProgressDialog;
import sy.tatweer.dse.helpers.Utils;
import sy.tatweer.dse.models.ServerResponse;
import sy.tatweer.dse.network.DataLoader;
import sy.tatweer.dse.network.VolleySingleton;
import sy.tatweer.dse.network.WebConfiguration;
import sy.tatweer.dse.network.WebServiceParams;

public class ContactUsActivity extends ParentActivity {

    private final String TAG = "ContactUsActivity_TAG";
    private TextInputLayout mMessageInputLayout;
    private TextInputLayout mEmailInputLayout;
    private EditText mEtMessage;
    private EditText mEtEmail;
    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        // The toolbar is set before init and onPostCreate, which call getSupportActionBar.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        init();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_arrow_backward));
        // The title is hidden, leaving only the up arrow on the toolbar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VolleySingleton.getInstance().cancelPendingRequests(TAG);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void init() {
        mProgress = new ProgressDialog(this);
        mMessageInputLayout = (TextInputLayout) findViewById(R.id.container);
        mEmailInputLayout = (TextInputLayout) findViewById(R.id.layout);
        mEtMessage = (EditText) findViewById(R.id.edit_query);
        mEtEmail = (EditText) findViewById(R.id.edit_email);
        // Each watcher acts only in onTextChanged, removing the field's error as soon as the user
        // edits it.
        mEtEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mEmailInputLayout.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEtMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mMessageInputLayout.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Only the add button is handled; clicks from any other view do nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add:
                if (!checkInput())
                    return;
                String url = WebConfiguration.getServer() + WebServiceParams.CONTACT_US;
                HashMap<String, String> params = WebServiceParams
                        .getContactUsParams(mEtEmail.getText().toString(), mEtMessage.getText().toString());

                // mProgress is handed to the loader with the request, and the result goes to
                // ContactUsHandler.
                DataLoader.loadJsonDataPostWithProgress(this, url, new ContactUsHandler(), mProgress,
                        params, Request.Method.POST, TAG);
                break;
        }
    }

    /**
     * Only the first failing check is reported. For example, with both fields empty, only the
     * email field shows an error and the message error appears on the next attempt.
     */
    private boolean checkInput() {
        if (TextUtils.isEmpty(mEtEmail.getText())) {
            mEmailInputLayout.setError(getString(R.string.error_required));
            mEmailInputLayout.requestFocus();
        } else if (!Patterns.EMAIL_ADDRESS.matcher(mEtEmail.getText().toString()).matches()) {
            mEmailInputLayout.setError(getString(R.string.contact_error_invalid_email));
            mEmailInputLayout.requestFocus();
        } else if (TextUtils.isEmpty(mEtMessage.getText())) {
            mMessageInputLayout.setError(getString(R.string.error_required));
            mMessageInputLayout.requestFocus();
        } else
            return true;
        return false;
    }

    private class ContactUsHandler implements DataLoader.OnJsonDataLoadedListener {
        @Override
        public void onJsonDataLoadedSuccessfully(ServerResponse response) {
            // A successful send closes the screen with no confirmation message.
            finish();
        }

        @Override
        public void onJsonDataLoadedWithError(int code, String errorString) {
            Utils.showToast(ContactUsActivity.this, errorString);
        }

        @Override
        public void onJsonDataLoadingFailure(int errorCode) {
            // The failure code goes straight to the int form of showToast, unlike the server error
            // text passed above.
            Utils.showToast(ContactUsActivity.this, errorCode);
        }
    }
}
