/*
 * Popup menu for one song row, with play, play next, queue, add-to-playlist, share, detail/edit,
 * delete, remove, cover and crop actions. The constructor shows remove only when history is set,
 * and cover and crop only when click is set. Several actions index tracks by position and return
 * without dismissing when it is out of range; play instead uses the separate trackIds array.
 * Editing goes from the detail dialog to the edit dialog to saveSongEdit, which validates the
 * input, writes through SongInfoUpdater, and then announces the change with broadcasts and an
 * EventBus post.
 */
package com.pelnotra.bassbooster.popup;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.activities.MainActivity;
import com.pelnotra.bassbooster.i.PlaylistDialog;
import com.pelnotra.bassbooster.bean.Options;
import com.pelnotra.bassbooster.h.SongInfoUpdater;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.utils.ActivityHelper;
import com.pelnotra.bassbooster.utils.IpodUtils;
import com.pelnotra.bassbooster.utils.LogUtils;
import com.pelnotra.bassbooster.utils.MediaStoreCompat;
import com.pelnotra.bassbooster.view.SongDetailDialog;
import com.pelnotra.bassbooster.view.SongEditDialog;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import podmusic.player.equalizer.bassbooster.R;

/**
 * track弹窗
 */
public class TrackPopupMenu extends BasePopup implements View.OnClickListener {

    private TextView coverButton;
    private TextView removeButton;
    private AppCompatActivity activity;
    private List<Song> tracks;
    /**
     * Row index into tracks; it is also the start index into trackIds for play and the position
     * put on the list broadcast.
     */
    private int position;
    private RecyclerView.Adapter adapter;
    /**
     * Ids of the whole list, passed as the queue for play so playback starts at position.
     */
    private long[] trackIds;
    /**
     * Playlist that the remove action deletes the song from.
     */
    private long playlistId;
    private TextView cropButton;
    /**
     * Optional; when it is unset, cover and crop only dismiss.
     */
    private CoverCropListener coverCropListener;

    /**
     * Receives cover and crop clicks together with the current list and position; the menu does no
     * other work for these actions.
     */
    public interface CoverCropListener {
        void changeCoverClick(List<Song> trackList, int position);

        void cropClick(List<Song> trackList, int position);
    }

