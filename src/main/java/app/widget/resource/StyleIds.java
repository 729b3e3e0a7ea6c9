package app.widget.resource;

import podmusic.player.equalizer.bassbooster.R;

/** The R.style ids that this part of the code reads, under their resource names. */
public final class StyleIds {
    public static final int widget_theme = R.style.widget_theme;
}
