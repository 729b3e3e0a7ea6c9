/*
 * Reads and edits playlists. Most operations choose a storage path by API level. On API 29 and
 * above they go to the PlaylistDbManager held in MusicPlayerApp.effectConfig, which is created on
 * first use and then reused. Below 29 they query and write MediaStore.Audio.Playlists through the
 * ContentResolver. queryPlaylists is the shared MediaStore entry point: it returns an id/name
 * cursor, which getPlaylists, getPlaylistsWithCounts and getPlaylistsExcludingFavorites walk by
 * column position. getPlaylists can also put the three built-in lists from IpodUtils.PlaylistType
 * first and place the favorites playlist relative to them.
 */
package com.pelnotra.bassbooster.dataloaders;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.h.PlaylistDbManager;
import com.pelnotra.bassbooster.models.Playlist;
import com.pelnotra.bassbooster.utils.IpodUtils;
import com.pelnotra.bassbooster.permission.PermissionUtils;
import app.media.Logger;

import java.util.ArrayList;
import java.util.List;

import podmusic.player.equalizer.bassbooster.R;

/**
 * 播放列表的数据加载
 */
public class PlaylistLoader {
    /**
     * Holds the last list built by getPlaylistsExcludingFavorites; each call replaces it with a
     * new list.
     */
    static ArrayList<Playlist> playlists;
    /**
     * Used only inside getPlaylistsExcludingFavorites below API 29; it is closed and set to null
     * after each use.
     */
    private static Cursor sharedCursor;

