package com.zenvira.deal.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.zenvira.deal.AppConstants;
import com.zenvira.deal.model.AppData;
import com.zenvira.deal.model.ProductDetailsModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

public class Common {

    /**
     * Reads an asset file as UTF-8 text. Returns null when the asset cannot be read.
     */
    public static String loadJSONFromAsset(Context context, String name) {
        try {
            InputStream is = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = is.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            is.close();
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The URL of a small map image for a shared location.
     */
    public static String getLocationImage(String lat, String lng) {
        return AppConstants.URL_FILES + "staticmap?center=" + lat + "," + lng;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Looks up the address at a point. With countryCodeOnly the two-letter country code is
     * returned (the key of assets/currency_json); otherwise the address lines joined with ", ".
     * Returns "" when nothing is found.
     */
    public static String getCompleteAddressString(Context context, boolean countryCodeOnly, AppData appData, double latitude, double longitude) {
        String result = "";
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                if (countryCodeOnly) {
                    result = address.getCountryCode() == null ? "" : address.getCountryCode();
                } else {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        if (sb.length() > 0) {
                            sb.append(", ");
                        }
                        sb.append(address.getAddressLine(i));
                    }
                    result = sb.toString();
                }
            }
        } catch (Exception e) {
            Log.e("Common", "Address lookup failed: " + e.getMessage());
        }
        return result;
    }

    /**
     * The category name, followed by " > " and the sub-category name when there is one, in the
     * user's language: the slug for English (and unknown languages), the Arabic or the Spanish
     * name otherwise. The separator is the one the category screens' replies are shown with.
     */
    public static String getCategoryAndSubCategoryName(String language, ProductDetailsModel product) {
        ProductDetailsModel.Data.Category category = product.getData().getCategory();
        ProductDetailsModel.Data.SubCategory subCategory = product.getData().getSubCategory();
        String categoryName;
        String subCategoryName = null;
        if ("arabic".equals(language)) {
            categoryName = category.getCategoryArabic();
            if (subCategory != null) {
                subCategoryName = subCategory.getSubCategoryArabic();
            }
        } else if ("spanish".equals(language)) {
            categoryName = category.getCategorySpanish();
            if (subCategory != null) {
                subCategoryName = subCategory.getSubCategorySpanish();
            }
        } else {
            categoryName = category.getCategorySlug();
            if (subCategory != null) {
                subCategoryName = subCategory.getSubCategorySlug();
            }
        }
        if (subCategoryName == null || subCategoryName.isEmpty()) {
            return categoryName;
        }
        return categoryName + " > " + subCategoryName;
    }
}
