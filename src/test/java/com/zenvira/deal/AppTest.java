package com.zenvira.deal;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvira.deal.model.AppData;
import com.zenvira.deal.model.ChatCountUpdate;
import com.zenvira.deal.model.StatusChangedModel;
import com.zenvira.deal.model.UserData;
import com.zenvira.deal.util.LibFile;
import com.zenvira.deal.util.ParseJson;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stub.backend.BackendServer;

/**
 * Base of the app's tests: the backend stand-in runs in this JVM and the app is pointed at it through the
 * deal.server setting; each test starts from a fresh backend and fresh app singletons.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final BackendServer backend = BackendServer.get();

    static {
        System.setProperty("deal.server", backend.url());
    }

    public interface Condition {
        boolean met() throws Exception;
    }

    @Before
    public void resetState() throws Exception {
        backend.reset();
        // the host's part: a device gives the app a native library folder, which Fresco's SoLoader reads
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        for (Class<?> c : new Class<?>[]{LibFile.class, AppData.class, StatusChangedModel.class, ChatCountUpdate.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    protected static LibFile libFile() {
        return LibFile.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds; the backend answers on its own threads meanwhile. */
    protected static void await(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(25);
        }
    }

    /** Waits for the activity to start another one and returns that intent. */
    protected static Intent awaitNextStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        await(new Condition() {
            @Override
            public boolean met() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Launches the activity of the intent as Android would (created, started, resumed, visible). */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    protected static <T extends Activity> T launch(Class<T> cls) throws Exception {
        return launch(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Registers a user on the backend and signs the app in as that user, as the login screen does. */
    protected static UserData signIn(String name, String email, String deviceToken) throws Exception {
        String reply = backend.call("POST", "register", null, "full_name", name, "email", email, "password", "secret1",
                "device_token", deviceToken, "latitude", "25.2", "longitude", "55.27");
        UserData user = ParseJson.newUserSignIn(reply);
        LibFile libFile = libFile();
        libFile.setUserData(user);
        libFile.setLanguage("english");
        libFile.setDeviceToken(deviceToken);
        AppData.getInstance(RuntimeEnvironment.getApplication()).setUserData(user);
        return user;
    }

    protected static JSONObject call(String method, String path, String token, String... form) throws Exception {
        return new JSONObject(backend.call(method, path, token, form));
    }

    /** The texts of every visible TextView (buttons included) under the view. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    protected static <T extends View> T view(Activity activity, int id) {
        T v = activity.findViewById(id);
        assertNotNull(v);
        return v;
    }
}
