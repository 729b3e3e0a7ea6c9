/*
 * Shows a checkable list for picking items, where showType decides what the untyped list holds: 0
 * to 4 mean songs, album items, albums, folder paths or playlists. Each bind casts the element to
 * that type and fills in the title, subtitle and artwork. It then sets the checkbox from either
 * the select-all flag or the stored set of positions. Taps only report the position to the
 * selection listener and toggle nothing here, so the caller updates the positions or the flag and
 * rebinds.
 */
package com.pelnotra.bassbooster.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenvaro.musiclib.model.data.LabelHolder;
import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.g.SelectItemListener;
import com.pelnotra.bassbooster.models.Album;
import com.pelnotra.bassbooster.models.AlbumItem;
import com.pelnotra.bassbooster.models.Playlist;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.utils.AppContext;
import com.pelnotra.bassbooster.utils.IpodUtils;
import com.pelnotra.bassbooster.utils.MusicUtils;
import com.pelnotra.bassbooster.view.recyclerview_fastscroll.views.FastScrollRecyclerView;

import app.media.Logger;

import java.util.ArrayList;
import java.util.List;

import podmusic.player.equalizer.bassbooster.R;

public class SongSelectAdapter extends RecyclerView.Adapter<SongSelectAdapter.SongViewHolder> implements FastScrollRecyclerView.SectionTitleProvider  {

    /**
     * Elements must match showType. A mismatch throws ClassCastException in onBindViewHolder,
     * though getSectionName catches it.
     */
    private List<?> arraylist;
    private boolean fullSize;
    /**
     * Compared case-insensitively with the "recent" string resource to choose the song
     * placeholders.
     */
    public String type = "";
    private Context context;
    private SelectItemListener itemSelectListener;
    /**
     * When true, every row shows as checked regardless of selectedPositions.
     */
    private boolean allSelected;
    /**
     * Set once from the constructor's webType argument; values outside 0 to 4 bind no row content.
     */
    private int showType = 0;
    /**
     * The adapter's own copy of the checked indexes, filled only through setSelectedPositions.
     */
    private List<Integer>selectedPositions = new ArrayList<>();

    @Override
    public int getItemCount() {
        return arraylist != null ? arraylist.size() : 0;
    }
    public SongSelectAdapter(AppCompatActivity activity, List<?> arraylist, String type, int webType) {
        this.arraylist = arraylist;
        this.context = activity;
        this.type = type;
        this.showType = webType;
    }

    @Override
    public String getSectionName(int position) {
        if(arraylist==null || arraylist.size()==0)
            return "";
        // The label stays '-' when the element has a null or empty name, is of the wrong type, or
        // showType is outside 0 to 4, because the exception is caught below.
        Character c = '-';
        try {
            switch (showType) {
                case 0:
                    c = ((Song) arraylist.get(position)).title.charAt(0);
                    break;
                case 1:
                    c = ((AlbumItem) arraylist.get(position)).name.charAt(0);
                    break;
                case 2:
                    c = ((Album) arraylist.get(position)).title.charAt(0);
                    break;
                case 3:
                    c = lastSegment((String) arraylist.get(position)).charAt(0);
                    break;
                case 4:
                    c = ((Playlist) arraylist.get(position)).name.charAt(0);
                    break;
            }
        } catch (Throwable e) {
            Logger.d("", "Error##" + e.getMessage());
        }
        String alphabet = "#";
        // Names that start with a digit share one "#" section, e.g. "99 Problems" gives "#" while
        // "Hello" gives "H".
        if (Character.isDigit(c)) {
            return alphabet;
        }else{
            return Character.toString(c);
        }
    }

    /**
     * Reports the bound position; nothing happens when no listener is set.
     */
    public void onItemClick(int p) {
        String message = "getAdapterPosition():" + p;
        if (this.itemSelectListener != null) {
            this.itemSelectListener.selectItemListener(p);
        }
    }

