package app.contract;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * The playback service as the audio effect engines see it (implemented by MusicService).
 */
public interface PlaybackServiceBridge {
    Context eq_getContext();

    int eq_getSessionID();

    MediaPlayer eq_getCurrentMediaPlayer();

    boolean eq_isPlaying();

    void eq_setIsSoundEffect(boolean isSoundEffect);

    void eq_setVolume(int volume);
}
