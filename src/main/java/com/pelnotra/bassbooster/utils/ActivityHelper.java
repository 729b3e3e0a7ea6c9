/*
 * Finds the activity that is currently resumed by reading the framework's internal activity table
 * through reflection. The single lookup gets the ActivityThread singleton, reads its private map
 * of activity records, and returns the activity of the first record whose paused flag is false.
 * Every reflection failure is printed and turned into a null result, so callers must handle null.
 */
package com.pelnotra.bassbooster.utils;

import android.app.Activity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Map;
import java.util.Stack;

/**
 * 获取当前activity
 */
public class ActivityHelper {

    private static Stack<Activity> activitiesStack = new Stack<>();

    public static Activity getCurrentActivity() {
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            // currentActivityThread is static, so it is invoked with a null receiver.
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            // setAccessible lets reflection read the field whatever its access modifier; without
            // it get would throw IllegalAccessException.
            activitiesField.setAccessible(true);
            Collection activities = ((Map) activitiesField.get(activityThread)).values();
            // If several records are unpaused, the map's iteration order decides which one wins.
            for (Object activityRecord : activities) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Reached when every record is paused, when the map is empty, or after any caught
        // reflection failure.
        return null;
    }


}
