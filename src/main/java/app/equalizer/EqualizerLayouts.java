package app.equalizer;

import podmusic.player.equalizer.bassbooster.R;

/** The R.layout ids that this part of the code reads, under their resource names. */
public final class EqualizerLayouts {
    public static final int item_recyclervieweq_for_all = R.layout.item_recyclervieweq_for_all;
}
