/*
 * Handles incoming Firebase messages according to their "chat_type" or "type" data key. Chat,
 * image and location messages are parsed into a ChatMessage and stored through ChatDataSource. If
 * the chat screen already shows that conversation, it only gets a MESSAGE_BROADCAST. Otherwise the
 * conversation's chat_random_id is appended to the JSON list kept in LibFile, and a system
 * notification is shown. "ratting" messages raise LibFile's notification flag, show a
 * notification, and send NOTIFICATION_BROADCAST when the main screen is open. sendNotification
 * posts every notification under NOTIFICATION_ID, and chooses its tap target from the type and the
 * chatRandomId field set just before.
 */
package com.zenvira.deal.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zenvira.deal.ActivityChat;
import com.zenvira.deal.ActivityMain;
import com.zenvira.deal.ActivityNotification;
import com.zenvira.deal.R;
import com.zenvira.deal.database.ChatDataSource;
import com.zenvira.deal.model.AppData;
import com.zenvira.deal.model.ChatMessage;
import com.zenvira.deal.model.NotificationList;
import com.zenvira.deal.util.LibFile;
import com.zenvira.deal.util.ParseJson;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealFirebaseMessagingService extends FirebaseMessagingService {
    private final String TAG = this.getClass().getSimpleName();
    private final String CHANNEL_ID = "2";
    /**
     * Every notification this service posts uses this id, so a new one replaces the one currently
     * shown instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    private LibFile libFile;
    private AppData appData;
    private int numMessages;
    /**
     * The message branches set this before calling sendNotification, which puts it in the chat
     * screen's intent. The value carries over between messages handled by the same service
     * instance.
     */
    private String chatRandomId = "";
    private int badgeCount = 0;

    private String homeLauncher = "";

    public DealFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage == null)
            return;

        Map<String, String> data = remoteMessage.getData();
        libFile = LibFile.getInstance(getApplicationContext());
        appData = AppData.getInstance(getApplicationContext());

        // find the package of the default home launcher
        findHomeLauncher();

        if (data == null)
            return;

        Log.e("Deals", "NOTIFICATION DATA : " + data.toString());

        RemoteMessage.Notification notification = remoteMessage.getNotification();

        // Stays empty when neither key is present. An empty type matches no branch below, so such
        // a message is only logged.
        String notificationType = "";

        // chat_type wins when both keys are present.
        if (data.containsKey("chat_type"))
            notificationType = data.get("chat_type");
        else if (data.containsKey("type"))
            notificationType = data.get("type");

        Log.e("Notification type -- ", notificationType);

        // Any JSONException ends handling at the catch, keeping whatever steps already ran. For
        // example, a corrupt stored message list throws after the message was stored, so it is
        // kept but no notification is shown.
        try {
            // The map holds only strings, so every value read from this object is a string.
            JSONObject jsonObject = new JSONObject(data);

            // In the chat branch the text comes from the data. The image and location branches
            // take it from the notification payload's body instead; a data-only message has none,
            // so an image then reads as the attachment string and a location shows no text.
            if (notificationType.equals("chat")) {

                // from_name is read before parsing and storing, so a message without it throws
                // here and is neither stored nor shown.
                String senderName = jsonObject.getString("from_name");
                ChatMessage chatMessage = ParseJson.parseChatNotification(jsonObject);

                // addMessage opens and closes the database itself. Its return value is ignored, so
                // a message whose message_id is already stored still goes on to broadcast or
                // notify.
                ChatDataSource chatDataSource = new ChatDataSource(getApplicationContext());
                // add chat message to db
                chatDataSource.addMessage(chatMessage);

                chatRandomId = chatMessage.getChatRandomId();

                // AppData's screen flags decide the path. If the open chat shows this
                // conversation, only a broadcast is sent. In every other case the message is
                // queued in LibFile and notified.
                if (appData.isChatActivityOpen()) {
                    if (chatMessage.getChatRandomId().equalsIgnoreCase(appData.getChatRandomId())) {
                        Intent intent = new Intent("MESSAGE_BROADCAST");
                        getApplicationContext().sendBroadcast(intent);
                    } else {
                        String pushMessage;

                        // is_image is compared with the string "1". An image shows the attachment
                        // text instead of the message body.
                        if (chatMessage.getIsImage().equals("1")) {
                            pushMessage = getApplicationContext().getString(R.string.txt_attachment);
                        } else {
                            pushMessage = chatMessage.getMessage();
                        }

                        // Raises LibFile's chat flag and appends {"new_message_id": id} to the
                        // stored array string. For example, a stored "" becomes
                        // [{"new_message_id":"ab12"}]. A second message in the same chat appends
                        // the same id again, so entries can repeat.
                        libFile.setChatMessage(true);
                        JSONArray jsonArray;

                        // An empty stored string starts a new array. Any other text must parse as
                        // a JSON array, or a JSONException ends handling here.
                        if (!libFile.getNewMessages().equals(""))
                            jsonArray = new JSONArray(libFile.getNewMessages());
                        else
                            jsonArray = new JSONArray();

                        JSONObject jobj = new JSONObject();
                        jobj.put("new_message_id", chatMessage.getChatRandomId());

                        jsonArray.put(jobj);
                        libFile.setNewMessages(jsonArray.toString());

                        // unescapeJava turns escape sequences in the text, such as a backslash
                        // followed by n, into the characters they stand for before display.
                        sendNotification(StringEscapeUtils.unescapeJava(pushMessage), senderName, notificationType);
                    }
                } else {
                    // The chat screen is closed, so the message is queued and notified whatever
                    // its conversation.
                    String pushMessage;

                    if (chatMessage.getIsImage().equals("1")) {
                        pushMessage = getApplicationContext().getString(R.string.txt_attachment);
                    } else {
                        pushMessage = chatMessage.getMessage();
                    }

                    libFile.setChatMessage(true);
                    JSONArray jsonArray;

                    if (!libFile.getNewMessages().equals(""))
                        jsonArray = new JSONArray(libFile.getNewMessages());
                    else
                        jsonArray = new JSONArray();

                    JSONObject jobj = new JSONObject();
                    jobj.put("new_message_id", chatMessage.getChatRandomId());

                    jsonArray.put(jobj);
                    libFile.setNewMessages(jsonArray.toString());

                    Log.e("Deals", "NEW MESSAGES : SET NEW MESSAGE SERVICE : " + libFile.getNewMessages());
                    sendNotification(StringEscapeUtils.unescapeJava(pushMessage), senderName, notificationType);
                }

                // This check is made apart from the branches above. If both screen flags are set,
                // MESSAGE_BROADCAST goes out twice for one message.
                if (appData.isMainActivityOpen()) {
                    Intent intent = new Intent("MESSAGE_BROADCAST");
                    getApplicationContext().sendBroadcast(intent);
                }
            } else if (notificationType.equals("image")) {
                String senderName = jsonObject.getString("from_name");
                ChatMessage chatMessage = ParseJson.parseChatNotification(jsonObject);

                ChatDataSource chatDataSource = new ChatDataSource(getApplicationContext());
                // add chat message to db
                chatDataSource.addMessage(chatMessage);

                chatRandomId = chatMessage.getChatRandomId();

                if (appData.isChatActivityOpen()) {
                    if (chatMessage.getChatRandomId().equalsIgnoreCase(appData.getChatRandomId())) {
                        Intent intent = new Intent("MESSAGE_BROADCAST");
                        getApplicationContext().sendBroadcast(intent);
                    } else {
                        libFile.setChatMessage(true);
                        JSONArray jsonArray;

                        if (!libFile.getNewMessages().equals(""))
                            jsonArray = new JSONArray(libFile.getNewMessages());
                        else
                            jsonArray = new JSONArray();

                        JSONObject jobj = new JSONObject();
                        jobj.put("new_message_id", chatMessage.getChatRandomId());

                        jsonArray.put(jobj);
                        libFile.setNewMessages(jsonArray.toString());

                        // Without a notification payload the attachment text is shown. With one,
                        // its body is shown, and that body may itself be null.
                        sendNotification(StringEscapeUtils.unescapeJava(notification == null ? getApplicationContext().getString(R.string.txt_attachment) : notification.getBody()), senderName, notificationType);
                    }
                } else {
                    libFile.setChatMessage(true);
                    JSONArray jsonArray;

                    if (!libFile.getNewMessages().equals(""))
                        jsonArray = new JSONArray(libFile.getNewMessages());
                    else
                        jsonArray = new JSONArray();

                    JSONObject jobj = new JSONObject();
                    jobj.put("new_message_id", chatMessage.getChatRandomId());

                    jsonArray.put(jobj);
                    libFile.setNewMessages(jsonArray.toString());

                    Log.e("Deals", "NEW MESSAGES : SET NEW MESSAGE SERVICE : " + libFile.getNewMessages());
                    sendNotification(StringEscapeUtils.unescapeJava(notification == null ? getApplicationContext().getString(R.string.txt_attachment) : notification.getBody()), senderName, notificationType);
                }

                if (appData.isMainActivityOpen()) {
                    Intent intent = new Intent("MESSAGE_BROADCAST");
                    getApplicationContext().sendBroadcast(intent);
                }
            } else if (notificationType.equals("location")) {
                String senderName = jsonObject.getString("from_name");
                ChatMessage chatMessage = ParseJson.parseChatNotification(jsonObject);

                ChatDataSource chatDataSource = new ChatDataSource(getApplicationContext());
                // add chat message to db
                chatDataSource.addMessage(chatMessage);

                chatRandomId = chatMessage.getChatRandomId();

                if (appData.isChatActivityOpen()) {
                    if (chatMessage.getChatRandomId().equalsIgnoreCase(appData.getChatRandomId())) {
                        Intent intent = new Intent("MESSAGE_BROADCAST");
                        getApplicationContext().sendBroadcast(intent);
                    } else {
                        libFile.setChatMessage(true);
                        JSONArray jsonArray;

                        if (!libFile.getNewMessages().equals(""))
                            jsonArray = new JSONArray(libFile.getNewMessages());
                        else
                            jsonArray = new JSONArray();

                        JSONObject jobj = new JSONObject();
                        jobj.put("new_message_id", chatMessage.getChatRandomId());

                        jsonArray.put(jobj);
                        libFile.setNewMessages(jsonArray.toString());

                        sendNotification(StringEscapeUtils.unescapeJava(notification == null ? null : notification.getBody()), senderName, notificationType);
                    }
                } else {
                    libFile.setChatMessage(true);
                    JSONArray jsonArray;

                    if (!libFile.getNewMessages().equals(""))
                        jsonArray = new JSONArray(libFile.getNewMessages());
                    else
                        jsonArray = new JSONArray();

                    JSONObject jobj = new JSONObject();
                    jobj.put("new_message_id", chatMessage.getChatRandomId());

                    jsonArray.put(jobj);
                    libFile.setNewMessages(jsonArray.toString());

                    Log.e("Deals", "NEW MESSAGES : SET NEW MESSAGE SERVICE : " + libFile.getNewMessages());
                    sendNotification(StringEscapeUtils.unescapeJava(notification == null ? null : notification.getBody()), senderName, notificationType);
                }

                if (appData.isMainActivityOpen()) {
                    Intent intent = new Intent("MESSAGE_BROADCAST");
                    getApplicationContext().sendBroadcast(intent);
                }
            } else if (notificationType.equals("ratting")) {
                Log.e("Notification type --->", "Rate");
                NotificationList notificationList = new NotificationList();
                ParseJson.parseNotificationObject(notificationList, jsonObject);

                // Raises the notification flag and shows a notification titled with the app name,
                // which opens ActivityNotification. A data-only message shows its "message", the
                // text the notification list shows too.
                libFile.setNotification(true);
                Log.e(getClass().getSimpleName(), "Before sendNotification method approach....");
                sendNotification(StringEscapeUtils.unescapeJava(notification == null ? jsonObject.optString("message") : notification.getBody()), getApplicationContext().getString(R.string.app_name), notificationType);
                Log.e(getClass().getSimpleName(), "After sendNotification method approach....");

                // Only the main screen gets NOTIFICATION_BROADCAST. The notification is shown
                // either way.
                if (appData.isMainActivityOpen()) {
                    Intent intent = new Intent("NOTIFICATION_BROADCAST");
                    getApplicationContext().sendBroadcast(intent);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and posts one notification with the app's raw alert sound. The chat, image and
     * location types open ActivityChat with chatRandomId as CHAT_RANDOM_ID. Any other type opens
     * ActivityNotification with IS_NOTIFICATION set. Both use ActivityMain's parent stack.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void sendNotification(String message, String senderName, String notificationType) {
        Log.e("sendNotification", "Yepppiiiee, I am in sendNotification method.....");
        // An android.resource URI that addresses the sound by its numeric resource id within this
        // package.
        Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + this.getPackageName() + "/" + R.raw.alert);
        // Uses channel M_CH_ID, which is created further down on Android 8 and later. DEFAULT_ALL
        // requests the default sound, vibration and lights, and setSound then replaces the default
        // sound.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getApplicationContext(), "M_CH_ID")
                        .setDefaults(Notification.DEFAULT_ALL);

        Log.e("mBuilder is null", mBuilder == null ? "true" : "false");

        mBuilder.setSmallIcon(R.mipmap.ic_notification);
        // Priority, defaults and sound set on the builder apply below Android 8 only. From 8 on,
        // the channel's importance, sound and vibration govern.
        mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        mBuilder.setCategory("msg");

        mBuilder.setContentTitle(senderName);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentText(message);
        mBuilder.setTicker(message);
        mBuilder.setSound(soundUri);

        // The expanded view shows the full message under the same title, with an empty summary
        // line.
        final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBuilder(mBuilder);
        bigTextStyle.bigText(message);
        bigTextStyle.setBigContentTitle(senderName);
        // Summary text
        bigTextStyle.setSummaryText("");
        mBuilder.setStyle(bigTextStyle);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        Intent resultIntent;

        // With chatRandomId still empty, for example in a fresh instance, the chat screen would
        // receive an empty CHAT_RANDOM_ID.
        if (notificationType.equals("chat") || notificationType.equals("image") || notificationType.equals("location")) {
            Log.e(TAG, "In message condition...");
            stackBuilder.addParentStack(ActivityMain.class);
            resultIntent = new Intent(getApplicationContext(), ActivityChat.class);
            resultIntent.putExtra("CHAT_RANDOM_ID", chatRandomId);
        } else {
            stackBuilder.addParentStack(ActivityMain.class);
            resultIntent = new Intent(getApplicationContext(), ActivityNotification.class);
            resultIntent.putExtra("IS_NOTIFICATION", true);
        }

        // From Lollipop on, the same target is also set as the full-screen intent.
        // FLAG_CANCEL_CURRENT with request code 0 cancels the previous such PendingIntent, so the
        // new extras take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            mBuilder.setContentText(message).setFullScreenIntent(pendingIntent, false);
        }

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // FLAG_UPDATE_CURRENT with request code 0 keeps one PendingIntent and overwrites its
        // extras. The tap therefore opens the conversation of the latest message.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            CharSequence name = "DEAL NOTIFICATION";
            // Creating a channel that already exists leaves its importance, lights, vibration and
            // sound as first created. Edits to these settings here only reach fresh installs or a
            // new channel id.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel("M_CH_ID", name, importance);
            // Configure the notification channel.
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            // Alternating off and on durations in milliseconds, starting with a 100 ms wait.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mBuilder.setChannelId("M_CH_ID");

            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            // set sound notification
            mChannel.setSound(soundUri, attributes);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Asks the package manager which activity handles the HOME intent by default and stores that
     * activity's package in homeLauncher.
     */
    private void findHomeLauncher() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = getApplicationContext().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        homeLauncher = info.activityInfo.packageName;
        Log.e("launcher:", homeLauncher);
    }

    /**
     * Returns the "message" field of a JSON string, or an empty string when the field is absent.
     * Text that is not a JSON object throws JSONException.
     */
    private String parseJsonMessage(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        return jsonObject.optString("message");
    }
}
