/*
 * String keys shared between callers, for a news id, a news type and opening a notification.
 */
package sy.tatweer.dse.helpers;

public class ExtrasConstants {
    public static final String NEWS_ID = "news_id";
    public static final String NEWS_TYPE = "news_type";
    public static final String OPEN_NOTIFICATION = "open_notification";
}
