/*
 * Stores and reads single values in SharedPreferences, keeping one private preferences file per
 * name and using that same name as the key. The type of the default or stored value picks the
 * matching typed getter or putter. Writes go through apply when the platform has it, and through
 * commit otherwise.
 */
package com.fenvaro.musiclib.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PreferenceUtils {

    /**
     * Returns null for a null context, and also when def is null or of a type other than String,
     * Integer, Boolean, Float or Long.
     */
    public static Object getPreference(Context context, String name, Object def) {
        Object value = null;
        if (null == context) {
            return value;
        }
        SharedPreferences preferences = context.getSharedPreferences(name,
                Context.MODE_PRIVATE);
        if (def instanceof String) {
            value = preferences.getString(name, (String) def);
        } else if (def instanceof Integer) {
            value = preferences.getInt(name, (Integer) def);
        } else if (def instanceof Boolean) {
            value = preferences.getBoolean(name, (Boolean) def);
        } else if (def instanceof Float) {
            value = preferences.getFloat(name, (Float) def);
        } else if (def instanceof Long) {
            value = preferences.getLong(name, (Long) def);
        }
        return value;
    }

    public static void putPreference(Context context, String name, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name,
                Context.MODE_PRIVATE).edit();
        if (value instanceof String) {
            editor.putString(name, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(name, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(name, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(name, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(name, (Long) value);
        } else {
            // Any other type is stored as its toString() text, so reading it back needs a String
            // default.
            editor.putString(name, value.toString());
        }
        EditorApplier.applyEdits(editor);
    }


    private static class EditorApplier {

        /**
         * Looked up once, when the nested class is first used. A null value means apply is absent,
         * so every write goes through commit.
         */
        private static final Method applyMethod = findApplyMethod();

        public static void applyEdits(SharedPreferences.Editor editor) {

            try {
                // apply writes to disk in the background. If the reflective call fails, control
                // falls through to the synchronous commit, so the edit is still written.
                if (null != applyMethod) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }

            // fallback
            editor.commit();
        }

        private static Method findApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException e) {
                return null;
            }
        }
    }
}
