/*
 * Receives artist lookups: the image list on success, or a notice with no arguments on failure.
 */
package com.pelnotra.bassbooster.lastfm.callbacks;

import com.pelnotra.bassbooster.lastfm.models.ImageList;

public interface ArtistCallback {
    void onSuccess(ImageList imageList);
    void onError();
}
