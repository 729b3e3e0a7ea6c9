/*
 * Shows a full-screen drive-mode player: a CarModeView with track info, play state, play mode,
 * favorite state and progress over a blurred album-art background, plus a banner ad unless ads are
 * removed. refreshPlayerState reads everything from MusicPlayer's static getters at once. It runs
 * on creation, when the service connects and on each meta-change broadcast, while ProgressHandler
 * repeats the progress update each second during playback. Taps on the view come back through the
 * OnCarModeListener methods, which change repeat and shuffle, toggle favorites, broadcast next and
 * previous, or open the queue dialog.
 */
package com.pelnotra.bassbooster.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.library.CarModeView;
import com.fenvaro.marquee.MarqueeSweepGradientView;
import com.fenvaro.marquee.MarqueeUtils;
import com.fenvaro.marquee.WindowHelper;
import com.google.android.gms.ads.AdView;
import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.MusicService;
import com.pelnotra.bassbooster.boot.VolumeOverlay;
import com.pelnotra.bassbooster.fragments.QueueDialogFragment;
import com.pelnotra.bassbooster.utils.AppContext;
import com.pelnotra.bassbooster.utils.IpodUtils;
import com.pelnotra.bassbooster.utils.MiscUtils;
import com.pelnotra.bassbooster.utils.ToastUtils;

import java.lang.ref.WeakReference;

import net.fenvaro.android.xmlparser.PromotionUtils;

import podmusic.player.equalizer.bassbooster.R;

public class DriveModeActivity extends AppCompatActivity implements CarModeView.OnCarModeListener {
    private FrameLayout adContainer;
    private AdView adView;

    private ProgressHandler progressHandler;
    private ImageView defaultCoverView;
    private ImageView coverView;
    private CarModeView carModeView;
    private MarqueeSweepGradientView marqueeView;

