/*
 * Turns the app-wide filterDuration threshold into a MediaStore duration condition for query
 * strings, or into a direct check on one value. The threshold is read fresh from MusicPlayerApp on
 * each call.
 */
package com.pelnotra.bassbooster.utils;

import android.provider.MediaStore;

import com.pelnotra.bassbooster.MusicPlayerApp;

/**
 * 根据播放时长过滤规则，筛选出满足条件并可用于拼接到查询音乐媒体库的sql语句中的辅助类
 */
public class DurationFilter {

    public static String getDurationClause(boolean and) {
        int mFilterDuration = MusicPlayerApp.getInstance().filterDuration;
        if (and) {
            return " AND " + MediaStore.Audio.Media.DURATION + " >= " + mFilterDuration;
        } else {
            return MediaStore.Audio.Media.DURATION + " >= " + mFilterDuration;
        }
    }

    /**
     * The comparison is strict: with filterDuration 30000, a duration of 30000 gives false here,
     * though the SQL clause keeps it.
     */
    public static boolean isLongerThanMinDuration(int duration) {
        int mFilterDuration = MusicPlayerApp.getInstance().filterDuration;
        return duration > mFilterDuration;
    }
}
