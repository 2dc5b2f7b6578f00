/*
 * Holds one country's id and two names together with the list of its cities. The list is handed
 * out by reference, so callers fill and read the same object.
 */
package com.zenvira.deal.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A country with its cities. alCity is created empty, because ParseJson.parseCountryList adds to
 * it.
 */
public class Country implements Serializable {

    private String id;
    private String nameEnglish;
    private String nameArabic;
    private ArrayList<City> alCity = new ArrayList<City>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNameEnglish() {
        return nameEnglish;
    }

    public void setNameEnglish(String nameEnglish) {
        this.nameEnglish = nameEnglish;
    }

    public String getNameArabic() {
        return nameArabic;
    }

    public void setNameArabic(String nameArabic) {
        this.nameArabic = nameArabic;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes this country. There is no setter,
     * so the list object is never replaced.
     */
    public ArrayList<City> getAlCity() {
        return alCity;
    }
}
