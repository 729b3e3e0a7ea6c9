/*
 * Shows a BoostVolumeView as a small window near the top of the screen when a volume key is
 * pressed, and removes it three seconds after the last activity. adjustVolume reads the music
 * stream level, steps it by one within range and passes it to show. show adds the view on first
 * use and hands it the new level, which the view's seek bar then applies to the stream. Each show,
 * and each change inside the view, restarts a delayed message 101, and handling that message calls
 * dismiss. dismiss tears down the window and clears the shared instance, so the next key press
 * starts from a new object.
 */
package com.pelnotra.bassbooster.boot;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;

public class VolumeOverlay
{
    private static VolumeOverlay instance;
    private Context context;
    private BoostVolumeView overlayView;
    private WindowManager windowManager;
    private AudioManager audioManager;
    private WindowManager.LayoutParams layoutParams;

    /**
     * Created without an explicit looper, so it runs on the looper of the thread that constructs
     * the overlay.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 101:
                    dismiss();
                    break;
            }
        }
    };

    /**
     * Returns the current overlay, creating one when none exists. After dismiss this yields a new
     * object.
     */
    public static VolumeOverlay getInstance()
    {
        if (instance == null)
        {
            synchronized (VolumeOverlay.class)
            {
                instance = new VolumeOverlay();
            }
        }

        return instance;
    }

    // return handled or unhandled
    public int adjustVolume(Context context, int keyCode)
    {
        // Returns 0 when no context or audio manager is available, 1 when the overlay window is
        // showing, and 2 when the key is not a volume key or the window could not be added.
        if (context == null) return 0;

        if (audioManager == null)
        {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioManager == null) return 0;

        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            {
                // Clamped to the stream maximum: at 15 of 15 the step gives 16, which is set back
                // to 15, so the overlay still appears but the level is unchanged.
                volume += 1;
                if (volume > maxVolume) {
                    volume = maxVolume;
                }
                show(context, volume);
                return overlayView != null ? 1 : 2;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            {
                // Clamped at zero: from 0 the step gives -1, which becomes 0.
                volume -= 1;
                if (volume <= 0) {
                    volume = 0;
                }
                show(context, volume);
                return overlayView != null ? 1 : 2;
            }
        }

        return 2;
    }

    public void show(Context context, int volume)
    {
        this.context = context;
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        // Used only for the vertical offset: a display 1920 pixels high places the panel 384
        // pixels down.
        int height = windowManager.getDefaultDisplay().getHeight();

        if (overlayView == null)
        {
            // The new view reads the stream volume and boost settings in its constructor.
            overlayView = new BoostVolumeView(context);

            if (layoutParams == null) {
                layoutParams = new WindowManager.LayoutParams();
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
                layoutParams.format = PixelFormat.RGBA_8888;

                layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                // Not focusable, so key events keep going to the window underneath. Not
                // touch-modal, so touches outside the panel pass through.
                int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                layoutParams.flags = flags;

                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

                layoutParams.y = height / 5;
            }

            overlayView.setLayoutParams(layoutParams);

            try
            {
                // A failed add drops the view, so the next call tries to add a new one.
                windowManager.addView(overlayView, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
                overlayView = null;
                return;
            }
        }

        // Setting a different level makes the view's seek bar write it to the stream.
        overlayView.setVolume(volume);
        // The listener is replaced on every call so that interaction inside the panel restarts the
        // dismiss timer.
        overlayView.setOnBoostVolumeChangeListener(new BoostVolumeView.VolumeChangeListener() {
            @Override
            public void onVolumeChanged() {
                handler.removeMessages(101);
                handler.sendEmptyMessageDelayed(101, 3000);
            }
        });

        // Cancelling before posting keeps one pending dismissal, three seconds after the latest
        // key press.
        handler.removeMessages(101);
        handler.sendEmptyMessageDelayed(101, 3000);

    }

    /**
     * Removes the window if one was added, and resets all cached state in finally even when
     * removal throws. Clearing layoutParams means they are rebuilt next time with the display
     * height at that moment.
     */
    public void dismiss()
    {
        try
        {
            if (overlayView != null && context != null) {
                if (windowManager == null) {
                    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                }
                windowManager.removeViewImmediate(overlayView);
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
        finally {
            overlayView = null;
            layoutParams = null;
            windowManager = null;
            // Clearing the shared instance makes the next getInstance call build a new overlay.
            instance = null;
        }
    }
}
