/*
 * Copies the app's generated R.color ids into one class, so this package refers to colors through
 * short constant names. Each value is fixed when resources compile. Removing or renaming a color
 * resource breaks the build on its line here, which keeps stale references from reaching the
 * drawing code.
 */
package app.res;

import podmusic.player.equalizer.bassbooster.R;

/** The R.color ids that this part of the code reads, under their resource names. */
public final class ColorIds {
    public static final int black = R.color.black;
    public static final int colorAccent = R.color.colorAccent;
    public static final int colorPrimary = R.color.colorPrimary;
    public static final int desktop_bg_color = R.color.desktop_bg_color;
    public static final int desktop_lyrics_color1 = R.color.desktop_lyrics_color1;
    public static final int desktop_lyrics_color2 = R.color.desktop_lyrics_color2;
    public static final int desktop_lyrics_color3 = R.color.desktop_lyrics_color3;
    public static final int desktop_lyrics_color4 = R.color.desktop_lyrics_color4;
    public static final int desktop_lyrics_color5 = R.color.desktop_lyrics_color5;
    public static final int desktop_lyrics_color6 = R.color.desktop_lyrics_color6;
    public static final int floating_rl_bg = R.color.floating_rl_bg;
    public static final int text_selected = R.color.text_selected;
    public static final int transparent = R.color.transparent;
    public static final int white = R.color.white;
}
