package com.fenvaro.musiccutter.ringtone;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * File rules of the song cutter: the audio formats it can open.
 */
public class RingtoneFileUtils {
    private static final List<String> SUPPORTED_EXTENSIONS =
            Arrays.asList("mp3", "wav", "m4a", "aac", "amr", "3gp", "3gpp", "ogg");

    /** The text after the last dot of the file name, "" when there is none: "a/b.MP3" gives "MP3". */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static boolean isSupportedExtension(String path) {
        return SUPPORTED_EXTENSIONS.contains(getExtension(path).toLowerCase(Locale.ROOT));
    }
}
