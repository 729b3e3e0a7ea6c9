/*
 * Shows the playback queue as song rows and keeps the row at MusicPlayer's queue position
 * highlighted. The adapter works on the caller's song list and on an id array built from it once
 * in the constructor; that array is what the drag handler receives. A row tap moves the player to
 * that queue index, and refreshHighlight rebinds the previously and newly current rows after the
 * position changes. Row layout depends on the app-wide fullMode flag read at view creation.
 * Compact mode hides the drag and more controls and shows the duration instead.
 */
package com.pelnotra.bassbooster.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.popup.SongDragHandler;
import com.pelnotra.bassbooster.utils.IpodUtils;

import java.util.List;

import podmusic.player.equalizer.bassbooster.R;

public class QueueAdapter extends RecyclerView.Adapter<QueueAdapter.QueueViewHolder> {

    private List<Song> songs;
    private Activity activity;
    /**
     * Ids in the same order as songs at construction time; addSong and removeSong do not rebuild
     * it.
     */
    long[] songIds;

    /**
     * Queue index last highlighted, so refreshHighlight knows which row to clear.
     */
    private int currentPosition = -1;

    private boolean compactMode;
    private boolean fullLayout;


    /**
     * The delegated constructor runs first, so compactMode is set before any view holder reads it.
     */
    public QueueAdapter(Activity activity, List<Song> songs, boolean compact) {
        this(activity, songs);
        this.compactMode = compact;
    }

    public QueueAdapter(Activity activity, List<Song> songs) {
        this.songs = songs;
        this.activity = activity;
        this.songIds = getSongIds();

        currentPosition = MusicPlayer.getQueuePosition();

    }

    private void bindListeners(final QueueViewHolder holder, final int position) {

        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


            }
        });
        // On finger up, a SongDragHandler is created for this row and shown at the touch point.
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        holder.moreButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    SongDragHandler songDragHandler = new SongDragHandler((AppCompatActivity) activity, songs, position, QueueAdapter.this, songIds);
                    songDragHandler.showAtTouch(view, motionEvent);
                }
                return false;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSong(position);
            }
        });
    }


    /**
     * Changes only the shared list; no change notification is sent here, and songIds keeps its old
     * contents.
     */
    public void addSong(int position, Song song) {

        songs.add(position, song);
    }

    public void playSong(int position) {
        MusicPlayer.setQueuePosition(position);
    }


    @Override
    public int getItemCount() {
        return songs != null ? songs.size() : 0;
    }

    public Song getSong(int position) {
        return songs.get(position);
    }

    public long[] getSongIds() {
        long[] ret = new long[getItemCount()];
        for (int i = 0; i < getItemCount(); i++) {
            ret[i] = songs.get(i).id;
        }
        return ret;
    }

    /**
     * Rebinds the old row first, then the new one. For example, moving from index 3 to 4 rebinds
     * row 3 without the highlight and row 4 with it.
     */
    public void refreshHighlight() {
        notifyItemChanged(currentPosition);
        currentPosition = MusicPlayer.getQueuePosition();
        notifyItemChanged(currentPosition);
    }

    @Override
    public void onBindViewHolder(QueueViewHolder holder, int position) {
        Song item = songs.get(position);

        holder.titleView.setText(item.title);
        holder.artistView.setText(item.artist);
        Glide.with(activity)
                .load(IpodUtils.getAlbumArtUriOrFromFile(item.id, item.albumId).toString())
                .centerCrop()
                .placeholder(R.drawable.home_icon02)
                .error(R.drawable.home_icon02)
                .into(holder.albumArtView);

        // Both checks are needed because the same song id can appear several times in the queue;
        // only the copy at the current queue index is highlighted.
        if (MusicPlayer.getAudioId() == item.id && MusicPlayer.getQueuePosition() == position) {
            holder.titleView.setTextColor(activity.getResources().getColor(R.color.seekbar_seekeq));
            holder.artistView.setTextColor(activity.getResources().getColor(R.color.seekbar_seekeq));
        } else {
            holder.titleView.setTextColor(activity.getResources().getColor(R.color.white));
            holder.artistView.setTextColor(activity.getResources().getColor(R.color.white));
        }

        // Integer division by 1000 drops the remainder, so 215999 becomes 215 before formatting.
        holder.timeView.setText(IpodUtils.formatDuration(item.duration / 1000));

        bindListeners(holder, position);
    }


    @Override
    public QueueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // Read on every holder creation, so holders created after a mode change use the other
        // layout while earlier ones keep theirs.
        fullLayout = MusicPlayerApp.getInstance().fullMode;

        if (fullLayout) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_full_queue_song, parent, false);
        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.item_queue_song, parent, false);
        }

        return new QueueViewHolder(view);
    }


    public void removeSong(int position) {
        songs.remove(position);
    }

    public class QueueViewHolder extends RecyclerView.ViewHolder {

        //Song Title
        protected TextView titleView;

        //Song Artist
        protected TextView artistView;

        //Album Art Image
        protected ImageView albumArtView;

        //QueueViewHolder options button
        protected ImageView moreButton;


        protected ImageView dragHandle;

        protected TextView timeView;

        public QueueViewHolder(View view) {
            super(view);
            //Textviews for title and artist
            this.titleView = (TextView) view.findViewById(R.id.song_title);
            this.artistView = (TextView) view.findViewById(R.id.song_artist);

            //Imageview for album art
            this.albumArtView = (ImageView) view.findViewById(R.id.albumArt);
            //Imageview button
            this.moreButton = (ImageView) view.findViewById(R.id.moreBtn);

            this.dragHandle = (ImageView) view.findViewById(R.id.drag);

            this.timeView = (TextView) view.findViewById(R.id.timeTxt);


            // compactMode is the outer adapter's field, read once when the holder is built.
            if (compactMode) {
                this.dragHandle.setVisibility(View.GONE);
                this.moreButton.setVisibility(View.GONE);
            } else {
                timeView.setVisibility(View.GONE);
            }

        }
    }
}
