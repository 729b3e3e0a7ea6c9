/*
 * Builds a panel with three controls: a volume seek bar tied directly to the music stream, a boost
 * seek bar from 0 to 100 percent, and a button that switches loudness on and off through
 * MusicService.instance. Construction inflates boost_volume_view, looks up the views, and loads
 * the current stream volume, the stored boost level and the app-wide boost flag. Only then does it
 * attach listeners, so loading writes nothing back. Every volume or boost change and every button
 * press calls the optional VolumeChangeListener, which lets a host learn of activity. setVolume
 * drives the volume bar from outside and, through the bar's listener, the stream itself.
 */
package com.pelnotra.bassbooster.boot;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.MusicService;
import com.pelnotra.bassbooster.utils.AppContext;
import com.pelnotra.bassbooster.utils.PreferenceStore;

import podmusic.player.equalizer.bassbooster.R;

public class BoostVolumeView extends LinearLayout {

    private Context context;
    private LinearLayout container;
    private SeekBar volumeSeekBar;
    private SeekBar boostSeekBar;
    private TextView volumeText;
    private TextView boostText;
    private RelativeLayout boostLayout;
    private ImageView boostButton;
    private int inactiveColor, activeColor, bgColor;

    private AudioManager audioManager;

    private VolumeChangeListener volumeChangeListener;

    /**
     * A single callback fired after any change on the panel. VolumeOverlay uses it to postpone
     * dismissal.
     */
    public interface VolumeChangeListener {
        public void onVolumeChanged();
    }

    public BoostVolumeView(Context context) {
        this(context, null);
    }


    public BoostVolumeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BoostVolumeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.boost_volume_view, this, true);

        container = (LinearLayout) findViewById(R.id.ll_volume);
        volumeSeekBar = (SeekBar) findViewById(R.id.volume_seek_bar);
        boostSeekBar = (SeekBar) findViewById(R.id.boost_seek_bar);

        volumeText = (TextView) findViewById(R.id.tv_volume);
        boostText = (TextView) findViewById(R.id.tv_boost);
        boostLayout = (RelativeLayout) findViewById(R.id.boost_layout);
        boostButton = (ImageView) findViewById(R.id.iv_boost_btn);

        // refreshState must run before bindListeners. Otherwise the progress it sets would reach
        // the listeners and write the stream volume and loudness back.
        refreshState();
        bindListeners();
    }

    private void refreshState() {
        // These colors come from the application context. The active and inactive tints are reused
        // by both seek bars.
        bgColor = AppContext.getContext().getColor(R.color.navigation_bg);
        activeColor = AppContext.getContext().getColor(R.color.seekbar_seekeq);
        AppContext.getContext().getColor(R.color.white);
        inactiveColor = AppContext.getContext().getColor(R.color.timecode);

        container.setBackgroundColor(bgColor);

        // Volume level
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Progress here is the raw stream index, not a percentage. It is set while the max is
        // still the default 100, then the max is narrowed to the stream maximum, which keeps any
        // progress up to that maximum.
        volumeSeekBar.setProgress(volume);
        volumeSeekBar.setMax(maxVolume);

        // seekbar color filter
        if (volume > 0)
        {
            volumeSeekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(
                    activeColor, PorterDuff.Mode.SRC_ATOP));
        }
        else
        {
            volumeSeekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(
                    inactiveColor, PorterDuff.Mode.SRC_ATOP));
        }
        volumeText.setText(String.valueOf(volume));

        // Boost level
        int boostLevel = (int) PreferenceStore.getPreference(context, "VolumeBoost.boost_level", 10);
        if (boostLevel>100)
        {
            boostLevel = 100;
            PreferenceStore.putPreference(context, "VolumeBoost.boost_level", 100);
        }
        boostSeekBar.setProgress(boostLevel);
        boostSeekBar.setMax(100);

        // On API levels below KitKat the whole boost row is hidden and the button state is never
        // set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            boostLayout.setVisibility(VISIBLE);
            // The button and bar start from the app-wide flag, not from the service.
            setBoostEnable(MusicPlayerApp.getInstance().boostEnabled);
        }
        else {
            boostLayout.setVisibility(GONE);
        }

        boostText.setText(boostLevel + "%");

    }

    private void bindListeners() {
        // Turning boost off always updates the button, while turning it on updates it only when
        // openLoudness(true) reports success. With no running service nothing changes, but the
        // listener is still notified.
        boostButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MusicService.instance != null) {
                    if (MusicPlayerApp.getInstance().boostEnabled) {
                        MusicService.instance.openLoudness(false);
                        setBoostEnable(false);
                    }
                    else {
                        if (MusicService.instance.openLoudness(true)) {
                            setBoostEnable(true);
                        }
                    }

                }
                if (volumeChangeListener != null) {
                    volumeChangeListener.onVolumeChanged();
                }
            }
        });

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fetched again only if it is missing.
                if (audioManager == null) {
                    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                }
                // Runs on every progress change, whether from the user or from setVolume, so this
                // bar is the path by which the stream volume gets set. Flags 0 suppresses the
                // system volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);

                // seekbar color filter
                if (progress > 0)
                {
                    volumeSeekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(
                            activeColor, PorterDuff.Mode.SRC_ATOP));
                }
                else
                {
                    volumeSeekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(
                            inactiveColor, PorterDuff.Mode.SRC_ATOP));
                }
                volumeText.setText(String.valueOf(progress));

                if (volumeChangeListener != null) {
                    volumeChangeListener.onVolumeChanged();
                }
            }
        });

        boostSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The level is saved only on release, while the service gets every intermediate
                // value below.
                PreferenceStore.putPreference(context, "VolumeBoost.boost_level", seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (MusicService.instance != null) {
                    // Progress from 0 to 100 goes straight to setLoud on each change, even while
                    // dragging.
                    MusicService.instance.setLoud(progress);
                }
                boostText.setText(progress + "%");

                if (volumeChangeListener != null) {
                    volumeChangeListener.onVolumeChanged();
                }
            }
        });
    }

    /**
     * Keeps the button image, the bar's enabled state and the bar's tint in step. A disabled bar
     * ignores user drags.
     */
    private void setBoostEnable(boolean boostEnable) {
        if (boostEnable) {
            boostButton.setImageResource(R.drawable.eq_button06_on);
            boostSeekBar.setEnabled(true);
            boostSeekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(
                    activeColor, PorterDuff.Mode.SRC_ATOP));
        } else {
            boostButton.setImageResource(R.drawable.eq_button06);
            boostSeekBar.setEnabled(false);
            boostSeekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(
                    inactiveColor, PorterDuff.Mode.SRC_ATOP));
        }
    }

    /**
     * Replaces any earlier listener; passing null turns notifications off.
     */
    public void setOnBoostVolumeChangeListener(VolumeChangeListener volumeChangeListener) {
        this.volumeChangeListener = volumeChangeListener;
    }

    public void setVolume(int volume) {
        // setProgress notifies the volume listener only when the value differs. Passing the
        // current level leaves the stream untouched, while a new level sets it.
        volumeSeekBar.setProgress(volume);
        volumeText.setText(String.valueOf(volume));
    }
}
