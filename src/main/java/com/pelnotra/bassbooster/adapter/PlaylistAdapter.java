/*
 * Shows playlists as rows with a name, song count and artwork, and opens a playlist detail
 * fragment on tap. Smart lists are on from construction, so the first three positions are treated
 * as last added, recently played and top tracks. Their songs come from those loaders instead of
 * the playlist's stored songs. Each bind loads the row's songs synchronously through
 * getPlaylistArtPath, which also leaves the count and first song id in shared fields that
 * onBindViewHolder and openPlaylist then read. The favorites playlist, matched by its localized
 * name, gets a fixed icon and records its id on the application object.
 */
package com.pelnotra.bassbooster.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.dataloaders.LastAddedLoader;
import com.pelnotra.bassbooster.dataloaders.PlaylistSongLoader;
import com.pelnotra.bassbooster.dataloaders.SongLoader;
import com.pelnotra.bassbooster.dataloaders.TopTracksLoader;
import com.pelnotra.bassbooster.fragments.front.PlaylistDetailFragment;
import com.pelnotra.bassbooster.helpers.FragmentFactory;
import com.pelnotra.bassbooster.models.Playlist;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.popup.PlaylistPopupMenu;
import com.pelnotra.bassbooster.utils.ActivityHelper;
import com.pelnotra.bassbooster.utils.AppContext;
import com.pelnotra.bassbooster.utils.IpodUtils;
import com.pelnotra.bassbooster.utils.MiscUtils;
import com.pelnotra.bassbooster.view.recyclerview_fastscroll.views.FastScrollRecyclerView;

import app.media.Logger;

import java.util.List;

