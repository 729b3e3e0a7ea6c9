/*
 * Hosts the equalizer screen. onCreate inflates the layout, places an EqualizerFragment in the
 * nav_eq_fragment container, styles the window and registers a receiver for the
 * track-metadata-changed broadcast. That receiver and onResume both drive the marquee view from
 * MusicPlayer's playing state, and onKeyDown lets VolumeOverlay handle keys first. Teardown is
 * split: onPause releases the equalizer only when the activity is finishing, and onDestroy
 * dismisses the overlay, unregisters the receiver and releases the marquee manager.
 */
package com.pelnotra.bassbooster.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentTransaction;

import com.fenvaro.marquee.MarqueeConfig;
import com.fenvaro.marquee.MarqueeManager;
import com.fenvaro.marquee.MarqueeSweepGradientView;
import com.fenvaro.marquee.MarqueeUtils;
import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.MusicService;
import com.pelnotra.bassbooster.boot.VolumeOverlay;
import com.pelnotra.bassbooster.fragments.equalizer.EqualizerFragment;
import com.pelnotra.bassbooster.utils.ActivityHelper2;
import com.pelnotra.bassbooster.utils.AppContext;
import com.pelnotra.bassbooster.utils.LogUtils;

import me.yokeyword.fragmentation.SupportActivity;

import podmusic.player.equalizer.bassbooster.R;

public class EQActivity extends SupportActivity {
    private EqualizerFragment equalizerFragment;
    private MarqueeSweepGradientView marqueeView;
    private EqMetaChangedReceiver receiver;

    /**
     * It is an inner class so it can reach marqueeView. It refreshes the marquee only when the
     * view exists and MusicService.instance is set, so broadcasts that arrive while there is no
     * service instance are ignored.
     */
    private class EqMetaChangedReceiver extends BroadcastReceiver {
        private EqMetaChangedReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if ("com.naman14.timber.metachanged777".equals(action) && EQActivity.this.marqueeView != null && MusicService.instance != null) {
                    MarqueeUtils.updateMarquee(EQActivity.this, EQActivity.this.marqueeView, MusicPlayer.isPlaying());
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before setContentView, so the marquee is configured before the layout that
        // contains the marquee view is inflated.
        MarqueeConfig.init(this, true);
        setContentView(R.layout.activity_eq);
        // setupFragment looks up marqueeView, so it must run after setContentView. If the view is
        // not found, the marquee updates stop, because each of them checks for null.
        setupFragment();
        ActivityHelper2.setupWindowStyle(this, true);
        AppContext.get().getColor(R.color.navigation_bg);
        AppContext.get().getColor(R.color.seekbar_seekeq);
        registerMetaReceiver();
    }

    private void registerMetaReceiver() {
        this.receiver = new EqMetaChangedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.naman14.timber.metachanged777");
        registerReceiver(this.receiver, filter);
    }

    private void setupFragment() {
        this.marqueeView = (MarqueeSweepGradientView) findViewById(R.id.ae_marquee_view);
        try {
            this.equalizerFragment = EqualizerFragment.newInstance();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.nav_eq_fragment, this.equalizerFragment);
            // commitAllowingStateLoss lets the transaction go through even after the activity
            // state has been saved, at the price of the transaction possibly being lost if that
            // state is restored.
            transaction.commitAllowingStateLoss();
        } catch (Throwable th) {
            LogUtils.d("", "Error##" + th.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All three teardown steps share one try block, so if dismiss throws, the receiver is not
        // unregistered and the marquee is not released.
        try {
            VolumeOverlay.getInstance().dismiss();
            unregisterReceiver(this.receiver);
            MarqueeManager.release();
        } catch (Throwable e) {
            LogUtils.d(getClass().getSimpleName(), "--异常##" + e.getMessage());
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // adjustVolume's result decides what happens: 0 returns false so the key is not consumed
        // here, 1 returns true to consume it, and any other value falls through to the default
        // handling.
        int volKeyCode = VolumeOverlay.getInstance().adjustVolume(this, keyCode);
        if (volKeyCode == 0) {
            return false;
        }
        if (volKeyCode == 1) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // releaseEq runs only when the activity is really leaving, so a pause for another screen
        // or for the background does not release the equalizer.
        if (isFinishing()) {
            EqualizerFragment equalizerFragment = this.equalizerFragment;
            if (equalizerFragment != null) {
                equalizerFragment.releaseEq();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.marqueeView != null) {
            MarqueeUtils.startMarquee(this, this.marqueeView, MusicPlayer.isPlaying());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
