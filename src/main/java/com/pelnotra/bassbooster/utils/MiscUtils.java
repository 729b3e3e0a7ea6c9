/*
 * Gathers unrelated helpers: navigation bar height, a per-track record of edited tags on API 29
 * and later, activity and service liveness checks, and a one-second click throttle. The edited-tag
 * helpers share two preference keys: "modify" plus a music id holds a comma-separated info string
 * for that track, and "modifyAllMusic" lists the edited ids, each followed by a comma. Both are
 * consulted only when MediaStoreCompat reports an updated record for the id.
 */
package com.pelnotra.bassbooster.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.pelnotra.bassbooster.MusicPlayerApp;

/**
 * 杂七杂八的处理代码
 */
public class MiscUtils {

    /**
     * Shared by every caller of isIntervalElapsed, so one throttle covers all clicks in the
     * process.
     */
    private static long lastCheckTime = 0;

    public static int getNavigationBarHeight(Context context) {
        // A nonzero id only shows the resource exists; the boolean's value is never read, so the
        // bar height is returned even when that value is false.
        int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if (id != 0) {
            int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            // If navigation_bar_height is missing, resourceId is 0 and getDimensionPixelSize
            // throws Resources.NotFoundException.
            int height = context.getResources().getDimensionPixelSize(resourceId);
            return height;
        }
        return 0;
    }

    @SuppressLint("NewApi")
    public static void removeModifiedMusic(long musicId) {
        if (!isAndroidQOrLater()) {
            return;
        }
        // Removes the per-track info entry, then strips the id from the "modifyAllMusic" list.
        if (MediaStoreCompat.hasUpdatedRecord(musicId)) {
            PreferenceStore.removePreference(MusicPlayerApp.getInstance(), "modify" + musicId);
            boolean successful = false;
            String modifyAllMusic = (String) PreferenceStore.getPreference(MusicPlayerApp.getInstance(), "modifyAllMusic", "");
            String appendMusicId = musicId + ",";
            if (!TextUtils.isEmpty(modifyAllMusic)) {
                String[] modifyMusicIds = modifyAllMusic.split(",");
                String musicIdStr = String.valueOf(musicId);
                for (String modifyMusicId : modifyMusicIds) {
                    if (modifyMusicId.equals(musicIdStr)) {
                        // Prefixing a comma lets the first entry match too; for list "12,5,7," and
                        // id 5, ",12,5,7," becomes ",12,7," and substring(1) gives "12,7,".
                        modifyAllMusic = ("," + modifyAllMusic).replace("," + appendMusicId, ",").substring(1);
                        successful = true;
                    }
                }
                if (successful) {
                    PreferenceStore.putPreference(MusicPlayerApp.getInstance(), "modifyAllMusic", modifyAllMusic);
                }
            }
        }
    }

    /**
     * Returns the stored info split on commas, or null below API 29, without an updated record, or
     * when fewer than three fields exist; "a,b,c" yields three entries.
     */
    public static String[] getModifiedMusicInfo(long musicId) {
        if (!isAndroidQOrLater()) {
            return null;
        }
        if (MediaStoreCompat.hasUpdatedRecord(musicId)) {
            String infoStr = (String) PreferenceStore.getPreference(MusicPlayerApp.getInstance(), "modify" + musicId, "");
            if (TextUtils.isEmpty(infoStr)) {
                return null;
            }

            String[] modifyMusicInfo = infoStr.split(",");
            if (modifyMusicInfo.length < 3) {
                return null;
            }
            return modifyMusicInfo;
        }
        return null;
    }

    public static boolean isAndroidQOrLater() {
        if (Build.VERSION.SDK_INT >= 29) {
            return true;
        }
        return false;
    }

    public static boolean isActivityAlive(Activity activity) {
        // An activity counts as alive only while it is neither finishing nor destroyed.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 每秒检查一次，确保点击间隔
     */
    public static boolean isIntervalElapsed() {
        // Every call moves lastCheckTime, even a rejected one, so calls at 0, 600 and 1700 ms give
        // true, false, true: each gap is measured from the previous call, not from the last
        // accepted one.
        long now = System.currentTimeMillis();
        boolean isElapsed = now - lastCheckTime >= 1000;
        lastCheckTime = now;
        return isElapsed;
    }

    public static boolean isServiceRunning(Context context, String serviceName) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // serviceName must be the service's fully qualified class name to match getClassName.
        for (ActivityManager.RunningServiceInfo serviceInfo : mActivityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceName.equals(serviceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
