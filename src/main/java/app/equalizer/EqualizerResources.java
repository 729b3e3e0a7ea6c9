package app.equalizer;

import podmusic.player.equalizer.bassbooster.R;

/** The R.array ids that this part of the code reads, under their resource names. */
public final class EqualizerResources {
    public static final int eq_name = R.array.eq_name;
    public static final int eq_ten_name = R.array.eq_ten_name;
    public static final int eq_ten_value = R.array.eq_ten_value;
    public static final int eq_value = R.array.eq_value;
}
