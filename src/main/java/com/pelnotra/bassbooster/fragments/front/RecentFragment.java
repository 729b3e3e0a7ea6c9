/*
 * Shows the recently added songs in a fast-scroll list and lets the user play, shuffle,
 * bulk-select, crop, and change the cover art of each song. The loading page calls load(), which
 * seeds songList from SongListStore, and then createSuccessView(), which builds the views, wires
 * the adapter and registers a broadcast receiver. Each refresh runs an AsyncTask that queries
 * LastAddedLoader and refills the songList object that the adapter also holds. Refreshes are
 * started by visibility, by metadata changes and by an update broadcast. Cover changes open a
 * dialog that launches an activity for a result, and onActivityResult saves the chosen image under
 * the id kept in mChangeAlbumId.
 */
package com.pelnotra.bassbooster.fragments.front;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.musiccutter.ringtone.RingtoneFileUtils;
import com.fenvaro.musiclib.activity.ImageFileActivity;
import com.fenvaro.musiclib.activity.InternetArtWorkActivity;
import com.fenvaro.musiclib.model.PreferenceUtils;
import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.activities.BaseActivity;
import com.pelnotra.bassbooster.activities.MainActivity;
import com.pelnotra.bassbooster.adapter.SongAdapter;
import com.pelnotra.bassbooster.data.store.SongListStore;
import com.pelnotra.bassbooster.dataloaders.LastAddedLoader;
import com.pelnotra.bassbooster.dataloaders.SongLoader;
import com.pelnotra.bassbooster.bean.Base;
import com.pelnotra.bassbooster.fragments.BaseFragment;
import com.pelnotra.bassbooster.fragments.behind.BehindFragment;
import com.pelnotra.bassbooster.listeners.PlaybackListener;
import com.pelnotra.bassbooster.loading.LoadingPage;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.popup.TrackPopupMenu;
import com.pelnotra.bassbooster.utils.AppContext;
import com.pelnotra.bassbooster.utils.FragmentNavigator;
import com.pelnotra.bassbooster.utils.IpodUtils;
import com.pelnotra.bassbooster.utils.MediaStoreCompat;
import com.pelnotra.bassbooster.utils.MusicUtils;
import com.pelnotra.bassbooster.utils.ToastUtils;
import com.pelnotra.bassbooster.view.DividerItemDecoration;
import com.pelnotra.bassbooster.view.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.pelnotra.bassbooster.view.recyclerview_fastscroll.views.RecyclerViewBugLayoutManager;

import app.media.Logger;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import podmusic.player.equalizer.bassbooster.R;

/**
 * 最近添加
 */
public class RecentFragment extends BaseFragment implements PlaybackListener, SongAdapter.OnPopupMenuListener, TrackPopupMenu.CoverCropListener, View.OnClickListener, SongAdapter.OnSongLongClickListener {
    /**
     * Root view inflated by initView() and returned from createSuccessView(); every other view
     * field is looked up inside it.
     */
    private View mView;
    private FastScrollRecyclerView mRecyclerView;
    private SongAdapter mAdapter;
    //更新数据
    private Receivers mReceivers;

    /**
     * Latest loading task, kept so that a task still running can be cancelled before a new one
     * starts.
     */
    private AsyncGetSongData mAsyncGetSong;
    /**
     * Shared with the adapter, which is built around it in initData(); onPostExecute refills this
     * same object, and the shuffle and bulk actions read it. It stays null if load() took the
     * non-zero page branch and no task has finished yet.
     */
    private List<Song> songList;
    public boolean isRecaentAdapterClick = false;

    private ImageView bulkIv;

    /**
     * Needs initView() to have run first because it uses mRecyclerView; it ends by starting the
     * first background refresh.
     */
    private void initData() {
        mRecyclerView.setLayoutManager(new RecyclerViewBugLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(AppContext.getContext(), 1));
        mAdapter = new SongAdapter(((AppCompatActivity) getActivity()), songList);
        mAdapter.setFragmentTag(RecentFragment.class.getSimpleName());
        mAdapter.setPopupListener(this, true);

        mAdapter.setLongClickListener(this);

        mRecyclerView.setAdapter(mAdapter);

        // Only a BaseActivity host gets this fragment as a meta listener; onDestroyView() removes
        // it again with the same type check.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).addMetaListener(this);
        }

        mRecyclerView.addOnScrollListener(onScrolled);

