/*
 * Shows a mixed list in which String entries become section headers and Song entries become song
 * rows. getItemViewType maps each entry's runtime class to a view type: 0 for songs, 10 for
 * headers and 3 otherwise. onCreateViewHolder and onBindViewHolder both switch on that type.
 * Tapping a song row plays that single song after a 100 ms delay, and its options button opens a
 * TrackPopupMenu that receives the whole mixed list and an id array aligned to it. The list starts
 * empty and is replaced through setItems.
 */
package com.pelnotra.bassbooster.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.popup.TrackPopupMenu;
import com.pelnotra.bassbooster.utils.IpodUtils;
import com.pelnotra.bassbooster.utils.MiscUtils;

import java.util.Collections;
import java.util.List;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import podmusic.player.equalizer.bassbooster.R;

public class SongSectionAdapter extends RecyclerView.Adapter<SongSectionAdapter.SectionViewHolder> {

    /**
     * Raw list holding Song and String entries side by side; positions index it directly, headers
     * included.
     */
    private List items = Collections.emptyList();
    private Activity activity;


    /**
     * Written when a song holder is created and reused by the fallback view type; until then it is
     * false.
     */
    private boolean fullLayout;


    public SongSectionAdapter(Activity activity) {
        this.activity = activity;
    }


    @Override
    public void onViewRecycled(SectionViewHolder holder) {
    }


    private void bindClicks(final SectionViewHolder holder, final int position) {

        holder.popupButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The id array is rebuilt from items on each tap, so it matches the list as it is
                // now.
                final TrackPopupMenu mMenu = new TrackPopupMenu(
                        (AppCompatActivity) activity, items, position, SongSectionAdapter.this, getSongIds(), false, 0, false);

                if (MiscUtils.isActivityAlive((AppCompatActivity) activity)) {
                    mMenu.showAtAnchor(holder.popupButton);
                }


            }
        });


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playItem(holder.getItemViewType(), position);
            }
        });

    }

    /**
     * Only type 0, a song row, does anything; other types are ignored. The queue is always a
     * single id, so tapping the song at position 4 plays just that song and not the rows around
     * it. If position is outside the list by the time the delayed task runs, the id stays 0.
     */
    public void playItem(final int type, final int position) {

        if (type == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    long[] songs = new long[1];

                    if ((position < items.size()) && (position > -1)) {
                        Song song = (Song) items.get(position);
                        songs[0] = song.id;
                    }


                    MusicPlayer.playAll(
                            activity,
                            songs,
                            0,
                            -1,
                            IpodUtils.IdType.NA,
                            false);

                    activity.sendBroadcast(new Intent("music.player.material.design.visualizer.action.update"));

                }
            }, 100);
        }
    }


    /**
     * The array has one slot per item, headers included, so index i matches items position i;
     * header slots keep the default 0.
     */
    public long[] getSongIds() {
        long[] ret = new long[getItemCount()];
        for (int i = 0; i < getItemCount(); i++) {

            if (items.get(i) instanceof Song) {
                ret[i] = ((Song) items.get(i)).id;
            }
        }
        return ret;
    }


    @Override
    public void onBindViewHolder(SectionViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:

                Song item = (Song) items.get(position);

                holder.titleView.setText(item.title);
                holder.artistView.setText(item.artist);

                // Artwork here is looked up by album id only, through the image loader with memory
                // and disk caching, a reset before each load and a 400 ms fade-in.
                String artUrl = IpodUtils.getAlbumArtUri(item.albumId).toString();
                ImageLoader.getInstance()
                        .displayImage(artUrl, holder.albumArtView, new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .showImageOnFail(R.drawable.home_icon02)
                        .resetViewBeforeLoading(true)
                        .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(400))
                        .build());

                bindClicks(holder, position);


                break;

            // Header entries are Strings, so this cast matches what getItemViewType reported.
            case 10:
                holder.sectionHeaderView.setText((String) items.get(position));
                break;

        }


    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public int getItemViewType(int position) {

        // Checked on every call, so the type follows whichever entry is currently at that
        // position.
        if (items.get(position) instanceof Song) {
            return 0;
        } else if (items.get(position) instanceof String) {
            return 10;
        }

        return 3;
    }


    @Override
    public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case 0:

                fullLayout = MusicPlayerApp.getInstance().fullMode;

                if (fullLayout) {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_full_song, null);
                } else {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, null);
                }


                return new SectionViewHolder(view);


            case 10:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_section_header, null);
                return new SectionViewHolder(view);

            // Entries that are neither Song nor String get a song layout chosen by the last
            // fullMode read.
            default:

                if (fullLayout) {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_full_song, null);
                } else {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song, null);
                }

                return new SectionViewHolder(view);
        }

    }


    /**
     * Replaces the list reference without sending a change notification.
     */
    public void setItems(List items) {
        this.items = items;
    }

    public class SectionViewHolder extends RecyclerView.ViewHolder {

        protected TextView titleView;

        protected TextView artistView;

        protected ImageView albumArtView;

        protected ImageView popupButton;

        protected TextView sectionHeaderView;

        /**
         * One holder class serves both layouts. findViewById returns null for views a layout
         * lacks, so the song fields are null in header holders and sectionHeaderView is null in
         * song holders. Binding only touches the fields of its own type.
         */
        public SectionViewHolder(View view) {
            super(view);

            this.titleView = (TextView) view.findViewById(R.id.song_title);
            this.artistView = (TextView) view.findViewById(R.id.song_artist);
            this.albumArtView = (ImageView) view.findViewById(R.id.albumArt);
            this.popupButton = (ImageView) view.findViewById(R.id.popup_menu);
            this.sectionHeaderView = (TextView) view.findViewById(R.id.section_header);
        }
    }
}
