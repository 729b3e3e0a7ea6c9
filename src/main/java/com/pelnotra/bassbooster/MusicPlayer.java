/*
 * Routes playback, queue, audio-effect and playlist requests from the UI to the music service
 * through static methods. Each call goes first through the bound remote interface mService; when
 * that is null it falls back to the in-process MusicService.instance, and when neither exists most
 * calls return a default such as 0, -1, "" or an empty array. bindToService starts and binds the
 * service and records one ServiceBinder per ContextWrapper, ServiceBinder.onServiceConnected
 * publishes mService, and unbindService clears it once no binding remains. Playlist helpers branch
 * on API level: from Android Q they use the app's PlaylistDbManager kept in
 * MusicPlayerApp.effectConfig, and below Q they read and write the MediaStore playlist tables.
 */
package com.pelnotra.bassbooster;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fenvaro.musiclib.model.Music;
import com.pelnotra.bassbooster.h.PlaylistDbManager;
import com.pelnotra.bassbooster.dataloaders.SongLoader;
import com.pelnotra.bassbooster.models.Playlist;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.utils.AppContext;
import com.pelnotra.bassbooster.utils.IpodUtils;

import app.widget.DeviceFeatures;
import app.media.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.WeakHashMap;

import net.fenvaro.android.xmlparser.ads.AdCloseListener;
import net.fenvaro.android.xmlparser.ads.AdsManager;

import podmusic.player.equalizer.bassbooster.R;

public class MusicPlayer {

    /**
     * Set by ServiceBinder.onServiceConnected and reset to null by unbindService when the last
     * recorded binding goes. Every method tests it first, and null selects the local
     * MusicService.instance path.
     */
    public static IMusicService mService;
    /**
     * Name the pre-Q branch of isFavorite uses to find or create the favorites playlist; the Q
     * branch looks up the same text as a literal.
     */
    public static String FAVORITES_NAME = "Favorites";
    /**
     * Shared zero-length result for getQueue and the song-id lookups, so callers can read length
     * without a null check.
     */
    private final static long[] EMPTY_LONG_ARRAY = new long[0];
    /**
     * Keyed by the ContextWrapper made in bindToService. Keys are weak, but the ServiceToken
     * handed to the caller holds the same wrapper strongly, so an entry lasts as long as its token
     * is kept. unbindService uses isEmpty to decide when to drop mService.
     */
    private static final WeakHashMap<Context, ServiceBinder> serviceConnections = new WeakHashMap<>();
    /**
     * Reusable row buffer: fillPlayOrderValues fills it and the addToPlaylist methods pass it
     * straight to bulkInsert. Because it is one static array, each fill must be followed by its
     * insert before the next fill.
     */
    private static ContentValues[] playOrderValues;

    /**
     * Loads every song off the main thread, stores their ids in MusicPlayerApp.selectedIds, then
     * starts playback of those ids at a random index on the main thread. playOrPauseFromButton
     * runs it when the queue is empty and no ids are cached.
     */
    private static final class FetchSongsTask extends AsyncTask<Void,Void,List<Song>> {

        @Override
        protected List<Song> doInBackground(Void... voids) {
            // A null result from the loader is returned as is and leaves selectedIds untouched.
            List<Song> songs;
            try {
                songs = SongLoader.getSongs(AppContext.getContext());
                if (songs!=null && songs.size()>0){
                    // selectedIds is replaced only for a non-empty result, so ids cached by an
                    // earlier load survive an empty one.
                    MusicPlayerApp.getInstance().selectedIds = new long[songs.size()];
                    for (int i=0;i<songs.size();i++){
                        MusicPlayerApp.getInstance().selectedIds[i] = songs.get(i).id;
                    }
                }
            } catch (Exception ignored) {
                // Any failure while loading or copying yields an empty list for onPostExecute.
                songs = new ArrayList<>();
            }
            return songs;
        }

        @Override
        protected void onPostExecute(List<Song> songs) {
            super.onPostExecute(songs);
            // Playback starts whenever selectedIds is non-null, including ids left from an earlier
            // load. nextInt(length) picks 0 to length-1, e.g. 0..4 for five ids, with no source
            // id, type NA and no forced shuffle.
            if (MusicPlayerApp.getInstance().selectedIds!=null)
                MusicPlayer.playAll(MusicPlayerApp.getInstance(),
                        MusicPlayerApp.getInstance().selectedIds, new Random().nextInt(MusicPlayerApp.getInstance().selectedIds.length), -1, IpodUtils.IdType.NA, false);
        }
    }

    /**
     * The context argument is not used. It turns the playback flag on through setPlaybackFlag,
     * which only acts once mService is bound; ServiceBinder calls this right after assigning
     * mService.
     */
    public static void enableNotification(Context context){
        MusicPlayer.setPlaybackFlag(true);
    }

