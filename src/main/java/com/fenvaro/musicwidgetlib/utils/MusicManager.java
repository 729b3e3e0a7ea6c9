package com.fenvaro.musicwidgetlib.utils;

import com.fenvaro.musicwidgetlib.widget.WidgetEQ;
import com.fenvaro.musicwidgetlib.widget.WidgetStandard;

import app.resource.widget.api.WidgetMusicInfo;

/**
 * The widgets' link to the player: the app registers its WidgetMusicInfo here when it starts.
 * Until then the widgets ignore every broadcast.
 */
public class MusicManager {
    private static MusicManager sInstance;
    private WidgetMusicInfo musicInfo;

    public static synchronized MusicManager getInstance() {
        if (sInstance == null) {
            sInstance = new MusicManager();
        }
        return sInstance;
    }

    public void setMusicInfo(WidgetMusicInfo musicInfo) {
        this.musicInfo = musicInfo;
    }

    public WidgetMusicInfo getMusicInfo() {
        return musicInfo;
    }

    public WidgetMusicInfo getPlayer() {
        return musicInfo;
    }

    public WidgetMusicInfo getWidgetCallback() {
        return musicInfo;
    }

    /** Receives the click actions of the player widgets (standard and list). */
    public Class<?> getReceiverClass() {
        return WidgetStandard.class;
    }

    /** Receives the click actions of the equalizer widget. */
    public Class<?> getWidgetClass() {
        return WidgetEQ.class;
    }
}
