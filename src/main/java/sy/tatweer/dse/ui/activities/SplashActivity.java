/*
 * Runs at launch to register the device with the server and decide where the app goes next. It
 * asks Firebase for the instance ID token, stores it when available, and sends the register
 * request with that token or an empty one if the lookup failed. The response routes the user to a
 * version dialog, the maintenance screen, a forced-update dialog or MainActivity, while any
 * request error or failure goes straight to MainActivity. Requests share one tag so onDestroy can
 * cancel them.
 */
package sy.tatweer.dse.ui.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import sy.tatweer.dse.R;
import sy.tatweer.dse.data.SharedPreferencesManager;
import sy.tatweer.dse.models.PingResponse;
import sy.tatweer.dse.models.ServerResponse;
import sy.tatweer.dse.network.DataLoader;
import sy.tatweer.dse.network.VolleySingleton;
import sy.tatweer.dse.network.WebConfiguration;
import sy.tatweer.dse.network.WebServiceParams;

public class SplashActivity extends ParentActivity {
    private static final String TAG = "SplashActivity_TAG";

    private SharedPreferencesManager mPreferencesManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from Lollipop, so older devices keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        init();
    }

    private void init() {
        mPreferencesManager = new SharedPreferencesManager(this);

        // Registration waits on the asynchronous token lookup; both the success and failure
        // branches send the register request, so startup always proceeds to a server response.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        String url = WebConfiguration.getServer() + WebServiceParams.REGISTER;
                        HashMap<String, String> map;
                        if (!task.isSuccessful()) {
                            // Register without a token
                            map = WebServiceParams.getRegisterParams(SplashActivity.this, "");
                            DataLoader.loadJsonDataPostWithProgress(SplashActivity.this, url,
                                    new RegisterHandler(), null, map,
                                    1, TAG);
                            return;
                        }
                        // The token is saved so later registrations, such as the one from the
                        // prices settings screen, reuse it.
                        mPreferencesManager.setToken(task.getResult().getToken());
                        map = WebServiceParams.getRegisterParams(SplashActivity.this, task.getResult().getToken());
                        DataLoader.loadJsonDataPostWithProgress(SplashActivity.this, url,
                                new RegisterHandler(), null, map,
                                1, TAG);
                    }
                });
    }

    /**
     * Finishing the splash keeps back navigation from MainActivity from returning here.
     */
    private void continueToApp() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VolleySingleton.getInstance().cancelPendingRequests(TAG);
    }

    /**
     * Any successful response marks the device registered, before the version and maintenance
     * checks. A false version status shows the server's message and ends the app on OK; otherwise
     * the ping data decides: maintenance mode 1 opens the maintenance screen, force update 1 shows
     * the update dialog, and anything else continues to MainActivity.
     */
    private class RegisterHandler implements DataLoader.OnJsonDataLoadedListener {
        @Override
        public void onJsonDataLoadedSuccessfully(ServerResponse data) {
            // mark user as registered
            mPreferencesManager.setRegistered(true);


            if (!data.isVersion_status()) /* version is not found */ {
                showDialogVersionNotFound(SplashActivity.this,
                        data.getMessage());
            } else {
                Gson gson = new GsonBuilder().create();
                PingResponse pingResponse = gson.fromJson(data.getData().toString(), PingResponse.class);
                if (pingResponse.getPingModel().getMaintenance_mode() == 1) {

                    startActivity(new Intent(SplashActivity.this, MaintenanceActivity.class));
                    finish();
                } else {
                    if (pingResponse.getPingModel().getForce_update() == 1/*force update*/) {
                        displayForceUpdateDialog();
                    } else {
                        continueToApp();
                    }
                }
            }


        }

        /**
         * Errors do not block startup; the app opens as normal and the registered flag stays
         * unset, so the settings screen registers later.
         */
        @Override
        public void onJsonDataLoadedWithError(int errorCode, String error) {
            continueToApp();
        }

        @Override
        public void onJsonDataLoadingFailure(int messageId) {
            continueToApp();
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch, so the user must pick a button;
     * both end the splash without opening MainActivity.
     */
    private void displayForceUpdateDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();

        View view = getLayoutInflater().inflate(R.layout.dialog_error, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.dialog_force_update_title));
        dialog.setCustomTitle(view);
        dialog.setCancelable(false);

        dialog.setMessage(getString(R.string.dialog_force_update_message));

        // update button
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.btn_update),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String appPackageName = getPackageName();
                        // Tries the store app's market URI first and falls back to the web store
                        // page when no activity can handle it.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        finish();
                    }
                });


        // cancel button
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });


        // Button colours are set in onShow because the dialog's buttons exist only once it is
        // shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setTextColor(getResources().getColor(R.color.read));
                dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setTextColor(getResources().getColor(R.color.read));
            }
        });
        dialog.show();
    }

    /**
     * Shown when the server does not accept the app version; it is not cancelable, and OK finishes
     * the splash without continuing into the app.
     */
    private void showDialogVersionNotFound(Activity activity, String msg) {
        new android.app.AlertDialog.Builder(activity)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.dialog_error_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        }).show();
    }
}
