/*
 * Drives blocking a chat partner end to end: the signed-in buyer receives a message from the demo
 * seller through the backend, opens that conversation, picks block from its options menu, chooses
 * a reason, adds a note and confirms. Each screen is launched from the intent the previous one
 * started, so the flow only moves on once awaitNextStarted sees that intent. The test ends by
 * reading the conversation back from the backend and expecting its block flag to be 1.
 */
package com.zenvira.deal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.google.gson.Gson;
import com.zenvira.deal.model.NewChatThreadModel;
import com.zenvira.deal.model.UserData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

public class BlockTest extends AppTest {

    @Test
    public void blockingFromTheConversationMenuWithAReason() throws Exception {
        UserData ann = signIn("Ann Buyer", "ann@deal.test", "device-ann");
        // The seller signs in on the backend directly to get a token; the message it then sends
        // creates the conversation that the buyer's chat list returns.
        String seller = call("POST", "login", null, "email", "demo@deal.test", "password", "demo1234")
                .getJSONObject("data").getString("token");
        call("POST", "openfire/send-notification", seller, "fromValue", "1@203.0.113.10",
                "toValue", ann.getUserId() + "@203.0.113.10", "post_id", "1", "chatType", "chat", "message", "Send the money first");
        NewChatThreadModel list = new Gson().fromJson(backend.call("GET", "chat/list", ann.getUserToken()), NewChatThreadModel.class);
        ActivityChatThread thread = launch(new Intent(RuntimeEnvironment.getApplication(), ActivityChatThread.class)
                .putExtra("SELECTED_CHAT", list.getData().get(0)));

        view(thread, R.id.imgOptions).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is not clicked through its views; its listener is called with the block item,
        // so the menu's own handling runs.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_bloack));
        Intent next = awaitNextStarted(thread);
        assertEquals(ActivityBlockUser.class.getName(), next.getComponent().getClassName());

        ActivityBlockUser blockUser = launch(next);
        assertTrue(texts(blockUser.getWindow().getDecorView()).contains("Demo Seller"));
        view(blockUser, R.id.tvStolen).performClick();
        next = awaitNextStarted(blockUser);
        // The chosen reason travels as the localized string in the SELECTED_REASON extra, so the
        // expected value is read from the same resource.
        assertEquals(blockUser.getString(R.string.txt_may_be_stolen), next.getStringExtra("SELECTED_REASON"));

        ActivityBlockReason blockReason = launch(next);
        ((EditText) view(blockReason, R.id.etWriteNote)).setText("Wants payment up front");
        view(blockReason, R.id.btnDone).performClick();
        next = awaitNextStarted(blockReason);
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        JSONObject conversation = call("GET", "chat/list", ann.getUserToken()).getJSONArray("data").getJSONObject(0);
        // Returning to the main screen alone proves little; the backend's is_block flag on the
        // conversation shows the block with its note was sent.
        assertEquals(1, conversation.getInt("is_block"));
    }
}
