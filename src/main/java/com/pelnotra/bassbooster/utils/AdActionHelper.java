/*
 * Runs the caller's callback after an ad closes through AdsManager's close listener. If showAd
 * reports that no ad was shown, the callback runs immediately, so callers continue the same way in
 * both cases.
 */
package com.pelnotra.bassbooster.utils;

import net.fenvaro.android.xmlparser.ads.AdCloseListener;
import net.fenvaro.android.xmlparser.ads.AdsManager;

public class AdActionHelper {

    public interface AdCallback {
        void onFinished();
    }

    public static void runAfterAd(AdCallback callback) {
        boolean result = AdsManager.getInstance().showAd(
                new AdCloseListener() {
                    @Override
                    public void onClose() {
                        callback.onFinished();
                    }
                });
        // no ad shown: continue right away
        if (!result) {
            callback.onFinished();
        }
    }
}
