package fenvaro.musiclibrary.music.localLyric;

public interface LyricCallback {
    void onSuccess(String lyricName);

    void onFail();
}
