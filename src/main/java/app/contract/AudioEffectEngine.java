package app.contract;

/**
 * Audio effect engine behind EqualizerManager: AudioEffectController (five-band Equalizer) or
 * EffectEqualizer (ten-band DynamicsProcessing). Members only one of them has do nothing in the
 * other; the manager always pairs an engine with its own calls.
 */
public interface AudioEffectEngine {
    boolean setBandLevel(int band, int level);

    int[] getBandLevels();

    int getBassLevel();

    int getVirtualizerLevel();

    int getReverbPreset();

    int getMinBandLevel();

    int getMaxBandLevel();

    void releaseAll();

    void saveSettings();

    void setSoundEffectEnabled(boolean enabled);

    default boolean enableEqualizer(boolean needVirtualVol) {
        return false;
    }

    default void initEqualizer() {
    }

    default void disableEqualizer() {
    }

    default void releaseEqualizer() {
    }

    default boolean setBassBoost(int level) {
        return false;
    }

    default boolean setVirtualizerStrength(int level) {
        return false;
    }

    default boolean setReverbPreset(int preset) {
        return false;
    }

    default boolean initEqualizer(boolean enabled) {
        return false;
    }

    default void firstInitialize() {
    }

    default void disable() {
    }

    default void release() {
    }

    default boolean isPresetSupported(int preset) {
        return false;
    }

    default boolean setBassBoostLevel(int level) {
        return false;
    }

    default boolean setVirtualizerLevel(int level) {
        return false;
    }
}
