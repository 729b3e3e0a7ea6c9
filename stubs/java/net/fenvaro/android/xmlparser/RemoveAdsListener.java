package net.fenvaro.android.xmlparser;

/**
 * Stand-in for the maker's remove-ads video callback; never called, the reward is never granted.
 */
public interface RemoveAdsListener {

    void onSuccessRemoveVideo();
}
