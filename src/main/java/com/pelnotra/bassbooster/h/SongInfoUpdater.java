/*
 * Writes a new title, artist and, when it changed, album for one song into the system media store,
 * then reports the outcome through the callback. When MiscUtils.isAndroidQOrLater reports true,
 * the write goes through MediaStoreCompat.updateAudioInfo with a listener that, when called,
 * records the change in preferences and patches matching songs in the app's in-memory playlist and
 * recent list. Otherwise it updates the media content URI through the ContentResolver. A result of
 * 0, or any exception, ends in onUpdateFailed and false; any other result ends in onUpdateSuccess
 * and true.
 */
package com.pelnotra.bassbooster.h;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.fenvaro.musiclib.model.Music;
import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.utils.LogUtils;
import com.pelnotra.bassbooster.utils.MediaStoreCompat;
import com.pelnotra.bassbooster.utils.MiscUtils;
import com.pelnotra.bassbooster.utils.PreferenceStore;

public class SongInfoUpdater {
    /**
     * Needed only on the MediaStoreCompat path, where it is passed along.
     */
    private Activity activity;

    public SongInfoUpdater(Activity activity) {
        this.activity = activity;
    }

    /**
     * 修改歌曲信息
     *
     * @param songID   歌曲的ID
     * @param title    修改后的歌曲名称
     * @param album    修改后的专辑名称
     * @param artist   修改后的歌手名称
     * @param callback 修改歌曲信息后的回调接口
     */
    @SuppressLint("NewApi")
    public boolean updateSongInfo(final long songID, final String title, final String album, final String artist, final String albums, MediaStoreCompat.UpdateCallback callback) {

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        // ALBUM is set only when album and albums differ after trimming, so "Hits " against "Hits"
        // leaves it out; both must be non-null, as this runs outside the try.
        if (!album.trim().equals(albums.trim())) {
        values.put(MediaStore.Audio.Media.ALBUM, album);
        }
        values.put(MediaStore.Audio.Media.ARTIST, artist);

        int result = 0;
        try {
            if (MiscUtils.isAndroidQOrLater()) {
                boolean b = MediaStoreCompat.updateAudioInfo(activity, songID, values, callback, (songId, oldData, newData, path) -> {
                    // Saves oldData, the new album and path under a key made of "modify" and the
                    // song id.
                    PreferenceStore.putPreference(MusicPlayerApp.getInstance(), "modify" + songId, oldData + "," + album + "," + path);
                    String string = (String) PreferenceStore.getPreference(MusicPlayerApp.getInstance(), "modifyAllMusic", "");
                    boolean isContain = false;
                    // modifyAllMusic holds song ids, each followed by a comma: with "12," stored,
                    // id 5 makes "12,5,", while id 12 again leaves it as is and skips the write.
                    if (!TextUtils.isEmpty(string)) {
                        String[] allMusicIds = string.split(",");

                        String id = String.valueOf(songId);

                        for (String allMusicId : allMusicIds) {
                            if (allMusicId.equals(id)) {
                                isContain = true;
                            }
                        }
                        String a;
                        if (isContain) {
                            a = "";
                        } else {
                            a = songId + ",";
                        }
                        string = string + a;
                    } else {
                        string = songId + ",";
                    }
                    if (!isContain) {
                        PreferenceStore.putPreference(MusicPlayerApp.getInstance(), "modifyAllMusic", string);
                    }
                    try {
                        // Only the first matching Music in each list is patched, matched by the
                        // outer songID; a failure here is only logged and does not change the
                        // result.
                        if (MusicPlayerApp.getInstance().playlist != null) {
                            for (Music music : MusicPlayerApp.getInstance().playlist) {
                                if (music.getId() == songID) {
                                    music.setTitle(title);
                                    music.setArtist(artist);
                                    music.setAlbum(album);
                                    break;
                                }
                            }
                        }

                        if (MusicPlayerApp.getInstance().recentList != null) {
                            for (Music music : MusicPlayerApp.getInstance().recentList) {
                                if (music.getId() == songID) {
                                    music.setTitle(title);
                                    music.setArtist(artist);
                                    music.setAlbum(album);
                                    break;
                                }
                            }
                        }
                    } catch (Throwable throwable) {
                        LogUtils.debug("", "Error##" + throwable.getMessage());
                    }
                });
                // The boolean from updateAudioInfo becomes 1 or 0 so both paths share the check
                // below.
                result = b ? 1 : 0;
            } else {
                Uri sARTWORKUri = Uri.parse("content://media/external/audio/media");
                Uri uri = ContentUris.withAppendedId(sARTWORKUri, songID);
                String selection = MediaStore.Audio.Media._ID + "=?";
                String[] selectionArgs = new String[]{String.valueOf(songID)};
                // update returns the number of rows changed, so 0 means no row matched; this path
                // neither records preferences nor patches the in-memory lists.
                result = MusicPlayerApp.getInstance().getContentResolver().update(uri, values, selection, selectionArgs);
            }
        } catch (Throwable e) {
            // An exception leaves result at 0, which the check below reports as failure.
            LogUtils.debug("", "Error##" + e.getMessage());
        }

        if (result == 0) {
            LogUtils.error("sorry, update songs info failed...");
            callback.onUpdateFailed();
            return false;
        }

        LogUtils.info("ok, update songs info success...");
        callback.onUpdateSuccess();

        return true;
    }
}
