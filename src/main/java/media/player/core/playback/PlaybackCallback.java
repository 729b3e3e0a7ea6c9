package media.player.core.playback;

/**
 * A view that follows playback and registers itself with PlaybackManager.
 */
public interface PlaybackCallback {
}
