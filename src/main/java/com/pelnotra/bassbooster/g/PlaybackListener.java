/*
 * Callback pair with one no-argument method for start and one for stop.
 */
package com.pelnotra.bassbooster.g;

public interface PlaybackListener {
    void onStart();

    void onStop();
}
