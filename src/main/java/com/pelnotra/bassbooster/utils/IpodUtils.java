/*
 * Static helpers for a music player: MediaStore queries, album-art URIs, duration and count text,
 * click throttling, and deleting and sharing tracks. Deletion flows from showDeleteDialog or
 * showDeleteDialogWithList through checkPermissionAndDelete into deleteTracks. From Android Q,
 * deleteTracks goes through MediaStoreCompat; below Q it queries the rows, deletes them and
 * removes the files directly. It purges each track from MusicPlayer, the playlist and favorite
 * repositories and the app's cached music lists. It reports success through the PlaybackListener's
 * onStop and failure through onStart. The throttling methods keep static timestamps that are
 * shared by every caller in the process.
 */
package com.pelnotra.bassbooster.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.media.Logger;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenvaro.musiclib.model.Music;
import com.fenvaro.musiclib.model.PreferenceUtils;
import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.h.PlaylistDbManager;
import com.pelnotra.bassbooster.g.PlaybackListener;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.permission.PermissionCallback;
import com.pelnotra.bassbooster.permission.PermissionUtils;
import com.pelnotra.bassbooster.repository.FavoriteRepository;
import com.pelnotra.bassbooster.repository.PlaylistRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import podmusic.player.equalizer.bassbooster.R;

public class IpodUtils {
    static {
        Uri.parse("content://media/external/audio/albumart");
        new BitmapFactory.Options();
    }

    /**
     * Copies each Song's id in list order. A null list gives an empty array instead of throwing.
     */
    public static long[] toIdArray(List<Song> data) {
        long[] ids = new long[data != null ? data.size() : 0];
        for (int i = 0; i < (data != null ? data.size() : 0); i++) {
            long id = data.get(i).id;
            ids[i] = id;
        }
        return ids;
    }

    /**
     * Multiplies by the display density and adds 0.5 before truncating, which rounds to the
     * nearest pixel for positive values: 10dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28.
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }


    /**
     * Built-in smart playlists, each keyed by a negative id (-1 to -3) and a string resource for
     * its title.
     */
    public enum PlaylistType {
        LastAdded(-1L, R.string.music_eq_recently_added),
        RecentlyPlayed(-2L, R.string.music_eq_recently_played),
        TopTracks(-3L, R.string.music_eq_top_rated);

        public long mId;
        public int mTitleId;

        PlaylistType(long id, int titleId) {
            mId = id;
            mTitleId = titleId;
        }

        /**
         * Linear scan over the constants. An unknown id returns null, so callers must null-check
         * the result.
         */
        public static PlaylistType getTypeById(long id) {
            for (PlaylistType type : PlaylistType.values()) {
                if (type.mId == id) {
                    return type;
                }
            }
            return null;
        }
    }

    public enum IdType {
        NA(0),
        Artist(1),
        Album(2),
        Playlist(3);

        public final int mId;

        IdType(int id) {
            mId = id;
        }

        /**
         * Unlike PlaylistType.getTypeById, an unknown id throws IllegalArgumentException instead
         * of returning null.
         */
        public static IdType getTypeById(int id) {
            for (IdType type : IdType.values()) {
                if (type.mId == id) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Unrecognized id: " + id);
        }
    }

    /**
     * Appends albumId as the last path segment of the external album-art content URI, e.g. 42
     * becomes the segment 42.
     */
    public static Uri getAlbumArtUri(long albumId) {
        return ContentUris.withAppendedId(
                Uri.parse("content://media/external/audio/albumart"), albumId
        );
    }

    /**
     * Strings starting with content: are parsed as they are. Anything else is treated as a
     * filesystem path and given the file scheme. A null url throws NullPointerException.
     */
    public static Uri toUri(String url) {
        return url.startsWith("content:") ? Uri.parse(url) : Uri.parse("file://" + url);
    }

