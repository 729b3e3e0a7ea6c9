/*
 * Builds a cursor over the play queue. The queue ids from MusicPlayer are joined into an ID IN
 * (...) selection over the ten listed columns, and IdOrderedCursor reorders the returned rows to
 * match the queue.
 */
package com.pelnotra.bassbooster.dataloaders;

import android.content.Context;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.pelnotra.bassbooster.MusicPlayer;

/**
 * The songs of the play queue, in queue order. Columns: 0 _ID, 1 TITLE, 2 ARTIST, 3 ALBUM_ID,
 * 4 ALBUM, 5 DURATION, 6 TRACK, 7 ARTIST_ID, 8 DATA, 9 SIZE.
 */
public class SongCursor extends IdOrderedCursor {
    private static final String[] PROJECTION = new String[]{
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.SIZE
    };

    public SongCursor(Context context) {
        this(context, MusicPlayer.getQueue());
    }

    /**
     * The queue is read once and passed to both the query and the reordering, so both work on the
     * same ids.
     */
    private SongCursor(Context context, long[] queue) {
        super(context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                MediaStore.Audio.Media._ID + " IN (" + TextUtils.join(",", toArgs(queue)) + ")", null, null),
                queue, MediaStore.Audio.Media._ID, null);
    }

    /**
     * Turns the ids into strings for TextUtils.join, so {3, 7} joins to "3,7".
     */
    private static String[] toArgs(long[] ids) {
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            args[i] = String.valueOf(ids[i]);
        }
        return args;
    }
}
