/*
 * Stand-in for Firebase Cloud Messaging's message: a data map and an optional notification body,
 * made by the tests (which play FCM) and handed to FirebaseMessagingService.
 */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;
    private final Notification notification;

    /**
     * @param data             the message's data payload (null counts as empty)
     * @param notificationBody the notification's body, or null for a data-only message
     */
    public RemoteMessage(Map<String, String> data, String notificationBody) {
        this.data = data == null ? new HashMap<String, String>() : new HashMap<String, String>(data);
        this.notification = notificationBody == null ? null : new Notification(notificationBody);
    }

    public Map<String, String> getData() {
        return data;
    }

    /**
     * @return the notification part, or null when the message carries none
     */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
