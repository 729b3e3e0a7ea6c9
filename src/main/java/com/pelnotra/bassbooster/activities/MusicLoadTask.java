/*
 * Refreshes the app-wide song lists and then hands off to FavoriteToggleTask. recentList is
 * reloaded from the playlist with id sessionStart, or from the favorites playlist when
 * sessionStart is not positive, and playlist is built once from a filtered music query. Each stage
 * has its own try block, so a failure in the first stage does not stop the second. The toggle task
 * is then posted to the activity's messageHandler, and it reads both lists.
 */
package com.pelnotra.bassbooster.activities;

import com.fenvaro.musiclib.model.Music;
import com.fenvaro.musiclib.model.PlaylistDao;
import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.dataloaders.PlaylistSongLoader;
import com.pelnotra.bassbooster.utils.FavoritesUtils;

import app.media.Logger;
import app.media.MusicQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * File: MusicLoadTask.java
 * Usage: 主界面数据加载
 *
 */
class MusicLoadTask implements Runnable {

    final MainActivity activity;
    /**
     * This flag is passed on to FavoriteToggleTask: true makes it toggle the favorite, and false
     * makes it only refresh the icon.
     */
    final boolean add;

    MusicLoadTask(MainActivity activity, boolean add) {
        this.activity = activity;
        this.add = add;
    }

    @Override
    public void run() {
        MusicPlayerApp mApplication = MusicPlayerApp.getInstance();
        try {
            List<Music> items = null;
            if(mApplication != null) {
                if (mApplication.sessionStart > 0) {
                    items = PlaylistSongLoader.getPlaylistSongs(mApplication, mApplication.sessionStart);
                } else {
                    long favoritePlaylistId = FavoritesUtils.getFavoritesPlaylistId(mApplication);
                    // A favorites id of 0 or below leaves items null, so recentList keeps its old
                    // contents.
                    if (favoritePlaylistId > 0)
                        items = PlaylistSongLoader.getPlaylistSongs(mApplication, favoritePlaylistId);
                }
            }

            if (MusicPlayerApp.getInstance().recentList == null)
                MusicPlayerApp.getInstance().recentList = new ArrayList<>();
            // The existing list is cleared and refilled rather than replaced, so anything holding
            // a reference to the same list object sees the new contents.
            if (items != null) {
                MusicPlayerApp.getInstance().recentList.clear();
                MusicPlayerApp.getInstance().recentList.addAll(items);
            }
        } catch (Throwable th) {
            Logger.d("", "Error##" + th.getMessage());
        }

        try {
            // playlist is built only while it is null, and later runs reuse it.
            if(MusicPlayerApp.getInstance().playlist == null) {
                PlaylistDao playlistDao = new PlaylistDao(mApplication);

                ArrayList<Music> s = new MusicQuery().getFilteredMusicList(mApplication,
                        playlistDao.getFavoriteSongIds(), MusicPlayerApp.getInstance().filterDuration);
                MusicPlayerApp.getInstance().playlist = new ArrayList<>();
                MusicPlayerApp.getInstance().playlist.addAll(s);
                Logger.log("go to this111");

            }
        } catch (Throwable th) {
            Logger.d("", "Error##" + th.getMessage());
        }

        // Without a handler the toggle task is never posted, so the icon is not updated.
        if(activity.messageHandler == null) return;
        activity.messageHandler.post(new FavoriteToggleTask(this));
    }
}
