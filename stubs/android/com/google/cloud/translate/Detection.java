/*
 * Stand-in for Google Cloud Translation's language detection result: the language code ("en", "es"
 * or "ar") told by the local stand-in (LocalTranslate).
 */
package com.google.cloud.translate;

public class Detection {

    private final String language;

    Detection(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }
}
