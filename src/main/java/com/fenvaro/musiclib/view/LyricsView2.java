/*
 * Floating desktop lyrics panel that shows the current song's title and timed lyrics, with
 * previous/play/next, lock, close, text size and colour controls, and vertical dragging.
 * Construction inflates the layout, binds views and runs initState, which restores size and colour
 * preferences, registers a receiver for playback broadcasts, starts the auto-hide timer and
 * requests the first lyric load. Lyrics are fetched by a thread-pool task that starts a worker
 * thread, and the result returns to the main looper through LyricsHandler, where it is dropped
 * unless it still belongs to the current song. While playing, updateRunnable re-posts itself every
 * second to move the highlighted line from the player position, and playback commands go out as
 * broadcasts rather than calls on the player. Detaching unregisters the receiver and clears the
 * handler, which removes every pending callback.
 */
package com.fenvaro.musiclib.view;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvaro.musiclib.lyric.LyricConfig;
import com.fenvaro.musiclib.lyric.OneLyricView;
import com.fenvaro.musiclib.lyric.file.LyricLine;
import com.fenvaro.musiclib.lyric.file.LyricLoader;
import com.fenvaro.musiclib.lyric.file.LyricProvider;
import com.fenvaro.musiclib.model.Music;
import com.fenvaro.musiclib.model.PreferenceUtils;
import com.fenvaro.musiclib.slide.MusicActionNames;

import app.res.ColorIds;
import app.res.DefaultIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.lyrics.LyricsFloatingWindow;
import app.media.Logger;
import app.media.ThreadPoolHolder;
import musiclib.lyric.search.ui.LyricSearchLauncher;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Implements both the click and radio-group listeners itself, so bindViews registers this view on
 * every button and on the colour group, and onClick and onCheckedChanged dispatch by view id.
 */
