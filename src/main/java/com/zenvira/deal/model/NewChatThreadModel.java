/*
 * Maps the conversation list reply. Each Datum joins a conversation id, its unread count and
 * creation time with the other party as a User and the post as a Post. Gson fills fields by their
 * SerializedName keys, and the setters let the app build or change entries itself. All four
 * classes are Serializable, so a Datum can be passed whole with its User and Post.
 */
package com.zenvira.deal.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of GET chat/list, parsed with Gson: one Datum per conversation. The conversation id
 * random_uniqu_id is postId + "_" + postOwnerId + "_" + buyerId.
 */
public class NewChatThreadModel implements Serializable {

    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }

    public static class Datum implements Serializable {

        /**
         * The key to a conversation. Following the pattern in the class note, post 12 owned by
         * user 5 and asked about by buyer 9 gives "12_5_9".
         */
        @SerializedName("random_uniqu_id")
        private String randomUniquId;
        /**
         * Boxed, so it is null when the key is missing, and unboxing that null into an int throws
         * NullPointerException.
         */
        @SerializedName("unread_count")
        private Integer unreadCount;
        @SerializedName("created_at")
        private String createdAt;
        private User user;
        private Post post;

        public String getRandomUniquId() {
            return randomUniquId;
        }

        public void setRandomUniquId(String randomUniquId) {
            this.randomUniquId = randomUniquId;
        }

        public Integer getUnreadCount() {
            return unreadCount;
        }

        public void setUnreadCount(Integer unreadCount) {
            this.unreadCount = unreadCount;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }

        /**
         * The other party of the conversation.
         */
        public User getUser() {
            return user;
        }

        public void setUser(User user) {
            this.user = user;
        }

        public Post getPost() {
            return post;
        }

        public void setPost(Post post) {
            this.post = post;
        }
    }

    /**
     * Static nested, so Gson builds it without an outer instance.
     */
    public static class User implements Serializable {

        private Integer id;
        private String name;
        @SerializedName("profile_thumb")
        private String profileThumb;
        /**
         * Without a SerializedName, Gson reads the JSON key ratting, spelled like the field. As a
         * Double it holds fractional values such as 4.5 and is null when absent.
         */
        private Double ratting;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getProfileThumb() {
            return profileThumb;
        }

        public void setProfileThumb(String profileThumb) {
            this.profileThumb = profileThumb;
        }

        public Double getRatting() {
            return ratting;
        }

        public void setRatting(Double ratting) {
            this.ratting = ratting;
        }
    }

    public static class Post implements Serializable {

        /**
         * With getUserId and the buyer's id, this gives the three parts of random_uniqu_id.
         */
        private Integer id;
        @SerializedName("user_id")
        private Integer userId;
        /**
         * An Integer that is null when the key is missing, so check before unboxing.
         */
        @SerializedName("is_sold")
        private Integer isSold;
        /**
         * thumb and title have no SerializedName, so their JSON keys are the field names
         * unchanged.
         */
        private String thumb;
        private String title;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        /**
         * The post owner's user id.
         */
        public Integer getUserId() {
            return userId;
        }

        public void setUserId(Integer userId) {
            this.userId = userId;
        }

        public Integer getIsSold() {
            return isSold;
        }

        public void setIsSold(Integer isSold) {
            this.isSold = isSold;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
