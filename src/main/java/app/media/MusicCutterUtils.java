/*
 * Formats a count of seconds as zero-padded minutes and seconds, and starts with debugging
 * switched off.
 */
package app.media;

import android.os.Environment;

public class MusicCutterUtils {
    public static boolean isDebugEnabled;

    static {
        Environment.getExternalStorageDirectory().getAbsolutePath();
        isDebugEnabled = false;
        String defaultRingtoneDir = Environment.getExternalStorageDirectory().getPath() + "/Music Cutter/";
    }

    /**
     * 将秒数转换为00:00.
     *
     * @param time 时长（秒）
     */
    public static String formatDuration(int time) {
        StringBuilder totalOut = new StringBuilder();
        // Minutes are not capped at 59: 125 gives "02:05" and 6000 gives "100:00".
        String minutes = (time / 60) < 10 ? "0" + (time / 60) : (time / 60) + "";
        String seconds = (time % 60) < 10 ? "0" + (time % 60) : (time % 60) + "";

        totalOut.append(minutes)
                .append(":")
                .append(seconds);

        return totalOut.toString();
    }


}
