/*
 * Holds one user's account and session values as plain Strings, plus an int rating and a list of
 * past searches, and is Serializable so it can be stored or passed whole. AppStart gets one from
 * ParseJson.newUserSignIn with the login reply and saves it through libFile().setUserData before
 * launching the splash screen.
 */
package com.zenvira.deal.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The logged-in (or parsed) user. String fields start as "" and searchHistory as an empty list,
 * because callers compare getUserId() with "" and pass getSearchHistory() on without null checks.
 */
public class UserData implements Serializable {

    /**
     * The setters store whatever they get, so passing null replaces these "" defaults and brings
     * back the null checks the defaults avoid.
     */
    private String userId = "";
    private String userToken = "";
    private String fullName = "";
    private String email = "";
    private String fbId = "";
    private String profilePicThumb = "";
    private String profilePicOriginal = "";
    private String created_id = "";
    private String mobile = "";
    /**
     * An int, so a missing rating is 0 and no fractional value fits, unlike the Double ratting in
     * ProfileModel and ProductDetailsModel.
     */
    private int rating;
    /**
     * getSearchHistory returns this list itself, so additions made by callers change the stored
     * user; setSearchHistory(null) would remove the empty-list default.
     */
    private ArrayList<String> searchHistory = new ArrayList<String>();
    private String status = "";
    private String message = "";
    private String latitude = "";
    private String longitude = "";
    /**
     * Text here, while ProfileModel keeps sold_items as an Integer, so copying between the two
     * needs a conversion.
     */
    private String soldItems = "";
    private String isUserVerified = "";

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFbId() {
        return fbId;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public String getProfilePicThumb() {
        return profilePicThumb;
    }

    public void setProfilePicThumb(String profilePicThumb) {
        this.profilePicThumb = profilePicThumb;
    }

    public String getProfilePicOriginal() {
        return profilePicOriginal;
    }

    public void setProfilePicOriginal(String profilePicOriginal) {
        this.profilePicOriginal = profilePicOriginal;
    }

    public String getCreated_id() {
        return created_id;
    }

    public void setCreated_id(String created_id) {
        this.created_id = created_id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public ArrayList<String> getSearchHistory() {
        return searchHistory;
    }

    public void setSearchHistory(ArrayList<String> searchHistory) {
        this.searchHistory = searchHistory;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setSoldItems(String soldItems) {
        this.soldItems = soldItems;
    }

    public void setIsUserVerified(String isUserVerified) {
        this.isUserVerified = isUserVerified;
    }
}
