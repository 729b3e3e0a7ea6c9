package net.fenvaro.android.xmlparser.ads;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

import com.google.ads.consent.DebugGeography;
import com.google.android.gms.ads.AdView;

import net.fenvaro.android.xmlparser.RemoveAdsListener;
import net.fenvaro.android.xmlparser.RewardedAdListener;

/**
 * Stand-in for the maker's ads manager: no network and no ad is ever loaded or shown. Every
 * show* call returns false, so callers run their 'no ad' branch at once; the remove-ads video
 * never grants its reward.
 */
public class AdsManager {

    private static final AdsManager INSTANCE = new AdsManager();

    public static AdsManager getInstance() {
        return INSTANCE;
    }

    /** Takes the app's ad settings; with no ad network there is nothing to set up. */
    public void init(Application application, int intConfig, String stringConfig, boolean testMode,
                     String[] testDeviceIds, DebugGeography debugGeography) {
    }

    /** No banner is loaded: returns null and leaves the container empty. */
    public AdView loadBanner(Activity activity, ViewGroup container) {
        return null;
    }

    public void loadInterstitial(Activity activity, int type, boolean preload) {
    }

    public boolean showAd(AdCloseListener listener) {
        return false;
    }

    public boolean showInterstitial(AdCloseListener listener) {
        return false;
    }

    public boolean showInterstitialAd(AdCloseListener listener) {
        return false;
    }

    /** No video plays, so the listener is never told of a reward. */
    public void showRemoveAdsDialog(Activity activity, RewardedAdListener listener) {
    }

    /** No video plays, so the listener is never told of a reward. */
    public void showRemoveAdsVideo(Activity activity, RemoveAdsListener listener) {
    }
}
