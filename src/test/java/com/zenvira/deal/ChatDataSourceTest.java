/*
 * Checks the local chat store against replies from the backend: each send reply is parsed and
 * added, the conversation is read back in sending order, and adding a message already present is
 * rejected with -1 without growing the list.
 */
package com.zenvira.deal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvira.deal.database.ChatDataSource;
import com.zenvira.deal.model.ChatMessage;
import com.zenvira.deal.model.UserData;
import com.zenvira.deal.util.ParseJson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class ChatDataSourceTest extends AppTest {

    /** Messages sent as ActivityChatThread stores them (the send reply parsed), read back; a message id is kept once. */
    @Test
    public void sentMessagesAreKeptAndAMessageIdOnlyOnce() throws Exception {
        UserData ann = signIn("Ann", "ann@deal.test", "dev-ann");
        ChatDataSource chatDB = new ChatDataSource(RuntimeEnvironment.getApplication());
        for (String text : new String[]{"Hi Demo", "Is it still there?"}) {
            String reply = backend.call("POST", "openfire/send-notification", ann.getUserToken(),
                    "fromValue", ann.getUserId() + "@" + AppConstants.XMPP_DOMAIN_ID, "toValue", "1@" + AppConstants.XMPP_DOMAIN_ID,
                    "post_id", "1", "chatType", "chat", "message", text);
            // addMessage returns a positive value for a newly stored row, so this proves each
            // insert happened.
            assertTrue(chatDB.addMessage(ParseJson.parseSendMessage(reply)) > 0);
        }
        List<ChatMessage> kept = chatDB.getChatMessages("1_1_" + ann.getUserId());
        assertEquals(2, kept.size());
        assertEquals("Hi Demo", kept.get(0).getMessage());
        assertEquals("Is it still there?", kept.get(1).getMessage());
        assertEquals(ann.getUserId(), kept.get(1).getFromUserId());
        assertEquals("1", kept.get(1).getToUserId());

        // The second message read back keeps its message id, so the store refuses it and the count
        // stays at two.
        assertEquals(-1, chatDB.addMessage(kept.get(1)));
        assertEquals(2, chatDB.getChatMessages("1_1_" + ann.getUserId()).size());
    }
}
