package com.fenvaro.musiclib.lyric;

import com.fenvaro.musiclib.lyric.file.LyricLoader;

public class LyricConfig {
    /**
     * Folder the lyric search saves into (below API 29; from 29 on the app's own lrc folder).
     */
    public static String searchOption = LyricLoader.lrcDir;
}
