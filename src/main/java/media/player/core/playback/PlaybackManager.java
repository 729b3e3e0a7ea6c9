package media.player.core.playback;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the views that follow playback.
 */
public class PlaybackManager {
    private static final PlaybackManager INSTANCE = new PlaybackManager();
    private final List<PlaybackCallback> callbacks = new ArrayList<>();

    public static PlaybackManager getInstance() {
        return INSTANCE;
    }

    public void register(PlaybackCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregister(PlaybackCallback callback) {
        callbacks.remove(callback);
    }
}
