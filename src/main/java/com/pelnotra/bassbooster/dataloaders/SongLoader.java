/*
 * Loads songs from MediaStore.Audio.Media and turns the rows into Song or Music objects.
 * queryMediaStore is the single query point: it requires storage permission, limits rows to music
 * with a non-empty title, ANDs in any caller selection, and returns ten fixed columns that the row
 * readers index by position. Most readers close the cursor they receive and drop rows whose
 * duration is too short. The Song readers also swap in title, album and artist from
 * MiscUtils.getModifiedMusicInfo on API 29+. getSongs also refills the shared
 * MusicPlayerApp.playlist with the kept rows.
 */
package com.pelnotra.bassbooster.dataloaders;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.fenvaro.musiclib.model.Music;
import com.fenvaro.musiclib.model.RecentPlayDao;
import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.utils.DurationFilter;
import com.pelnotra.bassbooster.utils.MiscUtils;
import com.pelnotra.bassbooster.utils.SortPreferences;
import com.pelnotra.bassbooster.permission.PermissionUtils;
import app.media.Logger;

import java.util.ArrayList;
import java.util.List;

public class SongLoader {
    /**
     * A shared zero-length result for a null cursor, so getSongIdsFromCursor never returns null.
     */
    private static final long[] EMPTY_IDS = new long[0];

    /**
     * Returns minimal Music items (id, title, duration, artist id, album id) for every song that
     * passes the query and the duration check in toMusicItems.
     */
    public static List<Music> getMusicItems(Context context) {
        Cursor cursor = querySongs(context, null, null);
        return toMusicItems(context, cursor);
    }

    /**
     * Runs the same query as getMusicItems but goes through toMusicList, which fills the same
     * fields.
     */
    public static List<Music> getMusicList(Context context) {
        Cursor cursor = querySongs(context, null, null);
        return toMusicList(context, cursor);
    }



    /**
     * 把符合条件的歌曲按照最近播放的顺序进行排序
     *
     * @param context 查询所需的当前上下文
     * @param allSongs  查询的所有歌曲
     */
    public static List<Song> filterRecentSongs(Context context, List<Song> allSongs) {
        // Walks the recent-play ids in the order RecentPlayDao returns them, and for each takes
        // the first song in allSongs with that id. The result follows the recent order and skips
        // ids missing from allSongs, e.g. recent [9, 4, 7] with allSongs ids {4, 7} gives [song 4,
        // song 7]. A null allSongs gives an empty list.
        List<Song> ret = new ArrayList<>();
        List<Song> data = new ArrayList<>();
        if (null == allSongs) {
            return data;
        }
        long[] recentSongIds = RecentPlayDao.getInstance(MusicPlayerApp.getInstance()).getRecentPlays();
        if (recentSongIds != null) {
            long id;
            for (long recentSongId : recentSongIds) {
                id = recentSongId;
                for (Song song : allSongs) {
                    if (song.id == id) {
                        ret.add(song);
                        break;
                    }
                }
            }
        }
        data.addAll(ret);
        return ret;
    }

