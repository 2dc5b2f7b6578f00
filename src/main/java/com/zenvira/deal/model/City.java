/*
 * Holds one city as text fields, tied to its country by countryId and carrying an English and an
 * Arabic name. It must be Serializable because a Serializable Country keeps its cities in a list,
 * and serializing that country writes each City.
 */
package com.zenvira.deal.model;

import java.io.Serializable;

public class City implements Serializable {

    private String id;
    private String countryId;
    private String cityEnglish;
    private String cityArabic;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getCityEnglish() {
        return cityEnglish;
    }

    public void setCityEnglish(String cityEnglish) {
        this.cityEnglish = cityEnglish;
    }

    public String getCityArabic() {
        return cityArabic;
    }

    public void setCityArabic(String cityArabic) {
        this.cityArabic = cityArabic;
    }
}
