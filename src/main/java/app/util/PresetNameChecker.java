/*
 * Matches a preset name against a list by exact, case-sensitive equals. A null list or a null
 * entry never matches, while a null name throws at equals.
 */
package app.util;

import java.util.List;

import app.equalizer.model.EqPreset;

public class PresetNameChecker {

    public static boolean isNameTaken(String name, List<EqPreset> presets) {
        if (presets == null) {
            return false;
        }
        for (EqPreset preset : presets) {
            if (preset != null && name.equals(preset.getName())) {
                return true;
            }
        }
        return false;
    }
}
