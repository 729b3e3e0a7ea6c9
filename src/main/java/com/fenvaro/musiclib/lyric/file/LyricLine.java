package com.fenvaro.musiclib.lyric.file;

public class LyricLine {
    private String text;
    private int time;

    public LyricLine() {}

    /**
     * @param time 歌曲歌詞時間 ms
     * @param text 歌曲歌詞文字
     * @param displayTime 格式化 歌詞時間
     */
    public LyricLine(String displayTime, int time, String text) {
        // displayTime is not kept; only the millisecond time and the text are stored.
        this.time = time;
        this.text = text;
    }

    /**
     * @return 歌曲歌詞時間 ms
     */
    public int getTime() {
        return time;
    }

    /**
     * @return 歌曲歌詞文字
     */
    public String getText() {
        return text;
    }
}
