package net.fenvaro.android.xmlparser;

/**
 * Stand-in for the maker's rewarded video callback; never called, the reward is never granted.
 */
public interface RewardedAdListener {

    void onSuccessRemoveVideo();
}
