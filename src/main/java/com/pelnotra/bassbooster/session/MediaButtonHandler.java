/*
 * Takes media-button intents and routes their key-down events. The previous and next keys are
 * posted to the Handler as messages 4 and 3, play/pause goes straight to the callback, and any
 * other key counts as a click. Clicks that arrive within multiClickInterval of the one before step
 * a shared counter through 0, 1 and 2. Each click cancels the pending click message and posts a
 * new one after clickTimeout, so only the last click of a burst reaches the callback as a single,
 * double or triple click.
 */
package com.pelnotra.bassbooster.session;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

/**
 * Collects media button presses and passes them on to a callback; repeated
 * clicks of other keys are counted as single, double or triple clicks.
 */
public class MediaButtonHandler extends KeyHandlerBase {

    /**
     * These are static, so the click count and the last click time are shared by every instance of
     * this class.
     */
    private static int clickState;
    private static long globalLastClickTime;

    private MediaButtonCallback callback;
    private long lastClickTime = 0;
    private long previousClickTime = 0;
    /**
     * Milliseconds; clicks closer together than this count as one burst.
     */
    private int multiClickInterval = 800;
    /**
     * Milliseconds the click result waits, giving a further click time to replace it.
     */
    private long clickTimeout = 1000;

    public void setCallback(MediaButtonCallback callback) {
        this.callback = callback;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    if (callback != null)
                        callback.onNext();
                    break;
                case 4:
                    if (callback != null)
                        callback.onPrevious();
                    break;
                case 2:
                    // arg1 carries the click state posted by registerClick: 0 for single, 1 for
                    // double, 2 for triple.
                    if (msg.arg1 == 0) {
                        if (callback != null)
                            callback.onSingleClick();
                    } else if (msg.arg1 == 1) {
                        if (callback != null)
                            callback.onDoubleClick();
                    } else if (msg.arg1 == 2) {
                        if (callback != null)
                            callback.onTripleClick();
                    }
                    break;
            }
        }
    };

    protected void registerClick() {
        previousClickTime = globalLastClickTime;
        lastClickTime = System.currentTimeMillis();
        globalLastClickTime = lastClickTime;

        long diff = lastClickTime - previousClickTime;

        int currentClickState = clickState;

        // Requiring diff > 0 rules out a zero or negative gap. For example, clicks at 0, 500 and
        // 900 ms give states 0, 1 and 2; only the message posted at 900 survives, and it reports a
        // triple click at 1900 ms.
        if (diff > 0 && diff < multiClickInterval) { // millis
            handler.removeMessages(2);

            if (currentClickState == 0) {
                clickState = 1;
            } else if (currentClickState == 1) {
                clickState = 2;
            } else if (currentClickState == 2) {
                // A fourth quick click wraps back to a single click.
                clickState = 0;
            }

        } else {
            clickState = 0;
        }
        handler.sendMessageDelayed(handler.obtainMessage(2, clickState, 0), clickTimeout);

    }

    public boolean handleMediaButton(Intent intent) {
        String intentAction = intent.getAction();
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            return false;
        }

        // An intent without a key event returns false.
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return false;
        }

        int action = event.getAction();
        int keyCode = event.getKeyCode();

        if (action == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    handler.sendEmptyMessage(4);
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    handler.sendEmptyMessage(3);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    if (callback != null) {
                        callback.onPlayPause();
                    }
                    break;
                default:
                    registerClick();
                    break;
            }
            // Only key-down events are consumed; key-up and other actions return false.
            return true;
        }
        return false;
    }
}
