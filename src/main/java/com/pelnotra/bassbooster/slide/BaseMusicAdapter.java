/*
 * Base class for the song list adapters, giving them one static helper that loads a song's cover
 * art into an ImageView with Glide.
 */
package com.pelnotra.bassbooster.slide;

import android.content.Context;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.musiclib.model.Music;
import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.utils.IpodUtils;

public abstract class BaseMusicAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    public static void loadCover(Context context, ImageView coverView, Music music, int defaultImg) {
        // A null song returns early, leaving the ImageView as it was.
        if (music == null) {
            return;
        }
        String coverPath = IpodUtils.getAlbumArtUriOrFromFile(music.getId(), music.getAlbumId()).toString();
        // defaultImg shows while the image loads and replaces it if loading fails.
        com.bumptech.glide.Glide.with(MusicPlayerApp.getInstance()).load(coverPath).centerCrop().placeholder(defaultImg).error(defaultImg).into(coverView);

    }
}
