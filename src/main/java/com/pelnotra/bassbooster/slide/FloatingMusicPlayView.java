/*
 * Builds a floating music panel from a MusicService context, with current-track info, transport
 * buttons, a seek bar and four collapsible song sections: library, current queue, recently played
 * and favorites. setupLists binds the adapters and fills their lists from app-wide caches, or from
 * background loaders that post results back through handler. It also registers the broadcast
 * receivers and the PlaybackManager callback, and reopens the section saved under
 * key_floating_play_mode. Playback broadcasts refresh labels, seek bar and row highlights, while
 * user actions go back out as broadcasts or preference writes. Drags, the back key, the back and
 * background views and system-dialog closes slide the panel off and remove it from the window.
 * Detaching unregisters the receivers and nulls handler so that pending async work stops touching
 * the view.
 */
package com.pelnotra.bassbooster.slide;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import media.player.core.playback.PlaybackCallback;
import media.player.core.playback.PlaybackManager;
import app.media.Logger;
import app.media.MusicCutterUtils;
import app.media.MusicQuery;
import app.media.MusicUtils;

import com.fenvaro.musiclib.model.Music;
import com.fenvaro.musiclib.model.PreferenceUtils;
import com.fenvaro.musiclib.model.PlaylistDao;
import com.fenvaro.musiclib.model.RecentPlayDao;
import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.MusicService;
import com.pelnotra.bassbooster.activities.MainActivity;
import com.pelnotra.bassbooster.dataloaders.PlaylistSongLoader;
import com.pelnotra.bassbooster.permission.PermissionUtils;
import com.pelnotra.bassbooster.utils.FavoritesUtils;
import com.pelnotra.bassbooster.utils.IpodUtils;
import com.pelnotra.bassbooster.utils.ThreadPools;
import com.pelnotra.bassbooster.view.recyclerview_fastscroll.views.RecyclerViewBugLayoutManager;

import podmusic.player.equalizer.bassbooster.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener, as a PlaybackCallback registered with PlaybackManager, and as
 * the MusicItemListener for all four list adapters.
 */
public class FloatingMusicPlayView extends LinearLayout implements View.OnClickListener, PlaybackCallback, MusicItemListener {
    private Context context;
    private View rootView;
    private MusicPlayerApp app;
    private RelativeLayout floatingLayout;
    private RelativeLayout floatingBgLayout;
    private RecyclerView allMusicRecycler;
    private TextView allMusicSizeText;
    private ImageView floatIcon;
    private TextView musicNameText;
    private TextView artistText;
    private TextView timeText, currentMusicText;
    private TextView durationText;
    private SeekBar seekBar;
    private ImageButton modeButton;
    private ImageButton previousButton;
    private ImageButton playButton;
    private ImageButton nextButton;
    private ImageButton favoriteButton;
    private ImageView backButton;

    /**
     * Created and registered in setupLists; releaseReceivers unregisters it and sets it to null so
     * a second release skips it.
     */
    private PlaybackReceiver playbackReceiver;
    private FloatingViewManager floatingWindow;
    /**
     * Raw screen X of the last ACTION_DOWN, recorded in onInterceptTouchEvent; onTouchEvent
     * measures drag distance from it.
     */
    private float downX = 0;
    /**
     * Playback position in milliseconds, read from MusicService and used as both the seek bar
     * progress and the time label source.
     */
    private int currentPosition;
    private RelativeLayout allMusicTopLayout;
    private RelativeLayout playlistTopLayout, favoriteTopLayout, recentlyTopLayout;
    private RadioButton allMusicToggle, playlistToggle, recentlyToggle, favoriteToggle;
    private TextView playlistSizeText, favoriteSizeText, recentlySizeText;
    private CheckBox allMusicCheck;
    private CheckBox playlistCheck;
    private CheckBox favoriteCheck;
    private CheckBox recentlyCheck;
    private MusicListAdapter allMusicAdapter;
    private RecyclerView playlistRecycler;
    private BoundedMusicListAdapter playlistAdapter;
    private RecyclerView recentlyRecycler;
    private FlatMusicListAdapter recentlyAdapter;
    private RecyclerView favoriteRecycler;
    private MusicItemAdapter favoriteAdapter;
    /**
     * Platform touch slop in pixels; a horizontal move must exceed it before onInterceptTouchEvent
     * steals the gesture from the lists.
     */
    private int touchSlop;
    /**
     * Which section is the play source: 0 library, 1 queue, 2 recently, 3 favorites, 4 none, the
     * same codes stored under key_floating_play_mode. It is unrelated to app.playMode, which is
     * the repeat/shuffle mode.
     */
    private int playMode = 1;
    /**
     * These three lists are handed to adapters by reference, so they are refilled in place with
     * clear and addAll rather than reassigned.
     */
    private List<Music> recentlyList = new ArrayList<>();
    private List<Music> favoriteList = new ArrayList<>();
    private List<Music> allMusicList = new ArrayList<>();
    /**
     * Translation reached by the latest ACTION_MOVE; the release animation starts from it so the
     * panel does not jump.
     */
    private float dragOffset = 0f;
    /**
     * Snapshot of the app's filterDuration at setup; onSongsChanged compares against it to detect
     * a changed duration filter.
     */
    private int filterVersion;
    /**
     * Receives the seek bar position in milliseconds when the user lets go of the thumb; null
     * means seeks are not forwarded.
     */
    private PlayTimeListener progressListener;

    /**
     * Field initializers, including handler and progressUpdater, have already run by the time the
     * body executes after super(context), so setupLists can post to handler.
     */
    public FloatingMusicPlayView(MusicService context, MusicPlayerApp app) {
        super(context);
        this.context = context;
        this.app = app;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Inflated without a parent so the layout params passed to addView below decide the size:
        // full width and height, gravity right.
        rootView = LayoutInflater.from(context).inflate(R.layout.activity_floating_music_play, null);

        params.setMargins(0, 0, 0, 0);
        params.gravity = Gravity.RIGHT;

        // A failing addView is logged and swallowed; bindViews then searches this view's children
        // for the panel's widgets.
        try {
            addView(rootView, params);
        } catch (Throwable e) {
            Logger.debug("", "Error##" + e.getMessage());
        }

        // Must exist before setupLists, which reads its width for the panel margin.
        this.floatingWindow = new FloatingViewManager(0, 0, this.getContext());
        // Views are looked up first because setupLists assumes every widget field is set.
        bindViews();
        setupLists();
    }

