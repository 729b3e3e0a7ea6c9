/*
 * Shows a looping tutorial video and asks the user to grant the draw-over-other-apps permission,
 * then reports the outcome by broadcast when the activity is destroyed. The launching intent's
 * permissionType extra picks both the video and which feature is switched on or off at the end.
 * The Set button opens a ROM-specific helper or the system overlay settings screen. Returning from
 * that screen with request code 1 finishes the activity, and onDestroy re-checks the permission to
 * either broadcast a create action or clear the feature's preference and broadcast a cancel.
 */
package com.pelnotra.bassbooster.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.fenvaro.musiclib.model.PreferenceUtils;

import floatwindow.permission.rom.FloatingWindowManager;
import floatwindow.permission.rom.VivoPermissionHelper;
import floatwindow.permission.rom.MiuiPermissionHelper;
import floatwindow.permission.rom.FlymePermissionHelper;
import floatwindow.permission.rom.OppoPermissionHelper;
import floatwindow.permission.rom.RomChecker;

import java.lang.reflect.Field;

import podmusic.player.equalizer.bassbooster.R;

public class SuspensionPermissionActivity extends Activity implements View.OnClickListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private TextView cancelButton;
    private TextView setButton;
    private VideoView videoView;
    private ImageView closeButton;
    private Handler handler = new Handler();
    // 100: floating window, 101: desktop lyrics
    private int permissionType = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suspension_permission);
        // initViews must run before playVideo, which uses videoView. readPermissionType must also
        // run before playVideo, because the type selects the video.
        initViews();
        readPermissionType();
        playVideo();
    }

    private void readPermissionType() {
        Intent intent = getIntent();
        // A missing extra keeps the floating window type, 100.
        permissionType = intent.getIntExtra("permissionType", 100);
    }

    private void playVideo() {
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        Uri uri;
        int videoID = R.raw.video_edge_player;
        // Only 101 switches to the lyrics video; any other value plays the edge player video.
        if (permissionType == 101){
            videoID = R.raw.video_desktop_lyrics;
        }
        // The URI names a raw resource by its numeric ID under this package, a form that
        // setVideoURI can open.
        uri = Uri.parse("android.resource://" + getPackageName() + "/" + videoID);
        videoView.setVideoURI(uri);
        PreferenceUtils.putPreference(this, "key_is_playing_app_video", Boolean.TRUE);
    }

    private void initViews() {
        cancelButton = findViewById(R.id.tv_permission_cancel);
        setButton = findViewById(R.id.tv_permission_set);
        cancelButton.setOnClickListener(this);
        setButton.setOnClickListener(this);
        videoView = findViewById(R.id.video_view);
        closeButton = findViewById(R.id.iv_permission_close);
        closeButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is what requestOverlayPermission passes to the system settings screen.
        // Returning from it closes this activity and lets onDestroy read the new permission state.
        if (requestCode == 1) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back counts as declining. If the permission is still missing, onDestroy broadcasts the
        // same cancel action again.
        Intent outCancelMusicIntent = new Intent("com.example.music.library.action.CANCEL_REQUEST_PERMISSION");
        sendBroadcast(outCancelMusicIntent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_permission_cancel:
                // Cancel asks for a notification update before the cancel broadcast. The close
                // button below only finishes and leaves the outcome to onDestroy.
                Intent intent = new Intent("com.example.music.library.action.UPDATE_NOTIFICATION");
                sendBroadcast(intent);
                Intent outCancelMusicIntent = new Intent("com.example.music.library.action.CANCEL_REQUEST_PERMISSION");
                sendBroadcast(outCancelMusicIntent);
                finish();
                break;

            case R.id.tv_permission_set:
                requestOverlayPermission();
                break;

            case R.id.iv_permission_close:
                finish();
                break;
        }
    }

    /**
     * 授权
     */
    private void requestOverlayPermission() {
        // This ROM check comes first, so its helper is used on every API level. The other ROM
        // checks run only below Android 6.0; on such a device, if none of them match, nothing is
        // opened.
        if (RomChecker.isMiuiRom()) {
            MiuiPermissionHelper.applyMiuiPermission(this);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (RomChecker.isFlymeRom()) {
                FlymePermissionHelper.applyFlymePermission(this);
            } else if (RomChecker.isVivoRom()) {
                VivoPermissionHelper.applyVivoPermission(this);
            } else if (RomChecker.isOppoRom()) {
                OppoPermissionHelper.applyOppoPermission(this);
            }
        } else {
            try {
                // The action constant is read by reflection as a static field, so get takes null.
                // Any failure is logged and no screen opens.
                Field field = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
                Intent intent = new Intent(field.get(null).toString());
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 1);
            } catch (Exception e) {
                Log.e("SuspensionPermission", "Unable to open overlay permission settings", e);
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Restarting on completion makes the video loop until the activity closes.
        videoView.start();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts only once the video is prepared, because setVideoURI loads it
        // asynchronously.
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PreferenceUtils.putPreference(this, "key_is_playing_app_video", Boolean.FALSE);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // Every way out (back, cancel, close or returning from settings) ends here with one of
        // these broadcasts.
        if (FloatingWindowManager.getInstance().checkPermission(this)) {
            if (permissionType == 100) {
                Intent intent = new Intent("com.example.music.library.action.create_floating");
                sendBroadcast(intent);
            } else {
                // permissionType is tested only against 100, so any other value takes the lyrics
                // branch.
                PreferenceUtils.putPreference(this, "key_show_desktop_lyrics", Boolean.TRUE);
                sendBroadcast(new Intent("com.example.music.library.action.CREATE_LYRICS_WINDOW"));
            }
        } else {
            if (permissionType == 100) {
                PreferenceUtils.putPreference(this, "open_floating", Boolean.FALSE);
            } else {
                PreferenceUtils.putPreference(this, "key_show_desktop_lyrics", Boolean.FALSE);
            }
            Intent intent = new Intent("com.example.music.library.action.CANCEL_REQUEST_PERMISSION");
            sendBroadcast(intent);
        }
    }
}
