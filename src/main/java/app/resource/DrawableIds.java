/*
 * Holds the widget drawable ids: dialog previous and next buttons, equalizer button and seekbar,
 * play and pause images in two styles, and the small icon. Most of these come in pairs whose names
 * differ only by an _on or _off suffix. The two ids in a pair are separate resources, so changing
 * one image leaves its partner as it was.
 */
package app.resource;

import podmusic.player.equalizer.bassbooster.R;

/** The R.drawable ids that this part of the code reads, under their resource names. */
public final class DrawableIds {
    public static final int widget_dialog_next = R.drawable.widget_dialog_next;
    public static final int widget_dialog_next_off = R.drawable.widget_dialog_next_off;
    public static final int widget_dialog_previous = R.drawable.widget_dialog_previous;
    public static final int widget_dialog_previous_off = R.drawable.widget_dialog_previous_off;
    public static final int widget_eq_button_off = R.drawable.widget_eq_button_off;
    public static final int widget_eq_button_on = R.drawable.widget_eq_button_on;
    public static final int widget_eq_seekbar_off = R.drawable.widget_eq_seekbar_off;
    public static final int widget_eq_seekbar_on = R.drawable.widget_eq_seekbar_on;
    public static final int widget_music_pause_white = R.drawable.widget_music_pause_white;
    public static final int widget_music_play_white = R.drawable.widget_music_play_white;
    public static final int widget_pause_button = R.drawable.widget_pause_button;
    public static final int widget_play_button = R.drawable.widget_play_button;
    public static final int widget_small_icon = R.drawable.widget_small_icon;
}
