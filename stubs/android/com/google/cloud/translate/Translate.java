/*
 * Stand-in for Google Cloud Translation's service interface: there is no online service here;
 * TranslateOptions.getService() gives a local one (LocalTranslate) that detects a text's language
 * from its script and letters and translates word by word through a small table.
 */
package com.google.cloud.translate;

public interface Translate {

    Translation translate(String text, TranslateOption... options);

    Detection detect(String text);

    class TranslateOption {

        private final String targetLanguage;

        private TranslateOption(String targetLanguage) {
            this.targetLanguage = targetLanguage;
        }

        /**
         * @param targetLanguage a language code: "en", "es" or "ar" (others leave texts as they are)
         */
        public static TranslateOption targetLanguage(String targetLanguage) {
            return new TranslateOption(targetLanguage);
        }

        String getTargetLanguage() {
            return targetLanguage;
        }
    }
}
