/*
 * Reads and writes chat messages in the chatInfo table through a ChatData helper. Each public
 * operation opens the writable database, does its work and closes the helper again, so callers
 * never call open or close themselves. Each of these calls reopens the database. Messages are
 * written field by field from ChatMessage getters. They are read back in the column order of
 * allColumns, which cursorToChatMessage maps by index.
 */
package com.zenvira.deal.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenvira.deal.model.ChatMessage;

import java.util.ArrayList;

public class ChatDataSource {

    /**
     * The order here fixes the indexes read in cursorToChatMessage: id is 0 and longitude is 13. Keep
     * the two in step.
     */
    private String[] allColumns = {ChatData.ID, ChatData.MESSAGE_ID,
            ChatData.POST_ID, ChatData.FROM_USER_ID, ChatData.TO_USER_ID, ChatData.MESSAGE,
            ChatData.IS_IMAGE, ChatData.SENT, ChatData.CREATED_AT, ChatData.DELETED_AT, ChatData.CHAT_RANDOM_ID,
            ChatData.LOCATION_URL, ChatData.LOCATION_LAT, ChatData.LOCATION_LONG
    };

    // Database fields
    private SQLiteDatabase database;
    /**
     * Owns the connection. close() on it releases the object held in database, so that field must
     * not be used again until open() runs.
     */
    private ChatData dbHelper;

    public ChatDataSource(Context context) {
        dbHelper = new ChatData(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Returns the new row id. It returns -1 when SQLiteDatabase.insert reports a failed insert,
     * such as a repeated message_id or a null field. It returns 0 only when insert throws instead.
     */
    public long addMessage(ChatMessage chatMessage) {
        long insertedId = 0;
        open();
        ContentValues values = new ContentValues();
        values.put(ChatData.MESSAGE_ID, chatMessage.getMessageId());
        values.put(ChatData.POST_ID, chatMessage.getPostId());
        values.put(ChatData.FROM_USER_ID, chatMessage.getFromUserId());
        values.put(ChatData.TO_USER_ID, chatMessage.getToUserId());
        values.put(ChatData.MESSAGE, chatMessage.getMessage());
        values.put(ChatData.IS_IMAGE, chatMessage.getIsImage());
        values.put(ChatData.SENT, chatMessage.getSent());
        values.put(ChatData.CREATED_AT, chatMessage.getCreatedAt());
        values.put(ChatData.DELETED_AT, chatMessage.getDeletedAt());
        values.put(ChatData.CHAT_RANDOM_ID, chatMessage.getChatRandomId());
        values.put(ChatData.LOCATION_URL, chatMessage.getLocationUrl());
        values.put(ChatData.LOCATION_LAT, chatMessage.getLatitude());
        values.put(ChatData.LOCATION_LONG, chatMessage.getLongitude());
        try {
            insertedId = database.insert(ChatData.TABLE_CHAT_INFO, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally closes the helper even when the insert throws.
            close();
        }
        Log.e("Deals", "INSERTED ID : " + insertedId);
        return insertedId;
    }

    /**
     * Returns every message whose chat_random_id equals the argument. No orderBy is passed, so
     * rows come in whatever order SQLite yields.
     */
    public ArrayList<ChatMessage> getChatMessages(String chatRandomId) {
        Log.e("Deals", "DATABASE : " + chatRandomId);
        open();
        ArrayList<ChatMessage> chatMessages = new ArrayList<>();
        Cursor cursor = database.query(ChatData.TABLE_CHAT_INFO,
                allColumns, ChatData.CHAT_RANDOM_ID + "=? ", new String[]{chatRandomId}, null, null, null);
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop never
        // runs and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ChatMessage chatMessage = cursorToChatMessage(cursor);
            chatMessages.add(chatMessage);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        close();
        return chatMessages;
    }

    /**
     * Deletes every row of chatInfo, for all conversations at once.
     */
    public void clearChatList() {
        open();
        database.delete(ChatData.TABLE_CHAT_INFO, null, null);
        close();
    }

    /**
     * Every column is read as a string, including the integer id. The indexes follow allColumns,
     * for example index 10 is chat_random_id and index 6 is is_image.
     */
    private ChatMessage cursorToChatMessage(Cursor cursor) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setId(cursor.getString(0));
        chatMessage.setMessageId(cursor.getString(1));
        chatMessage.setPostId(cursor.getString(2));
        chatMessage.setFromUserId(cursor.getString(3));
        chatMessage.setToUserId(cursor.getString(4));
        chatMessage.setMessage(cursor.getString(5));
        chatMessage.setIsImage(cursor.getString(6));
        chatMessage.setSent(cursor.getString(7));
        chatMessage.setCreatedAt(cursor.getString(8));
        chatMessage.setDeletedAt(cursor.getString(9));
        chatMessage.setChatRandomId(cursor.getString(10));
        chatMessage.setLocationUrl(cursor.getString(11));
        chatMessage.setLatitude(cursor.getString(12));
        chatMessage.setLongitude(cursor.getString(13));
        return chatMessage;
    }
}
