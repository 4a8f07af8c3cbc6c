// Stand-in for the push service's FirebaseMessagingService; not the real library.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service an app extends to hear of push tokens and messages. Nothing is pushed here: a test
 * or the host calls {@link #onNewToken} and {@link #onMessageReceived} on the app's service. The
 * base methods do nothing.
 */
public class FirebaseMessagingService extends Service {

    /** Called with a new push token for this install. */
    public void onNewToken(String token) {
    }

    /** Called with each message pushed to this install. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
