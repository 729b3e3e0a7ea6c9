/*
 * Callback with three events: show with an int position, dismiss, and click.
 */
package com.pelnotra.bassbooster.g;

public interface LyricControlListener {
    void onShowLyricCtrl(int currentLyricShowPosition);

    void onDismissLyricCtrl();

    void onClick();
}