    public TrackPopupMenu(AppCompatActivity activity, List<Song> tracks, int position, RecyclerView.Adapter adapter, long[] trackIds, boolean history, long playlistId, boolean click) {
        //初始化布局
        super(activity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        findView(R.id.play).setOnClickListener(this);
        findView(R.id.play_next).setOnClickListener(this);
        findView(R.id.addToQueue).setOnClickListener(this);
        findView(R.id.addToPlaylist).setOnClickListener(this);
        findView(R.id.share).setOnClickListener(this);
        findView(R.id.detail).setOnClickListener(this);
        findView(R.id.delete).setOnClickListener(this);

        coverButton = ((TextView) findView(R.id.cover));
        coverButton.setOnClickListener(this);

        cropButton = ((TextView) findView(R.id.crop));
        cropButton.setOnClickListener(this);

        removeButton = ((TextView) findView(R.id.remove));
        removeButton.setOnClickListener(this);
        //是否显示移除按钮
        if (history) {
            removeButton.setVisibility(View.VISIBLE);
        } else {
            removeButton.setVisibility(View.GONE);
        }
        // click controls cover and crop together, so both are shown or both are hidden.
        if (click) {
            cropButton.setVisibility(View.VISIBLE);
            coverButton.setVisibility(View.VISIBLE);
        } else {
            cropButton.setVisibility(View.GONE);
            coverButton.setVisibility(View.GONE);
        }
        this.activity = activity;
        this.tracks = tracks;
        this.position = position;
        this.adapter = adapter;
        this.trackIds = trackIds;
        this.playlistId = playlistId;
    }

    /**
     * An out-of-range index is ignored silently; a null entry gets a not-found toast instead.
     */
    private void showDetailAt(int i) {
        if (i < 0 || i > tracks.size() - 1) return;
        Song song = tracks.get(i);
        showTrackDetailDialog(song);
    }

    /**
     * The detail dialog opens first. Its edit callback closes it and opens an edit dialog, whose
     * save goes to saveSongEdit and whose cancel only closes it.
     */
    private void showTrackDetailDialog(final Song song) {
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
                    public void onSave(Song editSong, final String title, final String album, final String artist) {
                        saveSongEdit(editDialog, editSong, title, album, artist);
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
     * Checks run in order: each field must be non-blank after trimming, then each untrimmed length
     * must be under 60. Example: a 59-character title passes and a 60-character one is rejected.
     * The first failure shows a toast and leaves the dialog open.
     */
    private void saveSongEdit(final SongEditDialog songEditDialog, Song editSong, final String title, final String album, final String artist) {
        if (title.trim().isEmpty()) {
            Toast.makeText(activity, R.string.name_is_null, Toast.LENGTH_SHORT).show();
            return;
        }
        if (album.trim().isEmpty()) {
            Toast.makeText(activity, R.string.music_album_not_null, Toast.LENGTH_SHORT).show();
            return;
        }
        if (artist.trim().isEmpty()) {
            Toast.makeText(activity, R.string.music_artist_not_null, Toast.LENGTH_SHORT).show();
            return;
        }
        if (artist.length() >= 60) {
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
        SongInfoUpdater updater = new SongInfoUpdater(activity);
        // The song's existing album is passed along with the new values, and the outcome comes
        // back through the callback.
        updater.updateSongInfo(editSong.id, title, album, artist, editSong.album, new MediaStoreCompat.UpdateCallback() {
            @Override
            public void onUpdateSuccess() {
                // After this broadcast and the toast, the edit dialog closes. The new title and
                // artist are then broadcast, an Options event is posted and the row data is
                // rebroadcast.
                activity.sendBroadcast(new Intent("update_curor"));
                Toast.makeText(activity, activity.getString(R.string.modify_name_success), Toast.LENGTH_SHORT).show();
                songEditDialog.dismiss();
                Intent intent = new Intent("music.player.material.design.visualizer.action.update");
                intent.putExtra("title", title);
                intent.putExtra("artist", artist);
                activity.sendBroadcast(intent);
                EventBus.getDefault().post(new Options());
                broadcastTrackInfo(title, artist, album, position);
            }

            @Override
            public void onUpdateFailed() {
                // Failure only closes the edit dialog, with no message.
                songEditDialog.dismiss();
            }
        });
    }

    /**
     * The position extra comes from the parameter, while the other song fields are read from
     * tracks at the field position. saveSongEdit passes the field, so both match, and that index
     * must be in range.
     */
    private void broadcastTrackInfo(String title, String artist, String album, int position) {
        Intent i = new Intent("music.player.material.design.visualizer.action.list");
        i.putExtra("title", title);
        i.putExtra("artist", artist);
        i.putExtra("album", album);
        i.putExtra("position", position);
        i.putExtra("albumId", tracks.get(this.position).albumId);
        i.putExtra("path", tracks.get(this.position).path);
        i.putExtra("id", tracks.get(this.position).id);
        i.putExtra("duration", tracks.get(this.position).duration);
        i.putExtra("artistId", tracks.get(this.position).artistId);
        activity.sendBroadcast(i);
        activity.sendBroadcast(new Intent("notify_notification777"));
    }

    @Override
    public void showAtAnchor(View anchor) {
        // Same placement as the playlist menu. Example: a root 240 px wide and a 40x40 anchor give
        // offsets (-220, -20).
        int offsetX = getRootWidth() - anchor.getWidth() / 2;
        setOffsetX(-offsetX);
        setOffsetY(-anchor.getHeight() / 2);
        super.showAtAnchor(anchor);
    }

    public void setCoverCropListener(CoverCropListener coverCropListener) {
        this.coverCropListener = coverCropListener;
    }

    @Override
    public View getContainerView() {
        return getRootView().findViewById(R.id.popup_contianer);
    }

    @Override
    public View createContentView() {
        return inflateContent(R.layout.popup_track_menu);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.play_next:
                long[] id = new long[1];
                if (position >= tracks.size()) return;
                id[0] = tracks.get(position).id;
                final long[] finalId = id;
                // The id is read now and captured, so later changes to tracks don't change which
                // song is queued after the 200 ms delay.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MusicPlayer.addNextToQueue(activity, finalId, -1, IpodUtils.IdType.NA);
                    }
                }, 200);
                dismiss();

                break;
            case R.id.addToQueue:
                long[] list = new long[1];
                // Unlike play next, the queue add happens at once.
                if (position >= tracks.size()) return;
                list[0] = tracks.get(position).id;
                MusicPlayer.addToQueue(activity, list, -1, IpodUtils.IdType.NA);
                dismiss();
                break;

            case R.id.addToPlaylist:
                if (position >= tracks.size()) return;
                PlaylistDialog.newInstance(tracks.get(position)).show(activity.getSupportFragmentManager(), "ADD_PLAYLIST");
                dismiss();
                break;

            case R.id.remove:
                // Removes the track by id from the playlist and from the queue. It is then dropped
                // from the local list before the adapter refreshes. Out of range only dismisses.
                if (position < tracks.size()) {
                    long id_ = tracks.get(position).id;
                    LogUtils.log("playlistId=" + playlistId);
                    IpodUtils.removeFromPlaylist(activity, id_, playlistId);
                    MusicPlayer.removeTrack(id_);
                    tracks.remove(position);
                    adapter.notifyDataSetChanged();
                }
                dismiss();
                break;

            case R.id.delete:
                // Deletion itself happens in the confirm dialog, which gets the title, the id, the
                // adapter, the position and the list. The popup closes before the user answers.
                if (position >= tracks.size()) return;
                long[] listss = new long[1];
                listss[0] = tracks.get(position).id;
                LogUtils.log("删除的id=" + tracks.get(position).id);
                IpodUtils.showDeleteDialogWithList(activity, tracks.get(position).title, listss, adapter,
                        position, tracks);
                dismiss();
                break;

            case R.id.detail:
                // Dismissed after the dialog opens, so the detail dialog stays on screen by
                // itself.
                showDetailAt(position);
                dismiss();
                break;


            case R.id.play:
                // Playback of the whole trackIds list from position starts after 200 ms, followed
                // by an update broadcast. The now-playing screen opens 50 ms later if the current
                // activity is a MainActivity. Position is not checked against tracks here.
                try {
                    Handler handler1 = new Handler();
                    handler1.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MusicPlayer.playAll(activity, trackIds, position, -1, IpodUtils.IdType.NA, false);
                            activity.sendBroadcast(new Intent(
                                    "music.player.material.design.visualizer.action.update"));
                        }
                    }, 200);

