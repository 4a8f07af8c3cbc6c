/*
 * Sends one Volley string request and reports the result to an OnJsonDataLoadedListener. An
 * optional progress dialog is shown before the request and dismissed in both the response path and
 * the error path. A response body is parsed with Gson into a ServerResponse. A false status goes
 * to the error callback. A true status goes to the success callback and also stores the
 * server-minus-device clock offset in shared preferences. Volley failures are turned into a string
 * resource id for the failure callback. Every request sends language, platform and version
 * headers, uses a 59-second timeout with no retries, and is queued under the caller's tag.
 */
package sy.tatweer.dse.network;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import sy.tatweer.dse.R;
import sy.tatweer.dse.data.SharedPreferencesManager;
import sy.tatweer.dse.helpers.ProgressDialog;
import sy.tatweer.dse.helpers.Utils;
import sy.tatweer.dse.models.ServerResponse;

public class DataLoader {

    /**
     * When a listener is given, each request ends in one of these callbacks, with one exception:
     * if the body cannot be parsed, no callback runs and an error dialog is shown instead.
     */
    public interface OnJsonDataLoadedListener {

        void onJsonDataLoadedSuccessfully(ServerResponse networkResponse);

        void onJsonDataLoadedWithError(int code, String message);

        /**
         * errorCode is a string resource id such as R.string.error_server, not an HTTP status
         * code.
         */
        void onJsonDataLoadingFailure(int errorCode);
    }

    private final static int TIMEOUT_MS = 59000;
    private final static int NUM_RETRIES = 0;

    /**
     * request_method is a Volley Request.Method constant. params becomes the form body through
     * getParams, and Volley only sends it for methods that have a body, such as POST.
     */
    public static void loadJsonDataPostWithProgress(final Activity activity, final String url,
                                                    final OnJsonDataLoadedListener listener, final ProgressDialog progress,
                                                    final Map<String, String> params, int request_method, String tag) {
        if (progress != null)
            Utils.showProgress(progress);
        StringRequest jsonObjRequest = new StringRequest(request_method, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (progress != null)
                            Utils.dismissProgress(progress);
                        if (listener != null) {
                            Gson gson = new GsonBuilder().create();
                            ServerResponse networkResponse = null;
                            // A parse exception is printed and swallowed, so a malformed body
                            // leaves networkResponse null and falls through to the parse-error
                            // dialog below.
                            try {
                                networkResponse = gson.fromJson(response, ServerResponse.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (networkResponse != null) {
                                if (!networkResponse.isStatus())
                                    listener.onJsonDataLoadedWithError(networkResponse.getCode(), networkResponse.getMessage());
                                else if (networkResponse.isStatus()) {
                                    // A toast appears only when the message has real text; the
                                    // literal text "null" counts as no message.
                                    if (networkResponse.getMessage() != null && !networkResponse.getMessage().isEmpty() && !networkResponse.getMessage().equals("null")) {
                                        Utils.showToast(activity.getApplicationContext(), networkResponse.getMessage());
                                    }
                                    listener.onJsonDataLoadedSuccessfully(networkResponse);
                                    Calendar calendar = Calendar.getInstance();
                                    Date d = calendar.getTime();
                                    // Server time is in seconds and device time in milliseconds,
                                    // so the server value is scaled by 1000. Example: server 1000
                                    // s and device 999500 ms give an offset of +500 ms, which
                                    // checkDate in MyFirebaseMessagingService later adds to the
                                    // device clock. The offset is saved after the success callback
                                    // has returned.
                                    Long differences = (networkResponse.getTime() * 1000L) - d.getTime();
                                    SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(activity);
                                    sharedPreferencesManager.setTime_DIFFERENCES_SERVER_MOBILE(differences);
                                }
                            } else
                                Utils.showDialog(activity, R.string.error_parse);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progress != null)
                    Utils.dismissProgress(progress);
                if (listener != null) {
                    int code_error;
                    // Only ServerError and ParseError get their own messages. Timeouts, no
                    // connection, auth failures, other network errors and any unknown error all
                    // map to R.string.error_connection.
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        code_error = R.string.error_connection;
                    } else if (error instanceof AuthFailureError) {
                        code_error = R.string.error_connection;
                    } else if (error instanceof ServerError) {
                        code_error = R.string.error_server;
                    } else if (error instanceof NetworkError) {
                        code_error = R.string.error_connection;
                    } else if (error instanceof ParseError) {
                        code_error = R.string.error_parse;
                    } else {
                        code_error = R.string.error_connection;
                    }
                    listener.onJsonDataLoadingFailure(code_error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are rebuilt each time Volley asks for them, so the language currently
                // saved in preferences is the one sent.
                HashMap<String, String> headers = new HashMap<>();
                SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(activity);
                headers.put("lang", sharedPreferencesManager.getLanguage());
                headers.put("app", "ANDROID");
                headers.put("version", String.valueOf(2));
                return headers;
            }

            //Changing priority of request
            @Override
            public Priority getPriority() {
                return Priority.NORMAL;
            }
        };
        //Set timeout to handle slow response
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                //timeout 59 sec
                TIMEOUT_MS,
                //No retry when timeout expires
                NUM_RETRIES,
                //Default back off multiplier
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        // Nothing is sent before this line; the request only starts once it is in the shared queue
        // under the given tag.
        VolleySingleton.getInstance().addToRequestQueue(jsonObjRequest, tag);
    }
}
