/*
 * Maps the notification reply as read-only data. Gson sets every field by reflection, and all four
 * classes offer getters only, so an entry cannot be changed through the model once parsed. Each
 * Datum links the sender's profile in FromUser and the post it concerns in Post. None of the
 * classes is Serializable, so an entry cannot be passed as a Serializable extra.
 */
package com.zenvira.deal.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of GET user/notification, parsed with Gson: one Datum per notification.
 */
public class NewNotificationModel {

    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }

    public static class Datum {

        /**
         * A boxed Integer, null when the key is missing.
         */
        private Integer id;
        /**
         * The recipient.
         */
        @SerializedName("user_id")
        private Integer userId;
        /**
         * The sender, who is the user to rate.
         */
        @SerializedName("from_user_id")
        private Integer fromUserId;
        /**
         * message and the other fields without a SerializedName use their own field name as the
         * JSON key.
         */
        private String message;
        @SerializedName("created_at")
        private String createdAt;
        /**
         * An Integer flag that is null when absent, and unboxing a null throws
         * NullPointerException.
         */
        @SerializedName("is_review")
        private Integer isReview;
        @SerializedName("from_user")
        private FromUser fromUser;
        private Post post;

        public Integer getId() {
            return id;
        }

        public Integer getUserId() {
            return userId;
        }

        public Integer getFromUserId() {
            return fromUserId;
        }

        public String getMessage() {
            return message;
        }

        /**
         * "yyyy-MM-dd HH:mm:ss", UTC.
         */
        public String getCreatedAt() {
            return createdAt;
        }

        public Integer getIsReview() {
            return isReview;
        }

        public FromUser getFromUser() {
            return fromUser;
        }

        public Post getPost() {
            return post;
        }
    }

    /**
     * Maps only the sender's email, thumbnail and name. Gson skips any other keys under from_user.
     */
    public static class FromUser {

        private String email;
        @SerializedName("profile_thumb")
        private String profileThumb;
        private String name;

        public String getEmail() {
            return email;
        }

        public String getProfileThumb() {
            return profileThumb;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Separate from NewChatThreadModel.Post and NewProducts.Record. Gson maps the post object of
     * this reply into this class only.
     */
    public static class Post {

        @SerializedName("is_free")
        private Integer isFree;
        @SerializedName("is_favourite")
        private Integer isFavourite;
        @SerializedName("is_sold")
        private Integer isSold;
        private String desc;
        private String image;
        private String thumb;
        @SerializedName("currency_symbol")
        private String currencySymbol;
        /**
         * Price stays text, separate from currencySymbol, so no number formatting or rounding
         * happens while parsing.
         */
        private String price;
        private String title;

        public Integer getIsFree() {
            return isFree;
        }

        public Integer getIsFavourite() {
            return isFavourite;
        }

        public Integer getIsSold() {
            return isSold;
        }

        public String getDesc() {
            return desc;
        }

        public String getImage() {
            return image;
        }

        public String getThumb() {
            return thumb;
        }

        public String getCurrencySymbol() {
            return currencySymbol;
        }

        public String getPrice() {
            return price;
        }

        public String getTitle() {
            return title;
        }
    }
}
