/*
 * Checks where the splash screen sends the user. It goes to language selection on a first start,
 * to login once a language is stored, and to the main screen once a user is stored. With push
 * extras it opens the chat or the notifications; when the token service signs in again with stored
 * credentials, it opens the main screen. Each route is read from the next started activity on the
 * splash's shadow. A splash destroyed before its delay must start nothing. splashAfterToken keeps
 * a stored device id while phone-state access is refused, starts the splash, calls onTokenRefresh
 * directly, and waits until the main screen is started.
 */
package com.zenvira.deal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.zenvira.deal.database.ChatDataSource;
import com.zenvira.deal.model.ChatMessage;
import com.zenvira.deal.model.UserData;
import com.zenvira.deal.service.DealFirebaseInstanceIDService;
import com.zenvira.deal.util.ParseJson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class SplashTest extends AppTest {

    @Test
    public void firstStartGoesToLanguageSelect() throws Exception {
        // a splash left before its two seconds routes nowhere
        ActivityController<ActivitySplash> left = Robolectric.buildActivity(ActivitySplash.class).setup();
        left.pause().stop().destroy();
        // The sleep outlasts the two-second delay, and idling the main looper runs anything still
        // posted, so a null next start proves destroying the splash cancels its routing.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(left.get()).getNextStartedActivity());

        ActivitySplash splash = launch(ActivitySplash.class);
        Intent next = awaitNextStarted(splash);
        assertEquals(ActivityLanguageSelect.class.getName(), next.getComponent().getClassName());
        // Launching the routed intent also checks that the target screen itself starts.
        launch(next);
    }

    @Test
    public void storedLanguageGoesToLoginAndStoredUserToMain() throws Exception {
        libFile().setLanguage("english");
        // A stored language without a stored user routes to login.
        assertEquals(ActivityLogin.class.getName(), awaitNextStarted(launch(ActivitySplash.class)).getComponent().getClassName());

        signIn("Ann", "ann@deal.test", "tok-ann");
        Intent next = awaitNextStarted(launch(ActivitySplash.class));
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        launch(next);
    }

    @Test
    public void launchFromPushOpensChatOrNotifications() throws Exception {
        UserData me = signIn("Ann", "ann@deal.test", "tok-ann");
        // For a user id of 7 this is "1_1_7". It goes in as random_uniqu_id and must come back as
        // CHAT_RANDOM_ID.
        String chatId = "1_1_" + me.getUserId();
        Intent push = new Intent(RuntimeEnvironment.getApplication(), ActivitySplash.class)
                .putExtra("chat_type", "chat").putExtra("from_name", "Demo Seller").putExtra("post_id", "1")
                .putExtra("from_user_id", "1").putExtra("to_user_id", me.getUserId())
                .putExtra("message", "Still for sale").putExtra("random_uniqu_id", chatId);
        ActivitySplash splash = launch(push);
        // the main screen starts first, then the chat over it (the latest start is taken first)
        Intent chat = awaitNextStarted(splash);
        assertEquals(ActivityChat.class.getName(), chat.getComponent().getClassName());
        // awaitNextStarted already took the chat intent, so this second read returns the earlier
        // start, the main screen.
        assertEquals(ActivityMain.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(chatId, chat.getStringExtra("CHAT_RANDOM_ID"));
        // The pushed message is saved in the local chat store, under the chat id, before the chat
        // opens; exactly one copy is expected.
        List<ChatMessage> stored = new ChatDataSource(RuntimeEnvironment.getApplication()).getChatMessages(chatId);
        assertEquals(1, stored.size());
        assertEquals("Still for sale", stored.get(0).getMessage());
        launch(chat);

        // A "type" extra of "ratting" alone routes to notifications, flagged with IS_NOTIFICATION.
        splash = launch(new Intent(RuntimeEnvironment.getApplication(), ActivitySplash.class).putExtra("type", "ratting"));
        Intent rating = awaitNextStarted(splash);
        assertEquals(ActivityNotification.class.getName(), rating.getComponent().getClassName());
        assertTrue(rating.getBooleanExtra("IS_NOTIFICATION", false));
    }

    /** Stored credentials without a user id: only the token broadcast's sign-in can open the main screen. */
    @Test
    public void tokenBroadcastSignsInAgainWithStoredCredentials() throws Exception {
        UserData ann = ParseJson.newUserSignIn(backend.call("POST", "register", null, "full_name", "Ann",
                "email", "ann@deal.test", "password", "secret1"));
        libFile().setLanguage("english");
        libFile().setEmailId("ann@deal.test");
        libFile().setPassword("secret1");
        splashAfterToken();
        assertEquals(ann.getUserId(), libFile().getUserId());
        assertEquals("ann@deal.test", call("GET", "myProfile", libFile().getUserToken()).getJSONObject("data").getString("email"));

        // clearCache removes the stored language too, so it is set again. The second case is a
        // Facebook sign-in with email and name but no password.
        libFile().clearCache();
        libFile().setLanguage("english");
        libFile().setFbLogin(true);
        libFile().setEmailId("fb@deal.test");
        libFile().setFullName("Fay Book");
        splashAfterToken();
        assertEquals("Fay Book", call("GET", "myProfile", libFile().getUserToken()).getJSONObject("data").getString("name"));
        assertTrue(libFile().isFbLogin());
    }

    private void splashAfterToken() throws Exception {
        // the device refuses its IMEI (as Android 10+ does): the id kept from an earlier start stays
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        // Stored before the splash starts, as the id kept from an earlier start.
        libFile().setDeviceId("356938035643809");
        ActivityController<ActivitySplash> controller = Robolectric.buildActivity(ActivitySplash.class).setup();
        // onTokenRefresh is called directly on a created service; the sign-in it triggers is what
        // leads the running splash to the main screen.
        Robolectric.buildService(DealFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        final ActivitySplash splash = controller.get();
        // Each check takes one started intent off the shadow, so earlier starts are used up and
        // skipped until the main screen appears.
        await(new Condition() {
            @Override
            public boolean met() {
                Intent next = shadowOf(splash).getNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(ActivityMain.class.getName());
            }
        });
        // Destroying the splash ends it before the second case starts a new one.
        controller.destroy();
    }
}
