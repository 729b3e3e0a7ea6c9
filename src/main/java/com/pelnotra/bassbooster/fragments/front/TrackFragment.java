/*
 * Shows the device's songs in a fast-scroll list and lets the user shuffle them, open the bulk
 * screen, crop a song or change its cover. LoadingPage calls load() for the first list, and
 * createSuccessView() builds the view, asking for storage permission before the adapter and
 * handler are set up in initData(). The update broadcast, any EventBus Base event and a crop
 * result all lead to AsyncGetSongDataList(). That method runs AsyncGetSongData and refills the
 * shared songList in place. A cover change stores the song's position and id in fields and opens a
 * picker, and onActivityResult() saves the chosen path in preferences under that id. The EventBus
 * registration, the receiver, the handler and the meta listener are set up while the fragment is
 * created and released in onDestroyView().
 */
package com.pelnotra.bassbooster.fragments.front;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.musiccutter.ringtone.RingtoneFileUtils;
import com.fenvaro.musiclib.activity.ImageFileActivity;
import com.fenvaro.musiclib.activity.InternetArtWorkActivity;
import com.fenvaro.musiclib.model.PreferenceUtils;
import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.activities.BaseActivity;
import com.pelnotra.bassbooster.adapter.SongAdapter2;
import com.pelnotra.bassbooster.data.repository.SongRepository;
import com.pelnotra.bassbooster.dataloaders.SongLoader;
import com.pelnotra.bassbooster.bean.Base;
import com.pelnotra.bassbooster.fragments.BaseFragment;
import com.pelnotra.bassbooster.fragments.behind.AlbumArtFragment;
import com.pelnotra.bassbooster.listeners.PlaybackListener;
import com.pelnotra.bassbooster.loading.LoadingPage;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.popup.TrackPopupMenu;
import com.pelnotra.bassbooster.utils.AppContext;
import com.pelnotra.bassbooster.utils.FragmentNavigator;
import com.pelnotra.bassbooster.utils.MiscUtils;
import com.pelnotra.bassbooster.utils.MediaStoreCompat;
import com.pelnotra.bassbooster.utils.ToastUtils;
import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.view.DividerItemDecoration;
import com.pelnotra.bassbooster.view.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.pelnotra.bassbooster.view.recyclerview_fastscroll.views.RecyclerViewBugLayoutManager;

import app.media.Logger;
import app.media.MusicUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

import podmusic.player.equalizer.bassbooster.R;

/**
 * A song list screen that handles playback meta callbacks, row popup and long-click events, crop
 * and cover requests from the popup, and clicks on the shuffle row and the bulk icon.
 */
