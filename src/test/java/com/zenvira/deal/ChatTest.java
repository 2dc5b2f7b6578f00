/*
 * Checks the chat list screen: two messages from the demo seller leave the buyer with one
 * conversation row showing the seller, the item and an unread count of 2. Tapping the row must
 * start the thread screen with that conversation as a serializable extra. The unread total is
 * reported through the ChatCountUpdate singleton's listener, which AppTest clears before each
 * test.
 */
package com.zenvira.deal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenvira.deal.model.ChatCountUpdate;
import com.zenvira.deal.model.NewChatThreadModel;
import com.zenvira.deal.model.UserData;

import org.junit.Test;

import java.util.Arrays;

public class ChatTest extends AppTest {

    @Test
    public void listShowsUnreadCountAndOpensTheConversation() throws Exception {
        UserData ann = signIn("Ann Buyer", "ann@deal.test", "device-ann");
        String seller = call("POST", "login", null, "email", "demo@deal.test", "password", "demo1234")
                .getJSONObject("data").getString("token");
        for (String text : new String[]{"Hi Ann", "Still want the bike?"}) {
            call("POST", "openfire/send-notification", seller, "fromValue", "1@203.0.113.10",
                    "toValue", ann.getUserId() + "@203.0.113.10", "post_id", "1", "chatType", "chat", "message", text);
        }
        // Starts at -1 so that reading 2 at the end shows the listener really fired.
        final int[] badge = {-1};
        ChatCountUpdate.getInstance().setListener(count -> badge[0] = count);

        ActivityChat chat = launch(ActivityChat.class);
        RecyclerView rvChat = view(chat, R.id.rvChat);
        // The list loads asynchronously, so the test waits for exactly one row; both messages
        // belong to one conversation.
        await(() -> rvChat.getChildCount() == 1);
        View row = rvChat.getChildAt(0);
        assertTrue(texts(row).containsAll(Arrays.asList("Demo Seller", "Mountain Bike", "2")));

        row.findViewById(R.id.rlMain).performClick();
        Intent next = awaitNextStarted(chat);
        assertEquals(ActivityChatThread.class.getName(), next.getComponent().getClassName());
        NewChatThreadModel.Datum opened = (NewChatThreadModel.Datum) next.getSerializableExtra("SELECTED_CHAT");
        assertEquals("1_1_" + ann.getUserId(), opened.getRandomUniquId());
        assertEquals(2, badge[0]);
    }
}
