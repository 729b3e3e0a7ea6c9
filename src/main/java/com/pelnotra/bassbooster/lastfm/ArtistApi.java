/*
 * Retrofit interface for the artist.getinfo call: the name becomes the artist query parameter, and
 * the JSON reply arrives asynchronously through the callback.
 */
package com.pelnotra.bassbooster.lastfm;

import com.pelnotra.bassbooster.lastfm.models.ArtistResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Query;

public interface ArtistApi {
    @GET("/?method=artist.getinfo&format=json")
    @Headers("Cache-Control: public")
    void fetchArtist(@Query("artist") String name,
                     Callback<ArtistResponse> cb);
}
