/*
 * Loads parsed lyric lines for a song, first from an existing .lrb cache entry, and otherwise by
 * caching a lyric file found for the song and reading that copy.
 */
package com.fenvaro.musiclib.lyric.file;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class LyricLoader implements LyricProvider {

    public static final String baseDir = Environment.getExternalStorageDirectory()
            .getPath() + "/MultiMusic";


    /**
     * This is non-final and shared: LyricFileManager uses it as the cache folder before Android Q.
     */
    public static String lrcDir = baseDir + "/lrc/";

    private Application application;

    public LyricLoader(Application application) {
        this.application = application;
    }

    /**
     * Returns null for a null or empty path and when reading fails, which includes a missing file.
     */
    public static List<LyricLine> loadLyrics(String lyric) {
        List<LyricLine> lyrics = null;
        if (lyric != null && !lyric.isEmpty()) {
            LyricFileManager lyricFileManager = new LyricFileManager();
            try {
                lyrics = lyricFileManager.readLyrics(lyric);
            } catch (IOException e) {
            }
        }
        return lyrics;
    }

    @Override
    public List<LyricLine> getLyrics(Context context, String uuTag, String filePath) {
        LyricFileManager lyricFileManager = new LyricFileManager();
        String lyric = lyricFileManager.findCachedFile(application, uuTag);
        if (lyric == null) {
            File file = new File(filePath);
            if (!file.exists()) return null;
            File parentFolder = file.getParentFile();
            if (!parentFolder.exists()) return null;
            File parentParentFolder = parentFolder.getParentFile();
            if (!parentParentFolder.exists()) return null;
            try {
                // Passing uuTag as both id and originName means that on Android Q and later
                // resultPath is the extensionless mdir + uuTag, and no copy is made.
                lyricFileManager.cacheLyric(context, uuTag, false, uuTag);
                lyric = lyricFileManager.getResultPath();
            } catch (Exception e) {
            }
        }
        return LyricLoader.loadLyrics(lyric);
    }
}
