package com.zenvira.deal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.zenvira.deal.model.UserData;
import com.zenvira.deal.util.ParseJson;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command's harness (./build.sh start), not a test: it plays the host's part. It starts the backend stand-in,
 * launches ActivitySplash as Android would and follows the screens it routes to, printing each activity's name and
 * visible texts and saving a screenshot under target/screens/. On a first start the user picks English on the language
 * screen; with -Dstart.signedIn=true the demo seller is signed in first, so the splash goes to the main screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    private int shown;

    @Test
    public void start() throws Exception {
        System.out.println("Backend stand-in at " + backend.url());
        if (Boolean.getBoolean("start.signedIn")) {
            UserData user = ParseJson.newUserSignIn(backend.call("POST", "login", null,
                    "email", "demo@deal.test", "password", "demo1234", "device_token", ""));
            libFile().setUserData(user);
            libFile().setLanguage("english");
        }
        Activity activity = launch(ActivitySplash.class);
        show(activity);
        activity = launch(awaitNextStarted(activity));
        show(activity);
        if (activity instanceof ActivityLanguageSelect) {
            activity.findViewById(R.id.btnEnglish).performClick();
            activity = launch(awaitNextStarted(activity));
            show(activity);
        }
    }

    private void show(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : texts(root)) {
            System.out.println("   " + text);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File file = new File(dir, (++shown) + "-" + activity.getClass().getSimpleName() + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("   screenshot: " + file.getPath());
    }
}
