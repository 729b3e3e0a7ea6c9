/*
 * Runs as a 1 by 1 pixel activity that turns the incoming intent action into a command for the
 * music service, then closes itself in onResume. For next and previous, it rebroadcasts the same
 * action when MusicService.instance exists and otherwise starts the service. For the
 * continue-last-playlist and shuffle shortcuts, it starts the service with the action in the
 * shortcutFlag extra when the service is absent or not running, and otherwise sends a different
 * broadcast for each shortcut. The running flag is set on creation and is never reset in this
 * class.
 */
package com.pelnotra.bassbooster.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.pelnotra.bassbooster.MusicService;
import com.pelnotra.bassbooster.utils.LogUtils;
import com.pelnotra.bassbooster.utils.MiscUtils;

public class OnePiexlActivity extends Activity {

    /**
     * The field is volatile so that readers on other threads see the write made in onCreate.
     */
    public static volatile boolean running = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        running = true;
        setupWindow();
        handleIntentAction();
    }

    private void handleIntentAction() {
        if (getIntent() != null) {
            String action = getIntent().getAction();
            LogUtils.d("测试--", "#OnePiexlActivity#initAction#action=" + action);
            if (action == null) {
                return;
            }
            // This Intent is shared by every branch that has to start the service.
            Intent service = null;
            switch (action) {
                case "com.naman14.timber.next777":
                    if (MusicService.instance != null) {
                        LogUtils.d("测试--", "#OnePiexlActivity#NEXT_ACTION#正在发送指令...");
                        sendBroadcast(new Intent("com.naman14.timber.next777"));
                        return;
                    }
                    LogUtils.d("测试--", "#OnePiexlActivity#NEXT_ACTION#需要打开音乐服务...");
                    // The service started in this branch gets no action or extra from it.
                    service = new Intent(getApplicationContext(), MusicService.class);
                    try {
                        startService(service);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                case "com.naman14.timber.previous777":
                    if (MusicService.instance != null) {
                        LogUtils.d("测试--", "#OnePiexlActivity#PREVIOUS_ACTION#正在发送指令...");
                        sendBroadcast(new Intent("com.naman14.timber.previous777"));
                        return;
                    }
                    LogUtils.d("测试--", "#OnePiexlActivity#PREVIOUS_ACTION#需要打开音乐服务...");
                    service = new Intent(getApplicationContext(), MusicService.class);
                    try {
                        startService(service);
                        return;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        return;
                    }
                case "com.pelnotra.bassbooster.continue_last_playlist":
                    // This check is stricter than the one for next and previous:
                    // MiscUtils.isServiceRunning must also report the service class as running. A
                    // non-null instance whose service is not reported running still leads to
                    // starting it.
                    if (MusicService.instance == null || !MiscUtils.isServiceRunning(this, "com.pelnotra.bassbooster.MusicService")) {
                        LogUtils.d("测试--", "#OnePiexlActivity#SHUFFLE_PLAY#需要打开音乐服务...");
                        service = new Intent(getApplicationContext(), MusicService.class);
                        // The shortcut action is passed to the newly started service in the
                        // shortcutFlag extra.
                        service.putExtra("shortcutFlag", "com.pelnotra.bassbooster.continue_last_playlist");
                        try {
                            startService(service);
                            return;
                        } catch (Exception e3) {
                            e3.printStackTrace();
                            return;
                        }
                    }
                    LogUtils.d("测试--", "#OnePiexlActivity#SHUFFLE_PLAY#正在发送指令...");
                    // A running service gets the continue_play action, not the shortcut action
                    // itself.
                    sendBroadcast(new Intent("com.pelnotra.bassbooster.continue_play"));
                    return;
                case "com.pelnotra.bassbooster.shuffle_play":
                    if (MusicService.instance == null || !MiscUtils.isServiceRunning(this, "com.pelnotra.bassbooster.MusicService")) {
                        LogUtils.d("测试--", "#OnePiexlActivity#SHUFFLE_PLAY#需要打开音乐服务...");
                        service = new Intent(getApplicationContext(), MusicService.class);
                        service.putExtra("shortcutFlag", "com.pelnotra.bassbooster.shuffle_play");
                        try {
                            startService(service);
                            return;
                        } catch (Exception e32) {
                            e32.printStackTrace();
                            return;
                        }
                    }
                    LogUtils.d("测试--", "#OnePiexlActivity#SHUFFLE_PLAY#正在发送指令...");
                    // In the same way, the shuffle_play shortcut is turned into the
                    // shortcuts_shuffle_all broadcast for a running service.
                    sendBroadcast(new Intent("com.pelnotra.bassbooster.shortcuts_shuffle_all"));
                    return;
                default:
                    return;
            }
        }
    }

    private void setupWindow() {
        Window window = getWindow();
        // The window is shrunk to 1 by 1 pixel at offset 0,0, so the activity shows almost nothing
        // while it handles the intent.
        window.setGravity(51);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.height = 1;
        params.width = 1;
        window.setAttributes(params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // finish is called on the first resume, after onCreate has already dispatched the action,
        // so the activity lasts for a single pass through its lifecycle.
        finish();
    }
}
