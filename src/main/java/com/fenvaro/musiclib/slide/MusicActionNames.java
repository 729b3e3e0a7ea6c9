/*
 * Holds the action strings for one music player profile in public static fields. Constructing an
 * instance with a profile key runs the matching preset method, which overwrites those fields for
 * every reader in the process. Presets differ in which fields they assign, so a field that a
 * preset leaves alone keeps whatever an earlier construction wrote. Readers therefore see the last
 * profile chosen, with no reset between choices.
 */
package com.fenvaro.musiclib.slide;

public class MusicActionNames {
    /**
     * These fields are static rather than per instance, so every constructor call rewrites the
     * values other code reads. They hold their initializers until a matching preset runs.
     */
    public static String toggleAction = "";//播放暂停
    public static String nextAction = "";//下一首
    public static String previousAction = "";//前一首
    public static String notifyAction = "";//刷新UI和主动点击下一首，前一首定时刷新
    public static String favoriteAction = "";//添加到收藏
    public static String notificationAction = "";//更新驻留通知栏
    public static String lyricAction = "";//更改歌词
    public static String modeAction = "";//改变播放模式
    public static String serviceAction = "";//都更新
    public static String pauseAction = "";//播放暂停
    public static String isPlayingAction = "";//是否播放

    /**
     * A null key makes the String switch throw a NullPointerException. A key with no matching case
     * leaves all fields as they were, so the previous profile stays in force.
     */
    public MusicActionNames(String action) {

        switch (action) {
            case "musicPlayer_1":
                configurePlayerOne();
                break;
            case "musicPlayer_2":
                configurePlayerTwo();
                break;
            case "musicPlayer_3":
                configurePlayerThree();
                break;
            case "musicPlayer_4":
                configurePlayerFour();
                break;
            case "musicPlayer_5":
                configurePlayerFive();
                break;
            case "musicPlayer_6":
                configurePlayerSix();
                break;
            case "musicPlayer_7":
                configurePlayerSeven();
                break;
            case "musicPlayer_8":
                configurePlayerEight();
                break;
            case "musicPlayer_9":
                configurePlayerNine();
                break;
        }
    }

    /**
     * Assigns six fields and leaves notificationAction, lyricAction, serviceAction, pauseAction
     * and isPlayingAction with their prior values.
     */
    private void configurePlayerOne() {
        toggleAction = "";
        nextAction = " ";
        previousAction = "";
        notifyAction = "";
        favoriteAction = "";
        modeAction = "";
    }

    /**
     * Sets six named actions and overwrites modeAction. lyricAction and the last three fields are
     * untouched, so choosing this preset after preset seven keeps seven's values there.
     */
    private void configurePlayerTwo() {
        toggleAction = "music.player.material.design.visualizer.action.TOGGLE_PLAY";
        nextAction = "music.player.material.design.visualizer.action.NEXT";
        previousAction = "music.player.material.design.visualizer.action.PREVIOUS";
        notifyAction = "music.player.material.design.visualizer.action.UPDATE_LISTVIEW";
        favoriteAction = "music.player.material.design.visualizer.action.ADDTO_FRAVORITE";
        notificationAction = "music.player.material.design.visualizer.action.UPDATE_NOTIFICATION_FAVORITE_ICON";
        modeAction = "";
    }

    /**
     * Presets three to six assign the same seven fields with the same values, so these four keys
     * give identical results for those fields.
     */
    private void configurePlayerThree() {
        toggleAction = "";
        nextAction = " ";
        previousAction = "";
        notifyAction = "";
        favoriteAction = "";
        notificationAction = "";
        modeAction = "";
    }

    private void configurePlayerFour() {
        toggleAction = "";
        nextAction = " ";
        previousAction = "";
        notifyAction = "";
        favoriteAction = "";
        notificationAction = "";
        modeAction = "";
    }

    private void configurePlayerFive() {
        toggleAction = "";
        nextAction = " ";
        previousAction = "";
        notifyAction = "";
        favoriteAction = "";
        notificationAction = "";
        modeAction = "";
    }

    private void configurePlayerSix() {
        toggleAction = "";
        nextAction = " ";
        previousAction = "";
        notifyAction = "";
        favoriteAction = "";
        notificationAction = "";
        modeAction = "";
    }

    /**
     * The only preset that assigns all eleven fields. No other preset writes serviceAction,
     * pauseAction or isPlayingAction, so the values set here outlive a later switch to any other
     * key.
     */
    private void configurePlayerSeven() {
        toggleAction = "com.example.timber.togglepause777";
        nextAction = "com.example.timber.next777";
        previousAction = "com.example.timber.previous777";
        notifyAction = "com.example.timber.metachanged777";
        favoriteAction = "com.example.timber.favorite777";
        notificationAction = "notify_notification777";
        lyricAction = "com.example.timber.update.replace_lyric_action777";
        modeAction = "com.example.timber.change.mode777";
        serviceAction = "com.example.timber.update.service.msg777";
        pauseAction = "com.example.timber.pause777";
        isPlayingAction = "com.example.timber.isPlaying777";
    }

    /**
     * Assigns seven fields; lyricAction keeps the value from an earlier preset seven or nine.
     */
    private void configurePlayerEight() {
        toggleAction = "kx.music.equalizer.player.setVirtualizerLevel.play";
        nextAction = "kx.music.equalizer.player.musicservicecommand.next";
        previousAction = "kx.music.equalizer.player.musicservicecommand.previous";
        notifyAction = "kx.music.equalizer.player.musicservicecommand.notify";
        favoriteAction = "kx.music.equalizer.player.musicservicecommand.favoritechanged";
        notificationAction = "";
        modeAction = "";
    }

    /**
     * Assigns eight fields, including lyricAction, but not serviceAction, pauseAction or
     * isPlayingAction. For example, key 7 then key 9 leaves serviceAction holding preset seven's
     * string while toggleAction takes preset nine's.
     */
    private void configurePlayerNine() {
        toggleAction = "com.example.music.library.action.TOGGLE_PLAY";
        nextAction = "com.example.music.library.action.NEXT";
        previousAction = "com.example.music.library.action.PREVIOUS";
        notifyAction = "com.example.music.library.action.UPDATE_PLAY_PROGRESS";
        favoriteAction = "com.example.music.library.action.ADD_FAVORITE_ACTION";
        notificationAction = "com.example.music.library.action.UPDATE_NOTIFICATION";
        lyricAction = "com.example.music.library.action.REPLACE_LYRIC";
        modeAction = "com.example.music.library.action.CHANGE_MODE";
    }
}
