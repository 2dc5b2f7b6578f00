package com.zenvira.deal.model;

import java.util.UUID;

/**
 * A chat message as stored in the local SQLite table (ChatDataSource). Every column there is
 * NOT NULL, so all fields start as "" (isImage as "0") and a message parsed from a push, which
 * carries only a few of them, is not refused for a null value. message_id is also UNIQUE and no
 * parsed payload carries one, so messageId starts as a value of its own for each message.
 */
public class ChatMessage {

    private String id = "";
    private String messageId = UUID.randomUUID().toString();
    private String postId = "";
    private String fromUserId = "";
    private String toUserId = "";
    private String message = "";
    private String isImage = "0";
    private String sent = "";
    private String createdAt = "";
    private String deletedAt = "";
    private String chatRandomId = "";
    private String locationUrl = "";
    private String latitude = "";
    private String longitude = "";

    public void setId(String id) {
        this.id = id;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getToUserId() {
        return toUserId;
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

    /**
     * "1" for an image message.
     */
    public String getIsImage() {
        return isImage;
    }

    public void setIsImage(String isImage) {
        this.isImage = isImage;
    }

    public String getSent() {
        return sent;
    }

    public void setSent(String sent) {
        this.sent = sent;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
    }

    public String getChatRandomId() {
        return chatRandomId;
    }

    public void setChatRandomId(String chatRandomId) {
        this.chatRandomId = chatRandomId;
    }

    public String getLocationUrl() {
        return locationUrl;
    }

    public void setLocationUrl(String locationUrl) {
        this.locationUrl = locationUrl;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
