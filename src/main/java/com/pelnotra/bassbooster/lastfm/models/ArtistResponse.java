/*
 * Gson model whose artist JSON object is read only for its image list.
 */
package com.pelnotra.bassbooster.lastfm.models;

import com.google.gson.annotations.SerializedName;

public class ArtistResponse {
    @SerializedName("artist")
    public ImageList artist;
}
