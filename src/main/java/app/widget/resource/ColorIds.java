package app.widget.resource;

import podmusic.player.equalizer.bassbooster.R;

/** The R.color ids that this part of the code reads, under their resource names. */
public final class ColorIds {
    public static final int music8colorPrimary = R.color.music8colorPrimary;
    public static final int music8pagercolor = R.color.music8pagercolor;
}
