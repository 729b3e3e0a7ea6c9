/*
 * Declares the calls that clients make on the playback service: loading and editing the queue,
 * transport control, play modes, current-track metadata and audio-effect settings. MusicService's
 * inner ServiceStub implements every method by forwarding to the service, and
 * MusicServiceStub.asInterface hands that same object back to a client after binding.
 */
package com.pelnotra.bassbooster;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Binder interface of MusicService. The service runs in the app's own process, so the binder it
 * returns from onBind is this interface itself and asInterface only casts it.
 */
public interface IMusicService {

    /**
     * When position is outside the list, MusicService.open falls back to 0, or to a random index
     * with shuffle on. sourceType is an int id that the stub turns into an IpodUtils.IdType.
     */
    void open(long[] list, int position, long sourceId, int sourceType) throws RemoteException;

    /**
     * action is MusicService.NOW to replace the queue and play, NEXT to insert after the current
     * item, or any other value, such as LAST, to append.
     */
    void enqueue(long[] list, int action, long sourceId, int sourceType) throws RemoteException;

    void moveQueueItem(int from, int to) throws RemoteException;

    void setQueuePosition(int index) throws RemoteException;

    int getQueuePosition() throws RemoteException;

    long[] getQueue() throws RemoteException;

    /**
     * Removes count items starting at index; a count of 0 or less removes nothing.
     */
    void removeQueue(int index, int count) throws RemoteException;

    /**
     * Drops every queue entry with this audio id and returns how many went.
     */
    int removeTrack(long id) throws RemoteException;

    /**
     * Both bounds are clamped to the queue before removal.
     */
    int removeTracks(int first, int last) throws RemoteException;

    void play() throws RemoteException;

    void pause() throws RemoteException;

    boolean isPlaying() throws RemoteException;

    boolean isBusy() throws RemoteException;

    boolean isServiceReady() throws RemoteException;

    long position() throws RemoteException;

    long duration() throws RemoteException;

    void seek(long position) throws RemoteException;

    void refresh() throws RemoteException;

    int getRepeatMode() throws RemoteException;

    void setRepeatMode(int mode) throws RemoteException;

    int getShuffleMode() throws RemoteException;

    void setShuffleMode(int mode) throws RemoteException;

    long getAudioId() throws RemoteException;

    long getAlbumId() throws RemoteException;

    String getTrackName() throws RemoteException;

    String getArtistName() throws RemoteException;

    int getAudioSessionId() throws RemoteException;

    void setBassLevel(int level) throws RemoteException;

    void setVirtualizerLevel(int level) throws RemoteException;

    void setEqualizerPreset(int preset) throws RemoteException;

    void setEffectSessionEnabled(boolean enabled, int sessionId) throws RemoteException;

    void setPlaybackFlag(boolean show) throws RemoteException;

    abstract class MusicServiceStub extends Binder implements IMusicService {

        /**
         * Returns the binder itself when it already implements this interface, as the in-process
         * stub does; any other binder, such as the one given to media browser clients, yields
         * null.
         */
        public static IMusicService asInterface(IBinder binder) {
            return binder instanceof IMusicService ? (IMusicService) binder : null;
        }
    }
}