    /**
     * 从数据库游标获取第一首歌曲，并关闭游标
     */
    @SuppressLint("NewApi")
    public static Song songFromCursor(Cursor cursor) {
        // Starts as an empty Song, which is returned as-is when the cursor is null or has no rows.
        // Only the first row is read, and a non-null cursor is closed, so the caller must not
        // reuse it.
        Song song = new Song();
        boolean pie = Build.VERSION.SDK_INT >= 29;
        if (cursor != null  && cursor.moveToFirst()) {
            // Positions follow queryMediaStore's projection; yearLabel is read from column 5,
            // which is the TRACK column.
            long id = cursor.getLong(0);
            String title = cursor.getString(1);
            String artistName = cursor.getString(2);
            String albumName = cursor.getString(3);
            int duration = cursor.getInt(4);
            int yearLabel = cursor.getInt(5);
            long artistId = cursor.getInt(6);
            long albumId = cursor.getLong(7);
            String data = cursor.getString(8);
            if (pie) {
                String[] all = MiscUtils.getModifiedMusicInfo(id);
                if (all != null) {
                    title = all[0];
                    albumName = all[1];
                    artistName = all[2];
                }
            }
            song = new Song(id, albumId, artistId, title, artistName, albumName, duration, yearLabel, data);
        }
        if (null != cursor) {
            cursor.close();
        }
        return song;
    }
    /**
     * 通过歌曲ID查找歌曲
     *
     * @param context 查询所需的当前上下文
     * @param songId  查询所需的歌曲ID
     * @return 表示一项歌曲信息的对象
     */
    public static Song getSongById(Context context, long songId) {
        // The selection _id=<songId> is ANDed with the music and title conditions, so an id that
        // fails them yields the empty Song.
        return songFromCursor(querySongs(context, MediaStore.Audio.Media._ID + "=" + String.valueOf(songId), null));
    }
    /**
     * Returns every id in the cursor in row order and closes the cursor.
     */
    public static final long[] getSongIdsFromCursor(Cursor cursor) {
        if (null == cursor) {
            return EMPTY_IDS;
        }
        int count = cursor.getCount();
        long[] ret = new long[count];
        cursor.moveToFirst();
        int column = 0;
        try {
            // Playlist member cursors carry AUDIO_ID, which holds the song id. Plain media cursors
            // lack that column, so getColumnIndexOrThrow throws and the _id column is used
            // instead.
            column = cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID);
        } catch (IllegalArgumentException e) {
            column = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
        }
        long id;
        // Fills exactly getCount entries, advancing after each read; an empty cursor yields an
        // empty array.
        for (int i = 0; i < count; i++) {
            id = cursor.getLong(column);
            ret[i] = id;
            cursor.moveToNext();
        }
        cursor.close();
        return ret;
    }
    /**
     * 从数据库游标获取所有歌曲，指定的时间之上的时候
     *
     * @param context 查询所需的当前上下文
     * @param cursor  查询所需的歌曲游标
     */
    @SuppressLint("NewApi")
    public static ArrayList<Song> getSongsAboveFilter(Context context, Cursor cursor) {
        // Keeps only rows whose duration is strictly greater than MusicPlayerApp.filterDuration;
        // e.g. with a filter of 30000, a row of exactly 30000 is dropped.
        int filterTime = MusicPlayerApp.getInstance().filterDuration;
        ArrayList<Song> list = new ArrayList<Song>();
        boolean pie = Build.VERSION.SDK_INT >= 29;
        if (cursor != null  && cursor.moveToFirst()) {
            do {
                try {
                    long id = cursor.getLong(0);
                    String title = cursor.getString(1);
                    String artistName = cursor.getString(2);
                    String albumName = cursor.getString(3);
                    int duration = cursor.getInt(4);
                    int yearLabel = cursor.getInt(5);
                    long artistId = cursor.getInt(6);
                    long albumId = cursor.getLong(7);
                    String data = cursor.getString(8);
                    int size=cursor.getInt(9);

                    // The override lookup runs only for rows that pass the duration filter.
                    if (duration > filterTime) {
                        if (pie) {
                            String[] all = MiscUtils.getModifiedMusicInfo(id);
                            if (all != null) {
                                title = all[0];
                                albumName = all[1];
                                artistName = all[2];
                            }
                        }
                        Song song = new Song(id, albumId, artistId, title, artistName, albumName,
                                duration, yearLabel, data, size);
                        list.add(song);
                    }
                } catch (Throwable e) {
                    Logger.d("", "Error##" + e.getMessage());
                }
            } while (cursor.moveToNext());
        }
        if (null != cursor) {
            cursor.close();
        }
        return list;
    }
    @SuppressLint("NewApi")
    public static ArrayList<Song> getSongsAndUpdatePlaylist(Context context, Cursor cursor, boolean update) {
        // Filters and builds songs the same way as getSongsAboveFilter. When
        // MusicPlayerApp.playlist exists, each kept row also becomes a Music in a local list that
        // replaces the shared playlist's contents after the cursor is closed.
        int filterTime = MusicPlayerApp.getInstance().filterDuration;
        ArrayList<Song> list = new ArrayList<Song>();
        boolean pie = Build.VERSION.SDK_INT >= 29;
        // Decided once before the loop, so whether the shared playlist is refreshed depends on its
        // state at entry.
        boolean needUpdate = MusicPlayerApp.getInstance().playlist != null ? true : false;
        ArrayList<Music> playlist = new ArrayList<>();

        if (cursor != null  && cursor.moveToFirst()) {
            do {
                try {
                    long id = cursor.getLong(0);
                    String title = cursor.getString(1);
                    String artistName = cursor.getString(2);
                    String albumName = cursor.getString(3);
                    int duration = cursor.getInt(4);
                    int yearLabel = cursor.getInt(5);
                    long artistId = cursor.getInt(6);
                    long albumId = cursor.getLong(7);
                    String data = cursor.getString(8);
                    int size = cursor.getInt(9);

                    if (duration > filterTime) {
                        if (pie) {
                            String[] all = MiscUtils.getModifiedMusicInfo(id);
                            if (all != null) {
                                title = all[0];
                                albumName = all[1];
                                artistName = all[2];
                            }
                        }
                        Song song = new Song(id, albumId, artistId, title, artistName, albumName, duration,
                                yearLabel, data, size);
                        list.add(song);
                        if (needUpdate) {
                            // 把继续播放的歌曲列表也加载出来
                            Music music = new Music(id, title, artistName, albumName, data, size, duration, artistId, albumId);
                            playlist.add(music);
                        }
                    }
                } catch (Throwable e) {
                    Logger.d("", "Error##" + e.getMessage());
                }
            } while (cursor.moveToNext());
        }
        if (null != cursor) {
            cursor.close();
        }
        // Clearing and refilling in place keeps the same list object inside MusicPlayerApp instead
        // of replacing it. An exception there is printed and does not affect the returned songs.
        if (needUpdate) {
            try {
                MusicPlayerApp.getInstance().playlist.clear();
                MusicPlayerApp.getInstance().playlist.addAll(playlist);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }
    /**
     * 查询手机上所有的歌曲
     *
     * @param context 查询所需的当前上下文
     * @return 所有歌曲的游标
     */
    public static Cursor querySongs(Context context, String selection, String[] paramArrayOfString) {
        // Returns null without storage permission or when the query throws; otherwise the caller
        // owns the cursor and must close it.
        String sortOrder = SortPreferences.getInstance(context).getSongSortOrder();
        Logger.log("songSortOrder="+sortOrder);
        // The MediaStore query is ordered by TITLE.
        return queryMediaStore(context, selection, paramArrayOfString, MediaStore.Audio.Media.TITLE);
    }
    /**
     * 查询媒体库
     *
     * @param context 查询所需的当前上下文游标
     * @return 包含所有的验证过的记录
     */
    private static Cursor queryMediaStore(Context context, String selection, String[] paramArrayOfString, String sortOrder) {
        // Without storage permission no query runs and null is returned, which the readers here
        // treat as no rows.
        if (!PermissionUtils.hasStoragePermission(context)) {
            return null;
        }
        Cursor cursor = null;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(MediaStore.Audio.Media.IS_MUSIC + "=1");
        stringBuilder.append(" AND " + MediaStore.Audio.Media.TITLE + " != ''");
        // A caller selection is wrapped in parentheses so its ORs stay grouped, e.g. is_music=1
        // AND title != '' AND (title LIKE ? OR artist LIKE ? OR album LIKE ?).
        if (!TextUtils.isEmpty(selection)) {
            stringBuilder.append(" AND (");
            stringBuilder.append(selection);
            stringBuilder.append(")");
        }
        try {
            // This column order fixes indexes 0 to 9 (id, title, artist, album, duration, track,
            // artist id, album id, data, size) used by every row reader in this class.
            cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{
                            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION,
                            MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.ARTIST_ID,
                            MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA,MediaStore.Audio.Media.SIZE
                    }, stringBuilder.toString(), paramArrayOfString, sortOrder);

        } catch (Throwable e) {
            Logger.d("", "Error##" + e.getMessage());
        }
        return cursor;
    }
    /**
     * 查询含有关于此关键字的歌曲集合
     *
     * @param context 查询所需的当前上下文
     * @param name    将要被查找的艺人或者歌曲名称
     * @param limit   过滤行的数量
     * @return 歌曲和艺人的集合
     */
    public static List<Song> searchSongs(Context context, String name, int limit) {
        // sort: begins with first, then just contains.
        List<Song> results = getSongsAboveFilter(context, querySongs(context, MediaStore.Audio.Media.TITLE
                + " LIKE ?" + " OR " + MediaStore.Audio.Media.ARTIST + " LIKE ?" + " OR "
                + MediaStore.Audio.Media.ALBUM + " LIKE ?", new String[]{name + "%", name + "%", name + "%"}));
        // The first pass found prefix matches on title, artist or album. Only when there are fewer
        // than limit of them does a second pass add songs whose title has name after at least one
        // character ("%_name%"), skipping ids already present. E.g. limit 5 with 3 prefix hits and
        // 4 inner hits gives 7, which is cut to the first 5. Both passes go through
        // getSongsAboveFilter, so short songs never appear.
        if (results.size() < limit) {
            for (Song song : getSongsAboveFilter(context, querySongs(
                    context,
                    MediaStore.Audio.Media.TITLE + " LIKE ?",
                    new String[]{"%_" + name + "%"}))) {
                if (!containsId(results, song.id)) {
                    results.add(song);
                }
            }
        }
        if (results.size() >= limit) {
            // subList returns a view backed by results, not a copy; a limit of 0 returns an empty
            // view.
            return results.subList(0, limit);
        }
        return results;
    }
    /**
     * A linear scan by id, used to keep the second search pass from repeating first-pass songs.
     */
    private static boolean containsId(List<Song> songs, long id) {
        for (Song s : songs) {
            if (s.id == id) {
                return true;
            }
        }
        return false;
    }
    /**
     * Unlike the Song readers, this uses DurationFilter.isLongerThanMinDuration instead of
     * filterDuration and does not apply the API 29 text overrides. Artist name, album name and
     * path are not set here. A non-null cursor is closed.
     */
    public static List<Music> toMusicItems(Context context, Cursor cursor) {
        ArrayList<Music> ret = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            long id;
            String title;
            long artistId;
            long albumId;
            int duration;
            Music music;
            do {
                id = cursor.getLong(0);
                title = cursor.getString(1);
                duration = cursor.getInt(4);
                artistId = cursor.getInt(6);
                albumId = cursor.getLong(7);
                if (DurationFilter.isLongerThanMinDuration(duration)) {
                    music = new Music();
                    music.setId(id);
                    music.setAlbumId(albumId);
                    music.setArtistId(artistId);
                    music.setTitle(title);
                    music.setDuration(duration);
                    ret.add(music);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return ret;
    }
    /**
     * Builds Music items exactly as toMusicItems does, but returns them typed as an ArrayList.
     */
    public static ArrayList<Music> toMusicList(Context context, Cursor cursor) {
        ArrayList<Music> ret = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            long id;
            String title;
            long artistId;
            long albumId;
            int duration;
            Music music;
            do {
                id = cursor.getLong(0);
                title = cursor.getString(1);
                duration = cursor.getInt(4);
                artistId = cursor.getInt(6);
                albumId = cursor.getLong(7);
                if (DurationFilter.isLongerThanMinDuration(duration)) {
                    music = new Music();
                    music.setId(id);
                    music.setAlbumId(albumId);
                    music.setArtistId(artistId);
                    music.setTitle(title);
                    music.setDuration(duration);
                    ret.add(music);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return ret;
    }


    public static ArrayList<Song> getSongs(Context context) {
        // Queries every qualifying song and builds the list through getSongsAndUpdatePlaylist,
        // which also refreshes MusicPlayerApp.playlist when it exists.
        Cursor cursor = querySongs(context, null, null);
        return getSongsAndUpdatePlaylist(context, cursor, true);
    }
}
