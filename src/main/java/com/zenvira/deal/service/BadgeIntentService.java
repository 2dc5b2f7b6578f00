/*
 * Sets the launcher icon badge from the "badgeCount" extra of each queued intent. It uses
 * ShortcutBadger to attach the count to a notification with empty title and text, then posts that
 * notification. IntentService handles the intents one at a time on its worker thread. Each call
 * cancels the badge notification posted before and posts the new one under the next id, so each
 * count replaces the previous one while this instance lives.
 */
package com.zenvira.deal.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.zenvira.deal.R;

import me.leolin.shortcutbadger.ShortcutBadger;

public class BadgeIntentService extends IntentService {

    private int notificationId = 0;
    private NotificationManager mNotificationManager;

    public BadgeIntentService() {
        super("BadgeIntentService");
    }

    @Override
    public void onStart(@Nullable Intent intent, int startId) {
        // The manager is fetched before super.onStart queues the intent, so it is already set when
        // onHandleIntent runs.
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        super.onStart(intent, startId);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            // A missing extra gives a count of 0.
            int count = intent.getIntExtra("badgeCount", 0);
            mNotificationManager.cancel(notificationId);
            notificationId++;

            Notification.Builder builder = new Notification.Builder(getApplicationContext())
                    .setContentTitle("")
                    .setContentText("")
                    .setSmallIcon(R.mipmap.ic_launcher);

            Notification notification = builder.build();
            ShortcutBadger.applyNotification(getApplicationContext(), notification, count);
            mNotificationManager.notify(notificationId, notification);
        }
    }
}
