/*
 * Connects the home-screen widget library to this app's player. register installs one instance as
 * the library's music-info source through MusicManager, and registers a receiver that redraws the
 * standard, list or equalizer widget when that widget's name arrives as a broadcast. The getters
 * read live state from MusicPlayer and MusicPlayerApp on each call; the only stored state is the
 * application context. Widget clicks come back through widgetReveiveActionIsNeedUpdate, which
 * turns them into service broadcasts, mode changes or an equalizer switch.
 */
package com.pelnotra.bassbooster.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

import com.fenvaro.musiclib.model.Music;
import com.fenvaro.musicwidgetlib.helper.ServiceHelperActivity;
import com.fenvaro.musicwidgetlib.utils.MusicManager;
import com.fenvaro.musicwidgetlib.utils.PlayModeEnum;
import com.fenvaro.musicwidgetlib.widget.WidgetEQ;
import com.fenvaro.musicwidgetlib.widget.WidgetList;
import com.fenvaro.musicwidgetlib.widget.WidgetStandard;
import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.MusicService;
import com.pelnotra.bassbooster.utils.IpodUtils;

import java.util.Arrays;
import java.util.List;

import app.equalizer.EqualizerManager;
import app.resource.widget.api.WidgetMusicInfo;

/**
 * The player as the home-screen widgets see it: reads MusicPlayer, turns the widgets' clicks into
 * the service's commands, and redraws the widgets when they ask for it.
 */
public class WidgetBridge implements WidgetMusicInfo {
    /**
     * Player broadcasts for metadata, play state, mode, effect and playlist changes, after which a
     * widget must redraw; any other action that is not a click leaves the widgets as they are.
     */
    private static final List<String> UPDATE_ACTIONS = Arrays.asList("com.naman14.timber.metachanged777",
            "com.naman14.timber.playstatechanged", "com.pelnotra.bassbooster.action.update.mode",
            "com.pelnotra.bassbooster.action.effect.change", "com.exampledev.timber.playlistchanged777");
    private final Context context;

    private WidgetBridge(Context context) {
        this.context = context;
    }

