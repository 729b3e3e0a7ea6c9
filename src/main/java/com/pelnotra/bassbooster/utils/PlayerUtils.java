package com.pelnotra.bassbooster.utils;

import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.models.Song;

import java.util.List;

public class PlayerUtils {

    /**
     * Plays the songs in shuffle mode, starting on a random one.
     */
    public static void playShuffled(List<Song> songs) {
        if (songs == null || songs.isEmpty()) return;
        long[] ids = new long[songs.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = songs.get(i).id;
        }
        MusicPlayer.playAll(AppContext.getContext(), ids, -1, -1, IpodUtils.IdType.NA, true);
    }
}
