package app.lib.base;

import podmusic.player.equalizer.bassbooster.R;

/** The R.drawable ids that this part of the code reads, under their resource names. */
public final class DrawableIds {
    public static final int ic_delete_text = R.drawable.ic_delete_text;
}
