/*
 * Hosts the settings screen. onCreate inflates the layout, finds the marquee view and the toolbar,
 * makes the toolbar the action bar with an up button that finishes the activity, places a
 * SettingPrefeFragment and registers a receiver for the track-metadata-changed broadcast. The
 * marquee is started on resume and refreshed by the receiver from the player's playing state, and
 * onKeyDown lets VolumeOverlay handle keys first. onDestroy dismisses the overlay, releases the
 * marquee and unregisters the receiver.
 */
package com.pelnotra.bassbooster.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.fenvaro.marquee.MarqueeConfig;
import com.fenvaro.marquee.MarqueeManager;
import com.fenvaro.marquee.MarqueeSweepGradientView;
import com.fenvaro.marquee.MarqueeUtils;
import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.boot.VolumeOverlay;
import com.pelnotra.bassbooster.fragments.setting.SettingPrefeFragment;
import com.pelnotra.bassbooster.utils.ActivityHelper2;
import com.pelnotra.bassbooster.utils.AppContext;
import com.pelnotra.bassbooster.utils.LogUtils;

import me.yokeyword.fragmentation.SupportActivity;

import podmusic.player.equalizer.bassbooster.R;

public class SettingActivity extends SupportActivity {
    private MarqueeSweepGradientView marqueeView;
    private SettingMetaChangedReceiver receiver;
    private Toolbar toolbar;
    /**
     * This is set as the toolbar's navigation listener, so the up arrow just finishes this
     * activity.
     */
    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SettingActivity.this.finish();
        }
    };

    private class SettingMetaChangedReceiver extends BroadcastReceiver {
        private SettingMetaChangedReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                // The marquee is refreshed only when marqueeView was found; unlike the equalizer
                // screen's receiver, this one does not check MusicService.instance.
                if ("com.naman14.timber.metachanged777".equals(action) && SettingActivity.this.marqueeView != null) {
                    MarqueeUtils.updateMarquee(SettingActivity.this, SettingActivity.this.marqueeView, MusicPlayer.isPlaying());
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MarqueeConfig.init(this, true);
        setContentView(R.layout.activity_setting);
        // findViews must run before setupToolbar and setupNavigation, because both use toolbar
        // without a null check.
        findViews();
        setupToolbar();
        setupNavigation();
        showSettingFragment();
        ActivityHelper2.setupWindowStyle(this, true);
        AppContext.get().getColor(R.color.navigation_bg);
        AppContext.get().getColor(R.color.seekbar_seekeq);
        registerMetaReceiver();
    }

    private void showSettingFragment() {
        try {
            // This uses the platform FragmentManager and android.app.FragmentTransaction, not the
            // support versions, to place SettingPrefeFragment.
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // commitAllowingStateLoss lets the transaction go through even after the state has
            // been saved; any failure is only logged, and the container stays empty.
            ft.replace(R.id.settting_fragment, new SettingPrefeFragment()).commitAllowingStateLoss();
        } catch (Throwable th) {
            LogUtils.d("", "Error##" + th.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The three steps share one try block, so if dismiss or release throws, unregisterReceiver
        // is skipped.
        try {
            VolumeOverlay.getInstance().dismiss();
            MarqueeManager.release();
            unregisterReceiver(this.receiver);
        } catch (Throwable th) {
            LogUtils.d("", "Error##" + th.getMessage());
        }
    }

    private void registerMetaReceiver() {
        this.receiver = new SettingMetaChangedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.naman14.timber.metachanged777");
        registerReceiver(this.receiver, filter);
    }

    private void findViews() {
        this.marqueeView = (MarqueeSweepGradientView) super.findViewById(R.id.as_marquee_view);
        this.toolbar = (Toolbar) super.findViewById(R.id.toolbar);
    }

    private void setupToolbar() {
        this.toolbar.setTitle(R.string.setting);
        this.toolbar.setTitleTextColor(-1);
        setSupportActionBar(this.toolbar);
        // getSupportActionBar returns the toolbar-backed action bar because setSupportActionBar
        // was called with it just before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setupNavigation() {
        this.toolbar.setNavigationOnClickListener(this.backClickListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 0 returns false so the key is not consumed, 1 returns true to consume it, and any other
        // value falls through to the default handling.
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
    protected void onResume() {
        super.onResume();
        if (this.marqueeView != null) {
            // The call is posted to the view, so startMarquee runs on a later turn of the main
            // message loop rather than inside onResume.
            this.marqueeView.post(new Runnable() {
                @Override
                public void run() {
                    MarqueeUtils.startMarquee(SettingActivity.this, SettingActivity.this.marqueeView, MusicPlayer.isPlaying());
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
