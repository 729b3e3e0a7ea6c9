/*
 * Reads songs from the MediaStore audio table into Music objects. The list methods get a cursor
 * from getMusicCursor, which takes the sort order from a preference and passes it to queryAudio.
 * queryAudio keeps rows flagged as music with a non-empty title, plus any extra selection.
 * cursorToMusicList or cursorToFilteredMusicList then drop short songs, fill in path fields, mark
 * favourites with containsId against the uid string and close the cursor. getMusicById runs its
 * own single-row query after a storage permission check.
 */
package app.media;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.fenvaro.musiclib.model.Music;
import com.fenvaro.musiclib.model.PreferenceUtils;

import java.io.File;
import java.util.ArrayList;

public class MusicQuery {

    /**
     * Below Android 6 this is always true; from there both read and write must be granted. A null
     * context throws inside the loop and the catch turns that into false.
     */
    public static boolean hasStoragePermission(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] perArr = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",};
                for (String string : perArr) {
                    if (context != null) {
                        int writePermission = context.checkSelfPermission(string);
                        if (writePermission != PackageManager.PERMISSION_GRANTED) {
                            return false;
                        }
                    } else {
                        int writePermission = context.checkSelfPermission(string);
                        if (writePermission != PackageManager.PERMISSION_GRANTED) {
                            return false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.d("测试", "--异常#PermissionUtils#hasWriteAndReadPermission#" + e.getMessage());
            return false;
        }
        return true;
    }
    /**
     * 将基本查询放在一个地方。
     */
    private Cursor queryAudio(Context context, String selection, String[] selectionValues, String sortOrder) {
        //查询参数
        String[] projection = new String[]{MediaStore.Audio.Media._ID, //音频id
                MediaStore.Audio.Media.TITLE, //歌曲标题
                MediaStore.Audio.Media.ARTIST, //歌手
                MediaStore.Audio.Media.ALBUM, //专辑
                MediaStore.Audio.Media.DURATION, //时长
                MediaStore.Audio.Media.TRACK, //歌曲排名序号
                MediaStore.Audio.Media.ARTIST_ID, //歌手id
                MediaStore.Audio.Media.ALBUM_ID, //专辑id
                MediaStore.Audio.Media.DATA}; //文件路径
        // Any caller selection is ANDed after the base filter, which has no placeholders, so
        // selectionValues bind only to the caller's question marks.
        String where = MediaStore.Audio.Media.IS_MUSIC + "=1 AND "
                + MediaStore.Audio.Media.TITLE + " != ''";
        if (!TextUtils.isEmpty(selection)) {
            where = where + " AND " + selection;
        }
        // The cursor may be null and is owned by the caller; both list converters close it.
        return context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, where, selectionValues, sortOrder);
    }


    /**
     * 读取设备所有歌曲
     *
     * @param context
     * @param uid     收藏歌曲的ID
     * @return
     */
    public ArrayList<Music> getMusicList(Context context, String uid) {
        // No permission check happens here; a null cursor yields an empty list.
        Cursor cursor = getMusicCursor(context, null, null);
        return cursorToMusicList(context, cursor, uid);

    }