    /**
     * Returns false for a null context or a negative id. From Q it caches the favorites playlist
     * id in MusicPlayerApp.sessionStart (a value of 0 or less means not cached yet) and asks
     * PlaylistDbManager.containsSong. Below Q it finds or creates the favorites playlist in
     * MediaStore and scans its member audio ids one by one.
     */
    public static boolean isFavorite(Context context,long currentPlayedId){
        if (context==null) return false;
        if (currentPlayedId<0) return false;
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
            // The database manager is created lazily here and in the other Q branches, so
            // whichever method runs first sets it up.
            if (MusicPlayerApp.getInstance().effectConfig==null)
                MusicPlayerApp.getInstance().effectConfig = new PlaylistDbManager(MusicPlayerApp.getInstance());
            if (MusicPlayerApp.getInstance().sessionStart<=0){
                long idByName = MusicPlayerApp.getInstance().effectConfig.getPlaylistIdByName("Favorites");
                // A lookup result of 0 counts as no favorites playlist; nothing is cached, so the
                // next call looks it up again.
                if (idByName==0) {
                    Logger.info("sorry, the favorites id = 0!!!!!");
                    return false;
                }
                else {
                    MusicPlayerApp.getInstance().sessionStart = idByName;
                }
            }
            if (MusicPlayerApp.getInstance().effectConfig.containsSong(MusicPlayerApp.getInstance().sessionStart,currentPlayedId))
                return true;
            else return false;
        }
        else {
            ContentResolver resolver = context.getContentResolver();
            // The name is placed in quotes inside the selection, unlike getOrCreatePlaylist, which
            // binds it as an argument.
            final String whereClause = MediaStore.Audio.Playlists.NAME + "='" + FAVORITES_NAME + "'";
            final String[] cols = new String[] { MediaStore.Audio.Playlists._ID };
            Cursor cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, cols, whereClause, null, null);
            long playlistId;
            // No playlist row with that name, so the playlist is created and its new id used; its
            // member query then finds no songs.
            if (cursor.getCount() <= 0) {
                cursor.close();
                //创建播放列表：
                playlistId = MusicPlayer.getOrCreatePlaylist(context, FAVORITES_NAME);
            } else {
                cursor.moveToFirst();
                playlistId = cursor.getLong(0);   //获得当前我的收藏播放列表id
                cursor.close();
            }

            String[] projection = new String[] { MediaStore.Audio.Playlists.Members.AUDIO_ID };

