/*
 * Supplies a song's timed lyric lines from an audio id and file path.
 */
package com.fenvaro.musiclib.lyric.file;

import android.content.Context;

import java.util.List;

public interface LyricProvider {
    /**
     * 讀取歌曲歌詞，找不到時返回 null
     */
    List<LyricLine> getLyrics(Context context, String audioId, String filePath);
}
