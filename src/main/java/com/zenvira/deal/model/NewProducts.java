/*
 * Models one post as a Record: a title, price text and currency symbol, the owner id, pictures,
 * sold, free and favourite flags, a description and a distance. Equality and hashing use the id
 * alone, so list lookups and hashed sets treat two Records with the same id as one post, whatever
 * their other fields hold.
 */
package com.zenvira.deal.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Holder of the post Record class. Record is an inner class (callers write products.new Record()),
 * so every Record carries a reference to a NewProducts, and NewProducts is Serializable so that a
 * Record can travel in an Intent.
 */
public class NewProducts implements Serializable {

    public class Record implements Serializable {

        private Integer id;
        private String title;
        /**
         * Price is text, so values with decimals or separators pass through unchanged.
         */
        private String price;
        @SerializedName("currency_symbol")
        private String currencySymbol;
        @SerializedName("user_id")
        private Integer userId;
        private String thumb;
        private String image;
        @SerializedName("is_sold")
        private Integer isSold;
        @SerializedName("is_free")
        private Integer isFree;
        private String desc;
        /**
         * Distance arrives as text, and nothing parses it here.
         */
        private String distance;
        @SerializedName("is_favourite")
        private Integer isFavourite;

        public Integer getId() {
            return id;
        }

        /**
         * Changing the id changes equals and hashCode, so a Record already in a HashSet or HashMap
         * can no longer be found after this call. Edits to the other fields leave lookups intact.
         */
        public void setId(Integer id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getCurrencySymbol() {
            return currencySymbol;
        }

        public void setCurrencySymbol(String currencySymbol) {
            this.currencySymbol = currencySymbol;
        }

        public Integer getUserId() {
            return userId;
        }

        public void setUserId(Integer userId) {
            this.userId = userId;
        }

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public Integer getIsSold() {
            return isSold;
        }

        public void setIsSold(Integer isSold) {
            this.isSold = isSold;
        }

        public Integer getIsFree() {
            return isFree;
        }

        public void setIsFree(Integer isFree) {
            this.isFree = isFree;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public Integer getIsFavourite() {
            return isFavourite;
        }

        public void setIsFavourite(Integer isFavourite) {
            this.isFavourite = isFavourite;
        }

        /**
         * Two records are the same post when their ids match; the lists use this to drop a post
         * that is loaded twice.
         */
        @Override
        public boolean equals(Object obj) {
            // Fast path when both references point to the same object.
            if (this == obj)
                return true;
            // Compares getClass rather than using instanceof, so a subclass instance never equals
            // a plain Record. This keeps equals symmetric.
            if (obj == null || obj.getClass() != getClass())
                return false;
            Record other = (Record) obj;
            // A null-safe compare, so two records without ids are equal, while a null id never
            // equals an id of 7. Integer.equals compares values, so ids 300 and 300 match even
            // when they are different boxed objects.
            return id == null ? other.id == null : id.equals(other.id);
        }

        @Override
        public int hashCode() {
            // Consistent with equals: equal ids give equal hashes. For example, id 42 hashes to
            // 42, and a null id hashes to 0.
            return id == null ? 0 : id.hashCode();
        }
    }
}
