/*
 * Runs playback in the app's process: a queue of MediaStore audio ids, an index into it, and one
 * MediaPlayer prepared for that index. Commands arrive three ways: direct calls on the instance or
 * the in-process ServiceStub, broadcast actions matched in handleCommand, and media-session button
 * callbacks. All of them end in open, enqueue, the remove methods, openCurrent, play, pause or the
 * next/previous logic. After each change it pushes state outward to MusicPlayerApp fields, state
 * broadcasts, the media session and the foreground notification. Repeat and shuffle modes and the
 * queue persist in PreferenceStore, so a later start can resume.
 */
package com.pelnotra.bassbooster;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.media.MediaBrowserServiceCompat;

import com.fenvaro.musiclib.model.Music;
import com.fenvaro.musiclib.model.PreferenceUtils;
import com.fenvaro.musiclib.model.RecentPlayDao;
import com.pelnotra.bassbooster.session.MediaSessionManager;
import com.pelnotra.bassbooster.slide.FloatingMusicPlayView;
import com.pelnotra.bassbooster.utils.IpodUtils;
import com.pelnotra.bassbooster.utils.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import app.contract.AudioEffectEngine;
import app.contract.PlaybackServiceBridge;
import app.equalizer.EqualizerManager;
import app.lyrics.LyricsFloatingWindow;
import app.media.Logger;
import app.util.EqualizerUtils;

/**
 * The playback service: one queue of MediaStore audio ids played with a MediaPlayer, the play
 * modes, the audio effects, the media session and notification, and the floating windows. Screens
 * reach it through MusicPlayer (binder or the static instance) and through broadcast commands;
 * it answers with the state broadcasts they listen for.
 */
