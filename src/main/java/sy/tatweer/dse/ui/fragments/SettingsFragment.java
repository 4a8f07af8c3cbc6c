/*
 * Shows the settings screen from an XML preference resource and turns two entries into server
 * calls: a confirmed "remove all notifications" action and a market-news switch. Both calls first
 * read the stored registration flag. If it is unset, a register request runs first, and its
 * success handler sets the flag and then sends the real request. Success handlers write the news
 * flag to the default shared preferences and set the switch, so the switch changes only after the
 * server answers. Choosing a language applies the locale and restarts MainActivity, and all
 * requests carry TAG so they can be cancelled together on detach.
 */
package sy.tatweer.dse.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.annotation.Nullable;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Locale;

import sy.tatweer.dse.MyApplication;
import sy.tatweer.dse.R;
import sy.tatweer.dse.data.SharedPreferencesManager;
import sy.tatweer.dse.helpers.ProgressDialog;
import sy.tatweer.dse.helpers.Utils;
import sy.tatweer.dse.models.ServerResponse;
import sy.tatweer.dse.network.DataLoader;
import sy.tatweer.dse.network.VolleySingleton;
import sy.tatweer.dse.network.WebConfiguration;
import sy.tatweer.dse.network.WebServiceParams;
import sy.tatweer.dse.ui.activities.MainActivity;

public class SettingsFragment extends PreferenceFragment {
    /**
     * Tag attached to every request this fragment sends, so that onDetach can cancel them all with
     * one call.
     */
    private static final String TAG = "SettingsFragment_TAG";

    private Preference mPreferenceAlerts;
    private SwitchPreference mPreferenceMarketNews;

    private SharedPreferencesManager mPreferencesManager;
    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any findPreference call below, because those keys are defined in this
        // resource.
        addPreferencesFromResource(R.xml.preference_settings);

        mPreferencesManager = new SharedPreferencesManager(getActivity());

        // The cast assumes the entry under this key is a ListPreference; if the key were absent,
        // findPreference would return null and the next line would throw.
        ListPreference languagePref = (ListPreference) findPreference(getString(R.string.key_language_2));
        languagePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // set app locale
                String locale = newValue.toString();
                // changeLang finishes the activity, but the listener still returns true so the
                // framework saves the new value.
                changeLang(locale);

                // Clears the factors cached on the application instance once the language changes.
                MyApplication.getInstance().setMFactors(null);

