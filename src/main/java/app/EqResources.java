package app;

import podmusic.player.equalizer.bassbooster.R;

/** The R.id ids that this part of the code reads, under their resource names. */
public final class EqResources {
    public static final int recyclerview_eq_for_all = R.id.recyclerview_eq_for_all;
}
