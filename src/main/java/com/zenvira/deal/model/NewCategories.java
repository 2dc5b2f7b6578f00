/*
 * Maps the category reply into a list of Datum. Each Datum holds one category's id, slug, names
 * and image, plus its own SubCategory list. Gson fills fields by their SerializedName keys, and
 * the getters only read them.
 */
package com.zenvira.deal.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of GET category, parsed with Gson: the categories, each with its sub-categories.
 */
public class NewCategories {

    /**
     * Null when the reply has no data key, because Gson leaves a missing field unset rather than
     * creating an empty list.
     */
    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }

    /**
     * Static nested, so it can be created without a NewCategories instance. It also serializes on
     * its own without pulling in the outer object, which is not Serializable.
     */
    public static class Datum implements Serializable {

        /**
         * Boxed Integer, so a missing id stays null rather than becoming 0.
         */
        private Integer id;
        @SerializedName("category_name")
        private String categoryName;
        @SerializedName("category_slug")
        private String categorySlug;
        @SerializedName("category_arabic")
        private String categoryArabic;
        /**
         * The annotation must match the reply's key letter for letter. Any other spelling leaves
         * the field null.
         */
        @SerializedName("category_spenish")
        private String categorySpanish;
        @SerializedName("category_image")
        private String categoryImage;
        /**
         * Null when a category has no sub_category key, so check for null before iterating.
         */
        @SerializedName("sub_category")
        private List<SubCategory> subCategory;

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

        public String getCategoryImage() {
            return categoryImage;
        }

        public List<SubCategory> getSubCategory() {
            return subCategory;
        }
    }

    public static class SubCategory implements Serializable {

        private Integer id;
        @SerializedName("sub_category_slug")
        private String subCategorySlug;
        @SerializedName("sub_category_arabic")
        private String subCategoryArabic;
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
}
