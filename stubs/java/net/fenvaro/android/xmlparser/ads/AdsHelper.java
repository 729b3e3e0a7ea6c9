package net.fenvaro.android.xmlparser.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

/**
 * Stand-in for the maker's banner helper: no banner is ever loaded.
 */
public class AdsHelper {

    private static final AdsHelper INSTANCE = new AdsHelper();

    public static AdsHelper getInstance() {
        return INSTANCE;
    }

    public AdView loadBannerAd(Activity activity, ViewGroup container) {
        return AdsManager.getInstance().loadBanner(activity, container);
    }
}
