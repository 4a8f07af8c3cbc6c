// Stand-in for the push service's RemoteMessage: a pushed message handed in by a test or the host;
// not the real library.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A pushed message: its data map and, when it has one, its notification part. */
public class RemoteMessage {

    private final Map<String, String> mData;
    private final Notification mNotification;

    /** A data message, without a notification part. */
    public RemoteMessage(Map<String, String> data) {
        this(data, null);
    }

    /** A message with the given data (null for none) and notification part (null for none). */
    public RemoteMessage(Map<String, String> data, Notification notification) {
        mData = Collections.unmodifiableMap(data != null
                ? new HashMap<>(data) : new HashMap<String, String>());
        mNotification = notification;
    }

    /** The data entries; empty, not null, when the message has none. */
    public Map<String, String> getData() {
        return mData;
    }

    /** The notification part, or null when the message has none. */
    public Notification getNotification() {
        return mNotification;
    }

    /** The notification part of a message: a title and a body. */
    public static class Notification {

        private final String mTitle;
        private final String mBody;

        public Notification(String title, String body) {
            mTitle = title;
            mBody = body;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getBody() {
            return mBody;
        }
    }
}