import podmusic.player.equalizer.bassbooster.R;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder> implements FastScrollRecyclerView.SectionTitleProvider  {

    private List<Playlist> playlists;
    /**
     * Id of the first song found by the latest art lookup, or -1 when that list was empty. It is
     * shared across all rows, not kept per row.
     */
    private long firstSongId;
    /**
     * Set true in the constructor and never changed in this class, so positions 0 to 2 always map
     * to smart lists.
     */
    private boolean smartPlaylistsEnabled;
    /**
     * Count from the latest art lookup; onBindViewHolder reads it right after calling
     * getPlaylistArtPath for the same row.
     */
    private int songCount;
    private Activity activity;
    private PlaylistLongClickListener longClickListener;
    private boolean fullSize;
    /**
     * Localized favorites name, left null when there is no activity; a row whose name equals it
     * gets the favorites icon.
     */
    private String favoritesName;

    public PlaylistAdapter(Activity act, List<Playlist> playlists) {
        this.firstSongId = -1;
        this.playlists = playlists;
        activity = act;
        this.smartPlaylistsEnabled = true;
        if(act!=null)
            favoritesName = act.getResources().getString(R.string.favorites);

    }

    /**
     * Returns an art URI string for the first song, "nosongs" when the list is empty, or null
     * without an activity. As side effects it resets and sets firstSongId and songCount. The
     * songs are loaded synchronously during binding.
     */
    private String getPlaylistArtPath(int position,long playlistId) {
        if(activity!=null) {
            firstSongId = -1;
            if(smartPlaylistsEnabled) {
                List<Song> songs;
                // Positions 0 to 2 return from their case with a smart list. Any other tag matches
                // no case and falls through to the stored playlist below.
                switch (getNavigationTag(position)) {
                    case "navigate_playlist_toptracks":
                        // The constructed loader is not kept; only the static getCursor result
                        // read on the next line is used.
                        new TopTracksLoader(AppContext.getContext(), TopTracksLoader.QueryType.TopTracks);
                        songs = SongLoader.getSongsAboveFilter(activity, TopTracksLoader.getCursor());
                        songCount = songs.size();
                        if (songCount != 0) {
                            firstSongId = songs.get(0).id;
                            // Only the first song supplies the artwork, through its id and album
                            // id.
                            return IpodUtils.getAlbumArtUriOrFromFile(firstSongId, songs.get(0).albumId).toString();
                        }
                        return "nosongs";
                    case "navigate_playlist_lastadded":
                        songs = LastAddedLoader.getLastAddedSongs(activity);
                        songCount = songs.size();
                        if (songCount != 0) {
                            firstSongId = songs.get(0).id;
                            return IpodUtils.getAlbumArtUriOrFromFile(firstSongId, songs.get(0).albumId).toString();
                        }
                        return "nosongs";
                    case "navigate_playlist_recent":
                        new TopTracksLoader(AppContext.getContext(), TopTracksLoader.QueryType.RecentSongs);
                        songs = SongLoader.getSongsAboveFilter(activity, TopTracksLoader.getCursor());
                        songCount = songs.size();
                        if (songCount != 0) {
                            firstSongId = songs.get(0).id;
                            return IpodUtils.getAlbumArtUriOrFromFile(firstSongId, songs.get(0).albumId).toString();
                        }
                        return "nosongs";
                }
            }
            // Reached for positions past the smart lists; loads the songs stored under playlistId.
            List<Song> songs = PlaylistSongLoader.getSongsInPlaylist(activity, playlistId);
            songCount = songs.size();
            if (songCount != 0) {
                firstSongId = songs.get(0).id;
                return IpodUtils.getAlbumArtUriOrFromFile(firstSongId,songs.get(0).albumId).toString();
            }
            return "nosongs";
        }
        return null;
    }

    /**
     * Maps 0 to last added, 1 to recently played and 2 to top tracks. Every other position, and
     * every position when smart lists are off, is a plain playlist.
     */
    private String getNavigationTag(int position) {
        if(smartPlaylistsEnabled) {
            switch (position) {
                case 0:
                    return "navigate_playlist_lastadded";
                case 1:
                    return "navigate_playlist_recent";
                case 2:
                    return "navigate_playlist_toptracks";
            }
        }
        return "navigate_playlist";
    }

    /**
     * p is captured at bind time, so the popup and the tap act on that index. The long press
     * instead reports the holder's current adapter position.
     */
    private void bindClickListeners(final PlaylistViewHolder holder, final int p) {
        holder.popupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlaylistPopupMenu dialog = new PlaylistPopupMenu((AppCompatActivity) activity,playlists, p,PlaylistAdapter.this);
                if(MiscUtils.isActivityAlive(activity)) {
                    dialog.showAtAnchor(holder.popupMenu);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(longClickListener!=null){
                    longClickListener.onLongClick(v,holder.getAdapterPosition());
                }
                return true;
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlaylist(p);
            }
        });
    }

    @Override
    public String getSectionName(int position) {
        if(playlists==null || playlists.size()==0)
            return "";
        else if(playlists.get(position).name == null){
            return "";
        }
        // The label is the first character of the name, e.g. "Road trip" gives "R". An empty or
        // null list, or a null name, gives an empty label.
        return Character.toString(playlists.get(position).name.charAt(0));
    }

    public void openPlaylist(int p) {
        // Out-of-range positions are ignored. The fragment goes to the activity that
        // ActivityHelper reports as current, and only when that activity is an AppCompatActivity.
        if (p < playlists.size() && p >= 0) {
            if(ActivityHelper.getCurrentActivity()!=null && ActivityHelper.getCurrentActivity() instanceof AppCompatActivity) {
                FragmentManager fm = ((AppCompatActivity) ActivityHelper.getCurrentActivity()).getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // firstSongId is whatever the last art lookup left, across all rows bound so
                // far.
                ft.add(R.id.main_fragment, FragmentFactory.createFragment(fm, PlaylistDetailFragment.class.getSimpleName(), new Object[]{getNavigationTag(p), p, playlists.get(p).id, firstSongId, playlists.get(p).name}, 5), PlaylistDetailFragment.class.getSimpleName());
                // The back stack entry is named after the detail fragment class. Unlike in the
                // folder list, the transaction is not executed at once and runs on a later
                // main-thread pass.
                ft.addToBackStack(PlaylistDetailFragment.class.getSimpleName());
                ft.commitAllowingStateLoss();
            }
        }
    }



    @Override
    public int getItemCount() {
        return playlists != null ? playlists.size() : 0;
    }

    /**
     * Requests a rebind of one row. Any exception from notifyItemChanged, such as one raised while
     * the RecyclerView is computing layout, is logged and dropped.
     */
    public void refreshItem(int position) {
        try {
            notifyItemChanged(position);
        } catch (Throwable e) {
            Logger.d("", "Error##" + e.getMessage());
        }
    }

    @Override
    public void onBindViewHolder(PlaylistViewHolder holder, int position) {

        // A position past the current end of the list binds nothing, so the row keeps its old
        // content.
        if(playlists==null ||playlists.size()==0 || position >= playlists.size()){
            return;
        }

        Playlist localItem = this.playlists.get(position);

        if(localItem == null){
            return;
        }

        // Appending "" turns a null name into the text "null".
        holder.title.setText(localItem.name+"");

        // Must run before the count text below, because it sets songCount for this row.
        String artPath=getPlaylistArtPath(position,localItem.id);

        if(holder.art != null){
            // The same "" append is used here, so the match is made on the displayed text.
            if ((localItem.name + "").equals(favoritesName)) {
                // Stores the favorites playlist id on the application object each time this row is
                // bound.
                MusicPlayerApp.getInstance().sessionStart=localItem.id;

                Glide.with(AppContext.getContext()).load(R.drawable.home_icon07).error(R.drawable.home_icon07).placeholder(R.drawable.home_icon07).into(holder.art);
            }else {
                // Other rows load the art URI string from the lookup as a bitmap, with the
                // playlist icon as both placeholder and error image.
                RequestBuilder<?> customThumbRequest = Glide.with(AppContext.getContext()).asBitmap();
                customThumbRequest.load(artPath);
                customThumbRequest.error(R.drawable.home_icon06).placeholder(R.drawable.home_icon06).into(holder.art);
            }
        }
        // The plural label is used only above one, so an empty playlist reads " 0 " plus the
        // singular string.
        if(songCount>1){
            holder.songCount.setText(" "+String.valueOf(songCount)+" "+activity.getString(R.string.counttracks));
        }else {
            holder.songCount.setText(" "+String.valueOf(songCount)+" "+activity.getString(R.string.counttrack));
        }

        if(IpodUtils.isLollipopOrLater()){
            // The transition name carries the position, so each row's art has its own name for
            // shared element transitions.
            holder.art.setTransitionName("transition_album_art"+position);
        }
        bindClickListeners(holder,position);
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MusicPlayerApp myApplication = MusicPlayerApp.getInstance();
        View itemView;
        // Read for each created holder, so a mode change only affects rows inflated after it.
        fullSize= myApplication.fullMode;
        if (fullSize) {

            itemView = View.inflate(activity, R.layout.item_full_playlist, null);
        } else {
            itemView = View.inflate(activity, R.layout.item_playlist, null);
        }
        return new PlaylistViewHolder(itemView);
    }


    public class PlaylistViewHolder extends RecyclerView.ViewHolder {
        protected TextView title;
        protected ImageView art;
        protected ImageView popupMenu;
        protected TextView songCount;


        public PlaylistViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.play_list_title);
            this.popupMenu = (ImageView) view.findViewById(R.id.popup_menu);
            // The art and count views reuse the same ids as the folder rows.
            this.art = (ImageView) view.findViewById(R.id.folder_art);
            this.songCount = (TextView) view.findViewById(R.id.folder_songcount);
        }


    }

    public void setLongClickListener(PlaylistLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Receives the long-pressed view and the holder's current adapter position, which may be
     * RecyclerView.NO_POSITION.
     */
    public interface PlaylistLongClickListener{
        void onLongClick(View view, int position);
    }
}
