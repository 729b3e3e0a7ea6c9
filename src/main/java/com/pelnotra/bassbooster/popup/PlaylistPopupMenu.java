/*
 * Popup menu for one playlist row, offering play-all, delete and rename. The constructor wires the
 * buttons and hides delete and rename for four built-in playlists. Click handling then reloads the
 * playlists and treats position as an index into them. Delete runs on an AsyncTask, then refreshes
 * the adapter and posts an EventBus message. Rename opens a dialog whose save goes to
 * RenameClickListener and RenameTask. Play-all loads songs and starts playback after short Handler
 * delays. The popup is dismissed as soon as the work is started, not when it ends.
 */
package com.pelnotra.bassbooster.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.activities.MainActivity;
import com.pelnotra.bassbooster.dataloaders.LastAddedLoader;
import com.pelnotra.bassbooster.dataloaders.PlaylistLoader;
import com.pelnotra.bassbooster.dataloaders.PlaylistSongLoader;
import com.pelnotra.bassbooster.dataloaders.SongLoader;
import com.pelnotra.bassbooster.dataloaders.TopTracksLoader;
import com.pelnotra.bassbooster.models.MessageEvent;
import com.pelnotra.bassbooster.models.Playlist;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.utils.ActivityHelper;
import com.pelnotra.bassbooster.utils.IpodUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import app.media.Logger;
import podmusic.player.equalizer.bassbooster.R;

/**
 * 播放列表的操作弹窗
 */

public class PlaylistPopupMenu extends BasePopup implements View.OnClickListener {
    private AppCompatActivity activity;
    private List<Playlist> playlists;
    /**
     * Index of the chosen playlist; package-visible because RenameTask reads it through the
     * listener.
     */
    int position;
    private TextView renameButton;
    private RecyclerView.Adapter adapter;
    private TextView deleteButton;

