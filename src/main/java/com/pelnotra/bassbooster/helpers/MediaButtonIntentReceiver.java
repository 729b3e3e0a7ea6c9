/*
 * Turns media-button broadcasts into the app's own playback broadcasts. onReceive sends next or
 * previous at once for keycodes 87 and 88 when the interval check passes, and toggles playback on
 * the play/pause key. Other key-down presses go through handleMultiPress when the headset
 * preference is on. handleMultiPress counts presses inside a time window and schedules a delayed
 * message. MediaButtonHandler reads the count when that message fires and picks toggle, next or
 * previous. The count and the last event time are static and so shared by every receiver instance,
 * while each instance keeps its own handler.
 */
package com.pelnotra.bassbooster.helpers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import app.media.Logger;

import com.pelnotra.bassbooster.utils.MiscUtils;
import com.pelnotra.bassbooster.utils.PreferenceStore;

import java.lang.ref.WeakReference;

/**
 * Used to control headset playback. Single press: pause/resume Double press:
 * next track Triple press: previous track
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {
    /**
     * Holds 0, 1 or 2, which the handler maps to toggle, next and previous.
     */
    private static int pressCount = 0;
    private MediaButtonHandler handler;
    private long lastPressTime = 0, previousPressTime = 0;
    private int multiPressWindow = 800;
    private long multiPressDelay = 1000;
    private boolean isMultiPress = true;
    private static long lastEventTime = 0;
	private static Context appContext;

    /**
     * Example: a press long after the previous one gives a large difference, resets the count to 0
     * and schedules the message for 1000 ms later, which toggles playback. A second press 500 ms
     * after the first falls inside the 800 ms window, removes that pending message and moves the
     * count to 1.
     */
    private void handleMultiPress() {
        long timeDiff;
        isMultiPress = false;

        previousPressTime = lastEventTime;
        lastPressTime = System.currentTimeMillis();
        lastEventTime = lastPressTime;

        timeDiff = lastPressTime - previousPressTime;

        int count = pressCount;
        // Requiring a positive difference means two presses stamped with the same millisecond are
        // treated as separate, not as a multi-press.
        if (timeDiff > 0 && timeDiff < multiPressWindow) {
            handler.removeMessages(666);
            isMultiPress = true;
            if (count == 0) {
                pressCount = 1;
            } else if (count == 1) {
                pressCount = 2;
            } else if (count == 2) {
                pressCount = 0;
            }

        } else {
            pressCount = 0;
        }
        // Only a press outside the window schedules a message. A press inside it just cancels the
        // pending one and advances the count.
        if (!isMultiPress) {
            handler.sendEmptyMessageDelayed(666, multiPressDelay);
        }
    }

    private static class MediaButtonHandler extends Handler{
        /**
         * Weak, so a queued message does not keep the receiver alive. If the receiver has been
         * collected, the message does nothing.
         */
        private WeakReference mediaButtonIntentReceiverWeakReference;
        public MediaButtonHandler(MediaButtonIntentReceiver mediaButtonIntentReceiver) {
            super(Looper.getMainLooper());
            mediaButtonIntentReceiverWeakReference = new WeakReference(mediaButtonIntentReceiver);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MediaButtonIntentReceiver me = (MediaButtonIntentReceiver) mediaButtonIntentReceiverWeakReference.get();
            switch (msg.what) {
                case 666:
                    if (me != null) {
                        Logger.d("parent", "nsc count =" + pressCount);
                        if (pressCount == 0) {

                            me.togglePlayPause();

                        } else if (pressCount == 1) {
                            appContext.sendBroadcast(new Intent("com.example.timber.next777"));
                        } else if (pressCount == 2) {
                            appContext.sendBroadcast(new Intent("com.example.timber.previous777"));
                        }
                    }
                    break;
                case 3:
                    break;
                case 4:

                    break;

                default:
                    break;
            }
        }
    }

    private void togglePlayPause(){
        Logger.d("", "#updateCursor# playPause ");
        appContext.sendBroadcast(new Intent("com.example.timber.togglepause777"));
        appContext.sendBroadcast(new Intent("com.example.timber.metachanged777"));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept in a static field because togglePlayPause and the handler send broadcasts through
        // it after onReceive has returned.
        appContext = context;
        String intentAction = intent.getAction();
        Logger.d("\u6d4b\u8bd5MediaButtonIntentReceiver", "Receive time=" + intentAction);

        if (handler == null) {
            handler = new MediaButtonHandler(this);
        }

        if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null) {
                return;
            }

            int keycode = event.getKeyCode();
            int action = event.getAction();

            // 获取有线耳机配置
            boolean headsetEnabled = (Boolean) PreferenceStore.getPreference(context, "key_headset", true);
            // When the check passes, keycodes 87 and 88 send next or previous and return on both
            // down and up events, so they skip the ordered-broadcast result below.
            if (MiscUtils.isIntervalElapsed()) {
                if (keycode == 87) {
                    Logger.d("\u6d4b\u8bd5--", "#MediaButtonIntent#onReceive#next_action");
                    appContext.sendBroadcast(new Intent("com.example.timber.next777"));
                    return;
                } else if (keycode == 88) {
                    Logger.d("\u6d4b\u8bd5--", "#MediaButtonIntent#onReceive#previous_action");
                    appContext.sendBroadcast(new Intent("com.example.timber.previous777"));
                    return;
                }
            }
            // Only key-down events count, so one physical press is handled once rather than once
            // for down and again for up.
            if (action == KeyEvent.ACTION_DOWN) {

                if (keycode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {

                    togglePlayPause();

                } else if (headsetEnabled) {
                    handleMultiPress();
                }
            }
            // A result code is set only for ordered broadcasts.
            if (isOrderedBroadcast()) {
                setResultCode(Activity.RESULT_OK);
            }
        }
    }
}