        Logger.d("RecentFragment", "initData...");

        //加载数据
        AsyncGetSongDataList();
    }

    /**
     * When FrontFragment.currentPage is not 0, the state comes from checkDate(null) and songList
     * is left alone. Otherwise the stored songs from SongListStore are read once, only while
     * songList is still null, so the list can show them before the async query replaces them.
     */
    @Override
    public LoadingPage.LoadResult load() {
        if (FrontFragment.currentPage != 0) {
            return checkDate(null);
        }
        if (songList == null) {
            songList = new SongListStore().getSongs(0);
        }
        Logger.d("RecentFragment", "recent load songList:" + songList.size());
        return LoadingPage.LoadResult.success;
    }

    @Override
    public View createSuccessView() {
        // Order matters: initData() needs the RecyclerView found by initView(), and the receiver
        // is registered last, once the adapter it touches exists.
        initView();
        initData();
        initReceiver();
        return mView;
    }

    private void initReceiver() {
        //更新数据广播
        mReceivers = new Receivers();
        // The filter takes three actions; onReceive() decides which of them lead to work.
        IntentFilter filter = new IntentFilter();
        filter.addAction("music.player.material.design.visualizer.action.update");
        filter.addAction("music.player.material.design.visualizer.action.recent");
        filter.addAction("com.naman14.timber.update.service.msg777");
        if (getActivity() != null) {
            // If registration throws, mReceivers is set to null so that onDestroyView() does not
            // try to unregister a receiver that was never registered.
            try {
                getActivity().registerReceiver(mReceivers, filter);
            } catch (Exception e) {
                mReceivers = null;
            }
        }
    }

    private void initView() {
        mView = View.inflate(AppContext.getContext(), R.layout.fragment_recent, null);
        mRecyclerView = (FastScrollRecyclerView) mView.findViewById(R.id.recyclerview);
        shuffleAllRl = (RelativeLayout) mView.findViewById(R.id.rl_shffle_all);
        bulkIv = mView.findViewById(R.id.iv_bulk);
        // Outside full mode the shuffle row is hidden, and neither the row nor the bulk icon gets
        // this fragment as its click listener.
        if (MusicPlayerApp.getInstance().fullMode) {
            shuffleAllRl.setVisibility(View.VISIBLE);
            shuffleAllRl.setOnClickListener(this);
            bulkIv.setOnClickListener(this);
        } else {
            shuffleAllRl.setVisibility(View.GONE);
        }
    }

    /**
     * 异步获取数据
     */
    private final class AsyncGetSongData extends AsyncTask<Void, Void, List<Song>> {

        /**
         * Runs off the main thread. It returns null when the fragment has no activity, so
         * onPostExecute leaves the list as it is. On an exception it returns an empty list, which
         * empties the shown list.
         */
        @Override
        protected List<Song> doInBackground(Void... params) {
            List<Song> song = null;
            try {
                if (getActivity() != null) {
                    song = LastAddedLoader.getLastAddedSongs(getActivity());
                }
            } catch (Exception e) {
                Logger.d("RecentFragment#AsyncGetSongData", "--异常##" + e.getMessage());
                song = new ArrayList<>();
            }
            return song;
        }

        @Override
        protected void onPostExecute(List<Song> result) {
            super.onPostExecute(result);
            // A task cancelled by AsyncGetSongDataList() must not overwrite the data of the newer
            // task that replaced it.
            if (!isCancelled()) {
                if (result != null) {
                    // The list is cleared and refilled in place instead of being replaced, so
                    // every holder of this object, the adapter included, sees the new songs;
                    // setSongs then gets that same list.
                    if (songList != null) {
                        songList.clear();
                    } else {
                        songList = new ArrayList<>();
                    }
                    songList.addAll(result);
                    if (mAdapter != null) {
                        mAdapter.setSongs(songList);
                    }
                }
            }
        }
    }

    /**
     * Only a task whose status is RUNNING is cancelled with interruption. A task that has FINISHED
     * is simply replaced, so at most one query result is applied per call.
     */
    public void AsyncGetSongDataList() {
        if (AppContext.getContext() == null) {
            ToastUtils.showLongToast(AppContext.getContext(), R.string.retry);
        } else {
            if (mAsyncGetSong != null && mAsyncGetSong.getStatus() == AsyncTask.Status.RUNNING) {
                mAsyncGetSong.cancel(true);
                mAsyncGetSong = null;
            }
            mAsyncGetSong = new AsyncGetSongData();
            mAsyncGetSong.execute();
        }
    }

    /**
     * Reacts to the registered broadcasts while the view exists; it is created in initReceiver()
     * and unregistered in onDestroyView().
     */
    private class Receivers extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // #同步显示正在播放
            if (intent.getAction().equals("music.player.material.design.visualizer.action.update")) {
                // The update action reloads the whole recent list from the media store.
                AsyncGetSongDataList();
            } else if ("com.naman14.timber.update.service.msg777".equals(intent.getAction())) {
                // The third action only matters while this page is shown and BehindFragment is
                // hidden; in any other state it is ignored.
                if (mAdapter != null && isSupportVisible() && !BehindFragment.isVisible) {
                    int currentPlayPosition = intent.getIntExtra("currentPlayPosition", 0);
                    int currentPlayListMode = intent.getIntExtra("currentPlayListMode", 0);
                    // Missing extras default to 0, so only an explicit mode of 2 acts. For
                    // example, position 5 with mode 2 calls playSongDelayed(5) and scrolls row 5
                    // into view.
                    if (currentPlayListMode == 2) {
                        mAdapter.playSongDelayed(currentPlayPosition);
                        mRecyclerView.scrollToPosition(currentPlayPosition);
                    }
                }
            }
        }
    }

    @Override
    public void onMetaChanged() {
        // A reload is skipped while IpodUtils.isRapidRepeat() reports true; the redraw below still
        // runs when the page is visible.
        if (!IpodUtils.isRapidRepeat()) {
            AsyncGetSongDataList();
        }
        Logger.d("RecentFragment", "onMetaChanged...");
        if (mAdapter != null && isSupportVisible() && !BehindFragment.isVisible) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlaylistChanged() {
        Logger.d("RecentFragment", "onPlaylistChanged...");
    }

    @Override
    public void restartLoader() {
        Logger.d("RecentFragment", "restartLoader...");
    }


    /**
     * The adapter parameter shadows the field, so the menu works on whatever adapter the caller
     * passed in. Registering this fragment as CoverCropListener sends cover and crop choices back
     * to changeCoverClick() and cropClick().
     */
    @Override
    public void onPopupClick(View v, AppCompatActivity activity, List<Song> data, int position, RecyclerView.Adapter mAdapter, long[] idList, boolean isExits, long albumId) {
        TrackPopupMenu trackPopupMenu = new TrackPopupMenu(activity, data, position, mAdapter, idList, isExits, albumId, true);
        trackPopupMenu.setCoverCropListener(this);
        trackPopupMenu.showAtAnchor(v);
    }

    /**
     * Request codes: 99 for an online cover, 98 for cropping, and the literal 102 is used for the
     * local image picker.
     */
    private final int MUSIC_INTERNET_COVER_CODE = 99;
    private final int CROP_MUSIC_CODE = 98;
    /**
     * Stays -1 until changeCoverClick() records a row; onActivityResult only redraws the list once
     * a row has been recorded.
     */
    private int mClickPosition = -1;

    /**
     * Holds the id of the song at the clicked row. onActivityResult keys the saved cover by this
     * id because the dialog callbacks have no position of their own.
     */
    private long mChangeAlbumId = 0;

    @Override
    public void changeCoverClick(List<Song> data, int position) {
        mClickPosition = position;
        mChangeAlbumId = data.get(mClickPosition).id;
        showGetCoverDialog(data, position);
    }

    private void showGetCoverDialog(final List<Song> songList, final int position) {
        // Returns without a dialog if the fragment is detached or the position lies past the end
        // of the list.
        if (getActivity() == null || songList == null || position >= songList.size()) {
            return;
        }

        final AlertDialog coverDialog = new AlertDialog.Builder(getActivity()).create();
        View coverDialogContentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_get_cover, null);
        coverDialog.setView(coverDialogContentView);
        coverDialog.show();

        TextView mResetImgTv = (TextView) coverDialogContentView.findViewById(R.id.tv_cover_reset);
        TextView mDownloadImgTv = (TextView) coverDialogContentView.findViewById(R.id.tv_cover_online);
        TextView mLocalImgTv = (TextView) coverDialogContentView.findViewById(R.id.tv_cover_local);

        //还原
        mResetImgTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset overwrites both preference entries for the song with empty text. For id 42
                // the keys are "42" and "cover_thumbnail_42", the same keys that onActivityResult
                // writes.
                PreferenceUtils.putPreference(getActivity(), String.valueOf(songList.get(position).id), "");
                PreferenceUtils.putPreference(getActivity(), "cover_thumbnail_" + String.valueOf(songList.get(position).id), "");
                if (mAdapter != null && isSupportVisible() && !BehindFragment.isVisible) {
                    mAdapter.notifyDataSetChanged();
                }
                coverDialog.dismiss();
            }
        });

        //下载
        mDownloadImgTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The online search gets the song title, its id and mark=true, and its result
                // returns under request code 99.
                Intent intent = new Intent(AppContext.getContext(), InternetArtWorkActivity.class);
                intent.putExtra("title", songList.get(position).title);
                intent.putExtra("id", songList.get(position).id);
                intent.putExtra("mark", true);
                startActivityForResult(intent, MUSIC_INTERNET_COVER_CODE);
                coverDialog.dismiss();
            }
        });

        //本地选取
        mLocalImgTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }
                // The local picker's result returns under request code 102 and carries the path in
                // "key_cover_path".
                Intent intent = new Intent(getActivity(), ImageFileActivity.class);
                startActivityForResult(intent, 102);
                coverDialog.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getActivity() == null) {
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == MUSIC_INTERNET_COVER_CODE) {
                Bundle bundle = data.getExtras();
                // The online artwork screen returns the chosen file's path in the "imagePath"
                // extra.
                String imageFilePath = bundle.getString("imagePath");

                if (mClickPosition > -1) {
                    mAdapter.notifyDataSetChanged();
                }

                long albumId = mChangeAlbumId;
                PreferenceUtils.putPreference(AppContext.getContext(), String.valueOf(albumId), imageFilePath);
                if (getActivity() != null) {
                    // compressArtwork reports back through a callback, and the work in
                    // successCompress is posted to the UI thread with runOnUiThread. It saves the
                    // returned URI under "cover_thumbnail_" plus the id, then sends the
                    // "notify_notification777" broadcast.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        MediaStoreCompat.compressArtwork(MusicPlayerApp.getInstance(), imageFilePath, new MediaStoreCompat.CompressCallback() {
                            @Override
                            public void successCompress(String uriStr) {
                                _mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        PreferenceUtils.putPreference(MusicPlayerApp.getInstance(), "cover_thumbnail_" + mChangeAlbumId, uriStr);
                                        String action = "notify_notification777";
                                        if (TextUtils.isEmpty("notify_notification777")) {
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
                        // Below Android 10 the thumbnail is saved directly, and the same action
                        // name is passed along for the broadcast.
                        app.media.MusicUtils.saveThumbnail(AppContext.getContext(), imageFilePath, albumId,
                                "/musicPlayer7", "notify_notification777");
                    }
                }
            } else if (requestCode == 102 && data != null) {
                String imageFilePath = data.getStringExtra("key_cover_path");
                // The id recorded by changeCoverClick() is used here, not a row looked up again in
                // the list.
                long albumId = mChangeAlbumId;
                if (mClickPosition > -1) {
                    mAdapter.notifyDataSetChanged();
                }

                PreferenceUtils.putPreference(AppContext.getContext(), String.valueOf(albumId), imageFilePath);

                // Same thumbnail steps as the online branch, run on the path from the local
                // picker.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    MediaStoreCompat.compressArtwork(MusicPlayerApp.getInstance(), imageFilePath, new MediaStoreCompat.CompressCallback() {
                        @Override
                        public void successCompress(String uriStr) {
                            _mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PreferenceUtils.putPreference(MusicPlayerApp.getInstance(), "cover_thumbnail_" + mChangeAlbumId, uriStr);
                                    String action = "notify_notification777";
                                    if (TextUtils.isEmpty("notify_notification777")) {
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
                    app.media.MusicUtils.saveThumbnail(AppContext.getContext(), imageFilePath, albumId,
                            "/musicPlayer7", "notify_notification777");
                }
            }
        } else if (resultCode == 101 && requestCode == CROP_MUSIC_CODE) {
            // EventBus subscribers receive the empty Base event as a signal to refresh after a
            // crop.
            Logger.d("RecentFragment", "#裁剪回调。。。#");
            //发送刷新消息
            EventBus.getDefault().post(new Base());
        }
    }

    /**
     * Files whose extension RingtoneFileUtils does not support get a dialog that cannot be
     * cancelled and shows the extension. Any other file goes to the cropper with request code 98,
     * so its result comes back to this fragment's onActivityResult.
     */
    @Override
    public void cropClick(List<Song> data, int position) {
        if (getActivity() != null && data.get(position) != null) {
            if (!RingtoneFileUtils
                    .isSupportedExtension(data.get(position).path)) {
                String errorTitle = getResources().getString(R.string.fail);
                String errorMessage = getResources().getString(R.string.bad_extension_error) + " " + RingtoneFileUtils
                        .getExtension(data.get(position).path);
                new AlertDialog.Builder(getActivity())
                        .setTitle(errorTitle)
                        .setMessage(errorMessage)
                        .setPositiveButton(getResources().getString(R.string.main_ok), null)
                        .setCancelable(false)
                        .show();
                return;
            }
            MusicPlayer.cropFromActivity(getActivity(),
                    data.get(position).id,
                    data.get(position).path,
                    data.get(position).title,
                    CROP_MUSIC_CODE,
                    this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering happens only when a receiver was registered and an activity is still
        // attached; the field is then cleared so this cannot run twice.
        if (mReceivers != null && getActivity() != null) {
            getActivity().unregisterReceiver(mReceivers);
            mReceivers = null;
        }

        // Undoes addMetaListener() from initData() so that the activity stops calling into a
        // fragment whose view is gone.
        if (_mActivity != null && _mActivity instanceof BaseActivity) {
            ((BaseActivity) _mActivity).removeMetaListener(this);
            Logger.log("移除了监听者...");
        }
    }

    //============ 懒加载 start =============
    private boolean isVisible;//是否可见状态
    /**
     * Together with isVisible it guards lazyLoad(); both must be true at the same moment for a
     * load to start.
     */
    private boolean isInitView = false;//是否与View建立起映射关系

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility hint can arrive before the views exist, which is why loading goes through
        // the flag check in isCanLoadData() and not straight to a refresh.
        super.setUserVisibleHint(isVisibleToUser);
        //setUserVisibleHint() 可能发生在 onCreateView() 之前，此时必须判断
        if (isVisibleToUser) {//用户可见
            isVisible = true;
            //在显示的时候去加载数据
            isCanLoadData();
        } else {
            isVisible = false;
        }
        if (getActivity() == null) return;
        // Becoming visible inside MainActivity resets its pendingPlayFlag to -1.
        if (isVisibleToUser && getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).pendingPlayFlag = -1;

        }

    }

    /**
     * Both flags are cleared after loading, so each pair of settings leads to a single lazy load
     * and not one per visibility change.
     */
    private void isCanLoadData() {
        if (isInitView && isVisible) {
            lazyLoad();
            isInitView = false;
            isVisible = false;
        }
    }

    private void lazyLoad() {
        Logger.d(RecentFragment.this.getClass().getSimpleName(), "#懒加载#");
        // Lazy loading uses the same refresh path as the broadcasts, so any task still running is
        // cancelled first.
        AsyncGetSongDataList();
    }


    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Redraws whenever the page becomes visible again, unless BehindFragment is showing, so
        // the rows reflect changes made while the page was hidden.
        if (mAdapter != null && !BehindFragment.isVisible) {
            mAdapter.notifyDataSetChanged();
        }
    }
    //============ 懒加载 end =============

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // show() is called only after the host activity exists, since the views built later depend
        // on getActivity().
        show();
    }

    private RelativeLayout shuffleAllRl;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_shffle_all:

                // Shuffles the current contents of songList, which is the same list the adapter
                // shows, then redraws if visible.
                MusicUtils.playShuffled(songList);

                if (mAdapter != null && isSupportVisible() && !BehindFragment.isVisible) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.iv_bulk:
                // Opens the bulk view over the whole recent list, starting at index 0 and titled
                // with the recent string.
                FragmentNavigator.showBulkTrackFragment(songList, 0, getActivity().getResources().getString(R.string.recent));
                break;
        }
    }


    @Override
    public void onLongClick(View view, final int position) {
        // The long-pressed position is ignored: the bulk view always opens on the full list,
        // starting at index 0.
        FragmentNavigator.showBulkTrackFragment(songList, 0, getActivity().getResources().getString(R.string.recent));

    }
}
