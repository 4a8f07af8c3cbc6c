/*
 * Reads and writes app settings in two SharedPreferences stores. One is a private file named
 * "dse", held open through mPreferences and one shared mEditor. The other is the default
 * preferences, used only for the language, under a key taken from a string resource. Every setter
 * commits synchronously before returning. When a key was never written, getters return null for
 * commission rate, "" for token and language, false for registered and 0 for the time difference.
 */
package sy.tatweer.dse.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import sy.tatweer.dse.R;

public class SharedPreferencesManager {

    public static final String PREF_TOKEN = "sy.tatweer.dse.key_token";
    public static final String PREF_COMMISSION_RATE = "sy.tatweer.dse.key_commission_rate";
    public static final String PREF_REGISTERED = "sy.tatweer.dse.key_registered";
    public static final String PREF_Time_DIFFERENCES_SERVER_MOBILE = "sy.tatweer.dse.time_difference_server_mobile";
    private static final String PREF_NAME = "dse";
    /**
     * Opened once in the constructor. Every setter except setLanguage reuses this one editor and
     * commits after each put.
     */
    SharedPreferences mPreferences;
    SharedPreferences.Editor mEditor;
    Context _context;
    // shared pref mode
    int PRIVATE_MODE = 0;

    public SharedPreferencesManager(Context context) {
        this._context = context;
        mPreferences = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        mEditor = mPreferences.edit();
    }

    /**
     * Clears only the "dse" file; the language stored in the default preferences survives.
     */
    public static void clearPreferences(Context _context) {
        //##### clear shared preferences ######
        _context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Stored in the default preferences, not the "dse" file, under R.string.key_language_2;
     * setLanguage and getLanguage must resolve the same resource.
     */
    public void setLanguage(String language) {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(_context).edit();

        editor.putString(_context.getString(R.string.key_language_2), language);

        editor.commit();
    }

    public String getLanguage() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(_context);

        return prefs.getString(
                _context.getString(R.string.key_language_2), "");
    }


    public void setCommissionRate(String str) {
        mEditor.putString(PREF_COMMISSION_RATE, str);
        mEditor.commit();
    }

    public String getCommissionRate() {
        // Returns null when unset, unlike getToken, which returns "".
        return mPreferences.getString(PREF_COMMISSION_RATE, null);
    }


    public void setRegistered(boolean isRegistered) {
        mEditor.putBoolean(PREF_REGISTERED, isRegistered);
        mEditor.commit();
    }

    public boolean isRegistered() {
        return mPreferences.getBoolean(PREF_REGISTERED, false);
    }

    public void setToken(String token) {
        mEditor.putString(PREF_TOKEN, token);
        mEditor.commit();
    }

    public String getToken() {
        return mPreferences.getString(PREF_TOKEN, "");
    }

    public void setTime_DIFFERENCES_SERVER_MOBILE(long time_difference_server_mobile) {
        mEditor.putLong(PREF_Time_DIFFERENCES_SERVER_MOBILE, time_difference_server_mobile);
        mEditor.commit();
    }

    /**
     * Returns 0 before any write, meaning no offset.
     */
    public long getTime_DIFFERENCES_SERVER_MOBILE() {
        return mPreferences.getLong(PREF_Time_DIFFERENCES_SERVER_MOBILE, 0);
    }
}