                return true;
            }
        });

        init();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops queued requests tagged TAG once the fragment leaves its activity; the handlers
        // below use getActivity() and the progress dialog.
        VolleySingleton.getInstance().cancelPendingRequests(TAG);
    }

    private void init() {
        mProgressDialog = new ProgressDialog(getActivity());
        mPreferenceAlerts = findPreference(getString(R.string.key_alerts));
        mPreferenceMarketNews = (SwitchPreference) findPreference(getString(R.string.key_news));

        // Below Lollipop the switch gets a separate title and summary.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mPreferenceMarketNews.setTitle(getString(R.string.settings_news_title_preLollipop));
            mPreferenceMarketNews.setSummary(getString(R.string.settings_news_summery_preLollipop));
        }

        mPreferenceAlerts.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both dialog buttons share this listener; only the positive button acts,
                        // and cancel just closes the dialog.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // An unregistered device registers first; RegisterForRemoveHandler
                            // then calls removeAllNotification.
                            if (mPreferencesManager.isRegistered()) {
                                removeAllNotification();
                            } else {
                                registerForRemove();
                            }
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.settings_remove_confirmation))
                        .setPositiveButton(getString(R.string.btn_remove), onClickListener)
                        .setNegativeButton(getString(R.string.btn_cancel), onClickListener);
                builder.show();
                // Returning false leaves the click to the preference's default handling.
                return false;
            }
        });

        mPreferenceMarketNews.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (mPreferencesManager.isRegistered()) {
                    enableMarketNews((Boolean) newValue);
                } else {
                    registerForMarketNews((Boolean) newValue);
                }
                // Returning false rejects the toggle, so the switch keeps its old state until
                // MarketNewsHandler sets it; on failure it stays unchanged.
                return false;
            }
        });
    }

    private void enableMarketNews(boolean value) {
        // When this is reached from RegisterForMarketNewsHandler, the dialog is already showing
        // from registerForMarketNews, so it is shown only if hidden.
        if (!mProgressDialog.isShowing())
            mProgressDialog.show();

        final String URL = WebConfiguration.getServer() + WebServiceParams.ENABLE_MARKET_NEWS_NOTIFICATIONS;
        // The requested value goes to the server, and MarketNewsHandler applies it locally only on
        // success.
        HashMap<String, String> hashMap = WebServiceParams.enableMarketNotification(getActivity(), value);

        DataLoader.loadJsonDataPostWithProgress(getActivity(), URL,

                new MarketNewsHandler(value), null, hashMap, Request.Method.POST, TAG);
    }

    /**
     * Asks the server to cancel every notification; RemoveHandler then turns the news switch off
     * locally.
     */
    private void removeAllNotification() {
        if (!mProgressDialog.isShowing())
            mProgressDialog.show();

        final String URL = WebConfiguration.getServer() + WebServiceParams.CANCEL_ALL_NOTIFICATIONS;
        HashMap<String, String> hashMap = WebServiceParams.getHashParams(getActivity());

        DataLoader.loadJsonDataPostWithProgress(getActivity(), URL,

                new RemoveHandler(), null, hashMap, Request.Method.POST, TAG);
    }

    private void registerForMarketNews(boolean value) {
        // Shown unconditionally; it stays open through the chained request, and that request's
        // handler dismisses it.
        mProgressDialog.show();

        final String URL = WebConfiguration.getServer() + WebServiceParams.REGISTER;
        HashMap<String, String> hashMap = WebServiceParams.getRegisterParams(getActivity(),
                mPreferencesManager.getToken());

        DataLoader.loadJsonDataPostWithProgress(getActivity(), URL,

                new RegisterForMarketNewsHandler(value), null, hashMap, Request.Method.POST, TAG);
    }

    private void registerForRemove() {
        mProgressDialog.show();

        final String URL = WebConfiguration.getServer() + WebServiceParams.REGISTER;
        HashMap<String, String> hashMap = WebServiceParams.getRegisterParams(getActivity(),
                mPreferencesManager.getToken());

        DataLoader.loadJsonDataPostWithProgress(getActivity(), URL,

                new RegisterForRemoveHandler(), null, hashMap, Request.Method.POST, TAG);
    }

    /**
     * Shared failure handling for all four requests: dismiss the dialog and toast the message.
     * Subclasses supply only the success path.
     */
    private abstract class GeneralHandler implements DataLoader.OnJsonDataLoadedListener {

        @Override
        public void onJsonDataLoadingFailure(int messageResId) {
            mProgressDialog.dismiss();
            Utils.showToast(getActivity(), messageResId);
        }

        @Override
        public void onJsonDataLoadedWithError(int statusCode, String errorMessage) {
            mProgressDialog.dismiss();
            Utils.showToast(getActivity(), errorMessage);
        }
    }

    private class RemoveHandler extends GeneralHandler {

        @Override
        public void onJsonDataLoadedSuccessfully(ServerResponse serverResponse) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Writes the switch's own key directly, because the change listener returned false and
            // the framework did not store it; setChecked then updates the visible switch.
            editor.putBoolean(getString(R.string.key_news), false);
            editor.commit();
            mPreferenceMarketNews.setChecked(false);

            mProgressDialog.dismiss();
        }
    }

    private class MarketNewsHandler extends GeneralHandler {

        /**
         * Value the user asked for, applied only after the server confirms.
         */
        boolean enable;

        MarketNewsHandler(boolean value) {
            enable = value;
        }

        @Override
        public void onJsonDataLoadedSuccessfully(ServerResponse serverResponse) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(getString(R.string.key_news), enable);
            editor.commit();
            mPreferenceMarketNews.setChecked(enable);

            mProgressDialog.dismiss();
        }
    }

    private class RegisterForRemoveHandler extends GeneralHandler {

        @Override
        public void onJsonDataLoadedSuccessfully(ServerResponse serverResponse) {
            // Marks the device as registered so later actions skip this step; the progress dialog
            // stays open for the chained call.
            mPreferencesManager.setRegistered(true);

            removeAllNotification();
        }
    }

    private class RegisterForMarketNewsHandler extends GeneralHandler {

        boolean newValue;

        RegisterForMarketNewsHandler(boolean value) {
            newValue = value;
        }

        @Override
        public void onJsonDataLoadedSuccessfully(ServerResponse serverResponse) {
            // Same chain as RegisterForRemoveHandler, continuing with the value the user
            // originally toggled.
            mPreferencesManager.setRegistered(true);

            enableMarketNews(newValue);
        }
    }


    /**
     * Saves the chosen language, updates the resource configuration when the language differs from
     * the current one, then restarts MainActivity.
     */
    public void changeLang(String lang) {
        mPreferencesManager.setLanguage(lang);

        Configuration config = getResources().getConfiguration();
        // lang2 is whatever getDisplayLanguage returns for the current configuration locale.
        String lang2 = config.locale.getDisplayLanguage();

        // With an empty choice, lang becomes lang2, so the check below is false and the
        // configuration is left unchanged; the activity still restarts.
        if(lang.equals(""))
            lang = lang2;

        if (!lang.equals("") && !lang2.equals(lang)) {
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            // The layout direction follows the new locale, so a right-to-left language mirrors the
            // layout.
            config.setLayoutDirection(new Locale(lang));
            config.setLocale(locale);
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }

        // CLEAR_TOP clears any activities above an existing MainActivity, and finishing this
        // activity rebuilds the screens with the new resources.
        Intent refresh = new Intent(getActivity().getApplicationContext(), MainActivity.class);
        refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(refresh);
        getActivity().finish();
    }
}
