/*
 * Has the backend send chat and item-sold pushes, takes the payloads queued for the device token,
 * and feeds each one to a newly built messaging service. The outcome of each push depends on the
 * AppData flags set just before it: main screen open, chat screen open, and which conversation is
 * current. Results are read from the shadow notification manager, the chat database, the stored
 * user file and the broadcasts the application sent. Broadcast counts cover the whole test, so
 * later asserts include earlier sends. Token refresh and the badge service are checked separately.
 */
package com.zenvira.deal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.zenvira.deal.database.ChatDataSource;
import com.zenvira.deal.model.AppData;
import com.zenvira.deal.model.ChatMessage;
import com.zenvira.deal.model.UserData;
import com.zenvira.deal.service.BadgeIntentService;
import com.zenvira.deal.service.DealFirebaseInstanceIDService;
import com.zenvira.deal.service.DealFirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;
import java.util.Map;

public class PushTest extends AppTest {

    private Application app;
    /**
     * Shadow of the application's notification manager, used to read posted notifications.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // the host's part: a device has a home launcher, which the messaging service looks up
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.android.launcher";
        launcher.activityInfo.name = "com.android.launcher.Launcher";
        // Registered for the MAIN/HOME intent, so a home-app lookup resolves to this launcher.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
    }

    /** The seller's chat, photo and location and the sold item's rating request, as the backend pushes them to Ann. */
    @Test
    public void pushesAreStoredNotifiedAndBroadcast() throws Exception {
        UserData ann = signIn("Ann", "ann@deal.test", "dev-ann");
        // The seller logs in to get a token for sending the pushes.
        String seller = call("POST", "login", null, "email", "demo@deal.test", "password", "demo1234")
                .getJSONObject("data").getString("token");
        // The image message is a URL on the backend, and the location message is a JSON string.
        String[][] sent = {{"chat", "Hi Ann"}, {"image", backend.url() + "/upload/message/a.png"},
                {"location", "{\"location_url\":\"x\",\"latitude\":\"25.2\",\"longitude\":\"55.27\"}"}};
        for (String[] m : sent) {
            // Both ends are addressed as user id @ the XMPP domain. The sender's id is 1.
            call("POST", "openfire/send-notification", seller, "fromValue", "1@" + AppConstants.XMPP_DOMAIN_ID,
                    "toValue", ann.getUserId() + "@" + AppConstants.XMPP_DOMAIN_ID, "post_id", "1", "chatType", m[0], "message", m[1]);
        }
        call("POST", "post/sold/1", seller, "user_id", ann.getUserId(), "ratting", "4.0");
        List<Map<String, Object>> pushes = backend.takePushes("dev-ann");
        // Four pushes: three chat messages and one sold notice.
        assertEquals(4, pushes.size());
        // The conversation key the app files these messages under: the post id and the sender id,
        // both 1, then the receiver's id.
        String conversation = "1_1_" + ann.getUserId();
        AppData appData = AppData.getInstance(app);

        // chat, the main screen open: stored, notified with the alert sound (opening the chat), the main screen told
        appData.setMainActivityOpen(true);
        receive(pushes.get(0));
        Notification n = notifications.getNotification(DealFirebaseMessagingService.NOTIFICATION_ID);
        assertEquals("Demo Seller", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hi Ann", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("M_CH_ID", n.getChannelId());
        // The channel's sound is the app's raw alert resource.
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.alert),
                ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("M_CH_ID").getSound());
        Intent opens = opened(n.contentIntent);
        assertEquals(ActivityChat.class.getName(), opens.getComponent().getClassName());
        assertEquals(conversation, opens.getStringExtra("CHAT_RANDOM_ID"));
        assertTrue(libFile().getNewMessages().contains(conversation));
        assertEquals(1, broadcasts("MESSAGE_BROADCAST"));

        // photo, the conversation open on screen: stored, the chat screen told, nothing notified
        appData.setMainActivityOpen(false);
        appData.setChatActivityOpen(true);
        appData.setChatRandomId(conversation);
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        receive(pushes.get(1));
        assertEquals(0, notifications.size());
        // The count rises from 1 to 2 because broadcasts accumulate.
        assertEquals(2, broadcasts("MESSAGE_BROADCAST"));

