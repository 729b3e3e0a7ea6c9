/*
 * Carries the artist name that LastfmClient sends as the lookup's query parameter.
 */
package com.pelnotra.bassbooster.lastfm.models;

import com.google.gson.annotations.SerializedName;

public class ArtistRequest {
    @SerializedName("artist")
    public String artist;

    public ArtistRequest(String artist) {
        this.artist = artist;
    }
}
