/*
 * Stand-in for Google Mobile Ads (play-services-ads, not served): a rewarded video ad. No
 * implementation exists here, so no video is shown and no reward is ever granted.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;

public interface RewardedVideoAd {
    void pause(Context context);

    void resume(Context context);

    void destroy(Context context);
}
