/*
 * Holds static helpers for the player. saveThumbnail decodes an image file, downsampled by file
 * size, and writes a JPEG into a folder on external storage. After a successful write,
 * scanMediaAndNotify has the media scanner index the file, then stores its path under a per-song
 * preference and sends a broadcast so listeners can refresh the cover. The remaining helpers
 * debounce clicks, format durations, compare lists by identity and colour the status bar.
 */
package app.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.fenvaro.musiclib.model.Music;
import com.fenvaro.musiclib.model.PreferenceUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class MusicUtils {
    /**
     * 压缩并保存封面缩略图。
     *
     * @param context
     * @param filePath
     * @param musicId
     */
    public static void saveThumbnail(Context context, String filePath, long musicId, String relPath, String action) {
        // relPath is appended straight after the storage root, so it needs its own leading slash.
        if (TextUtils.isEmpty(relPath)) relPath = "/musicPlay7";
        String thumbFolder = Environment.getExternalStorageDirectory().getPath() + relPath;
        File file = new File(thumbFolder);
        if (!file.exists()) {
            // mkdir creates only the last directory level, and its result is not checked; a failed
            // create surfaces as a write exception below.
            file.mkdir();
        }
        int inSampleSize;
        // Sizes here use 1000 bytes per KB; a missing file counts as 0 and keeps full resolution,
        // while a 350 KB file gives factor 2, decoding at half width and height.
        long fileSizeKB = getFileSizeKb(filePath);
        if (fileSizeKB < 100) {
            inSampleSize = 1;
        } else if (fileSizeKB < 500) {
            inSampleSize = 2;
        } else {
            inSampleSize = 4;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        String fileName = "thumbnail_" + System.currentTimeMillis() + ".jpg";
        String pathFile = file.getPath() + '/' + fileName;
        boolean saved = false;

        try {
            Logger.log("filePath=" + filePath);
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
            // If decoding fails this buffer stays empty, so an empty file is still written, but
            // saved stays false and no scan or broadcast follows.
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            if (bitmap != null) {
                Logger.log("compress开始");
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
            } else {
                Logger.log("bitmap==null");
            }
            FileOutputStream fos = new FileOutputStream(pathFile);
            try {
                fos.write(os.toByteArray());
                fos.flush();
            } finally {
                fos.close();
            }
            // True only when the image decoded and the write and close both finished without
            // throwing.
            saved = bitmap != null;
        } catch (Throwable e) {
            Logger.d("Utils#compressBitmap", "--异常##" + e.getMessage());
        } finally {
            // Runs only after a successful save, so the preference and broadcast point at a written thumbnail.
            if (saved) {
                scanMediaAndNotify(context, pathFile, musicId, pathFile,action);//更新收到广播后更新封面!
            }
        }

    }

    // 防止快速点击
    private static long lastClickTime = 0;
    private static final int MIN_CLICK_DELAY_TIME = 800;

    /**
     * The timestamp is updated even when a click is refused: with calls at 0, 500 and 1200 ms,
     * only the first passes, because each later gap is under 800 ms from the previous call.
     */
    public static boolean isClickAllowed() {
        boolean flag = false;
        long curTime = System.currentTimeMillis();
        if ((curTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            flag = true;
        }
        lastClickTime = curTime;
        return flag;
    }


    public static long getFileSizeKb(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return file.length() / 1000;
        }
        return 0;
    }

    /**
     * 歌曲时长
     *
     * @param milliseconds
     * @return
     */
    public static String formatMillis(int milliseconds) {
        int minutes;
        int sec;
        StringBuilder builder = new StringBuilder();
        // For 65000 ms this gives "1:05" and for 5000 ms "0:05"; minutes are never padded, so
        // 600000 ms gives "10:00".
        sec = (milliseconds / 1000);
        if (sec >= 60) {
            minutes = sec / 60;
            builder.append(minutes).append(":");
            sec = sec % 60;
        } else {
            builder.append("0:");
        }
        if (sec < 10) {
            builder.append("0");
        }
        builder.append(sec);
        return builder.toString();
    }

    /**
     * 比较两者音乐列表是否顺序一致
     *
     * @param musicList
     * @param newMusicList
     */
    public static boolean isSameMusicList(List<Music> musicList, List<Music> newMusicList) {
        // Either list being null counts as the same, and elements are compared by reference, so
        // equal but distinct Music objects make the lists differ.
        if (musicList == null || newMusicList == null) {
            return true;
        }
        if (musicList.size() != newMusicList.size()) {
            return false;
        }
        for (int i = 0; i < musicList.size(); i++) {
            if (musicList.get(i) != newMusicList.get(i)) {
                return false;
            }
        }
        return true;
    }

    public static void setStatusBarColorRes(Activity activity, int color) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // Here color is a resource id resolved through the resources, whereas
                // setStatusBarColor takes a colour value directly; failures are printed and
                // swallowed in both.
                window.setStatusBarColor(activity.getResources().getColor(color));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setStatusBarColor(Activity activity, int color) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新多媒体库
     *
     * @param path
     */
    public static void scanMediaAndNotify(final Context context, String path, final long musicId, final String filePath,final String action) {
        // Scanning is asynchronous: the preference write and broadcast happen in the completion
        // callback, after this method has returned.
        MediaScannerConnection.scanFile(context, new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String returnPath, Uri arg1) {
                        Logger.info("Utils", "onScanCompleted =" + returnPath + " filePath=" + filePath);

                        // The key is built from the song id, e.g. id 42 gives cover_thumbnail_42,
                        // and holds the thumbnail path passed in as filePath.
                        PreferenceUtils.putPreference(context, "cover_thumbnail_" + String.valueOf(musicId), filePath);
                        String action2="com.example.music.library.action.UPDATE_COVER";
                        // A null or empty action falls back to the built-in cover-update action.
                        if(!TextUtils.isEmpty(action)){
                            action2=action;
                        }
                        Logger.d("","##send broadcast "+action2);
                        Intent intent=new Intent(action2);
                        context.sendBroadcast(intent);
                    }
                });
    }
}
