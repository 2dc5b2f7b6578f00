/*
 * Stand-in for Google Cloud Translation's result: the text made by the local stand-in (LocalTranslate).
 */
package com.google.cloud.translate;

public class Translation {

    private final String translatedText;

    Translation(String translatedText) {
        this.translatedText = translatedText;
    }

    public String getTranslatedText() {
        return translatedText;
    }
}