    /**
     * Prefers a cover path stored in preferences under "cover_thumbnail_" + song_id. Otherwise it
     * returns getAlbumArtUri(album_id).
     */
    public static Uri getAlbumArtUriOrFromFile(long song_id, long album_id) {
        String filePath = null;
        try {
            // Any error reading the preference, including OutOfMemoryError, is logged and leaves
            // filePath null, so the album-art URI is returned.
            filePath = (String) PreferenceUtils.getPreference(AppContext.getContext(), "cover_thumbnail_" + song_id, "");
        } catch (OutOfMemoryError outOfMemoryError) {
            Logger.d("测试", "--异常###TimberUtiils#getAlbumArtUriOrFromFile#" + outOfMemoryError.getMessage());
        } catch (Throwable throwable) {
            Logger.d("测试", "--异常###TimberUtiils#getAlbumArtUriOrFromFile#" + throwable.getMessage());
        }
        if (!TextUtils.isEmpty(filePath))
            return toUri(filePath);
        return getAlbumArtUri(album_id);
    }

    /**
     * Scans every external audio row and compares ids in Java instead of filtering in the query.
     * It returns the DATA path of the first match. It returns an empty string, never null, when
     * nothing matches, the query fails or reading throws.
     */
    public static String getFilePathById(Context context, long songId) {
        String result = "";
        String[] mProjection = {
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE
        };
        // safeQuery gives null on failure, so the loop is skipped and the empty default is
        // returned.
        Cursor cursor = safeQuery(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                mProjection, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    long currentId = cursor.getLong(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                    if (songId == currentId) {
                        String path = cursor.getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                        result = path;
                        break;
                    }

                }
            } catch (Exception e) {

            } finally {
                // The finally block closes the cursor whether the scan ended by a match, by the
                // end of the rows or by an exception.
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }

        }
        return result;
    }

    /**
     * Runs queryWithLimit with a limit of 0, so the uri is left unchanged. It logs
     * SecurityException, any other Exception and OutOfMemoryError and turns each into a null
     * cursor, so callers only need a null check.
     */
    public static Cursor safeQuery(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        try {
            return queryWithLimit(context, uri, projection, selection, selectionArgs, sortOrder, 0);
        } catch (SecurityException securityException) {
            Logger.d("测试", "异常1--MusicUtils#query " + securityException.getMessage());
            securityException.printStackTrace();
            return null;
        } catch (Exception exception) {
            Logger.d("测试", "异常2--MusicUtils#query " + exception.getMessage());
            return null;
        } catch (OutOfMemoryError outOfMemoryError) {
            Logger.d("测试", "异常3--MusicUtils#query " + outOfMemoryError.getMessage());
            return null;
        }
    }

