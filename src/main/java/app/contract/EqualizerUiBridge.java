package app.contract;

/**
 * The equalizer screen as the band panels call back into it.
 */
public interface EqualizerUiBridge {
    void eq_changePresetName();

    void eq_setVibration(int bandIndex, int value);
}
