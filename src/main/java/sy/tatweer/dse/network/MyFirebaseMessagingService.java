/*
 * Turns incoming push data messages into system notifications and stores each new registration
 * token in shared preferences. The saved language decides whether the English or Arabic fields are
 * read. The "type" field picks what a tap opens: the news details screen, a disclosure document
 * URL in a viewer app, or the main screen. Stock messages are shown only inside a daily time
 * window, checked against the device clock shifted by the server offset that DataLoader saves.
 * Each notification gets a random id and a random pending-intent request code, so new ones add to
 * earlier ones rather than replace them.
 */
package sy.tatweer.dse.network;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Random;

import sy.tatweer.dse.R;
import sy.tatweer.dse.data.SharedPreferencesManager;
import sy.tatweer.dse.helpers.DataConstants;
import sy.tatweer.dse.helpers.DateFormater;
import sy.tatweer.dse.helpers.ExtrasConstants;
import sy.tatweer.dse.ui.activities.MainActivity;
import sy.tatweer.dse.ui.activities.NewsDetailsActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Values of the "type" data field. Any other value falls to the default branch, which opens
     * the main screen.
     */
    final String MARKET_NEWS = "1";
    final String COMPANY_NEWS = "2";
    final String DISCLOSURE = "3";
    final String STOCK = "4";
    /**
     * This field is assigned in onNewToken and checkDate; sendNotification uses its own local
     * instance.
     */
    SharedPreferencesManager sharedPreferencesManager;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        sharedPreferencesManager = new SharedPreferencesManager(this);
        sharedPreferencesManager.setToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the data payload produces a notification here; a message with an empty data map
        // shows nothing.
        if (remoteMessage.getData().size() > 0) {
            sendNotification(remoteMessage.getData());
        }

        remoteMessage.getNotification();
    }

    private void sendNotification(Map<String, String> data) {
        // true means the saved language equals the English value; any other saved value reads the
        // "_ar" fields.
        boolean language = false;
        String body = "";
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(this);
        if (sharedPreferencesManager.getLanguage().equals(getString(R.string.value_english))) {
            language = true;
        }
        String type = data.get("type");
        String title = "";
        if (language)
            title = data.get("msg_en");
        else
            title = data.get("msg_ar");
        Intent intent = null;
        // COMPANY_NEWS falls through into MARKET_NEWS, so both share the body and intent setup and
        // differ only in the NEWS_TYPE extra. The body is filled only for news; the other types
        // show a title with empty text.
        switch (type) {
            case COMPANY_NEWS:
            case MARKET_NEWS:
                if (language) {
                    body = data.get("desc_en");
                } else {
                    body = data.get("desc_ar");
                }
                intent = new Intent(this, NewsDetailsActivity.class);
                intent.putExtra(ExtrasConstants.NEWS_ID, data.get("id_news"));
                if (type.equals(COMPANY_NEWS))
                    intent.putExtra(ExtrasConstants.NEWS_TYPE, DataConstants.NEWS_TYPE_COMPANY);
                else
                    intent.putExtra(ExtrasConstants.NEWS_TYPE, DataConstants.NEWS_TYPE_MARKET);
                break;
            case DISCLOSURE:
                String URL;
                if (language) {
                    // The file name from the message is appended to the disclosure base path.
                    // ACTION_VIEW then opens the resulting URL in whatever app handles it.
                    URL = WebConfiguration.BASE_DISCLOSURES + data.get("file_en");
                } else {
                    URL = WebConfiguration.BASE_DISCLOSURES + data.get("file_ar");
                }
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(URL));
                break;
            case STOCK:
                intent = new Intent(this, MainActivity.class);
                intent.putExtra(ExtrasConstants.OPEN_NOTIFICATION, true);
                break;
            default:
                intent = new Intent(this, MainActivity.class);
                break;
        }
        // checkDate passes every type except STOCK, so only stock messages can be suppressed.
        if (checkDate(type)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // A random request code keeps each pending intent distinct. With one fixed code,
            // FLAG_UPDATE_CURRENT would overwrite the extras of a notification that is still
            // showing.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            String channelId = "DSE";
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist from Android O on. Creating a channel with an id that already exists
            // does not add a second one, so this runs on every message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, "DSE", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setContentTitle(title)
                            .setContentText(body)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri);
            getNotificationIcon(notificationBuilder);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setContentIntent(pendingIntent);
            // A random id makes notifications stack; only two equal random values would make one
            // replace the other.
            notificationManager.notify(new Random().nextInt(), notificationBuilder.build());
        }
    }

    /**
     * Sets the icons on the builder rather than returning one. From Lollipop it uses a transparent
     * small icon and the round launcher as the large icon; from O the round launcher is used for
     * both. Below Lollipop only the small icon is set.
     */
    private void getNotificationIcon(NotificationCompat.Builder notificationBuilder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(Color.TRANSPARENT);
            notificationBuilder.setSmallIcon(R.drawable.ic_launcher_transparent);
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_round_dse));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_round_dse);
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_round_dse));
            }
        } else
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_round_dse);
    }

    // Stock notifications are only shown between 11:00 and 14:00 server time
    private boolean checkDate(String type) {
        // Types other than STOCK are never time-limited.
        if (!type.equals(STOCK))
            return true;
        Calendar calendar = Calendar.getInstance();
        Date currentTime = calendar.getTime();
        String dateString = DateFormater.getStringDateFromMilliseconds(currentTime.getTime(), "yyyy-MM-dd");
        sharedPreferencesManager = new SharedPreferencesManager(this);
        // The bounds use today's date from the device clock plus fixed times, parsed by
        // DateFormater. Example: with an offset of +3600000 ms and a device time of 10:30, the
        // adjusted time is 11:30, which is inside the window.
        Long startStopAppearTime = DateFormater.getTimeInMilliSeconds(dateString + " 11:00:00", "yyyy-MM-dd HH:mm:ss");
        Long endStopAppearTime = DateFormater.getTimeInMilliSeconds(dateString + " 14:00:00", "yyyy-MM-dd HH:mm:ss");
        Long currentTimeMillis = currentTime.getTime() + sharedPreferencesManager.getTime_DIFFERENCES_SERVER_MOBILE();
        // Both bounds are excluded, so a time of exactly 11:00:00 or 14:00:00 is rejected.
        if (currentTimeMillis <= startStopAppearTime || currentTimeMillis >= endStopAppearTime)
            return false;
        return true;
    }
}
