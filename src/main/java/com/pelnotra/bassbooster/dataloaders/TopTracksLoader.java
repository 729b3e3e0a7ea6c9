package com.pelnotra.bassbooster.dataloaders;

import android.content.Context;
import android.database.Cursor;

import com.fenvaro.musiclib.model.RecentPlayDao;

/**
 * The played-songs cursor behind the "top tracks" and "recently played" smart lists. The app keeps
 * one play history (RecentPlayDao: each song once, latest play first) and no play counts, so both
 * query types list that history.
 */
public class TopTracksLoader {
    public enum QueryType {
        TopTracks, RecentSongs
    }

    private static Context context;
    private static QueryType queryType;

    public TopTracksLoader(Context context, QueryType type) {
        TopTracksLoader.context = context;
        TopTracksLoader.queryType = type;
    }

    /**
     * A cursor for SongLoader.getSongsAboveFilter, in play-history order.
     */
    public static Cursor getCursor() {
        long[] ids = RecentPlayDao.getInstance(context).getRecentPlays();
        return PlaylistSongLoader.makeSongCursor(context, ids == null ? new long[0] : ids);
    }
}
