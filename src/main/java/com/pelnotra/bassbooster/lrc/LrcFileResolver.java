package com.pelnotra.bassbooster.lrc;

import com.pelnotra.bassbooster.models.Song;

import java.io.File;
import java.util.Locale;

/**
 * Finds the lyric file a song has now: the .lrc beside the song file, else a .lrc/.lrb in the lyric
 * folder whose name holds the title or the song's lyric id as download() names it
 * ("id:&lt;lyricId&gt;:id&lt;title&gt;.lrc").
 */
public class LrcFileResolver {
    private final Song song;
    private final String lrcDir;

    public LrcFileResolver(Song song, String lrcDir) {
        this.song = song;
        this.lrcDir = lrcDir;
    }

    /**
     * @return the path, or null when the song has no lyric file
     */
    public String resolve(String title, String artist, String filePath) {
        if (filePath != null) {
            int dot = filePath.lastIndexOf('.');
            File beside = new File((dot > filePath.lastIndexOf('/') ? filePath.substring(0, dot) : filePath) + ".lrc");
            if (beside.isFile()) {
                return beside.getAbsolutePath();
            }
        }
        File[] files = lrcDir == null ? null : new File(lrcDir).listFiles();
        if (files == null) {
            return null;
        }
        String idTag = song != null && song.lyricId != null ? "id:" + song.lyricId + ":id" : null;
        for (File f : files) {
            String name = f.getName();
            String lower = name.toLowerCase(Locale.US);
            if (!f.isFile() || !(lower.endsWith(".lrc") || lower.endsWith(".lrb"))) {
                continue;
            }
            if ((title != null && lower.contains(title.toLowerCase(Locale.US)))
                    || (idTag != null && name.startsWith(idTag))) {
                return f.getAbsolutePath();
            }
        }
        return null;
    }
}
