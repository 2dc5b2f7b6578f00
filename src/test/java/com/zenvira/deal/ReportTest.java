/*
 * Reports an item from its detail screen, going through the report-item screen and then the
 * report-reason screen. What the backend recorded is read from its private store by reflection.
 * One test checks a full report with a note. The other puts broken escape sequences into the title
 * and the seller name, then deletes the item before Done so the server refuses the report.
 */
package com.zenvira.deal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.zenvira.deal.model.UserData;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

public class ReportTest extends AppTest {

    /** The reports the backend stand-in keeps. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> reports() throws Exception {
        // Reads the private store field, then its reports field. A renamed field makes this throw
        // NoSuchFieldException. The returned list is the live one, so later calls see new reports.
        Field store = backend.getClass().getDeclaredField("store");
        store.setAccessible(true);
        Object s = store.get(backend);
        Field reports = s.getClass().getDeclaredField("reports");
        reports.setAccessible(true);
        return (List<Map<String, Object>>) reports.get(s);
    }

    @Test
    public void reportWithReasonIsPosted() throws Exception {
        UserData user = signIn("Pat", "pat@deal.test", "tok-pat");
        ActivityProductDetail detail = UpdatePostItemTest.openItem(user, 1);
        view(detail, R.id.btnReport).performClick();
        ActivityReportItem item = launch(awaitNextStarted(detail));
        // Choosing offensive is stored as the reason "It's offensive to me".
        view(item, R.id.tvOffensive).performClick();
        ActivityReportReason reason = launch(awaitNextStarted(item));
        ((EditText) view(reason, R.id.etWriteNote)).setText("Rude words in the description");
        view(reason, R.id.btnDone).performClick();

        // A successful report moves on to the main screen.
        Intent next = awaitNextStarted(reason);
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        assertEquals(1, reports().size());
        Map<String, Object> report = reports().get(0);
        assertEquals(1, report.get("post_id"));
        // user_id is stored as an Integer, so the string id is converted before comparing.
        assertEquals(Integer.valueOf(user.getUserId()), report.get("user_id"));
        assertEquals("It's offensive to me", report.get("reason"));
        assertEquals("Rude words in the description", report.get("additional_reason"));
    }

    /** A title and a seller name with a stray escape open both report screens; a report the server turns down stays. */
    @Test
    public void brokenEscapesOpenTheReportAndARefusalIsShown() throws Exception {
        UserData demo = UpdatePostItemTest.signInDemo();
        // The Java literal puts a backslash-u followed by non-hex characters into the title, which
        // the screens must still display.
        backend.call("POST", "post/update/1", demo.getUserToken(), "title", "Mountain Bike \\uZZ");
        backend.call("POST", "user/update", demo.getUserToken(), "full_name", "Demo \\uZZ");
        UserData user = signIn("Pat", "pat@deal.test", "tok-pat");
        ActivityProductDetail detail = UpdatePostItemTest.openItem(user, 1);
        view(detail, R.id.btnReport).performClick();
        ActivityReportItem item = launch(awaitNextStarted(detail));
        view(item, R.id.tvOffensive).performClick();
        final ActivityReportReason reason = launch(awaitNextStarted(item));

        // The item is deleted after the screens are open, so the server answers Done with "Post
        // not found".
        backend.call("POST", "post/delete/1", demo.getUserToken());
        view(reason, R.id.btnDone).performClick();
        await(new Condition() {
            @Override
            public boolean met() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && texts(dialog.getWindow().getDecorView()).contains("Post not found");
            }
        });
        assertTrue(reports().isEmpty());
        // A refused report keeps the reason screen open.
        assertFalse(reason.isFinishing());
    }
}
