/*
 * Stand-in for Google Cloud Translation's options and their builder: there is no online service here,
 * so the API key is not needed and getService() gives the local stand-in (LocalTranslate).
 */
package com.google.cloud.translate;

public class TranslateOptions {

    private TranslateOptions() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public Translate getService() {
        return new LocalTranslate();
    }

    public static class Builder {

        private Builder() {
        }

        /**
         * Taken and ignored: the local stand-in needs no key.
         */
        public Builder setApiKey(String apiKey) {
            return this;
        }

        public TranslateOptions build() {
            return new TranslateOptions();
        }
    }
}
