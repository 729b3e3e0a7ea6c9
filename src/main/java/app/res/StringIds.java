/*
 * Mirrors string resource ids from the generated R class as public static final ints, each field
 * equal to the R.string entry of the same name, so callers can reach them through app.res.
 */
package app.res;

import podmusic.player.equalizer.bassbooster.R;

/** The R.string ids that this part of the code reads, under their resource names. */
public final class StringIds {
    /**
     * The field names keep the resource names unchanged, underscores included, so each field maps
     * by name to one string resource.
     */
    public static final int add_favorite_suc = R.string.add_favorite_suc;
    public static final int already_first_music = R.string.already_first_music;
    public static final int already_last_music = R.string.already_last_music;
    public static final int internet_cover_connection = R.string.internet_cover_connection;
    public static final int internet_no_find = R.string.internet_no_find;
    public static final int internet_no_net = R.string.internet_no_net;
    public static final int list_cycle_suc = R.string.list_cycle_suc;
    public static final int list_once_suc = R.string.list_once_suc;
    public static final int list_rand_suc = R.string.list_rand_suc;
    public static final int lyrics_lock = R.string.lyrics_lock;
    public static final int no_lyric_found = R.string.no_lyric_found;
    public static final int no_musics = R.string.no_musics;
    public static final int remove_favorite_suc = R.string.remove_favorite_suc;
    /**
     * Each field holds only an int id; getting the text needs a lookup through Android Resources
     * or a Context.
     */
    public static final int single_cycle_suc = R.string.single_cycle_suc;
}
