/*
 * Static wrappers over android.util.Log, many of them aliases of one another, so call sites under
 * different names reach the same output. Methods that take a tag pass it straight through; the
 * others use TAG. Each name maps to one priority: d, debug, log, logMessage and logWithTag log at
 * debug; trace and verbose at verbose; info and logInfo at info; warn at warning; and e, error,
 * logError and logException at error.
 */
package app.media;

import android.util.Log;

/**
 * The app's one logger: every logging name in the code (LogUtils, DebugLog, EqLogger,
 * WidgetLogger) is this class. Calls without a tag log under {@link #TAG}.
 */
public class Logger {
    public static final String TAG = "MusicPlayer";

    /**
     * The constructor is protected rather than private so that EqLogger and DebugLog can extend
     * this class. No instance is needed, since every method is static.
     */
    protected Logger() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logMessage(String msg) {
        Log.d(TAG, msg);
    }

    public static void logWithTag(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void trace(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void verbose(String msg) {
        Log.v(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logException(String msg) {
        Log.e(TAG, msg);
    }
}