public class LyricsView2 extends LinearLayout implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private ImageView closeButton;
    private ImageView lyricToggleButton;
    private ImageView previousButton;
    private ImageView playButton;
    private ImageView nextButton;
    private ImageView settingButton;
    private ImageView reduceButton;
    private ImageView addButton;
    private RadioGroup colorGroup;
    private ImageView musicIcon;
    private RelativeLayout topBar;
    private LinearLayout controlPanel;
    private LinearLayout settingPanel;
    private LinearLayout noLyricsLayout;
    private OneLyricView lyricView;
    private RelativeLayout backgroundLayout;
    private TextView promptText;
    private TextView downloadText;
    private List<LyricLine> lyricList;
    /**
     * Set by the lock button; while true, setControlsHidden and dragging do nothing and touches no
     * longer restart the hide timer.
     */
    private boolean isLocked = false;
    private LyricsHandler handler;
    /**
     * Text size in sp; clicks change it by sizeStep and setLyricsSize clamps what is shown to
     * minSize..maxSize, so with these values the range is 11 to 15 from a default of 13.
     */
    private float lyricSize = 13;
    private float sizeStep = 1;
    private float minSize = 11;
    private float maxSize = 15;
    private LyricsLinearLayout lyricsContainer;
    private WindowManager windowManager;
    private LyricsFloatingWindow lyricWindow;
    private TextView titleText;
    private Music currentMusic;
    private MediaPlayer mediaPlayer;
    private Application application;
    /**
     * currentPosition and duration are the last values getIndex read from the player; they are
     * kept when a read throws.
     */
    private int currentPosition;
    private int duration;
    /**
     * Milliseconds without a touch, tap or drag end before hideRunnable hides the controls.
     */
    private int hideDelay = 6000;
    /**
     * Holds a colour resource id, not a colour value; it is resolved through getResources() where
     * text colours are set, and the id is what gets persisted.
     */
    private int lyricsColor;
    /**
     * Id of the song whose lyrics were last requested; starts at 0.
     */
    private long currentMusicId;
    private View lyricsRoot;
    /**
     * The only message LyricsHandler acts on; setMusic sends it so the refresh runs on the main
     * looper.
     */
    private static final int MSG_MUSIC_UPDATE = 101;
    /**
     * Window y saved in preferences, read at drag start as the base that move offsets are
     * subtracted from.
     */
    private int lyricY = 0;
    private int dragOffset = 0;

    /**
     * The application becomes the view's context, so getContext() and application are the same
     * object; that is why the receiver registered through getContext() can be unregistered through
     * application on detach. bindViews must run before initState, which uses the views it finds.
     */
    public LyricsView2(Application application, Music music, MediaPlayer mediaPlayer, String packName) {
        super(application);
        this.currentMusic = music;
        this.application = application;
        this.mediaPlayer = mediaPlayer;
        LayoutInflater.from(application)
                .inflate(LayoutIds.view_lyrics, this);
        lyricsRoot = findViewById(ViewIds.ll_lyrics);
        // Set before initState registers the receiver for these action names.
        new MusicActionNames(packName);// constructed only for its side effects
        bindViews();
        initState();
    }

    /**
     * time carries the song id the list was loaded for: a non-zero id that differs from the
     * current song's makes the call a no-op, while 0 skips the check. A non-empty list is shown
     * positioned at the line for the player's current position; null or empty switches to the
     * no-lyrics layout with the download link visible.
     */
    private void showLyrics(List<LyricLine> list, long time) {
        if (this.currentMusic == null) {
            return;
        }
        if (currentMusic == null)
            return;
        if (currentMusic != null) {
            if (time != 0 && currentMusic != null) {
                //判断刷新的歌词是否是当前播放音乐的
                if (time != currentMusic.getId()) {
                    return;
                }
            }
        }
        if (lyricView == null) {
            Logger.info("LyricsView", "no tvLyrics=" + lyricView);
            return;
        }
        lyricView.setVisibility(VISIBLE);
        noLyricsLayout.setVisibility(GONE);
        lyricView.reset();
        lyricView.setText("");
        if (list != null && list.size() > 0) {
            lyricView.setLyricList(list);
            // getIndex reads lyricList, which loadLyrics assigns just before calling here, so the
            // index is computed against this same list.
            lyricView.setIndex(getIndex());
        } else {
            //没有歌词
            lyricView.setLyricList(null);
            lyricView.setText(getContext().getString(StringIds.no_lyric_found));
            lyricView.setText("");
            lyricView.setVisibility(GONE);
            noLyricsLayout.setVisibility(VISIBLE);
            downloadText.setVisibility(VISIBLE);
        }
    }

    /**
     * Picks the icon from isPlaying; any throw from the player, such as an IllegalStateException
     * in a released state, is swallowed and leaves the icon unchanged.
     */
    private void updatePlayButton() {
        if (mediaPlayer == null) {
            return;
        }
        try {
            if (mediaPlayer.isPlaying()) {
                playButton.setImageResource(DefaultIds.desktop_lyrics_play);
            } else {
                playButton.setImageResource(DefaultIds.desktop_lyrics_play_on);
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Shared response to playback broadcasts and setMusic: updates the title, queues a fresh lyric
     * load and syncs the play icon.
     */
    private void refreshView() {
        if (currentMusic != null) {
            titleText.setText("" + currentMusic.getTitle());
        }
        loadCurrentLyrics();
        updatePlayButton();
    }

    /**
     * 文字颜色
     * **/
    private void setLyricsColor(final int color) {
        // color is a resource id: the lyric view receives it unchanged, while the three text views
        // resolve it to a colour value.
        lyricView.setColor(color);
        downloadText.setTextColor(getResources().getColor(color));
        titleText.setTextColor(getResources().getColor(color));
        promptText.setTextColor(getResources().getColor(color));
    }


    /**
     * 文字大小
     * **/
    private void setLyricsSize(float textSize) {
        // Example from the default 13: reduce gives 12, the middle branch, with both buttons
        // enabled; reduce again gives 11, which hits the first branch, disables reduce and shows
        // its off icon. Sizes above maxSize are shown as maxSize in the same way.
        if (textSize <= minSize) {
            textSize = minSize;
            reduceButton.setEnabled(false);
            addButton.setEnabled(true);
            reduceButton.setImageResource(DefaultIds.desktop_lyrics_t_reduce_off);
        } else if (textSize >= maxSize) {
            textSize = maxSize;
            reduceButton.setEnabled(true);
            addButton.setEnabled(false);
            addButton.setImageResource(DefaultIds.desktop_lyrics_t_add_off);
        } else {
            reduceButton.setEnabled(true);
            addButton.setEnabled(true);
            reduceButton.setImageResource(DefaultIds.desktop_lyrics_treduce_on);
            addButton.setImageResource(DefaultIds.desktop_lyrics_tadd_on);
        }
        // The clamped size, not the argument as passed, is what is applied and persisted.
        lyricView.setLyricsSize(textSize);
        downloadText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        promptText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        PreferenceUtils.putPreference(getContext(), "key_desktop_lyric_size", textSize);
        // Sent after the preference write, so any receiver that reads the preference sees the new
        // size.
        application.sendBroadcast(new Intent("com.example.music.library.action.LYRIC_SETTING"));
    }

    /**
     * Maps each of the six colour resource ids to its radio button id; any other value yields 0,
     * which initState treats as no valid stored colour. onCheckedChanged holds the reverse
     * mapping, so the two must change together.
     */
    private int colorToRadioId(int resId) {
        int id = 0;
        if (ColorIds.desktop_lyrics_color1 == resId) {
            id = ViewIds.rb_green;
        } else if (ColorIds.desktop_lyrics_color2 == resId) {
            id = ViewIds.rb_blue;
        } else if (ColorIds.desktop_lyrics_color3 == resId) {
            id = ViewIds.rb_purple;
        } else if (ColorIds.desktop_lyrics_color4 == resId) {
            id = ViewIds.rb_red;
        } else if (ColorIds.desktop_lyrics_color5 == resId) {
            id = ViewIds.rb_yellow;
        } else if (ColorIds.desktop_lyrics_color6 == resId) {
            id = ViewIds.rb_sky_blue;
        }
        return id;
    }

    /**
     * Called on a thread-pool worker by LyricLoadTask, yet it still starts a new Thread for the
     * lookup, so the pool task returns at once. audioId travels with the request so the posted
     * result can be matched against whichever song is current when it arrives.
     */
    private void loadLyrics(String music, String path, long audioId) {
        final LyricProvider provider = new LyricLoader(application);
        // load the lyrics off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The lookup uses the arguments. The result reaches the UI only through the
                // main-looper handler, is dropped if the song has changed, and is lost if the view
                // has been detached.
                final List<LyricLine> list = provider.getLyrics(application, music, path);
                // Read into a local once because onDetachedFromWindow may set handler to null on
                // the main thread between the check and the post.
                final LyricsHandler h = handler;
                if (h != null) {
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the main thread: if setMusic switched songs while the lookup
                            // ran, the stale result is dropped. Example: a result for song 7
                            // arriving after playback moved to song 8 returns here without
                            // touching lyricList.
                            if (currentMusic == null || currentMusic.getId() != audioId) {
                                return;
                            }
                            lyricList = list;
                            showLyrics(list, audioId);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Does nothing while locked. Hiding makes the top bar INVISIBLE, so it keeps its space, while
     * the panels go GONE; showing does not reopen the settings panel, which only the settings
     * button makes visible.
     */
    private void setControlsHidden(boolean hidden) {
        if (!isLocked) {
            if (hidden) {
                titleText.setVisibility(GONE);
                topBar.setVisibility(View.INVISIBLE);
                controlPanel.setVisibility(GONE);
                settingPanel.setVisibility(GONE);
                backgroundLayout.setBackgroundColor(getResources().getColor(ColorIds.transparent));
            } else {
                titleText.setVisibility(VISIBLE);
                topBar.setVisibility(VISIBLE);
                controlPanel.setVisibility(VISIBLE);
                backgroundLayout.setBackgroundColor(getResources().getColor(ColorIds.desktop_bg_color));
            }
        }
    }

    private void initState() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int dh = windowManager.getDefaultDisplay().getHeight();
        lyricWindow = new LyricsFloatingWindow();
        // Created before anything posts to it; the hide timer, update loop and lyric results below
        // all go through it.
        handler = new LyricsHandler(LyricsView2.this);
        IntentFilter itFilter = new IntentFilter();
        itFilter.addAction(MusicActionNames.toggleAction);
        itFilter.addAction(MusicActionNames.previousAction);
        itFilter.addAction(MusicActionNames.nextAction);
        itFilter.addAction(MusicActionNames.notifyAction);
        itFilter.addAction("com.example.music.library.action.REPLACE_LYRIC");
        if (getContext() != null) {
            // Registered on the application context, which outlives this view;
            // onDetachedFromWindow does the matching unregister.
            getContext().registerReceiver(receiver, itFilter);
        }
        lyricView.setTopSize(20);
        // The default 0f means no size was saved, and that case falls back to 13.
        Object storedSize = PreferenceUtils.getPreference(getContext(), "key_desktop_lyric_size", 0f);
        if (storedSize != null) {
            lyricSize = (Float) storedSize;
            if (lyricSize != 0) {
                setLyricsSize(lyricSize);
                PreferenceUtils.putPreference(getContext(), "key_desktop_lyric_size", lyricSize);
            } else {
                lyricSize = 13;//默认设置为13
                setLyricsSize(lyricSize);
            }
        }

        //设置字体颜色
        int color = (Integer) PreferenceUtils.getPreference(getContext(), "key_desktop_lyric_color", 0);
        lyricsColor = color;
        // A stored value that is none of the six colours (0 when none was saved, or an id that
        // an older build gave) gets the first colour, applied and persisted so later starts take
        // the other branch.
        if (colorToRadioId(lyricsColor) != 0) {
            setLyricsColor(lyricsColor);
            downloadText.setTextColor(getResources().getColor(lyricsColor));
            promptText.setTextColor(getResources().getColor(lyricsColor));//提示语气泡文字
            // This view is already the group's listener, so checking a button that was not checked
            // also runs onCheckedChanged, which saves the colour again and broadcasts the setting.
            colorGroup.check(colorToRadioId(lyricsColor));
        } else {
            setLyricsColor(ColorIds.desktop_lyrics_color1);
            lyricsColor = ColorIds.desktop_lyrics_color1;
            //更改提示语气泡文字默认色
            downloadText.setTextColor(getResources().getColor(lyricsColor));
            promptText.setTextColor(getResources().getColor(lyricsColor));
            colorGroup.check(colorToRadioId(lyricsColor));
            titleText.setTextColor(getResources().getColor(lyricsColor));
            PreferenceUtils.putPreference(getContext(), "key_desktop_lyric_color", lyricsColor);
        }

        if (handler != null) {
            handler.removeCallbacks(hideRunnable);
            // Starts the auto-hide countdown: without a touch, tap or drag end within hideDelay,
            // the controls disappear.
            handler.postDelayed(hideRunnable, hideDelay);
        }
        try {
            if (mediaPlayer != null && handler != null) {
                // The once-a-second index loop starts here only if already playing; otherwise the
                // play button starts it.
                if (mediaPlayer.isPlaying()) {
                    handler.postDelayed(updateRunnable, 1000);
                }
            }
        } catch (Throwable e) {
            Logger.debug("", "Error##" + e.getMessage());
        }

        if (lyricWindow != null) {
            // Every new panel starts unlocked: the stored lock flag is cleared, the notification
            // action is broadcast and the window is told it is unlocked.
            PreferenceUtils.putPreference(getContext(), "com.example.music.library.action.LOCK_LYRICS", false);
            getContext().sendBroadcast(new Intent(MusicActionNames.notificationAction));
            lyricWindow.setLocked(getContext(), false);
        }
        if (currentMusic == null) {
            // With no song there is nothing to search for, so the no-lyrics layout appears without
            // its download link.
            noLyricsLayout.setVisibility(View.VISIBLE);
            downloadText.setVisibility(GONE);
        }
        lyricsContainer.setFloatEventCallBack(new LyricsLinearLayout.FloatEventCallback() {

            @Override
            public void onDragStart() {
                // The saved y is the base for this drag; move subtracts each offset from it.
                lyricY = (Integer) PreferenceUtils.getPreference(getContext(), "key_desktop_lyrics_y", 0);//取保存的歌词的y
            }

            @Override
            public void onTap() {
                // Toggles by the control panel's current visibility, then restarts the countdown,
                // so controls shown by a tap stay for a full hideDelay.
                handler.removeCallbacks(hideRunnable);
                if (controlPanel.getVisibility() == VISIBLE) {
                    setControlsHidden(true);
                } else {
                    setControlsHidden(false);
                }
                if (handler != null) {
                    handler.removeCallbacks(hideRunnable);
                    handler.postDelayed(hideRunnable, hideDelay);
                }
            }

            @Override
            public void onDragEnd() {
                //记录当前的位置
                lyricY = lyricWindow.getY(getContext());
                dragOffset = 0;
                //保存当前的位置
                PreferenceUtils.putPreference(getContext(), "key_desktop_lyrics_y", lyricY);
                if (handler != null) {
                    handler.removeCallbacks(hideRunnable);
                    handler.postDelayed(hideRunnable, hideDelay);
                }
            }

            @Override
            public void move(int offset) {
                if (lyricWindow != null && !isLocked) {
                    //移动歌词的位置
                    dragOffset = lyricY - offset;
                    lyricWindow.setY(getContext(), 0, dragOffset);
                }
            }
        });


        if (currentMusic != null) {
            titleText.setText("" + currentMusic.getTitle());
        }
        loadCurrentLyrics();
        updatePlayButton();
    }

    /**
     * Each button and the colour group report to this view, and the calls made on the results
     * require the layout to contain every id looked up here.
     */
    private void bindViews() {
        lyricView = findViewById(ViewIds.tv_lyrics);
        musicIcon = findViewById(ViewIds.iv_music);
        musicIcon.setOnClickListener(this);
        closeButton = findViewById(ViewIds.iv_close);
        closeButton.setOnClickListener(this);
        lyricToggleButton = findViewById(ViewIds.iv_lyr);
        lyricToggleButton.setOnClickListener(this);
        previousButton = findViewById(ViewIds.iv_previous);
        previousButton.setOnClickListener(this);
        playButton = findViewById(ViewIds.iv_play);
        playButton.setOnClickListener(this);
        nextButton = findViewById(ViewIds.iv_next);
        nextButton.setOnClickListener(this);
        settingButton = findViewById(ViewIds.iv_setting);
        settingButton.setOnClickListener(this);
        reduceButton = findViewById(ViewIds.iv_reduce);//减少
        reduceButton.setOnClickListener(this);
        addButton = findViewById(ViewIds.iv_add);//增加
        addButton.setOnClickListener(this);
        settingPanel = findViewById(ViewIds.ll_lyrics_setting);
        topBar = findViewById(ViewIds.rl_top);
        controlPanel = findViewById(ViewIds.ll_music_control);
        colorGroup = findViewById(ViewIds.rg_lyrics_color);
        colorGroup.setOnCheckedChangeListener(this);
        backgroundLayout = findViewById(ViewIds.rl_lyrics_bg);
        noLyricsLayout = findViewById(ViewIds.ll_no_find_lyrics);
        downloadText = findViewById(ViewIds.tv_download);
        downloadText.setOnClickListener(this);
        downloadText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        downloadText.getPaint().setAntiAlias(true);//抗锯齿
        promptText = findViewById(ViewIds.tv_prompt);
        lyricsContainer = findViewById(ViewIds.ll_lyrics);
        titleText = findViewById(ViewIds.tv_title);
    }


    /**
     * The argument works inverted: false locks (hides the controls and background, sets isLocked,
     * shows a toast and locks the window), and true only clears isLocked without touching the
     * window or controls. Both paths persist the resulting flag and broadcast the notification
     * action, so the saved flag always matches isLocked.
     */
    private void setLocked(boolean locked) {
        if (!locked) {
            topBar.setVisibility(View.INVISIBLE);
            controlPanel.setVisibility(GONE);
            settingPanel.setVisibility(GONE);
            backgroundLayout.setBackgroundColor(getResources().getColor(ColorIds.transparent));
            isLocked = true;
            Toast.makeText(getContext(), getContext().getString(StringIds.lyrics_lock), Toast.LENGTH_SHORT).show();
            if (lyricWindow != null) {
                lyricWindow.setLocked(getContext(), true);
            }
        } else {
            isLocked = false;
        }
        PreferenceUtils.putPreference(getContext(), "com.example.music.library.action.LOCK_LYRICS", isLocked);
        getContext().sendBroadcast(new Intent(MusicActionNames.notificationAction));
    }

    /**
     * Snapshot of the song's id, title and path, taken on the main thread so the worker never
     * reads currentMusic, which may change meanwhile.
     */
    class LyricLoadTask implements Runnable {
        private String songTitle;
        private long songId;
        private String songPath;

        public LyricLoadTask(long songId, String title, String artist, String songPath) {
            this.songTitle = title;
            try {
                artist.replace("/", "_");
            } catch (Exception e) {

            }
            this.songId = songId;
            this.songPath = songPath;
        }

        @Override
        public void run() {
            loadLyrics(songTitle, songPath, songId);
        }
    }

    public void loadCurrentLyrics() {
        // reloads the lyrics of the current music
        if (currentMusic == null || lyricView == null) {
            return;
        }

        // A new song id is recorded in currentMusicId first; in both reachable branches the view
        // is reset and a new load is queued, so repeated calls for the same song reload its lyrics
        // each time.
        if (currentMusic != null) {
            if (currentMusicId != currentMusic.getId()) {
                currentMusicId = currentMusic.getId();
                lyricView.reset();
                ThreadPoolHolder.getExecutor().execute(
                        new LyricLoadTask(currentMusic.getId(), currentMusic.getTitle(), currentMusic.getArtist(), currentMusic.getSongPath()));
            } else if (currentMusic != null) {
                lyricView.reset();
                if (currentMusic == null) {
                    return;
                }
                ThreadPoolHolder.getExecutor().execute(
                        new LyricLoadTask(currentMusic.getId(), currentMusic.getTitle(), currentMusic.getArtist(), currentMusic.getSongPath()));
            } else {
                if (currentMusic == null) {
                    return;
                }
                ThreadPoolHolder.getExecutor().execute(new LyricLoadTask(currentMusic.getId(), currentMusic.getTitle(), currentMusic.getArtist(), currentMusic.getSongPath()));
            }
        }
    }

    /**
     * The fields are replaced at once, but the refresh is queued on the main looper; after detach
     * handler is null and nothing refreshes.
     */
    public void setMusic(Music music, MediaPlayer mediaPlayer) {
        this.currentMusic = music;
        this.mediaPlayer = mediaPlayer;
        if (handler != null) {
            handler.sendEmptyMessage(MSG_MUSIC_UPDATE);
        }
    }

    /**
     * Finds the lyric line for the player position, in ms, against each line's getTime(). Example
     * with times 0, 5000 and 9000: position 6200 lies between 5000 and 9000 and gives 1; 9500 lies
     * past the last line and gives 2. With no list, no player, a position before the first line,
     * or a position that has reached the duration, it returns 0.
     */
    public int getIndex() {
        try {
            currentPosition = mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
            duration = mediaPlayer == null ? 0 : mediaPlayer.getDuration();
        } catch (Exception e) {

        }
        if (currentPosition < duration && lyricList != null) {
            for (int i = 0; i < lyricList.size(); i++) {
                if (i < lyricList.size() - 1) {
                    if (currentPosition < lyricList.get(i).getTime() && i == 0)
                        return i;
                    if (currentPosition > lyricList.get(i).getTime()
                            && currentPosition < lyricList.get(i + 1).getTime())
                        return i;
                }
                if (i == lyricList.size() - 1 && currentPosition > lyricList.get(i).getTime())
                    return i;
            }
        }
        return 0;
    }


    /**
     * Reverse of colorToRadioId. An id outside the six leaves lyricsColor as it was, but that
     * colour is still re-applied, saved and broadcast.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == ViewIds.rb_green) {            //绿色
            lyricsColor = ColorIds.desktop_lyrics_color1;
        } else if (checkedId == ViewIds.rb_blue) {        //蓝色
            lyricsColor = ColorIds.desktop_lyrics_color2;
        } else if (checkedId == ViewIds.rb_purple) {        //紫色
            lyricsColor = ColorIds.desktop_lyrics_color3;
        } else if (checkedId == ViewIds.rb_red) {        //粉红
            lyricsColor = ColorIds.desktop_lyrics_color4;
        } else if (checkedId == ViewIds.rb_yellow) {        //黄色
            lyricsColor = ColorIds.desktop_lyrics_color5;
        } else if (checkedId == ViewIds.rb_sky_blue) {    //蓝色2
            lyricsColor = ColorIds.desktop_lyrics_color6;
        }
        setLyricsColor(lyricsColor);
        PreferenceUtils.putPreference(getContext(), "key_desktop_lyric_color", lyricsColor);
        application.sendBroadcast(new Intent("com.example.music.library.action.LYRIC_SETTING"));
    }

    /**
     * Playback buttons only broadcast commands; receiver listens for the same action names and
     * refreshes the view on them.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.iv_close) {
            if (lyricWindow != null) {
                lyricWindow.hide(getContext());
            }
            if (handler != null) {
                handler.removeCallbacks(hideRunnable);
            }
            PreferenceUtils.putPreference(getContext(), "key_show_desktop_lyrics", false);
            // Closing saves the show flag as false and asks by broadcast for the window to be
            // removed; this view does not remove itself.
            getContext().sendBroadcast(new Intent("com.example.music.library.action.REMOVE_LYRICS_WINDOW"));
            getContext().sendBroadcast(new Intent("notify_notification"));
        } else if (view.getId() == ViewIds.iv_lyr) {
            setLocked(false);
        } else if (view.getId() == ViewIds.iv_previous) {
            Logger.debug(getClass().getSimpleName(), "##点击了previous");
            getContext().sendBroadcast(new Intent(MusicActionNames.previousAction));
        } else if (view.getId() == ViewIds.iv_play) {
            Logger.debug(getClass().getSimpleName(), "##点击了play");
            getContext().sendBroadcast(new Intent(MusicActionNames.toggleAction));
            if (handler != null) {
                // Removing first keeps at most one pending update loop however often play is
                // pressed.
                handler.removeCallbacks(updateRunnable);
                handler.postDelayed(updateRunnable, 1000);
            }
        } else if (view.getId() == ViewIds.iv_next) {
            Logger.debug(getClass().getSimpleName(), "##点击了next");
            getContext().sendBroadcast(new Intent(MusicActionNames.nextAction));
        } else if (view.getId() == ViewIds.iv_setting) {
            if (settingPanel.getVisibility() == VISIBLE) {
                settingPanel.setVisibility(GONE);
            } else {
                settingPanel.setVisibility(VISIBLE);
            }
        } else if (view.getId() == ViewIds.iv_reduce) {//减少
            // One step per click; setLyricsSize clamps the shown size and disables this button at
            // the limit.
            lyricSize = lyricSize - sizeStep;
            setLyricsSize(lyricSize);
        } else if (view.getId() == ViewIds.iv_add) {//增加
            lyricSize = lyricSize + sizeStep;
            setLyricsSize(lyricSize);
        } else if (view.getId() == ViewIds.tv_download) {
            Logger.log("go to this..." + (currentMusic == null));
            // The search needs the song's metadata, so nothing happens when there is no current
            // song.
            if (currentMusic == null) {
                return;
            }
            Logger.log("to this...");
            try {
                // Any throw from the launcher is logged rather than escaping the click handler.
                LyricSearchLauncher.start(application, currentMusic.getId(), currentMusic.getAlbumId(), currentMusic.getArtistId(), currentMusic.getTitle(), currentMusic.getArtist(), currentMusic.getAlbum(), currentMusic.getDuration(), 1, currentMusic.getSongPath(), LyricConfig.searchOption, getResources().getColor(ColorIds.colorAccent), -16777216, -1, false);
            } catch (Throwable e) {
                Logger.debug("LyricsView2", "tv_download异常##" + e.getMessage());
            }
        }
    }


    /**
     * Previous, next, toggle and notify each trigger a full refreshView; lyricAction reloads only
     * the lyrics. Registered without a handler, it runs on the main thread.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (MusicActionNames.previousAction.equals(action)) {
                refreshView();
            } else if (MusicActionNames.nextAction.equals(action)) {
                refreshView();
            } else if (MusicActionNames.toggleAction.equals(action)) {
                refreshView();
            } else if (MusicActionNames.lyricAction.equals(action)) {
                loadCurrentLyrics();
            } else if (MusicActionNames.notifyAction.equals(action)) {
                refreshView();
            }
        }
    };

    /**
     * Bound to the main looper so posted results and runnables touch views on the UI thread; it
     * holds the view weakly so queued messages do not keep a discarded view alive, and ignores
     * messages once the view is collected.
     */
    private static class LyricsHandler extends Handler {
        private WeakReference viewRef;

        public LyricsHandler(LyricsView2 view) {
            super(Looper.getMainLooper());
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            LyricsView2 view = (LyricsView2) viewRef.get();
            if (view != null) {
                switch (message.what) {
                    case MSG_MUSIC_UPDATE:
                        view.refreshView();
                        break;
                }
            }
        }
    }

    /**
     * Fires hideDelay after the last restart and is not rescheduled here; touches, taps and drag
     * ends start the next countdown, and while locked setControlsHidden ignores it.
     */
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setControlsHidden(true);
            if (handler != null) {
                handler.removeCallbacks(hideRunnable);
            }
        }
    };


    /**
     * Reposts itself before updating, so a throw from getIndex or setIndex, swallowed below, does
     * not stop the once-a-second loop; only a null handler or player ends it, and detaching nulls
     * the handler.
     */
    Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (handler == null || mediaPlayer == null)
                    return;
                handler.removeCallbacks(updateRunnable);
                handler.postDelayed(updateRunnable, 1000);
                lyricView.setVisibility(VISIBLE);
                lyricView.setIndex(getIndex());
            } catch (Exception e) {
            }
        }
    };

    /**
     * Unregistering throws if the receiver is not registered, which is caught. Clearing all
     * callbacks and messages, then nulling handler, ends the hide timer and update loop, and any
     * late lyric result from loadLyrics is then dropped.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            if (getContext() != null) {
                application.unregisterReceiver(receiver);
            }
        } catch (Throwable e) {
            Logger.debug(getClass().getSimpleName(), "--onDetachedFromWindow#异常##" + e.getMessage());
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        Logger.info("LyricsView", "onDetachedFromWindow");
    }

    /**
     * While unlocked, any touch on the panel or its children restarts the hide countdown;
     * returning the superclass result means touches are only observed here, not taken from the
     * children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isLocked) {
            if (handler != null) {
                handler.removeCallbacks(hideRunnable);
                handler.postDelayed(hideRunnable, hideDelay);
            }
        }

        return super.onInterceptTouchEvent(ev);
    }
}