    /**
     * Glide loads the image blurred with BlurTransformation(10, 10). The load is skipped once the
     * activity is finishing or destroyed, because Glide rejects requests for a destroyed activity.
     */
    private void loadBlurredCover(ImageView imageView, Object imageData) {
        if (isFinishing() || isDestroyed()) return;

        com.bumptech.glide.Glide.with(this)
                .load(imageData)
                .apply(RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(10, 10)))
                .into(imageView);
    }

    // 将 MusicPlayer 的模式转换为 CarModeView 的模式
    private int getPlayModeFromPrefs() {
        // Maps MusicPlayer's repeat and shuffle pair to a CarModeView mode, the reverse of
        // onPlayModeSelected. Repeat 0 and shuffle 0 give 0; repeat 0 and shuffle 1 give 3; repeat
        // 2 and shuffle 0 give 1; repeat 1 and shuffle 0 give 2. Any other pair, such as repeat 2
        // with shuffle 1, falls back to 0.
        if (MusicPlayer.getRepeatMode() == 0
                && MusicPlayer.getShuffleMode() == 0) {
            return 0;
        } else if (MusicPlayer.getRepeatMode() == 0
                && MusicPlayer.getShuffleMode() == 1) {
            return 3;
        } else if (MusicPlayer.getRepeatMode() == 2
                && MusicPlayer.getShuffleMode() == 0) {
            return 1;
        } else if (MusicPlayer.getRepeatMode() == 1
                && MusicPlayer.getShuffleMode() == 0) {
            return 2;
        }
        return 0;
    }


    // 更新音乐信息和模式
    private void refreshPlayerState() {
        // The album art URI comes from the current audio and album ids and is drawn blurred into
        // coverView.
        Uri alumArtUriOrFromFile = IpodUtils.getAlbumArtUriOrFromFile(MusicPlayer.getAudioId(), MusicPlayer.getAlbumId());
        loadBlurredCover(coverView, alumArtUriOrFromFile);

        if (carModeView != null) {
            carModeView.setSongInfo(
                    MusicPlayer.getTrackName(),
                    MusicPlayer.getArtistName());
            carModeView.setPlaying(MusicPlayer.isPlaying());
            carModeView.setPlayMode(getPlayModeFromPrefs());
            carModeView.setFavorite(MusicPlayer.isFavorite(this, MusicPlayer.getAudioId()));
        }

        // Starts one progress update; ProgressHandler keeps rescheduling it only while playback is
        // running.
        progressHandler.sendEmptyMessage(0);
    }

    /**
     * Bound only when startAndBindMusicService finds the service not running. Connecting triggers
     * a full refresh, and disconnects are ignored.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            refreshPlayerState();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Registered in onCreate and removed in onDestroy, so it updates the screen even while the
     * activity is stopped. A meta change refreshes everything, a position change refreshes
     * progress only, and the mode action re-reads the repeat and shuffle pair.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.exampledev.timber.metachanged777".equals(action)) {
                refreshPlayerState();
            } else if ("com.exampledev.timber.positionchanged".equals(action)) {
                if (progressHandler != null) {
                    progressHandler.sendEmptyMessage(0);
                }
            } else if ("com.pelnotra.bassbooster.action.update.mode".equals(action)) {
                if (carModeView != null) {
                    carModeView.setPlayMode(getPlayModeFromPrefs());
                }
            }
        }
    };


    private void registerMetaReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.exampledev.timber.metachanged777");
        filter.addAction("com.exampledev.timber.positionchanged");
        filter.addAction("com.pelnotra.bassbooster.action.update.mode");
        registerReceiver(receiver, filter);
    }

    /**
     * Acts only when MusicService is not already running: it starts the service so it outlives
     * this binding, then binds with no flags, which does not create the service itself. If the
     * service is already running nothing is bound, and the unbindService call in onDestroy then
     * throws, which is caught there.
     */
    private void startAndBindMusicService() {
        try {
            if (!MiscUtils.isServiceRunning(this,
                    MusicService.class.getName())) {
                Intent intent = new Intent(DriveModeActivity.this, MusicService.class);
                startService(intent);

                bindService(intent, serviceConnection, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after setContentView. The ad container and view are set only when ads are not
     * removed, which is why onDestroy null-checks them.
     */
    private void initViews() {
        defaultCoverView = (ImageView) this.findViewById(R.id.iv_bg_default);
        coverView = (ImageView) this.findViewById(R.id.iv_bg_cover);

        carModeView = (CarModeView) this.findViewById(R.id.car_mode_view);
        marqueeView = (MarqueeSweepGradientView) this.findViewById(R.id.marquee_view);

        loadBlurredCover(defaultCoverView, CarModeView.getDefaultAlbumCover());
        carModeView.setOnCarModeListener(this);

        if (!PromotionUtils.isAdRemoved(this)) {
            adContainer = (FrameLayout) findViewById(R.id.ad_layout);
            adView = net.fenvaro.android.xmlparser.ads.AdsHelper.getInstance().loadBannerAd(this, adContainer);
        }
    }

    /**
     * Sets the repeat and shuffle pair for the chosen mode and toasts its name. Mode 1 gives
     * repeat 2, mode 2 gives repeat 1, mode 3 gives shuffle 1; mode 0 and any unknown value reset
     * both to 0. Example: mode 2 stores repeat 1 and shuffle 0, which getPlayModeFromPrefs turns
     * back into 2.
     */
    @Override
    public void onPlayModeSelected(int mode) {
        if (mode == 0) {
            MusicPlayer.setRepeatMode(0);
            MusicPlayer.setShuffleMode(0);
            ToastUtils.showShortToast(AppContext.getContext(), R.string.nomalMode);
        } else if (mode == 1) {
            MusicPlayer.setRepeatMode(2);
            MusicPlayer.setShuffleMode(0);
            ToastUtils.showShortToast(AppContext.getContext(), R.string.list_romdom_playback_Mode);
        } else if (mode == 2) {
            MusicPlayer.setRepeatMode(1);
            MusicPlayer.setShuffleMode(0);
            ToastUtils.showShortToast(AppContext.getContext(), R.string.single_cycle_play_Mode);
        } else if (mode == 3) {
            MusicPlayer.setRepeatMode(0);
            MusicPlayer.setShuffleMode(1);
            ToastUtils.showShortToast(AppContext.getContext(), R.string.shuffle_all);
        } else {
            MusicPlayer.setRepeatMode(0);
            MusicPlayer.setShuffleMode(0);
            ToastUtils.showShortToast(AppContext.getContext(), R.string.nomalMode);
        }
    }

    @Override
    public void onPlayPauseClicked() {
        MusicPlayer.playOrPauseFromButton(this);
    }

    /**
     * A current track needs a positive audio id and a non-empty name; otherwise a no-media toast
     * is shown. Both the add and remove calls receive MusicPlayerApp's sessionStart value. The
     * $title placeholder in the toast text is replaced with the track name, and the heart on the
     * view is updated directly.
     */
    @Override
    public void onFavoriteClicked() {
        if (MusicPlayer.getAudioId() > 0 && !TextUtils.isEmpty(MusicPlayer.getTrackName())) {
            if (MusicPlayer.isFavorite(this, MusicPlayer.getAudioId())) {
                IpodUtils.removeFromPlaylist(this, MusicPlayer.getAudioId(), MusicPlayerApp.getInstance().sessionStart);
                Toast.makeText(this, getString(R.string.remove_favorite_suc)
                        .replace("$title", MusicPlayer.getTrackName()), Toast.LENGTH_SHORT).show();

                if (carModeView != null) {
                    carModeView.setFavorite(false);
                }
            } else {
                MusicPlayer.addToPlaylist(this, new long[]{MusicPlayer.getAudioId()}, MusicPlayerApp.getInstance().sessionStart);
                Toast.makeText(this, getString(R.string.add_favorite_suc).replace("$title", MusicPlayer.getTrackName()), Toast.LENGTH_SHORT).show();

                if (carModeView != null) {
                    carModeView.setFavorite(true);
                }
            }
        } else {
            Toast.makeText(this, R.string.music_eq_mr_controller_no_media_selected, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackClicked() {
        finish();
    }

    /**
     * Next and previous reach the service as broadcasts rather than direct MusicPlayer calls.
     */
    @Override
    public void onNextClicked() {
        sendBroadcast(new Intent("com.exampledev.timber.next777"));
    }

    @Override
    public void onPreviousClicked() {
        sendBroadcast(new Intent("com.exampledev.timber.previous.force777"));
    }

    @Override
    public void onQueueClicked() {
        //显示队列对话框
        QueueDialogFragment.newInstance().show(getSupportFragmentManager(), "QueueDialogFragment");
    }

    /**
     * Order matters here. The handler must exist before refreshPlayerState sends its first
     * message, and the views must be found before they are filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowHelper.applyWindowStyle(this, true);
        setContentView(R.layout.activity_drive_mode);

        progressHandler = new ProgressHandler(this);
        initViews();
        refreshPlayerState();
        startAndBindMusicService();
        registerMetaReceiver();
    }

    @Override
    protected void onDestroy() {
        // Each cleanup step has its own guard, so one failure does not skip the rest. Removing
        // pending message 0 ends the one-second progress loop so it stops touching this activity.
        super.onDestroy();
        try {
            unbindService(serviceConnection);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            unregisterReceiver(receiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (progressHandler != null)
            progressHandler.removeMessages(0);
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }
        VolumeOverlay.getInstance().dismiss();
    }

    /**
     * A VolumeOverlay result of 0 reports the key as unhandled, 1 as consumed, and anything else
     * goes to default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int result = VolumeOverlay.getInstance().adjustVolume(this, keyCode);
        if (result == 0) {
            return false;
        }
        if (result == 1) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // The service is checked again each time the screen returns, and the marquee is synced
        // with the current play state.
        super.onResume();

        startAndBindMusicService();

        MarqueeUtils.updatePlayState(this, marqueeView, MusicPlayer.isPlaying());
    }

    /**
     * Posts to the main looper and holds the activity weakly, so queued messages neither keep it
     * alive nor run against it once it is collected. Message 0 pushes position and duration,
     * narrowed to int, into CarModeView. It reposts itself after 1000 ms only while playing, so
     * after a pause the loop stops until something sends message 0 again.
     */
    private static class ProgressHandler extends Handler {
        private WeakReference activityRef;

        public ProgressHandler(DriveModeActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DriveModeActivity activity = (DriveModeActivity) activityRef.get();
            if (activity == null) return;

            if (msg.what == 0) {
                long mPos = MusicPlayer.getPosition();
                long mDuration = MusicPlayer.getDuration();

                if (activity.carModeView != null) {
                    activity.carModeView.setProgress((int) mPos, (int) mDuration);
                }

                if (MusicPlayer.isPlaying()
                        && activity.progressHandler != null) {
                    activity.progressHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    }
}
