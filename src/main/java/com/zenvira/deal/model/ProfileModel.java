/*
 * Wraps a user profile in data, whose id, name, email, thumb, joining date, ratting and sold_items
 * Gson fills from matching keys, leaving null for absent ones. Unlike ProductDetailsModel it is
 * not Serializable, so it cannot go into an Intent as a Serializable extra.
 */
package com.zenvira.deal.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of GET user/details/{id}, parsed with Gson.
 */
public class ProfileModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private Integer id;
        private String name;
        private String email;
        @SerializedName("profile_thumb")
        private String profileThumb;
        @SerializedName("joining_date")
        private String joiningDate;
        private Double ratting;
        /**
         * Boxed Integer, so it is null when sold_items is absent.
         */
        @SerializedName("sold_items")
        private Integer soldItems;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public String getProfileThumb() {
            return profileThumb;
        }

        public String getJoiningDate() {
            return joiningDate;
        }

        public Double getRatting() {
            return ratting;
        }

        public Integer getSoldItems() {
            return soldItems;
        }
    }
}
