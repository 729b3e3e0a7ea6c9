/*
 * A RecyclerView adapter that lists songs and plays the tapped one through MusicPlayer, using the
 * whole list as the queue. Tapping the current song toggles play and pause. A pause returns at
 * once, while a resume, any other song, or a first play goes through playSongAfterDelay. That
 * method reloads the queue after 100 ms and opens the now-playing screen after 250 ms. songIds is
 * an id array parallel to songs, rebuilt in the constructor and in setSongs, and passed to
 * playback and to the popup menu. The popup button either calls an external listener or shows a
 * TrackPopupMenu, depending on isPopupEnabled.
 */
package com.pelnotra.bassbooster.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.media.Logger;

import com.bumptech.glide.Glide;
import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.MusicService;
import com.pelnotra.bassbooster.activities.MainActivity;
import com.pelnotra.bassbooster.fragments.behind.AlbumArtFragment;
import com.pelnotra.bassbooster.fragments.front.RecentFragment;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.popup.TrackPopupMenu;
import com.pelnotra.bassbooster.utils.ActivityHelper;
import com.pelnotra.bassbooster.utils.AppContext;
import com.pelnotra.bassbooster.utils.IpodUtils;
import com.pelnotra.bassbooster.utils.MiscUtils;
import com.pelnotra.bassbooster.view.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.List;

import podmusic.player.equalizer.bassbooster.R;

public class SongAdapter2 extends RecyclerView.Adapter<SongAdapter2.SongViewHolder> implements FastScrollRecyclerView.SectionTitleProvider {

    private List<Song> songs;
    /**
     * Parallel to songs (same order and length); must be rebuilt whenever songs is replaced, or
     * playback would queue stale ids.
     */
    private long[] songIds;
    private Activity activity;
    public String fragmentName = "";
    /**
     * Passed through unchanged to the popup menu or its listener; protected so subclasses can set
     * them.
     */
    protected boolean isFromPlaylist = false;
    protected long sourceId = 0;
    /**
     * True routes popup-button clicks to popupMenuListener; false builds a TrackPopupMenu
     * directly.
     */
    private boolean isPopupEnabled = false;
    private OnPopupMenuClickListener popupMenuListener;
    private OnItemLongClickListener longClickListener;
    private boolean isFullLayout;

    public SongAdapter2(AppCompatActivity activity, List<Song> songs){
        this.songs = songs;
        this.activity = activity;
        songIds = getSongIds();
    }

    /**
     * Sets the album-art reload flag, then posts two tasks on a Handler for the calling thread's
     * looper: at 100 ms the whole list is queued from position and rows are redrawn so the
     * highlight moves; at 250 ms the now-playing screen opens.
     */
    private void playSongAfterDelay(final int position) {
        AlbumArtFragment.isNeedToReloadBitmap = true;
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                ((AppCompatActivity) activity).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty id list skips playback and the redraw.
                        if (songIds != null && songIds.length > 0) {
                            MusicPlayer.playAll(activity, songIds, position, -1, IpodUtils.IdType.NA, false);
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }, 100);


