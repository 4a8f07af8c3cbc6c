/*
 * Holds the backend endpoint names and static builders for the form parameters sent with them.
 * Every builder that takes a Context adds a "hash" entry holding the Android ID, which is the only
 * device identity these parameters carry. Each call returns a new mutable map.
 */
package sy.tatweer.dse.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

public class WebServiceParams {

    /**
     * Endpoint path names for the API. INTERNATIONAL_INDICES differs: it is a complete page URL
     * that the dse.indices system property can override.
     */
    public static final String NEWS_LIST = "newslist";
    public static final String NEWS_DETAILS = "newsDetails";
    public static final String AVERAGE_PRICE = "average_price";
    public static final String REGISTER = "register_hash";
    public static final String ADD_TO_WATCHLIST = "add_to_subscription_list";
    public static final String REMOVE_FROM_WATCHLIST = "remove_from_subscription_list";
    public static final String GET_WATCHLIST = "my_subscription_list";
    public static final String GET_STOCKS_FACTORS = "market_codes";
    public static final String SUMMARY = "marketsummary";
    public static final String PERFORMANCE = "companyperformance";
    public static final String GET_STORED_NOTIFICATION = "get_store_mob_notification";
    public static final String GET_NOTIFICATIONS_SETTINGS = "my_notification_list";
    public static final String ADD_PRICE_NOTIFICATION = "add_to_notification_list";
    public static final String REMOVE_PRICE_NOTIFICATION = "remove_from_notification_list";
    public static final String ADD_COMPANY_NOTIFICATION = "notify_to_company";
    public static final String REMOVE_COMPANY_NOTIFICATION = "unnotify_to_company";
    public static final String CANCEL_ALL_NOTIFICATIONS = "unnotify_all";
    public static final String ENABLE_MARKET_NEWS_NOTIFICATIONS = "notify_to_news";
    public static final String CONTACT_US = "contactus";
    public static final String GET_DISCLOSURES = "issuer_disclosures";
    public static final String CONTACT = "contact";
    public static final String TICKER = "ticker";
    public static final String INTERNATIONAL_INDICES = System.getProperty("dse.indices", "https://www.mubasher.info/international-indices");

    public static Map<String, String> getNewsParams(String type_page) {
        Map<String, String> params = new HashMap<>();
        // Unlike the other builders, getNewsParams and getNewsDetailsParams return the Map
        // interface and are written to return null if building the map throws.
        try {
            params.put("newsType", type_page);
            return params;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Map<String, String> getNewsDetailsParams(String id_news, String type_page) {
        Map<String, String> params = new HashMap<>();
        try {
            params.put("newsId", id_news);
            params.put("newsType", type_page);
            return params;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static HashMap<String, String> getNotificationParams(Context context, int page) {
        HashMap<String, String> params = new HashMap<>();
        params.put("hash", getHash(context));
        // page is sent in decimal under "pos".
        params.put("pos", String.valueOf(page));
        return params;
    }

    public static HashMap<String, String> getHashParams(Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("hash", getHash(context));
        return params;
    }

    /**
     * addToWatchlist and removeFromWatchlist build identical maps; only the endpoint the caller
     * uses decides the action. The same holds for addCompanyNotification and
     * removeCompanyNotification.
     */
    public static HashMap<String, String> addToWatchlist(Context context, String id_company) {
        HashMap<String, String> params = new HashMap<>();
        params.put("hash", getHash(context));
        params.put("company_id", id_company);
        return params;
    }

    public static HashMap<String, String> removeFromWatchlist(Context context, String id_company) {
        HashMap<String, String> params = new HashMap<>();
        params.put("hash", getHash(context));
        params.put("company_id", id_company);
        return params;
    }

    /**
     * This map has no hash, so the disclosures page is not tied to the device.
     */
    public static HashMap<String, String> getDisclosuresPage(int page) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pos", String.valueOf(page));
        return params;
    }

    public static HashMap<String, String> getContactUsParams(String email, String message) {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("message", message);
        return params;
    }

    public static HashMap<String, String> getRegisterParams(Context context, String token) {
        HashMap<String, String> params = new HashMap<>();
        params.put("hash", getHash(context));
        // The push token is sent under "api_key", next to the device hash.
        params.put("api_key", token);
        return params;
    }

    /**
     * condition and value are passed through as given; this builder does no checking.
     */
    public static HashMap<String, String> addPriceNotification(Context context, String id_company, String id_factor, String condition, String value) {
        HashMap<String, String> params = new HashMap<>();
        params.put("hash", getHash(context));
        params.put("company_id", id_company);
        params.put("factor_id", id_factor);
        params.put("condition", condition);
        params.put("value", value);
        return params;
    }

    public static HashMap<String, String> removePriceNotification(Context context, String id_notification) {
        HashMap<String, String> params = new HashMap<>();
        params.put("hash", getHash(context));
        params.put("notification_id", id_notification);
        return params;
    }

    public static HashMap<String, String> addCompanyNotification(Context context, String id_company) {
        HashMap<String, String> params = new HashMap<>();
        params.put("hash", getHash(context));
        params.put("company_id", id_company);
        return params;
    }

    public static HashMap<String, String> removeCompanyNotification(Context context, String id_company) {
        HashMap<String, String> params = new HashMap<>();
        params.put("hash", getHash(context));
        params.put("company_id", id_company);
        return params;
    }

    /**
     * Sends only the index id, with no device hash.
     */
    public static HashMap<String, String> MarketSummeryParams(String id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("index_id", id);
        return params;
    }

    /**
     * The flag is inverted on the wire: enable true sends off=0, and false sends off=1.
     */
    public static HashMap<String, String> enableMarketNotification(Context context, boolean enable) {
        HashMap<String, String> params = new HashMap<>();
        params.put("hash", getHash(context));
        if (enable)
            params.put("off", "0");
        else
            params.put("off", "1");
        return params;
    }

    /**
     * The lint suppression covers reading a hardware identifier. From Android 8.0, ANDROID_ID
     * differs per app signing key and user, and it can change after a factory reset.
     */
    @SuppressLint("HardwareIds")
    private static String getHash(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