    /**
     * Cycles the repeat/shuffle mode 1→2→3→4→1, e.g. from 4 the increment gives 5, which wraps to
     * 1 and shows the list-once toast. The onClick caller then broadcasts the mode change.
     */
    private void switchPlayMode() {
        app.playMode++;
        if (app.playMode > 4) {
            app.playMode = 1;
        }
        switch (app.playMode) {
            case 1:
                Toast.makeText(context, R.string.list_once_suc, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(context, R.string.list_cycle_suc, Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(context, R.string.single_cycle_suc, Toast.LENGTH_SHORT).show();
                break;
            case 4:
                Toast.makeText(context, R.string.list_rand_suc, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        updateModeIcon(app.playMode);
    }

    /**
     * Each section header flips its own section only; the other sections keep their state, and the
     * preference records just the last one opened (0 here) or 4 when a section is closed.
     */
    private void toggleAllMusic() {
        if (allMusicToggle.isChecked()) {
            allMusicToggle.setChecked(false);
            allMusicRecycler.setVisibility(View.GONE);
            allMusicCheck.setChecked(false);
            PreferenceUtils.putPreference(context, "key_floating_play_mode", 4);
        } else {
            allMusicToggle.setChecked(true);
            // getCurrentMusicPosition returns -1 here, so the branch taken is
            // setHighlighted(false, -1).
            int currentMusic = getCurrentMusicPosition(allMusicList);
            if (currentMusic < 0) {
                allMusicAdapter.setHighlighted(false, currentMusic);
            } else {
                allMusicAdapter.setHighlighted(true, currentMusic);
            }
            PreferenceUtils.putPreference(context, "key_floating_play_mode", 0);
            allMusicCheck.setChecked(true);
            allMusicRecycler.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same open/close pattern for favorites; opening scrolls to the computed row, saves code 3 and
     * checks the section's box.
     */
    private void toggleFavorites() {
        if (favoriteToggle.isChecked()) {
            favoriteToggle.setChecked(false);
            favoriteRecycler.setVisibility(View.GONE);
            favoriteCheck.setChecked(false);
            PreferenceUtils.putPreference(context, "key_floating_play_mode", 4);
        } else {
            favoriteToggle.setChecked(true);
            favoriteRecycler.setVisibility(View.VISIBLE);
            int favoriteCurrentMusic = getCurrentMusicPosition(favoriteList);
            favoriteRecycler.scrollToPosition(favoriteCurrentMusic);
            if (favoriteCurrentMusic < 0) {
                favoriteAdapter.setHighlighted(false, favoriteCurrentMusic);
            } else {
                favoriteAdapter.setHighlighted(true, favoriteCurrentMusic);
            }
            favoriteCheck.setChecked(true);
            PreferenceUtils.putPreference(context, "key_floating_play_mode", 3);
        }
    }

    /**
     * The row position is computed over app.musicList, the current queue, which is the list the
     * playlist adapter shows; opening saves code 1.
     */
    private void togglePlaylist() {
        if (playlistToggle.isChecked()) {
            playlistToggle.setChecked(false);
            playlistRecycler.setVisibility(View.GONE);
            playlistCheck.setChecked(false);
            PreferenceUtils.putPreference(context, "key_floating_play_mode", 4);
        } else {
            playlistToggle.setChecked(true);
            playlistCheck.setChecked(true);
            playlistRecycler.setVisibility(View.VISIBLE);
            int playlistCurrentMusic = getCurrentMusicPosition(app.musicList);
            playlistRecycler.scrollToPosition(playlistCurrentMusic);
            if (playlistCurrentMusic < 0) {
                playlistAdapter.setHighlighted(false, playlistCurrentMusic);
            } else {
                playlistAdapter.setHighlighted(true, playlistCurrentMusic);
            }
            PreferenceUtils.putPreference(context, "key_floating_play_mode", 1);
        }
    }

    /**
     * Opening needs a live MusicService because the recently adapter highlights by audio id, not
     * row index. Closing works without it.
     */
    private void toggleRecently() {
        if (recentlyToggle.isChecked()) {
            recentlyToggle.setChecked(false);
            recentlyRecycler.setVisibility(View.GONE);
            recentlyCheck.setChecked(false);
            PreferenceUtils.putPreference(context, "key_floating_play_mode", 4);
        } else {
            // Without the service the section stays closed and no preference is written.
            if (MusicService.instance == null) return;

            recentlyToggle.setChecked(true);
            recentlyRecycler.setVisibility(View.VISIBLE);
            recentlyCheck.setChecked(true);
            Logger.debug(getClass().getSimpleName(), "#mRecentlyList# 长度：" + recentlyList.size());
            for (Music music : recentlyList) {
                Logger.debug(getClass().getSimpleName(), "#mRecentlyList# " + music.getId());
            }
            int currentRecently = getCurrentMusicPosition(recentlyList);
            recentlyRecycler.scrollToPosition(currentRecently);
            if (currentRecently < 0) {
                // The recently adapter takes (audioId, flag), the reverse argument order of the
                // other adapters, and marks rows by track id.
                recentlyAdapter.setHighlighted((int) MusicService.instance.getAudioId(), false);
            } else {
                recentlyAdapter.setHighlighted((int) MusicService.instance.getAudioId(), true);
            }
            PreferenceUtils.putPreference(context, "key_floating_play_mode", 2);
        }
    }

    // Only logs null entries; no match is searched, so -1 is always returned.
    private int getCurrentMusicPosition(List<Music> musicList) {
        if (musicList == null || MusicService.instance == null) return -1;
            try {
                Logger.debug(getClass().getSimpleName(), "--getCurrentMusicPosition#musicList.size()=" + musicList.size());
                for (int i = 0; i < musicList.size(); i++) {
                    Music music = musicList.get(i);
                    if (music == null) {
                        Logger.debug(getClass().getSimpleName(), "--getCurrentMusicPosition#天啊 ，music为空！！！");
                    }
                }
            } catch (Throwable e) {
                Logger.debug(getClass().getSimpleName(), "--getCurrentMusicPosition#异常##" + e.getMessage());
            }

        return -1;
    }

    /**
     * Runs once from the constructor. It wires the four lists, registers the receivers, restores
     * the saved section and starts the progress ticker when something is playing. The order
     * matters: the recently list resolves ids against allMusicList, and adapters must exist before
     * restoreSelection and applyPlaySource highlight rows.
     */
    private void setupLists() {
        // Recorded before the permission check so onSongsChanged can still compare it even when
        // setup stops early.
        filterVersion = MusicPlayerApp.getInstance().filterDuration;
        // Without storage permission the method returns before any adapter, receiver or callback
        // is created.
        if (!PermissionUtils.hasStoragePermission(context)) return;

        RecyclerViewBugLayoutManager layoutManager = new RecyclerViewBugLayoutManager(context);
        allMusicRecycler.setLayoutManager(layoutManager);
        // A null app-wide playlist means the library was never loaded; the async loader fills
        // allMusicList later and updates its label. Otherwise the cached list is copied in at
        // once.
        if (MusicPlayerApp.getInstance().playlist == null) {
            getAllListAsync();
        } else {
            allMusicList.clear();
            Logger.info("所有歌曲长度：" + MusicPlayerApp.getInstance().playlist.size());
            allMusicList.addAll(MusicPlayerApp.getInstance().playlist);
        }

        // The adapter holds allMusicList itself, so the later in-place refill by getAllListAsync
        // reaches it.
        allMusicAdapter = new MusicListAdapter(context, allMusicList);
        allMusicRecycler.setAdapter(allMusicAdapter);
        allMusicRecycler.getItemAnimator().setChangeDuration(0L);
        if (allMusicList != null) {
            // Label format is the count wrapped in spaces and parentheses, e.g. 12 songs gives "
            // (12) "; after an async start it reads " (0) " until the load posts back.
            allMusicSizeText.setText(" (" + allMusicList.size() + ") ");
        }

        RecyclerViewBugLayoutManager layoutManager2 = new RecyclerViewBugLayoutManager(context);
        playlistRecycler.setLayoutManager(layoutManager2);
        // Falls back to the singleton when no app was passed in; the adapter then wraps the queue
        // list itself, not a copy.
        if (app == null) {
            app = MusicPlayerApp.getInstance();
            playlistAdapter = new BoundedMusicListAdapter(context, MusicPlayerApp.getInstance().musicList);

        } else {
            playlistAdapter = new BoundedMusicListAdapter(context, app.musicList);
        }
        playlistRecycler.setAdapter(playlistAdapter);
        if (app != null && app.musicList != null) {
            playlistSizeText.setText(" (" + app.musicList.size() + ") ");
        }

        RecyclerViewBugLayoutManager layoutManager4 = new RecyclerViewBugLayoutManager(context);
        recentlyRecycler.setLayoutManager(layoutManager4);
        // Resolves recent ids against allMusicList, so when the library is still loading this
        // yields an empty list until refreshAllLists runs again.
        getRecentlyList();

        recentlyAdapter = new FlatMusicListAdapter(context, recentlyList);
        recentlyRecycler.setAdapter(recentlyAdapter);
        recentlySizeText.setText(" (" + recentlyList.size() + ") ");

        RecyclerViewBugLayoutManager layoutManager3 = new RecyclerViewBugLayoutManager(context);
        favoriteRecycler.setLayoutManager(layoutManager3);
        // Fills favoriteList from the app cache, or starts the async loader when that cache is
        // null.
        getFavoriteList();

        favoriteAdapter = new MusicItemAdapter(context, favoriteList);
        favoriteRecycler.setAdapter(favoriteAdapter);
        if (app != null && app.getCurrentMusic() != null) {
            currentMusicText.setText(app.getCurrentMusic().getTitle());
        }

        favoriteSizeText.setText(" (" + favoriteList.size() + ") ");

        // All four adapters report clicks to this view, dispatched to the four MusicItemListener
        // methods below.
        allMusicAdapter.setListener(this);
        recentlyAdapter.setListener(this);
        favoriteAdapter.setListener(this);
        playlistAdapter.setListener(this);

        // Needs the adapters above because it ends by highlighting the current row via
        // setSelectPlayList.
        refreshPlaybackInfo();

        // Actions handled by PlaybackReceiver; the filter includes the service-command exit and
        // stop actions, which onReceive does not match.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.naman14.timber.togglepause777");
        intentFilter.addAction("com.naman14.timber.musicservicecommand.exit7");
        intentFilter.addAction("com.naman14.timber.next777");
        intentFilter.addAction("com.naman14.timber.previous.force777");
        intentFilter.addAction("com.naman14.timber.stop777");
        intentFilter.addAction("com.naman14.timber.metachanged777");
        intentFilter.addAction("music.player.material.design.visualizer.action.update");
        intentFilter.addAction("com.naman14.timber.favorite");
        intentFilter.addAction("com.naman14.timber.playstatechanged");

        intentFilter.addAction("com.naman14.timber.positionchanged");
        playbackReceiver = new PlaybackReceiver();
        Logger.info("注册广播le...");
        context.registerReceiver(playbackReceiver, intentFilter);
        PlaybackManager.getInstance().register(this);
        // Separate receiver for system dialog closes, which slides the panel away;
        // releaseReceivers unregisters both.
        context.registerReceiver(systemDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        // At this point playMode still holds its initial 1, because the saved value is read a few
        // lines later, so this highlights app.currentIndex in the queue adapter.
        restoreSelection();
        if (app != null) {
            updateModeIcon(app.playMode);
        }
        // Default 4 means no section is reopened when nothing was saved.
        playMode = (Integer) PreferenceUtils.getPreference(context, "key_floating_play_mode", 4);
        // Reopens the saved section by toggling it, which also writes the same code back to the
        // preference.
        applyPlaySource(playMode);
        updateFloatingMargin();
        // Read after the views are laid out but before any touch can arrive, since
        // onInterceptTouchEvent compares against it.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        updatePlayIcon();

        // Starts the one-second position ticker only when something is already playing; later
        // starts come from scheduleProgressUpdate.
        if (handler != null && MusicService.instance != null && MusicService.instance.isPlaying()) {
            handler.postDelayed(progressUpdater, progressIntervalMs);
        }

    }

    /**
     * Maps repeat mode 1..4 to icons by index playMode - 1, e.g. mode 3 picks the third drawable;
     * negative values use the first icon.
     */
    private void updateModeIcon(int playMode) {
        int[] imgRes = {
                R.drawable.widget_button01_2_selector,
                R.drawable.widget_button01_3_selector,
                R.drawable.widget_button01_5_selector,
                R.drawable.widget_button01_6_selector
        };
        if (playMode < 0) {
            modeButton.setImageResource(imgRes[0]);
        } else {
            modeButton.setImageResource(imgRes[playMode - 1]);
        }
    }

    /**
     * Looks widgets up in this view's children; every field set here is assumed non-null by the
     * rest of the class.
     */
    private void bindViews() {
        floatingLayout = (RelativeLayout) findViewById(R.id.rl_floating);
        floatingLayout.setOnClickListener(this);
        currentMusicText = (TextView) findViewById(R.id.tv_current_music);
        currentMusicText.setOnClickListener(this);
        floatingBgLayout = (RelativeLayout) findViewById(R.id.rl_floating_bg);
        floatingBgLayout.setOnClickListener(this);
        allMusicRecycler = findViewById(R.id.tack_recycler);
        allMusicToggle = findViewById(R.id.rb_open_close);
        allMusicTopLayout = findViewById(R.id.rl_all_music_top);
        allMusicTopLayout.setOnClickListener(this);
        allMusicSizeText = (TextView) findViewById(R.id.tv_all_music_size);
        allMusicCheck = findViewById(R.id.cb_all_music);
        playlistTopLayout = findViewById(R.id.rl_playlist_top);
        playlistTopLayout.setOnClickListener(this);
        playlistToggle = (RadioButton) findViewById(R.id.rb_playlist_close);
        playlistSizeText = (TextView) findViewById(R.id.tv_playlist_size);
        playlistCheck = findViewById(R.id.cb_playlist);
        playlistRecycler = findViewById(R.id.playlist_recycler);
        recentlyToggle = (RadioButton) findViewById(R.id.rb_recently_open_close);
        recentlyTopLayout = findViewById(R.id.rl_recently_top);
        recentlyTopLayout.setOnClickListener(this);
        recentlyRecycler = findViewById(R.id.recently_recycler);
        recentlySizeText = (TextView) findViewById(R.id.tv_recently_size);
        recentlyCheck = findViewById(R.id.cb_recently);
        favoriteToggle = (RadioButton) findViewById(R.id.rb_favorite_open_close);
        favoriteTopLayout = findViewById(R.id.rl_favorite_top);
        favoriteTopLayout.setOnClickListener(this);
        favoriteRecycler = findViewById(R.id.favorite_recycler);
        favoriteSizeText = (TextView) findViewById(R.id.tv_favorite_size);
        favoriteCheck = findViewById(R.id.cb_favorite);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        floatIcon = findViewById(R.id.iv_float_icon);
        floatIcon.setOnClickListener(this);
        musicNameText = (TextView) findViewById(R.id.tv_music_name);
        artistText = (TextView) findViewById(R.id.tv_music_artist);
        timeText = (TextView) findViewById(R.id.tv_music_time);
        durationText = (TextView) findViewById(R.id.tv_music_duration);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        // The listener field is assigned by a field initializer, so it already exists when
        // bindViews runs from the constructor.
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        modeButton = findViewById(R.id.ib_mode);
        modeButton.setOnClickListener(this);
        previousButton = findViewById(R.id.ib_previous);
        previousButton.setOnClickListener(this);
        playButton = findViewById(R.id.ib_play);
        playButton.setOnClickListener(this);
        nextButton = findViewById(R.id.ib_next);
        nextButton.setOnClickListener(this);
        favoriteButton = findViewById(R.id.ib_favorite);
        favoriteButton.setOnClickListener(this);
    }

    /**
     * Handles a track change: reloads list contents, labels and highlights, restarts the ticker
     * and sets the play icon from the live state.
     */
    private void onMetaChanged() {
        if (MusicService.instance == null) return;

        // Synchronized on this view, the same lock onSongsChanged takes, so the two refresh
        // sequences do not interleave.
        synchronized (this) {
            refreshAllLists();
            refreshPlaybackInfo();
            scheduleProgressUpdate();
            if (MusicService.instance.isPlaying()) {
                playButton.setImageResource(R.drawable.widget_button03_selector);
            } else {
                playButton.setImageResource(R.drawable.widget_button03_play_selector);
            }
        }
    }

    /**
     * Flips the favorite state of the given track: updates its flag in allMusicList, edits the
     * playlist whose id is in app.sessionStart, shows a toast, swaps the heart icon and updates
     * favoriteList and the app-wide cache.
     */
    private void toggleFavoriteMusic(Context context, Music music){
        // Requires a track with a non-empty title and a positive id; anything else only shows the
        // no-media toast.
        if(music != null && !TextUtils.isEmpty(music.getTitle()) && music.getId() > 0){
            // Favorite state is decided by id membership in the app-wide cache, not by the track's
            // own favorite flag.
            if (isFavorite(music.getId())) {
                Logger.info("onFavorite##移除喜欢的歌曲id=" + music.getId());
                setFavoriteFlag(music,false);
                IpodUtils.removeFromPlaylist(context, music.getId(), MusicPlayerApp.getInstance().sessionStart);
                // The toast text comes from a resource containing $title, which is replaced with
                // the track title.
                Toast.makeText(context, context.getString(R.string.remove_favorite_suc).replace("$title", music.getTitle()), Toast.LENGTH_SHORT).show();
                favoriteButton.setImageResource(R.drawable.widget_button05);
                removeFavorite(music.getId());
            } else {
                Logger.info("onFavorite##添加喜欢的歌曲id=" + music.getId() + " app.favorites=" + app.sessionStart);
                setFavoriteFlag(music,true);
                // The id added is MusicPlayer.getAudioId(), the player's current track, rather
                // than music.getId(); the onClick caller passes the app's current music.
                MusicPlayer.addToPlaylist(context, new long[]{MusicPlayer.getAudioId()},
                        MusicPlayerApp.getInstance().sessionStart);
                Toast.makeText(context, context.getString(R.string.add_favorite_suc).replace("$title", music.getTitle()), Toast.LENGTH_SHORT).show();
                favoriteButton.setImageResource(R.drawable.widget_button05_on);
                addFavorite(music.getId());
            }
        } else {
            Toast.makeText(context, R.string.music_eq_mr_controller_no_media_selected, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the section for a source code using the same codes as the preference; since each
     * toggle flips state, a section that is already open would close instead.
     */
    private void applyPlaySource(int playSource) {
        switch (playSource) {
            case 0:
                toggleAllMusic();
                // app.currentIndex indexes the queue, so when the library and the queue differ the
                // library highlight at that index is cleared.
                if (!MusicUtils.isSameMusicList(allMusicList, app.musicList)) {
                    allMusicAdapter.setHighlighted(false, app.currentIndex);
                }
                break;
            case 1:
                togglePlaylist();
                break;
            case 2:
                toggleRecently();
                break;
            case 3:
                toggleFavorites();
                break;
            case 4:
                // every list stays collapsed
                break;
            // Any unknown stored code falls back to opening the queue section.
            default:
                togglePlaylist();
                break;
        }
    }

    /**
     * Sets the flag on every library entry with a matching id, so duplicate entries stay
     * consistent.
     */
    private void setFavoriteFlag(Music music, boolean isFavorite) {
        if (allMusicList == null) {
            return;
        }
        for(int i = 0; i < allMusicList.size(); i++) {
            if (music.getId() == allMusicList.get(i).getId()) {
                allMusicList.get(i).setFavorite(isFavorite);
            }
        }
    }

    /**
     * Indents the panel by a quarter of the window width, e.g. getWidth2() of 1080 gives a 270 px
     * left margin; getFloatingViewWidth reports the same value.
     */
    private void updateFloatingMargin() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) floatingLayout.getLayoutParams();
        params.setMargins(floatingWindow.getWidth2() / 4, 0, 0, 0);
        floatingLayout.setLayoutParams(params);
    }

    /**
     * Pulls title, artist, position and duration from MusicService into the labels and seek bar,
     * sets the heart from the favorites cache, then re-highlights the current row for the active
     * source.
     */
    private void refreshPlaybackInfo() {
        if (app == null || MusicService.instance == null) {
            return;
        }
        // Position is in milliseconds and truncated to int, the unit the seek bar and
        // progressUpdater also use.
        currentPosition = (int) MusicService.instance.position();
        String music = MusicService.instance.getTrackName();
        String artist = MusicService.instance.getArtistName();
        long duration = MusicService.instance.duration();
        musicNameText.setText(music);
        artistText.setText(artist);
        // formatDuration takes whole seconds, e.g. 95 400 ms becomes 95 seconds; durationText
        // instead takes the raw milliseconds.
        timeText.setText(MusicCutterUtils.formatDuration(currentPosition / 1000) + " ");
        currentMusicText.setText(music);
        durationText.setText(MusicUtils.formatMillis((int) duration));
        if (isFavorite(MusicService.instance.getAudioId())) {
            favoriteButton.setImageResource(R.drawable.widget_button05_on);
        } else {
            favoriteButton.setImageResource(R.drawable.widget_button05);
        }
        // Seek bar max and progress are both in milliseconds, so its values can be passed straight
        // to progressListener.
        seekBar.setMax((int) duration);
        seekBar.setProgress(currentPosition);
        setSelectPlayList(playMode);
    }

    /**
     * Highlights the current row in the section for playMode; code 4 or any other value leaves
     * every list unmarked.
     */
    private void restoreSelection() {
        if (app == null || MusicService.instance == null) return;

        switch (playMode) {
            case 0:
                allMusicAdapter.setHighlighted(true, app.currentIndex);
                break;
            case 1:
                playlistAdapter.setHighlighted(true, app.currentIndex);
                break;
            case 2:
                // The recently adapter is keyed by audio id, so the long id is passed here instead
                // of a row index.
                recentlyAdapter.setHighlighted(MusicService.instance.getAudioId(), true);
                break;
            case 3:
                favoriteAdapter.setHighlighted(true, app.currentIndex);
                break;
        }
    }

    /**
     * Starts or restarts the one-second ticker when a handler exists and the service is playing.
     */
    private void scheduleProgressUpdate() {
        if (handler == null || MusicService.instance == null || !MusicService.instance.isPlaying()) return;

        // Removing the pending runnable first keeps a single ticker chain even when several
        // broadcasts arrive close together.
        handler.removeCallbacks(progressUpdater);
        handler.postDelayed(progressUpdater, progressIntervalMs);
    }

    /**
     * Builds favoriteList from the app-wide favorites cache held in recentList, or kicks off
     * getFavoriteListAsync when that cache is null and returns the current contents unchanged.
     */
    private List<Music> getFavoriteList() {
        if (MusicPlayerApp.getInstance().recentList == null) {
            Logger.info("go!!!");
            getFavoriteListAsync();
        } else {
            List<Music> tmp = MusicPlayerApp.getInstance().recentList;
            List<Music> list = new ArrayList<Music>();
            // Drops repeats by Music.equals while keeping first-seen order, e.g. [A, B, A, C]
            // becomes [A, B, C].
            for (int i = 0; i < tmp.size(); i++) {
                if (!list.contains(tmp.get(i))) {
                    list.add(tmp.get(i));
                }
            }
            // Refilled in place because favoriteAdapter holds this same list instance.
            favoriteList.clear();
            favoriteList.addAll(list);
        }
        return favoriteList;
    }

    /**
     * Rebuilds recentlyList from the ids RecentPlayDao returns, matching each id against
     * allMusicList. It returns the new list, a separate instance from recentlyList.
     */
    private List<Music> getRecentlyList() {
        List<Music> musicList = new ArrayList<Music>();
        try {
            recentlyList.clear();
            if (app != null && allMusicList != null) {
                long[] recentlyId = RecentPlayDao.getInstance(app).getRecentPlays();
                if (recentlyId != null) {
                    // Keeps DAO order and drops ids not in the library, e.g. ids [5, 9, 2] with
                    // only 5 and 2 loaded gives [song 5, song 2]. The search is a nested scan, ids
                    // times library size.
                    for (long id : recentlyId) {
                        for (Music music : allMusicList) {
                            if (music.getId() == id) {
                                musicList.add(music);
                                break;
                            }
                        }
                    }
                }
                // Any exception is logged, which leaves recentlyList cleared or partly built.
                recentlyList.addAll(musicList);
            }

        } catch (Throwable e) {
            Logger.debug("", "Error##" + e.getMessage());
        }
        return musicList;
    }

    /**
     * Pushes the current lists into all four adapters, recomputing recent and favorites, then
     * rewrites the four count labels.
     */
    private void refreshAllLists() {
        if (app == null) {
            return;
        }
        allMusicAdapter.setMusicList(allMusicList);
        playlistAdapter.setMusicList(app.musicList);
        // The recently adapter receives the freshly built list instance while the label reads
        // recentlyList; both hold the same entries.
        recentlyAdapter.setMusicList(getRecentlyList());
        favoriteAdapter.setMusicList(getFavoriteList());
        // Labels are updated only when both the library and the queue lists exist.
        if (allMusicList != null && app.musicList != null) {
            allMusicSizeText.setText(" (" + allMusicList.size() + ") ");
            playlistSizeText.setText(" (" + app.musicList.size() + ") ");
            recentlySizeText.setText(" (" + recentlyList.size() + ") ");
            favoriteSizeText.setText(" (" + favoriteList.size() + ") ");
        }

    }

    /**
     * Chooses the pause drawable while playing and the play drawable otherwise, matching
     * onMetaChanged and the receiver.
     */
    private void updatePlayIcon() {
        if (MusicService.instance == null) return;
        if (MusicService.instance.isPlaying()) {
            playButton.setImageResource(R.drawable.widget_button03_selector);
        } else {
            playButton.setImageResource(R.drawable.widget_button03_play_selector);
        }
    }

    /**
     * Responds to the library-update broadcast with the same refresh as onMetaChanged; a changed
     * duration filter is only logged, and nothing is reloaded.
     */
    private void onSongsChanged() {
        Logger.debug("FloatingMusicPlayView#updateSOngs", "#某些歌曲发生了改变...#");
        if (MusicService.instance == null) return;

        // filterVersion is never updated after setup, so once the filter changes this message
        // repeats on every later broadcast.
        if (filterVersion != MusicPlayerApp.getInstance().filterDuration) {
            Logger.info("歌曲过滤了哦...可能需要重新加载数据...或者自己手动过滤都行...");
        }
        synchronized (this) {
            refreshAllLists();
            refreshPlaybackInfo();
            scheduleProgressUpdate();
            if (MusicService.instance.isPlaying()) {
                playButton.setImageResource(R.drawable.widget_button03_selector);
            } else {
                playButton.setImageResource(R.drawable.widget_button03_play_selector);
            }
        }
    }

    /**
     * Picks the heart icon from the track's own favorite flag, whereas refreshPlaybackInfo
     * consults the favorites cache.
     */
    private void setFavorite(Music music) {
        if (music == null) {
            return;
        }
        final int resId = !music.isFavorite() ? R.drawable.widget_button05
                : R.drawable.widget_button05_on;
        favoriteButton.setImageResource(resId);
    }

    /**
     * For source codes 0 to 3, marks app.currentIndex in that section and scrolls to it; 4 and
     * other codes change nothing.
     */
    private void setSelectPlayList(int playMode) {
        switch (playMode) {
            case 0:
                allMusicAdapter.setHighlighted(true, app.currentIndex);
                allMusicRecycler.scrollToPosition(app.currentIndex);
                break;
            case 1:
                playlistAdapter.setHighlighted(true, app.currentIndex);
                playlistRecycler.scrollToPosition(app.currentIndex);
                break;
            case 2:
                // The recently row is found by audio id, so a missing service leaves it untouched;
                // the scroll still uses the queue index.
                if (MusicService.instance == null)
                    return;
                recentlyAdapter.setHighlighted((int) MusicService.instance.getAudioId(), true);
                recentlyRecycler.scrollToPosition(app.currentIndex);
                break;
            case 3:
                favoriteAdapter.setHighlighted(true, app.currentIndex);
                favoriteRecycler.scrollToPosition(app.currentIndex);
                break;
        }
    }

    /**
     * Appends the first library entry with this id to favoriteList and to the app-wide cache,
     * returning true. It returns false when the library is empty or lacks the id, and does not
     * check for an existing entry.
     */
    public boolean addFavorite(long id) {
        if (allMusicList.size() == 0) {
            return false;
        }

        try {
            for (Music data : allMusicList) {
                if (data.getId() == id) {
                    favoriteList.add(data);
                    if (MusicPlayerApp.getInstance().recentList != null) {
                        MusicPlayerApp.getInstance().recentList.add(data);
                    }
                    return true;
                }
            }

        } catch (Throwable e) {
            Logger.debug("", "Error##" + e.getMessage());
        }
        return false;
    }

    /**
     * Drag and slide distance at which alpha reaches 0: alpha is 1 - offset / 1000, e.g. 250 px
     * gives 0.75.
     */
    private static final float TOTAL_WIDTH = 1000f;

    /**
     * Animates the panel's X translation from startX to widthPixel over 500 ms with deceleration,
     * fading rootView and the background by offset / TOTAL_WIDTH. With gone set, the end callback
     * hides floatingView and removes this view from the window; otherwise the panel just settles
     * at the target.
     */
    public void slideFloatingView(final View floatingView, float startX, float widthPixel, final boolean gone) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(startX, widthPixel);
        valueAnimator.setDuration(500);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float offsetAnim = (float) animation.getAnimatedValue();
                // Example: a slide to 1080 passes 540 with alpha 0.46 and reaches alpha 1 - 1.08,
                // just below zero, at the end.
                float offset = offsetAnim / TOTAL_WIDTH;
                float alpha = 1 - offset;
                rootView.setAlpha(alpha);
                floatingBgLayout.setAlpha(alpha);
                floatingLayout.setTranslationX(offsetAnim);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removal happens only on a normal end; a cancelled animation leaves the view
                // attached.
                if (gone && floatingWindow != null) {
                    floatingView.setVisibility(GONE);
                    floatingWindow.removeFromWindow(FloatingMusicPlayView.this);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }

    /**
     * Removes the panel immediately, with no slide animation.
     */
    public void hideFloatingWindow() {
        if (floatingWindow != null) {
            floatingWindow.removeFromWindow(this);
        }
    }

    /**
     * Linear scan of the app-wide favorites cache by id; false when the cache has not been loaded
     * yet.
     */
    public boolean isFavorite(long id) {
        if (MusicPlayerApp.getInstance().recentList == null) {
            return false;
        }

        for (Music data : MusicPlayerApp.getInstance().recentList) {
            if (data.getId() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares Build.BRAND case-sensitively against the lowercase literal; the manufacturer value
     * read alongside is not used in the result.
     */
    public boolean isXiaomiDevice() {
        String brand = Build.BRAND;
        String manufacturer = Build.MANUFACTURER;
        if ("xiaomi".equals(brand)) {
            return true;
        }
        return false;
    }

    /**
     * Removes the first favoriteList entry with this id from both favoriteList and the app-wide
     * cache and returns true; false when the list is empty, the id is absent or an exception is
     * logged.
     */
    public boolean removeFavorite(long id) {
        if (favoriteList.size() == 0) {
            return false;
        }

        try {
            for (int i = 0; i < favoriteList.size(); i++) {
                if (favoriteList.get(i).getId() == id) {
                    if (MusicPlayerApp.getInstance().recentList != null) {
                        // The cache removal uses Music.equals on the favoriteList object, so it
                        // depends on the two lists sharing equal entries.
                        MusicPlayerApp.getInstance().recentList.remove(favoriteList.get(i));
                    }
                    favoriteList.remove(favoriteList.get(i));
                    return true;
                }
            }
        } catch (Throwable e) {
            Logger.debug("", "Error##" + e.getMessage());
        }

        return false;
    }

    /**
     * Handles a queue row: the position indexes app.musicList directly. Tapping the row of the
     * current track toggles pause, any other row starts it, and the queue highlight moves to that
     * row. It also switches playMode to 1.
     */
    @Override
    public void onSongSelected(Music music, int position) {
        if (context == null || app == null) return;
        playMode = 1;
        // Rejects a missing queue or current track and any position outside 0..size-1, e.g. 7 in a
        // 7-song queue.
        if (app.musicList == null || app.getCurrentMusic() == null || position < 0 || position > app.musicList.size() - 1) {
            Logger.debug(getClass().getSimpleName(), "--setPlaylistMusicOnItemClick#异常#null#");
        } else {
            if (app.getCurrentMusic().getId() == app.musicList.get(position).getId()) {
                app.currentIndex = position;
                context.sendBroadcast(new Intent("com.naman14.timber.togglepause777"));
            } else {
                // currentIndex is written before the broadcast so anything reading it after
                // receipt sees the chosen row.
                app.currentIndex = position;
                Intent intent = new Intent("com.naman14.timber.add.music.playlist");
                context.sendBroadcast(intent);
            }
            playlistAdapter.setHighlighted(true, app.currentIndex);
        }
    }

    /**
     * Handles a favorites row: the queue's contents are replaced by favoriteList so
     * app.currentIndex lines up with the tapped row, then the track is paused/resumed or started.
     * playMode becomes 3.
     */
    @Override
    public void onSongMoreClick(Music music, int position) {
        if (context == null || app == null) return;
        playMode = 3;
        // The bound is favoriteList's size, e.g. position 4 is valid for five favorites and 5 is
        // rejected.
        if (app.musicList == null || app.getCurrentMusic() == null || position < 0 || position > favoriteList.size() - 1) {
            Logger.info("--setFavoriteMusicOnItemClick#异常");
        } else {
            if (app.getCurrentMusic().getId() == favoriteList.get(position).getId()) {
                if (app != null) {
                    if (app.musicList != null) {
                        app.musicList.clear();
                        app.musicList.addAll(favoriteList);
                    }
                }
                app.currentIndex = position;
                context.sendBroadcast(new Intent("com.naman14.timber.togglepause777"));
            } else {
                if (app != null) {
                    if (app.musicList != null) {
                        app.musicList.clear();
                        app.musicList.addAll(favoriteList);
                    }
                }
                app.currentIndex = position;
                Intent intent = new Intent("com.naman14.timber.add.music.playlist");
                context.sendBroadcast(intent);
            }
            favoriteAdapter.setHighlighted(true, app.currentIndex);
        }
    }

    /**
     * Handles a library row: the queue is replaced by the whole library so that position indexes
     * both, then the same toggle-or-start broadcast is sent. playMode becomes 0 only after the
     * checks pass.
     */
    @Override
    public void onSongPlay(Music music, int position) {
        if (context == null || app == null) return;
        if (app.musicList == null || app.getCurrentMusic() == null || position < 0 || position > allMusicList.size() - 1) {
            Logger.debug(getClass().getSimpleName(), "--setAllMusicOnItemClick#异常null#");
        } else {
            playMode = 0;
            if (app.getCurrentMusic().getId() == allMusicList.get(position).getId()) {
                if (app != null && app.musicList != null && allMusicList != null) {
                    app.musicList.clear();
                    app.musicList.addAll(allMusicList);
                }

                app.currentIndex = position;
                context.sendBroadcast(new Intent("com.naman14.timber.togglepause777"));
            } else {
                if (app != null && app.musicList != null && allMusicList != null) {
                    app.musicList.clear();
                    app.musicList.addAll(allMusicList);
                }
                app.currentIndex = position;
                Intent intent = new Intent("com.naman14.timber.add.music.playlist");
                context.sendBroadcast(intent);
            }

            allMusicAdapter.setHighlighted(true, app.currentIndex);
        }
    }

    /**
     * Handles a recently-played row: the queue is replaced by recentlyList before comparing
     * tracks, then it toggles or starts as the other handlers do. playMode becomes 2 and the row
     * is marked by audio id.
     */
    @Override
    public void onSongDelete(Music music, int position) {
        if (context == null || app == null || MusicService.instance == null) return;

        if (app.musicList == null || app.getCurrentMusic() == null || position < 0 || position > recentlyList.size() - 1) {
            Logger.debug(getClass().getSimpleName(), "--setRecentlyMusicOnItemClick#异常#null#");
        } else {
            playMode = 2;
            // Replacing the queue first keeps currentIndex valid for the new queue whichever
            // branch follows.
            if (app != null && app.musicList != null) {
                app.musicList.clear();
                app.musicList.addAll(recentlyList);
            }
            if (app.getCurrentMusic().getId() == recentlyList.get(position).getId()) {
                app.currentIndex = position;
                context.sendBroadcast(new Intent("com.naman14.timber.togglepause777"));
            } else {
                app.currentIndex = position;
                Intent intent = new Intent("com.naman14.timber.add.music.playlist");
                context.sendBroadcast(intent);
            }
            // The id is read right after the broadcast is sent, so it reflects what the service
            // reports at that moment.
            recentlyAdapter.setHighlighted((int) MusicService.instance.getAudioId(), true);
        }
    }

    /**
     * Every key event carrying the back code starts a slide-out to the window width, press and
     * release alike; the event is still passed on to the parent.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && floatingWindow != null) {
            slideFloatingView(this, 0f, floatingWindow.getWidth2(), true);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Removing before adding keeps the panel from being attached twice when this is called while
     * it is already shown.
     */
    public void attachFloatingWindow() {
        if (floatingWindow != null) {
            floatingWindow.removeFromWindow(this);
            floatingWindow.addToWindow(this);
        }
    }

    /**
     * Turns playback broadcasts into UI updates: transport actions refresh labels and restart the
     * ticker, a track change or library update reloads lists, and the favorite, play-state and
     * position actions touch just their own widgets.
     */
    private class PlaybackReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.trace("FloatingMusicPlayView", "nsc =" + action);
            if ("com.naman14.timber.togglepause777".equals(action)) {
                refreshPlaybackInfo();
                scheduleProgressUpdate();
            } else if ("com.naman14.timber.next777".equals(action)) {
                refreshPlaybackInfo();
                scheduleProgressUpdate();
            } else if ("com.naman14.timber.previous.force777".equals(action)) {
                refreshPlaybackInfo();
                scheduleProgressUpdate();
            } else if ("com.naman14.timber.metachanged777".equals(action)) {
                onMetaChanged();
            } else if ("music.player.material.design.visualizer.action.update".equals(action)) {
                Logger.info("接收到广播了...");
                onSongsChanged();
            } else if ("com.naman14.timber.favorite".equals(action)) {
                if (isFavorite(app.getCurrentMusic().getId())) {
                    favoriteButton.setImageResource(R.drawable.widget_button05_on);
                } else {
                    favoriteButton.setImageResource(R.drawable.widget_button05);
                }
            } else if ("com.naman14.timber.playstatechanged".equals(action)) {
                if (MusicService.instance == null) return;
                if (MusicService.instance.isPlaying()) {
                    playButton.setImageResource(R.drawable.widget_button03_selector);
                } else {
                    playButton.setImageResource(R.drawable.widget_button03_play_selector);
                }
            } else if ("com.naman14.timber.positionchanged".equals(action)) {
                // A position broadcast updates only the seek bar and time label, without a full
                // refresh.
                if (MusicService.instance == null) return;
                currentPosition = (int) MusicService.instance.position();
                seekBar.setProgress(currentPosition);
                timeText.setText(MusicCutterUtils.formatDuration(currentPosition / 1000) + " ");
            }
        }
    }

    /**
     * Undoes setupLists' registrations. Setting handler to null also stops the progress ticker
     * from rescheduling and tells pending async loaders not to post back.
     */
    public void releaseReceivers() {
        PlaybackManager.getInstance().unregister(this);
        if (playbackReceiver != null) {
            // The field is nulled after unregistering, so repeated calls do not unregister it
            // twice.
            context.unregisterReceiver(playbackReceiver);
            playbackReceiver = null;
        }
        if (systemDialogReceiver != null) {
            context.unregisterReceiver(systemDialogReceiver);
            systemDialogReceiver = null;
        }
        if (handler != null) {
            handler.removeCallbacks(progressUpdater);
            handler = null;
        }
    }

    /**
     * Queries the filtered library on a pool thread, passing the favorite song ids from
     * PlaylistDao and the app's duration filter. It then posts to handler to copy the result into
     * allMusicList, republish it and seed the queue when none exists.
     */
    public void getAllListAsync() {
        ThreadPools.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                final PlaylistDao dao = new PlaylistDao(context);
                final String favorite = dao.getFavoriteSongIds();
                MusicQuery musicQuery = new MusicQuery();
                final List<Music> loaded = new ArrayList<>(musicQuery.getFilteredMusicList(context, favorite, MusicPlayerApp.getInstance().filterDuration));
                // allMusicList is the same instance given to allMusicAdapter and stored as the
                // app-wide playlist. It is refilled only in the main-thread post below; until
                // then other readers of playlist see this separate loaded list.
                MusicPlayerApp.getInstance().playlist = loaded;
                // A null handler means releaseReceivers has already run, so the view is not
                // touched. The app-wide playlist has still been replaced at this point.
                if (handler == null) {
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Logger.info("go to this111");
                            allMusicList.clear();
                            allMusicList.addAll(loaded);
                            // After the copy, the app-wide playlist points at allMusicList, the
                            // same instance the library adapter shows.
                            MusicPlayerApp.getInstance().playlist = allMusicList;
                            allMusicAdapter.setMusicList(allMusicList);
                            if (app == null) {
                                app = MusicPlayerApp.getInstance();
                            }
                            // An existing queue is left alone; only a missing one is created, as a
                            // copy of the library.
                            if (app.musicList == null) {
                                app.musicList = new ArrayList<>(allMusicList);
                                playlistAdapter.setMusicList(app.musicList);
                                if (playlistSizeText != null) {
                                    playlistSizeText.setText(" (" + app.musicList.size() + ") ");
                                }
                            }
                            allMusicAdapter.setMusicList(allMusicList);
                            if (allMusicSizeText != null) {
                                allMusicSizeText.setText(" (" + allMusicList.size() + ") ");
                            }
                        } catch (Throwable e) {
                            Logger.debug("", "Error##" + e.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads the favorites playlist off the main thread: app.sessionStart is used as the playlist
     * id when positive, otherwise the id from FavoritesUtils. The result is posted back to refill
     * the app-wide cache, favoriteList and its label.
     */
    public void getFavoriteListAsync() {
        ThreadPools.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                List<Music> musicList = null;
                if (app != null) {
                    Logger.info("favoriteId=" + app.sessionStart);
                    // When neither id is positive the result stays null and the posted runnable
                    // returns without changing anything.
                    if (app.sessionStart > 0) {
                        musicList = PlaylistSongLoader.getPlaylistSongs(context, app.sessionStart);
                    } else {
                        long favoritePlaylistId = FavoritesUtils.getFavoritesPlaylistId(context);
                        if (favoritePlaylistId > 0) {
                            Logger.debug("FloatingMusicPlayView#getFavoriteList", "#favoritePlaylistId=#" + favoritePlaylistId);
                            musicList = PlaylistSongLoader.getPlaylistSongs(context, favoritePlaylistId);
                        }

                    }
                }
                if (handler == null) {
                    return;
                }

                final List<Music> tmpMusicList = musicList;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result leaves the cache as it was, so a null cache can trigger
                        // another async load on the next getFavoriteList.
                        if (tmpMusicList == null) {
                            return;
                        }
                        Logger.info("favorite长度为：" + tmpMusicList.size());
                        try {
                            // The cache is created on first load and then refilled in place so
                            // other holders of the list see the update.
                            if (MusicPlayerApp.getInstance().recentList == null) {
                                MusicPlayerApp.getInstance().recentList = new ArrayList<>();
                            }
                            MusicPlayerApp.getInstance().recentList.clear();
                            MusicPlayerApp.getInstance().recentList.addAll(tmpMusicList);
                            if (favoriteSizeText != null) {
                                favoriteSizeText.setText(" (" + tmpMusicList.size() + ") ");
                            }
                            favoriteList.clear();
                            favoriteList.addAll(MusicPlayerApp.getInstance().recentList);
                            favoriteAdapter.setMusicList(favoriteList);
                        } catch (Throwable e) {
                            Logger.debug("", "Error##" + e.getMessage());
                        }
                    }
                });
            }
        });

    }

    /**
     * Ticker period in milliseconds for progressUpdater.
     */
    private int progressIntervalMs = 1000;

    /**
     * Bound to the looper of the thread that constructs the view. Message 0 reruns setupLists and
     * message 1 toggles the library section; it also carries the ticker and async results.
     * releaseReceivers sets it to null.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    setupLists();
                    break;
                case 1:
                    toggleAllMusic();
                    break;
            }
        }
    };

    /**
     * Reads the position, updates the seek bar and time label, then reposts itself one interval
     * later. The chain continues while handler and MusicService exist, whether or not the track is
     * playing, and an exception ends it after logging.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            try {
                if (MusicService.instance == null) {
                    return;
                }

                currentPosition = (int) MusicService.instance.position();
                seekBar.setProgress(currentPosition);
                timeText.setText(MusicCutterUtils.formatDuration(currentPosition / 1000) + " ");
                // Removing before posting keeps exactly one pending copy even if
                // scheduleProgressUpdate also posted it.
                if (handler != null) {
                    handler.removeCallbacks(progressUpdater);
                    handler.postDelayed(progressUpdater, progressIntervalMs);
                }
            } catch (Exception e) {
                Logger.trace("FloatingMusicPlayView", "e =" + e.getMessage());
            }
        }
    };
    /**
     * Saves every progress change, including those set by the ticker and receiver, under
     * key_save_play_progress; when a drag ends, forwards the position in milliseconds to
     * progressListener and updates the label.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            PreferenceUtils.putPreference(context, "key_save_play_progress", progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (progressListener != null) {
                progressListener.playTimeListener(seekBar.getProgress());
            }
            timeText.setText(MusicCutterUtils.formatDuration(seekBar.getProgress() / 1000) + " ");
        }
    };

    // Slides the panel away when the system closes its dialogs (home, recents, lock, assistant).
    private BroadcastReceiver systemDialogReceiver = new BroadcastReceiver() {
        // Extra key and the reason values of ACTION_CLOSE_SYSTEM_DIALOGS matched below; each
        // matched reason triggers the same slide-out, and other reasons are ignored.
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_RECENT_APPS = "recentapps";
        String SYSTEM_LOCK_KEY = "lock";
        String SYSTEM_ASSIST_KEY = "assist";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (SYSTEM_HOME_KEY.equals(reason)) {
                    if (floatingWindow != null)
                        slideFloatingView(FloatingMusicPlayView.this, 0f, floatingWindow.getWidth2(), true);
                } else if (SYSTEM_RECENT_APPS.equals(reason)) {
                    if (floatingWindow != null)
                        slideFloatingView(FloatingMusicPlayView.this, 0f, floatingWindow.getWidth2(), true);
                } else if (SYSTEM_LOCK_KEY.equals(reason)) {
                    if (floatingWindow != null)
                        slideFloatingView(FloatingMusicPlayView.this, 0f, floatingWindow.getWidth2(), true);
                } else if (SYSTEM_ASSIST_KEY.equals(reason)) {
                    if (floatingWindow != null)
                        slideFloatingView(FloatingMusicPlayView.this, 0f, floatingWindow.getWidth2(), true);
                }
            }
        }
    };

    /**
     * Quarter of the window width, the same left margin updateFloatingMargin applies.
     */
    public int getFloatingViewWidth() {
        return floatingWindow.getWidth2() / 4;
    }

    /**
     * Routes clicks by view id: section headers toggle lists, the back and background views slide
     * the panel out, and transport buttons broadcast commands. The icon and title views open
     * MainActivity in a new task.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_floating) {
            // clicks on the panel itself are consumed without action
        } else if (id == R.id.rl_all_music_top) {
            // The library toggle goes through handler message 1, so it runs on a later loop pass
            // instead of inside the click.
            handler.sendEmptyMessage(1);
        } else if (id == R.id.rl_playlist_top) {
            togglePlaylist();
        } else if (id == R.id.rl_recently_top) {
            toggleRecently();
        } else if (id == R.id.rl_favorite_top) {
            toggleFavorites();
        } else if (id == R.id.iv_back) {
            if (floatingWindow != null) {
                slideFloatingView(FloatingMusicPlayView.this, 0f, floatingWindow.getWidth2(), true);
            }
        } else if (id == R.id.iv_float_icon) {
            // On the matched brand the activity is started directly; otherwise it is launched
            // through an immutable PendingIntent. In both cases the panel then slides out.
            if (isXiaomiDevice()) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Intent activityIntent = new Intent(context, MainActivity.class);
                activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
            slideFloatingView(FloatingMusicPlayView.this, 0f, floatingWindow.getWidth2(), true);
        } else if (id == R.id.ib_mode) {
            switchPlayMode();
            // The new repeat mode is already stored in app.playMode before listeners hear about
            // the change.
            context.sendBroadcast(new Intent("com.naman14.timber.change.mode"));
        } else if (id == R.id.ib_previous) {
            // The highlight is set from the index before the previous command is processed; the
            // later track-change broadcast moves it.
            playlistAdapter.setHighlighted(true, app.currentIndex);
            context.sendBroadcast(new Intent("com.naman14.timber.previous777"));
        } else if (id == R.id.ib_play) {
            if (MusicService.instance == null) return;
            context.sendBroadcast(new Intent("com.naman14.timber.togglepause777"));
            // The pause broadcast is sent asynchronously, so isPlaying still reports the old state
            // and the icon is set to its opposite, e.g. playing shows the play icon.
            if (MusicService.instance.isPlaying()) {
                playButton.setImageResource(R.drawable.widget_button03_play_selector);
            } else {
                playButton.setImageResource(R.drawable.widget_button03_selector);
            }
        } else if (id == R.id.ib_next) {
            playlistAdapter.setHighlighted(true, app.currentIndex);
            context.sendBroadcast(new Intent("com.naman14.timber.next777"));
        } else if (id == R.id.ib_favorite) {
            try {
                toggleFavoriteMusic(context, app.getCurrentMusic());
            } catch (Throwable e) {
                Logger.debug("", "Error##" + e.getMessage());
            }
            // After toggling, the favorites section and label are rebuilt from the cache, and two
            // broadcasts tell other listeners that favorites changed.
            favoriteAdapter.setMusicList(getFavoriteList());
            favoriteSizeText.setText(" (" + favoriteList.size() + ") ");
            context.sendBroadcast(new Intent("notify_notification777"));
            context.sendBroadcast(new Intent("notify_favorite777"));
        } else if (id == R.id.tv_current_music) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (id == R.id.rl_floating_bg) {
            if (floatingWindow != null) {
                slideFloatingView(FloatingMusicPlayView.this, 0f, floatingWindow.getWidth2(), true);
            }
        }
    }

    /**
     * Releasing here covers every removal path, including slide-out and hideFloatingWindow;
     * failures are logged so the detach itself completes.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            releaseReceivers();
            Logger.info("取消注册...");
        } catch (Throwable e) {
            Logger.debug(getClass().getSimpleName(), "--onDetachedFromWindow#异常##" + e.getMessage());
        }
    }

    /**
     * Records the down X and takes over the gesture once the horizontal distance exceeds
     * touchSlop, so the lists stop scrolling and onTouchEvent drags the panel.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE: {
                float dx = Math.abs(ev.getRawX() - downX);
                // Distance is absolute, so a leftward move past the slop is intercepted as well.
                if (dx > touchSlop) return true;
            }
            break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Drags the panel with the finger and fades it. On release it slides off to three quarters
        // of the window width and is removed if the finger moved more than 200 px right, or
        // otherwise slides back to 0.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                // small drags keep the panel in place
                if (dx < 150) {
                    // Leftward drags also land here because dx is negative, so the panel never
                    // moves left of its rest position.
                    dx = 0;
                }
                floatingLayout.setTranslationX(dx);
                // Example: a 400 px drag gives alpha 1 - 400 / 1000 = 0.6 for the root and
                // background.
                float alpha = 1 - (dx / TOTAL_WIDTH);
                rootView.setAlpha(alpha);
                floatingBgLayout.setAlpha(alpha);
                dragOffset = dx;
                break;
            case MotionEvent.ACTION_UP:
                float totalDx = event.getRawX() - downX;
                // The release test uses the full distance, e.g. a 180 px drag shows at 180 but
                // snaps back, while 250 px slides off.
                if (totalDx > 200) {
                    if (floatingWindow != null) {
                        slideFloatingView(FloatingMusicPlayView.this, dragOffset, floatingWindow.getWidth2() * 0.75f, true);
                    }
                } else {
                    if (floatingWindow != null) {
                        slideFloatingView(FloatingMusicPlayView.this, dragOffset, 0f, false);
                    }
                }
                break;
            default:
                break;
        }
        // Returns the base class result, so consuming the event depends on LinearLayout's default
        // handling.
        return super.onTouchEvent(event);
    }

    /**
     * Sets the alpha of the whole panel, not only the background layout.
     */
    public void setFloatingBackground(float background) {
        setAlpha(background);
    }

    /**
     * Registers the receiver of completed seek positions; passing null stops forwarding.
     */
    public void setFloatingMusicListener(PlayTimeListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Moves only the panel layout, leaving the background and alpha unchanged.
     */
    public void setFloatingTranslation(float translation) {
        floatingLayout.setTranslationX(translation);
    }

    /**
     * Exactly 1 selects the panel background color; any other value makes the background
     * transparent.
     */
    public void setViewBackground(float background) {
        if (background == 1) {
            floatingBgLayout.setBackgroundColor(getResources().getColor(R.color.floating_rl_bg));
        } else {
            floatingBgLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }

    /**
     * Called from the seek bar listener with the chosen position in milliseconds when the user
     * releases the thumb.
     */
    public interface PlayTimeListener {
        void playTimeListener(int time);
    }
}
