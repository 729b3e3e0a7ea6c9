/*
 * Shows the current track's cover in an ImageView that spins while the music service reports
 * playback and pauses otherwise, and lets the user reset the cover or pick a new one online or
 * from local images. Track and play-state changes arrive through onMetaChanged, via the listener
 * registered on the host BaseActivity in initData; each change can reload the art and reschedule
 * the animation check. onStop drops the view, the image view and the animator, and
 * onSupportVisible rebuilds them, using the static isNeedToReloadBitmap flag to force a reload. A
 * picked cover returns through onActivityResult and is stored in preferences under the audio id;
 * on Android Q and above it is also compressed into a thumbnail whose uri is stored and broadcast.
 */
package com.pelnotra.bassbooster.fragments.behind;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvaro.musiclib.activity.ImageFileActivity;
import com.fenvaro.musiclib.activity.InternetArtWorkActivity;
import com.fenvaro.musiclib.model.Music;
import com.fenvaro.musiclib.model.PreferenceUtils;
import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.MusicService;
import com.pelnotra.bassbooster.activities.BaseActivity;
import com.pelnotra.bassbooster.data.loader.DataLoader;
import com.pelnotra.bassbooster.fragments.BaseFragment;
import com.pelnotra.bassbooster.listeners.PlaybackListener;
import com.pelnotra.bassbooster.loading.LoadingPage;
import com.pelnotra.bassbooster.utils.AppContext;
import com.pelnotra.bassbooster.utils.IpodUtils;
import com.pelnotra.bassbooster.utils.MediaStoreCompat;
import com.pelnotra.bassbooster.utils.MiscUtils;

import app.base.common.image.CoverTransformation;
import app.media.Logger;
import app.media.MusicQuery;
import app.media.MusicUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import podmusic.player.equalizer.bassbooster.R;

public class AlbumArtFragment extends BaseFragment implements PlaybackListener, View.OnClickListener {

    private final String TAG = "AlbumArtFragment";
    /**
     * Set true by the animator's start callback and false on end or cancel; startAnimRunnable uses
     * it to choose between resuming a paused animator and starting it fresh.
     */
    private boolean isAniming;
    private ObjectAnimator mAnimator;
    private ImageView mAlbumArt;
    private View mView;
    /**
     * Play state seen by the last startAnimRunnable run; onMetaChanged compares it with the
     * service so it reschedules only when playback flips.
     */
    private boolean lastIsPlaying;
    /**
     * Set before leaving for a cover picker; loadAlbumArt consumes it once to redraw the art even
     * when the track has not changed.
     */
    private boolean isGotoChoosePicture;
    /**
     * Static, so every instance shares it; when true, loadAlbumArt reloads even for an unchanged
     * track, and the flag is cleared only once a load has been issued into a non-null image view.
     */
    public static boolean isNeedToReloadBitmap;
    /**
     * Starts at 0, so the first loadAlbumArt call reloads unless the current audio id is also 0.
     */
    private long lastAudioId;
    private MusicQuery mMusicLibraryUtils;
    /**
     * Request code for the online artwork picker; the local image picker uses the literal 102
     * instead.
     */
    private static final int MUSIC_INTERNET_COVER_CODE = 99;

    /**
     * Used only to post the delayed startAnimRunnable; onDestroy clears its queue.
     */
    private AlbumHandler albumHandler = new AlbumHandler(this);

    private static final class AlbumHandler extends Handler {

        /**
         * The weak reference keeps queued messages from holding the fragment alive.
         */
        private final WeakReference<AlbumArtFragment> fragmentWeakReference;
        private float mCurrentVolume = 1.0f;

        public AlbumHandler(AlbumArtFragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AlbumArtFragment albumArtFragment = fragmentWeakReference.get();
            if (albumArtFragment == null) {
                return;
            }

        }

    }

    @Override
    public View createSuccessView() {
        // Returns the view built in onCreateView; this is null after onStop until onSupportVisible
        // or onActivityResult reattaches it.
        return mView;
    }

    @Override
    public LoadingPage.LoadResult load() {
        // The loader result is kept in data, and the inherited checkDate turns it into the page's
        // load result.
        data = new DataLoader().load(0);
        return checkDate(data);
    }

