package com.pelnotra.bassbooster.models;

/**
 * An EventBus event carrying one message string, e.g. "Playlist_refresh".
 */
public class MessageEvent {
    private String message;

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