public class TrackFragment extends BaseFragment implements PlaybackListener,
        SongAdapter2.OnPopupMenuClickListener,
        TrackPopupMenu.CoverCropListener, View.OnClickListener, SongAdapter2.OnItemLongClickListener {
    private final String TAG = "TrackFragment";
    /**
     * Created only in initData(), so it stays null until storage permission is granted and again
     * after onDestroyView(); every post is guarded by a null check.
     */
    private Handler mHandler;
    private AsyncGetSongData mAsyncGetSong;
    private RelativeLayout shuffleAllRl;
    private FastScrollRecyclerView mRecyclerView;
    private SongAdapter2 mAdapter;
    /**
     * One list instance shared by load(), the click handlers and the refresh task, which clears
     * and refills it instead of replacing it.
     */
    private List<Song> songList;
    private ImageView bulkIv;
    private View mView;
    private Receivers mReceivers;
    // 封面选择代码
    private final int MUSIC_INTERNET_COVER_CODE = 99;
    /**
     * Request code for the crop screen, whose result is expected with result code 101 rather than
     * RESULT_OK.
     */
    private final int CROP_MUSIC_CODE = 98;//裁剪
    /**
     * -1 until changeCoverClick() runs; onActivityResult() refreshes the adapter only after a
     * cover change has started.
     */
    private int mClickPosition = -1;
    /**
     * Holds the song id, not an album id, of the song whose cover is being changed, and is used as
     * the preference key when the picker returns.
     */
    private long mChangeAlbumId = 0;
    /**
     * Used both by the first permission request and by the one repeated from
     * showPermissionDialog(), so both results reach onRequestPermissionsResult().
     */
    private int PERMISSION_REQUEST = 5;

    @Override
    public View createSuccessView() {
        // initView() must run first, because it assigns mView, which is returned below.
        initView();
        initReceiver();
        return mView;
    }

    @Override
    public LoadingPage.LoadResult load() {
        // The songs are queried only on the first load; later loads reuse the list that the
        // refresh task has updated in place.
        if (songList == null) {
            songList = new SongRepository().loadSongs(0);
        }
        // checkDate turns the list, which may be empty, into the LoadResult that the loading page
        // shows.
        return checkDate(songList);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the loading page; the fragment then registers for EventBus events, which
        // onDestroyView() unregisters.
        show();
        EventBus.getDefault().register(this);
    }

    @Override
    public void restartLoader() {
    }

    @Override
    public void onMetaChanged() {
        // Skips the redraw while the fragment is hidden.
        if (!isSupportVisible())
            return;
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPlaylistChanged() {

    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
    }

    @Override
    public void onPopupClick(View v, AppCompatActivity activity, List<Song> songList, int position, RecyclerView.Adapter adapter, long[] longIds, boolean isHidden, long sourceId) {
        // The popup reports crop and cover actions back through cropClick() and
        // changeCoverClick(), which is why this fragment is set as its listener.
        TrackPopupMenu popupMenu = new TrackPopupMenu(activity, songList, position, adapter, longIds, isHidden, sourceId, true);
        popupMenu.setCoverCropListener(this);
        if (MiscUtils.isActivityAlive(activity))
            popupMenu.showAtAnchor(v);
    }

    private class Receivers extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The cover-reset button sends this same action, so a reset also reloads this list
            // through the receiver.
            if ("music.player.material.design.visualizer.action.update".equals(intent.getAction())) {
                AsyncGetSongDataList();
            }
        }
    }

    /**
     * 更新歌曲列表
     */
    public void AsyncGetSongDataList() {
        // The background loader reads songs through AppContext.getContext(), so no refresh is
        // started while it is null.
        if (AppContext.getContext() == null) {
            ToastUtils.showLongToast(AppContext.getContext(), R.string.retry);
            return;
        }
        // A running refresh is cancelled, and onPostExecute drops a cancelled task's result, so
        // only the newest query updates the list.
        if (mAsyncGetSong != null && mAsyncGetSong.getStatus() == AsyncTask.Status.RUNNING) {
            mAsyncGetSong.cancel(true);
            mAsyncGetSong = null;
        }
        mAsyncGetSong = new AsyncGetSongData();
        mAsyncGetSong.execute();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_shffle_all:
                // Plays the whole current list shuffled, then redraws the rows so they reflect the
                // new playback.
                com.pelnotra.bassbooster.utils.MusicUtils.playShuffled(songList);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.iv_bulk:
                // Opens the bulk screen with the full list, starting at index 0.
                FragmentNavigator.showBulkTrackFragment(songList, 0, getActivity().getResources().getString(R.string.track));
                break;
        }
    }

    /**
     * 切换封面
     *
     * @param audios 歌曲列表
     */
    @Override
    public void changeCoverClick(final List<Song> audios, int position) {
        // The picker result reaches onActivityResult() later with no song attached, so the
        // position and id are kept in fields until then.
        mClickPosition = position;
        mChangeAlbumId = audios.get(mClickPosition).id;
        //展示弹出框，选择或修改封面
        showGetCoverDialog(audios, position);
    }

    @Override
    public void cropClick(List<Song> audios, int mClickPosition) {
        if (getActivity() == null) {
            return;
        }
        if (audios.get(mClickPosition) == null)
            return;
        String songPath = audios.get(mClickPosition).path;
        // Only files whose extension RingtoneFileUtils supports can be cropped; any other file
        // gets a dialog that names its extension, and no crop screen opens.
        if (!RingtoneFileUtils.isSupportedExtension(songPath)) {
            String errorTitle = getResources().getString(R.string.fail);
            String errorMessage = getResources().getString(R.string.bad_extension_error)
                    + " " + RingtoneFileUtils.getExtension(songPath);
            new AlertDialog.Builder(getActivity())
                    .setTitle(errorTitle)
                    .setMessage(errorMessage)
                    .setPositiveButton(getResources().getString(R.string.main_ok), null)
                    .setCancelable(false)
                    .show();
            return;
        }
        // The crop screen is started with CROP_MUSIC_CODE, and its 101 result schedules
        // mGetDataRunnable in onActivityResult().
        MusicPlayer.cropFromActivity(getActivity(), audios.get(mClickPosition).id, audios.get(mClickPosition).path, audios.get(mClickPosition).title, CROP_MUSIC_CODE, this);
    }

    /**
     * Shared by the EventBus path and the crop result path: it reloads this list and then sends
     * need_reload_action_crop so other receivers can reload too.
     */
    public Runnable mGetDataRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.d(TAG, "#裁剪回调#加载数据...");
            AsyncGetSongDataList();
            _mActivity.sendBroadcast(new Intent("need_reload_action_crop"));
        }
    };

    @Subscribe
    public void onEvent(Base base){
        // The handler is null before permission is granted and after the view is destroyed, so the
        // event is ignored then.
        if (mHandler != null) {
            Logger.d("RecentFragment","#裁剪回调发送给TrackFragment");
            // Waits 300 ms before the reload; both onEvent and onActivityResult post this same
            // runnable, and removeCallbacksAndMessages() in onDestroyView() drops any that are
            // still pending.
            mHandler.postDelayed(mGetDataRunnable,300);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PERMISSION_REQUEST == requestCode) {
            // An empty permissions array is handled as a grant, which builds the list right away.
            if (permissions.length == 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initData();
                Logger.info(TAG + "#onRequestPermissionResult", "nsc 请求权限成功 ==");
            } else {
                // A denial shows the explanation again, and its button asks again, so the list is
                // built only after the permission is granted.
                showPermissionDialog();
            }
        }
    }

    /**
     * 显示权限提示框
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Music Player will need to read external storage to display songs on your device.");
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Reuses PERMISSION_REQUEST so the new answer comes back to
                // onRequestPermissionsResult().
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST);
                if (MiscUtils.isActivityAlive(getActivity())) {
                    dialog.dismiss();
                }
            }
        });
        if (MiscUtils.isActivityAlive(getActivity())) {
            builder.show();
        }
    }

    /**
     * Runs only once storage access is granted or on releases without runtime permissions; the
     * handler is created last, so refresh events that arrive before this point are ignored.
     */
    private void initData() {
        mRecyclerView.setLayoutManager(new RecyclerViewBugLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));

        // The adapter is given songList as its data, and the popup, long-click and meta callbacks
        // all come back to this fragment.
        mAdapter = new SongAdapter2((AppCompatActivity) getActivity(), songList);
        mAdapter.setPopupMenuListener(this, true);
        mAdapter.setOnItemLongClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        // Registers for meta changes so onMetaChanged() can redraw the rows; onDestroyView()
        // removes this listener.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).addMetaListener(this);
        }

        mRecyclerView.addOnScrollListener(BaseFragment.onScrolled);

        mHandler = new Handler();
    }

    /**
     * The receiver is registered on the hosting activity, and onDestroyView() unregisters it
     * inside a try, since registration is skipped when there is no activity.
     */
    private void initReceiver() {
        mReceivers = new Receivers();
        IntentFilter filter = new IntentFilter();
        filter.addAction("music.player.material.design.visualizer.action.update");
        if (getActivity() != null) {
            getActivity().registerReceiver(mReceivers, filter);
        }
    }

    private void initView() {
        // Inflated with the application context and not attached to a parent; createSuccessView()
        // returns it.
        mView = View.inflate(AppContext.getContext(), R.layout.fragment_tracks, null);
        shuffleAllRl = (RelativeLayout) mView.findViewById(R.id.rl_shffle_all);
        bulkIv = (ImageView) mView.findViewById(R.id.iv_bulk);
        // The shuffle row and the bulk icon respond only in full mode; otherwise the row is hidden
        // and neither gets a click listener.
        if (MusicPlayerApp.getInstance().fullMode) {
            shuffleAllRl.setVisibility(View.VISIBLE);
            shuffleAllRl.setOnClickListener(this);
            bulkIv.setOnClickListener(this);
        } else {
            shuffleAllRl.setVisibility(View.GONE);
        }
        mRecyclerView = (FastScrollRecyclerView) mView.findViewById(R.id.recyclerview);
        // With no activity, neither the permission check nor the adapter setup happens, and the
        // list stays empty.
        if (getActivity() == null) {
            return;
        }

        //android  6.0权限动态申请
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST);
            } else {
                initData();
            }
        } else {
            initData();
        }
    }

    /**
     * Queries all songs off the main thread and swaps them into the shown list on the main thread.
     */
    private final class AsyncGetSongData extends AsyncTask<Void, Void, List<Song>> {

        @Override
        protected List<Song> doInBackground(Void... voids) {
            List<Song> mResult;
            try {
                mResult = SongLoader.getSongs(AppContext.getContext());
                // Copies every song id into the app-wide selectedIds in list order, so songs with
                // ids 7, 9 and 4 give [7, 9, 4]; an empty or null result leaves the previous array
                // as it was.
                if (mResult != null && mResult.size() > 0) {
                    MusicPlayerApp.getInstance().selectedIds = new long[mResult.size()];
                    for (int i = 0; i < mResult.size(); i++) {
                        MusicPlayerApp.getInstance().selectedIds[i] = mResult.get(i).id;
                    }
                }
            } catch (Exception e) {
                // Any failure while loading gives an empty list, and onPostExecute then clears the
                // displayed songs.
                mResult = new ArrayList<>();
            }
            return mResult;
        }

        @Override
        protected void onPostExecute(List<Song> songs) {
            super.onPostExecute(songs);
            // A cancelled task, one replaced by a newer refresh, leaves the list unchanged.
            if (!isCancelled() && songs != null) {
                // Clears and refills the same instance so that load() and the click handlers,
                // which hold songList, see the new songs.
                if (TrackFragment.this.songList != null) {
                    TrackFragment.this.songList.clear();
                } else {
                    TrackFragment.this.songList = new ArrayList<>();
                }
                TrackFragment.this.songList.addAll(songs);
                Logger.d("", "歌曲长度为：" + songs.size());
                mAdapter.notifyDataSetChanged();
                // The adapter is also handed the loaded list directly.
                mAdapter.setSongs(songs);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        try {
            _mActivity.unregisterReceiver(mReceivers);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mHandler != null) {
            // Drops pending reloads so none runs after the view is gone; setting the handler to
            // null makes later events and crop results skip the reload.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        SupportActivity activity = _mActivity;
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).removeMetaListener(this);
            Logger.log("移除了监听者...");
        }
    }

    @Override
    public void onLongClick(View view, int position) {
        // Any long-pressed row opens the bulk screen with the whole list from index 0; the
        // position is not used.
        FragmentNavigator.showBulkTrackFragment(songList, 0, getActivity().getResources().getString(R.string.track));
    }

    //显示获取封面的弹出框
    private void showGetCoverDialog(List<Song> audios, int postion) {
        if (getActivity() == null)
            return;
        // Stops when the position is outside the list, so the click handlers below can index it
        // safely.
        if (audios == null || postion >= audios.size())
            return;
        final AlertDialog coverDialog = new AlertDialog.Builder(getActivity()).create();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_get_cover, null);
        coverDialog.setView(view);
        if (MiscUtils.isActivityAlive(getActivity()))
            coverDialog.show();
        final TextView reSetTv = view.findViewById(R.id.tv_cover_reset);
        final TextView onLineTv = view.findViewById(R.id.tv_cover_online);
        TextView localTv = view.findViewById(R.id.tv_cover_local);

        reSetTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null) {
                    return;
                }
                // Resetting writes empty strings to both cover keys, the song id and
                // "cover_thumbnail_" plus the id, which are the keys the picker results write.
                PreferenceUtils.putPreference(getActivity(), String.valueOf(audios.get(postion).id), "");
                PreferenceUtils.putPreference(getActivity(), "cover_thumbnail_" + String.valueOf(audios.get(postion).id), "");
                mAdapter.notifyDataSetChanged();
                // When the reset song is playing now, the album art screen is flagged to reload
                // its bitmap.
                if (MusicPlayer.getAudioId() == (audios.get(postion).id)) {
                    Logger.d("", "##重置了");
                    AlbumArtFragment.isNeedToReloadBitmap = true;
                }
                // This action reloads this list through Receivers; the second broadcast is the
                // same action the cover-saving paths send.
                getActivity().sendBroadcast(new Intent("music.player.material.design.visualizer.action.update"));
                getActivity().sendBroadcast(new Intent("notify_notification777"));
                if (MiscUtils.isActivityAlive(getActivity())) {
                    coverDialog.dismiss();
                }
            }
        });

        onLineTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The album art is flagged for reload before the picker opens, so the flag is set
                // even if the user cancels.
                AlbumArtFragment.isNeedToReloadBitmap = true;
                Intent onlineIntent = new Intent(AppContext.getContext(), InternetArtWorkActivity.class);
                onlineIntent.putExtra("title", audios.get(postion).title);
                onlineIntent.putExtra("id", audios.get(postion).id);
                onlineIntent.putExtra("mark", true);
                startActivityForResult(onlineIntent, MUSIC_INTERNET_COVER_CODE);
                if (MiscUtils.isActivityAlive(getActivity())) {
                    coverDialog.dismiss();
                }
            }
        });

        localTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(), ImageFileActivity.class);
                // 102 is the local picker's request code, handled in the second branch of
                // onActivityResult().
                startActivityForResult(intent, 102);
                if (MiscUtils.isActivityAlive(getActivity())) {
                    coverDialog.dismiss();
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getActivity() == null) {
            return;
        }
        // The pickers report RESULT_OK, while the crop screen reports 101 and is handled in the
        // last branch.
        if (resultCode == Activity.RESULT_OK) {
            //在线图片
            if (requestCode == MUSIC_INTERNET_COVER_CODE) {
                Bundle extras = data.getExtras();
                // The path comes from the "imagePath" extra; without extras it is null, and only
                // the adapter refresh above takes place.
                String audioUri = extras == null ? null : extras.getString("imagePath");
                Logger.d(getClass().getSimpleName(), "#onActivityResult#网络图片回传的值：" + audioUri);
                if (mClickPosition > -1) {
                    mAdapter.notifyDataSetChanged();
                }
                if (audioUri == null) return;
                // The cover path is stored under the song id, the key that the reset button
                // clears.
                PreferenceUtils.putPreference(AppContext.getContext(), String.valueOf(mChangeAlbumId), audioUri);
                if (getActivity() != null) {
                    // From API 29 on, the image goes through MediaStoreCompat.compressArtwork; on
                    // success the thumbnail key is written and notify_notification777 is sent on
                    // the UI thread, and a failure does nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        MediaStoreCompat.compressArtwork(MusicPlayerApp.getInstance(), audioUri, new MediaStoreCompat.CompressCallback() {
                            @Override
                            public void successCompress(String uriStr) {
                                _mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        PreferenceUtils.putPreference(MusicPlayerApp.getInstance(), "cover_thumbnail_" + mChangeAlbumId, uriStr);
                                        String action = "notify_notification777";
                                        if (TextUtils.isEmpty(action)) {
                                            action = "com.example.music.library.action.UPDATE_COVER";
                                        }
                                        Logger.d("", "##send broadcast " + action);
                                        MusicPlayerApp.getInstance().sendBroadcast(new Intent(action));
                                    }
                                });
                            }

                            @Override
                            public void failCompress() {
                            }
                        });
                    } else {
                        // Older releases save the thumbnail through MusicUtils.saveThumbnail,
                        // passing the folder and the action to broadcast.
                        MusicUtils.saveThumbnail(AppContext.getContext(), audioUri, mChangeAlbumId, "/musicPlayer7", "notify_notification777");
                    }
                }
                // When the changed song is the one playing, the album art is flagged for reload
                // and the new path is broadcast in UPDATE_CURRENT_ARTWORK.
                if (MusicPlayer.getAudioId() == (mChangeAlbumId)) {
                    Logger.d("", "##本地图片替换成功,发送广播更新专辑图");
                    AlbumArtFragment.isNeedToReloadBitmap = true;
                    Intent intent = new Intent("com.pelnotra.bassbooster.action.update.artwork");
                    intent.putExtra("UPDATE_CURRENT_ARTWORK", audioUri);
                    getActivity().sendBroadcast(intent);
                }
            }
            //本地图片
            else if (requestCode == 102) {
                if (data == null) {
                    return;
                }
                // The local picker returns its path in "key_cover_path", and it is stored under
                // the same song-id key as an online cover.
                String audioUri = data.getStringExtra("key_cover_path");
                if (mClickPosition > -1) {
                    mAdapter.notifyDataSetChanged();
                }
                PreferenceUtils.putPreference(AppContext.getContext(), String.valueOf(mChangeAlbumId), audioUri);
                // Uses the same compression and thumbnail steps as the online branch, but sends no
                // artwork update for the playing song.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    MediaStoreCompat.compressArtwork(MusicPlayerApp.getInstance(), audioUri, new MediaStoreCompat.CompressCallback() {
                        @Override
                        public void successCompress(String uriStr) {
                            _mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PreferenceUtils.putPreference(MusicPlayerApp.getInstance(), "cover_thumbnail_" + mChangeAlbumId, uriStr);
                                    String action = "notify_notification777";
                                    if (TextUtils.isEmpty(action)) {
                                        action = "com.example.music.library.action.UPDATE_COVER";
                                    }
                                    Logger.d("", "##send broadcast " + action + " uriStr=" + uriStr);
                                    MusicPlayerApp.getInstance().sendBroadcast(new Intent(action));
                                }
                            });
                        }

                        @Override
                        public void failCompress() {
                        }
                    });
                } else {
                    MusicUtils.saveThumbnail(AppContext.getContext(), audioUri, mChangeAlbumId, "/musicPlayer7", "notify_notification777");
                }
            }
        } else if (resultCode == 101) {
            // A successful crop schedules the same delayed reload as the EventBus path, and only
            // while the handler exists.
            if (requestCode == CROP_MUSIC_CODE) {
                Logger.d(TAG, "#裁剪回调#");
                //延时
                if (mHandler != null) {
                    mHandler.postDelayed(mGetDataRunnable, 300);
                }
            }
        }
    }

}
