package app.equalizer.api;

import android.content.Context;

import java.util.List;

import app.equalizer.model.EqPreset;

/**
 * Stored equalizer presets of the current band mode.
 */
public interface PresetDao {
    List<EqPreset> getPresets(Context context);

    void savePreset(EqPreset preset);

    void updatePreset(EqPreset preset, String newName);

    void deletePreset(EqPreset preset);

    void close();
}
