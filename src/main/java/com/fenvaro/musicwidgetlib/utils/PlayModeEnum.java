/*
 * Each constant ties an int code to two fixed drawable ids, and callers read a mode's icons
 * through getRes1 and getRes2.
 */
package com.fenvaro.musicwidgetlib.utils;

import podmusic.player.equalizer.bassbooster.R;

/**
 * The list widget's play modes: its code, the repeat icon (res1) and the shuffle icon (res2).
 */
public enum PlayModeEnum {
    /**
     * Codes run 0 to 3 in declaration order, so here the code equals the ordinal. Only
     * NoReapeatAndShuffle carries the shuffle icon as res2.
     */
    NoReapeatAndNoShuffle(0, R.drawable.playmode_nocircle_selector, R.drawable.playmode_list_selector),
    NoReapeatAndShuffle(1, R.drawable.playmode_nocircle_selector, R.drawable.playmode_shuffle_selector),
    ReapeatAndNoShuffle(2, R.drawable.playmode_circle_list_selector, R.drawable.playmode_list_selector),
    ReapeatOneAndNoShuffle(3, R.drawable.playmode_cirle_one_selector, R.drawable.playmode_list_selector);

    private final int code;
    private final int res1;
    private final int res2;

    PlayModeEnum(int code, int res1, int res2) {
        this.code = code;
        this.res1 = res1;
        this.res2 = res2;
    }

    public int getCode() {
        return code;
    }

    public int getRes1() {
        return res1;
    }

    public int getRes2() {
        return res2;
    }
}