    public static boolean addSongToPlaylist(Context context, final long songId, final long playlistId) {
        // A negative playlist id returns false before either store is touched.
        if (playlistId < 0) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= 29) {
            // The manager is created on the application instance only when missing, so the first
            // API 29+ call from any method here creates it and later calls share it.
            if (MusicPlayerApp.getInstance().effectConfig == null) {
                MusicPlayerApp.getInstance().effectConfig = new PlaylistDbManager(MusicPlayerApp.getInstance());
            }
            long[] ixs = new long[1];
            ixs[0] = songId;
            // The single song goes in as a one-element id array; success means the manager
            // reported a positive count.
            int resulte = MusicPlayerApp.getInstance().effectConfig.addSongsToPlaylist(playlistId, ixs);
            return resulte > 0;
        } else
        {
            ContentResolver resolver = context.getContentResolver();
            // Below 29 a row is inserted into that playlist's members table; success means insert
            // returned a Uri.
            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
            ContentValues contentvalues = new ContentValues();
            contentvalues.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songId);
            contentvalues.put(MediaStore.Audio.Playlists.Members.PLAYLIST_ID, playlistId);
            // PLAY_ORDER is given the song id itself rather than a position, e.g. song 42 gets
            // play order 42.
            contentvalues.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, songId);
            return resolver.insert(uri, contentvalues) != null;
        }
    }

    /**
     * Returns how many songs were added. On API 29+ a null or empty list returns 0 without a call;
     * otherwise the ids are unboxed into a long array and passed to the manager in one call, and
     * its return value is passed through.
     */
    public static int addSongsToPlaylist(Context context, long playlistId, List<Long> songIds) {
        int count = 0;
        if (Build.VERSION.SDK_INT >= 29) {
            if (MusicPlayerApp.getInstance().effectConfig == null) {
                MusicPlayerApp.getInstance().effectConfig = new PlaylistDbManager(MusicPlayerApp.getInstance());
            }
            if (songIds != null && songIds.size() != 0) {
                long[] ixs = new long[songIds.size()];
                for (int i = 0; i < songIds.size(); i++) {
                    long songId = songIds.get(i);
                    ixs[i] = songId;
                }
                return MusicPlayerApp.getInstance().effectConfig.addSongsToPlaylist(playlistId, ixs);
            } else
            {
                return 0;
            }
        }
        else {
            // A null list yields 0; an empty list just skips the loop and also yields 0.
            if (songIds == null) {
                return count;
            } else {
                for (long songId : songIds) {
                    // 先移除再添加，避免重复
                    removeSongFromPlaylist(context, songId, playlistId);
                    // Since removal runs before each insert, an id listed twice in songIds ends up
                    // in the playlist once but is counted twice.
                    boolean success = addSongToPlaylist(context, songId, playlistId);
                    if (success) {
                        count++;
                    }
                }
                return count;
            }
        }
    }

    /**
     * No result is reported on either path, so the caller cannot tell whether a playlist was
     * deleted.
     */
    public static void deletePlaylist(Context context, long playlistId) {
        if (Build.VERSION.SDK_INT >= 29) {
            if (MusicPlayerApp.getInstance().effectConfig == null) {
                MusicPlayerApp.getInstance().effectConfig = new PlaylistDbManager(MusicPlayerApp.getInstance());
            }
            MusicPlayerApp.getInstance().effectConfig.deletePlaylist(playlistId);
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        // Builds an IN clause around the single id, e.g. _id IN (7), which matches at most that
        // one playlist row.
        String where = MediaStore.Audio.Playlists._ID + " IN (" + Long.valueOf(playlistId)
                + ")";
        resolver.delete(uri, where, null);
    }
    /**
     * 查询我的音乐所有播放列表
     */
    public static List<Playlist> getPlaylists(Context context, boolean displayFavorite) {
        // When displayFavorite is true, the three built-in playlists come first. On API 29+ the
        // manager's playlists are appended as returned. Below 29, each MediaStore playlist is
        // appended with its member count from IpodUtils, except the one named like the favorites
        // string, which is repositioned.
        List<Playlist> playlistList = new ArrayList<>();
        // 最近添加、最近播放、播放最多
        if (displayFavorite) {
            List<Playlist> defaultPlaylists = getDefaultPlaylists(context);
            playlistList.addAll(defaultPlaylists);
        }
        if (Build.VERSION.SDK_INT >= 29) {
            if (MusicPlayerApp.getInstance().effectConfig == null) {
                MusicPlayerApp.getInstance().effectConfig = new PlaylistDbManager(MusicPlayerApp.getInstance());
            }
            List<Playlist> playlists = MusicPlayerApp.getInstance().effectConfig.getAllPlaylists();
            if (playlists.size() > 0) {
                playlistList.addAll(playlists);
            }
            return playlistList;
        } else {
            // 把我最喜欢放到默认列表之后或最前面
            Cursor cursor = queryPlaylists(context);
            boolean isExistFavorite = false;
            // An exception while reading rows is printed and the playlists read so far are kept;
            // the cursor is still closed afterwards.
            if (null != cursor && cursor.moveToFirst()) {
                try {
                    do {
                        long id = cursor.getLong(0);
                        String name = cursor.getString(1);
                        int count = IpodUtils.countPlaylistMembers(context, id);
                        Playlist playlist = new Playlist(id, name, count);
                        // With displayFavorite true, the first favorites row is inserted at index
                        // 3, right after the three built-ins, e.g. [LastAdded, Recent, Top,
                        // Favorites, A, B], and any later one is simply appended. With it false,
                        // the first favorites row goes to index 0 and later ones are dropped.
                        // Either way its id is stored in sessionStart.
                        if (name.equals(context.getResources().getString(R.string.favorites)) && displayFavorite && !isExistFavorite) {
                            isExistFavorite = true;
                            playlistList.add(3, playlist);
                            MusicPlayerApp.getInstance().sessionStart = playlist.id;
                        } else if (!name.equals(context.getResources().getString(R.string.favorites)) || displayFavorite) {
                            playlistList.add(playlist);
                        } else if (!isExistFavorite) {
                            isExistFavorite = true;
                            playlistList.add(0, playlist);
                            MusicPlayerApp.getInstance().sessionStart = playlist.id;
                        }
                    }
                    while (cursor.moveToNext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (null != cursor) {
                cursor.close();
            }
            return playlistList;
        }
    }

    public static List<Playlist> getPlaylistsExcludingFavorites() {
        // Builds a new list on every call and stores it in the static field. The application
        // instance serves as the context, so no context parameter is needed.
        playlists = new ArrayList<>();
        // On API 29+ the manager does the exclusion; below 29, rows whose name equals the
        // favorites string are skipped here.
        if (Build.VERSION.SDK_INT >= 29) {
            if (MusicPlayerApp.getInstance().effectConfig == null) {
                MusicPlayerApp.getInstance().effectConfig = new PlaylistDbManager(MusicPlayerApp.getInstance());
            }
            List<Playlist> playlists_other = MusicPlayerApp.getInstance().effectConfig.getPlaylistsExcludingFavorites();
            playlists.addAll(playlists_other);
            return playlists;
        } else {

            sharedCursor = queryPlaylists(MusicPlayerApp.getInstance());
            if (sharedCursor != null && sharedCursor.moveToFirst()) {
                do {
                    long id = sharedCursor.getLong(0);
                    String name = sharedCursor.getString(1);
                    Playlist playlist = new Playlist(id, name);
                    // 排除最喜欢
                    if (!MusicPlayerApp.getInstance().getResources().getString(R.string.favorites).equals(name)) {
                        playlists.add(playlist);
                    }
                }
                while (sharedCursor.moveToNext());
            }
            if (sharedCursor != null) {
                sharedCursor.close();
                sharedCursor = null;
            }
            return playlists;
        }
    }

    /**
     * 查询指定ID播放列表的歌曲数量
     *
     * @param context    查询所需的当前上下文
     * @param playlistId 播放列表的ID
     * @return 指定播放列表ID的歌曲的总数目
     */
    public static final int getSongCount(Context context, long playlistId) {
        // Counts a playlist's members from MediaStore at every API level, keeping only rows
        // flagged as music with a non-empty title. A query that throws is logged and gives 0.
        Cursor cursor = null;
        int mCount = 0;
        try {


            cursor = context.getContentResolver().query(
                    MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                    new String[]{
                            MediaStore.Audio.Media._ID
                    }, MediaStore.Audio.Media.IS_MUSIC + "=1 AND " + MediaStore.Audio.Media.TITLE
                            + " != ''", null, null);
        } catch (Throwable e) {
            Logger.d("", "Error##" + e.getMessage());
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // getCount is read only after moveToFirst succeeds, so an empty cursor leaves the
                // count at 0.
                mCount = cursor.getCount();
            }
            cursor.close();
        }
        return mCount;
    }
    /**
     * 查询指定ID播放列表的歌曲
     */
    public static List<Long> getSongIds(Context context, long playlistId) {
        // Always reads the MediaStore members table regardless of API level. It returns null only
        // for a null context, and otherwise a possibly empty list of audio ids.
        if (context == null) {
            return null;
        }
        List<Long> songIds = new ArrayList<>();
        Uri members= MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        Cursor cursor = context.getContentResolver().
                query(
                        members,
                        new String[]{
                                MediaStore.Audio.Playlists.Members.AUDIO_ID
                        },
                        MediaStore.Audio.Playlists.Members.PLAYLIST_ID +"=?", new String[]{String.valueOf(playlistId)}, null);
        // A null cursor gives an empty list.
        if (cursor != null) {
            while(cursor.moveToNext()){
                songIds.add(cursor.getLong(0));
            }
            cursor.close();
        }
        return songIds;
    }
    /**
     * 查询我的音乐所有播放列表
     *
     * @param context
     *            查询所需的当前上下文
     */

    public static List<Playlist> getPlaylistsWithCounts(Context context) {
        // A null context or missing storage permission gives an empty list. Otherwise each
        // playlist's count comes from getSongCount, which runs one extra query per playlist.
        if (context == null) {
            return new ArrayList<>();
        }
        if (!PermissionUtils.hasStoragePermission(context)) {
            return new ArrayList<>(0);
        }
        List<Playlist> playlistList = new ArrayList<>();
        // 查询所有播放列表
        Cursor cursor = queryPlaylists(context);
        if (null != cursor && cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(0);
                String name = cursor.getString(1);
                int count = getSongCount(context, id);
                Playlist playlist = new Playlist(id, name, count);
                playlistList.add(playlist);
            } while (cursor.moveToNext());
        }
        if (null != cursor) {
            cursor.close();
        }
        return playlistList;
    }
    // 默认的最近添加、最近播放、播放最多
    private static List<Playlist> getDefaultPlaylists(Context context) {
        // Each built-in entry takes its id and title resource from IpodUtils.PlaylistType and gets
        // a count of -1. getPlaylists relies on there being exactly these three entries when it
        // inserts favorites at index 3.
        Resources resources = context.getResources();
        List<Playlist> playlistList = new ArrayList<>();
        // 最新添加的音乐
        Playlist playlist1 = new Playlist(IpodUtils.PlaylistType.LastAdded.mId,
                resources.getString(IpodUtils.PlaylistType.LastAdded.mTitleId), -1);
        playlistList.add(playlist1);
        // 最近播放的音乐
        Playlist playlist2 = new Playlist(IpodUtils.PlaylistType.RecentlyPlayed.mId,
                resources.getString(IpodUtils.PlaylistType.RecentlyPlayed.mTitleId), -1);
        playlistList.add(playlist2);
        // 播放最多的音乐
        Playlist playlist3 = new Playlist(IpodUtils.PlaylistType.TopTracks.mId,
                resources.getString(IpodUtils.PlaylistType.TopTracks.mTitleId), -1);
        playlistList.add(playlist3);
        return playlistList;
    }

    /**
     * 查询我的音乐所有播放列表
     */
    public static final Cursor queryPlaylists(Context context) {
        // Returns null when storage permission is missing, when the context is null, or when the
        // query throws (the error is logged). Otherwise it returns a cursor with id at column 0
        // and name at column 1, which the caller must close.
        if (!PermissionUtils.hasStoragePermission(context)) {
            return null;
        }
        if (context == null) {
            return null;
        }
        Cursor cursor = null;
        try {
             cursor = context.getContentResolver().query(
                    MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    new String[]{
                            MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME
                    }, null,
                    null, MediaStore.Audio.Playlists.DEFAULT_SORT_ORDER);
        } catch (Throwable e) {
            Logger.d("", "异常##" + e.getMessage());
        }
        return cursor;
    }



    /**
     * Returns true when something was removed. On API 29+ a positive count from the manager means
     * success. Below 29 the delete matches both the audio id and the playlist id, so only that
     * song's rows in that playlist are removed.
     */
    public static boolean removeSongFromPlaylist(Context context, final long songId, final long playlistId) {
        if (Build.VERSION.SDK_INT >= 29) {
            if (MusicPlayerApp.getInstance().effectConfig == null) {
                MusicPlayerApp.getInstance().effectConfig = new PlaylistDbManager(MusicPlayerApp.getInstance());
            }
            long[] ixs = new long[1];
            ixs[0] = songId;
            int resulte = MusicPlayerApp.getInstance().effectConfig.removeFromPlaylist(playlistId, ixs);
            return resulte > 0;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        int result = resolver.delete(uri, MediaStore.Audio.Playlists.Members.AUDIO_ID
                + "=? and " + MediaStore.Audio.Playlists.Members.PLAYLIST_ID + "=?",
                new String[]{
                        String.valueOf(songId), String.valueOf(playlistId)
                });
        return result > 0;
    }

}
