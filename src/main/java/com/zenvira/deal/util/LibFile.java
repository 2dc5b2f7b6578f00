/*
 * Keeps the app's persisted settings and session data in one SharedPreferences file, "DEALS.PREF",
 * behind a lazily created shared instance. Each setter opens its own editor, writes one key and
 * commits synchronously. Each getter returns a fixed default when the key is absent. getUserData
 * and setUserData map a group of these same keys to and from a UserData object, so they share
 * entries with the single-value accessors such as getUserId. The search history is stored as one
 * JSON array string. clearCache wipes every key at once.
 */
package com.zenvira.deal.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvira.deal.model.UserData;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class LibFile {

    /**
     * Created on the first getInstance call; the Context passed to any later call is ignored,
     * because the existing instance is returned unchanged.
     */
    private static LibFile instance;
    SharedPreferences settings;
    Context context;

    public static LibFile getInstance(Context context) {
        if (instance == null) {
            instance = new LibFile(context);
        }
        return instance;
    }

    private LibFile(Context context) {
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app's own user id.
        settings = context.getSharedPreferences("DEALS.PREF", 0);
    }



    public int getRadius() {
        // Returns 30 until setRadius has been called, and again after clearCache.
        return settings.getInt("search_radius", 30);
    }

    public void setRadius(int search_radius) {
        // commit() blocks the calling thread until the value is written to disk. Every setter in
        // this class follows the same pattern.
        settings.edit().putInt("search_radius", search_radius).commit();
    }


    public boolean isNotification() {
        return settings.getBoolean("IS_NOTIFICATION", false);
    }

    public void setNotification(boolean var) {
        settings.edit().putBoolean("IS_NOTIFICATION", var).commit();
    }



    public boolean isChatMessage() {
        return settings.getBoolean("IS_CHAT_MESSAGE", false);
    }

    public void setChatMessage(boolean var) {
        settings.edit().putBoolean("IS_CHAT_MESSAGE", var).commit();
    }



    public String getNewMessages() {
        return settings.getString("new_messages", "");
    }

    public void setNewMessages(String var) {
        settings.edit().putString("new_messages", var).commit();
    }


    public String getCountryId() {
        return settings.getString("country_id", "");
    }

    public void setCountryId(String var) {
        settings.edit().putString("country_id", var).commit();
    }



    public String getCityId() {
        return settings.getString("city_id", "");
    }

    public void setCityId(String var) {
        settings.edit().putString("city_id", var).commit();
    }



    public String getLatitude() {
        // Coordinates are kept as strings; a caller that parses an unset value gets 0.0, even
        // though the default text differs ("0.00000" here, "0.0000" for the current_ pair).
        return settings.getString("latitude", "0.00000");
    }

    public void setLatitude(String var) {
        settings.edit().putString("latitude", var).commit();
    }


    public String getCurrentLatitude() {
        // This pair uses its own keys, so writing the current position leaves latitude, longitude
        // and the temp_ values untouched.
        return settings.getString("current_latitude", "0.0000");
    }

    public void setCurrentLatitude(String var) {
        settings.edit().putString("current_latitude", var).commit();
    }


    public String getCurrentLongitude() {
        return settings.getString("current_longitude", "0.0000");
    }

    public void setCurrentLongitude(String var) {
        settings.edit().putString("current_longitude", var).commit();
    }


    public String getTempLatitude() {
        return settings.getString("temp_latitude", "0.00000");
    }

    public void setTempLatitude(String var) {
        settings.edit().putString("temp_latitude", var).commit();
    }



    public String getLongitude() {
        return settings.getString("longitude", "0.00000");
    }

    public void setLongitude(String var) {
        settings.edit().putString("longitude", var).commit();
    }


    public String getTempLongitude() {
        return settings.getString("temp_longitude", "0.00000");
    }

    public void setTempLongitude(String var) {
        settings.edit().putString("temp_longitude", var).commit();
    }



    public String getLanguage() {
        return settings.getString("language", "");
    }

    public void setLanguage(String var) {
        settings.edit().putString("language", var).commit();
    }


    public String getDeviceId() {
        return settings.getString("device_id", "");
    }

    public void setDeviceId(String var) {
        settings.edit().putString("device_id", var).commit();
    }


    public String getDeviceToken() {
        return settings.getString("device_token", "");
    }

    public void setDeviceToken(String var) {
        settings.edit().putString("device_token", var).commit();
    }


    public String getUserId() {
        return settings.getString("user_id", "");
    }

    public void setUserId(String var) {
        settings.edit().putString("user_id", var).commit();
    }


    public String getUserToken() {
        return settings.getString("user_token", "");
    }

    public void setUserToken(String var) {
        settings.edit().putString("user_token", var).commit();
    }

    public String getEmailId() {
        return settings.getString("email_id", "");
    }

    public void setEmailId(String var) {
        settings.edit().putString("email_id", var).commit();
    }


    public String getFbId() {
        return settings.getString("fb_id", "");
    }

    public void setFbId(String var) {
        settings.edit().putString("fb_id", var).commit();
    }


    public String getFullName() {
        return settings.getString("full_name", "");
    }

    public void setFullName(String var) {
        settings.edit().putString("full_name", var).commit();
    }


    public String getPassword() {
        return settings.getString("password", "");
    }

    public void setPassword(String var) {
        settings.edit().putString("password", var).commit();
    }

    public boolean isFbLogin() {
        return settings.getBoolean("IS_FB_LOGIN", false);
    }

    public void setFbLogin(boolean var) {
        settings.edit().putBoolean("IS_FB_LOGIN", var).commit();
    }

    public void clearCache() {
        // Removes every key in DEALS.PREF, not only cached data: login and XMPP values, location,
        // language, history and the radius all fall back to their getter defaults.
        settings.edit().clear().commit();
    }

    public void setCurrencyName(String currency_name) {
        settings.edit().putString("currency_name", currency_name).commit();
    }

    public void setCurrencySymbol(String currency_symbol) {
        settings.edit().putString("currency_symbol", currency_symbol).commit();
    }
    public String getCurrencyName(){
        return settings.getString("currency_name", "");
    }
    public String getCurrencySymbol(){
        return settings.getString("currency_symbol", "");
    }


    /**
     * Some of these keys (profile_pic, profile_pic_original, created_at, phone_no) have no
     * single-value getter and are written only by setUserData; any key that was never set comes
     * back as "".
     */
    public UserData getUserData() {
        UserData userdata = new UserData();
        userdata.setUserId(settings.getString("user_id", ""));
        userdata.setUserToken(settings.getString("user_token", ""));
        userdata.setEmail(settings.getString("email_id", ""));
        userdata.setFbId(settings.getString("fb_id", ""));
        userdata.setFullName(settings.getString("full_name", ""));
        userdata.setProfilePicThumb(settings.getString("profile_pic", ""));
        // The created_at key is mapped onto setCreated_id, mirroring the getCreated_id read in
        // setUserData.
        userdata.setCreated_id(settings.getString("created_at", ""));
        userdata.setProfilePicOriginal(settings.getString("profile_pic_original", ""));
        userdata.setMobile(settings.getString("phone_no", ""));
        return userdata;
    }



    /**
     * Each field gets its own editor and commit, so this makes nine separate disk writes rather
     * than one atomic update. Passing null to putString removes that key, so a null field reads
     * back as "" from getUserData.
     */
    public void setUserData(UserData userData) throws Exception {
        settings.edit().putString("user_id", userData.getUserId()).commit();
        settings.edit().putString("user_token", userData.getUserToken()).commit();
        settings.edit().putString("email_id", userData.getEmail()).commit();
        settings.edit().putString("fb_id", userData.getFbId()).commit();
        settings.edit().putString("full_name", userData.getFullName()).commit();
        settings.edit().putString("profile_pic", userData.getProfilePicThumb()).commit();
        settings.edit().putString("profile_pic_original", userData.getProfilePicOriginal()).commit();
        settings.edit().putString("created_at", userData.getCreated_id()).commit();
        settings.edit().putString("phone_no", userData.getMobile()).commit();
    }

    public List<String> getSearchHistory(){
        List<String> history = new ArrayList<String>();
        try {
            // A missing key defaults to "[]", which yields an empty list. If parsing fails, the
            // list built up to that point is returned, which may be empty.
            JSONArray jsonArray = new JSONArray(settings.getString("search_history", "[]"));
            for (int i = 0; i < jsonArray.length(); i++) {
                history.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return history;

    }
    public void setSearchHistory(List<String> strArray){
        // Replaces the whole stored history and keeps list order; for example, ["shoes", "pizza"]
        // is stored as the text ["shoes","pizza"] and read back in the same order.
        settings.edit().putString("search_history", new JSONArray(strArray).toString()).commit();
    }

    public boolean isLoginSkipped() {
        return settings.getBoolean("IS_LOGIN_SKIPPED", false);
    }

    public void setLoginSkipped(boolean var) {
        settings.edit().putBoolean("IS_LOGIN_SKIPPED", var).commit();
    }


    /**
     * The XMPP credentials use their own upper-case keys, separate from user_id and password.
     */
    public void setXmppUserId(String var) {
        settings.edit().putString("USER_ID_XMPP", var).commit();
    }

    public String getXmppUserId() {
        return settings.getString("USER_ID_XMPP", "");
    }

    public void setXmppPassword(String var) {
        settings.edit().putString("PASSWORD_XMPP", var).commit();
    }

    public String getXmppPassword() {
        return settings.getString("PASSWORD_XMPP", "");
    }

}
