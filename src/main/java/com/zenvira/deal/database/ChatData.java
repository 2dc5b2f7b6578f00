/*
 * A SQLite helper that defines the single chatInfo table in deals.db and creates it the first time
 * the database is opened. A change of version drops the table and builds it again. Every column
 * but the autoincrement id is text not null, and message_id must be unique.
 */
package com.zenvira.deal.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ChatData extends SQLiteOpenHelper {
    /**
     * ChatDataSource builds its projection and ContentValues from these names. onCreate runs only
     * when the file does not exist yet, so renaming a constant without raising VERSION leaves
     * existing installs with the old column.
     */
    public static final String TABLE_CHAT_INFO = "chatInfo";
    public static final String ID = "id";
    public static final String MESSAGE_ID = "message_id";
    public static final String POST_ID = "post_id";
    public static final String FROM_USER_ID = "from_user_id";
    public static final String TO_USER_ID = "to_user_id";
    public static final String MESSAGE = "messsage";
    public static final String IS_IMAGE = "is_image";
    public static final String SENT = "sent";
    public static final String CREATED_AT = "created_at";
    public static final String DELETED_AT = "deleted_at";
    public static final String CHAT_RANDOM_ID = "chat_random_id";
    public static final String LOCATION_URL = "location";
    public static final String LOCATION_LAT = "lattitude";
    public static final String LOCATION_LONG = "longitude";


    private static final String DATABASE_NAME = "deals.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, and onUpgrade
     * throws away all stored chat rows.
     */
    private static final int VERSION = 1;

    // Database creation sql statement
    private static final String DATABASE_CREATE = "CREATE TABLE " + TABLE_CHAT_INFO + "("
            + ID + " integer primary key autoincrement, "
            + MESSAGE_ID + " text not null unique, "
            + POST_ID + " text not null, "
            + FROM_USER_ID + " text not null, "
            + TO_USER_ID + " text not null, "
            + MESSAGE + " text not null, "
            + IS_IMAGE + " text not null, "
            + SENT + " text not null, "
            + CREATED_AT + " text not null, "
            + DELETED_AT + " text not null, "
            + CHAT_RANDOM_ID + " text not null, "
            + LOCATION_URL + " text not null, "
            + LOCATION_LAT + " text not null, "
            + LOCATION_LONG + " text not null "
            + ");";


    /**
     * Nothing is opened here: the file is created, and onCreate runs, only when a caller first
     * asks for a readable or writable database.
     */
    public ChatData(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // An insert fails when any non-id column is missing or null, or when its message_id is
        // already stored.
        database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e(ChatData.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // The table is dropped, not migrated, so every stored message is lost before onCreate
        // builds it again empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHAT_INFO);
        onCreate(db);

    }
}
