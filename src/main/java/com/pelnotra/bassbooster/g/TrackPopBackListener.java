/*
 * Single no-argument callback method, OnSelectTrackPopBack.
 */
package com.pelnotra.bassbooster.g;

public interface TrackPopBackListener {
    void OnSelectTrackPopBack();
}
