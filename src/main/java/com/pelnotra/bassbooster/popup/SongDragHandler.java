/*
 * Action popup for one song in a RecyclerView list, built from popup_queue_menu and opened near a
 * touch point by showAtTouch. Each button works on songs.get(position), then dismisses the popup:
 * play next, share, add to playlist, details, remove from the play queue and the list, or delete.
 * The details path chains a SongDetailDialog into a SongEditDialog. Saving there validates the
 * fields, runs a SongInfoUpdater update and broadcasts on success.
 */
package com.pelnotra.bassbooster.popup;

import android.animation.Animator;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.i.PlaylistDialog;
import com.pelnotra.bassbooster.bean.Holder;
import com.pelnotra.bassbooster.h.SongInfoUpdater;
import com.pelnotra.bassbooster.g.PlaybackListener;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.utils.IpodUtils;
import com.pelnotra.bassbooster.utils.MediaStoreCompat;
import com.pelnotra.bassbooster.view.SongDetailDialog;
import com.pelnotra.bassbooster.view.SongEditDialog;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import podmusic.player.equalizer.bassbooster.R;

public class SongDragHandler extends BasePopup implements View.OnClickListener {



	private RecyclerView.Adapter adapter;

	private AppCompatActivity activity;
	private List<Song> songs;
	private int position;


	/**
	 * The base constructor has already inflated the layout, so findView can wire the buttons; the
	 * fields set afterwards are read only in click handlers.
	 */
	public SongDragHandler(AppCompatActivity activity, List<Song> songs, int position, RecyclerView.Adapter adapter, long[] ids) {
		super(activity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		findView(R.id.play_next).setOnClickListener(this);
		findView(R.id.addToPlaylist).setOnClickListener(this);
		findView(R.id.share).setOnClickListener(this);
		findView(R.id.detail).setOnClickListener(this);
		findView(R.id.remove).setOnClickListener(this);
		findView(R.id.delete).setOnClickListener(this);

		this.activity = activity;
		this.songs = songs;
		this.position = position;
		this.adapter = adapter;
	}


	private void showDetailAt(int position) {
		showDetail(songs.get(position));
	}


	/**
	 * Checks run in order, and the first failure shows a toast and returns with the edit dialog
	 * still open. Blank fields are rejected first (via trim), then untrimmed lengths of 60 or
	 * more: a 59-character title passes, 60 fails.
	 */
	private void saveSongEdits(final SongEditDialog dialog, Song song, final String title, final String album, final String artists) {
		if (title.trim().isEmpty()) {
			Toast.makeText(activity, R.string.name_is_null, Toast.LENGTH_SHORT).show();
			return;
		}
		if (album.trim().isEmpty()) {
			Toast.makeText(activity, R.string.music_album_not_null, Toast.LENGTH_SHORT).show();
			return;
		}
		if (artists.trim().isEmpty()) {
			Toast.makeText(activity, R.string.music_artist_not_null, Toast.LENGTH_SHORT).show();
			return;
		}
		if (artists.length() >= 60) {
			Toast.makeText(activity, R.string.name_limit, Toast.LENGTH_SHORT).show();
			return;
		}
		if (album.length() >= 60) {
			Toast.makeText(activity, R.string.name_limit, Toast.LENGTH_SHORT).show();
			return;
		}
		if (title.length() >= 60) {
			Toast.makeText(activity, R.string.name_limit, Toast.LENGTH_SHORT).show();
			return;
		}

		// On success the dialog closes and several broadcasts go out, one carrying the new title
		// and artist; on failure nothing happens and the dialog stays open.
		SongInfoUpdater updater = new SongInfoUpdater(activity);
		updater.updateSongInfo(song.id, title, album, artists, song.path, new MediaStoreCompat.UpdateCallback() {
			@Override
			public void onUpdateSuccess() {
				AppCompatActivity context = activity;
				context.sendBroadcast(new Intent("update_curor"));
				Toast.makeText(activity, activity.getString(R.string.modify_name_success), Toast.LENGTH_SHORT).show();
				dialog.dismiss();

				Intent updateIntent = new Intent("music.player.material.design.visualizer.action.update");
				updateIntent.putExtra("title", title);
				updateIntent.putExtra("artist", artists);
				context.sendBroadcast(updateIntent);
				context.sendBroadcast(new Intent("music.player.material.design.visualizer.action.list"));
				context.sendBroadcast(new Intent("notify_notification777"));
			}

			@Override
			public void onUpdateFailed() {
			}
		});
	}


	/**
	 * A null song only shows the not-found toast; the detail dialog's edit action replaces it with
	 * an edit dialog for the same song.
	 */
	private void showDetail(final Song song) {
		if (song == null) {
			Toast.makeText(activity, activity.getResources().getString(R.string.not_found), Toast.LENGTH_SHORT).show();
			return;
		}
		final SongDetailDialog detailDialog = new SongDetailDialog(activity, song);
		detailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		detailDialog.show();
		detailDialog.setCallback(new SongDetailDialog.Callback() {
			@Override
			public void onEdit() {
				detailDialog.dismiss();

				final SongEditDialog editDialog = new SongEditDialog(activity, song);
				editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				editDialog.show();
				editDialog.setCallback(new SongEditDialog.Callback() {
					@Override
					public void onSave(Song song, String title, String album, String artists) {
						saveSongEdits(editDialog, song, title, album, artists);
					}

					@Override
					public void doCancel() {
						editDialog.dismiss();
					}
				});
			}

			@Override
			public void doCancel() {
				detailDialog.dismiss();
			}
		});
	}

	/**
	 * offsetX puts the popup's right edge on the anchor's horizontal centre: popup 400 wide,
	 * anchor 100 gives -(400 - 50) = -350.
	 */
	public void showAtTouch(View anchorView, MotionEvent v) {
		setOffsetX(-(getRootWidth() - anchorView.getWidth() / 2));
		// Flips above when the popup is taller than the room below the touch. Example: popup 600,
		// screen 1920, touch at 1500 leaves 420, so offsetY becomes -600 - anchorHeight/2 and the
		// popup's bottom sits at the anchor's middle.
		if (getRootHeight() > getScreenHeight() - v.getRawY()) {
			setOffsetY(-getRootHeight() - anchorView.getHeight() / 2);
		} else {
			setOffsetY(-anchorView.getHeight() / 2);
		}
		super.showAtAnchor(anchorView);
	}

	@Override
	public View getContainerView() {
		return getRootView().findViewById(R.id.popup_contianer);
	}


	@Override
	protected Animation createShowAnimation() {
		AnimationSet set = new AnimationSet(true);
		set.setInterpolator(new DecelerateInterpolator());
		// Grows from 0 to 1 about its own top-right corner while fading in, matching the right
		// edge placed at the anchor's centre.
		set.addAnimation(createScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0f));
		set.addAnimation(createFadeInAnimation());
		return set;
	}

