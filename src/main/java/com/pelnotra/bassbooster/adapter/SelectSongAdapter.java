/*
 * A RecyclerView adapter that shows songs as rows, each with a checkbox, and reports row taps to a
 * SelectItemListener. onBindViewHolder fills title, artist, duration and album art, colours the
 * currently playing song, and sets each checkbox from the selectAll flag or the selectedPositions
 * list. Album art loads asynchronously through Glide. Each holder remembers its bound song so a
 * late result is dropped once the view has been recycled. The row layout is chosen from the app's
 * fullMode each time a holder is created.
 */
package com.pelnotra.bassbooster.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.fragments.front.RecentFragment;
import com.pelnotra.bassbooster.g.SelectItemListener;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.utils.AppContext;
import com.pelnotra.bassbooster.utils.IpodUtils;
import com.pelnotra.bassbooster.view.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

import podmusic.player.equalizer.bassbooster.R;

public class SelectSongAdapter extends RecyclerView.Adapter<SelectSongAdapter.SelectSongViewHolder> implements FastScrollRecyclerView.SectionTitleProvider{

	/**
	 * Kept by reference as passed to the constructor, not copied.
	 */
	private List<Song> songs;
	/**
	 * When true, every row is checked regardless of selectedPositions.
	 */
	private boolean selectAll;
	/**
	 * Adapter positions whose checkbox is shown checked; replaced as a whole by
	 * setSelectedPositions.
	 */
	private List<Integer> selectedPositions = new ArrayList<>();

	private Context context;
	/**
	 * Compared with RecentFragment's simple name to pick the default icon: home_icon01 for that
	 * fragment, home_icon02 otherwise.
	 */
	public String fragmentName = "";
	private SelectItemListener selectListener;
	private boolean isFullLayout;



	public SelectSongAdapter(AppCompatActivity context, List<Song> songs){
		this.songs = songs;
		this.context = context;
		getSongIds();
	}
	@Override
	public String getSectionName(int position) {
		if (songs == null || songs.size() == 0 || songs.get(position).title.isEmpty()) return "";
		// An empty title gives "". A title starting with '9' gives "#" and "Hello" gives "H".
		Character ch = songs.get(position).title.charAt(0);
		if (Character.isDigit(ch)) return "#";
		return Character.toString(ch);
	}
	/**
	 * Forwards the tapped position to the listener; with no listener set the tap does nothing.
	 */
	public void selectItem(int position){

		String string = "getAdapterPosition():" + position;
		if (selectListener != null){
			selectListener.selectItemListener(position);
		}
	}


	/**
	 * Builds an array of song ids in list order, sized by getItemCount, so a null list gives an
	 * empty array.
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
	public void onBindViewHolder(final SelectSongViewHolder holder, final int position) {
		final Song song = songs.get(position);
		// Records which song this holder now shows, so the asynchronous image callback can tell
		// whether the holder was rebound meanwhile.
		holder.boundSong = song;

		holder.titleView.setText(song.title);
		holder.artistView.setText(song.artist);
		if (holder.durationView != null)
			holder.durationView.setText(IpodUtils.formatDuration(song.duration / 1000));

		// Holds the album-art URI string stored by an earlier image callback; a view never tagged
		// gives the string "null", which never matches.
		String tag = holder.albumArtView.getTag() + "";

		// Reset to the default icon only when the view does not already show this album's art
		if (!IpodUtils.getAlbumArtUri(song.albumId).equals(tag)) {
			holder.albumArtView.setImageResource(fragmentName.equals(RecentFragment.class.getSimpleName()) ? R.drawable.home_icon01 : R.drawable.home_icon02);
		}


		// Loaded as a bitmap into a custom target rather than straight into the view, so the
		// result can be checked against the holder's current song before it is applied.
		Glide.with(AppContext.getContext())
				.asBitmap()
				.load(IpodUtils.getAlbumArtUriOrFromFile(song.id, song.albumId).toString())
				.error(fragmentName.equals(RecentFragment.class.getSimpleName()) ? R.drawable.home_icon01 : R.drawable.home_icon02)
				.into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap resource, Transition<? super Bitmap> arg1) {
						if (holder.boundSong != song) return;
						// Tagging with the album URI lets a later bind of the same album skip the
						// reset to the default icon and avoid a flicker.
						holder.albumArtView.setTag(IpodUtils.getAlbumArtUri(song.albumId) + "");
						holder.albumArtView.setImageBitmap(resource);
					}
				});

		// Both branches set colours because holders are recycled and would otherwise keep a
		// previous row's highlight.
		if (MusicPlayer.getAudioId() == song.id) {
			holder.titleView.setTextColor(context.getResources().getColor(R.color.seekbar_seekeq));
			holder.artistView.setTextColor(context.getResources().getColor(R.color.seekbar_seekeq));
		} else {
			holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
			holder.artistView.setTextColor(context.getResources().getColor(R.color.white));
		}

		// Every branch sets the checkbox, since a recycled holder still carries the last row's
		// checked state.
		if (selectAll){
			holder.checkBox.setChecked(true);
		} else if (selectedPositions.contains(position)){
			String string = "cursor.getPosition():"+position;
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}

		// The listener captures the position from bind time, not the holder's live adapter
		// position.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectItem(position);
			}
		});
	}

	@Override
	public SelectSongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = null;
		// Read on every creation, so a change to fullMode affects only holders created afterwards.
		isFullLayout = MusicPlayerApp.getInstance().fullMode;
		if (isFullLayout){
			view = View.inflate(context, R.layout.item_full_select_song, null);
		} else {
			view = View.inflate(context, R.layout.item_select_song, null);
		}
		return new SelectSongViewHolder(view);
	}
	/**
	 * Does not notify the adapter; rows already bound keep their checkbox until they are rebound.
	 */
	public void setSelectAll(boolean selectAll){
		this.selectAll = selectAll;
	}
	@Override
	public int getItemCount() {
		return songs != null ? songs.size() : 0;
	}

	public class SelectSongViewHolder extends RecyclerView.ViewHolder {
		protected TextView titleView;
		protected TextView artistView;
		protected TextView durationView;
		protected ImageView albumArtView;
		CheckBox checkBox;
		Song boundSong;
		public SelectSongViewHolder(View itemView) {
			super(itemView);
			titleView = itemView.findViewById(R.id.song_title);
			artistView = itemView.findViewById(R.id.song_artist);
			albumArtView = itemView.findViewById(R.id.albumArt);
			ImageView popupMenuView = itemView.findViewById(R.id.popup_menu);
			durationView = itemView.findViewById(R.id.song_time);
			checkBox = itemView.findViewById(R.id.iv_select);
		}
	}
	public void setSelectListener(SelectItemListener selectListener) {
		this.selectListener = selectListener;
	}

	/**
	 * Copies the given values into the adapter's own list, so later changes to the caller's list
	 * have no effect; no refresh is triggered.
	 */
	public void setSelectedPositions(List<Integer> selectedPositions) {
		this.selectedPositions.clear();
		this.selectedPositions.addAll(selectedPositions);
	}
	public void updateSongs(List<Song> songs){
		getSongIds();
	}
}
