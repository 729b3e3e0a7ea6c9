package com.pelnotra.bassbooster.utils;

import android.app.Activity;

import androidx.core.app.ShareCompat;

public class ShareUtils {

    /** Builds a send intent; build().startChooser() lets the user pick the receiving app. */
    public static class ShareIntentBuilder extends ShareCompat.IntentBuilder {

        public ShareIntentBuilder(Activity activity) {
            super(activity);
        }

        public ShareIntentBuilder build() {
            return this;
        }
    }
}
