package app.equalizer;

import podmusic.player.equalizer.bassbooster.R;

/** The R.id ids that this part of the code reads, under their resource names. */
public final class EqResources {
    public static final int eq_item_seekbar = R.id.eq_item_seekbar;
    public static final int item_recyclerview_root = R.id.item_recyclerview_root;
}
