/*
 * Binds a list of Music items to rows showing title, artist, formatted duration and cover art, and
 * tints the title of the current song's row while highlighting is on. Tapping a row reports its
 * song and position through onSongSelected on the attached MusicItemListener. setHighlighted
 * redraws both the old and new positions, and setMusicList swaps the data and rebinds every row.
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

public class BoundedMusicListAdapter extends BaseMusicAdapter<BoundedMusicListAdapter.ItemViewHolder> {

    /**
     * Held by reference, not copied; a null list shows no rows, as getItemCount returns 0.
     */
    private List<Music> musicList;

    /**
     * One flag for the whole adapter; it only changes the color of the current song's row.
     */
    private boolean highlighted;
    private Context context;
    /**
     * Position last passed to setHighlighted, starting at 0, so its row can be redrawn when the
     * highlight moves.
     */
    private int selectedPosition = 0;

    private MusicItemListener listener;

    public BoundedMusicListAdapter(Context context, List<Music> list) {
        this.musicList = list;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        if (musicList != null && position >= 0 && position <= musicList.size()) {
            Music music = musicList.get(position);
            // A null entry returns before any view is set, so a recycled holder keeps its previous
            // contents.
            if (music == null){
                return;
            }
            holder.titleView.setText(musicList.get(position).getTitle());
            holder.artistView.setText(musicList.get(position).getArtist());
            holder.durationView.setText(MusicUtils.formatMillis(musicList.get(position).getDuration()));
            // The title gets the seek bar color only when this row's id equals the current song's
            // id and highlighted is true; every other case sets white explicitly, since a recycled
            // holder would otherwise keep the old tint.
            if(MusicPlayerApp.getInstance().getCurrentMusic() != null && musicList.get(position) != null && MusicPlayerApp.getInstance().getCurrentMusic().getId() == musicList.get(position).getId()){
                if (highlighted) {
                    holder.titleView.setTextColor(context.getResources().getColor(R.color.floating_seek_bar_color));
                } else {
                    holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
                }
            }else{
                holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
            }

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener and list are read at tap time, so a listener set after binding
                    // still gets taps, and a shrunken list skips stale positions.
                    if (listener != null && musicList != null && position < musicList.size()) {
                        listener.onSongSelected(musicList.get(position), position);
                    }
                }
            });

            loadCover(context, holder.coverView, musicList.get(position), R.drawable.home_icon02);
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
     * Both rows are rebound before selectedPosition moves, so the old row drops its tint; moving
     * from 2 to 5 rebinds row 5, then row 2, then stores 5.
     */
    public void setHighlighted(boolean highlighted, int position) {
        this.highlighted = highlighted;
        notifyItemChanged(position);
        notifyItemChanged(selectedPosition);
        selectedPosition = position;
    }

    public void setMusicList(List<Music> List) {
        this.musicList = List;
        notifyDataSetChanged();
    }
}
