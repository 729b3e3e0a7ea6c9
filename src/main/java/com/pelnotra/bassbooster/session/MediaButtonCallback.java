package com.pelnotra.bassbooster.session;

/**
 * What MediaButtonHandler reports after it has told the headset clicks apart.
 */
public interface MediaButtonCallback {
    void onPlayPause();

    void onNext();

    void onPrevious();

    void onSingleClick();

    void onDoubleClick();

    void onTripleClick();
}