    @Override
    public void onBindViewHolder(final SongViewHolder holder, int position) {
        final int p = position;
        if (showType == 0) {
            final Song song = (Song) arraylist.get(position);
            holder.title.setText(song.title);
            holder.artist.setText(song.artist);
            if (holder.time != null) {
                // The duration is divided by 1000 before formatting, e.g. 215000 becomes 215.
                holder.time.setText(IpodUtils.formatDuration(song.duration / 1000));
            }
            boolean isRecent = false;
            try {
                // If reading the string fails, isRecent stays false and the default song icon is
                // used.
                isRecent = type.toLowerCase().equals(AppContext.getContext().getResources().getString(R.string.recent).toLowerCase());
            } catch (Throwable e) {
                Logger.d("", "Error##" + e.getMessage());
            }
            String thumbUri = IpodUtils.getAlbumArtUriOrFromFile(song.id, song.albumId).toString();
            Glide.with(AppContext.getContext()).load(thumbUri).centerCrop().placeholder(isRecent ? R.drawable.home_icon01 : R.drawable.home_icon02).error(isRecent ? R.drawable.home_icon01 : R.drawable.home_icon02).into(holder.albumArt);
        } else if (showType == 1) {
            AlbumItem albumItem = (AlbumItem) arraylist.get(position);
            holder.title.setText(albumItem.name);
            // The singular label covers zero or one; for example, 2 gives "2 " plus the plural
            // string.
            if (albumItem.albumCount <= 1) {
                holder.artist.setText(albumItem.albumCount + " " + AppContext.getContext().getResources().getString(R.string.albums_count));
            } else {
                holder.artist.setText(albumItem.albumCount + " " + AppContext.getContext().getResources().getString(R.string.albums_counts));
            }

            MusicUtils.loadTrackArtwork(AppContext.getContext(), albumItem, holder.albumArt);
        } else if (showType == 2) {
            Album album = (Album) arraylist.get(position);
            holder.title.setText(album.title);
            // The subtitle joins the artist and the track count, e.g. the artist name, " | 12 "
            // and the plural tracks string.
            if (album.songCount <= 1) {
                holder.artist.setText(album.artistName + " | " + album.songCount + " " + AppContext.getContext().getResources().getString(R.string.counttrack));
            } else {
                holder.artist.setText(album.artistName + " | " + album.songCount + " " + AppContext.getContext().getResources().getString(R.string.counttracks));
            }
            String thumbUri = IpodUtils.getAlbumArtUri(album.id).toString();
            Glide.with(AppContext.getContext()).load(thumbUri).error(R.drawable.home_icon04).placeholder(R.drawable.home_icon04).into(holder.albumArt);
        } else if (showType == 3) {
            String pathName = (String) arraylist.get(position);
            String name = lastSegment(pathName);
            // When the last segment is empty, the title view keeps whatever text it had.
            if (!TextUtils.isEmpty(name)) {
                holder.title.setText(name);
            }
            holder.artist.setText(pathName);
            Glide.with(AppContext.getContext()).load(R.drawable.home_icon05).into(holder.albumArt);
        } else if (showType == 4) {
            Playlist playlist = (Playlist) arraylist.get(position);
            holder.title.setText(playlist.name);
            // The artist line is hidden for playlist rows.
            holder.artist.setVisibility(View.GONE);
            Glide.with(AppContext.getContext()).load(R.drawable.home_icon06).into(holder.albumArt);
        }
        // Select-all overrides the stored positions; otherwise a row is checked when its bound
        // index is in the stored list.
        if (allSelected) {
            holder.selectBox.setChecked(true);
        } else {
            if (selectedPositions.contains(position)) {
                holder.selectBox.setChecked(true);
            } else {
                holder.selectBox.setChecked(false);
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time.
                onItemClick(p);
            }
        });
    }

    /**
     * Only rows bound after this call see the new value, because the adapter does not notify
     * itself.
     */
    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
    }


    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MusicPlayerApp myApplication = MusicPlayerApp.getInstance();
        View itemView;

        fullSize= myApplication.fullMode;
        if (fullSize) {

            itemView = View.inflate(context, R.layout.item_full_select_song, null);
        } else {
            itemView = View.inflate(context, R.layout.item_select_song, null);
        }
        return new SongViewHolder(itemView);
    }


    private String lastSegment(String path) {
        if (path == null) {
            return null;
        }
        String[] segments = path.split("/");
        return segments[segments.length - 1];
    }

    public class SongViewHolder extends RecyclerView.ViewHolder {
        protected TextView title;
        protected TextView artist;
        protected ImageView albumArt;
        protected TextView time;
        CheckBox selectBox;

        public SongViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.song_title);
            this.artist = (TextView) view.findViewById(R.id.song_artist);
            this.albumArt = (ImageView) view.findViewById(R.id.albumArt);
            ImageView popupMenu = (ImageView) view.findViewById(R.id.popup_menu);
            // May be null when the layout lacks this view; binding checks for null before using
            // it.
            this.time = (TextView) view.findViewById(R.id.song_time);
            this.selectBox = (CheckBox) view.findViewById(R.id.iv_select);
        }
    }

    public void setItemSelectListener(SelectItemListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }
    /**
     * Replaces the stored indexes with a copy, so later changes to the caller's list go unseen
     * until the next call. Like setAllSelected, it does not trigger a rebind.
     */
    public void setSelectedPositions(List<Integer>selectedPositions){
        this.selectedPositions.clear();
        this.selectedPositions.addAll(selectedPositions);
    }
}
