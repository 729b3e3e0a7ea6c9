/*
 * Turns LRC-style lyric files into LyricLine lists and keeps a cache of .lrb copies per audio id.
 * readLyrics splits each "[mm:ss.xx]text" line and passes the tag to parseTime for milliseconds.
 * findCachedFile looks for an existing .lrb whose path contains the id. cacheLyric copies a lyric
 * file into the cache through copyFile and stores the destination in resultPath, which callers
 * read with getResultPath after the call. The cache folder is the app's external files dir plus
 * "/lrc/" on Android Q and later, and LyricLoader.lrcDir before that.
 */
package com.fenvaro.musiclib.lyric.file;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import app.media.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LyricFileManager {
    /**
     * Destination chosen by the last cacheLyric call, null until a branch assigns it. It is set
     * before the copy runs, so it names the intended file whether or not copyFile succeeded.
     */
    public String resultPath;

    public List<LyricLine> readLyrics(String lyricFilePath) throws IOException {
        File lyricFile = new File(lyricFilePath);
        String eachLine;
        List<LyricLine> lyrics = new ArrayList<>();
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(lyricFile), "UTF-8"))) {
            while ((eachLine = bufferedReader.readLine()) != null) {
                if ("".equals(eachLine.trim())) {
                    continue;
                }
                // Removing "[" and turning "]" into "@" makes "[01:02.50]Hello" into
                // "01:02.50@Hello", so the split yields the tag and then the text.
                eachLine = eachLine.replace("[", "");
                eachLine = eachLine.replace("]", "@");
                String eachLineArr[] = eachLine.split("@");
                // A line with only a tag splits into one element, because split drops trailing
                // empty strings, and is skipped. A tag that is not a time, such as "ar:Name",
                // still enters with time 0 because parseTime fails on it.
                if (eachLineArr.length > 1)
                    lyrics.add(new LyricLine(eachLineArr[0], parseTime(eachLineArr[0]), eachLineArr[1]));
            }
        }
        return lyrics;
    }

    public int parseTime(String time) {
        // Both separators become "@", so "01:02.50" splits into 01, 02 and 50 and gives
        // (1*60+2)*1000+50*10 = 62500 ms; the third part is read as hundredths.
        time = time.replace(":", ".");
        time = time.replace(".", "@");
        String timeArr[] = time.split("@");
        int minute, second, millisecond;
        try {
            minute = Integer.parseInt(timeArr[0]);
            second = Integer.parseInt(timeArr[1]);
            millisecond = Integer.parseInt(timeArr[2]);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return (minute * 60 + second) * 1000 + millisecond * 10;
    }

    /**
     * Copies text line by line with the platform default charset and line separator. Every failure
     * is only logged, so callers get no signal that des was not written.
     */
    public void copyFile(File src, File des) {
        try {
            Logger.debug("go to this..");
            try (BufferedReader inbr = new BufferedReader(new FileReader(src));
                 PrintWriter outbr = new PrintWriter(des)) {
                String str;
                while ((str = inbr.readLine()) != null) {
                    outbr.println(str);
                }
            }
        } catch (FileNotFoundException ex) {
            Logger.error("Error##" + ex.getMessage());
            //系统找不 到指定的文件。
        } catch (IOException e) {
            Logger.error("Error##" + e.getMessage());
        } catch (Throwable e) {
            Logger.error("Error##" + e.getMessage());
        }
    }

    /**
     * Returns the absolute path of the first .lrb file in the cache folder whose path contains
     * audioId, matched exactly or ignoring case, or null when nothing matches.
     */
    public String findCachedFile(Context context, String audioId) {
        if (context == null) return null;
        String path = LyricLoader.lrcDir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File extrDir = context.getExternalFilesDir(null);
            if (extrDir != null) {
                path = extrDir.getAbsolutePath() + "/lrc/";
            }
        }
        String lrcLrb = null;
        try {
            File dir = new File(path);
            // A missing folder is created and treated as an empty cache.
            if (!dir.exists()) {
                dir.mkdirs();
                return null;
            }
            File[] files = dir.listFiles();
            if (files == null) return null;
            if (files.length <= 0) return null;
            for (File f : files) {
                if (!(f.isFile() && (f.getAbsolutePath().endsWith(".lrb") || f.getAbsolutePath().toLowerCase(Locale.US).endsWith(".lrb"))))
                    continue;
                if (f.getAbsolutePath().contains(audioId) || f.getAbsolutePath().toLowerCase(Locale.US).contains(audioId.toLowerCase(Locale.US))) {
                    lrcLrb = f.getAbsolutePath();
                    break;
                }
            }
        } catch (Exception e) {
        }
        return lrcLrb;
    }

    /**
     * Copies the lyric for audioUUid into the cache as originName + ".lrb" and stores that
     * destination in resultPath. On Android Q and later, when originName equals audioUUid, nothing
     * is copied and resultPath names the extensionless file mdir + audioUUid.
     */
    public void cacheLyric(Context context, String audioUUid, boolean updateName, String originName) {
        if (context == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File extrDir = context.getExternalFilesDir(null);
            if (extrDir == null) return;
            String mdir = extrDir.getAbsolutePath() + "/lrc/";
            File lrbFile = new File(mdir + audioUUid);
            if (originName != null && originName.equals(audioUUid)) {
                resultPath = lrbFile.getAbsolutePath();
                return;
            }
            File des = new File(mdir + originName + ".lrb");
            if (!des.exists()) {
                if (!updateName) {
                    resultPath = des.getAbsolutePath();
                    copyFile(lrbFile, des);
                } else {
                    File desFile = new File(mdir + originName + ".lrb");
                    resultPath = desFile.getAbsolutePath();
                    copyFile(lrbFile, desFile);
                }
            } else {
                String NewName = mdir + originName + ".lrb";
                Logger.debug("NewName=" + NewName + " targetFileName");
                File desFile = new File(NewName);
                resultPath = desFile.getAbsolutePath();
                if (!NewName.equals(lrbFile.getAbsolutePath()))
                    copyFile(lrbFile, desFile);
            }
        } else {
            Cursor cursor = null;
            try {
                String columns[] = new String[]{"_id", "_data", "_size"};
                // Before Q, the MediaStore files table is searched for indexed paths ending in
                // .lrc.
                cursor = context.getContentResolver().query(Uri.parse("content://media/external/file"), columns,
                        "_data like ?", new String[]{"%.lrc"}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int ttl = cursor.getColumnIndex("_data");
                    do {
                        String path = cursor.getString(ttl);
                        File f = new File(path);
                        if (!(f.isFile() && f.getAbsolutePath().endsWith(".lrc"))) continue;
                        if (!(f.getName().toLowerCase(Locale.US).contains(audioUUid) ||
                                f.getName().contains(audioUUid)
                        )) continue;
                        File lrbFile = new File(LyricLoader.lrcDir + audioUUid + ".lrb");
                        // With updateName, the first match is copied to originName.lrb and the
                        // scan stops. Otherwise the match goes to audioUUid.lrb and scanning
                        // continues, so a later match deletes that copy and writes originName.lrb,
                        // leaving resultPath on the last match.
                        if (!lrbFile.exists()) {
                            if (updateName) {
                                File desFile = new File(LyricLoader.lrcDir + originName + ".lrb");
                                resultPath = desFile.getAbsolutePath();
                                copyFile(f, desFile);
                                break;
                            } else {
                                resultPath = lrbFile.getAbsolutePath();
                                copyFile(f, lrbFile);
                            }
                        } else {
                            lrbFile.delete();
                            File desFile = new File(LyricLoader.lrcDir + originName + ".lrb");
                            resultPath = desFile.getAbsolutePath();
                            copyFile(f, desFile);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
            } finally {
                // The cursor is closed even when the query or a copy throws; those exceptions are
                // otherwise ignored.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    public String getResultPath() {
        return resultPath;
    }
}
