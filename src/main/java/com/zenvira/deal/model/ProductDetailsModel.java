/*
 * Mirrors the post details JSON as a Data object holding nested Category, SubCategory, Image and
 * User objects. Gson fills the private fields by reflection, matching each JSON key to the field
 * name or to its @SerializedName value. Numbers and flags are boxed Integer or Double, and most
 * other values are String, so any key the reply leaves out stays null. Data has setters so a
 * parsed post can be changed, while the nested types only have getters.
 * Common.getCategoryAndSubCategoryName reads category and subCategory from here to build a post's
 * label.
 */
package com.zenvira.deal.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reply of GET post/details/{id}, parsed with Gson. The whole model and its Data travel in
 * Intents, so every class here is Serializable.
 */
public class ProductDetailsModel implements Serializable {

    /**
     * Stays null when the reply has no "data" key, and Common.getCategoryAndSubCategoryName calls
     * getData() without checking, so such a reply must not reach that method.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Every class reachable from a Data field implements Serializable, including the four nested
     * ones, because Java serialization throws NotSerializableException at the first field whose
     * class does not.
     */
    public static class Data implements Serializable {

        private Integer id;
        private String title;
        private String desc;
        /**
         * Price, latitude and longitude stay as the text the server sent, so any arithmetic or map
         * use must parse them, and a missing key leaves null rather than "".
         */
        private String price;
        @SerializedName("currency_symbol")
        private String currencySymbol;
        private String location;
        private String latitude;
        private String longitude;
        private String country;
        private String city;
        private String state;
        @SerializedName("category_id")
        private Integer categoryId;
        @SerializedName("sub_category_id")
        private Integer subCategoryId;
        @SerializedName("user_id")
        private Integer userId;
        /**
         * The is_* flags are boxed Integers, so a key absent from the reply gives null; compare
         * them with equals or check for null before unboxing to an int.
         */
        @SerializedName("is_sold")
        private Integer isSold;
        @SerializedName("is_free")
        private Integer isFree;
        @SerializedName("is_favourite")
        private Integer isFavourite;
        /**
         * Kept as raw server text; Validator.getDateFormattedTime can format it when it has the
         * form yyyy-MM-dd HH:mm:ss.
         */
        @SerializedName("created_at")
        private String createdAt;
        private String distance;
        /**
         * Common.getCategoryAndSubCategoryName calls methods on this without a null check, so it
         * must be present for that label, while a null subCategory there only drops the " > "
         * part.
         */
        private Category category;
        @SerializedName("sub_category")
        private SubCategory subCategory;
        /**
         * Null, not empty, when the reply has no images key; each Image carries both a full image
         * path and a thumb.
         */
        private ArrayList<Image> images;
        private User user;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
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

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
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

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public Integer getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(Integer categoryId) {
            this.categoryId = categoryId;
        }

        public Integer getSubCategoryId() {
            return subCategoryId;
        }

        public void setSubCategoryId(Integer subCategoryId) {
            this.subCategoryId = subCategoryId;
        }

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

        public Integer getIsFree() {
            return isFree;
        }

        public void setIsFree(Integer isFree) {
            this.isFree = isFree;
        }

        public Integer getIsFavourite() {
            return isFavourite;
        }

        public void setIsFavourite(Integer isFavourite) {
            this.isFavourite = isFavourite;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public Category getCategory() {
            return category;
        }

        public void setCategory(Category category) {
            this.category = category;
        }

        public SubCategory getSubCategory() {
            return subCategory;
        }

        public void setSubCategory(SubCategory subCategory) {
            this.subCategory = subCategory;
        }

        public ArrayList<Image> getImages() {
            return images;
        }

        public void setImages(ArrayList<Image> images) {
            this.images = images;
        }

        public User getUser() {
            return user;
        }

        public void setUser(User user) {
            this.user = user;
        }

        /**
         * Common.getCategoryAndSubCategoryName reads category_arabic for Arabic, category_spenish
         * for Spanish and category_slug for any other language; categoryName is not used there.
         */
        public static class Category implements Serializable {

            private Integer id;
            @SerializedName("category_name")
            private String categoryName;
            @SerializedName("category_slug")
            private String categorySlug;
            @SerializedName("category_arabic")
            private String categoryArabic;
            /**
             * The annotation must match the server key category_spenish exactly, or Gson leaves
             * categorySpanish null and Spanish users get a null category label.
             */
            @SerializedName("category_spenish")
            private String categorySpanish;

            public Integer getId() {
                return id;
            }

            public String getCategoryName() {
                return categoryName;
            }

            public String getCategorySlug() {
                return categorySlug;
            }

            public String getCategoryArabic() {
                return categoryArabic;
            }

            public String getCategorySpanish() {
                return categorySpanish;
            }
        }

        /**
         * Has no plain name field: for English and unrecognised languages the slug is what follows
         * " > " in the label, and a null or empty value leaves the category name alone.
         */
        public static class SubCategory implements Serializable {

            private Integer id;
            @SerializedName("sub_category_slug")
            private String subCategorySlug;
            @SerializedName("sub_category_arabic")
            private String subCategoryArabic;
            /**
             * Matches the server's sub_category_spenish key; changing it leaves the Spanish
             * sub-category name null.
             */
            @SerializedName("sub_category_spenish")
            private String subCategorySpanish;

            public Integer getId() {
                return id;
            }

            public String getSubCategorySlug() {
                return subCategorySlug;
            }

            public String getSubCategoryArabic() {
                return subCategoryArabic;
            }

            public String getSubCategorySpanish() {
                return subCategorySpanish;
            }
        }

        /**
         * Only getters: Gson sets id, image and thumb from the matching JSON keys, and nothing in
         * this model writes them afterwards.
         */
        public static class Image implements Serializable {

            private Integer id;
            private String image;
            private String thumb;

            public Integer getId() {
                return id;
            }

            public String getImage() {
                return image;
            }

            public String getThumb() {
                return thumb;
            }
        }

        /**
         * The post owner.
         */
        public static class User implements Serializable {

            private Integer id;
            private String name;
            @SerializedName("profile_thumb")
            private String profileThumb;
            /**
             * The field name is itself the JSON key here. As a Double it may be fractional or
             * null.
             */
            private Double ratting;
            @SerializedName("joining_date")
            private String joiningDate;

            public Integer getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getProfileThumb() {
                return profileThumb;
            }

            public Double getRatting() {
                return ratting;
            }

            public String getJoiningDate() {
                return joiningDate;
            }
        }
    }
}
