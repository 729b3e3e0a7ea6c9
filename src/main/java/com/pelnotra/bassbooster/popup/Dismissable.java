package com.pelnotra.bassbooster.popup;

/**
 * Something shown on screen that can be closed.
 */
public interface Dismissable {

    void dismiss();
}
