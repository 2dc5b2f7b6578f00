/*
 * Stand-in for the Facebook SDK's callback manager: the sign-in stand-in answers from its own dialog,
 * not through an activity result, so activity results are never Facebook's here.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /**
     * @return true when the result belonged to a Facebook request (never, with this stand-in)
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
