/*
 * Carries one conversation row as plain fields: text for ids, flags and times, an int unread
 * count, and the linked post object. A parser fills it through setters. Because the fields are
 * private, the message, conversation id, send time, partner name, partner id and profile picture
 * are the only values readable from outside, through their getters.
 */
package com.zenvira.deal.model;

import java.io.Serializable;

/**
 * One row of the legacy POST chat/list reply (ParseJson.parseChatList): a chat partner for a post,
 * with the post itself in productData.
 */
public class ChatList implements Serializable {

    /**
     * Every text field starts null, with no default. ChatMessage differs here: its fields start as
     * empty strings.
     */
    private String messageId;
    private String postId;
    private String fromUserId;
    private String toUserId;
    private String message;
    /**
     * isImage and isBlock are flags kept as text. Nothing here turns them into booleans, so
     * callers compare strings.
     */
    private String isImage;
    private String isBlock;
    private String chatRandomId;
    private String sent;
    private String createdAt;
    private String fullName;
    private String userId;
    private String profilePic;
    private String isLogin;
    /**
     * A primitive int, so it holds 0, not null, until setUnread_count runs.
     */
    private int unread_count;
    private String rating;
    private String owner_name;
    private String is_favourite;
    /**
     * Java serialization of a row also walks this object. Unless Products is itself serializable,
     * writing the row throws NotSerializableException, so this field's type must stay serializable
     * for the row to travel as a Serializable extra.
     */
    private Products productData;

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setIsImage(String isImage) {
        this.isImage = isImage;
    }

    public void setIsBlock(String isBlock) {
        this.isBlock = isBlock;
    }

    public String getChatRandomId() {
        return chatRandomId;
    }

    public void setChatRandomId(String chatRandomId) {
        this.chatRandomId = chatRandomId;
    }

    /**
     * Epoch milliseconds as text.
     */
    public String getSent() {
        return sent;
    }

    public void setSent(String sent) {
        this.sent = sent;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * A bare file name, joined to AppConstants.URL_PROFILE_IMAGE by the callers.
     */
    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public void setIsLogin(String isLogin) {
        this.isLogin = isLogin;
    }

    public void setUnread_count(int unread_count) {
        this.unread_count = unread_count;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setOwner_name(String owner_name) {
        this.owner_name = owner_name;
    }

    public void setIs_favourite(String is_favourite) {
        this.is_favourite = is_favourite;
    }

    public void setProductData(Products productData) {
        this.productData = productData;
    }
}