    public PlaylistPopupMenu(AppCompatActivity activity,
                             List<Playlist> playlists, int position, RecyclerView.Adapter adapter) {
        //初始化布局 就是完成弹窗view的初始化
        super(activity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        View play = findView(R.id.playAll);
        play.setOnClickListener(this);

        deleteButton = (TextView) findView(R.id.delete);
        deleteButton.setOnClickListener(this);

        renameButton = (TextView) findView(R.id.tv_playlist_rename);
        renameButton.setOnClickListener(this);

        String[] names = new String[]{activity.getString(R.string.playlist_last_added),
                activity.getString(R.string.playlist_recently_played),
                activity.getString(R.string.playlist_top_tracks),
                activity.getString(R.string.favorites)};
        //如果是这四者  删除和重命名就要隐藏起来
        if (position < playlists.size()) {
            // Names are compared exactly against the localized strings, so a user playlist that
            // shares one of these names is treated the same way. A position at or past the list's
            // end skips the check and leaves both buttons visible.
            for (int i = 0; i < 4; i++) {
                if (names[i].equals(playlists.get(position).name)) {
                    deleteButton.setVisibility(View.GONE);
                    renameButton.setVisibility(View.GONE);
                }
            }
        }
        this.activity = activity;
        this.playlists = playlists;
        this.position = position;
        this.adapter = adapter;
    }

    @Override
    public void showAtAnchor(View anchor) {
        // Shifts the popup left by the root width minus half the anchor width, and up by half the
        // anchor height. Example: a root 300 px wide and a 48x48 anchor give offsets (-276, -24).
        int offsetX = getRootWidth() - anchor.getWidth() / 2;
        setOffsetX(-offsetX);
        setOffsetY(-anchor.getHeight() / 2);
        super.showAtAnchor(anchor);
    }

    @Override
    public View getContainerView() {
        return getRootView().findViewById(R.id.popup_contianer);
    }

    @Override
    public View createContentView() {
        return inflateContent(R.layout.popup_playlist_menu);
    }

    @Override
    protected Animation createShowAnimation() {
        //动画
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new DecelerateInterpolator()); //减速
        // A pivot at (1.0, 0.0) of its own size makes the menu grow out of its top-right corner
        // while it fades in.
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete:
                // Deletion runs off the UI thread. The result is the list loaded in the
                // background, or null when position does not index it; with null, the lists stay
                // untouched but the adapter refresh and the event still run.
                new AsyncTask<Void, Void, List<Playlist>>() {

                    @Override
                    protected List<Playlist> doInBackground(Void... params) {
                        // Reloaded so the id and name deleted are the ones currently at position;
                        // this assumes the same order as the adapter's list.
                        List<Playlist> playlists = PlaylistLoader.getPlaylists(activity, true);
                        if (position < 0 || position > playlists.size() - 1)
                            return null;
                        else
                            MusicPlayer.deletePlaylist(activity, playlists.get(position).id, playlists.get(position).name);
                        return playlists;
                    }

                    @Override
                    protected void onPostExecute(List<Playlist> playlistSonglist) {
                        try {
                            if (playlistSonglist != null && playlists != null) {
                                // Drops the entry from both the freshly loaded list and the list
                                // shared with the adapter. An index error here is logged and
                                // swallowed, so the refresh below still runs.
                                playlistSonglist.remove(position);
                                playlists.remove(position);
                            }
                        } catch (Throwable t) {
                            Logger.d("", "异常##" + t.getMessage());
                        }

                        adapter.notifyDataSetChanged();
                        MessageEvent msgEvent = new MessageEvent();
                        // Subscribers must match this exact message text to react to the refresh.
                        msgEvent.setMessage("Playlist_refresh");
                        EventBus.getDefault().post(msgEvent);
                    }
                }.execute();
                // Dismissed at once; the AsyncTask keeps running and touches the adapter after the
                // popup is gone.
                dismiss();
                break;
            case R.id.tv_playlist_rename:
                showRenameDialog(activity);
                dismiss();
                break;

            case R.id.playAll:

                List<Song> songList = null;
                // Positions 0 to 2 use fixed loaders: 0 gets the last-added songs, and 1 and 2
                // both read the top-tracks cursor. Any other position reloads the playlists and
                // loads that playlist's songs by id.
                if (position == 0)
                    songList = LastAddedLoader.getLastAddedSongs(activity);
                else if (position == 1)
                    songList = SongLoader.getSongsAboveFilter(activity, TopTracksLoader.getCursor());
                else if (position == 2)
                    songList = SongLoader.getSongsAboveFilter(activity, TopTracksLoader.getCursor());
                else {
                    List<Playlist> playlists = PlaylistLoader.getPlaylists(activity, true);
                    // An out-of-range position returns before dismiss(), so the popup stays open.
                    if (position < 0 || position > playlists.size() - 1) {
                        return;
                    }
                    long plid = playlists.get(position).id;
                    songList = PlaylistSongLoader.getSongsInPlaylist(activity, plid);
                }
                try {
                    Handler handler = new Handler();
                    final List<Song> finalSongList = songList;
                    // Playback starts 200 ms later from index 0 with no source id. The now-playing
                    // screen opens 50 ms after that, and only when the current activity is a
                    // MainActivity.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MusicPlayer.playAll(activity, IpodUtils.toIdArray(finalSongList), 0, -1, IpodUtils.IdType.NA, false);
                        }
                    }, 200);

                    handler.postDelayed(new Runnable() {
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

        }
    }

    /**
     * Builds the rename dialog with a full-screen style, then resizes its window to wrap its
     * content, keeps the soft keyboard shown and dims what lies behind it by half.
     */
    private void showRenameDialog(final Context context) {
        Dialog renameDialog = new Dialog(context, R.style.Dialog_Fullscreen);
        renameDialog.show();

        Window window = renameDialog.getWindow();
        if (window == null) {
            return;
        }
        window.setContentView(R.layout.dialog_rename_playlist);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //软键盘相关，之后查下文档
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        //背景变暗
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // The flags field is assigned rather than OR-ed, so FLAG_DIM_BEHIND is the only flag in
        // these params when they are applied.
        params.dimAmount = 0.5f;
        window.setAttributes(params);

        TextView promptTV = (TextView) renameDialog.findViewById(R.id.tv_prompt);
        final EditText playlistET = (EditText) renameDialog.findViewById(R.id.et_playlist);
        TextView saveTV = (TextView) renameDialog.findViewById(R.id.tv_save);
        TextView cancelTV = (TextView) renameDialog.findViewById(R.id.tv_cancel);
        if (position < 0 || position > playlists.size() - 1) return;
        // A null entry keeps the empty name, so the prompt and the field start blank.
        String name = "";
        if (null != playlists.get(position))
            name = playlists.get(position).name;
        promptTV.setText("" + name);
        final String finalName = name;
        playlistET.setText(finalName);
        // The cursor goes to the end of the prefilled name, so typing appends to it.
        playlistET.setSelection(finalName.length());
        // Save receives the original name so RenameClickListener can tell a case-only change from
        // a duplicate.
        saveTV.setOnClickListener(new RenameClickListener(this, playlistET, renameDialog, context, finalName));
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renameDialog.dismiss();
            }
        });
    }

}
