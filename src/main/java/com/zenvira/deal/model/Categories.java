/*
 * A plain holder of one category's fields as text. A parser fills it one field at a time through
 * the setters, and every field stays null until its setter runs.
 */
package com.zenvira.deal.model;

/**
 * A category from the legacy list reply (ParseJson.parseCategoriesList).
 */
public class Categories {

    /**
     * The id is kept as text, unlike NewCategories.Datum, whose id is a boxed Integer.
     */
    private String id;
    private String name;
    private String slug;
    private String image;
    private String categoryArabic;
    private String categorySpanish;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setCategoryArabic(String categoryArabic) {
        this.categoryArabic = categoryArabic;
    }

    public void setCategorySpanish(String categorySpanish) {
        this.categorySpanish = categorySpanish;
    }
}
