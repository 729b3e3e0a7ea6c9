/*
 * Lists songs, starts playback when a row is tapped and offers a per-row options menu. The adapter
 * keeps the caller's song list and a parallel id array, rebuilt by setSongs, and passes both to
 * whichever menu handles the options button. That is a caller-supplied OnPopupMenuListener when
 * one was registered with the flag set, otherwise a TrackPopupMenu. playSongAt chooses between a
 * first-time start, pausing or resuming the current song, and switching songs, then schedules the
 * queue load and the now-playing screen on timed handler posts. Fast-scroll section names come
 * from each title's first character.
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

import com.bumptech.glide.Glide;
import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.MusicService;
import com.pelnotra.bassbooster.activities.MainActivity;
import com.pelnotra.bassbooster.bean.Defaults;
import com.pelnotra.bassbooster.fragments.front.RecentFragment;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.popup.TrackPopupMenu;
import com.pelnotra.bassbooster.utils.ActivityHelper;
import com.pelnotra.bassbooster.utils.AppContext;
import com.pelnotra.bassbooster.utils.IpodUtils;
import com.pelnotra.bassbooster.utils.MiscUtils;
import com.pelnotra.bassbooster.view.recyclerview_fastscroll.views.FastScrollRecyclerView;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import podmusic.player.equalizer.bassbooster.R;

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder>
        implements FastScrollRecyclerView.SectionTitleProvider {

    private OnPopupMenuListener popupListener;
    private OnSongLongClickListener longClickListener;
    private List<Song> songs;
    private Activity activity;
    /**
     * Compared with RecentFragment's simple name when binding, to pick the artwork placeholder;
     * the empty default selects the non-recent icon.
     */
    public String fragmentTag = "";

    /**
     * Passed unchanged to the options menus; this class never assigns them after initialization,
     * so they stay false and 0 here.
     */
    private boolean isPlaylist = false;
    private long playlistId = 0;
    /**
     * popupListener is used only when this is true; when it is true but no listener is set, the
     * options button does nothing.
     */
    private boolean hasPopupListener = false;

    /**
     * Ids in the same order as songs, so one row position indexes both.
     */
    private long[] songIds;

    private boolean fullLayout;


    public SongAdapter(AppCompatActivity activity, List<Song> songs) {
        this.songs = songs;
        this.activity = activity;
        this.songIds = buildSongIds();
    }

    private void bindLongClick(SongViewHolder holder, final int position) {

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (longClickListener != null) {
                    longClickListener.onLongClick(view, position);
                }
                // Returning true consumes the long press, so the row's click does not also start
                // playback.
                return true;
            }
        });
    }

    private void bindClicks(final SongViewHolder holder, final int position) {

        holder.popupButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // if popup listener is found, let caller handle
                //   otherwise use default menu.
                if (hasPopupListener) {
                    if (popupListener != null) {
                        popupListener.onPopupClick(holder.popupButton, (AppCompatActivity) activity, songs, position, SongAdapter.this, songIds, isPlaylist, playlistId);
                    }
                } else {
                    final TrackPopupMenu mMenu = new
                            TrackPopupMenu((AppCompatActivity) activity, songs, position, SongAdapter.this, songIds, isPlaylist, playlistId, false);

                    // The menu is built in every case but only shown while the activity is still
                    // alive.
                    if (MiscUtils.isActivityAlive((AppCompatActivity) activity)) {
                        mMenu.showAtAnchor(holder.popupButton);
                    }
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSongAt(position);
            }
        });

    }

    @Override
    public String getSectionName(int position) {
        // A null or empty list, or an empty title, gives an empty title. Digits are grouped under
        // "#". Other characters are used as they are, so "a" and "A" form separate sections.
        if (songs != null && songs.size() != 0 && !songs.get(position).title.isEmpty()) {
            Character character = songs.get(position).title.charAt(0);
            if (Character.isDigit(character)) {
                return "#";
            }
            return Character.toString(character);
        } else {
            return "";
        }
    }

    @Override
    public int getItemCount() {
        return songs != null ? songs.size() : 0;
    }

    /**
     * Three cases are decided in order. If nothing is loaded yet (audio id below zero) and the id
     * array is non-empty, the whole list is queued at once from position and the method returns,
     * skipping the delayed steps. If the song is the same one or the position lies outside the
     * list, a playing player is paused and the method returns, while a paused one is resumed and
     * the method goes on. Any other song, and the resume case, reaches the delayed queue load at
     * 100 ms and the now-playing screen at 250 ms.
     */
    public void playSongAt(final int position) {

        if (MusicPlayer.getAudioId() < 0) {
            Defaults defaults = new Defaults();
            // A Defaults event is posted on the default EventBus before anything is queued, even
            // if the id array turns out empty.
            EventBus.getDefault().post(defaults);
            if (songIds != null && songIds.length > 0) {
                MusicService service = MusicService.instance;
                if (service != null) {
                    service.isRecent = true;
                }
                MusicPlayer.playAll(
                        activity,
                        songIds,
                        position,
                        -1,
                        IpodUtils.IdType.NA,
                        false);

                activity.sendBroadcast(new Intent("music.player.material.design.visualizer.action.update"));

                // Two toggles are checked against isPlaying in turn. If playback is reported
                // running after playAll, the first toggle pauses it and the second starts it
                // again; if not, only the second runs. With an empty id array none of this runs,
                // and control falls to the checks below.
                if (MusicPlayer.isPlaying()) {
                    MusicPlayer.togglePlayPause();
                }

                if (!MusicPlayer.isPlaying()) {
                    MusicService service1 = MusicService.instance;
                    if (service1 != null) {
                        service1.isRecent = true;
                    }
                    MusicPlayer.togglePlayPause();
                }
                return;
            }
        }

        // same song selected again or invalid position: toggle playback
        if (position < 0 || songs == null || position >= songs.size()
                || MusicPlayer.getAudioId() == songs.get(position).id) {
            // When the tapped song is the current one and playing, this pause is the whole action;
            // the early return skips the queue reload and the now-playing screen.
            if (MusicPlayer.isPlaying()) {
                MusicPlayer.togglePlayPause();
                return;
            }
            MusicService service = MusicService.instance;
            if (service != null) {
                service.isRecent = true;
            }
            // Resuming falls through, so the queue is still reloaded from position 100 ms later.
            MusicPlayer.togglePlayPause();
        }

        // The Handler is bound to the calling thread's looper; runOnUiThread then puts the work on
        // the main thread.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((AppCompatActivity) activity).runOnUiThread(new Runnable() {
                    public void run() {
                        if (songIds != null && songIds.length > 0) {
                            MusicService service = MusicService.instance;
                            if (service != null) {
                                service.isRecent = true;
                            }
                            MusicPlayer.playAll(
                                    activity,
                                    songIds,
                                    position,
                                    -1,
                                    IpodUtils.IdType.NA,
                                    false);
                            activity.sendBroadcast(new Intent("music.player.material.design.visualizer.action.update"));
                            // Rebinding every row moves the highlight, which onBindViewHolder
                            // derives from the current audio id.
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }, 100);
        // Runs 150 ms after the scheduled queue load and opens the now-playing screen only if the
        // foreground activity is a MainActivity.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity1 = ActivityHelper.getCurrentActivity();
                if (activity1 != null && activity1 instanceof MainActivity) {
                    ((MainActivity) activity1).openNowPlaying(false);
                }
            }
        }, 250);
    }

    public void setFragmentTag(String tag) {
        this.fragmentTag = tag;
    }

    /**
     * An empty or null list gives an empty array, since getItemCount returns 0 for null.
     */
    public long[] buildSongIds() {

        long[] ret = new long[getItemCount()];
        for (int i = 0; i < getItemCount(); i++) {
            ret[i] = songs.get(i).id;
        }
        return ret;
    }


    @Override
    public void onBindViewHolder(SongViewHolder holder, int position) {
        // Out-of-range positions leave the holder as it was rather than reaching songs.get.
        if (songs == null || position < 0 || position >= songs.size()) {
            return; //avoids crash
        }

        Song item = songs.get(position);

        holder.titleView.setText(item.title);
        holder.artistView.setText(item.artist);
        // Only some layouts contain a duration view; findViewById returns null when it is absent.
        if (holder.durationView != null) {
            holder.durationView.setText(IpodUtils.formatDuration(item.duration / 1000));
        }
        String artUrl = IpodUtils.getAlbumArtUriOrFromFile(item.id, item.albumId).toString();
        // Placeholder and error are chosen by the same test, written once negated: the recent
        // screen gets home_icon01 and every other tag gets home_icon02.
        Glide.with(AppContext.getContext())
                .load(artUrl)
                .placeholder(fragmentTag.equals(RecentFragment.class.getSimpleName()) ? R.drawable.home_icon01 : R.drawable.home_icon02)
                .error(!fragmentTag.equals(RecentFragment.class.getSimpleName()) ? R.drawable.home_icon02 : R.drawable.home_icon01)
                .into(holder.albumArtView);

        // Unlike the queue list, any row with the current audio id is highlighted, so duplicates
        // of one song all light up.
        if (MusicPlayer.getAudioId() == item.id) {
            holder.titleView.setTextColor(activity.getResources().getColor(R.color.seekbar_seekeq));
            holder.artistView.setTextColor(activity.getResources().getColor(R.color.seekbar_seekeq));
        } else {
            holder.titleView.setTextColor(activity.getResources().getColor(R.color.white));
            holder.artistView.setTextColor(activity.getResources().getColor(R.color.white));
        }

        bindClicks(holder, position);
        bindLongClick(holder, position);
    }


    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;


        // Read from the app on every holder creation, so the layout follows the current fullMode
        // setting.
        fullLayout = MusicPlayerApp.getInstance().fullMode;

        if (fullLayout) {
            view = View.inflate(activity, R.layout.item_full_song, null);
        } else {
            view = View.inflate(activity, R.layout.item_song, null);
        }

        return new SongViewHolder(view);
    }


    public void setLongClickListener(OnSongLongClickListener listener) {
        this.longClickListener = listener;
    }

    public void setPopupListener(OnPopupMenuListener listener, boolean hasListener) {
        this.popupListener = listener;
        this.hasPopupListener = hasListener;
    }

    /**
     * Rebuilds the id array before notifying, so clicks and menus see ids that match the new list.
     */
    public void setSongs(List<Song> songs) {
        this.songs = songs;
        this.songIds = buildSongIds();
        notifyDataSetChanged();
    }

    /**
     * Plays the song at the given position after a short delay.
     */
    public void playSongDelayed(final int position) {
        // Same 100 ms queue load as playSongAt's delayed path, but it does not mark the service as
        // recent, send the visualizer broadcast or open the now-playing screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((AppCompatActivity) activity).runOnUiThread(new Runnable() {
                    public void run() {
                        if (songIds != null && songIds.length > 0) {
                            MusicPlayer.playAll(
                                    activity,
                                    songIds,
                                    position,
                                    -1,
                                    IpodUtils.IdType.NA,
                                    false);
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }, 100);
    }

    public class SongViewHolder extends RecyclerView.ViewHolder {

        //Song Title
        protected TextView titleView;

        //Song Artist
        protected TextView artistView;

        //Album Art Image
        protected ImageView albumArtView;

        //SongViewHolder options button
        protected ImageView popupButton;

        //Duration Text Field
        protected TextView durationView;

        public SongViewHolder(View view) {
            super(view);
            //Textviews for title and artist
            this.titleView = (TextView) view.findViewById(R.id.song_title);
            this.artistView = (TextView) view.findViewById(R.id.song_artist);

            //Imageview for album art
            this.albumArtView = (ImageView) view.findViewById(R.id.albumArt);

            //Imageview button
            this.popupButton = (ImageView) view.findViewById(R.id.popup_menu);
            // Null when the inflated layout has no song_time view, which onBindViewHolder checks
            // for.
            this.durationView = (TextView) view.findViewById(R.id.song_time);

        }
    }

    public interface OnSongLongClickListener {
        void onLongClick(View view, int pos);
    }

    public interface OnPopupMenuListener {
        void onPopupClick(View view, AppCompatActivity activity, List<Song> songs, int pos, RecyclerView.Adapter adapter, long[] ids, boolean isPlaylist, long playlistId);
    }
}
