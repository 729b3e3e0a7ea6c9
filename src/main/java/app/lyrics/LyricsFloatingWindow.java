/*
 * Runs one desktop lyrics overlay for the whole app. show removes any current overlay, then builds
 * a LyricsView2 and adds it to the WindowManager with top-centred, non-focusable layout params.
 * The view and its params are static, so every instance works on the same overlay; only the
 * windowManager reference is per instance. setLocked, setY and getY change or read those shared
 * params and push changes with updateViewLayout. hide removes the view and clears both statics,
 * and each method does nothing, or returns 0 or false, while no view is shown.
 */
package app.lyrics;

import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

import com.fenvaro.musiclib.model.Music;
import com.fenvaro.musiclib.model.PreferenceUtils;
import com.fenvaro.musiclib.view.LyricsView2;

import app.media.Logger;

public class LyricsFloatingWindow {
    /**
     * Created only inside show and set back to null together with lyricsView, so it is non-null
     * exactly while an overlay is attached.
     */
    private static WindowManager.LayoutParams layoutParams = null;
    private static LyricsView2 lyricsView; // 歌词视图
    private WindowManager windowManager; // 窗口管理器

    /**
     * Caches the service on first use; the other methods assign the same field directly instead of
     * calling this.
     */
    private WindowManager getWindowManager(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    /**
     * 显示桌面歌词，此方法会先隐藏然后重新创建
     *
     * @param context
     * @param music
     * @param player  媒体播放器
     * @param keyTime
     */
    public void show(Application context, Music music, MediaPlayer player, String keyTime) {
        // Because hide clears both statics first, the null checks below always pass and each call
        // builds a fresh view and fresh params.
        hide(context);
        WindowManager mgr = getWindowManager(context);
        int width = mgr.getDefaultDisplay().getWidth();
        // Only the height is used, to derive the default vertical offset.
        int height = mgr.getDefaultDisplay().getHeight();

        if (lyricsView == null) {
            lyricsView = new LyricsView2(context, music, player, keyTime);
            if (layoutParams == null) {
                layoutParams = new WindowManager.LayoutParams();
                if (Build.VERSION.SDK_INT >= 26) {
                    layoutParams.type = 2038;//8.0新特性
                } else {
                    layoutParams.type = 2003;//系统顶级窗口
                }
                layoutParams.format = 1;
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;//水平居中，位于顶部
                //初始状态不需要焦点，不需要可以触摸的窗口
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                layoutParams.width =   WindowManager.LayoutParams.MATCH_PARENT;

                layoutParams.height =   WindowManager.LayoutParams.WRAP_CONTENT;

                // The stored offset must be an Integer or the cast throws; with no stored value a
                // 1920-pixel-high display starts the lyrics at y = 640.
                layoutParams.y = (Integer) PreferenceUtils.getPreference(context, "key_desktop_lyrics_y", height / 3);


            }
            lyricsView.setLayoutParams(layoutParams);
            // A failure here is logged and both statics are cleared, so isShowing returns false.
            try {
                mgr.addView(lyricsView, layoutParams);
            } catch (Throwable throwable) {
                Logger.d("", "Error##" + throwable.getMessage());
                lyricsView = null;
                layoutParams = null;
            }

        }
    }

    /**
     * 悬浮窗是否正在展示
     *
     * @return
     */
    public boolean isShowing() {
        // Reflects the shared static view, so any instance answers the same way.
        return lyricsView != null;
    }

    /**
     * Locking only ORs flags onto the current set, keeping not-focusable; unlocking overwrites the
     * whole set with the initial pair, dropping any other flag added meanwhile.
     */
    public void setLocked(Context context, boolean isLocked) {
        if (lyricsView != null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (isLocked) {
                //锁住的时候
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                // Not-touchable makes the overlay ignore touches, so taps on the lyrics fall
                // through to the window below.
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
            } else {
                //初始状态
                layoutParams.flags =
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |//不需要焦点
                                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;//非触摸模态
            }
            lyricsView.setLayoutParams(layoutParams);
            // Flags on the params take effect on the attached window only through this call.
            windowManager.updateViewLayout(lyricsView, layoutParams);
        }
    }

    /**
     * 获得歌词所在的Y轴位置
     *
     * @param context
     * @return
     */
    public int getY(Context context) {
        if (lyricsView != null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Returns the in-memory offset; 0 when hidden is also a legal offset, so isShowing is
            // the way to tell them apart.
            return layoutParams.y;
        }
        return 0;
    }

    /**
     * 设置Y轴位置
     *
     * @param context
     * @param oldValue
     * @param newValue
     */
    public void setY(Context context, int oldValue, int newValue) {
        if (lyricsView != null) {
            if (windowManager == null) {
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            }

            // Only newValue is applied, and only to the live params, not to the stored preference
            // that show reads.
            layoutParams.y = newValue;
            windowManager.updateViewLayout(lyricsView, layoutParams);
        }
    }

    /**
     * 隐藏悬浮窗
     *
     * @param context
     */
    public void hide(Context context) {
        if (lyricsView != null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // The view must be removed before the references are dropped, or the window would stay
            // attached with nothing pointing at it; clearing the params makes the next show
            // re-read the stored offset.
            windowManager.removeView(lyricsView);
            lyricsView = null;
            layoutParams = null;
        }
    }

    /**
     * 更新歌曲
     *
     * @param music
     * @param player
     */
    public void updateMusic(Music music, MediaPlayer player) {
        if (lyricsView != null) {
            // Hands the new song and player to the live view; with no overlay the update is
            // dropped and a later show needs its own Music.
            lyricsView.setMusic(music, player);
        }
    }
}