	@Override
	public View getHeaderView() {
		return null;
	}

	@Override
	public Animator createEnterAnimator() {
		return null;
	}


	@Override
	public View createContentView() {
		return inflateContent(R.layout.popup_queue_menu);
	}


	/**
	 * Out-of-range positions or a null list make every button do nothing.
	 */
	public void onClick(View v) {
		if (position < 0 || songs == null || position >= songs.size()) {
			return;
		}
		switch (v.getId()) {
			case R.id.play_next:
				// Queues just this song's id, then sends a broadcast.
				long[] ids = {songs.get(position).id};
				MusicPlayer.addToQueue(activity, ids, -1L, IpodUtils.IdType.NA);
				activity.sendBroadcast(new Intent("music.player.material.design.visualizer.action.list"));
				dismiss();
				break;
			case R.id.share:
				IpodUtils.shareTrack(activity, songs.get(position).id);
				dismiss();
				break;

			case R.id.addToPlaylist:
				PlaylistDialog.newInstance(songs.get(position)).show(activity.getSupportFragmentManager(), "ADD_PLAYLIST");
				dismiss();
				break;

			case R.id.detail:
				showDetailAt(position);
				dismiss();
				break;
			case R.id.remove:
				// Removes the same index from the player's queue and the local list, then notifies
				// the adapter; an emptied list posts a Holder event on the default EventBus.
				MusicPlayer.removeQueueRange(position, 1);
				songs.remove(position);
				adapter.notifyItemRemoved(position);
				if (songs.size() == 0) {
					EventBus.getDefault().post(new Holder());
				}
				activity.sendBroadcast(new Intent("music.player.material.design.visualizer.action.update"));
				// After removal, position points at the following song; the bounds check skips the
				// last-item case, and the extra broadcast goes out only if that song is current
				// and the player is not busy.
				if (position < songs.size() && !MusicPlayer.isBusy() && MusicPlayer.getAudioId() == songs.get(position).id) {
					activity.sendBroadcast(new Intent("com.naman14.timber.pause777"));
				}
				dismiss();
				break;

			case R.id.delete:
				long[] idds = {songs.get(position).id};
				// The delete dialog gets the adapter and position so it can update the list
				// itself; its playback listener does nothing.
				IpodUtils.showDeleteDialog(activity, songs.get(position).title, idds, adapter, position, new PlaybackListener() {
					@Override
					public void onStart() {

					}

					@Override
					public void onStop() {

					}
				});
				dismiss();
				break;
		}
	}


}
