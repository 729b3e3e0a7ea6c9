/*
 * Gathers drawable ids for the default icon, the desktop lyrics play and text-size controls, and
 * the widget buttons and selectors. Each field only copies the generated id, so a deleted or
 * renamed drawable fails the build at this class rather than at the call sites.
 */
package app.res;

import podmusic.player.equalizer.bassbooster.R;

/** The R.drawable ids that this part of the code reads, under their resource names. */
public final class DefaultIds {
    public static final int all_default_icon = R.drawable.all_default_icon;
    public static final int desktop_lyrics_play = R.drawable.desktop_lyrics_play;
    public static final int desktop_lyrics_play_on = R.drawable.desktop_lyrics_play_on;
    /**
     * The off and on forms of these two controls are spelled differently ("t_add_off" against
     * "tadd_on", "t_reduce_off" against "treduce_on"), so a search for one name won't find its
     * partner.
     */
    public static final int desktop_lyrics_t_add_off = R.drawable.desktop_lyrics_t_add_off;
    public static final int desktop_lyrics_t_reduce_off = R.drawable.desktop_lyrics_t_reduce_off;
    public static final int desktop_lyrics_tadd_on = R.drawable.desktop_lyrics_tadd_on;
    public static final int desktop_lyrics_treduce_on = R.drawable.desktop_lyrics_treduce_on;
    public static final int widget_button01_2_selector = R.drawable.widget_button01_2_selector;
    public static final int widget_button01_3_selector = R.drawable.widget_button01_3_selector;
    public static final int widget_button01_5_selector = R.drawable.widget_button01_5_selector;
    public static final int widget_button01_6_selector = R.drawable.widget_button01_6_selector;
    public static final int widget_button03_play_selector = R.drawable.widget_button03_play_selector;
    public static final int widget_button03_selector = R.drawable.widget_button03_selector;
    public static final int widget_button05 = R.drawable.widget_button05;
    public static final int widget_button05_on = R.drawable.widget_button05_on;
}