public class MusicService extends MediaBrowserServiceCompat implements PlaybackServiceBridge,
        MediaSessionManager.SessionListener {

    /**
     * Values of enqueue's action argument: NOW replaces the queue and plays, NEXT inserts after
     * the current item, and LAST, like any other value, appends.
     */
    public static final int NOW = 1;
    public static final int LAST = 2;
    public static final int NEXT = 3;
    /**
     * Repeat and shuffle values are stored under service_repeat_mode and service_shuffle_mode and
     * read back in onCreate, so they survive restarts.
     */
    public static final int REPEAT_NONE = 0;
    public static final int REPEAT_CURRENT = 1;
    public static final int REPEAT_ALL = 2;
    public static final int SHUFFLE_NONE = 0;
    public static final int SHUFFLE_NORMAL = 1;

    /**
     * Each array groups broadcast action names that trigger the same command; onCreate registers
     * every name listed in COMMANDS, and handleCommand tests the groups in order.
     */
    private static final String[] TOGGLE = {"com.naman14.timber.togglepause777", "com.example.timber.togglepause777",
            "com.example.player.togglepause777"};
    private static final String[] NEXT_ACTIONS = {"com.naman14.timber.next777", "com.example.timber.next777",
            "com.exampledev.timber.next777"};
    private static final String[] PREVIOUS = {"com.naman14.timber.previous777", "com.example.timber.previous777"};
    private static final String[] PREVIOUS_FORCE = {"com.naman14.timber.previous.force777",
            "com.exampledev.timber.previous.force777"};
    private static final String[] PAUSE = {"com.naman14.timber.pause777", "music.player.material.design.visualizer.action.STOP"};
    private static final String[] STOP = {"com.naman14.timber.stop777", "com.example.timber.stop777",
            "com.naman14.timber.close_notification.exit7"};
    private static final String[] EXIT = {"com.naman14.timber.musicservicecommand.exit7",
            "com.example.timber.musicservicecommand.exit7"};
    private static final String[] NOTIFY = {"notify_notification777", "notify_notification",
            "com.example.music.library.action.UPDATE_NOTIFICATION", "com.example.music.library.action.LYRIC_SETTING",
            "com.pelnotra.bassbooster.action.effect.change", "app_back_or_front_running"};
    private static final String[] REFRESH = {"update_curor", "need_reload_action_crop"};
    /**
     * Each of these names has its own branch in handleCommand and is matched one by one.
     */
    private static final String[] OTHERS = {"com.naman14.timber.change.mode", "com.naman14.timber.add.music.playlist",
            "notify_favorite777", "com.example.music.library.action.create_floating",
            "com.example.music.library.action.remove_floating", "com.example.music.library.action.CREATE_LYRICS_WINDOW",
            "com.example.music.library.action.REMOVE_LYRICS_WINDOW", "com.pelnotra.bassbooster.continue_play",
            "com.pelnotra.bassbooster.shortcuts_shuffle_all"};
    private static final String[][] COMMANDS = {TOGGLE, NEXT_ACTIONS, PREVIOUS, PREVIOUS_FORCE, PAUSE, STOP, EXIT,
            NOTIFY, REFRESH, OTHERS};

    /**
     * Set in onCreate, and cleared in onDestroy only if it still points here. Callers reach the
     * running service through it without binding.
     */
    public static MusicService instance;
    /** Set by the Recent tab's adapter before it starts a list, so the service reports play list mode 2. */
    public boolean isRecent;

    /**
     * Audio ids in play order; the same id may appear more than once. playPos is -1 when nothing
     * is current, otherwise an index into this list.
     */
    private final List<Long> queue = new ArrayList<>();
    /**
     * Stack of queue indices pushed on each move forward and popped by prev in shuffle mode. It is
     * cleared whenever indices may shift or the shuffle mode changes.
     */
    private final List<Integer> history = new ArrayList<>();
    private final Random random = new Random();
    private final ServiceStub binder = new ServiceStub();
    private MediaPlayer player;
    /**
     * prepared means player finished prepare() for the current track. playing is the flag reported
     * outward: play sets it only after start ran, and pause and stopPlayer clear it.
     */
    private boolean prepared;
    private boolean playing;
    /**
     * The foreground notification is shown only while this flag, set through setPlaybackFlag, is
     * true.
     */
    private boolean showNotification;
    private boolean soundEffect;
    private int playPos = -1;
    private int repeatMode = REPEAT_NONE;
    private int shuffleMode = SHUFFLE_NONE;
    /**
     * Metadata of the track at playPos; it may carry only the id when MediaStore has no row for
     * it.
     */
    private Music current;
    private MediaSessionManager sessionManager;
    /**
     * Tied to one player audio session, so openCurrent drops it for each new track and
     * applyEffects builds a new one.
     */
    private LoudnessEnhancer loudness;
    private FloatingMusicPlayView floatingView;
    private LyricsFloatingWindow lyricsWindow;

    /**
     * Each registered action is passed to handleCommand on the main thread.
     */
    private final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleCommand(intent.getAction());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MusicPlayerApp.musicService = this;
        // Modes are restored before any queue opens, so shuffle can already pick the first track.
        repeatMode = (int) PreferenceStore.getPreference(this, "service_repeat_mode", REPEAT_NONE);
        shuffleMode = (int) PreferenceStore.getPreference(this, "service_shuffle_mode", SHUFFLE_NONE);
        soundEffect = (boolean) PreferenceStore.getPreference(this, "enable_eq", true);
        sessionManager = new MediaSessionManager(this, this);
        // Lets the equalizer engine reach this service's session id, player and volume through the
        // eq_ callbacks.
        EqualizerManager.getInstance().setPlaybackBridge(this);
        IntentFilter filter = new IntentFilter();
        for (String[] names : COMMANDS) {
            for (String name : names) {
                filter.addAction(name);
            }
        }
        // From API 33, registerReceiver takes an export flag. RECEIVER_EXPORTED keeps the receiver
        // reachable by broadcasts from other apps, as the older overload does.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(commandReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(commandReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // intent is null when the system recreates a sticky service, so the extra is read only
        // when an intent is present. App shortcuts carry shortcutFlag and are mapped to the
        // matching broadcast command.
        String shortcut = intent == null ? null : intent.getStringExtra("shortcutFlag");
        if ("com.pelnotra.bassbooster.continue_last_playlist".equals(shortcut)) {
            handleCommand("com.pelnotra.bassbooster.continue_play");
        } else if ("com.pelnotra.bassbooster.shuffle_play".equals(shortcut)) {
            handleCommand("com.pelnotra.bassbooster.shortcuts_shuffle_all");
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Media browser clients bind with SERVICE_INTERFACE and get MediaBrowserServiceCompat's
        // binder. Any other bind gets the in-process stub that MusicServiceStub.asInterface
        // accepts.
        if (intent != null && SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return binder;
    }

    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client is given the same root, and onLoadChildren always answers with an empty
        // list, so browsing shows nothing.
        return new BrowserRoot("root", null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(new ArrayList<>());
    }

    @Override
    public void onDestroy() {
        // The receiver goes first, so no command arrives while the player and windows are being
        // torn down.
        unregisterReceiver(commandReceiver);
        removeWindows();
        AudioEffectEngine engine = EqualizerManager.getInstance().getEqualizer();
        if (engine != null) {
            // Equalizer settings are saved before the engine releases its effects.
            engine.saveSettings();
            engine.releaseAll();
        }
        releasePlayer();
        if (loudness != null) loudness.release();
        if (sessionManager != null) {
            sessionManager.release();
        }
        stopForeground(true);
        // Another instance may already have replaced the static references; they are cleared only
        // if they still point here.
        if (instance == this) {
            instance = null;
            MusicPlayerApp.musicService = null;
        }
        super.onDestroy();
    }

    /**
     * Linear search of one command group; a null action never matches.
     */
    private static boolean is(String[] names, String action) {
        for (String name : names) {
            if (name.equals(action)) return true;
        }
        return false;
    }

    void handleCommand(String action) {
        if (action == null) return;
        MusicPlayerApp app = MusicPlayerApp.getInstance();
        if (is(TOGGLE, action)) {
            // TOGGLE follows the playing flag, not the MediaPlayer's own state.
            if (isPlaying()) pause();
            else play();
        } else if (is(NEXT_ACTIONS, action)) {
            gotoNext(true);
        } else if (is(PREVIOUS, action)) {
            prev(false);
        } else if (is(PREVIOUS_FORCE, action)) {
            prev(true);
        } else if (is(PAUSE, action)) {
            pause();
        } else if (is(STOP, action)) {
            // STOP pauses and drops the foreground state but keeps the service, queue and player.
            pause();
            stopForeground(true);
        } else if (is(EXIT, action)) {
            // EXIT pauses and then calls stopSelf.
            pause();
            stopSelf();
        } else if (is(NOTIFY, action)) {
            // The settings screen stores the desktop-lyrics choice and asks for this refresh.
            boolean lyrics = (Boolean) PreferenceUtils.getPreference(this, "key_show_desktop_lyrics", false);
            // The lyrics window is shown or hidden only when the stored choice differs from its
            // current state. The change is made by re-entering handleCommand with the matching
            // window action.
            if (lyrics != (lyricsWindow != null && lyricsWindow.isShowing())) {
                handleCommand(lyrics ? "com.example.music.library.action.CREATE_LYRICS_WINDOW" : "com.example.music.library.action.REMOVE_LYRICS_WINDOW");
            }
            updateNotification();
        } else if (is(REFRESH, action)) {
            refresh();
        } else if ("com.naman14.timber.change.mode".equals(action)) {
            // The floating player's modes: 1 list once, 2 list repeat, 3 repeat one, 4 shuffle.
            int mode = app == null ? 1 : app.playMode;
            // Example: mode 2 gives shuffle off with repeat all; mode 4 gives shuffle on with
            // repeat none.
            setShuffleMode(mode == 4 ? SHUFFLE_NORMAL : SHUFFLE_NONE);
            setRepeatMode(mode == 2 ? REPEAT_ALL : mode == 3 ? REPEAT_CURRENT : REPEAT_NONE);
        } else if ("com.naman14.timber.add.music.playlist".equals(action)) {
            // Rebuilds the queue from the app's shared track list and starts at the app's current
            // index; a missing or empty list does nothing.
            if (app != null && app.musicList != null && !app.musicList.isEmpty()) {
                long[] ids = new long[app.musicList.size()];
                for (int i = 0; i < ids.length; i++) ids[i] = app.musicList.get(i).getId();
                open(ids, app.currentIndex, -1, IpodUtils.IdType.NA);
                play();
            }
        } else if ("notify_favorite777".equals(action)) {
            sendBroadcast(new Intent("com.naman14.timber.favorite"));
        } else if ("com.example.music.library.action.create_floating".equals(action)) {
            // The view is built once and reused. Without the app object none is built, and the
            // stored open_floating flag becomes false.
            if (floatingView == null && app != null) {
                floatingView = new FloatingMusicPlayView(this, app);
            }
            if (floatingView != null) floatingView.attachFloatingWindow();
            PreferenceUtils.putPreference(this, "open_floating", floatingView != null);
        } else if ("com.example.music.library.action.remove_floating".equals(action)) {
            removeFloating();
            PreferenceUtils.putPreference(this, "open_floating", false);
        } else if ("com.example.music.library.action.CREATE_LYRICS_WINDOW".equals(action)) {
            // The lyrics window needs a current track; with none, the command is ignored.
            if (current != null) {
                if (lyricsWindow == null) lyricsWindow = new LyricsFloatingWindow();
                lyricsWindow.show(getApplication(), current, player, "musicPlayer_7");
                updateNotification();
            }
        } else if ("com.example.music.library.action.REMOVE_LYRICS_WINDOW".equals(action)) {
            if (lyricsWindow != null) lyricsWindow.hide(this);
            updateNotification();
        } else if ("com.pelnotra.bassbooster.continue_play".equals(action)) {
            // With nothing queued, the queue saved by saveQueue is reloaded first. If nothing was
            // saved, the queue stays empty and play does nothing.
            if (queue.isEmpty()) restoreQueue();
            play();
        } else if ("com.pelnotra.bassbooster.shortcuts_shuffle_all".equals(action)) {
            MusicPlayer.playAllSongs(this);
        }
    }

    // ---- queue ----

    public void open(long[] list, int position, long sourceId, IpodUtils.IdType sourceType) {
        // Queue and history are both replaced, since old indices no longer mean anything.
        queue.clear();
        history.clear();
        if (list != null) {
            for (long id : list) queue.add(id);
        }
        // An empty or null list leaves no current item and releases the player.
        if (queue.isEmpty()) {
            playPos = -1;
            stopPlayer();
            queueChanged();
            return;
        }
        // -1 with shuffle on starts on a random track.
        playPos = position >= 0 && position < queue.size() ? position : shuffleMode != SHUFFLE_NONE
                ? random.nextInt(queue.size()) : 0;
        // Example: position -1 on a 10-item queue gives index 0 with shuffle off, or a random 0..9
        // with it on. Listeners hear of the new queue before openCurrent prepares the track, and
        // open itself does not start playback.
        queueChanged();
        openCurrent();
    }

    public void enqueue(long[] list, int action, long sourceId, IpodUtils.IdType sourceType) {
        if (list == null || list.length == 0) return;
        // The insertion point is just after the current item for NEXT when something is current,
        // otherwise the end. Example: with playPos 2, NEXT with two ids inserts them at 3 and 4,
        // and the current track stays at 2.
        int at = action == NEXT && playPos >= 0 ? playPos + 1 : queue.size();
        if (action == NOW) {
            // NOW discards the queue and plays the new list from its first id.
            open(list, 0, sourceId, sourceType);
            play();
            return;
        }
        for (int i = 0; i < list.length; i++) queue.add(at + i, list[i]);
        // When nothing was current, index 0 is prepared but not started.
        if (playPos < 0) {
            playPos = 0;
            queueChanged();
            openCurrent();
        } else {
            queueChanged();
        }
    }

    public void moveQueueItem(int from, int to) {
        // Out-of-range or equal indices are ignored.
        if (from < 0 || from >= queue.size() || to < 0 || to >= queue.size() || from == to) return;
        queue.add(to, queue.remove(from));
        // playPos is shifted so it still points at the same track. Example: [A,B,C,D] with playPos
        // 1 (B); moving 0 to 2 gives [B,C,A,D] and playPos 0, still B.
        if (playPos == from) {
            playPos = to;
        } else if (from < playPos && to >= playPos) {
            playPos--;
        } else if (from > playPos && to <= playPos) {
            playPos++;
        }
        queueChanged();
    }

    public void setQueuePosition(int index) {
        // Invalid indices are ignored. A valid one opens and starts that track even if playback
        // was paused.
        if (index < 0 || index >= queue.size()) return;
        playPos = index;
        openCurrent();
        play();
    }

    public int getQueuePosition() {
        return playPos;
    }

    public long[] getQueue() {
        // Builds a new array on each call, so callers cannot change the queue through it.
        long[] ids = new long[queue.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = queue.get(i);
        return ids;
    }

    public void removeQueue(int index, int count) {
        // Covers count items from index; a count of 0 makes last smaller than first, so nothing is
        // removed.
        removeTracks(index, index + count - 1);
    }

    public int removeTrack(long id) {
        int removed = 0;
        // Walks from the end, so removing one match does not shift the indices still to be
        // checked.
        for (int i = queue.size() - 1; i >= 0; i--) {
            if (queue.get(i) == id) removed += removeTracks(i, i);
        }
        return removed;
    }

    /** Removes the queue items first..last (inclusive); returns how many went. */
    public int removeTracks(int first, int last) {
        // Bounds are clamped into the queue, so an overlong range removes up to the end.
        if (first < 0) first = 0;
        if (last >= queue.size()) last = queue.size() - 1;
        if (first > last) return 0;
        boolean currentRemoved = playPos >= first && playPos <= last;
        int count = last - first + 1;
        queue.subList(first, last + 1).clear();
        // Indices after the range shift, so the shuffle history is dropped.
        history.clear();
        if (queue.isEmpty()) {
            playPos = -1;
            stopPlayer();
        } else if (currentRemoved) {
            // If the current item went, the item that slid into its place becomes current, or
            // index 0 when the range reached the end. Playback resumes only if it was running.
            // Example: a queue of 5 with playPos 4, removing 3..4, leaves 3 items and playPos 0.
            boolean wasPlaying = playing;
            playPos = first < queue.size() ? first : 0;
            openCurrent();
            if (wasPlaying) play();
        } else if (playPos > last) {
            // Example: a queue of 6 with playPos 4, removing 1..2, gives count 2 and playPos 2,
            // still the same track.
            playPos -= count;
        }
        queueChanged();
        return count;
    }

    public void refresh() {
        // Re-reads the current track's metadata from MediaStore without touching the player.
        current = playPos >= 0 ? loadMusic(new long[]{queue.get(playPos)}).get(0) : null;
        notifyMeta();
    }

    // ---- playback ----

    private void openCurrent() {
        // The previous player is released first, so at most one MediaPlayer exists; an invalid
        // playPos leaves none.
        stopPlayer();
        if (playPos < 0 || playPos >= queue.size()) return;
        long id = queue.get(playPos);
        current = loadMusic(new long[]{id}).get(0);
        try {
            // prepare() is synchronous, so the file is ready to start when this block finishes.
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnCompletionListener(mp -> onTrackEnded());
            player.setDataSource(current.getData());
            player.prepare();
            prepared = true;
            // The old enhancer belonged to the previous session; applyEffects creates one for the
            // new session id.
            if (loudness != null) loudness.release();
            loudness = null;
            applyEffects();
            startEqualizer();
        } catch (Exception e) {
            // On failure, player stays non-null but unprepared. isBusy then reports true and play
            // does nothing until another track opens; the trackerror broadcast tells listeners.
            Logger.error("MusicService", "cannot open " + id + ": " + e.getMessage());
            prepared = false;
            sendBroadcast(new Intent("com.exampledev.timber.trackerror"));
        }
        // These steps run even when opening failed: the id is recorded as recently played, the
        // queue and position are saved, and metadata listeners are told.
        RecentPlayDao.getInstance(this).addRecentPlay(id);
        sendBroadcast(new Intent("music.player.material.design.visualizer.action.recent"));
        saveQueue();
        notifyMeta();
    }

    public void play() {
        // With a queue but no current item, play first opens index 0.
        if (playPos < 0 && !queue.isEmpty()) {
            playPos = 0;
            openCurrent();
        }
        // Without a prepared player, for example after a failed open, play returns and leaves the
        // playing flag unchanged.
        if (player == null || !prepared) return;
        player.start();
        playing = true;
        notifyPlayState();
    }

    public void pause() {
        // Listeners hear only a real change. The flag is cleared even if no player exists.
        if (player != null && prepared && playing) {
            player.pause();
        }
        if (playing) {
            playing = false;
            notifyPlayState();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public long position() {
        // Both report 0 while no track is prepared.
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    public long duration() {
        return player != null && prepared ? player.getDuration() : 0;
    }

    public void seek(long position) {
        if (player == null || !prepared) return;
        // The target is clamped into 0..duration before the int cast. Example: seek(-500) goes to
        // 0, and seeking past the end of a 200000 ms track goes to 200000.
        player.seekTo((int) Math.max(0, Math.min(position, duration())));
        sendAll("com.naman14.timber.positionchanged", "com.exampledev.timber.positionchanged");
        sessionManager.updateSession(getTrackName(), getArtistName(), duration(), playing);
    }

    private void onTrackEnded() {
        // Repeat one restarts the same track without touching history.
        if (repeatMode == REPEAT_CURRENT) {
            seek(0);
            play();
            return;
        }
        int next = nextPosition(false);
        if (next < 0) {
            // End of the queue without repeat: stop at the last track's start.
            playing = false;
            // The player stays prepared at position 0, so a later play starts the last track over.
            seek(0);
            notifyPlayState();
            return;
        }
        // The finished index is pushed so prev can walk back through a shuffled order.
        history.add(playPos);
        playPos = next;
        openCurrent();
        play();
    }

    /** The queue index after playPos; -1 when the queue ends and nothing repeats. */
    private int nextPosition(boolean force) {
        if (queue.isEmpty()) return -1;
        // Shuffle picks any index except playPos: nextInt(size - 1) is shifted up by one when it
        // is at or above playPos. Example: size 5 with playPos 2: draws 0 and 1 stay, while 2 and
        // 3 become 3 and 4. Shuffle therefore never ends the queue.
        if (shuffleMode != SHUFFLE_NONE && queue.size() > 1) {
            int next = random.nextInt(queue.size() - 1);
            return next >= playPos ? next + 1 : next;
        }
        if (playPos + 1 < queue.size()) return playPos + 1;
        // force wraps to the start even without repeat all.
        return force || repeatMode == REPEAT_ALL ? 0 : -1;
    }

    public void gotoNext(boolean force) {
        int next = nextPosition(force);
        if (next < 0) return;
        // A forced skip always plays the new track; otherwise the play state carries over.
        boolean wasPlaying = playing || force;
        history.add(playPos);
        playPos = next;
        openCurrent();
        if (wasPlaying) play();
        sendBroadcast(new Intent("com.playerdev.timber.next777"));
    }

    /** Without force, a track past its first three seconds starts again instead. */
    public void prev(boolean force) {
        if (queue.isEmpty()) return;
        // Example: 5000 ms into a track, a non-forced prev seeks to 0; at 2000 ms it moves to the
        // previous item.
        if (!force && position() > 3000) {
            seek(0);
            return;
        }
        // In shuffle, the last index pushed by the forward moves is popped. Otherwise playPos
        // steps back by one, wrapping from 0 to the last item. Either way, prev starts playback.
        if (shuffleMode != SHUFFLE_NONE && !history.isEmpty()) {
            playPos = history.remove(history.size() - 1);
        } else {
            playPos = playPos > 0 ? playPos - 1 : queue.size() - 1;
        }
        openCurrent();
        play();
        sendBroadcast(new Intent("com.playerdev.timber.previous777"));
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(int mode) {
        // Any int is stored as given; the logic here only tells REPEAT_CURRENT and REPEAT_ALL
        // apart from every other value.
        repeatMode = mode;
        PreferenceStore.putPreference(this, "service_repeat_mode", mode);
        sendBroadcast(new Intent("com.pelnotra.bassbooster.action.update.mode"));
    }

    public int getShuffleMode() {
        return shuffleMode;
    }

    public void setShuffleMode(int mode) {
        shuffleMode = mode;
        // History holds a shuffle order, so it is dropped whenever the mode changes.
        history.clear();
        PreferenceStore.putPreference(this, "service_shuffle_mode", mode);
        sendBroadcast(new Intent("com.pelnotra.bassbooster.action.update.mode"));
    }

    public long getAudioId() {
        // -1 here and null from the name getters mean no current track.
        return current != null ? current.getId() : -1;
    }

    public long getAlbumId() {
        return current != null ? current.getAlbumId() : -1;
    }

    public String getTrackName() {
        return current != null ? current.getTitle() : null;
    }

    public String getArtistName() {
        return current != null ? current.getArtist() : null;
    }

    public int getAudioSessionId() {
        // 0 while no player exists.
        return player != null ? player.getAudioSessionId() : 0;
    }

    public boolean isBusy() {
        // True when a player exists that has not prepared, which after openCurrent happens only
        // when prepare failed.
        return player != null && !prepared;
    }

    public void setPlaybackFlag(boolean show) {
        showNotification = show;
        updateNotification();
    }

    /**
     * Releases the player and tells listeners it stopped, but only if it was playing.
     */
    private void stopPlayer() {
        releasePlayer();
        if (playing) {
            playing = false;
            notifyPlayState();
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    // ---- audio effects: equalizer, bass, virtualizer and reverb go through the equalizer engine ----

    private AudioEffectEngine engine() {
        return EqualizerManager.getInstance().getEqualizer();
    }

    public void setBassLevel(int level) {
        AudioEffectEngine engine = engine();
        if (engine == null) return;
        // Ten-band mode uses the engine's level setters; otherwise the strength setters get the
        // same value.
        if (EqualizerUtils.isTenBand()) engine.setBassBoostLevel(level);
        else engine.setBassBoost(level);
    }

    public void setVirtualizerLevel(int level) {
        AudioEffectEngine engine = engine();
        if (engine == null) return;
        if (EqualizerUtils.isTenBand()) engine.setVirtualizerLevel(level);
        else engine.setVirtualizerStrength(level);
    }

    public void setVirtualizerLevel(short level) {
        setVirtualizerLevel((int) level);
    }

    public void setEqualizerPreset(int preset) {
        AudioEffectEngine engine = engine();
        if (engine != null) engine.setReverbPreset(preset);
    }

    public void setEffectSessionEnabled(boolean enabled, int sessionId) {
        AudioEffectEngine engine = engine();
        if (engine != null) engine.setSoundEffectEnabled(enabled);
    }

    /** Turns the loudness boost on or off; false when the device has none. */
    public boolean openLoudness(boolean open) {
        // Returns false only when the boost was asked for and no enhancer exists after
        // applyEffects, for example when creating it threw.
        MusicPlayerApp.getInstance().setBoostEnabled(open);
        applyEffects();
        return !open || loudness != null;
    }

    /** Boost level 0..100 %, up to 10 dB. */
    public void setLoud(int percent) {
        // The level is stored and applied at once to the current session.
        PreferenceStore.putPreference(this, "VolumeBoost.boost_level", percent);
        applyEffects();
    }

    /** A new player session: the loudness boost and, when switched on, the equalizer follow it. */
    private void applyEffects() {
        if (player == null) return;
        try {
            // setTargetGain takes millibels and the stored level is multiplied by 10, so 100 %
            // gives 1000 mB (10 dB) and the default 10 gives 100 mB (1 dB). Any failure is logged
            // and the track plays without the boost.
            if (loudness == null) loudness = new LoudnessEnhancer(player.getAudioSessionId());
            loudness.setTargetGain((int) PreferenceStore.getPreference(this, "VolumeBoost.boost_level", 10) * 10);
            loudness.setEnabled(MusicPlayerApp.getInstance().boostEnabled);
        } catch (Throwable e) {
            Logger.error("MusicService", "loudness: " + e.getMessage());
        }
    }

    private void startEqualizer() {
        AudioEffectEngine engine = engine();
        MusicPlayerApp app = MusicPlayerApp.getInstance();
        // Runs only while the app has the equalizer switched on. The engine is then set up either
        // through dynamics processing or through its plain equalizer, and enabled.
        if (engine == null || app == null || !app.eqEnabled) return;
        if (EqualizerUtils.useDynamicsProcessing()) engine.firstInitialize();
        else engine.initEqualizer();
        engine.setSoundEffectEnabled(true);
    }

    public boolean eq_isSoundEffect() {
        return soundEffect;
    }

    @Override
    public Context eq_getContext() {
        return this;
    }

    @Override
    public int eq_getSessionID() {
        return getAudioSessionId();
    }

    @Override
    public void eq_setIsSoundEffect(boolean on) {
        // Only stores the flag that eq_isSoundEffect reports.
        soundEffect = on;
    }

    /** The music volume in percent of its maximum. */
    @Override
    public void eq_setVolume(int percent) {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Example: a stream maximum of 15 and 50 % give round(7.5) = 8. Flags 0 change the volume
        // without showing system UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(max * percent / 100f), 0);
    }

    @Override
    public MediaPlayer eq_getCurrentMediaPlayer() {
        return player;
    }

    @Override
    public boolean eq_isPlaying() {
        return isPlaying();
    }

    // ---- media session buttons ----

    @Override
    public void blue_next() {
        // Media-session next and previous are forced, so they wrap at the queue ends and skip the
        // three-second restart rule.
        gotoNext(true);
    }

    @Override
    public void blue_previous() {
        prev(true);
    }

    @Override
    public void blue_play() {
        play();
    }

    @Override
    public void blue_pause() {
        pause();
    }

    // ---- state out ----

    private void sendAll(String... actions) {
        for (String action : actions) sendBroadcast(new Intent(action));
    }

    private void notifyMeta() {
        // The same change goes out under each listed action name, so the filters of different
        // listeners all match.
        sendAll("com.naman14.timber.metachanged777", "com.exampledev.timber.metachanged777", "com.example.timber.metachanged777",
                "com.example.player.metachanged777", "com.example.musicplayer.metachanged777");
        Intent lyric = new Intent("music.player.material.design.visualizer.action.load.lyric");
        lyric.putExtra("id", getAudioId());
        lyric.putExtra("title", getTrackName());
        lyric.putExtra("artist", getArtistName());
        sendBroadcast(lyric);
        for (String action : new String[]{"com.naman14.timber.update.service.msg777",
                "com.playerdev.timber.update.service.msg777"}) {
            Intent message = new Intent(action);
            message.putExtra("currentPlayPosition", playPos);
            // Mode 2 when isRecent is set, otherwise 0.
            message.putExtra("currentPlayListMode", isRecent ? 2 : 0);
            sendBroadcast(message);
        }
        MusicPlayerApp app = MusicPlayerApp.getInstance();
        // Keeps the app's shared index in step with the queue; -1 is not copied.
        if (app != null && playPos >= 0) app.currentIndex = playPos;
        if (lyricsWindow != null && lyricsWindow.isShowing() && current != null) {
            lyricsWindow.updateMusic(current, player);
        }
        // The media session and notification are refreshed after every metadata change.
        sessionManager.updateSession(getTrackName(), getArtistName(), duration(), playing);
        updateNotification();
    }

    private void notifyPlayState() {
        MusicPlayerApp app = MusicPlayerApp.getInstance();
        // The app object mirrors the playing flag for code that reads it directly.
        if (app != null) app.playing = playing;
        sendAll("com.naman14.timber.playstatechanged", "com.exampledev.timber.playstatechanged",
                "music.player.material.design.visualizer.action.update.play.pause.state");
        sessionManager.updateSession(getTrackName(), getArtistName(), duration(), playing);
        updateNotification();
    }

    private void queueChanged() {
        MusicPlayerApp app = MusicPlayerApp.getInstance();
        if (app != null) {
            // The app's track list is rebuilt from MediaStore for the whole queue; with more than
            // one id, loadMusic reads every audio row to do it.
            app.musicList = loadMusic(getQueue());
            // -1 is stored as 0, so the shared index is never negative.
            app.currentIndex = Math.max(playPos, 0);
        }
        sendBroadcast(new Intent("com.exampledev.timber.playlistchanged777"));
    }

    private void updateNotification() {
        // Foreground state is dropped when the notification flag is off, no track is current, or
        // the enable_notification preference is off.
        if (!showNotification || current == null
                || !(boolean) PreferenceStore.getPreference(this, "enable_notification", true)) {
            stopForeground(true);
            return;
        }
        boolean lyricShown = lyricsWindow != null && lyricsWindow.isShowing();
        Notification notification = sessionManager.createNotification(this, playing, lyricShown);
        // Notification id 1 is reused, so each call replaces the previous notification.
        if (notification != null) startForeground(1, notification);
    }

    private void removeFloating() {
        if (floatingView != null) {
            // Receivers are released and the reference dropped, so the next create_floating builds
            // a fresh view.
            floatingView.hideFloatingWindow();
            floatingView.releaseReceivers();
            floatingView = null;
        }
    }

    private void removeWindows() {
        removeFloating();
        if (lyricsWindow != null) lyricsWindow.hide(this);
    }

    // ---- storage ----

    /** The tracks of ids, in that order, read from MediaStore; unknown ids give an empty Music. */
    private List<Music> loadMusic(long[] ids) {
        Map<Long, Music> byId = new HashMap<>();
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION};
        String where = null;
        String[] args = null;
        // A single id is fetched with an _ID filter. For any other count, every audio row is read
        // and the wanted ones are picked by id, so an empty array still queries all rows and
        // returns an empty list.
        if (ids.length == 1) {
            where = MediaStore.Audio.Media._ID + "=?";
            args = new String[]{String.valueOf(ids[0])};
        }
        try (Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                where, args, null)) {
            // A null cursor or a query exception leaves byId empty, and the ids still come back as
            // id-only Music objects.
            while (cursor != null && cursor.moveToNext()) {
                Music music = new Music();
                music.setId(cursor.getLong(0));
                music.setTitle(cursor.getString(1));
                music.setArtist(cursor.getString(2));
                music.setAlbum(cursor.getString(3));
                music.setAlbumId(cursor.getLong(4));
                music.setArtistId(cursor.getLong(5));
                music.setData(cursor.getString(6));
                music.setDuration(cursor.getInt(7));
                byId.put(music.getId(), music);
            }
        } catch (Exception e) {
            Logger.error("MusicService", "MediaStore: " + e.getMessage());
        }
        List<Music> list = new ArrayList<>();
        // Output follows ids, so it lines up with queue indices, and duplicate ids share one Music
        // object.
        for (long id : ids) {
            Music music = byId.get(id);
            if (music == null) {
                music = new Music();
                music.setId(id);
            }
            list.add(music);
        }
        return list;
    }

    private void saveQueue() {
        // The queue is stored as comma-joined ids, which restoreQueue splits back.
        PreferenceStore.putPreference(this, "service_queue", TextUtils.join(",", queue));
        PreferenceStore.putPreference(this, "service_queue_position", playPos);
    }

    private void restoreQueue() {
        String saved = (String) PreferenceStore.getPreference(this, "service_queue", "");
        if (TextUtils.isEmpty(saved)) return;
        String[] parts = saved.split(",");
        long[] ids = new long[parts.length];
        for (int i = 0; i < parts.length; i++) ids[i] = Long.parseLong(parts[i]);
        // A stored position outside the restored list is handled by open's fallback.
        open(ids, (int) PreferenceStore.getPreference(this, "service_queue_position", 0), -1, IpodUtils.IdType.NA);
    }

    /** The in-process binder handed to MusicPlayer. */
    private final class ServiceStub extends IMusicService.MusicServiceStub {
        /**
         * Converts the int source type to IdType before calling the service.
         */
        @Override public void open(long[] list, int position, long sourceId, int sourceType) {
            MusicService.this.open(list, position, sourceId, IpodUtils.IdType.getTypeById(sourceType));
        }
        @Override public void enqueue(long[] list, int action, long sourceId, int sourceType) {
            MusicService.this.enqueue(list, action, sourceId, IpodUtils.IdType.getTypeById(sourceType));
        }
        @Override public void moveQueueItem(int from, int to) { MusicService.this.moveQueueItem(from, to); }
        @Override public void setQueuePosition(int index) { MusicService.this.setQueuePosition(index); }
        /**
         * Some getters read the service fields directly. Every call runs on the caller's thread,
         * because clients hold this object itself rather than a proxy.
         */
        @Override public int getQueuePosition() { return playPos; }
        @Override public long[] getQueue() { return MusicService.this.getQueue(); }
        @Override public void removeQueue(int index, int count) { MusicService.this.removeQueue(index, count); }
        @Override public int removeTrack(long id) { return MusicService.this.removeTrack(id); }
        @Override public int removeTracks(int first, int last) { return MusicService.this.removeTracks(first, last); }
        @Override public void play() { MusicService.this.play(); }
        @Override public void pause() { MusicService.this.pause(); }
        @Override public boolean isPlaying() { return playing; }
        @Override public boolean isBusy() { return MusicService.this.isBusy(); }
        @Override public boolean isServiceReady() { return true; }
        @Override public long position() { return MusicService.this.position(); }
        @Override public long duration() { return MusicService.this.duration(); }
        @Override public void seek(long position) { MusicService.this.seek(position); }
        @Override public void refresh() { MusicService.this.refresh(); }
        @Override public int getRepeatMode() { return repeatMode; }
        @Override public void setRepeatMode(int mode) { MusicService.this.setRepeatMode(mode); }
        @Override public int getShuffleMode() { return shuffleMode; }
        @Override public void setShuffleMode(int mode) { MusicService.this.setShuffleMode(mode); }
        @Override public long getAudioId() { return MusicService.this.getAudioId(); }
        @Override public long getAlbumId() { return MusicService.this.getAlbumId(); }
        @Override public String getTrackName() { return MusicService.this.getTrackName(); }
        @Override public String getArtistName() { return MusicService.this.getArtistName(); }
        @Override public int getAudioSessionId() { return MusicService.this.getAudioSessionId(); }
        @Override public void setBassLevel(int level) { MusicService.this.setBassLevel(level); }
        @Override public void setVirtualizerLevel(int level) { MusicService.this.setVirtualizerLevel(level); }
        @Override public void setEqualizerPreset(int preset) { MusicService.this.setEqualizerPreset(preset); }
        @Override public void setEffectSessionEnabled(boolean enabled, int sessionId) {
            MusicService.this.setEffectSessionEnabled(enabled, sessionId);
        }
        @Override public void setPlaybackFlag(boolean show) { MusicService.this.setPlaybackFlag(show); }
    }
}
