/*
 * Shows the music stream volume on a seek bar scaled to 0–100 next to a boost check box, and hides
 * itself three seconds after the last interaction. Construction inflates boost_view, binds the
 * controls, then reads the current and maximum stream volume and captures MusicService.instance
 * once. Releasing the seek bar writes the scaled level back to the stream, clears the check box
 * below maximum and passes the level to the reporter held by ReporterHolder. While the audio
 * manager and service are present, the check box stays checked only when the stored volume is at
 * maximum. The seek-bar handler, and the check-box handler once it passes its early return,
 * restart one shared hide timer on a main-looper handler.
 */
package com.pelnotra.bassbooster.boot;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.pelnotra.bassbooster.MusicService;
import com.pelnotra.bassbooster.utils.AppContext;
import com.pelnotra.bassbooster.utils.LogUtils;

import java.lang.ref.WeakReference;

import podmusic.player.equalizer.bassbooster.R;

public class BoostView extends LinearLayout
{

    private LinearLayout volumeLayout;

    private SeekBar seekBar;
    private AudioManager audioManager;
    private int maxVolume;
    private int volume;

    private CheckBox checkBox;
    private WeakHandler hideHandler;
    private HideRunnable hideRunnable;
    private Context context;

    public int backgroundColor;
    public int tintColor;
    private int seekColor;
    private int navigationColor;

    private MusicService musicService;

    public BoostView(Context context)
    {
        this(context, null);
    }

    public BoostView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public BoostView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.boost_view, this, true);

        this.context = context;

        // bindViews must run first, because initState writes to the seek bar and layout that it
        // looks up.
        bindViews();
        initState();
    }

    private void initState()
    {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Maps the stream level to the 0–100 progress scale with integer division: volume 7 of a
        // maximum of 15 gives 700 / 15 = 46.
        seekBar.setProgress(volume * 100 / maxVolume);

        // Read only once. If the service is not running yet, the seek-bar release skips its volume
        // work and the check-box handler returns at once for this view's whole lifetime.
        musicService = MusicService.instance;

        // Both hold the view only weakly, so a pending hide post does not keep a detached view
        // alive.
        hideHandler = new WeakHandler(this);
        hideRunnable = new HideRunnable(this);

        if (backgroundColor != 0)
        {
            volumeLayout.setBackgroundColor(backgroundColor);
        }

        if (tintColor != 0)
        {
            seekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP));
            seekBar.getThumb().setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP));
        }
    }

    private void bindViews()
    {
        volumeLayout = (LinearLayout) findViewById(R.id.ll_volume);

        seekBar = (SeekBar) findViewById(R.id.floating_seek_bar);
        // seekBarListener and checkedListener are field initializers. These run right after the
        // superclass constructor, so both are already set when the constructor body reaches this
        // point.
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        checkBox = (CheckBox) findViewById(R.id.cb_floating_boost);
        checkBox.setOnCheckedChangeListener(checkedListener);

        // These colors are read from the application context and are only passed on to the
        // reporter.
        navigationColor = AppContext.getContext().getColor(R.color.navigation_bg);
        seekColor = AppContext.getContext().getColor(R.color.seekbar_seekeq);

    }

    /**
     * Hides the view and clears every pending post, so no hide runnable fires after the view has
     * left the window.
     */
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        if (hideHandler != null) {
            setVisibility(GONE);
            hideHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Runs on the main looper and is used only to post and cancel the hide runnable. It keeps just
     * a weak reference to the view.
     */
    private static class WeakHandler extends Handler
    {
        private WeakReference viewRef;
        public WeakHandler(BoostView view)
        {
            super(Looper.getMainLooper());
            this.viewRef = new WeakReference(view);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            BoostView view = (BoostView) viewRef.get();
        }
    }

    /**
     * When the timer fires, hides the view and drops any other queued copies of itself. Does
     * nothing if the view has already been collected.
     */
    private static final class HideRunnable implements Runnable
    {
        private WeakReference viewRef;

        public HideRunnable(BoostView view)
        {
            super();
            this.viewRef = new WeakReference(view);
        }

        @Override
        public void run()
        {
            BoostView view = (BoostView) viewRef.get();
            if (view != null)
            {
                view.setVisibility(GONE);
                if (view.hideHandler != null)
                {
                    LogUtils.log("BoostView", "nsc UpdateTime =");
                    view.hideHandler.removeCallbacks(view.hideRunnable);
                }
            }
        }
    }

    /**
     * Only lifting the thumb acts, so dragging changes nothing until the user lets go.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            try {
                if (audioManager != null && musicService != null) {
                    // Converts progress back to a stream level with truncating division: progress
                    // 46 with a maximum of 15 gives 690 / 100 = 6.
                    volume = seekBar.getProgress() * maxVolume / 100;
                    // Flags 0 sets the level without showing the system volume UI. The new level
                    // is also kept in volume, which the check-box handler reads.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                    // Below maximum the boost cannot hold, so the check box is cleared.
                    if (volume < maxVolume) {
                        checkBox.setChecked(false);
                    }

                    //report volume
                    if (ReporterHolder.getInstance().reporter != null) {
                        // Passes the caller's class simple name as the referrer, along with the
                        // two colors read in bindViews.
                        ReporterHolder.getInstance().reporter.reportVolume(context,
                                context.getClass().getSimpleName(), volume,
                                navigationColor, seekColor);
                    }
                }

            } catch (Throwable e) {
                // Any failure in writing the volume or reporting is logged and swallowed, so the
                // hide timer below still restarts.
                LogUtils.d("","Error##"+e.getMessage());
            }
            // Removing before posting keeps a single pending hide, so the view disappears three
            // seconds after the latest release rather than the first.
            if (hideHandler != null)
            {
                hideHandler.removeCallbacks(hideRunnable);
                hideHandler.postDelayed(hideRunnable, 3000);
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

        }
    };

    /**
     * Calling setChecked inside this listener fires it again only when the state actually changes,
     * and the nested call then takes the unchecked branch.
     */
    CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (audioManager == null || musicService == null)
                return;
            // volume holds the level from construction or from the last seek-bar release, not a
            // live reading. A volume changed elsewhere is not seen here.
            if (b && volume >= maxVolume)
            {
                checkBox.setChecked(true);
                Toast.makeText(context, context.getString(R.string.sound_enhanced), Toast.LENGTH_SHORT).show();
            }
            else if (b && volume < maxVolume)
            {
                // Checking below maximum is refused: the box is reverted and a failure toast is
                // shown.
                checkBox.setChecked(false);
                Toast.makeText(context, context.getString(R.string.boost_fail), Toast.LENGTH_SHORT).show();
            }
            else if (!b) {
                checkBox.setChecked(false);
            }

            // Restarts the same three-second hide timer that the seek bar uses.
            if (hideHandler != null)
            {
                hideHandler.removeCallbacks(hideRunnable);
                hideHandler.postDelayed(hideRunnable, 3000);
            }
        }

    };

}