    /** Called once from MusicPlayerApp.onCreate. */
    public static void register(Context context) {
        // MusicManager holds the bridge, so it is given the application context rather than an
        // activity that may be destroyed.
        MusicManager.getInstance().setMusicInfo(new WidgetBridge(context.getApplicationContext()));
        // Each widget's onUpdate broadcasts its class name; the drawing happens here, in the app.
        BroadcastReceiver redraw = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                String action = intent.getAction();
                // The action is the widget's class name; the list widget also reloads its rows
                // after it redraws.
                if ("WidgetStandard".equals(action)) {
                    WidgetStandard.getInstance().updateWidgetIfActive(action);
                } else if ("WidgetList".equals(action)) {
                    WidgetList.getInstance().updateWidgetIfActive(action);
                    WidgetList.getInstance().refreshListView();
                } else {
                    // The filter admits only three actions, so this branch handles WidgetEQ.
                    WidgetEQ.getInstance().refreshWidget(action);
                }
            }
        };
        IntentFilter filter = new IntentFilter("WidgetStandard");
        filter.addAction("WidgetList");
        filter.addAction("WidgetEQ");
        // From API 33 the receiver is registered as not exported, so only broadcasts from within
        // this app reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            context.getApplicationContext().registerReceiver(redraw, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.getApplicationContext().registerReceiver(redraw, filter);
        }
    }

    @Override
    public Context widgetGetContext() {
        return context;
    }

    @Override
    public String widgetGetPackageName() {
        return context.getPackageName();
    }

    @Override
    public long widgetGetAudioId() {
        return MusicPlayer.getAudioId();
    }

    @Override
    public long widgetGetAlbumId() {
        return MusicPlayer.getAlbumId();
    }

    @Override
    public Uri widgetGetAlbumArtUriOrFromFile(long audioId, long albumId) {
        return IpodUtils.getAlbumArtUriOrFromFile(audioId, albumId);
    }

    @Override
    public boolean widgetIsPlaying() {
        return MusicPlayer.isPlaying();
    }

    @Override
    public String widgetGetTrackName() {
        return MusicPlayer.getTrackName();
    }

    @Override
    public String widgetGetArtistName() {
        return MusicPlayer.getArtistName();
    }

    @Override
    public boolean widgetIsEQOpened() {
        return MusicPlayerApp.getInstance().eqEnabled;
    }

    @Override
    public int widgetGetPlayMode() {
        // Maps the player's repeat and shuffle values to the library's code by the pairs below;
        // for example, repeat 2 with shuffle 0 gives ReapeatAndNoShuffle.
        int repeat = MusicPlayer.getRepeatMode();
        int shuffle = MusicPlayer.getShuffleMode();
        if (repeat == 0 && shuffle == 0) {
            return PlayModeEnum.NoReapeatAndNoShuffle.getCode();
        } else if (repeat == 0 && shuffle == 1) {
            return PlayModeEnum.NoReapeatAndShuffle.getCode();
        } else if (repeat == 2 && shuffle == 0) {
            return PlayModeEnum.ReapeatAndNoShuffle.getCode();
        } else if (repeat == 1 && shuffle == 0) {
            return PlayModeEnum.ReapeatOneAndNoShuffle.getCode();
        }
        // Any other pair, such as repeat 1 with shuffle 1, has no widget code here and yields -1.
        return -1;
    }

    @Override
    public void widgetPlayPosition(int position, long audioId) {
        MusicPlayer.setQueuePosition(position);
    }

    @Override
    public boolean widgetReveiveActionIsNeedUpdate(String action) {
        // Each click action is carried out and returns false, so no redraw is asked for at once; a
        // redraw is asked only for the broadcasts in UPDATE_ACTIONS.
        switch (action) {
            case "click_widget_play":
                sendCommand("com.naman14.timber.togglepause777");
                return false;
            case "click_widget_next":
                sendCommand("com.naman14.timber.next777");
                return false;
            case "click_widget_previous":
                sendCommand("com.naman14.timber.previous777");
                return false;
            case "click_widget_mode_circle":
                MusicPlayer.cycleRepeatMode();
                return false;
            case "click_widget_mode_shuffle":
                MusicPlayer.cycleShuffleMode();
                return false;
            case "click_widget_eq_switch":
                switchEq();
                return false;
            default:
                return UPDATE_ACTIONS.contains(action);
        }
    }

    @Override
    public String widgetGetWidgetListItemClickAction() {
        return "click_widget_list_item";
    }

    @Override
    public List<Music> widgetGetCurrentListMusic() {
        return MusicPlayerApp.getInstance().musicList;
    }

    /** A command to the service; when it isn't running, ServiceHelperActivity starts it first. */
    private void sendCommand(String command) {
        // A live service gets the command as a broadcast that setPackage limits to this app.
        if (MusicService.instance != null) {
            context.sendBroadcast(new Intent(command).setPackage(context.getPackageName()));
        } else {
            // Without a service, the command becomes the action of an intent that starts
            // ServiceHelperActivity; FLAG_ACTIVITY_NEW_TASK is needed because the context is the
            // application, not an activity.
            context.startActivity(new Intent(command).setClass(context, ServiceHelperActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** As the equalizer screen's on/off button does. */
    private void switchEq() {
        // When the manager has no equalizer yet, it is first given the running service as its
        // playback bridge, and only then is the equalizer read.
        if (EqualizerManager.getInstance().getEqualizer() == null) {
            EqualizerManager.getInstance().setPlaybackBridge(MusicService.instance);
        }
        // The new state is the inverse of the stored flag: it is applied to the effect, then saved
        // through setEqEnabled, which is the flag widgetIsEQOpened reads.
        boolean enable = !MusicPlayerApp.getInstance().eqEnabled;
        EqualizerManager.getInstance().getEqualizer().setSoundEffectEnabled(enable);
        MusicPlayerApp.getInstance().setEqEnabled(enable);
        // These broadcasts tell the notification and, through UPDATE_ACTIONS, the widgets that the
        // effect state has changed.
        context.sendBroadcast(new Intent("notify_notification777"));
        context.sendBroadcast(new Intent("com.pelnotra.bassbooster.action.effect.change"));
    }
}
