package app.resource.widget.api;

import android.content.Context;
import android.net.Uri;

import com.fenvaro.musiclib.model.Music;

import java.util.List;

/**
 * What the home-screen widgets read from the player and ask of it (WidgetEQ knew it as
 * WidgetPlayer). The app registers its implementation with MusicManager.
 */
public interface WidgetMusicInfo {

    Context widgetGetContext();

    String widgetGetPackageName();

    long widgetGetAudioId();

    long widgetGetAlbumId();

    Uri widgetGetAlbumArtUriOrFromFile(long audioId, long albumId);

    boolean widgetIsPlaying();

    String widgetGetTrackName();

    String widgetGetArtistName();

    boolean widgetIsEQOpened();

    /** One of the PlayModeEnum codes. */
    int widgetGetPlayMode();

    void widgetPlayPosition(int position, long audioId);

    /** Answers a widget click action; true when the action means the widgets must be redrawn. */
    boolean widgetReveiveActionIsNeedUpdate(String action);

    String widgetGetWidgetListItemClickAction();

    /** The songs of the play queue, for the list widget. */
    List<Music> widgetGetCurrentListMusic();
}
