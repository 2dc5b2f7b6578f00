/*
 * Holds one post built field by field through setters, with the owner as a nested UserData and the
 * images as a growing list of names. Every value, ids and flags included, is kept as a String.
 * Being Serializable, it can be passed whole in an Intent or Bundle, which works only because
 * UserData and ArrayList are Serializable too.
 */
package com.zenvira.deal.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A post from the legacy flat rows (ParseJson.parseProductObject). alImages holds bare file
 * names and is created empty, because the parser adds to it.
 */
public class Products implements Serializable {

    /**
     * Must stay a Serializable type, because serializing a Products walks into this object and a
     * non-Serializable owner would make that throw.
     */
    private UserData userDetail;
    private String postId;
    private String ownerUserId;
    private String ownerUserProfilePic;
    private String title;
    private String description;
    private String price;
    private String categoryId;
    private String location;
    private String countryId;
    private String cityId;
    private String country;
    private String city;
    private String state;
    private String created_at;
    private String latitude;
    private String longitude;
    private String currency_symbol;
    /**
     * getAlImages hands out this very list, not a copy, so names added through it become part of
     * the post; with no setter, the list object itself is never swapped.
     */
    private ArrayList<String> alImages = new ArrayList<String>();
    /**
     * Text here, unlike the Integer is_sold in ProductDetailsModel.Data, so code moving a post
     * between the two models must convert it.
     */
    private String isSold;
    private String categoryName;
    private String categorySlug;
    private String categoryArabic;
    private String categorySpanish;
    private String categoryImage;
    /**
     * An unset favoriteId is null, not "", since no field here gets a default except alImages.
     */
    private String favoriteId;

    public void setUserDetail(UserData userDetail) {
        this.userDetail = userDetail;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setOwnerUserId(String ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public void setOwnerUserProfilePic(String ownerUserProfilePic) {
        this.ownerUserProfilePic = ownerUserProfilePic;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setCurrency_symbol(String currency_symbol) {
        this.currency_symbol = currency_symbol;
    }

    public ArrayList<String> getAlImages() {
        return alImages;
    }

    public void setIsSold(String isSold) {
        this.isSold = isSold;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCategorySlug(String categorySlug) {
        this.categorySlug = categorySlug;
    }

    public void setCategoryArabic(String categoryArabic) {
        this.categoryArabic = categoryArabic;
    }

    public void setCategorySpanish(String categorySpanish) {
        this.categorySpanish = categorySpanish;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    public void setFavoriteId(String favoriteId) {
        this.favoriteId = favoriteId;
    }
}