    /**
     * Queries the content resolver, appending a "limit" parameter to the uri when limit is positive.
     */
    public static Cursor queryWithLimit(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, int limit) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver == null) {
                return null;
            }
            // Only a positive limit changes the uri: limit 20 adds the query parameter limit=20,
            // while 0 or a negative value queries without it.
            if (limit > 0) {
                uri = uri.buildUpon().appendQueryParameter("limit", "" + limit).build();
            }
            return contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (UnsupportedOperationException unsupportedOperationException) {
        } catch (Throwable throwable) {
            // Every throwable caught here ends in a null return; UnsupportedOperationException is
            // dropped without logging.
            Logger.d("测试", "异常--MusicUtils#query " + throwable.getMessage());
        }
        return null;
    }

    /**
     * Counts the members of a MediaStore playlist that are flagged as music and have a non-empty
     * title. The count comes from the cursor. A missing cursor or no rows gives 0. The query is
     * not wrapped, so its exceptions reach the caller.
     */
    public static final int countPlaylistMembers(Context context, long playlistId) {
        int i = 0;
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        String[] arrayOfString = new String[1];
        arrayOfString[0] = "_id";
        String str = "is_music=1 AND title != ''";
        Cursor cursor = contentResolver.query(uri, arrayOfString, str, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                i = cursor.getCount();
            else
                i = 0;
            cursor.close();
        }
        return i;
    }

    /**
     * Treats duration as seconds. It gives MM:SS below one hour and HH:MM:SS below 100 hours,
     * zero-padding each part under 10. Zero and negative values give 00:00.
     */
    public static final String formatDuration(long duration) {
        if (duration <= 0L)
            return "00:00";
        // Example: 125 gives i=2 and n=5, so 02:05; 754 gives i=12 and n=34, so 12:34. The last
        // check's duration > 10 always holds once i >= 10, so every case returns.
        if (duration < 3600L) {
            int i = (int) duration / 60;
            int n = (int) duration % 60;
            if (i < 10 && n < 10)
                return STRING_FORMAT_0 + new Integer(i).toString() + ":" + STRING_FORMAT_0 + new Integer(n).toString();
            if (i < 10 && n >= 10)
                return STRING_FORMAT_0 + (new Long(duration / 60L)).toString() + ":" + (new Long(duration % 60L)).toString();
            if (i >= 10 && n < 10)
                return new Integer(i).toString() + ":" + STRING_FORMAT_0 + new Integer(n).toString();
            if (i >= 10 && duration > 10L)
                return new Integer(i).toString() + ":" + new Integer(n).toString();
        } else if (duration < 360000L) {
            // Example: 3725 gives i=1, k=2 and n=5, so 01:02:05. i stays below 100 here, so hours
            // never need more than two digits.
            int i = (int) duration / 3600;
            int k = (int) (duration / 60L) % 60;
            int n = (int) duration % 60;
            if (i < 10 && k < 10 && n < 10)
                return STRING_FORMAT_0 + new Integer(i).toString() + ":" + STRING_FORMAT_0 + new Integer(k).toString() + ":" + STRING_FORMAT_0 + new Integer(n).toString();
            if (i < 10 && k < 10 && n >= 10)
                return STRING_FORMAT_0 + (new Integer(i).toString()) + ":" + STRING_FORMAT_0 + new Integer(k).toString() + ":" + (new Long(duration % 60L)).toString();
            if (i < 10 && k >= 10 && n < 10)
                return STRING_FORMAT_0 + new Integer(i).toString() + ":" + new Integer(k).toString() + ":" + STRING_FORMAT_0 + new Integer(n).toString();
            if (i < 10 && k >= 10 && duration > 10L)
                return STRING_FORMAT_0 + (new Integer(i)).toString() + ":" + (new Integer(k)).toString() + ":" + (new Integer(n)).toString();
            if (i >= 10 && k < 10 && n < 10)
                return new Integer(i).toString() + ":" + STRING_FORMAT_0 + (new Integer(k)).toString() + ":" + STRING_FORMAT_0 + (new Integer(n)).toString();
            if (i >= 10 && k < 10 && n >= 10)
                return new Integer(i).toString() + ":" + STRING_FORMAT_0 + new Integer(k).toString() + ":" + (new Long(duration % 60L)).toString();
            if (i >= 10 && k >= 10 && n < 10)
                return new Integer(i).toString() + ":" + new Integer(k).toString() + ":" + STRING_FORMAT_0 + (new Integer(n)).toString();
            if (i >= 10 && k >= 10 && duration > 10L)
                return new Integer(i).toString() + ":" + new Integer(k).toString() + ":" + new Integer(n).toString();
        }
        // Only durations of 360000 seconds (100 hours) or more get here, because every combination
        // in the two branches above returns.
        return "00:00";
    }

    public static boolean isApi18OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }


    /**
     * Zero prefix that formatDuration puts before single-digit time parts.
     */
    private static final String STRING_FORMAT_0 = "0";

    /**
     * Process-wide timestamps. isRapidClick and isRapidRepeat each keep their own, so one never
     * throttles the other.
     */
    private static long lastActionTime = 0;
    private static long lastRepeatTime = 0;

    /**
     * Returns true for a call less than 500 ms after the last accepted call and leaves the
     * timestamp as it is, so a burst is measured from its first accepted click. Example: accepted
     * at 1000, a call at 1300 is rejected and one at 1600 is accepted. A zero or negative gap
     * counts as not rapid and resets the timestamp.
     */
    public static boolean isRapidClick() {
        long now = System.currentTimeMillis();
        if (0 < (now - lastActionTime) && (now - lastActionTime) < 500) {
            return true;
        }
        lastActionTime = now;
        return false;
    }

    /**
     * Same rule as isRapidClick with a 2000 ms window and a separate timestamp.
     */
    public static boolean isRapidRepeat() {
        long now = System.currentTimeMillis();
        if (0 < (now - lastRepeatTime) && (now - lastRepeatTime) < 2000) {
            return true;
        }
        lastRepeatTime = now;
        return false;
    }

    /**
     * Uses the singular resource for 0 and 1 and the plural one above 1, e.g. 3 gives 3, a space,
     * then the counttracks text. Negative counts give an empty string.
     */
    public static final String getTracksCountText(Context context, int i) {
        if (i == 0 || i == 1)
            return i + " " + context.getResources().getString(R.string.counttrack);
        if (i > 1)
            return i + " " + context.getResources().getString(R.string.counttracks);
        return "";
    }

    /**
     * Same count rule as getTracksCountText, using the album string resources.
     */
    public static final String getAlbumsCountText(Context context, int i) {
        if (i == 0 || i == 1)
            return i + " " + context.getResources().getString(R.string.albums_count);
        if (i > 1)
            return i + " " + context.getResources().getString(R.string.albums_counts);
        return "";
    }

    /**
     * Joins title and subtitle with a spaced vertical bar, e.g. Song | Artist; a null part prints
     * as null.
     */
    public static final String formatTitleAndSubtitle(Context context, String title, String subtitle) {
        return title + " | " + subtitle;
    }

    /**
     * Removes the song from the app's recent list, then from the app's own playlist store on
     * Android Q and later, then from the MediaStore playlist members. It then broadcasts an
     * update.
     */
    public static void removeFromPlaylist(Context context, long songId, long playlistId) {
        try {
            if (MusicPlayerApp.getInstance().recentList != null) {
                // Iterates over a copy so that removing from recentList cannot skip elements or
                // throw during the loop. Every entry with a matching id is removed, not just the
                // first.
                List<Music> baseItemList = new ArrayList<>();
                baseItemList.addAll(MusicPlayerApp.getInstance().recentList);
                for (int i = 0; i < baseItemList.size(); i++) {
                    if (baseItemList.get(i).getId() == songId) {
                        MusicPlayerApp.getInstance().recentList.remove(baseItemList.get(i));
                    }
                }
            }
        } catch (Throwable throwable) {
            Logger.d("", "Error##" + throwable.getMessage());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // effectConfig is created here with the application as its context if nothing has set
            // it yet.
            if (MusicPlayerApp.getInstance().effectConfig == null) {
                MusicPlayerApp.getInstance().effectConfig = new PlaylistDbManager(MusicPlayerApp.getInstance());
            }
            long[] ids = {songId};
            MusicPlayerApp.getInstance().effectConfig.removeFromPlaylist(playlistId, ids);
        }
        // The MediaStore member delete runs on every API level after the Q-only store update, and
        // its exceptions are not caught here.
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        context.getContentResolver().delete(uri, "audio_id = ? ", new String[]{Long.toString(songId)});
        context.sendBroadcast(new Intent("music.player.material.design.visualizer.action.update"));
    }

    /**
     * Null ids or a null activity do nothing. From Android M, if WRITE_EXTERNAL_STORAGE is missing
     * it only requests the permission and returns. Its callback is empty, so the delete does not
     * resume after the request and playbackListener gets no call. Otherwise it deletes directly.
     */
    public static void checkPermissionAndDelete(final Activity activity, final long[] ids, PlaybackListener playbackListener) {
        if (ids == null || activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean permission = PermissionUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!permission) {
                PermissionUtils.requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
                    @Override
                    public void onResult() {

                    }
                });
                return;
            } else {
                deleteTracks(activity, ids, playbackListener);
            }
        } else {
            deleteTracks(activity, ids, playbackListener);
        }
    }

    @SuppressLint("NewApi")
    private static void deleteTracks(final Activity activity, final long[] ids, PlaybackListener playbackListener) {
        // Callers are expected to pass non-null ids; checkPermissionAndDelete filters that case
        // before getting here.
        if (activity == null) {
            return;
        }
        // From Android Q the delete goes through MediaStoreCompat: deleteAudio for exactly one id
        // and deleteAudios for several. Below Q, rows and files are removed directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //Delete file, api 29
            if (ids.length == 1) {
                //Delete Apis 29
                boolean deleteAudio = MediaStoreCompat.deleteAudio(activity, ids[0], new MediaStoreCompat.DeleteCallback() {
                    @Override
                    public void onDeleteSuccess() {
                        // On success the id is removed from the play queue and from the playlist
                        // and favorite repositories. It is then removed from the app's recent,
                        // playlist and music lists, taking only the first match in each.
                        MusicPlayer.removeTrack(ids[0]);
                        PlaylistRepository.getInstance(activity).removeTrack(ids[0]);
                        FavoriteRepository.getInstance(activity).removeTrack(ids[0]);
                        Toast.makeText(activity, activity.getString(R.string.delete_success), Toast.LENGTH_SHORT).show();

                        // A failure while trimming the cached lists is logged and does not stop
                        // the modified-music cleanup, the notify or onStop below.
                        try {
                            if (MusicPlayerApp.getInstance().recentList != null) {
                                List<Music> baseItemList = MusicPlayerApp.getInstance().recentList;
                                if (baseItemList != null) {
                                    for (int i = 0; i < baseItemList.size(); i++) {
                                        if (baseItemList.get(i).getId() == ids[0]) {
                                            MusicPlayerApp.getInstance().recentList.remove(baseItemList.get(i));
                                            break;
                                        }
                                    }
                                }
                            }
                            if (MusicPlayerApp.getInstance().playlist != null) {
                                List<Music> baseItemList = MusicPlayerApp.getInstance().playlist;
                                if (baseItemList != null) {
                                    for (int i = 0; i < baseItemList.size(); i++) {
                                        if (baseItemList.get(i).getId() == ids[0]) {
                                            MusicPlayerApp.getInstance().playlist.remove(baseItemList.get(i));
                                            break;
                                        }
                                    }
                                }
                            }
                            if (MusicPlayerApp.getInstance().musicList != null) {
                                List<Music> baseItemList = MusicPlayerApp.getInstance().musicList;
                                if (baseItemList != null) {
                                    for (int i = 0; i < baseItemList.size(); i++) {
                                        if (baseItemList.get(i).getId() == ids[0]) {
                                            MusicPlayerApp.getInstance().musicList.remove(baseItemList.get(i));
                                            break;
                                        }
                                    }
                                }
                            }
                        } catch (Throwable throwable) {
                            Logger.d("", "Error##" + throwable.getMessage());
                        }
                        MiscUtils.removeModifiedMusic(ids[0]);
                        // Tells content observers registered on the media URI to reload.
                        activity.getContentResolver().notifyChange(Uri.parse("content://media"), null);

                        playbackListener.onStop();
                    }

                    @Override
                    public void onDeleteFailed() {
                        playbackListener.onStart();
                    }
                });
                // When deleteAudio returns true, the toast, notify and onStop also run here. This
                // path skips the queue, repository and cached-list cleanup that onDeleteSuccess
                // does.
                if (deleteAudio) {
                    Toast.makeText(activity, activity.getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                    activity.getContentResolver().notifyChange(Uri.parse("content://media"), null);
                    playbackListener.onStop();
                }

            } else {
                //Delete Apis 29
                MediaStoreCompat.deleteAudios(activity, ids, new MediaStoreCompat.BatchDeleteCallback() {
                    @Override
                    public void onItemDeleted(long id) {
                        // Called for each deleted id. It cleans the same stores as the single-id
                        // path, while the toast and onStop are left to onDeleteComplete.
                        MusicPlayer.removeTrack(id);
                        PlaylistRepository.getInstance(activity).removeTrack(id);
                        FavoriteRepository.getInstance(activity).removeTrack(id);
                        MiscUtils.removeModifiedMusic(id);
                        try {
                            if (MusicPlayerApp.getInstance().recentList != null) {
                                List<Music> baseItemList = MusicPlayerApp.getInstance().recentList;
                                if (baseItemList != null) {
                                    for (int i = 0; i < baseItemList.size(); i++) {
                                        if (baseItemList.get(i).getId() == id) {
                                            MusicPlayerApp.getInstance().recentList.remove(baseItemList.get(i));
                                            break;
                                        }
                                    }
                                }
                            }
                            if (MusicPlayerApp.getInstance().playlist != null) {
                                List<Music> baseItemList = MusicPlayerApp.getInstance().playlist;
                                if (baseItemList != null) {
                                    for (int i = 0; i < baseItemList.size(); i++) {
                                        if (baseItemList.get(i).getId() == id) {
                                            MusicPlayerApp.getInstance().playlist.remove(baseItemList.get(i));
                                            break;
                                        }
                                    }
                                }
                            }
                            if (MusicPlayerApp.getInstance().musicList != null) {
                                List<Music> baseItemList = MusicPlayerApp.getInstance().musicList;
                                if (baseItemList != null) {
                                    for (int i = 0; i < baseItemList.size(); i++) {
                                        if (baseItemList.get(i).getId() == id) {
                                            MusicPlayerApp.getInstance().musicList.remove(baseItemList.get(i));
                                            break;
                                        }
                                    }
                                }
                            }
                        } catch (Throwable throwable) {
                            Logger.d("", "Error##" + throwable.getMessage());
                        }
                    }

                    @Override
                    public void onDeleteFailed() {
                        playbackListener.onStart();
                    }

                    @Override
                    public void onDeleteComplete() {
                        ToastUtils.showShortToast(MusicPlayerApp.getInstance(), R.string.delete_success);
                        // onStop runs once for the whole batch here, not once per item.
                        playbackListener.onStop();
                    }
                });
            }
        } else {
            // Builds an _id IN (...) selection from the raw longs, e.g. ids {5, 9} give _id IN
            // (5,9). The same selection drives both the query and the row delete.
            final String[] projection = new String[]{
                    BaseColumns._ID, MediaStore.MediaColumns.DATA,
                    MediaStore.Audio.AudioColumns.ALBUM_ID
            };
            final StringBuilder selection = new StringBuilder();
            selection.append(BaseColumns._ID + " IN (");
            for (int i = 0; i < ids.length; i++) {
                selection.append(ids[i]);
                if (i < ids.length - 1) {
                    selection.append(",");
                }
            }
            selection.append(")");
            // The query must run before the delete: the file paths in column 1 are read from this
            // cursor after the rows are removed.
            final Cursor c = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection, selection.toString(), null, null);
            if (c != null) {
                try {
                    // Step 1: Remove selected tracks from the current queue, the repositories
                    // and the cached music list
                    c.moveToFirst();
                    // Column 0 is _ID, from the projection. This branch trims only musicList from
                    // the app's cached lists, not recentList or playlist as the Q branch does.
                    while (!c.isAfterLast()) {
                        // Remove from current playlist
                        final long id = c.getLong(0);
                        MusicPlayer.removeTrack(id);
                        //Remove From Playlist
                        PlaylistRepository.getInstance(activity).removeTrack(id);
                        FavoriteRepository.getInstance(activity).removeTrack(id);
                        if (MusicPlayerApp.getInstance().musicList != null) {
                            List<Music> baseItemList = MusicPlayerApp.getInstance().musicList;
                            if (baseItemList != null) {
                                for (int i = 0; i < baseItemList.size(); i++) {
                                    if (baseItemList.get(i).getId() == id) {
                                        MusicPlayerApp.getInstance().musicList.remove(baseItemList.get(i));
                                        break;
                                    }
                                }
                            }
                        }
                        c.moveToNext();
                    }
                    // Step 2: Remove selected tracks from the database
                    activity.getContentResolver().delete(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selection.toString(), null);

                    // Step 3: Remove files from card
                    c.moveToFirst();
                    // Every path through the loop body advances the cursor, including a failed
                    // delete, a SecurityException and a null path, so one bad file does not stop
                    // the loop.
                    while (!c.isAfterLast()) {
                        final String name = c.getString(1);
                        if (name != null) {
                            final File f = new File(name);
                            try { // File.delete can throw a security exception
                                if (!f.delete()) {
                                    // deletion failed without an exception
                                    String message = "Failed to delete file " + name;
                                }
                                c.moveToNext();
                            } catch (final SecurityException ex) {
                                c.moveToNext();
                            }
                        } else {
                            // nothing known about the file, no point trying to delete it
                            c.moveToNext();
                        }
                    }
                    // Success is reported even when single files could not be removed, because
                    // those failures only move on to the next row.
                    Toast.makeText(activity, activity.getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                    activity.getContentResolver().notifyChange(Uri.parse("content://media"), null);
                    //  Music Refresh
                    MusicPlayer.refresh();
                    playbackListener.onStop();
                } catch (Throwable throwable) {
                    String message = "deleteFile: " + throwable.getMessage();
                    // Any throwable in the steps above reports failure through onStart, and the
                    // finally block closes the cursor either way. A null cursor reports neither
                    // success nor failure.
                    playbackListener.onStart();
                } finally {
                    c.close();
                }
            }
        }
    }

    /**
     * Shares the selected tracks file to other apps
     *
     * @param activity The {@link Activity} to use
     * @param id       The id of the track to be used
     */
    @SuppressLint("NewApi")
    public static void shareTrack(Activity activity, long id) {
        // From Q the shared stream is the MediaStore content URI for the id, so no file path is
        // needed. Below Q the path is looked up and wrapped by FileProviderHelper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ShareUtils.ShareIntentBuilder builder = new ShareUtils.ShareIntentBuilder(activity);
            builder.setType("audio/*");
            builder.setStream(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
            builder.build().startChooser();
        } else {
            final String path = IpodUtils.getFilePathById(activity, id);
            // getFilePathById returns an empty string, not null, when nothing matches. That case
            // is caught by the exists check below, because a File built from an empty path does
            // not exist.
            if (path == null) {
                ToastUtils.showToast(R.string.not_found);
                return;
            }
            File file = new File(path);
            if (!file.exists()) {
                ToastUtils.showToast(R.string.not_found);
                return;
            }
            ShareUtils.ShareIntentBuilder builder = new ShareUtils.ShareIntentBuilder(activity);
            builder.setType("audio/*");
            builder.setStream(FileProviderHelper.getUriForFile(activity, "audio/*", file));
            builder.build().startChooser();
        }
    }

    /**
     * Null or empty ids show no dialog. More than one id switches the message to the multi-track
     * text. On confirm it starts checkPermissionAndDelete with the caller's listener and sends the
     * update and list broadcasts right away, without waiting for the listener.
     */
    public static void showDeleteDialog(final Activity activity, final String title, final long[] ids, final RecyclerView.Adapter adapter, final int position, PlaybackListener playbackListener) {
        if (ids == null || ids.length == 0) {
            return;
        }
        String msg1 = activity.getString(R.string.delete_music_tip);
        if (ids.length > 1) {
            msg1 = activity.getString(R.string.delete_select_music_tip);
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.title(R.string.main_delete_promp);
        builder.content(msg1);
        builder.positiveText(activity.getString(R.string.delete));
        builder.negativeText(activity.getString(R.string.cancel_s));
        builder.positiveColor(activity.getResources().getColor(R.color.seekbar_seekeq));
        builder.negativeColor(activity.getResources().getColor(R.color.seekbar_seekeq));
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                IpodUtils.checkPermissionAndDelete(activity, ids, playbackListener);
                activity.sendBroadcast(new Intent("music.player.material.design.visualizer.action.update"));
                activity.sendBroadcast(new Intent("music.player.material.design.visualizer.action.list"));
            }
        });
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Shows the same dialog as showDeleteDialog, but confirm goes through
     * DeleteDialogClickListener. Its DeleteCompletionCallback removes list[position] and notifies
     * the adapter once the delete reports onStop.
     */
    public static void showDeleteDialogWithList(final Activity activity, final String title, final long[] ids, final RecyclerView.Adapter adapter, final int position, List<Song> list) {
        if (ids == null || ids.length == 0) {
            return;
        }
        String msg1 = activity.getString(R.string.delete_music_tip);
        if (ids.length > 1) {
            msg1 = activity.getString(R.string.delete_select_music_tip);
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.title(R.string.main_delete_promp);
        builder.content(msg1);
        builder.positiveText(activity.getString(R.string.delete));
        builder.negativeText(activity.getString(R.string.cancel_s));
        builder.positiveColor(activity.getResources().getColor(R.color.seekbar_seekeq));
        builder.negativeColor(activity.getResources().getColor(R.color.seekbar_seekeq));
        builder.onPositive(new DeleteDialogClickListener(activity, ids, list, position, adapter));

        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }


}
