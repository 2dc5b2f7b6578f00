/*
 * Holds one notification flattened into fields: its own id, type and time; the post it concerns,
 * with category, country and city ids; and user fields such as fullName, email, profilePic and
 * rating. Values go in through setters. alImages is the only field readable from outside, and
 * callers append to it through getAlImages.
 */
package com.zenvira.deal.model;

import java.util.ArrayList;

/**
 * A notification from the legacy replies and the "ratting" push (ParseJson.parseNotificationList
 * and parseNotificationObject). alImages holds bare file names and is created empty, because the
 * parser adds to it.
 */
public class NotificationList {

    /**
     * All text fields start null; only alImages and rating have starting values.
     */
    private String id;
    private String userId;
    /**
     * Free text. Nothing here checks it against a fixed set of values.
     */
    private String notificationType;
    private String createdAt;
    private String adminMessage;
    private String postId;
    private String ownerUserId;
    private String title;
    private String description;
    private String price;
    private String categoryId;
    private String location;
    private String countryId;
    private String cityId;
    /**
     * There is no setter for this field, so this one list object is what every caller adds to for
     * the life of the notification.
     */
    private ArrayList<String> alImages = new ArrayList<String>();
    /**
     * Kept as text here, while NewNotificationModel.Post keeps is_sold as an Integer.
     */
    private String isSold;
    private String categoryName;
    private String categorySlug;
    private String categoryImage;
    private String favoriteId;
    private String fbId;
    private String fullName;
    private String email;
    private String profilePic;
    private String userToken;
    /**
     * A primitive int, so it is 0 until setRating runs. ratingStar below it is kept separately, as
     * text.
     */
    private int rating;
    private String ratingStar;

    public void setId(String id) {
        this.id = id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setAdminMessage(String adminMessage) {
        this.adminMessage = adminMessage;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setOwnerUserId(String ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    /**
     * Returns the live list, not a copy, so adding a file name changes this notification.
     */
    public ArrayList<String> getAlImages() {
        return alImages;
    }

    public void setIsSold(String isSold) {
        this.isSold = isSold;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCategorySlug(String categorySlug) {
        this.categorySlug = categorySlug;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    public void setFavoriteId(String favoriteId) {
        this.favoriteId = favoriteId;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setRatingStar(String ratingStar) {
        this.ratingStar = ratingStar;
    }
}