        // location, another conversation open: stored, notified with the push's body
        appData.setChatRandomId("2_1_" + ann.getUserId());
        receive(pushes.get(2));
        n = notifications.getNotification(DealFirebaseMessagingService.NOTIFICATION_ID);
        assertEquals("Location", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The count stays at 2, so no message broadcast is sent in this state.
        assertEquals(2, broadcasts("MESSAGE_BROADCAST"));

        // All three messages are stored in the order they were sent, whatever the screen state
        // was.
        List<ChatMessage> kept = new ChatDataSource(app).getChatMessages(conversation);
        assertEquals(3, kept.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(sent[i][1], kept.get(i).getMessage());
        }

        // rating request, the main screen open: notified under the app's name (opening the notifications), main told
        appData.setMainActivityOpen(true);
        receive(pushes.get(3));
        n = notifications.getNotification(DealFirebaseMessagingService.NOTIFICATION_ID);
        assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Demo Seller marked Mountain Bike as sold. Rate the seller",
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(ActivityNotification.class.getName(), opened(n.contentIntent).getComponent().getClassName());
        // The stored notification flag is set by the rating request.
        assertTrue(libFile().isNotification());
        assertEquals(1, broadcasts("NOTIFICATION_BROADCAST"));
    }

    /** The same photo, location and rating request as data-only messages, with no notification part. */
    @Test
    public void dataOnlyPushesAreStoredNotifiedAndBroadcast() throws Exception {
        UserData ann = signIn("Ann", "ann@deal.test", "dev-ann");
        String seller = call("POST", "login", null, "email", "demo@deal.test", "password", "demo1234")
                .getJSONObject("data").getString("token");
        // Each message text equals its chat type, so only the type decides the shown text.
        for (String type : new String[]{"image", "location"}) {
            call("POST", "openfire/send-notification", seller, "fromValue", "1@" + AppConstants.XMPP_DOMAIN_ID,
                    "toValue", ann.getUserId() + "@" + AppConstants.XMPP_DOMAIN_ID, "post_id", "1", "chatType", type, "message", type);
        }
        call("POST", "post/sold/1", seller, "user_id", ann.getUserId(), "ratting", "4.0");
        List<Map<String, Object>> pushes = backend.takePushes("dev-ann");
        AppData.getInstance(app).setMainActivityOpen(true);
        // Expected texts in order: the attachment string for the image, no text for the location,
        // and the sold sentence for the rating request.
        String[] texts = {app.getString(R.string.txt_attachment), null, "Demo Seller marked Mountain Bike as sold. Rate the seller"};
        for (int i = 0; i < 3; i++) {
            // Dropping the notification part leaves only the data map, so receive passes a null
            // body.
            pushes.get(i).put("notification", null);
            receive(pushes.get(i));
            // Every push uses the same notification id, so each receive replaces the previous
            // notification.
            CharSequence text = notifications.getNotification(DealFirebaseMessagingService.NOTIFICATION_ID).extras.getCharSequence(Notification.EXTRA_TEXT);
            assertEquals(texts[i], text == null ? null : text.toString());
        }
        assertEquals(2, new ChatDataSource(app).getChatMessages("1_1_" + ann.getUserId()).size());
        assertEquals(2, broadcasts("MESSAGE_BROADCAST"));
        assertEquals(1, broadcasts("NOTIFICATION_BROADCAST"));
    }

    /** A new device token is kept and announced; the badge service posts its badge notification. */
    @Test
    public void tokenIsKeptAndAnnouncedAndBadgeIsPosted() throws Exception {
        Robolectric.buildService(DealFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        // The stored device token matches the one the Firebase instance reports.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), libFile().getDeviceToken());
        assertEquals(1, broadcasts("NOTIFICATION_GCM_TOKEN_FETCHED"));

        // Starts the service with a badge count of 3, flags 0 and start id 1.
        Robolectric.buildService(BadgeIntentService.class, new Intent(app, BadgeIntentService.class).putExtra("badgeCount", 3))
                .create().startCommand(0, 1);
        await(new Condition() {
            @Override
            public boolean met() {
                return notifications.size() == 1;
            }
        });
        // The badge notification uses id 1 and the launcher icon.
        assertEquals(R.mipmap.ic_launcher, notifications.getNotification(1).getSmallIcon().getResId());
    }

    @SuppressWarnings("unchecked")
    private void receive(Map<String, Object> push) {
        Map<String, Object> notification = (Map<String, Object>) push.get("notification");
        // The body comes from the push's notification map, or null when that part is missing.
        Robolectric.buildService(DealFirebaseMessagingService.class).create().get().onMessageReceived(
                new RemoteMessage((Map<String, String>) push.get("data"), notification == null ? null : (String) notification.get("body")));
    }

    private static Intent opened(PendingIntent pendingIntent) {
        Intent[] intents = shadowOf(pendingIntent).getSavedIntents();
        // The last saved intent is the screen that opens on top, so it is returned.
        return intents[intents.length - 1];
    }

    private int broadcasts(String action) {
        int n = 0;
        // Counts every broadcast the application has sent so far with this action.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            n += action.equals(intent.getAction()) ? 1 : 0;
        }
        return n;
    }
}
