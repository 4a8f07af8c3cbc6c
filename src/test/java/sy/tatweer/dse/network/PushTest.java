/*
 * Checks the messaging service. onNewToken stores the token, and onMessageReceived turns data
 * messages into notifications whose text follows the saved language and whose tap intent depends
 * on the "type" field. push() sets the language, feeds a RemoteMessage built from key/value pairs
 * to a fresh service, and returns only the notification that call added, by comparing the
 * notification manager's list before and after. opens() reads the intent saved in a notification's
 * PendingIntent through its shadow, so tests can inspect or launch it.
 */
package sy.tatweer.dse.network;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sy.tatweer.dse.AppTest;
import sy.tatweer.dse.R;
import sy.tatweer.dse.data.SharedPreferencesManager;
import sy.tatweer.dse.ui.activities.MainActivity;
import sy.tatweer.dse.ui.activities.NewsDetailsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: push tokens and the notifications that data messages show. */
public class PushTest extends AppTest {

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Notification push(String language, String... pairs) {
        new SharedPreferencesManager(app).setLanguage(language);
        Map<String, String> data = new HashMap<>();
        // pairs alternate keys and values and must hold an even count.
        for (int i = 0; i < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        List<Notification> before = posted();
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        List<Notification> added = posted();
        added.removeAll(before);
        // Returns null when the message posted nothing, as for a stock message outside the allowed
        // hours.
        return added.isEmpty() ? null : added.get(0);
    }

    private static Intent opens(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    /** The notification a stock message shows when the device's clock plus the stored server
     *  difference reads the given time of today, or null. */
    private Notification stockAt(int hour, int minute, int second) {
        // Sets the time of day on today's device clock, then stores its distance from now. For
        // example, 12:00 asked for at 09:30 stores +9,000,000 ms, so device time plus the
        // difference reads 12:00.
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, second);
        at.set(Calendar.MILLISECOND, 0);
        new SharedPreferencesManager(app).setTime_DIFFERENCES_SERVER_MOBILE(at.getTimeInMillis() - System.currentTimeMillis());
        return push("en", "type", "4", "msg_en", "BQAS: Last price 1,040.00 > 1000", "msg_ar", "BQAS");
    }

    @Test
    public void newTokenIsStored() {
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-42");
        assertEquals("token-42", new SharedPreferencesManager(app).getToken());
    }

    @Test
    public void newsMessagesShowInTheSavedLanguageAndOpenTheNews() {
        Notification market = push("en", "type", "1", "id_news", "1", "msg_en", "Session extended",
                "msg_ar", "تمديد الجلسة", "desc_en", "Thirty minutes more", "desc_ar", "ثلاثون دقيقة");
        assertEquals("Session extended", title(market));
        assertEquals("Thirty minutes more", market.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Launching the saved intent loads the news from the test server, which proves the id
        // reached the details screen.
        NewsDetailsActivity details = Robolectric.buildActivity(NewsDetailsActivity.class, opens(market)).setup().get();
        waitFor(() -> shown(details, R.id.data));
        assertEquals("Trading session extended for the year-end",
                ((TextView) details.findViewById(R.id.tv_title)).getText().toString());

        Notification company = push("ar", "type", "2", "id_news", "11", "msg_en", "Two branches",
                "msg_ar", "فرعان جديدان", "desc_en", "", "desc_ar", "");
        // With Arabic saved, the title comes from msg_ar even though msg_en is also sent.
        assertEquals("فرعان جديدان", title(company));
        assertEquals("11", opens(company).getStringExtra("news_id"));
        // Type 2 opens the news details with the news type "Company".
        assertEquals("Company", opens(company).getStringExtra("news_type"));
    }

    @Test
    public void disclosureMessageOpensItsFile() {
        Notification disclosure = push("en", "type", "3", "msg_en", "Annual report", "msg_ar", "التقرير السنوي",
                "file_en", "bqas-2025-annual.pdf", "file_ar", "bqas-2025-annual-ar.pdf");
        assertEquals(Intent.ACTION_VIEW, opens(disclosure).getAction());
        // With English saved, a type 3 message opens file_en under BASE_DISCLOSURES as a view
        // intent.
        assertEquals(WebConfiguration.BASE_DISCLOSURES + "bqas-2025-annual.pdf", opens(disclosure).getDataString());
    }

    @Test
    public void stockMessageOpensMyNotificationsOnlyInsideTheServerWindow() {
        Intent opened = opens(stockAt(12, 0, 0));
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // Inside the window, the tap opens the main screen with the flag that shows the user's
        // notifications.
        assertTrue(opened.getBooleanExtra("open_notification", false));

        // The edges are pinned to a few seconds: 11:00:02 and 13:59:57 post a notification, while
        // 10:59:58 and 14:00:00 do not.
        assertNotNull(stockAt(11, 0, 2));
        assertNotNull(stockAt(13, 59, 57));
        assertNull(stockAt(10, 59, 58));
        assertNull(stockAt(14, 0, 0));
        assertNull(stockAt(8, 0, 0));
        assertNull(stockAt(16, 30, 0));
    }
}