        Logger.d(SongAdapter2.class.getSimpleName(), "##go to onClick2");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity is looked up when the task runs, so the screen opens only if a
                // MainActivity is in front at that moment.
                Activity activity = ActivityHelper.getCurrentActivity();
                if (activity != null && activity instanceof MainActivity) {
                    try {
                        ((MainActivity) activity).openNowPlaying(false);
                    } catch (Throwable e) {
                        // Any failure opening the screen is logged and swallowed so the delayed
                        // task cannot crash.
                        Logger.d("", "Error##" + e.getMessage());
                    }
                }
            }
        }, 250);
    }

    /**
     * Called on every bind, replacing the listeners from the holder's previous row; each one
     * captures the position from bind time.
     */
    private void bindClickListeners(final SongViewHolder holder, final int position) {
        holder.popupMenuView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (SongAdapter2.this.isPopupEnabled) {
                    if (popupMenuListener != null) {
                        popupMenuListener.onPopupClick(holder.popupMenuView, (AppCompatActivity) activity, songs, position, SongAdapter2.this, songIds, isFromPlaylist, sourceId);
                    }
                } else {
                    TrackPopupMenu popupMenu = new TrackPopupMenu((AppCompatActivity) activity, songs, position, SongAdapter2.this, songIds, isFromPlaylist, sourceId,false);
                    // The menu is shown only while the activity is alive; otherwise it is built
                    // but never displayed.
                    if (MiscUtils.isActivityAlive((AppCompatActivity) activity))
                        popupMenu.showAtAnchor(holder.popupMenuView);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (longClickListener != null)
                    longClickListener.onLongClick(view, position);
                // Returning true consumes the long press even with no listener, so a normal click
                // does not also fire.
                return true;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSong(position);
            }
        });
    }

    @Override
    public String getSectionName(int position) {
        if (songs == null || songs.size() == 0 || songs.get(position).title.isEmpty()) return "";
        Character ch = songs.get(position).title.charAt(0);
        if (Character.isDigit(ch)) return "#";
        return Character.toString(ch);
    }

    @Override
    public int getItemCount() {
        return songs != null ? songs.size() : 0;
    }


    /**
     * Example: with nothing played yet (audio id below 0) and a non-empty list, the service
     * starts, the list is queued and playing, and the delayed path queues it again. If the tapped
     * song is current and playing, it pauses and returns. If it is current and paused, it resumes
     * and then falls through. Any other song goes straight to the delayed path.
     */
    public void playSong(int position) {
        // Nothing has been played since start: start the service and load this list as the queue
        if (MusicPlayer.getAudioId() < 0) {
            Logger.log("go to this...1");
            try {
                // A failure to start the service is only printed; playback is still attempted.
                activity.startService(new Intent(activity.getApplicationContext(), MusicService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (songIds != null && songIds.length > 0) {
                MusicPlayer.playAll(activity, songIds, position, -1, IpodUtils.IdType.NA, false);

                // If playAll has already started playback, this toggles it; the next check toggles
                // again whenever isPlaying then reports false.
                if (MusicPlayer.isPlaying()) {
                    MusicPlayer.togglePlayPause();
                }

                if(!MusicPlayer.isPlaying()){
                    MusicPlayer.togglePlayPause();
                }

                playSongAfterDelay(position);
                return;
            }
        }

        Logger.log("go to this...2");
        if(position < 0 || MusicPlayer.getAudioId() == songs.get(position).id) {// clicked song is the current one: toggle play/pause
            Logger.log("id=" + MusicPlayer.getAudioId() + " " + position);
            // Pausing returns early so the queue is not reloaded; resuming falls through to the
            // delayed reload at this position.
            if (MusicPlayer.isPlaying()) {
                MusicPlayer.togglePlayPause();
                return;
            }
            else{
                MusicPlayer.togglePlayPause();
            }
        }

        playSongAfterDelay(position);
    }

    /**
     * Builds ids in list order; a null list gives an empty array because getItemCount returns 0.
     */
    public long[] getSongIds() {
        long[] ret = new long[getItemCount()];
        for (int i = 0; i < getItemCount(); i++) {
            Song song = songs.get(i);
            ret[i] = song.id;
        }
        return ret;
    }
    @Override
    public void onBindViewHolder(final SongViewHolder holder, final int position) {
        final Song song = songs.get(position);

        holder.titleView.setText(song.title);
        holder.artistView.setText(song.artist);
        if (holder.durationView != null)
            holder.durationView.setText(IpodUtils.formatDuration(song.duration / 1000));

        // The URI comes from the album id or from the song's file, per IpodUtils.
        String st = IpodUtils.getAlbumArtUriOrFromFile(song.id, song.albumId).toString();
        // Image-loading failures are logged so the row still shows its text.
        try {
            Glide.with(AppContext.getContext())
                    .load(st)
                    .placeholder(fragmentName.equals(RecentFragment.class.getSimpleName()) ? R.drawable.home_icon01 : R.drawable.home_icon02)
                    .error(fragmentName.equals(RecentFragment.class.getSimpleName()) ? R.drawable.home_icon01 : R.drawable.home_icon02)
                    .into(holder.albumArtView);
        } catch (Throwable e) {
            Logger.d("SongAdapter#onBindViewHolder", "--异常##" + e.getMessage());
        }


        // Both branches set colours because recycled holders keep the last row's highlight
        // otherwise.
        if (MusicPlayer.getAudioId() == song.id) {
            holder.titleView.setTextColor(activity.getResources().getColor(R.color.seekbar_seekeq));
            holder.artistView.setTextColor(activity.getResources().getColor(R.color.seekbar_seekeq));
        } else {
            holder.titleView.setTextColor(activity.getResources().getColor(R.color.white));
            holder.artistView.setTextColor(activity.getResources().getColor(R.color.white));
        }
        bindClickListeners(holder, position);
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // Read on every creation, so a fullMode change affects only holders created afterwards.
        isFullLayout = MusicPlayerApp.getInstance().fullMode;
        if (isFullLayout){
            view = View.inflate(activity, R.layout.item_full_song, null);
        } else {
            view = View.inflate(activity, R.layout.item_song, null);
        }

        return new SongViewHolder(view);
    }

    /**
     * durationView stays null when the inflated layout has no song_time view, which is why binding
     * checks it.
     */
    public class SongViewHolder extends RecyclerView.ViewHolder {
        protected TextView titleView;
        protected TextView artistView;
        protected TextView durationView;
        protected ImageView albumArtView;
        protected ImageView popupMenuView;

        public SongViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.song_title);
            artistView = itemView.findViewById(R.id.song_artist);
            albumArtView = itemView.findViewById(R.id.albumArt);
            popupMenuView = itemView.findViewById(R.id.popup_menu);
            durationView = itemView.findViewById(R.id.song_time);
        }
    }

    /**
     * Receives the same arguments the adapter would give a TrackPopupMenu, so a caller can supply
     * its own menu.
     */
    public interface OnPopupMenuClickListener {
        void onPopupClick(View anchor, AppCompatActivity activity, List<Song> songs, int position, RecyclerView.Adapter adapter,
                          long[] songIds, boolean isFromPlaylist, long sourceId);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Both values are set together; a listener given with isPopupEnabled false is stored but never
     * called.
     */
    public void setPopupMenuListener(OnPopupMenuClickListener popupMenuListener, boolean isPopupEnabled) {
        this.popupMenuListener = popupMenuListener;
        this.isPopupEnabled = isPopupEnabled;
    }

    /**
     * Replaces the list, rebuilds songIds to keep them parallel, and redraws every row.
     */
    public void setSongs(List<Song> songs) {
        this.songs = songs;
        songIds = getSongIds();
        notifyDataSetChanged();
    }

    public interface OnItemLongClickListener {
        void onLongClick(View view, int position);
    }

}
