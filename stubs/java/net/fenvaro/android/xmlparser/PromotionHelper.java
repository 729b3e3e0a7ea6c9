package net.fenvaro.android.xmlparser;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Stand-in for the maker's promotion library: no network, no promoted apps, no dialogs and no
 * ads. Ads are never removed.
 */
public class PromotionHelper {

    private static boolean adsRemoved;
    private static final ArrayList<GiftEntity> gifts = new ArrayList<>();

    public static void init(Activity activity, String appListPath) {
    }

    public static void initAds(Activity activity) {
    }

    public static void setGiftListener(Activity activity, GiftLoadListener listener) {
    }

    public static void setGifts(ArrayList<GiftEntity> list) {
        gifts.clear();
        gifts.addAll(list);
    }

    public static int getGiftCount() {
        return gifts.size();
    }

    public static void refreshGifts(Activity activity) {
    }

    public static void refreshOnResume(Activity activity) {
    }

    public static void release() {
        gifts.clear();
    }

    public static boolean isAdsRemoved(Activity activity) {
        return adsRemoved;
    }

    public static boolean hasPendingDialog() {
        return false;
    }

    public static void showPendingDialog(Activity activity) {
    }

    /** No exit promotion to show: the activity closes at once. */
    public static void showExitDialog(Activity activity) {
        activity.finish();
    }

    /** No promoted app to show, so the icon's layout stays hidden. */
    public static void showPromotionIcon(Activity activity, View layout, ImageView icon, TextView text) {
        layout.setVisibility(View.GONE);
    }

    public static void showSlidePromotionIcon(Activity activity, View layout, ImageView icon, TextView text) {
        layout.setVisibility(View.GONE);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode) {
    }

    public static void checkUpdate(Activity activity) {
    }
}