                    handler1.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Activity act = ActivityHelper.getCurrentActivity();
                            if (act != null && act instanceof MainActivity) {
                                ((MainActivity) act).openNowPlaying(false);
                            }
                        }
                    }, 250);

                } catch (Exception e) {
                    Toast.makeText(activity, R.string.play_error, Toast.LENGTH_SHORT).show();
                }
                dismiss();

                break;

            case R.id.share:
                if (position >= tracks.size()) return;
                IpodUtils.shareTrack(activity, tracks.get(position).id);
                dismiss();
                break;


            case R.id.cover:
                // No bounds check here; the listener receives position as is.
                if (coverCropListener != null) {
                    coverCropListener.changeCoverClick(tracks, position);
                }
                dismiss();
                break;
            case R.id.crop:
                // Unlike cover, crop needs a list, an activity and an in-range position before
                // forwarding; failing any of these returns without dismissing.
                if (tracks == null || activity == null) return;
                if (position >= tracks.size()) return;
                if (coverCropListener != null) {
                    coverCropListener.cropClick(tracks, position);
                }
                dismiss();
                break;

        }
    }

    @Override
    protected Animation createShowAnimation() {
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new DecelerateInterpolator()); //减速
        // Grows from its top-right corner while fading in, the same as the playlist menu.
        set.addAnimation(createScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f));
        set.addAnimation(createFadeInAnimation());
        return set;
    }

    @Override
    public View getHeaderView() {
        return null;
    }

    @Override
    public android.animation.Animator createEnterAnimator() {
        return null;
    }
}
