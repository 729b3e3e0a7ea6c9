/*
 * Stores and reads single values in the private "music_share_date" SharedPreferences file. The
 * typed putter or getter is chosen from the runtime class name of the value or default, so only
 * String, Integer, Boolean, Float and Long are handled.
 */
package com.pelnotra.bassbooster.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 自定义SharedPreferences相关工具类，用于存储字符串、整型等类型的键值对持久化数据
 */
public class PreferenceStore {

    //存。key对应存数据的名，value对应存的值，根据值类型调用对应存的方法
    public static void putPreference(Context context, String key, Object value) {
        // A null value throws NullPointerException here. Any other type, such as Double, writes
        // nothing, yet an empty edit is still applied.
        String name = value.getClass().getSimpleName();
        SharedPreferences.Editor editor = context.getSharedPreferences("music_share_date", Context.MODE_PRIVATE).edit();
        if ("String".equals(name)) {
            editor.putString(key, (String) value);
        } else if ("Integer".equals(name)) {
            editor.putInt(key, (Integer) value);
        } else if ("Boolean".equals(name)) {
            editor.putBoolean(key, (Boolean) value);
        } else if ("Float".equals(name)) {
            editor.putFloat(key, (Float) value);
        } else if ("Long".equals(name)) {
            editor.putLong(key, (Long) value);
        }
        // apply writes to disk asynchronously, so the call returns before the value is saved,
        // though in-memory reads see it at once.
        editor.apply();
    }

    public static void removePreference(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences("music_share_date", Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.apply();
    }

    //取。key对应的是要取的数据的名字，default对应的是在无此key的时候，返回的默认值
    public static Object getPreference(Context context, String key, Object defalut) {
        // The default fixes the type that is read back. A null default throws here, and an
        // unsupported type returns null.
        String name = defalut.getClass().getSimpleName();
        // MODE_PRIVATE:只有自己的包能够看到;MODE_MULTI_PROCESS:允许多进程共享读写(不一定安全).
        SharedPreferences pre = context.getSharedPreferences("music_share_date", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        if ("String".equals(name)) {
            return pre.getString(key, (String) defalut);
        } else if ("Integer".equals(name)) {
            return pre.getInt(key, (Integer) defalut);
        } else if ("Boolean".equals(name)) {
            return pre.getBoolean(key, (Boolean) defalut);
        } else if ("Float".equals(name)) {
            return pre.getFloat(key, (Float) defalut);
        } else if ("Long".equals(name)) {
            return pre.getLong(key, (Long) defalut);
        } else {
            return null;
        }
    }
}
