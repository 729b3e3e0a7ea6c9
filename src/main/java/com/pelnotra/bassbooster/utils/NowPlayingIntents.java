/*
 * Builds an explicit Intent for MainActivity tagged with the action "navigate_nowplaying". It only
 * creates the intent; the caller starts it.
 */
package com.pelnotra.bassbooster.utils;

import android.content.Context;
import android.content.Intent;

import com.pelnotra.bassbooster.activities.MainActivity;

//直接跳播放界面专用意图类
public class NowPlayingIntents {

    /**
     * 创建跳转到正在播放界面的意图
     */
    public static Intent createNowPlayingIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("navigate_nowplaying");
        return intent;
    }

}
