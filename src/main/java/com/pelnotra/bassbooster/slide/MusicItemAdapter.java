/*
 * Fills rows from a list of Music items with title, artist, formatted duration and cover art, and
 * colors the current song's title while highlighting is on. A tap on a row calls onSongMoreClick
 * on the attached MusicItemListener with that row's song and position. setHighlighted keeps the
 * last highlighted position so that both the previous and the new row are redrawn when the
 * highlight changes.
 */
package com.pelnotra.bassbooster.slide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.media.MusicUtils;

import com.fenvaro.musiclib.model.Music;
import com.pelnotra.bassbooster.MusicPlayerApp;

import java.util.List;

import podmusic.player.equalizer.bassbooster.R;

public class MusicItemAdapter extends BaseMusicAdapter<MusicItemAdapter.ItemViewHolder> {

    /**
     * Used by reference; null or empty yields a count of 0.
     */
    private List<Music> musicList;
    private Context context;

    private boolean highlighted;
    /**
     * Row passed to the previous setHighlighted call, starting at 0; rebound along with the new
     * row on each change.
     */
    private int selectedPosition = 0;

    private MusicItemListener listener;

    public MusicItemAdapter(Context context, List<Music> list) {
        this.context = context;
        this.musicList = list;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        if (musicList != null && position >= 0 && position <= musicList.size()) {
            Music bean = musicList.get(position);
            // Returns without touching the views when the entry is null, so the holder shows its
            // previous song.
            if (bean == null){
                return;
            }
            holder.titleView.setText(musicList.get(position).getTitle());
            holder.artistView.setText(musicList.get(position).getArtist());
            holder.durationView.setText(MusicUtils.formatMillis(musicList.get(position).getDuration()));
            // Compares ids with the song MusicPlayerApp reports as current; only a match with
            // highlighted true gets the seek bar color, and every other path resets to white for
            // recycled holders.
            if(MusicPlayerApp.getInstance().getCurrentMusic() != null && musicList.get(position) != null && MusicPlayerApp.getInstance().getCurrentMusic().getId() == musicList.get(position).getId()){
                if (highlighted) {
                    holder.titleView.setTextColor(context.getResources().getColor(R.color.floating_seek_bar_color));
                } else {
                    holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
                }
            }else{
                holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
            }

            loadCover(context, holder.coverView, musicList.get(position), R.drawable.home_icon02);

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click reads the listener at tap time, so setListener may be called
                    // before or after the rows are bound.
                    if (listener != null) {
                        listener.onSongMoreClick(musicList.get(position), position);
                    }
                }
            });
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_floating_all_music, parent, false);

        return new ItemViewHolder(mView);
    }

    @Override
    public int getItemCount() {
        return musicList != null && musicList.size() > 0 ? musicList.size() : 0;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView artistView;
        TextView durationView;
        LinearLayout container;
        ImageView coverView;


        public ItemViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tv_title);
            artistView = view.findViewById(R.id.tv_artist);
            durationView = view.findViewById(R.id.tv_time);
            container = view.findViewById(R.id.ll_music);
            coverView = view.findViewById(R.id.iv_cover);
        }
    }

    public void setListener(MusicItemListener listener) {
        this.listener = listener;
    }

    /**
     * Rebinds the new row and then the old one before remembering the new position; calling it
     * twice with the same position simply rebinds that row twice.
     */
    public void setHighlighted(boolean highlighted, int position) {
        this.highlighted = highlighted;
        notifyItemChanged(position);
        notifyItemChanged(selectedPosition);
        this.selectedPosition = position;
    }

    public void setMusicList(List<Music> List) {
        this.musicList = List;
        notifyDataSetChanged();
    }
}
