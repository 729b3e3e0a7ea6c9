package app.util;

import android.content.Context;

import com.pelnotra.bassbooster.utils.PreferenceStore;

/**
 * Equalizer settings in the app's preference file (PreferenceStore); a short is kept as an int,
 * so it reads back with an int default.
 */
public class PrefsStore {

    public static Object get(Context context, String key, Object defaultValue) {
        return PreferenceStore.getPreference(context, key, defaultValue);
    }

    public static void put(Context context, String key, Object value) {
        PreferenceStore.putPreference(context, key, value instanceof Short ? ((Short) value).intValue() : value);
    }
}
