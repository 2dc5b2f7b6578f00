package com.zenvira.deal.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Holder of the buyer Datum class. Datum is an inner class (callers write model.new Datum()), so
 * NewBuyerListModel is Serializable too, so that a Datum can travel in an Intent.
 */
public class NewBuyerListModel implements Serializable {

    public class Datum implements Serializable {

        private Integer id;
        private String name;
        @SerializedName("profile_thumb")
        private String profileThumb;
        private String email;
        private boolean selectedForRate;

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

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        /**
         * Set by the screen when the user ticks this buyer; not part of the server reply.
         */
        public boolean isSelectedForRate() {
            return selectedForRate;
        }

        public void setSelectedForRate(boolean selectedForRate) {
            this.selectedForRate = selectedForRate;
        }
    }
}
