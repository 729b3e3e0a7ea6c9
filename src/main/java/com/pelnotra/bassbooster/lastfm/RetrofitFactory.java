/*
 * Builds Retrofit 1 service proxies for a given base URL, either with Retrofit's default HTTP
 * client or with an OkHttp client that caches responses on disk.
 */
package com.pelnotra.bassbooster.lastfm;

import android.content.Context;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class RetrofitFactory {

    public static <T> T createAdapter(Context context, String url, Class<T> clazz) {
        RestAdapter.Builder builder = new RestAdapter.Builder();
        builder.setEndpoint(url);
        return builder.build().create(clazz);
    }
    /**
     * Uses a 1 MiB (1024 * 1024 bytes) cache in the application's cache directory and a 40-second
     * connect timeout.
     */
    public static <T> T createCachedAdapter(Context context, String url, Class<T> clazz) {
        OkHttpClient client = new OkHttpClient();
        // internal OkHttp cache
        client.setCache(new Cache(context.getApplicationContext().getCacheDir(), 1024 * 1024));
        client.setConnectTimeout(40, TimeUnit.SECONDS);

        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestInterceptor.RequestFacade request) {
                // Added to every request: max-age is 24*3600*7 = 604800 seconds (one week) and
                // max-stale is 365*24*3600 = 31536000 seconds (one year), so cached replies up to
                // a year stale are acceptable.
                request.addHeader("Cache-Control", String.format("max-age=%d,max-stale=%d", 24*3600*7, 365 * 24 * 3600));
                request.addHeader("Connection", "keep-alive");
            }
        };
        RestAdapter.Builder builder = new RestAdapter.Builder();
        builder.setEndpoint(url);
        builder.setRequestInterceptor(requestInterceptor);
        builder.setClient(new OkClient(client));
        return builder.build().create(clazz);
    }


}
