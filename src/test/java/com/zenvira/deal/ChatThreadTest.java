/*
 * Exercises the conversation screen against the backend: loading history, sending text, receiving
 * a push, attaching camera or gallery photos, denied permissions, sharing a location and
 * translating a message. Every test starts with openThread, which signs the buyer in, logs the
 * demo seller in with a device token so pushes to it can be read back, sends a first message and
 * opens the thread with the conversation taken from the buyer's chat list. The ann and seller
 * fields are set there and read by sendAsSeller and awaitLastMessage, so those helpers only work
 * after openThread. Results of other activities are fed back with receiveResult under the intent
 * the screen started.
 */
package com.zenvira.deal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.zenvira.deal.model.NewChatThreadModel;
import com.zenvira.deal.model.UserData;
import com.zenvira.deal.service.DealFirebaseMessagingService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ChatThreadTest extends AppTest {

    /**
     * Set by openThread; the buyer's id and token address messages and read history.
     */
    private UserData ann;
    /**
     * The seller's session token from the backend login, used to send as the seller and to read
     * the conversation history.
     */
    private String seller;

    @Test
    public void historySendingAndAReceivedPush() throws Exception {
        final ActivityChatThread thread = openThread("Hi Ann");
        ((EditText) view(thread, R.id.etMessage)).setText("Is it still for sale?");
        view(thread, R.id.tvSend).performClick();
        final List<Map<String, Object>> toSeller = new ArrayList<>();
        // takePushes drains what the backend queued for that device token; addAll returns true
        // only once something arrived, so the wait ends at the first push to the seller.
        await(() -> toSeller.addAll(backend.takePushes("device-demo")));
        // The push's data map carries the sent text under the message key.
        assertEquals("Is it still for sale?", data(toSeller.get(0)).get("message"));

        sendAsSeller("Yes, come today");
        // a device has a home screen, which the messaging service looks up
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.launcher";
        home.activityInfo.name = "com.example.launcher.Home";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        // The seller's reply queued a push for the buyer's device; the last one queued is the one
        // replayed below.
        List<Map<String, Object>> toAnn = backend.takePushes("device-ann");
        Map<String, Object> push = toAnn.get(toAnn.size() - 1);
        Map<?, ?> note = (Map<?, ?>) push.get("notification");
        // The service is created directly and handed a RemoteMessage built from the push's data
        // and, when present, its notification body, as Firebase would deliver it.
        Robolectric.buildService(DealFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data(push), note == null ? null : (String) note.get("body")));
        // The open thread must show all three messages in order, the received one last.
        await(() -> messages(thread).equals(Arrays.asList("Hi Ann", "Is it still for sale?", "Yes, come today")));
    }

    @Test
    public void aPhotoFromTheCameraIsCroppedUploadedAndSent() throws Exception {
        // Storage and camera permissions are granted up front so the attachment tap leads to the
        // chooser instead of a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ActivityChatThread thread = openThread("Send me a photo");

        view(thread, R.id.ivAttachment).performClick();
        Intent chooser = awaitNextStarted(thread);
        // The attachment tap starts a chooser; its result is returned with no data, as a camera
        // answers.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // a camera answers with no data, having written its picture to the file the screen gave it
        shadowOf(thread).receiveResult(chooser, Activity.RESULT_OK, null);

        // After the camera answer the screen starts a crop; the test writes a small PNG at the
        // crop's output URI before returning the crop result.
        Intent crop = awaitNextStarted(thread);
        Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        writeImage(cropped);
        shadowOf(thread).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        // The upload and send end with a second record in the backend history, which must be an
        // image message.
        JSONObject sent = awaitLastMessage();
        assertEquals("image", sent.getString("type"));
        // Reading one byte shows the URL in the message serves content rather than an empty body.
        assertTrue(new URL(sent.getString("message")).openStream().read() != -1);
    }

    @Test
    public void aCameraAnswerWithoutDataIsCroppedAndAPickWithoutAFileIsRefused() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ActivityChatThread thread = openThread("Send me a photo");
        // a camera may answer with an intent of no action and no data, having written its picture
        view(thread, R.id.ivAttachment).performClick();
        // An empty result intent, with no action and no data, must still lead to the crop
        // activity, as a null one does.
        shadowOf(thread).receiveResult(awaitNextStarted(thread), Activity.RESULT_OK, new Intent());
        assertEquals(UCropActivity.class.getName(), awaitNextStarted(thread).getComponent().getClassName());

        // a picked image with no cursor (no provider), no row, or a row without a file path
        Uri[] picked = {Uri.parse("content://com.example.photos/7"), Uri.parse("content://media/external/images/media/7"),
                Uri.parse("content://com.example.photos/8")};
        // Only the third URI gets a cursor: it claims a first row and returns null for every
        // column, so a path lookup yields null.
        shadowOf(thread.getContentResolver()).setCursor(picked[2], new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String columnName) { return 0; }
            @Override public String getString(int columnIndex) { return null; }
            @Override public void close() { }
        });
        // Each pick must be refused with the same toast and start no crop; the toast is reset so
        // the next pass checks a fresh one.
        for (Uri uri : picked) {
            view(thread, R.id.ivAttachment).performClick();
            shadowOf(thread).receiveResult(awaitNextStarted(thread), Activity.RESULT_OK, new Intent().setData(uri));
            assertEquals("Cannot upload Image", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(thread).getNextStartedActivity());
            ShadowToast.reset();
        }
    }

    @Test
    public void deniedPermissionsAreToldAndAskedAgainOnTheNextTap() throws Exception {
        ActivityChatThread thread = openThread("Send me a photo");
        String[] asked = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // All three requested permissions are refused.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        view(thread, R.id.ivAttachment).performClick();
        ShadowActivity.PermissionsRequest first = shadowOf(thread).getLastRequestedPermission();
        assertEquals(Arrays.asList(asked), Arrays.asList(first.requestedPermissions));
        thread.onRequestPermissionsResult(first.requestCode, asked, denied);
        // Handling the denial must not issue a new request: the last recorded request is still the
        // first, and a toast explains the refusal.
        assertSame(first, shadowOf(thread).getLastRequestedPermission());
        assertEquals(thread.getString(R.string.txt_photo_permission_denied), ShadowToast.getTextOfLatestToast());
        view(thread, R.id.ivAttachment).performClick();
        // A second tap asks again, so a new request object is recorded.
        assertNotSame(first, shadowOf(thread).getLastRequestedPermission());
    }

    @Test
    public void aSharedLocationArrivesAsALocationMessage() throws Exception {
        ActivityChatThread thread = openThread("Where are you?");
        view(thread, R.id.ivLocation).performClick();
        Intent next = awaitNextStarted(thread);
        assertEquals(ActivityShareLocation.class.getName(), next.getComponent().getClassName());
        ActivityShareLocation share = launch(next);
        ((EditText) view(share, R.id.etLatitude)).setText("25.2");
        ((EditText) view(share, R.id.etLongitude)).setText("55.27");
        view(share, R.id.btnShareLocation).performClick();
        // The share screen's result code and intent are passed back to the thread under the intent
        // that started it, as Android does when that screen finishes.
        shadowOf(thread).receiveResult(next, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());

        JSONObject sent = awaitLastMessage();
        assertEquals("location", sent.getString("type"));
        JSONObject location = new JSONObject(sent.getString("message"));
        assertEquals("25.2", location.getString("latitude"));
        // The location message is JSON text; its map URL is the files base URL plus a staticmap
        // query built from the entered values, so 25.2 and 55.27 give center=25.2,55.27.
        assertEquals(AppConstants.URL_FILES + "staticmap?center=25.2,55.27", location.getString("location_url"));
        RecyclerView lvChat = view(thread, R.id.lvChat);
        // The second row is the location message, and it must show its image view.
        assertEquals(View.VISIBLE, lvChat.getChildAt(1).findViewById(R.id.ivMsgImage).getVisibility());
    }

    @Test
    public void seeTranslationTranslatesAMessageInAnotherLanguage() throws Exception {
        ActivityChatThread thread = openThread("hola amigo gracias");
        final RecyclerView lvChat = view(thread, R.id.lvChat);
        // The translate link becomes visible on the first row asynchronously, so the test waits
        // for it before tapping.
        await(() -> lvChat.getChildAt(0).findViewById(R.id.tvTranslate).getVisibility() == View.VISIBLE);
        lvChat.getChildAt(0).findViewById(R.id.tvTranslate).performClick();
        // After the tap the row's visible text must be the translation the backend returns, still
        // as a single message.
        await(() -> messages(thread).equals(Arrays.asList("hello friend thanks")));
    }

    /** Ann, signed in, gets a first message from the demo seller about post 1 and opens that conversation. */
    private ActivityChatThread openThread(String firstMessage) throws Exception {
        ann = signIn("Ann Buyer", "ann@deal.test", "device-ann");
        // The seller logs in with its own device token so pushes addressed to the seller can be
        // collected under that token.
        seller = call("POST", "login", null, "email", "demo@deal.test", "password", "demo1234", "device_token", "device-demo")
                .getJSONObject("data").getString("token");
        sendAsSeller(firstMessage);
        NewChatThreadModel list = new Gson().fromJson(backend.call("GET", "chat/list", ann.getUserToken()), NewChatThreadModel.class);
        final ActivityChatThread thread = launch(new Intent(RuntimeEnvironment.getApplication(), ActivityChatThread.class)
                .putExtra("SELECTED_CHAT", list.getData().get(0)));
        // Waits until the thread shows exactly the first message, so each test starts from a
        // loaded history of one.
        await(() -> messages(thread).equals(Arrays.asList(firstMessage)));
        return thread;
    }

    /**
     * Sends text from the seller to the buyer about post 1 through the backend's notification
     * endpoint; needs ann and seller set by openThread.
     */
    private void sendAsSeller(String text) throws Exception {
        call("POST", "openfire/send-notification", seller, "fromValue", "1@203.0.113.10",
                "toValue", ann.getUserId() + "@203.0.113.10", "post_id", "1", "chatType", "chat", "message", text);
    }

    /** Waits for a second message in the conversation on the backend and returns it. */
    private JSONObject awaitLastMessage() throws Exception {
        final JSONArray[] records = new JSONArray[1];
        // Polls the seller's view of the history until it holds exactly two records, the first
        // message plus the one the test sent, then returns the second; any other count keeps the
        // wait going until it times out.
        await(() -> (records[0] = call("GET", "chat/message/history", seller, "user_id", ann.getUserId(), "post_id", "1",
                "offset", "0").getJSONObject("data").getJSONArray("records")).length() == 2);
        return records[0].getJSONObject(1);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> data(Map<String, Object> push) {
        // Pushes come from the backend as maps; the data entry is cast unchecked to string values.
        return (Map<String, String>) push.get("data");
    }

    /**
     * Collects, in row order, the message texts of the rows currently laid out; rows whose text
     * view is not visible are skipped.
     */
    private static List<String> messages(Activity thread) {
        RecyclerView lvChat = thread.findViewById(R.id.lvChat);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lvChat.getChildCount(); i++) {
            TextView tv = lvChat.getChildAt(i).findViewById(R.id.tvMessage);
            if (tv.getVisibility() == View.VISIBLE) {
                out.add(tv.getText().toString());
            }
        }
        return out;
    }

    private static void writeImage(Uri uri) throws Exception {
        // The crop output URI's path is opened as a plain file; a 4 by 4 PNG is enough for the
        // upload.
        FileOutputStream out = new FileOutputStream(uri.getPath());
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
