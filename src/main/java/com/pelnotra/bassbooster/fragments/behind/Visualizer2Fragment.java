/*
 * Hosts a DropVisualizerView and keeps it attached to the music service's audio session. The
 * session is set on resume and whenever the metadata-changed broadcast arrives, and on pause it is
 * detached by passing session 0 and not playing; onDestroy releases the view. Because the
 * visualizer needs RECORD_AUDIO, onViewCreated requests the permission when it is missing. A
 * denied result shows a dialog that either asks again or opens the app settings.
 */
package com.pelnotra.bassbooster.fragments.behind;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.MusicService;
import com.pelnotra.bassbooster.utils.ActivityHelper2;
import com.pelnotra.bassbooster.view.DropVisualizerView;

import podmusic.player.equalizer.bassbooster.R;

public class Visualizer2Fragment extends Fragment {
    /**
     * Request code that onRequestPermissionsResult matches before handling a result.
     */
    private final int PERMISSION_REQUEST = 22;
    private DropVisualizerView visualizerView;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Passes the service's current session id and playing state, or 0 and false when no
            // service instance exists.
            if ("com.naman14.timber.metachanged777".equals(action)) {
                if (visualizerView != null) {
                    if (MusicService.instance != null) {
                        visualizerView.setAudioSession(MusicService.instance.getAudioSessionId(), MusicService.instance.isPlaying());
                    } else {
                        visualizerView.setAudioSession(0, false);
                    }
                }
            }
        }
    };

    private boolean hasAudioPermission() {
        // Below API 23 the permission is granted at install time, so only newer versions check it
        // at runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO) ==
                    PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    private void initReceiver() {
        IntentFilter f = new IntentFilter();
        f.addAction("com.naman14.timber.metachanged777");
        // Registered on the activity from onViewCreated and unregistered in onDestroy, where
        // errors are caught and printed.
        getActivity().registerReceiver(mReceiver, f);
    }

    public static Visualizer2Fragment newInstance() {

        Bundle args = new Bundle();

        Visualizer2Fragment fragment = new Visualizer2Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("The music player needs this permission to display the spectrum, if it is rejected, it will not be able to display the spectrum.");
        builder.setPositiveButton(R.string.main_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (getActivity() == null)
                    return;

                // A true rationale means the system can still show the request dialog. A false one
                // is treated as no longer askable, so the user is sent to the app settings
                // instead.
                if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                            PERMISSION_REQUEST);
                } else {
                    ActivityHelper2.openAppSettings(Visualizer2Fragment.this.getActivity());

                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancels, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_visualizer2, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getContext().unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (visualizerView != null) visualizerView.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (visualizerView != null)
            visualizerView.setAudioSession(0, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST) {
            // The dialog appears once for each denied entry; an empty result array, such as a
            // cancelled request, shows nothing.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    showPermissionDialog();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (visualizerView != null) {
            if (MusicService.instance != null) {
                visualizerView.setAudioSession(MusicService.instance.getAudioSessionId(), MusicService.instance.isPlaying());
            } else {
                visualizerView.setAudioSession(0, false);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        visualizerView = view.findViewById(R.id.visualizer_view);
        // Full mode uses larger bars (size 42, height 3) than the other mode (size 36, height 1);
        // both use 0.7 for percent height.
        if (MusicPlayerApp.getInstance().fullMode){
            visualizerView.setCylinderSize(42);
            visualizerView.setCylinderHeight(3);
            visualizerView.setPercentHeight(0.7F);
        }else{
            visualizerView.setCylinderSize(36);
            visualizerView.setCylinderHeight(1);
            visualizerView.setPercentHeight(0.7F);
        }
        initReceiver();
        // The request result arrives in onRequestPermissionsResult, matched by PERMISSION_REQUEST.
        if (!hasAudioPermission()) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                    PERMISSION_REQUEST);
        }
    }
}
