package com.zenvira.deal.model;

import android.content.Context;
import android.graphics.Typeface;

import com.zenvira.deal.util.LibFile;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Process-wide singleton holding state shared by the screens and the messaging service for as
 * long as the process lives. Nothing here is saved; the strings set with setString are lost when
 * the process ends.
 */
public class AppData {

    private static AppData mInstance;
    private Context mContext;

    private Typeface fontGilorySemiBold;
    private Typeface fontGiloryMedium;
    private Typeface fontMedium;
    private Typeface fontRegular;

    private UserData userData;
    private ArrayList<Country> alCountry = new ArrayList<Country>();
    private HashMap<String, String> mStrings = new HashMap<String, String>();
    private boolean isChatActivityOpen;
    private boolean isMainActivityOpen;
    private String chatRandomId = "";

    /**
     * Keeps the application context of the first caller.
     */
    public static synchronized AppData getInstance(Context context) {

        if (mInstance == null)
            mInstance = new AppData(context.getApplicationContext());

        return mInstance;
    }

    /**
     * The fonts are the platform's built-in faces; the app ships no font files.
     */
    private AppData(Context context) {
        mContext = context;
        fontGilorySemiBold = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        fontGiloryMedium = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        fontMedium = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        fontRegular = Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public Typeface getFontGilorySemiBold() {
        return fontGilorySemiBold;
    }

    public Typeface getFontGiloryMedium() {
        return fontGiloryMedium;
    }

    public Typeface getFontMedium() {
        return fontMedium;
    }

    public Typeface getFontRegular() {
        return fontRegular;
    }

    /**
     * Returns the same object on every call, so changes made to it are kept. When none has been
     * set, the user saved in LibFile is loaded and kept.
     */
    public UserData getUserData() {
        if (userData == null)
            userData = LibFile.getInstance(mContext).getUserData();
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    /**
     * Never null; empty until setAlCountry is called.
     */
    public ArrayList<Country> getAlCountry() {
        return alCountry;
    }

    public void setAlCountry(ArrayList<Country> alCountry) {
        this.alCountry = alCountry == null ? new ArrayList<Country>() : alCountry;
    }

    /**
     * Returns def when nothing was set for key.
     */
    public String getString(String key, String def) {
        String value = mStrings.get(key);
        return value == null ? def : value;
    }

    public void setString(String key, String value) {
        mStrings.put(key, value);
    }

    public boolean isChatActivityOpen() {
        return isChatActivityOpen;
    }

    public void setChatActivityOpen(boolean chatActivityOpen) {
        isChatActivityOpen = chatActivityOpen;
    }

    /**
     * The random_uniqu_id of the conversation last shown by the chat thread screen.
     */
    public String getChatRandomId() {
        return chatRandomId;
    }

    public void setChatRandomId(String chatRandomId) {
        this.chatRandomId = chatRandomId;
    }

    public boolean isMainActivityOpen() {
        return isMainActivityOpen;
    }

    public void setMainActivityOpen(boolean mainActivityOpen) {
        isMainActivityOpen = mainActivityOpen;
    }
}
