/*
 * Resolves the id of the playlist named "Favorites" and caches it in the application's
 * sessionStart field. On API 29 and later the id comes from the app's own playlist database,
 * created lazily on the application object. On older versions it comes from a MediaStore playlist
 * query. A result of -1 means no context or no such playlist.
 */
package com.pelnotra.bassbooster.utils;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;

import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.h.PlaylistDbManager;

/**
 * 收藏功能的封装
 *
 */
public class FavoritesUtils {

    public static long getFavoritesPlaylistId(Context context) {
        if (context == null) {
            return -1L;
        }
        // A positive cached id short-circuits both lookups, so the database or MediaStore is
        // queried only until the first success.
        if (MusicPlayerApp.getInstance().sessionStart > 0) {
            return MusicPlayerApp.getInstance().sessionStart;
        }

        if (Build.VERSION.SDK_INT >= 29) {
            if (MusicPlayerApp.getInstance().effectConfig == null) {
                MusicPlayerApp.getInstance().effectConfig = new PlaylistDbManager(MusicPlayerApp.getInstance());
            }
            // Always true here, because a positive sessionStart already returned above.
            if (MusicPlayerApp.getInstance().sessionStart <= 0) {
                long id = MusicPlayerApp.getInstance().effectConfig.getPlaylistIdByName("Favorites");
                // A zero id is treated as not found and is not cached, so the next call queries
                // again.
                if (id != 0) {
                    MusicPlayerApp.getInstance().sessionStart = id;
                    return id;
                }
                LogUtils.log("sorry, the favorites id = 0!!!!!");
                return -1L;
            }
            return -1L;
        } else {
            String favParams = "Favorites";
            String[] proj = new String[] {MediaStore.Audio.Playlists._ID};
            Cursor cursor = null;
            try {
                // A failing query is logged and leaves cursor null, which falls through to -1.
                cursor = context.getContentResolver().query(
                        MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, proj, MediaStore.Audio.Playlists.NAME + "=?",
                        new String[] {favParams}, null);
            } catch (Exception e) {
                LogUtils.d("测试", "异常--FavoritesUtils#addToFavoriteList " + e.getMessage());
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // The playlist id is read as an int and widened to long when stored and
                    // returned.
                    int id = cursor.getInt(0);
                    cursor.close();
                    MusicPlayerApp.getInstance().sessionStart = id;
                    return id;
                }
                cursor.close();
            }
            return -1L;
        }

    }



}
