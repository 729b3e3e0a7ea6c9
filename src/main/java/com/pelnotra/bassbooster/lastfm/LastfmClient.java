/*
 * A lazily built, process-wide singleton that connects two Retrofit services to the Last.fm
 * endpoint, loads the saved user, and turns asynchronous artist lookups into ArtistCallback calls.
 * getInstance builds everything under a lock on its first call. clear drops the shared instance,
 * so the next getInstance rebuilds it from scratch.
 */
package com.pelnotra.bassbooster.lastfm;

import android.content.Context;

import com.pelnotra.bassbooster.lastfm.callbacks.ArtistCallback;
import com.pelnotra.bassbooster.lastfm.models.ArtistRequest;
import com.pelnotra.bassbooster.lastfm.models.ArtistResponse;
import com.pelnotra.bassbooster.lastfm.models.LastfmUser;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LastfmClient {
    private static LastfmClient instance;
    private static final Object lock = new Object();
    private Context context;
    private ArtistApi artistApi;
    private LastfmService lastfmApi;
    private LastfmUser user;

    /**
     * Nulls each field of the current instance and then the static reference itself, so the next
     * getInstance call creates fresh adapters and rereads preferences.
     */
    public static void clear() {
        if (instance != null) {
            instance.context = null;
            instance.artistApi = null;
            instance.lastfmApi = null;
            instance.user = null;
            instance = null;
        }
    }
    /**
     * The context is used only when the instance is first created, and later calls ignore it. The
     * endpoint comes from the lastfm.api.url system property and falls back to the public Last.fm
     * URL.
     */
    public static LastfmClient getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new LastfmClient();
                // Artist lookups use the cached adapter, so repeat lookups can be
                // answered from the disk cache.
                instance.artistApi = RetrofitFactory.createCachedAdapter(context, System.getProperty("lastfm.api.url", "https://ws.audioscrobbler.com/2.0"), ArtistApi.class);
                instance.lastfmApi = RetrofitFactory.createAdapter(context, System.getProperty("lastfm.api.url", "https://ws.audioscrobbler.com/2.0"), LastfmService.class);
                instance.user = LastfmUser.loadFromPreferences(context);
            }
            return instance;
        }
    }

    /**
     * request must be non-null, since its artist field is read directly. On failure onError runs,
     * and on success onSuccess gets the parsed artist section. A null parsed body reaches no
     * callback at all.
     */
    public void requestArtist(ArtistRequest request, final ArtistCallback callback) {

        artistApi.fetchArtist(request.artist, new Callback<ArtistResponse>() {
            @Override
            public void failure(RetrofitError error) {
                if (callback != null) {
                    callback.onError();
                }
                error.printStackTrace();
            }

            @Override
            public void success(ArtistResponse model, Response response) {
                if (callback != null && model != null) {
                    callback.onSuccess(model.artist);
                }

            }

        });
    }
}