    private List<String> data;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log("onCreateView...");
        // initView must run before initData, because albumAnimation targets mAlbumArt and
        // loadAlbumArt loads into it.
        initView();
        initData();
        return mView;
    }


    private void initView() {
        // Inflated with the application context and no parent, so no layout params from a
        // container are applied.
        mView = View.inflate(AppContext.getContext(), R.layout.fragment_albumart, null);
        mAlbumArt = (ImageView) mView.findViewById(R.id.album_art);
        mAlbumArt.setOnClickListener(this);
    }

    private void initData() {
        loadAlbumArt();
        albumAnimation();
        starAninmation();
        // Only the online-cover click handler uses this query helper.
        mMusicLibraryUtils = new MusicQuery();
        ((BaseActivity) getActivity()).addMetaListener(this);
    }

    private void loadAlbumArt() {
        // With no service running nothing loads, and lastAudioId keeps its old value.
        if (MusicService.instance == null) return;
        final long currentAudioId = MusicService.instance.getAudioId();
        // Skip path: same track, app playing flag false and no forced reload. Example: lastAudioId
        // 42 and current id 42 with both flags false returns here, redrawing only if the user is
        // coming back from a picker.
        if (lastAudioId == currentAudioId && !MusicPlayerApp.getInstance().playing && !isNeedToReloadBitmap) {
            Logger.debug("", "##lastAudioId=" + lastAudioId + " current=" + currentAudioId);
            // Consumes the picker flag so the redraw happens once per return from a picker.
            if (isGotoChoosePicture) {
                isGotoChoosePicture = false;
                try {
                    if (mAlbumArt != null) {
                        final long audioId = MusicPlayer.getAudioId();
                        final long albumId = MusicPlayer.getAlbumId();
                        // This redraw has no placeholder, so the current image stays on screen
                        // until the new one is ready.
                        final String path = IpodUtils.getAlbumArtUriOrFromFile(audioId, albumId).toString();
                        Logger.debug("", "##lastAudioiId=" + lastAudioId + " audio=" + audioId + " album=" + albumId + " " + path);
                        Glide.with(AppContext.getContext())
                                .load(path)
                                .transform(new CoverTransformation(MusicPlayerApp.getInstance()))
                                .dontAnimate()
                                .into(mAlbumArt);

                    }
                } catch (Throwable ignored) {
                    Logger.debug("", "异常##" + ignored.getMessage());
                }
            }
            return;
        }
        // A true playing flag forces one full reload; clearing it here means the next call for the
        // same track takes the skip path.
        if (MusicPlayerApp.getInstance().playing) {
            Logger.log("重启了...");
            MusicPlayerApp.getInstance().playing = false;
        }
        // Recorded before loading, so a failed load still counts this track as handled.
        lastAudioId = currentAudioId;
        Logger.debug("", "##lastAudioiId=" + lastAudioId + (mAlbumArt == null));

        try {
            // Without a view the flag stays set for a later reload; mAlbumArt is also null after
            // onStop, so nothing loads in this call.
            if (mView == null) {
                Logger.debug("", "##sorry the view==null");
                isNeedToReloadBitmap = true;
            }

            if (mAlbumArt != null) {
                final long audioId = MusicPlayer.getAudioId();
                final long albumId = MusicPlayer.getAlbumId();
                final String path = IpodUtils.getAlbumArtUriOrFromFile(audioId, albumId).toString();
                Logger.debug("", "##lastAudioiId=" + lastAudioId + " audio=" + audioId + " album=" + albumId + " " + path);
                // The placeholder and error drawable are the same icon, so a missing cover shows
                // the default image.
                Glide.with(AppContext.getContext())
                        .load(path)
                        .transform(new CoverTransformation(MusicPlayerApp.getInstance()))
                        .placeholder(R.drawable.home_icon10_icon)
                        .error(R.drawable.home_icon10_icon)
                        .dontAnimate()
                        .into(mAlbumArt);
                // Cleared only after a load has actually been issued into the image view.
                if (isNeedToReloadBitmap) {
                    isNeedToReloadBitmap = false;
                }
            }
        } catch (Throwable ignored) {
            Logger.debug("", "异常##" + ignored.getMessage());
        }

    }

    /**
     * Brings the animator in line with the service's play state; a missing service counts as not
     * playing.
     */
    Runnable startAnimRunnable = new Runnable() {
        @Override
        public void run() {
            if (MusicService.instance != null && MusicService.instance.isPlaying()) {
                lastIsPlaying = true;
                if (mAnimator != null) {
                    if (isAniming) {
                        // Animator pause and resume exist only from KitKat on; below that a
                        // stopped animator is cancelled and later restarted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            mAnimator.resume();
                        }
                    } else {
                        mAnimator.start();
                    }
                }
            } else {
                lastIsPlaying = false;
                if (mAnimator != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mAnimator.pause();
                    } else {
                        // Cancel fires onAnimationCancel, which sets isAniming false, so the next
                        // play calls start() and the spin restarts from 0 degrees.
                        mAnimator.cancel();
                    }
                }
            }
        }
    };

    /**
     * Debounces: any pending run is removed and one is posted 250 ms later, so a burst of calls
     * collapses into a single state check.
     */
    private void starAninmation() {
        albumHandler.removeCallbacks(startAnimRunnable);
        albumHandler.postDelayed(startAnimRunnable, 250);
    }


    private void albumAnimation() {
        // One full turn every 25000 ms with a linear interpolator and infinite restarts gives a
        // steady 360 / 25 = 14.4 degrees per second.
        mAnimator = ObjectAnimator.ofFloat(mAlbumArt, "rotation", 0, 360);
        mAnimator.setDuration(25000);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mAnimator.setRepeatMode(ObjectAnimator.RESTART);
        // Keeps isAniming in step with the animator's lifecycle; repeats need no handling.
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAniming = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAniming = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isAniming = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    public void onMetaChanged() {
        Logger.debug("", "##onMetaChanged");
        // Rescheduled even while hidden, so the animator still pauses or resumes when playback
        // flips.
        if (MusicService.instance != null && MusicService.instance.isPlaying() != lastIsPlaying) {
            starAninmation();
        }

        // The art reload is skipped while the fragment is not visible.
        if (!isSupportVisible()) return;

        // mAlbumArt is null after onStop, so nothing is reloaded until onSupportVisible reattaches
        // the view.
        if (mAlbumArt != null) {
            loadAlbumArt();
            starAninmation();
        }

    }

    @Override
    public void restartLoader() {

    }

    @Override
    public void onPlaylistChanged() {

    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("onResume..." + (mView == null));
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Listeners are removed before cancel, so onAnimationCancel does not run;
            // onSupportVisible resets isAniming itself.
            if (mAnimator != null) {
                Logger.log("取消动画");
                mAnimator.removeAllListeners();
                mAnimator.cancel();
                // A null animator is the signal onSupportVisible uses to rebuild the art and
                // animation.
                mAnimator = null;
            }
            if (mView != null) {
                mView = null;
                mAlbumArt = null;
            }
        } catch (Throwable ignored) {
            Logger.debug("", "Error##" + ignored.getMessage());
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Reattaches to the fragment's existing view instead of inflating a new one.
        if (mView == null) {
            mView = getView();
            if (mView != null) {
                mAlbumArt = (ImageView) mView.findViewById(R.id.album_art);
                mAlbumArt.setOnClickListener(this);
            }
        }
        // Runs after onStop or on first show when no animator exists: it forces a reload, builds a
        // new animator and schedules the play-state check.
        if (mAnimator == null) {
            isNeedToReloadBitmap = true;
            // Needed because the listeners removed in onStop never cleared the flag.
            isAniming = false;
            loadAlbumArt();
            albumAnimation();
            starAninmation();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.album_art) {
            showGetCoverDialog();
        }
    }

    private void showGetCoverDialog() {
        if (_mActivity == null) return;
        final AlertDialog coverDialog = new AlertDialog.Builder(_mActivity).create();
        View inflate = LayoutInflater.from(_mActivity).inflate(R.layout.dialog_get_cover, null);
        coverDialog.setView(inflate);
        // The dialog is shown only while the activity is alive; the option handlers below are
        // wired either way.
        if (MiscUtils.isActivityAlive(_mActivity)) {
            coverDialog.show();
        }
        TextView tvCoverReset = inflate.findViewById(R.id.tv_cover_reset);
        TextView tvCoverOnline = inflate.findViewById(R.id.tv_cover_online);
        TextView tvCoverLocal = inflate.findViewById(R.id.tv_cover_local);
        tvCoverReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MusicService.instance == null) return;
                // Writes empty strings to both the path entry and the cover_thumbnail_ entry for
                // the current audio id, then forces a reload.
                PreferenceUtils.putPreference(AppContext.getContext(), String.valueOf(MusicService.instance.getAudioId()), "");
                PreferenceUtils.putPreference(AppContext.getContext(), "cover_thumbnail_" + String.valueOf(MusicService.instance.getAudioId()), "");
                AlbumArtFragment.isNeedToReloadBitmap = true;
                loadAlbumArt();
                if (_mActivity != null) {
                    // Both broadcasts go out after the reload, and only when an activity is
                    // attached.
                    _mActivity.sendBroadcast(new Intent("music.player.material.design.visualizer.action.update"));
                    _mActivity.sendBroadcast(new Intent("notify_notification777"));
                }
                if (MiscUtils.isActivityAlive(_mActivity)) {
                    coverDialog.dismiss();
                }
            }
        });
        tvCoverOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs both the query helper from initData and a running service.
                if (mMusicLibraryUtils == null || MusicService.instance == null) return;
                Music music = mMusicLibraryUtils.getMusicById(AppContext.getContext(), MusicService.instance.getAudioId());
                // The flags are set before launching, and even when no Music is found, so the next
                // loadAlbumArt redraws.
                AlbumArtFragment.isNeedToReloadBitmap = true;
                isGotoChoosePicture = true;
                if (music != null) {
                    if (_mActivity == null) return;
                    Intent intent = new Intent(_mActivity, InternetArtWorkActivity.class);
                    intent.putExtra("title", music.getTitle());
                    intent.putExtra("id", music.getId());
                    intent.putExtra("mark", true);
                    // Request code 99 sends the result to the first branch of onActivityResult.
                    startActivityForResult(intent, MUSIC_INTERNET_COVER_CODE);
                }
                if (MiscUtils.isActivityAlive(_mActivity)) {
                    coverDialog.dismiss();
                }
            }
        });

        tvCoverLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_mActivity == null) return;
                AlbumArtFragment.isNeedToReloadBitmap = true;
                isGotoChoosePicture = true;
                //相册
                Intent intent = new Intent(_mActivity, ImageFileActivity.class);
                // Request code 102 sends the result to the second branch of onActivityResult.
                startActivityForResult(intent, 102);
                if (MiscUtils.isActivityAlive(_mActivity)) {
                    coverDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (_mActivity == null) return;
        // onStop may have cleared the view while the picker was in front, so it is reattached
        // before the image is loaded.
        if (mView == null) {
            mView = getView();
            if (mView != null) {
                mAlbumArt = mView.findViewById(R.id.album_art);
                mAlbumArt.setOnClickListener(this);
            }
        }
        Logger.debug("Test##", "onActivityResult");
        // Only RESULT_OK results are handled; a cancelled pick changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == MUSIC_INTERNET_COVER_CODE) {
                Bundle extras = data.getExtras();
                // A missing extras bundle or imagePath entry ends handling without loading or
                // saving anything.
                String coverPath = extras == null ? null : extras.getString("imagePath");
                if (coverPath == null || MusicService.instance == null)
                    return;
                try {
                    // Captured as final so the compression callback can still use the id after the
                    // service changes tracks.
                    final long audioId = MusicService.instance.getAudioId();
                    Glide.with(AppContext.getContext())
                            .load(coverPath)
                            .transform(new CoverTransformation(MusicPlayerApp.getInstance()))
                            .placeholder(R.drawable.home_icon10_icon)
                            .error(R.drawable.home_icon10_icon)
                            .dontAnimate()
                            .into(mAlbumArt);
                    // Stored under the bare audio id, the same key the reset option clears.
                    PreferenceUtils.putPreference(AppContext.getContext(), String.valueOf(audioId), coverPath);

                    if (_mActivity != null && MusicService.instance != null) {
                        // On Q and above the cover is compressed and the resulting uri is saved,
                        // broadcast and shown on the UI thread; below Q, MusicUtils.saveThumbnail
                        // takes the path, id, folder and action directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            MediaStoreCompat.compressArtwork(MusicPlayerApp.getInstance(), coverPath, new MediaStoreCompat.CompressCallback() {
                                @Override
                                public void successCompress(String uri) {
                                    _mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            PreferenceUtils.putPreference(MusicPlayerApp.getInstance(), "cover_thumbnail_" + audioId, uri);
                                            String action = "notify_notification777";
                                            if (TextUtils.isEmpty("notify_notification777")) {
                                                action = "com.example.music.library.action.UPDATE_COVER";
                                            }
                                            Logger.debug("", "##send broadcast " + action);
                                            _mActivity.sendBroadcast(new Intent(action));
                                            // onStop may have cleared mAlbumArt before the
                                            // callback ran, hence the check.
                                            if (mAlbumArt != null)
                                            Glide.with(AppContext.getContext())
                                                    .load(uri)
                                                    .transform(new CoverTransformation(MusicPlayerApp.getInstance()))
                                                    .placeholder(R.drawable.home_icon10_icon)
                                                    .error(R.drawable.home_icon10_icon)
                                                    .dontAnimate()
                                                    .into(mAlbumArt);

                                        }
                                    });
                                }

                                @Override
                                public void failCompress() {

                                }
                            });
                        } else {
                            // Below Q the thumbnail is handled by MusicUtils with the folder and
                            // broadcast action passed in.
                            MusicUtils.saveThumbnail(AppContext.getContext(), coverPath, audioId, "/musicPlayer7", "notify_notification777");
                        }
                    }
                } catch (OutOfMemoryError ignored) {
                    Logger.debug(TAG, "异常##" + ignored.getMessage());
                }
            } else if (requestCode == 102) {
                // Requires the result intent and a running service before reading the picked path.
                if (data == null || MusicService.instance == null) return;
                String keyCoverPath = data.getStringExtra("key_cover_path");
                Logger.debug(TAG, "#onActivityResult2#" + keyCoverPath + " mAlbumArt==null?" + (mAlbumArt == null));
                try {
                    Glide.with(AppContext.getContext())
                            .load(keyCoverPath)
                            .transform(new CoverTransformation(MusicPlayerApp.getInstance()))
                            .placeholder(R.drawable.home_icon10_icon)
                            .error(R.drawable.home_icon10_icon)
                            .dontAnimate()
                            .into(mAlbumArt);
                    // The string id is used for both the path key and the cover_thumbnail_ key.
                    final String audioId = String.valueOf(MusicService.instance.getAudioId());
                    PreferenceUtils.putPreference(AppContext.getContext(), audioId, keyCoverPath);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        MediaStoreCompat.compressArtwork(MusicPlayerApp.getInstance(), keyCoverPath, new MediaStoreCompat.CompressCallback() {
                            @Override
                            public void successCompress(String uri) {
                                _mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        PreferenceUtils.putPreference(MusicPlayerApp.getInstance(), "cover_thumbnail_" + audioId, uri);
                                        String action = "notify_notification777";
                                        if (TextUtils.isEmpty("notify_notification777")) {
                                            action = "com.example.music.library.action.UPDATE_COVER";
                                        }
                                        Logger.debug("", "##send broadcast " + action);
                                        _mActivity.sendBroadcast(new Intent(action));
                                        if (mAlbumArt != null)
                                            Glide.with(AppContext.getContext())
                                                    .load(uri)
                                                    .transform(new CoverTransformation(MusicPlayerApp.getInstance()))
                                                    .placeholder(R.drawable.home_icon10_icon)
                                                    .error(R.drawable.home_icon10_icon)
                                                    .dontAnimate()
                                                    .into(mAlbumArt);
                                    }
                                });
                            }

                            @Override
                            public void failCompress() {

                            }
                        });
                    } else {
                        // Below Q the thumbnail is saved by MusicUtils with the same folder and
                        // action as the online branch.
                        MusicUtils.saveThumbnail(AppContext.getContext(), keyCoverPath, MusicService.instance.getAudioId(), "/musicPlayer7", "notify_notification777");
                    }
                } catch (OutOfMemoryError ignored) {
                    Logger.debug(TAG, "异常##" + ignored.getMessage());
                } catch (Throwable ignored) {
                    Logger.debug(TAG, "异常##" + ignored.getMessage());
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in initData; it is skipped when no activity is attached.
        if (_mActivity != null) {
            ((BaseActivity) _mActivity).removeMetaListener(this);
            Logger.log("移除了监听者...");
        }
        // Drops any pending startAnimRunnable so it cannot run after destruction.
        albumHandler.removeCallbacksAndMessages(null);
    }
}
