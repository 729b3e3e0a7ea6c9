/*
 * A sliding music panel that shows the current song, offers play, pause, previous, next, mode and
 * favorite controls, and expands four song lists: all music, playlist, recent plays and favorites.
 * Control clicks go through onClick. Previous and next move playIndex within the playMusic queue
 * according to playMode, then call playCurrentIndex, which plays the track on the injected
 * MediaPlayer, refreshes the labels and play icon, and marks the song in the list selected by
 * listMode. State changes go out as broadcasts built from MusicActionNames actions. Horizontal
 * drags past touchSlop are intercepted to slide and fade the panel; on release it either asks the
 * listener to close or animates back to its start. Playback controls do nothing until
 * setMediaPlayer supplies a player, and detaching unregisters the receivers and drops pending
 * progress callbacks.
 */
package com.fenvaro.musiclib.slide;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorIds;
import app.res.DefaultIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.music.core.listener.PlayerCallback;
import app.media.Logger;
import app.media.MusicCutterUtils;
import app.media.MusicQuery;
import app.media.MusicUtils;

import com.fenvaro.musiclib.model.Music;
import com.fenvaro.musiclib.model.PlaylistDao;
import com.fenvaro.musiclib.model.PreferenceUtils;
import com.fenvaro.musiclib.model.RecentPlayDao;
import com.fenvaro.musiclib.model.MusicScanner;
import com.fenvaro.musiclib.model.SongList;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FloatingMusicPlayView2 extends LinearLayout implements View.OnClickListener, PlayerCallback {
    /**
     * Context used for broadcasts, toasts, preferences and DAO construction; nearly every action
     * dereferences it.
     */
    private Context appContext;
    /**
     * allMusic is the library loaded by getAllMusic, and playMusic is the queue that playIndex
     * points into. getFavoriteList and getRecentlyList clear and refill favoriteList and
     * recentList, so those two must be non-null to receive results.
     */
    private List<Music> allMusic, playMusic, favoriteList, recentList;
    private List<SongList> songLists;
    private MediaPlayer mediaPlayer;
    /**
     * listMode names the list the queue came from: 0 all music, 1 playlist, 2 recent, 3 favorites,
     * matching setSelectPlayList and the section toggles. lastListMode holds the mode at the last
     * successful play, so the all-music adapter is refreshed only when that mode changes.
     */
    private int playIndex, listMode, lastListMode;
    /**
     * lastMusic is the track playMusic last started. Comparing its id with currentMusic decides
     * whether to pause or resume it or to load a new source.
     */
    private Music currentMusic, lastMusic;
    /**
     * Play mode from 1 to 4, cycled by switchPlayMode and stored under "play_mode". Next and
     * previous wrap in modes 2 and 3, stop at the ends in mode 1, and pick an index from
     * getRandomMusic in mode 4.
     */
    private int playMode;
    private SeekBar seekBar;
    private View contentView;
    private TextView artistTextView, titleTextView, progressTimeView, durationTextView, titleView;
    private RelativeLayout slideContainer;
    /**
     * Compared in getAllMusic to choose between MusicQuery and MusicScanner; it must be non-null
     * because equals is called on it.
     */
    private String playerTag;
    private ImageButton favoriteButton, modeButton, playButton;
    /**
     * Schedules progressRunnable one second after a start. onDetachedFromWindow sets it to null,
     * and playMusic then skips scheduling.
     */
    private Handler progressHandler;
    private int touchSlop; // 最小触发的滑动距离
    private float touchDownX; // 触摸按下时的X坐标
    /**
     * Last translation applied during a drag; the release animation starts from it when the panel
     * snaps back.
     */
    private float slideOffset;
    /**
     * Only used to open RecentPlayDao in getRecentlyList; while it is null the recent list comes
     * back empty.
     */
    private Context recentContext;
    private FloatingReceiver receiver;
    private BroadcastReceiver registeredReceiver;
    private RelativeLayout backgroundLayout;
    // 定义全部音乐列表的视图和UI组件
    private RecyclerView allMusicRecycler;
    private RadioButton allMusicRadio;
    private CheckBox allMusicCheck;
    // 定义最近播放列表的视图和UI组件
    private RecyclerView recentlyRecycler;
    private RadioButton recentlyRadio;
    private CheckBox recentlyCheck;
    // 定义收藏列表的视图和UI组件
    private RecyclerView favoriteRecycler;
    private RadioButton favoriteRadio;
    private CheckBox favoriteCheckBox;
    // 定义播放列表的视图和UI组件
    private RecyclerView playlistRecycler;
    private RadioButton playlistRadio;
    private CheckBox playlistCheck;
    private FloatingViewListener floatingMusicListener;
    /**
     * Playback position in milliseconds read from "key_save_play_progress"; updateMusicInfo shows
     * it in the time label and on the seek bar.
     */
    private int savedProgress;

    /**
     * Adapters behind the four list sections; setSelectPlayList and the section toggles mark the
     * playing song through them.
     */
    private SlideMusicAdapter allMusicController;
    private SlideItemCheckAdapter playlistController;
    private SlideMusicListAdapter favoriteController;
    private SlideProgressAdapter recentlyController;

    protected FloatingMusicPlayView2() {
        super(null);
    }

    public void setFloatingMusicListener(FloatingMusicListener floatingMusicListener) {
    }

    /**
     * Copies the song ids in queue order, so a three-song queue yields a three-element array.
     * Returns null for a null or empty queue; the result is sent as "currentPlayIds" in the
     * service broadcast.
     */
    public long[] getCurrentListIds() {
        if (playMusic == null || playMusic.size() == 0) {
            return null;
        }
        long[] ids = new long[playMusic.size()];
        for (int i = 0; i < playMusic.size(); i++) {
            ids[i] = playMusic.get(i).getId();
        }
        return ids;
    }


    /**
     * 添加滑动动画的方法
     *
     * @param view    侧滑菜单的View
     * @param fromX   起始X偏移
     * @param toX     目标X偏移
     * @param isClose 是否关闭菜单
     */

    public void animateSlide(View view, float fromX, float toX, final boolean isClose) {
        // Animates the panel's horizontal offset from fromX to toX over 500 ms, slowing near the
        // end.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(fromX, toX);
        valueAnimator.setDuration(500);
        // 设置减速动画
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float currentValue = (float) valueAnimator.getAnimatedValue();
                // Uses the same fade scale as onTouchEvent: an offset of 300 px gives alpha 0.7,
                // and 1000 px gives 0. The panel content and background fade together while
                // slideContainer moves.
                float alpha = 1 - (currentValue / 1000);
                contentView.setAlpha(alpha);
                backgroundLayout.setAlpha(alpha);
                slideContainer.setTranslationX((float) currentValue);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only a closing animation with a listener present hides the view and asks the
                // listener to remove it. A snap-back leaves the panel at toX.
                if (isClose && floatingMusicListener != null) {
                    view.setVisibility(GONE);
                    floatingMusicListener.onRemove(FloatingMusicPlayView2.this);
                    throw null;
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        valueAnimator.start();
    }

    /**
     * 设置滑块的平移
     *
     * @param translation 移动距离
     */
    public void setFloatingTranslation(float translation) {
        // Moves only the sliding container, leaving the content and background alpha unchanged.
        slideContainer.setTranslationX(translation);
    }

    /**
     * 设置滑块视图的背景透明度
     *
     * @param alpha 透明度
     */
    public void setFloatingBackground(float alpha) {
        // Applies the alpha to this whole view, unlike the slide animation, which fades
        // contentView and backgroundLayout separately.
        this.setAlpha(alpha);
    }

    /**
     * 设置滑块背景视图的背景颜色
     *
     * @param alpha 透明度
     */
    public void setViewBackground(float alpha) {
        // Exact comparison: only an alpha of exactly 1 selects the panel background color, and any
        // other value, such as 0.99, makes it transparent.
        if (alpha == 1) {
            backgroundLayout.setBackgroundColor(getResources().getColor(ColorIds.floating_rl_bg));
        } else {
            backgroundLayout.setBackgroundColor(getResources().getColor(ColorIds.transparent));
        }
    }

    /**
     * 设置MediaPlayer
     *
     * @param mediaPlayer
     */
    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        // The player is supplied from outside this view; while it is null, previous, next and
        // play/pause return early.
        this.mediaPlayer = mediaPlayer;
    }


    /**
     * 注销广播接收器
     */
    public void releaseReceivers() {
        // registeredReceiver is set to null after it is unregistered, so a repeated call skips it.
        if (receiver != null && appContext != null) {
            appContext.unregisterReceiver(receiver);
        }
        if (registeredReceiver != null) {
            appContext.unregisterReceiver(registeredReceiver);
            registeredReceiver = null;
        }
    }

    /**
     * 点击事件
     * 处理上一首、下一首、改变播放模式，播放/暂停 等事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. The rl_floating and tv_current_music branches take
        // no action.
        int id = v.getId();
        if (id == ViewIds.rl_floating) {
        } else if (id == ViewIds.rl_all_music_top) {
            toggleAllMusicList();
        } else if (id == ViewIds.rl_playlist_top) {
            togglePlaylistSection();
        } else if (id == ViewIds.rl_recently_top) {
            toggleRecentlySection();
        } else if (id == ViewIds.rl_favorite_top) {
            toggleFavoriteList();
        } else if (id == ViewIds.iv_back) {
            if (floatingMusicListener != null) {
                floatingMusicListener.onClose();
                throw null;
            }
        } else if (id == ViewIds.ib_mode) {
            switchPlayMode();
            // Announces the new mode in the "playMode" extra after switchPlayMode has stored and
            // applied it.
            Intent intent = new Intent(MusicActionNames.modeAction);
            intent.putExtra("playMode", playMode);
            appContext.sendBroadcast(intent);

        } else if (id == ViewIds.ib_previous) {
            playPreviousMusic();
        } else if (id == ViewIds.ib_play) {
            if (mediaPlayer == null) {
                return;
            }
            // The "isPlaying" extra carries the state from before the toggle. The pause or toggle
            // broadcast follows, and the icon is flipped at once rather than read back from the
            // player.
            Intent intent = new Intent(MusicActionNames.isPlayingAction);
            intent.putExtra("isPlaying", mediaPlayer.isPlaying());
            appContext.sendBroadcast(intent);

            if (mediaPlayer.isPlaying()) {
                appContext.sendBroadcast(new Intent(MusicActionNames.pauseAction));
                playButton.setImageResource(DefaultIds.widget_button03_play_selector);
            } else {
                appContext.sendBroadcast(new Intent(MusicActionNames.toggleAction));
                playButton.setImageResource(DefaultIds.widget_button03_selector);
            }
        } else if (id == ViewIds.ib_next) {
            playNextMusic();
        } else if (id == ViewIds.ib_favorite) {
            // Toggles the stored favorite state, which also updates the flag on the music object,
            // then redraws the button from that flag and reloads the favorites adapter from
            // allMusic.
            Music music = currentMusic;
            toggleFavoriteSong(appContext, songLists, currentMusic);
            setFavorite(music);
            favoriteController.setData(getFavoriteList());
            throw null;
        } else if (id == ViewIds.tv_current_music) {
        } else if (id == ViewIds.rl_floating_bg) {
            if (floatingMusicListener != null) {
                floatingMusicListener.onClose();
                throw null;
            }
        }
    }

    /**
     * 拦截事件
     *
     * @param ev
     * @return
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Records the raw X coordinate on down. A move is intercepted once the horizontal distance
        // in either direction exceeds touchSlop, so taps and small movements still reach the
        // buttons and lists.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 设置手指按下的X坐标
                touchDownX = ev.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move within the slop falls through to the default case and returns false,
                // leaving the event with the child.
                float currentX = ev.getRawX();
                float deltaX = Math.abs(currentX - touchDownX);
                if (deltaX > touchSlop) {
                    return true;
                }
            default:
                return false;
        }
        return false;
    }


    /**
     * 滑动事件
     *
     * @param ev
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // 只允许向右滑动
                float currentX = ev.getRawX();
                // Leftward movement is clamped to 0, so the panel only slides right. For example,
                // down at 100 and now at 350 gives a translation of 250 and an alpha of 0.75.
                float deltaX = Math.max(currentX - touchDownX, 0);
                slideContainer.setTranslationX(deltaX);
                float alpha = 1 - deltaX / 1000;
                contentView.setAlpha(alpha);
                backgroundLayout.setAlpha(alpha);
                slideOffset = deltaX;
                break;
            case MotionEvent.ACTION_UP:
                float upX = ev.getRawX();
                // Signed distance from the down point on release. Beyond 200 px to the right the
                // listener is asked to close; otherwise the panel animates from slideOffset back
                // to 0.
                float swipeDistance = upX - touchDownX;
                // 如果滑动距离超过200像素，则通知监听器关闭
                if (swipeDistance > 200) {
                    if (floatingMusicListener != null) {
                        floatingMusicListener.onClose();
                        throw null;
                    }
                } else {
                    // 否则恢复到初始位置
                    if (floatingMusicListener != null) {
                        // The snap-back animation runs only when a listener is present.
                        animateSlide(this, slideOffset, 0, false);
                    }
                }
                if (swipeDistance > 200 && floatingMusicListener != null) {
                    floatingMusicListener.onClose();
                    throw null;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 按下返回键时通知监听器
     *
     * @param event
     * @return
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key notifies the listener when one is set; without a listener the key goes
        // through normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (floatingMusicListener != null) {
                floatingMusicListener.onClose();
                throw null;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 当view从window中移除时
     */
    @Override
    protected void onDetachedFromWindow() {
        // Detaching unregisters the receivers and removes every pending handler message, so no
        // progress update runs against a detached view.
        super.onDetachedFromWindow();
        releaseReceivers();
        Logger.d("FloatingMusicPlayView", "onDetachedFromWindow");
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
            progressHandler = null;
        }
    }

    /**
     * 播放或者暂停
     *
     * @param currentMusic
     */
    private void playMusic(Music currentMusic, int position) {
        // Needs both a player and the currentMusic field. The id comparison uses the field, while
        // the data source and broadcast extras use the parameter; playCurrentIndex passes the same
        // object for both.
        if (mediaPlayer == null || this.currentMusic == null) {
            return;
        }
        try {
            // The same song as the last one started toggles between pause and resume instead of
            // reloading. A pause broadcasts pauseAction and returns before the preference write
            // and service broadcast.
            if (lastMusic != null && this.currentMusic.getId() == lastMusic.getId()) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    appContext.sendBroadcast(new Intent(MusicActionNames.pauseAction));
                    return;
                } else {
                    mediaPlayer.start();
                    if (progressHandler != null) {
                        progressHandler.removeCallbacks(progressRunnable);
                        progressHandler.postDelayed(progressRunnable, 1000L);
                    }
                }
            } else {
                // A different song resets the player, sets its path, prepares synchronously and
                // starts it. It is added to recent plays unless listMode is 2, the recent list
                // itself.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(currentMusic.getData());
                mediaPlayer.prepare();
                mediaPlayer.start();
                if (listMode != 2) {
                    RecentPlayDao.getInstance(appContext.getApplicationContext()).addRecentPlay(currentMusic.getId());
                }
                if (progressHandler != null) {
                    // The runnable is removed before posting, so at most one progress callback is
                    // pending.
                    progressHandler.removeCallbacks(progressRunnable);
                    progressHandler.postDelayed(progressRunnable, 1000L);
                }
            }
        } catch (Exception e) {
            // Any failure in setting up playback returns before lastMusic, the stored position and
            // the broadcasts are updated, so the next attempt loads the source again.
            e.printStackTrace();
            return;
        }
        // The all-music adapter is refreshed only when the list mode differs from the mode at the
        // last successful play.
        if (lastListMode != listMode) {
            refreshAllMusicAdapter();
            lastListMode = listMode;
        }
        lastMusic = this.currentMusic;
        // Stores the index, then broadcasts the full play state. For example, index 2 of a
        // five-song queue in mode 0 sends its data path, its id, position 2, list mode 0, five ids
        // and isPlaying true, followed by notifyAction.
        PreferenceUtils.putPreference(appContext, "key_current_music_position", position);
        Intent intent = new Intent(MusicActionNames.serviceAction);
        intent.putExtra("currentPlayData", currentMusic.getData());
        intent.putExtra("currentPlayId", currentMusic.getId());
        intent.putExtra("currentPlayPosition", playIndex);
        intent.putExtra("currentPlayListMode", listMode);
        intent.putExtra("currentPlayIds", getCurrentListIds());
        intent.putExtra("isPlaying", true);
        appContext.sendBroadcast(intent);
        appContext.sendBroadcast(new Intent(MusicActionNames.notifyAction));
    }

    /**
     * 播放上一首
     */
    private void playPreviousMusic() {
        // Requires a queue and a player. In mode 1, stepping back from index 0 stays at 0, rewinds
        // the current track and shows a toast without replaying.
        if (playMusic == null || mediaPlayer == null) {
            return;
        }
        switch (playMode) {
            case 1:
                playIndex--;
                if (playIndex < 0) {
                    playIndex = 0;
                    mediaPlayer.seekTo(0);
                    Toast.makeText(appContext, appContext.getString(StringIds.already_first_music), Toast.LENGTH_SHORT).show();
                    return;
                }
                playCurrentIndex();
                break;
            case 2:
                // In modes 2 and 3, moving back from index 0 wraps to the last song; with 5 songs
                // that is index 4.
                playIndex--;
                if (playIndex < 0) {
                    playIndex = playMusic.size() - 1;
                }
                playCurrentIndex();

                break;
            case 3:
                // 单曲循环模式下，按列表循环切换上一首
                playIndex--;
                if (playIndex < 0) {
                    playIndex = playMusic.size() - 1;
                }
                playCurrentIndex();
                break;
            case 4:
                // Random mode ignores direction and uses getRandomMusic for previous as well.
                playIndex = getRandomMusic();
                playCurrentIndex();
                break;
        }
    }

    /**
     * 播放下一首
     */
    private void playNextMusic() {
        // An empty or null queue shows the no_musics toast. Modes 1 and 4 broadcast nextAction
        // after playing; modes 2 and 3 do not.
        if (playMusic != null && playMusic.size() > 0) {
            switch (playMode) {
                case 1:
                    playIndex++;
                    // In mode 1, moving past the end clamps the index to the last song and shows a
                    // toast without replaying.
                    if (playIndex >= playMusic.size()) {
                        playIndex = playMusic.size() - 1;
                        Toast.makeText(appContext, appContext.getString(StringIds.already_last_music), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    playCurrentIndex();
                    appContext.sendBroadcast(new Intent(MusicActionNames.nextAction));
                    break;
                case 2:
                    playIndex++;
                    // 当列表循环到最后一首时，返回第一首
                    if (playIndex >= playMusic.size()) {
                        playIndex = 0;
                    }
                    playCurrentIndex();
                    break;
                case 3:
                    playIndex++;
                    if (playIndex >= playMusic.size()) {
                        playIndex = 0;
                    }
                    playCurrentIndex();
                    break;
                case 4:
                    playIndex = getRandomMusic();
                    playCurrentIndex();
                    appContext.sendBroadcast(new Intent(MusicActionNames.nextAction));
                    break;
            }
        } else {
            Toast.makeText(appContext, getResources().getString(StringIds.no_musics), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 改变播放模式
     */
    private void switchPlayMode() {
        // Cycles the mode 1→2→3→4→1; an unset value of 0 becomes 1. Each mode has its own toast
        // resource, and the mode is then saved and its icon applied.
        playMode++;
        if (playMode > 4) {
            playMode = 1;
        }

        switch (playMode) {
            case 1:
                Toast.makeText(appContext, StringIds.list_once_suc, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(appContext, StringIds.list_cycle_suc, Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(appContext, StringIds.single_cycle_suc, Toast.LENGTH_SHORT).show();
                break;
            case 4:
                Toast.makeText(appContext, StringIds.list_rand_suc, Toast.LENGTH_SHORT).show();
                break;
        }
        PreferenceUtils.putPreference(appContext, "play_mode", playMode);
        updatePlayModeIcon(playMode);
    }

    /**
     * 获取所有的音频
     *
     * @return
     */
    private List<Music> getAllMusic() {
        // Both branches pass the favorite ids from PlaylistDao to the loader and replace allMusic
        // with its result; the tag only chooses between MusicQuery and MusicScanner.
        if (playerTag.equals("musicPlayer_7")) {
            String favoriteSongIds = new PlaylistDao(appContext).getFavoriteSongIds();
            allMusic = new MusicQuery().getMusicList(appContext, favoriteSongIds);
        } else {
            String favoriteSongIds = new PlaylistDao(appContext).getFavoriteSongIds();
            allMusic = new MusicScanner().loadSongs(appContext, favoriteSongIds);
        }
        return allMusic;
    }

    /**
     * 获取当前播放的音频列表
     *
     * @return
     */
    private List<Music> getPlayMusic() {
        // Fills the queue from allMusic only when it exists and is empty. A null queue stays null,
        // and a non-empty one is returned unchanged.
        if (playMusic != null && playMusic.size() == 0) {
            playMusic.addAll(allMusic);
        }
        Logger.d("", "#mPlayMusic.size=#" + (playMusic == null ? 0 : playMusic.size()));
        return playMusic;
    }

    /**
     * 根据是否为Debug模式获取所随机的歌曲索引
     *
     * @return
     */
    private int getRandomMusic() {
        // When MusicCutterUtils.isDebugEnabled is set, returns the next index (playIndex + 1)
        // instead of a random one. Otherwise it picks uniformly from 0 up to the queue size minus
        // one.
        if (playMusic == null) {
            return 0;
        }
        if (MusicCutterUtils.isDebugEnabled) {
            return playIndex + 1;
        } else {
            return new Random().nextInt(playMusic.size());
        }
    }

    /**
     * 获取歌单列表
     *
     * @return
     */
    private List<SongList> getSongList() {
        // Makes sure the favorites playlist exists before reading the lists. toggleFavoriteSong
        // then uses the first entry of songLists as the list it adds to or removes from.
        PlaylistDao mPlaylistDao = new PlaylistDao(appContext);
        mPlaylistDao.ensureFavoritesPlaylist();
        return songLists = mPlaylistDao.getSongLists(songLists);
    }

    /**
     * 获取最近播放的音频列表
     *
     * @return
     */
    private List<Music> getRecentlyList() {
        // Builds the list in the order of the ids from RecentPlayDao and matches each id to the
        // first song in allMusic with that id. Ids with no loaded song are dropped.
        if (recentList != null) {
            recentList.clear();
        }
        List<Music> items = new ArrayList<>();
        if (allMusic != null && recentContext != null) {
            long[] ids = RecentPlayDao.getInstance(recentContext).getRecentPlays();
            if (ids != null) {
                for (long id : ids) {
                    for (Music music : allMusic) {
                        if (music.getId() == id) {
                            items.add(music);
                            break;
                        }
                    }
                }
            }
            // The same songs are copied into recentList when that field exists, and the newly
            // built list is returned.
            if (recentList != null) {
                recentList.addAll(items);
            }
        }
        return items;
    }

    /**
     * 获取收藏并进行展示
     *
     * @return
     */
    private List<Music> getFavoriteList() {
        // Keeps songs from allMusic whose favorite flag is set, and only when songLists is loaded.
        // If favoriteList is null, the exception from addAll is caught and printed, and the
        // filtered list is still returned.
        if (favoriteList != null) {
            favoriteList.clear();
        }
        List<Music> music = new ArrayList<>();
        try {
            if (allMusic != null && songLists != null) {
                for (int i = 0; i < allMusic.size(); i++) {
                    if (allMusic.get(i).isFavorite()) {
                        music.add(allMusic.get(i));
                    }
                }
            }
            favoriteList.addAll(music);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return music;
    }

    /**
     * 播放当前索引的音频
     */
    private void playCurrentIndex() {
        // An index outside the queue does nothing. Otherwise it plays first and then refreshes the
        // labels and play icon, so the icon reads the player state after the start.
        if (playIndex < playMusic.size() && playIndex >= 0) {
            currentMusic = playMusic.get(playIndex);
            playMusic(currentMusic, playIndex);
            updateMusicInfo(currentMusic);
            updatePlayButtonIcon();
        }
    }

    /**
     * 切换收藏歌曲的状态，如果已收藏则取消收藏；如果未收藏，则添加收藏。
     *
     * @param songLists
     * @param currentMusic
     */
    private void toggleFavoriteSong(Context context, List<SongList> songLists, Music currentMusic) {
        // Returns early when the lists or the song are missing. Membership is checked through
        // PlaylistDao.isInFavorites, not the song's own flag.
        if (songLists == null || songLists.size() == 0) {
            return;
        }
        PlaylistDao playlist = new PlaylistDao(context);
        int id = songLists.get(0).getId();
        if (currentMusic == null) {
            return;
        }
        if (PlaylistDao.isInFavorites(appContext, currentMusic.getId())) {
            // Removing updates the DAO, the song, every matching entry in allMusic and the first
            // list's count (minus one), then shows a toast with "$title" replaced by the song
            // title.
            playlist.removeFromPlaylist(currentMusic.getId(), id);
            currentMusic.setFavorite(false);
            updateFavoriteFlag(currentMusic.getId(), false);
            int count = songLists.get(0).getSongCounts() - 1;
            songLists.get(0).setSongCounts(count);
            String msg = context.getString(StringIds.remove_favorite_suc);
            msg = msg.replace("$title", currentMusic.getTitle());
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            // Adding mirrors removal with a count of plus one and the add_favorite_suc message.
            playlist.addToPlaylist(currentMusic.getId(), id);
            updateFavoriteFlag(currentMusic.getId(), true);
            currentMusic.setFavorite(true);
            int count = songLists.get(0).getSongCounts() + 1;
            songLists.get(0).setSongCounts(count);
            String msg = context.getString(StringIds.add_favorite_suc);
            msg = msg.replace("$title", currentMusic.getTitle());
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 切换播放和暂停的图标
     */
    private void updatePlayButtonIcon() {
        // Shows the pause-style icon while playing and the play icon otherwise. Exceptions from
        // isPlaying, which MediaPlayer throws in some invalid states, are ignored, leaving the
        // icon unchanged.
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    playButton.setImageResource(DefaultIds.widget_button03_selector);
                } else {
                    playButton.setImageResource(DefaultIds.widget_button03_play_selector);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * 刷新收藏状态
     *
     * @param id
     * @param favorite
     */
    private void updateFavoriteFlag(long id, boolean favorite) {
        // Updates every entry with the id, not just the first, so duplicate entries stay
        // consistent.
        for (int i = 0; i < allMusic.size(); i++) {
            if (id == allMusic.get(i).getId()) {
                allMusic.get(i).setFavorite(favorite);
            }
        }
    }

    /**
     * 刷新全部音乐列表
     */
    private void refreshAllMusicAdapter() {
        if (allMusic != null) {
            allMusicController.setData(allMusic);
            throw null;
        }
    }

    /**
     * 切换播放模式图标
     * @param mode
     */
    private void updatePlayModeIcon(int mode) {
        // Mode 1 to 4 maps to index 0 to 3, so mode 3 shows modeRes[2]; a negative mode shows the
        // first icon.
        int[] modeRes = {
                DefaultIds.widget_button01_2_selector,
                DefaultIds.widget_button01_3_selector,
                DefaultIds.widget_button01_5_selector,
                DefaultIds.widget_button01_6_selector
        };
        if (mode < 0) {
            modeButton.setImageResource(modeRes[0]);
        } else {
            modeButton.setImageResource(modeRes[mode - 1]);
        }
    }

    /**
     * 显示收藏状态
     * @param currentMusic
     */
    private void setFavorite(Music currentMusic) {
        if (currentMusic != null) {
            // An unfavorited song shows widget_button05, and a favorited song shows
            // widget_button05_on.
            int resId = !currentMusic.isFavorite() ? DefaultIds.widget_button05 : DefaultIds.widget_button05_on;
            favoriteButton.setImageResource(resId);
        }
    }

    /**
     * 根据当前播放列表模式，在对应列表中标记当前播放的音频
     * @param index
     */
    private void setSelectPlayList(int index) {
        // The argument is listMode. The all-music, playlist and favorites lists are marked by
        // queue position, while the recent list is marked by the current song's id.
        if (index == 0) {
            allMusicController.setSelection(true, playIndex);
            throw null;
        } else if (index == 1) {
            playlistController.setSelection(true, playIndex);
            throw null;
        } else if (index == 2) {
            recentlyController.setSelection(currentMusic.getId(), true);
            throw null;
        } else if (index == 3) {
            favoriteController.setSelection(true, playIndex);
            throw null;
        }
    }

    /**
     * 更新音乐播放界面
     * @param currentMusic
     */
    private void updateMusicInfo(Music currentMusic) {
        if (currentMusic != null) {
            // Reads the saved position in milliseconds, defaulting to 0. The label takes whole
            // seconds, so 90500 ms is passed as 90, while the total duration is formatted from
            // milliseconds.
            savedProgress = (Integer) PreferenceUtils.getPreference(appContext, "key_save_play_progress", 0);
            titleTextView.setText(currentMusic.getTitle());
            artistTextView.setText(currentMusic.getArtist());
            progressTimeView.setText(MusicCutterUtils.formatDuration(savedProgress / 1000) + " ");
            titleView.setText(currentMusic.getTitle());
            durationTextView.setText(MusicUtils.formatMillis(currentMusic.getDuration()));

            // The favorite icon is chosen by asking PlaylistDao, not from the song's flag.
            int favoriteResId = PlaylistDao.isInFavorites(appContext, currentMusic.getId()) ?
                    DefaultIds.widget_button05_on :
                    DefaultIds.widget_button05;
            favoriteButton.setImageResource(favoriteResId);

            // The seek bar runs from 0 to the song's duration and starts at the saved position.
            seekBar.setMax(currentMusic.getDuration());
            seekBar.setProgress(savedProgress);

            setSelectPlayList(listMode);
        }
    }

    /**
     * Returns the number of songs in the queue.
     */
    public int getFloatingViewWidth() {
        return playMusic.size();
    }

    /**
     * 如果点击的是全部列表，则默认自动跳转到列表中所播放的音频，无需用户再去滑动列表重新定位。
     */
    private void toggleAllMusicList() {
        // Collapsing hides the list, unchecks it and stores 4 under "key_floating_play_mode".
        // Expanding while listMode is 0 scrolls to and marks the playing index; otherwise it
        // checks the box and stores 0.
        if (allMusicRadio.isChecked()) {
            allMusicRadio.setChecked(false);
            allMusicRecycler.setVisibility(GONE);
            allMusicCheck.setChecked(false);
            PreferenceUtils.putPreference(appContext, "key_floating_play_mode", 4);
        } else {
            allMusicRadio.setChecked(true);
            allMusicRecycler.setVisibility(VISIBLE);
            if (listMode == 0) {
                allMusicRecycler.scrollToPosition(playIndex);
                allMusicController.setSelection(true, playIndex);
                throw null;
            } else {
                PreferenceUtils.putPreference(appContext, "key_floating_play_mode", 0);
                allMusicCheck.setChecked(true);
            }
        }
    }

    /**
     * 切换播放列表
     */
    private void togglePlaylistSection() {
        // Collapsing stores 4 as in the other sections. Expanding always checks the box and marks
        // playIndex only when listMode is 1; otherwise it clears the mark.
        if (playlistRadio.isChecked()) {
            playlistRadio.setChecked(false);
            playlistRecycler.setVisibility(GONE);
            playlistCheck.setChecked(false);
            PreferenceUtils.putPreference(appContext, "key_floating_play_mode", 4);
        } else {
            playlistRadio.setChecked(true);
            playlistCheck.setChecked(true);
            playlistRecycler.setVisibility(VISIBLE);
            if (listMode == 1) {
                playlistRecycler.scrollToPosition(playIndex);
                playlistController.setSelection(true, playIndex);
                throw null;
            } else {
                playlistController.setSelection(false, playIndex);
                throw null;
            }
        }
    }

    /**
     * 切换最近播放列表
     */
    private void toggleRecentlySection() {
        // Expanding marks the playing song by id only when listMode is 2 and a song is set;
        // otherwise it stores 2 under "key_floating_play_mode".
        if (recentlyRadio.isChecked()) {
            recentlyRadio.setChecked(false);
            recentlyRecycler.setVisibility(GONE);
            recentlyCheck.setChecked(false);
            PreferenceUtils.putPreference(appContext, "key_floating_play_mode", 4);
        } else {
            recentlyRadio.setChecked(true);
            recentlyRecycler.setVisibility(VISIBLE);
            recentlyCheck.setChecked(true);
            if (listMode == 2 && currentMusic != null) {
                recentlyController.setSelection(currentMusic.getId(), true);
                throw null;
            } else {
                PreferenceUtils.putPreference(appContext, "key_floating_play_mode", 2);
            }
        }
    }

    /**
     * 收藏列表的按钮触发事件。
     */
    private void toggleFavoriteList() {
        // Expanding while listMode is 3 scrolls to and marks the playing index; otherwise it
        // checks the box and stores 3.
        if (favoriteRadio.isChecked()) {
            favoriteRadio.setChecked(false);
            favoriteRecycler.setVisibility(GONE);
            favoriteCheckBox.setChecked(false);
            PreferenceUtils.putPreference(appContext, "key_floating_play_mode", 4);
        } else {
            favoriteRadio.setChecked(true);
            favoriteRecycler.setVisibility(VISIBLE);
            if (listMode == 3) {
                favoriteRecycler.scrollToPosition(playIndex);
                favoriteController.setSelection(true, playIndex);
                throw null;
            } else {
                favoriteCheckBox.setChecked(true);
                PreferenceUtils.putPreference(appContext, "key_floating_play_mode", 3);
            }
        }
    }

    /**
     * Posted one second after playback starts. It is removed before each post and cleared with all
     * other messages on detach.
     */
    Runnable progressRunnable;

    private class FloatingReceiver extends BroadcastReceiver {
        // Nothing in this view creates or registers the receiver, so it handles no broadcast.
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public interface FloatingMusicListener {
    }
}