    /**
     * 查询单个id的歌曲
     *
     * @param context
     * @param musicId
     * @return
     */
    public Music getMusicById(Context context, long musicId) {
        // The permission check runs before the null check, and a null context already makes it
        // return false on Android 6 and above.
        if (!hasStoragePermission(context)) return null;
        Music music = null;
        if (context == null) return null;

        // Ids of zero or below return null without querying.
        if (musicId > 0) {
            try {
                Cursor cursor = context.getContentResolver().query
                        (MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                                , new String[]{MediaStore.Audio.Media._ID //音乐id
                                        , MediaStore.Audio.Media.DURATION//持续时间
                                        , MediaStore.Audio.Media.ALBUM_ID//专辑id
                                        , MediaStore.Audio.Media.TITLE//标题
                                        , MediaStore.Audio.Media.DATA
                                        , MediaStore.Audio.Media.ARTIST//歌手
                                        , MediaStore.Audio.Media.ARTIST_ID//歌手id
                                        , MediaStore.Audio.Media.ALBUM//专辑

                                }
                                , MediaStore.Audio.Media._ID + " = ?"
                                , new String[]{String.valueOf(musicId)}
                                , null);
                try {
                    // Only the first matching row is read, because of the break below; no row
                    // leaves music null.
                    while (cursor.moveToNext()) {
                        music = new Music();
                        // Columns are looked up by name here, unlike the positional reads in the
                        // list converters.
                        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                        int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                        int album_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                        // This TITLE value is what setTitle receives; the album name comes from
                        // the ALBUM column further down.
                        String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                        String data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                        String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                        int artist_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
                        String album1 = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));

                        music.setId(id);
                        music.setDuration(duration);
                        music.setAlbumId(album_id);
                        music.setTitle(album);
                        File file = null;
                        music.setData(data);
                        music.setArtist(artist);
                        music.setArtistId(artist_id);
                        music.album = album1;

                        // For a path like /storage/emulated/0/Music/a.mp3, the folder path becomes
                        // /storage/emulated/0/Music and setSolderPath gets the full file path.
                        if (music.getData() != null) {
                            file = new File(music.getData());
                        }
                        if (file != null && file.getParentFile() != null) {
                            music.setFolderPath(file.getParentFile().getAbsolutePath());
                        }
                        if (file != null) {
                            music.setSolderPath(file.getAbsolutePath());
                        }


                        break;
                    }
                } catch (Exception e) {
                    // 读取失败时不返回不完整的歌曲
                    music = null;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Throwable e) {
                Logger.d("", "异常##" + e.getMessage());
                music = null;
            }
        }
        return music;
    }

    /**
     * 歌曲过滤
     *
     * @param context
     * @param uid
     * @param sizeDurationIndex
     * @return
     */
    public ArrayList<Music> getFilteredMusicList(Context context, String uid, int sizeDurationIndex) {
        Cursor cursor = getMusicCursor(context, null, null);
        return cursorToFilteredMusicList(context, cursor, uid, sizeDurationIndex);
    }


    /**
     * 通过游标得到 Music 集合
     *
     * @param context
     * @param cursor   游标
     * @param uid      收藏歌曲的ID
     * @return
     */
    public ArrayList<Music> cursorToMusicList(Context context, Cursor cursor, String uid) {

        // 读取设置中的歌曲时长过滤值（秒）
        int sizeDurationIndex = (int) PreferenceUtils.getPreference(context, "filter_duration", 30);
        // The preference is in seconds and DURATION is in milliseconds: the default 30 becomes
        // 30000, and only songs strictly longer survive, so a song of exactly 30 s is dropped. The
        // stored value must be an Integer for the cast.
        int sizeDuration = sizeDurationIndex * 1000;
        ArrayList<Music> musics = new ArrayList<>();
        //取数
        if (cursor != null && cursor.moveToFirst()) {
            //遍历
            do {
                // Columns are read by position in the projection order of queryAudio (0 id, 1
                // title, 2 artist, 3 album, 4 duration, 5 track, 6 artist id, 7 album id, 8 data);
                // reordering that projection breaks these reads.
                long songId = cursor.getLong(0);
                String title = cursor.getString(1);
                String artist = cursor.getString(2);
                String album = cursor.getString(3);
                int duration = cursor.getInt(4);
                int trackNumber = cursor.getInt(5);
                // The artist id is read as an int, widened to long and cast back to int when
                // stored.
                long artistId = cursor.getInt(6);
                long albumId = cursor.getLong(7);
                String data = cursor.getString(8);


                //过滤
                if (duration > sizeDuration) {
                    Music music = new Music();
                    music.setId(songId);
                    music.setAlbum(album);
                    music.setAlbumId((int) albumId);
                    music.setArtist(artist);
                    music.setArtistId((int) artistId);
                    music.setData(data);
                    music.setDuration(duration);
                    music.setTitle(title);

                    File file = null;

                    if (music.getData() != null)
                    {
                        file = new File(music.getData());
                    }
                    if (file != null && file.getParentFile() != null) {
                        music.setFolderPath(file.getParentFile().getAbsolutePath());
                    }
                    if (file != null) {
                        music.setSolderPath(file.getAbsolutePath());
                    }
                    // Favorite means the song id appears in uid as a whole number, separated from
                    // other ids by non-digit characters.
                    if (uid != null && containsId(uid, music.getId())) {
                        music.setFavorite(true);
                    }

                    musics.add(music);
                }
            } while (cursor.moveToNext());

        }
        // The cursor is closed here, so callers must not reuse it after conversion.
        if (cursor != null) {
            cursor.close();
        }
        return musics;

    }


    /**
     * 通过游标得到 过滤后的 Music 集合
     *
     * @param context
     * @param cursor            游标
     * @param uid               收藏歌曲的ID
     * @param sizeDurationIndex
     * @return
     */
    public ArrayList<Music> cursorToFilteredMusicList(Context context, Cursor cursor, String uid, int sizeDurationIndex) {
        // Unlike cursorToMusicList, the threshold is compared to DURATION unscaled, so it is in
        // milliseconds: 60000 keeps only songs longer than one minute.
        ArrayList<Music> musics = new ArrayList<>();
        //取数
        if (cursor != null && cursor.moveToFirst()) {
            //遍历
            do {

                long songId = cursor.getLong(0);
                String title = cursor.getString(1);
                String artist = cursor.getString(2);
                String album = cursor.getString(3);
                int duration = cursor.getInt(4);
                int trackNumber = cursor.getInt(5);
                long artistId = cursor.getInt(6);
                long albumId = cursor.getLong(7);
                String data = cursor.getString(8);


                //过滤
                if (duration > sizeDurationIndex) {
                    Music music = new Music();
                    music.setId(songId);
                    music.setAlbum(album);
                    music.setAlbumId((int) albumId);
                    music.setArtist(artist);
                    music.setArtistId((int) artistId);
                    music.setData(data);
                    music.setDuration(duration);
                    music.setTitle(title);

                    File file = null;

                    if (music.getData() != null) {
                        file = new File(music.getData());
                    }
                    if (file != null && file.getParentFile() != null) {
                        music.setFolderPath(file.getParentFile().getAbsolutePath());
                    }
                    if (file != null) {
                        music.setSolderPath(file.getAbsolutePath());
                    }
                    // Same favourite rule as in cursorToMusicList, decided by containsId.
                    if (uid != null && containsId(uid, music.getId())) {
                        music.setFavorite(true);
                    }

                    musics.add(music);
                }
            } while (cursor.moveToNext());

        }
        if (cursor != null) {
            cursor.close();
        }

        return musics;

    }

    /**
     * Splits uid on runs of non-digits and looks for an exact whole-number match: for "12,345;7",
     * id 345 matches and id 34 does not. A leading separator only yields an empty first part,
     * negative ids never match, and a null uid would throw, which is why callers check it.
     */
    public static boolean containsId(String uid, long id) {
        String target = String.valueOf(id);
        for (String part : uid.split("\\D+")) {
            if (part.equals(target)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获得游标
     *
     * @param selection       过滤条件
     * @param selectionValues 过滤值
     * @return
     */
    public Cursor getMusicCursor(Context context, String selection,
                                 String[] selectionValues) {
        // The stored value is used directly as the SQL ORDER BY clause and must be a String;
        // without one, songs sort by the title key.
        String sortOrder = (String) PreferenceUtils.getPreference(context, "key_sort",
                MediaStore.Audio.AudioColumns.TITLE_KEY);
        //查询
        return queryAudio(context, selection, selectionValues,
                sortOrder);
    }
}
