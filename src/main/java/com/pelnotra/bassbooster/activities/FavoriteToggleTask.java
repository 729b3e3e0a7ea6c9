/*
 * Keeps the favorite menu icon in step with the current track. When the owning MusicLoadTask has
 * add set, it also toggles that track in or out of the playlist whose id is MusicPlayerApp's
 * sessionStart. The track id comes from MusicService and is looked up in the app's recentList. The
 * stored playlist is changed through IpodUtils or MusicPlayer, a toast is shown, and the change is
 * then mirrored in recentList using the matching entry from the app's playlist. MusicLoadTask
 * posts this task after filling both lists, and every failure is caught and logged.
 */
package com.pelnotra.bassbooster.activities;

import android.view.MenuItem;
import android.widget.Toast;

import com.fenvaro.musiclib.model.Music;
import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.MusicService;
import com.pelnotra.bassbooster.utils.IpodUtils;

import app.media.Logger;

import podmusic.player.equalizer.bassbooster.R;

/**
 * File: FavoriteToggleTask.java
 * Usage: 更新收藏图标
 *
 */
class FavoriteToggleTask implements Runnable {

    /**
     * Provides the activity, for its favoriteMenuItem, and the add flag. With add false, a run
     * only refreshes the icon.
     */
    final MusicLoadTask task;

    FavoriteToggleTask(MusicLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            boolean isFavorite = false;
            //获取正在听的歌曲的id
            long curID = MusicService.instance == null ? -1 : MusicService.instance.getAudioId();
            // -1 means there is no service instance, and in that case nothing is changed.
            if(curID == -1) return;
            //遍历收藏列表，判断当前歌曲是否已收藏（isFavorite表示是否在收藏列表里面）
            for (Music ms : MusicPlayerApp.getInstance().recentList) {
                if (ms.getId() == curID) {
                    MenuItem favoriteMenuItem = task.activity.favoriteMenuItem;
                    if (favoriteMenuItem != null) {
                        favoriteMenuItem.setIcon( task.add ? R.drawable.button07 : R.drawable.button07_on);
                        isFavorite = true;
                    }
                    // Without add, a track that is found keeps the icon set above and the run
                    // stops. For example, add false with the track listed gives button07_on and a
                    // return; add false with the track not listed lets the loop finish, and the
                    // next step sets button07.
                    if (!task.add) {
                        return;
                    }
                }
            }
            if (task.activity.favoriteMenuItem != null) {
                // With add, the icon shows the state after the toggle: a track that was not a
                // favorite gets button07_on, and one that already was gets button07.
                task.activity.favoriteMenuItem.setIcon( task.add && !isFavorite ? R.drawable.button07_on : R.drawable.button07);
            }
            //点击了加入到收藏
            try {
                if (task.add) {
                    //当前加入到收藏歌曲是存在于收藏列表里面，故当前是移除操作
                    if(isFavorite) {
                        IpodUtils.removeFromPlaylist(task.activity, curID, MusicPlayerApp.getInstance().sessionStart);
                        String temp1 = MusicPlayerApp.getInstance().getResources().getString(R.string.remove_favorite_suc);
                        // The track name replaces the $title placeholder in the resource string.
                        temp1 = temp1.replace("$title", MusicService.instance.getTrackName());
                        Toast.makeText(MusicPlayerApp.getInstance(), temp1, Toast.LENGTH_SHORT).show();
                    } else {//收藏
                        long[] arrayId = new long[1];
                        arrayId[0] = curID;
                        MusicPlayer.addToPlaylist(task.activity, arrayId, MusicPlayerApp.getInstance().sessionStart);
                        String temp1 = MusicPlayerApp.getInstance().getResources().getString(R.string.add_favorite_suc);
                        temp1 = temp1.replace("$title", MusicService.instance.getTrackName());
                        Toast.makeText(MusicPlayerApp.getInstance(), temp1, Toast.LENGTH_SHORT).show();
                    }
                }
                //加入收藏，并且原来不是收藏歌曲
                if (task.add && !isFavorite) {
                    if (MusicPlayerApp.getInstance().playlist == null) {
                        return;
                    }
                    for (Music temp : MusicPlayerApp.getInstance().playlist) {
                        if (temp.getId() == curID) {//添加到收藏
                            if(MusicPlayerApp.getInstance().recentList == null) return;
                            MusicPlayerApp.getInstance().recentList.add(temp);
                            return;
                        }
                    }
                } else if(task.add && isFavorite) {
                    if (MusicPlayerApp.getInstance().recentList == null) {
                        return;
                    }
                    for (int i=0; i<MusicPlayerApp.getInstance().recentList.size(); i++) {
                        if(MusicPlayerApp.getInstance().recentList.get(i).getId() == curID) {//点击移除收藏
                            if (MusicPlayerApp.getInstance().recentList == null) {
                                return;
                            }
                            // The method returns right after the first match, so only one entry
                            // with this id is removed and the loop never continues over the
                            // shifted list.
                            MusicPlayerApp.getInstance().recentList.remove(MusicPlayerApp.getInstance().recentList.get(i));
                            return;
                        }
                    }
                }
            } catch (Throwable e) {
                Logger.d("", "Error##" + e.getMessage());
            }
        } catch (Throwable th) {
            Logger.d("", "Error##" + th.getMessage());
        }
    }
}
