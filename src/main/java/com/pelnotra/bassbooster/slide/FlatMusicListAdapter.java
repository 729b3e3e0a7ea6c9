/*
 * Binds a list of Music items to rows with title, artist, formatted duration and cover art,
 * tinting the title of the app's current song while highlighting is on. A row tap is passed to
 * onSongDelete on the attached MusicItemListener. Highlight changes rebind the whole list, because
 * the tinted row is found during binding by matching ids with the current song.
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

public class FlatMusicListAdapter extends BaseMusicAdapter<FlatMusicListAdapter.ItemViewHolder> {

    /**
     * May be null or empty, both of which produce zero rows in getItemCount.
     */
    private List<Music> musicList;

    /**
     * Shared by all rows but only visible on the current song's row.
     */
    private boolean highlighted;
    private Context context;

    private MusicItemListener listener;


    public FlatMusicListAdapter(Context context, List<Music> list) {
        this.context = context;
        this.musicList = list;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        if (musicList != null && position >= 0 && position <= musicList.size()) {
            Music music = musicList.get(position);
            // A null entry stops binding early, leaving a recycled holder showing the song it was
            // last bound to.
            if (music == null){
                return;
            }
            holder.titleView.setText(musicList.get(position).getTitle());
            holder.artistView.setText(musicList.get(position).getArtist());
            holder.durationView.setText(MusicUtils.formatMillis(musicList.get(position).getDuration()));
            // Title color falls back to white whenever the ids differ, no current song exists or
            // highlighting is off, so a recycled row does not carry over a previous tint.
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
                    // The listener is read when tapped, and the song is looked up again by the
                    // position captured at bind time.
                    if (listener != null) {
                        listener.onSongDelete(musicList.get(position), position);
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
     * Stores the flag and rebinds every row, letting onBindViewHolder decide which one is tinted.
     */
    public void setHighlighted(long musicId, boolean highlighted) {
        this.highlighted = highlighted;
        notifyDataSetChanged();
    }

    /**
     * Takes the new list by reference, which may be null, and rebinds all rows.
     */
    public void setMusicList(List<Music> List) {
        this.musicList = List;
        notifyDataSetChanged();
    }
}