            Cursor playlistSongs = resolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                    projection, null, null, null);

            // On an empty cursor moveToFirst leaves isAfterLast true, so the loop is skipped and
            // false is returned.
            playlistSongs.moveToFirst();
            while(!playlistSongs.isAfterLast()) {
                long id = playlistSongs.getLong(0);
                if (id==currentPlayedId) {
                    playlistSongs.close();
                    return true;
                }
                playlistSongs.moveToNext();
            }
            playlistSongs.close();
            return false;
        }
    }

    /**
     * A failed remote call falls through to false; the local instance is consulted only when no
     * remote interface is bound.
     */
    public static final boolean isPlaying() {
        if (mService != null) {
            try {
                return mService.isPlaying();
            } catch (RemoteException ignored) {
                String message = "mService:" + mService;
            }
        }else {
            if (MusicService.instance!=null)
                return MusicService.instance.isPlaying();
        }
        return false;
    }

    /**
     * Writes one row per id: PLAY_ORDER is baseOrder + offset + i and AUDIO_ID is ids[offset + i].
     * The row count is clipped to what remains past offset. For 2500 ids, offset 2000, len 1000
     * and baseOrder 5, correctLength is 500 and orders run 2005 to 2504.
     */
    public static void fillPlayOrderValues(final long[] ids, int offset, final int len,
                                           int baseOrder) {
        final int correctLength = offset + len > ids.length ? ids.length - offset : len;
        // Reallocating on any size change makes bulkInsert receive exactly correctLength rows with
        // no leftover rows from a larger earlier chunk. Reused ContentValues get both keys
        // overwritten.
        if (playOrderValues == null || playOrderValues.length != correctLength) {
            playOrderValues = new ContentValues[correctLength];
        }
        for (int i = 0; i < correctLength; i++) {
            if (playOrderValues[i] == null) {
                playOrderValues[i] = new ContentValues();
            }
            playOrderValues[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER,
                    baseOrder + offset + i);
            playOrderValues[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, ids[offset + i]);
        }
    }

    public static void moveQueueItem(final int index1, final int index2) {
        try {
            if (mService != null) {
                mService.moveQueueItem(index1, index2);
                String message = "move from" + index1 + " to " + index2;
            } else {
                if (MusicService.instance==null) return;
                else MusicService.instance.moveQueueItem(index1, index2);
            }
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The shuffle argument is passed to playAll as the start position. getAlbumSongIds returns an
     * empty array rather than null when its query fails, and playAll then ignores it.
     */
    public static void playAlbum(final Context context, final long albumId, final int shuffle, final boolean reshuffle) {
        long[] albumList = getAlbumSongIds(context, albumId);
        if (albumList != null) {
            MusicPlayer.playAll(context, albumList, shuffle, albumId, IpodUtils.IdType.Album, reshuffle);
        }
    }

    /**
     * Without mService it delegates to playAllLocal. If position equals the current queue
     * position, the current audio id is list[position] and the queue equals list element by
     * element, it only calls play and keeps progress. For example, queue {7,8,9} at position 1
     * playing 8 with a request of ({7,8,9}, 1) resumes, while ({7,8,9}, 0) reopens the queue.
     */
    public static void playAll(final Context context, final long[] list, int position, final long sourceId,
                               final IpodUtils.IdType sourceType, final boolean forceShuffle) {
        if (mService == null) {
            MusicPlayer.playAllLocal(context, list, position, sourceId, sourceType, forceShuffle);
            return;
        }
        // Rejects an empty request and a position past the end before any remote call.
        if (list == null || list.length == 0 || position >= list.length) {
            // nothing to play
            return;
        }
        try {
            // With forceShuffle the service's shuffle mode is set to 1, and -1 is passed to open
            // instead of the requested position.
            if (forceShuffle) {
                mService.setShuffleMode(1);
            }
            long currentId = mService.getAudioId();
            int currentQueuePosition = getQueuePosition();
            // position == -1 is tested first, so list[position] is never read with a negative
            // index.
            if (position != -1 && currentQueuePosition == position && currentId == list[position]) {
                final long[] playlist = getQueue();
                if (Arrays.equals(list, playlist)) {
                    mService.play();
                    return;
                }
            }
            // A negative position such as -1 becomes 0 before open.
            if (position < 0) {
                position = 0;
            }
            // The remote interface takes the source type's mId, while the local service takes the
            // enum itself.
            mService.open(list, forceShuffle ? -1 : position, sourceId, sourceType.mId);
            mService.play();
        } catch (final RemoteException ignored) {
        } catch (IllegalStateException e){
            e.printStackTrace();
        }
    }

    /**
     * Same decision as playAll, but against MusicService.instance. getQueuePosition and getQueue
     * here go through MusicPlayer and, with mService null, also reach the local instance. Any
     * Throwable is logged instead of propagating.
     */
    private static void playAllLocal(final Context context, final long[] list, int position, final long sourceId,
                                     final IpodUtils.IdType sourceType, final boolean forceShuffle) {
        if (list == null || list.length == 0 || MusicService.instance == null || position >= list.length) {
            // nothing to play
            return;
        }
        try {
            if (forceShuffle) {
                MusicService.instance.setShuffleMode(1);
            }
            long currentId = MusicService.instance.getAudioId();
            int currentQueuePosition = MusicPlayer.getQueuePosition();
            if (position != -1 && currentQueuePosition == position && currentId == list[position]) {
                final long[] playlist = MusicPlayer.getQueue();
                if (Arrays.equals(list, playlist)) {
                    MusicService.instance.play();
                    return;
                }
            }
            if (position < 0) {
                position = 0;
            }
            MusicService.instance.open(list, forceShuffle ? -1 : position, sourceId, sourceType);
            MusicService.instance.play();
        }catch (Throwable throwable){
            Logger.error("Error##"+throwable.getMessage());
        }
    }

    /**
     * Enqueues with action code 2 (addNextToQueue passes 3) and shows a toast starting with the
     * count: the singular string for one id, the plural for more, and none for zero. list must be
     * non-null because its length is read after the enqueue.
     */
    public static void addToQueue(final Context context, final long[] list, long sourceId,
                                  IpodUtils.IdType sourceType) {
        if (mService == null) {
            MusicPlayer.addToQueueLocal(context, list, sourceId, sourceType);
            return;
        }
        try {
            mService.enqueue(list, 2, sourceId, sourceType.mId);
            if (list.length == 1) {
                Toast.makeText(context, list.length + context.getString(R.string.mutil_add_to_queue_success_one),
                        Toast.LENGTH_SHORT).show();
            }else if (list.length>1){
                Toast.makeText(context, list.length + context.getString(R.string.mutil_add_to_queue_success),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (RemoteException ignored) {
        }
    }

    /**
     * Does nothing without a local instance, and because the toast follows the enqueue inside the
     * try, a failed enqueue shows no toast.
     */
    private static void addToQueueLocal(final Context context, final long[] list, long sourceId,
                                        IpodUtils.IdType sourceType) {
        if (MusicService.instance == null) {
            return;
        }
        try {
            MusicService.instance.enqueue(list, 2, sourceId, sourceType);
            if (list.length == 1) {
                Toast.makeText(context, list.length + context.getString(R.string.mutil_add_to_queue_success_one),
                        Toast.LENGTH_SHORT).show();
            } else if (list.length > 1) {
                Toast.makeText(context, list.length + context.getString(R.string.mutil_add_to_queue_success),
                        Toast.LENGTH_SHORT).show();
            }
        }catch (Throwable ignored){

        }
    }

    /**
     * Acts only when mService is bound; unlike most methods here it has no local fallback.
     */
    public static void togglePlayPause() {
        try {
            if (mService != null) {
                if (mService.isPlaying()) {
                    mService.pause();
                } else {
                    mService.play();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns 0 when no service is reachable or the remote call fails.
     */
    public static final long getPosition() {
        if (mService != null) {
            try {
                return mService.position();
            } catch (Exception ignored) {
                return 0;
            }
        }else {
            if (MusicService.instance==null) return 0;
            else return MusicService.instance.position();
        }
    }

    public static void refresh() {
        try {
            if (mService != null) {
                mService.refresh();
            } else {
                if (MusicService.instance==null) return;
                else MusicService.instance.refresh();
            }
        } catch (RemoteException ignored) {
        }
    }

    public static void removeQueueRange(int index, int count) {
        if (mService != null) {
            try {
                mService.removeQueue(index,count);
            } catch (RemoteException ignored) {
            }
        } else {
            if (MusicService.instance!=null){
                MusicService.instance.removeQueue(index,count);
            }
        }
    }

    /**
     * Returns the service's result, or 0 when no service exists or the remote call fails.
     */
    public static final int removeTrack(final long id) {
        try {
            if (mService != null) {
                return mService.removeTrack(id);
            } else {
                if (MusicService.instance==null) return 0;
                else return MusicService.instance.removeTrack(id);
            }
        } catch (final RemoteException ignored) {
        }
        return 0;
    }

    public static void seekTo(final long position) {
        if (mService != null) {
            try {
                mService.seek(position);
            } catch (final Exception ignored) {
            }
        }else {
            if (MusicService.instance==null) return;
            else MusicService.instance.seek(position);
        }
    }

    public static void setBassLevel(int bassLevel) {
        if (mService != null) {
            try {
                mService.setBassLevel(bassLevel);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            if (MusicService.instance==null) return;
            else MusicService.instance.setBassLevel(bassLevel);
        }
    }

    /**
     * Remote-only. getAudioSessionId returns -1 on failure, so the call is skipped unless a
     * positive session id is available.
     */
    public static final void setEffectSessionEnabled(boolean enabled){
        if (mService!=null){
            try {
                if (MusicPlayer.getAudioSessionId() > 0)
                    mService.setEffectSessionEnabled(enabled,MusicPlayer.getAudioSessionId());
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public static void setQueuePosition(final int index) {
        if (mService != null) {
            try {
                Logger.debug("TEST##","##MusicPlayer  setQueuePosition");
                mService.setQueuePosition(index);
            } catch (RemoteException ignored) {
            }
        } else {
            if (MusicService.instance==null) return;
            else MusicService.instance.setQueuePosition(index);
        }
    }

    public static void setRepeatMode(final int repeatmode) {
        try {
            if (mService != null) {
                mService.setRepeatMode(repeatmode);
            } else {
                if (MusicService.instance==null) return;
                else MusicService.instance.setRepeatMode(repeatmode);
            }
        } catch (final RemoteException ignored) {
        }
    }

    /**
     * Remote-only, so a preset set before binding is not applied.
     */
    public static void setEqualizerPreset(final int preset) {
        if (mService != null) {
            try {
                mService.setEqualizerPreset(preset);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Remote-only, which is why ServiceBinder calls enableNotification only after mService is
     * assigned.
     */
    public static void setPlaybackFlag(final boolean show) {
        try {
            if (mService != null) {
                mService.setPlaybackFlag(show);
            }
        } catch (RemoteException ignored) {
        }
    }

    public static void setShuffleMode(final int shufflemode) {
        try {
            if (mService != null) {
                mService.setShuffleMode(shufflemode);
            }else {
                if (MusicService.instance==null) return;
                else MusicService.instance.setShuffleMode(shufflemode);
            }
        } catch (final RemoteException ignored) {
        }
    }

    public static void setVirtualizerLevel(int virtualizerLevel) {
        if (mService != null) {
            try {
                mService.setVirtualizerLevel(virtualizerLevel);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            if (MusicService.instance==null) return;
            else MusicService.instance.setVirtualizerLevel(virtualizerLevel);
        }
    }

    /**
     * Plays every song the loader finds, shuffled, with no source id. Shuffle is switched on
     * before the resume check, so even a resumed queue ends up in shuffle mode. The resume check
     * needs queue position 0, the first id playing and an identical queue.
     */
    public static void playAllSongs(final Context context) {
        if (mService == null) {
            MusicPlayer.playAllSongsLocal(context);
            return;
        }
        // The cursor is turned into an id array at once, and list.length is read, so the loader is
        // expected to return a non-null array.
        final Cursor cursor = SongLoader.querySongs(context, null, null);
        final long[] list = SongLoader.getSongIdsFromCursor(cursor);
        if (list.length == 0) {
            // nothing to play
            return;
        }
        try {
            if (mService != null) {
                mService.setShuffleMode(1);
                final long currentId = mService.getAudioId();
                final int currentQueuePosition = MusicPlayer.getQueuePosition();
                if (currentQueuePosition == 0 && currentId == list[0]) {
                    final long[] playlist = MusicPlayer.getQueue();
                    if (Arrays.equals(list, playlist)) {
                        mService.play();
                        return;
                    }
                }
                // -1 as position asks open for no fixed start index, matching the forced shuffle
                // above.
                mService.open(list, -1, -1, IpodUtils.IdType.NA.mId);
                mService.play();
                cursor.close();
            }
        } catch (final RemoteException ignored) {
        }
    }

    /**
     * Local variant of playAllSongs: it returns without doing anything when there is no context or
     * no local instance, and it ignores every error.
     */
    public static void playAllSongsLocal(Context context) {
        if (context==null) return;
        if (MusicService.instance == null) {
            return;
        }
        final Cursor cursor = SongLoader.querySongs(context, null, null);
        final long[] list = SongLoader.getSongIdsFromCursor(cursor);
        if (list.length == 0) {
            // nothing to play
            return;
        }
        try {
            MusicService.instance.setShuffleMode(1);
            final long currentId = MusicService.instance.getAudioId();
            final int currentQueuePosition = MusicPlayer.getQueuePosition();
            if (currentQueuePosition == 0 && currentId == list[0]) {
                final long[] playlist = MusicPlayer.getQueue();
                if (Arrays.equals(list, playlist)) {
                    MusicService.instance.play();
                    return;
                }
            }
            MusicService.instance.open(list, -1, -1, IpodUtils.IdType.NA);
            MusicService.instance.play();
            cursor.close();
        }catch (Throwable ignored){

        }
    }

    /**
     * Checks DeviceFeatures.isCropAllowed, then asks AdsManager for an interstitial. If one is
     * shown, the work runs in onAdClosed; if it returns false, the same steps run at once. Those
     * steps pause local playback, show not_found when artist or album is empty, and otherwise
     * start the crop from the given fragment.
     */
    public static void cropFromActivity(Activity activity,long songActionId,String searchArtist,String searchAlbum, int outputType, Fragment fragment){
        try {
            if (!DeviceFeatures.isCropAllowed(activity,searchArtist)) return;
            boolean adsReady = AdsManager.getInstance().showInterstitialAd(new AdCloseListener(){
                @Override
                public void onAdClosed() {
                    try {
                        // A null MusicService.instance raises an exception that this catch
                        // absorbs, so the pause is skipped and the method carries on.
                        if (MusicService.instance.isPlaying()) {
                            MusicService.instance.pause();
                        }
                    } catch (Exception ignored) {
                    }
                    if (TextUtils.isEmpty(searchArtist) || TextUtils.isEmpty(searchAlbum)) {
                        Toast.makeText(activity, R.string.not_found, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    DeviceFeatures.startCrop(fragment, songActionId, searchArtist,searchAlbum,outputType);
                }});
            if (!adsReady){
                try {
                    if (MusicService.instance.isPlaying()) {
                        MusicService.instance.pause();
                    }
                } catch (Exception ignored) {
                }
                if (TextUtils.isEmpty(searchArtist) || TextUtils.isEmpty(searchAlbum)) {
                    Toast.makeText(activity, R.string.not_found, Toast.LENGTH_SHORT).show();
                    return;
                }
                DeviceFeatures.startCrop(fragment, songActionId, searchArtist,searchAlbum,outputType);
            }
        }catch (final Exception e){
            Logger.debug("测试","异常--MusicPlayer#ToCropFromActivity"+e.getMessage());
        }
    }

    /**
     * A null token or an unrecorded wrapper is ignored. The entry is removed before unbinding, so
     * a second call with the same token returns early. mService is cleared only when no other
     * binding remains, because every binder writes into the same static field.
     */
    public static void unbindService(final ServiceToken token) {

        if (token == null) {
            return;
        }
        final ContextWrapper contextWrapper = token.wrapper;
        final ServiceBinder binder = serviceConnections.remove(contextWrapper);
        if (binder == null) {
            return;
        }
        contextWrapper.unbindService(binder);
        if (serviceConnections.isEmpty()) {
            mService = null;
        }
    }

    /**
     * First mirrors the added songs into MusicPlayerApp.recentList: each Music in the in-memory
     * playlist whose id appears in ids is appended once per match, so repeated ids add it
     * repeatedly. From Q it hands the ids to PlaylistDbManager. Below Q it continues after the
     * highest existing play_order and bulk-inserts in chunks of 1000.
     */
    public static void addToPlaylist(Context context,long[] ids,long playlistId){
        List<Music> playlist = MusicPlayerApp.getInstance().playlist;
        if (playlist!=null && MusicPlayerApp.getInstance().recentList!=null){
            for (Music m : MusicPlayerApp.getInstance().playlist){
                for (int i=0; i<ids.length; i++){
                    if (m.getId()==ids[i])
                        MusicPlayerApp.getInstance().recentList.add(m);
                }
            }
        }
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
            if (MusicPlayerApp.getInstance().effectConfig==null)
                MusicPlayerApp.getInstance().effectConfig = new PlaylistDbManager(MusicPlayerApp.getInstance());
            MusicPlayerApp.getInstance().effectConfig.addSongsToPlaylist(playlistId,ids);
        } else {
            int size = ids.length;
            ContentResolver resolver = context.getContentResolver();
            String[] arrayOfString = new String[1];
            arrayOfString[0] = "max(play_order)";
            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
            int idx = 0;
            Cursor cursor = null;
            try {
                cursor = resolver.query(uri, arrayOfString, null, null, null);
                // idx becomes max(play_order) + 1 and stays 0 only when no row comes back.
                if (cursor != null && cursor.moveToFirst()) {
                    idx = cursor.getInt(0) + 1;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // With max 4 and 2300 ids the chunks get orders 5-1004, 1005-2004 and 2005-2304; the
            // last chunk is clipped to 300 rows by fillPlayOrderValues.
            for (int offSet = 0; offSet < size; offSet += 1000) {
                try {
                    fillPlayOrderValues(ids, offSet,1000, idx);
                    resolver.bulkInsert(uri, playOrderValues);
                } catch (Throwable t) {
                    Logger.debug("", "Error##" + t.getMessage());
                    // The first failing chunk stops the rest, and chunks already inserted stay in
                    // the playlist.
                    break;
                }
            }
        }
    }

    /**
     * Returns early on a null activity or ids, an empty ids array, or a playlist id of 0 or less.
     * recentList is mirrored only when the target is the cached favorites playlist held in
     * sessionStart. From Q the toast is chosen by the count returned from addSongsToPlaylist, but
     * the number shown is ids.length.
     */
    public static void addToPlaylistFromActivity(Activity activity,long[] ids,long playlistId){
        if (activity==null || ids==null || playlistId<=0 || ids.length==0) return;
        List<Music> playlist = MusicPlayerApp.getInstance().playlist;
        if (playlistId== MusicPlayerApp.getInstance().sessionStart && playlist!=null && MusicPlayerApp.getInstance().recentList!=null){
            for (Music m : MusicPlayerApp.getInstance().playlist){
                for (int i=0; i<ids.length; i++){
                    if (m.getId()==ids[i])
                        MusicPlayerApp.getInstance().recentList.add(m);
                }
            }
        }
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
            if (MusicPlayerApp.getInstance().effectConfig==null)
                MusicPlayerApp.getInstance().effectConfig = new PlaylistDbManager(MusicPlayerApp.getInstance());
            int count = MusicPlayerApp.getInstance().effectConfig.addSongsToPlaylist(playlistId,ids);
            if (count==1){
                Toast.makeText(activity,ids.length+activity.getString(R.string.mutil_add_to_playlist_success_one), Toast.LENGTH_SHORT).show();
            }else if (count>1){
                Toast.makeText(activity,ids.length+activity.getString(R.string.mutil_add_to_playlist_success), Toast.LENGTH_SHORT).show();
            }
        } else {
            int size = ids.length;
            ContentResolver resolver = activity.getContentResolver();
            String[] arrayOfString = new String[1];
            arrayOfString[0] = "max(play_order)";
            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
            int idx = 0;
            Cursor cursor = null;
            try {
                cursor = resolver.query(uri, arrayOfString, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    idx = cursor.getInt(0) + 1;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.P){
                // Same chunked insert as addToPlaylist, with orders continuing after the
                // playlist's highest existing play_order.
                int offSet = 0;
                while (offSet < size) {
                    try {
                        fillPlayOrderValues(ids, offSet,1000, idx);
                        resolver.bulkInsert(uri, playOrderValues);
                    } catch (Throwable t) {
                        Logger.debug("", "Error##" + t.getMessage());
                        break;
                    }
                    offSet += 1000;
                }
            }
            // The toast is based on ids.length, so it appears even when a chunk failed.
            if (ids.length == 1) {
                Toast.makeText(activity, ids.length + activity.getString(R.string.mutil_add_to_playlist_success_one),
                        Toast.LENGTH_SHORT).show();
            }else if (ids.length>1){
                Toast.makeText(activity,ids.length+activity.getString(R.string.mutil_add_to_playlist_success),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same as addToQueue but with enqueue action code 3.
     */
    public static void addNextToQueue(final Context context, final long[] list, long sourceId,
                                      IpodUtils.IdType sourceType) {
        if (mService == null) {
            MusicPlayer.addNextToQueueLocal(context, list, sourceId, sourceType);
            return;
        }
        try {
            mService.enqueue(list, 3, sourceId, sourceType.mId);
            if (list.length == 1) {
                Toast.makeText(context, list.length + context.getString(R.string.mutil_add_to_queue_success_one),
                        Toast.LENGTH_SHORT).show();
            }else if (list.length>1){
                Toast.makeText(context, list.length + context.getString(R.string.mutil_add_to_queue_success),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (RemoteException ignored) {
        }
    }

    /**
     * A null or empty list does nothing. The instance is read once into a local; if it is null,
     * the call throws and the catch absorbs it, so neither enqueue nor toast happens.
     */
    public static void addNextToQueueLocal(final Context context, final long[] list, long sourceId,
                                           IpodUtils.IdType sourceType) {
        if (context == null) {
            return;
        }
        if (list != null && list.length != 0) {
            final MusicService musicService = MusicService.instance;
            try {
                musicService.enqueue(list, 3, sourceId, sourceType);
                if (list.length == 1) {
                    Toast.makeText(context, list.length + context.getString(R.string.mutil_add_to_queue_success_one),
                            Toast.LENGTH_SHORT).show();
                } else if (list.length > 1) {
                    Toast.makeText(context, list.length + context.getString(R.string.mutil_add_to_queue_success),
                            Toast.LENGTH_SHORT).show();
                }
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Binds through the parent activity when this one is embedded, so the binding follows the
     * outer activity. The new ContextWrapper is both the map key and the token's payload.
     * startService runs first because bindService gets flags 0, without BIND_AUTO_CREATE, and so
     * connects only to a service that is already running. A failed bind records nothing and
     * returns null.
     */
    public static ServiceToken bindToService(final Activity context, final ServiceConnection callback) {
        Activity realActivity = context.getParent();
        if (realActivity == null) {
            realActivity = context;
        }
        final ContextWrapper contextWrapper = new ContextWrapper(realActivity);
        contextWrapper.startService(new Intent(contextWrapper, MusicService.class));
        final ServiceBinder binder = new ServiceBinder(callback, contextWrapper);
        if (contextWrapper.bindService(new Intent().setClass(contextWrapper, MusicService.class), binder, 0)) {
            serviceConnections.put(contextWrapper, binder);
            return new ServiceToken(contextWrapper);
        }
        return null;
    }

    /**
     * Needs the local instance. With an empty queue it plays the cached selectedIds from index 0,
     * or loads songs through FetchSongsTask when none are cached. Otherwise it sends a broadcast
     * with a fixed action string instead of calling the service directly.
     */
    public static void playOrPauseFromButton(Context context){
        try {
            if (MusicService.instance!=null){
                if (MusicService.instance.getQueue()==null || MusicService.instance.getQueue().length<=0){
                    if (MusicPlayerApp.getInstance().selectedIds!=null){
                        MusicPlayer.playAll(context,
                                MusicPlayerApp.getInstance().selectedIds,
                                0,
                                -1,
                                IpodUtils.IdType.NA,
                                false);
                    } else {
                        new FetchSongsTask().execute();
                    }
                } else {
                    context.sendBroadcast(new Intent("com.example.player.togglepause777"));
                }
            }
        } catch (Throwable t){
            Logger.debug("MusicPlayer#buttonForPlayOrPause", "异常##"+t.getMessage());
        }
    }

    /**
     * Passing 0 and Integer.MAX_VALUE asks the service to remove the whole queue in one call,
     * whatever its length.
     */
    public static void clearQueue(){
        if (mService != null) {
            try {
                mService.removeTracks(0, Integer.MAX_VALUE);
            } catch (RemoteException ignored) {
            }
        } else {
            if (MusicService.instance==null) return;
            else MusicService.instance.removeTracks(0, Integer.MAX_VALUE);
        }
    }

    /**
     * Returns -1 for a null context. From Q it always calls addPlaylist with the name and then
     * returns the id found by that name. Below Q an empty or null name gives -1, an existing
     * playlist returns its first matching id, and a missing one is inserted with its id parsed
     * from the last path segment of the returned Uri, so a Uri ending in 42 gives 42.
     */
    public static final long getOrCreatePlaylist(Context context, String playlistName) {
        if (context==null) return -1;
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
            if (MusicPlayerApp.getInstance().effectConfig==null)
                MusicPlayerApp.getInstance().effectConfig = new PlaylistDbManager(MusicPlayerApp.getInstance());
            Playlist playlist = new Playlist();
            playlist.setName(playlistName);
            playlist.setDescription("");
            playlist.setType(0);
            MusicPlayerApp.getInstance().effectConfig.addPlaylist(playlist);
            long playlistIdByName = MusicPlayerApp.getInstance().effectConfig.getPlaylistIdByName(playlistName);
            Logger.info("查询到的name:"+playlistName+" 的id为："+playlistIdByName);
            return playlistIdByName;
        } else {
            long mPlaylistId = -1;
            if (playlistName != null && playlistName.length() > 0) {
                ContentResolver resolver = context.getContentResolver();
                Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
                String[] projection = {MediaStore.Audio.Playlists._ID};
                String selection = MediaStore.Audio.PlaylistsColumns.NAME + " = ? ";
                String[] selectionArgs = {playlistName};
                Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, null);
                // A null cursor leaves mPlaylistId at -1.
                if (cursor != null) {
                    if (cursor.getCount() <= 0) {
                        cursor.close();
                        ContentValues values = new ContentValues(1);
                        values.put(MediaStore.Audio.PlaylistsColumns.NAME, playlistName);
                        Uri newUri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
                        if (newUri == null) {
                            return -1;
                        } else {
                            mPlaylistId = Long.parseLong(newUri.getLastPathSegment());
                            return mPlaylistId;
                        }
                    }
                    cursor.moveToFirst();
                    mPlaylistId = cursor.getLong(0);
                    cursor.close();
                }
            }
            return mPlaylistId;
        }
    }

    /**
     * Steps the repeat mode 0 to 2, 2 to 1, and any other value to 0, so repeated calls cycle 0,
     * 2, 1, 0. Entering mode 1 turns shuffle off when it is on.
     */
    public static void cycleRepeatMode() {
        try {
            if (mService != null) {
                final int mode = mService.getRepeatMode();
                switch (mode) {
                    case 0:
                        mService.setRepeatMode(2);
                        break;
                    case 2:
                        mService.setRepeatMode(1);
                        if (mService.getShuffleMode() != 0) {
                            mService.setShuffleMode(0);
                        }
                        break;
                    default:
                        mService.setRepeatMode(0);
                        break;
                }
            } else {
                if (MusicService.instance==null) return;
                final int mode = MusicService.instance.getRepeatMode();
                switch (mode) {
                    case 0:
                        MusicService.instance.setRepeatMode(2);
                        break;
                    case 2:
                        MusicService.instance.setRepeatMode(1);
                        if (MusicService.instance.getShuffleMode() != 0) {
                            MusicService.instance.setShuffleMode(0);
                        }
                        break;
                    default:
                        MusicService.instance.setRepeatMode(0);
                        break;
                }
            }
        } catch (final RemoteException ignored) {
        }
    }

    /**
     * Shuffle 0 becomes 1 and, if repeat is 1, repeat becomes 2. Shuffle 1 or 2 becomes 0, and
     * other values are left alone. Together with cycleRepeatMode, these two methods never leave
     * shuffle on with repeat mode 1.
     */
    public static void cycleShuffleMode() {
        try {
            if (mService != null) {
                final int shuffleMode = mService.getShuffleMode();
                switch (shuffleMode) {
                    case 0:
                        mService.setShuffleMode(1);
                        if (mService.getRepeatMode() == 1) {
                            mService.setRepeatMode(2);
                        }
                        break;
                    case 1:
                        mService.setShuffleMode(0);
                        break;
                    case 2:
                        mService.setShuffleMode(0);
                        break;
                }
            } else {
                if (MusicService.instance==null) return;
                final int shuffleMode = MusicService.instance.getShuffleMode();
                switch (shuffleMode) {
                    case 0:
                        MusicService.instance.setShuffleMode(1);
                        if (MusicService.instance.getRepeatMode() == 1) {
                            MusicService.instance.setRepeatMode(2);
                        }
                        break;
                    case 1:
                        MusicService.instance.setShuffleMode(0);
                        break;
                    case 2:
                        MusicService.instance.setShuffleMode(0);
                        break;
                }
            }
        } catch (final RemoteException ignored) {
        }
    }

    /**
     * From Q it deletes by id and always returns 1. Below Q the id is ignored: every MediaStore
     * playlist with the given title is deleted after a query confirms one exists, and -1 is
     * returned in every case, including success. Errors there are only logged.
     */
    public static final long deletePlaylist(Context context, long id, String title) {
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.Q){
            if (MusicPlayerApp.getInstance().effectConfig==null)
                MusicPlayerApp.getInstance().effectConfig = new PlaylistDbManager(MusicPlayerApp.getInstance());
            MusicPlayerApp.getInstance().effectConfig.deletePlaylist(id);
            return 1L;
        } else {
            if (title != null && title.length() > 0) {
                ContentResolver resolver = context.getContentResolver();
                Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
                String[] projection = {MediaStore.Audio.PlaylistsColumns.NAME};
                try {
                    String selection = MediaStore.Audio.PlaylistsColumns.NAME + " = ?";
                    Cursor cursor = resolver.query(uri, projection, selection, new String[]{title}, null);
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            resolver.delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, MediaStore.Audio.PlaylistsColumns.NAME + "=?", new String[]{title});
                        }
                        cursor.close();
                    }
                } catch (Throwable t) {
                    Logger.debug("", "异常##" + t.getMessage());
                }
            }
            return -1;
        }
    }

    public static final long getDuration() {
        if (mService != null) {
            try {
                return mService.duration();
            } catch (Exception ignored) {
                return 0;
            }
        }else {
            if (MusicService.instance==null) return 0;
            else return MusicService.instance.duration();
        }
    }

    /**
     * Returns "" when no service exists at all but null when the remote call fails; getTrackName
     * follows the same pattern.
     */
    public static final String getArtistName() {
        if (mService != null) {
            try {
                return mService.getArtistName();
            } catch (RemoteException ignored) {
            }
        }else {
            if (MusicService.instance==null) return "";
            else return MusicService.instance.getArtistName();
        }
        return null;
    }

    /**
     * -1 means no session; setEffectSessionEnabled relies on this to skip its call.
     */
    public static final int getAudioSessionId() {
        if (mService != null) {
            try {
                return mService.getAudioSessionId();
            } catch (RemoteException ignored) {
            }
        }else {
            if (MusicService.instance==null) return -1;
            else return MusicService.instance.getAudioSessionId();
        }
        return -1;
    }

    public static final long getAlbumId() {
        if (mService != null) {
            try {
                return mService.getAlbumId();
            } catch (RemoteException ignored) {
            }
        }else {
            if (MusicService.instance==null) return -1;
            else return MusicService.instance.getAlbumId();
        }
        return -1;
    }

    /**
     * playAll and playAllSongs compare this id with list entries, so -1 after a failure never
     * matches a real id and forces a reopen.
     */
    public static final long getAudioId() {
        if (mService != null) {
            try {
                return mService.getAudioId();
            } catch (RemoteException re){
                Logger.info("sorry, the mService is died..");
            }
        }else {
            if (MusicService.instance==null) return -1;
            else return MusicService.instance.getAudioId();
        }
        return -1;
    }

    /**
     * Remote-only: false when unbound or when the call fails.
     */
    public static boolean isServiceReady(){
        boolean ready = false;
        if (mService!=null){
            try {
                ready = mService.isServiceReady();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return ready;
    }

    /**
     * Returns the shared empty array when no service exists or the remote call fails.
     */
    public static final long[] getQueue() {
        try {
            if (mService != null) {
                return mService.getQueue();
            }else {
                if (MusicService.instance==null)
                    return EMPTY_LONG_ARRAY;
                else return MusicService.instance.getQueue();
            }
        } catch (RemoteException ignored) {
        }
        return EMPTY_LONG_ARRAY;
    }

    /**
     * The default 0 is also a real first position, so playAll's resume check additionally requires
     * the audio id and the whole queue to match.
     */
    public static final int getQueuePosition() {
        try {
            if (mService != null) {
                return mService.getQueuePosition();
            }else {
                if (MusicService.instance==null) return 0;
                else return MusicService.instance.getQueuePosition();
            }
        } catch (RemoteException ignored) {
        }
        return 0;
    }

    /**
     * Remote-only: false when unbound or when the call fails.
     */
    public static final boolean isBusy(){
        if (mService!=null){
            try {
                return mService.isBusy();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns 0 when no service is reachable or the call fails, the same value cycleRepeatMode
     * treats as the first state.
     */
    public static final int getRepeatMode() {
        if (mService != null) {
            try {
                return mService.getRepeatMode();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception ignored){
            }
        }else {
            if (MusicService.instance==null) return 0;
            else return MusicService.instance.getRepeatMode();
        }
        return 0;
    }

    public static final int getShuffleMode() {
        if (mService != null) {
            try {
                return mService.getShuffleMode();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }else {
            if (MusicService.instance==null) return 0;
            else return MusicService.instance.getShuffleMode();
        }
        return 0;
    }

    /**
     * Selects only music entries (IS_MUSIC=1) of the album, ordered by track number then title
     * key. The album id is concatenated into the selection as a number, and a null cursor gives
     * the shared empty array.
     */
    public static final long[] getAlbumSongIds(Context context, long albumID) {
        final String[] ccols = new String[]{MediaStore.Audio.Media._ID};
        final String where = MediaStore.Audio.Media.ALBUM_ID + "=" + albumID + " AND " + MediaStore.Audio.Media.IS_MUSIC + "=1";
        final Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ccols, where,
                null, MediaStore.Audio.Media.TRACK + ", " + MediaStore.Audio.Media.TITLE_KEY);
        if (cursor != null) {
            final long[] ret = SongLoader.getSongIdsFromCursor(cursor);
            cursor.close();
            return ret;
        }
        return EMPTY_LONG_ARRAY;
    }

    /**
     * Same lookup by artist, ordered by album key then track, so each album's tracks come out
     * together in track order.
     */
    public static final long[] getArtistSongIds(Context context, long artistID) {
        final String[] ccols = new String[]{MediaStore.Audio.Media._ID};
        final String where = MediaStore.Audio.Media.ARTIST_ID + "=" + artistID + " AND " + MediaStore.Audio.Media.IS_MUSIC + "=1";
        final Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ccols, where,
                null, MediaStore.Audio.Media.ALBUM_KEY + "," + MediaStore.Audio.Media.TRACK);
        if (cursor != null) {

            final long[] ret = SongLoader.getSongIdsFromCursor(cursor);
            cursor.close();
            return ret;
        }
        return EMPTY_LONG_ARRAY;
    }

    public static final String getTrackName() {
        if (mService != null) {
            try {
                return mService.getTrackName();
            } catch (RemoteException ignored) {
            }
        }
        else {
            if (MusicService.instance==null) return "";
            else return MusicService.instance.getTrackName();
        }
        return null;
    }

    /**
     * Returned by bindToService and handed back to unbindService. Its strong reference to the
     * wrapper keeps the weakly keyed serviceConnections entry alive.
     */
    public static final class ServiceToken {
        public ContextWrapper wrapper;
        public ServiceToken(final ContextWrapper context) {
            wrapper = context;
        }
    }

    /**
     * Wraps the caller's connection. On connect it publishes mService before forwarding, so the
     * callback can use MusicPlayer's remote path at once, and then enables the playback flag. On
     * disconnect it only forwards, leaving mService as it was.
     */
    public static final class ServiceBinder implements ServiceConnection {
        private final ServiceConnection callback;
        private final Context context;

        public ServiceBinder(final ServiceConnection callback,final Context context) {
            this.callback = callback;
            this.context = context;
        }

        @Override
        public void onServiceConnected(final ComponentName className, final IBinder service) {
            mService = IMusicService.MusicServiceStub.asInterface(service);
            if (callback != null) {
                callback.onServiceConnected(className, service);
            }
            MusicPlayer.enableNotification(context);
        }

        @Override
        public void onServiceDisconnected(final ComponentName className) {
            if (callback != null) {
                callback.onServiceDisconnected(className);
            }
        }
    }
}
