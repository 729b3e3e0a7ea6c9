/*
 * Shows the app's playlists in a RecyclerView and keeps the list and some of its rows current.
 * onCreateView inflates the layout and checks the storage permission, and the adapter is attached
 * only once that permission is granted. The first time the fragment becomes visible, a background
 * AsyncGetSongData load starts; it refills the shared playlists list and either notifies the
 * adapter or sets isNeedRefresh for onSupportVisible to handle later. A broadcast receiver reloads
 * the list on playlist changes and schedules row refreshes on track or favorite changes.
 * onDestroyView unregisters the receiver, removes the meta listener and drops pending callbacks.
 */
package com.pelnotra.bassbooster.fragments.front;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.bassbooster.MusicService;
import com.pelnotra.bassbooster.activities.BaseActivity;
import com.pelnotra.bassbooster.activities.MainActivity;
import com.pelnotra.bassbooster.adapter.PlaylistAdapter;
import com.pelnotra.bassbooster.dataloaders.PlaylistLoader;
import com.pelnotra.bassbooster.fragments.BaseFragment;
import com.pelnotra.bassbooster.fragments.behind.BehindFragment;
import com.pelnotra.bassbooster.listeners.PlaybackListener;
import com.pelnotra.bassbooster.loading.LoadingPage;
import com.pelnotra.bassbooster.models.Playlist;
import com.pelnotra.bassbooster.utils.AppContext;
import com.pelnotra.bassbooster.utils.FragmentNavigator;
import com.pelnotra.bassbooster.view.DividerItemDecoration;
import com.pelnotra.bassbooster.view.recyclerview_fastscroll.views.RecyclerViewBugLayoutManager;

import app.media.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

import podmusic.player.equalizer.bassbooster.R;

/**
 * 显示该APP中的列表
 */
public class PlayListFragment extends BaseFragment implements PlaybackListener, PlaylistAdapter.PlaylistLongClickListener {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    private View mView;
    private PlaylistAdapter mAdapter;
    /**
     * Handed to PlaylistAdapter in initData; AsyncGetSongData refills it in place with clear and
     * addAll and then notifies the adapter.
     */
    public List<Playlist> playlists = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private AsyncGetSongData mAsyncGetSong;
    /**
     * Set when new data arrives while the fragment is hidden or BehindFragment is showing;
     * onSupportVisible consumes it with one full notifyDataSetChanged.
     */
    private boolean isNeedRefresh;
    private Receivers mReceivers;
    /**
     * Track id whose rows were last scheduled for refresh, with -1 meaning none. For example, id
     * 42 arriving while this is -1 schedules a refresh and stores 42, and a repeat of 42 then
     * schedules nothing.
     */
    private long lastAudioId = -1;
    /**
     * Posts notifyRecentlyRunnable with a delay; it holds only a weak reference to the fragment.
     */
    private final PlayListFragmentHandler mHandler = new PlayListFragmentHandler(PlayListFragment.this);

    // 延迟刷新最近播放相关的条目
    private Runnable notifyRecentlyRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAdapter != null) {
                // Skipped while BehindFragment is showing; lastAudioId is reset so the next
                // visibility refreshes the rows for the current track.
                if (BehindFragment.isVisible){
                    lastAudioId = -1;
                    return;
                }
                // Positions 1 to 3 are redrawn one by one, so the rest of the list keeps its
                // views.
                mAdapter.refreshItem(1);
                mAdapter.refreshItem(2);
                mAdapter.refreshItem(3);
            }
        }
    };

    /**
     * Runs only after the permission check passes, and needs mRecyclerView from initView, so it
     * returns early without one. The cast assumes the host activity is a BaseActivity.
     */
    private void initData() {
        if (mRecyclerView == null) {
            return;
        }
        mRecyclerView.setLayoutManager(new RecyclerViewBugLayoutManager(getActivity()));
        // Divider
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // The list may still be empty here; the background load fills it later.
        mAdapter = new PlaylistAdapter((AppCompatActivity) getActivity(), playlists);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setLongClickListener(this);
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).addMetaListener(this);
        }
        mRecyclerView.addOnScrollListener(onScrolled);
    }

    /**
     * Inflated with the application context and no parent; mView is kept so createSuccessView can
     * return it.
     */
    private void initView() {
        mView = View.inflate(AppContext.getContext(), R.layout.fragment_playlist, null);
        mRecyclerView = mView.findViewById(R.id.recyclerview);
        // Either calls initData at once or waits for the permission dialog's result.
        getReadPermission();
    }

    /**
     * Registers on the host activity for the six actions handled in Receivers. If _mActivity is
     * null nothing is registered, and the later unregister call fails inside onDestroyView's
     * catch.
     */
    private void initReceiver() {
        mReceivers = new Receivers();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.player.metachanged777");
        filter.addAction("music.player.material.design.visualizer.action.update");
        filter.addAction("notify_favorite777");
        filter.addAction("need_reload_action_delete_playlist");
        filter.addAction("playlist_added");
        filter.addAction("playlist_remove_action");

        if (_mActivity != null) {
            _mActivity.registerReceiver(mReceivers, filter);
        }
    }

    private void lazyLoad() {
        Logger.d(getClass().getSimpleName(), "#懒加载#");
        AsyncGetSongDataList();
    }

    /**
     * Each call starts a fresh task, so overlapping loads each replace the list, and the one that
     * finishes last wins.
     */
    public void AsyncGetSongDataList() {
        new AsyncGetSongData(this).execute();
    }

    /**
     * Registers the receiver every time it is called, then returns the view built in initView.
     */
    @Override
    public View createSuccessView() {
        initReceiver();
        return mView;
    }

    public void getReadPermission() {
        if (getActivity() == null) {
            return;
        }
        // Below API 23 there is no runtime check, so the adapter is set up directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // 我们没有权限，要求权利
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_EXTERNAL_STORAGE);
            } else {
                initData();
            }
        } else {
            initData();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_EXTERNAL_STORAGE) { // Request for storage permission.
            // Only the first result is read, since only one permission is requested.
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                return;
            }
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {  // Request permission granted.
                initData();
            } else { // Permission request was denied.
                // 用户拒绝了请求，提示用户
                Toast.makeText(getActivity(), getString(R.string.permission_request_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns checkDate(null) when FrontFragment.currentPage is anything but 5, otherwise success.
     * It is also called after each successful load.
     */
    @Override
    public LoadingPage.LoadResult load() {
        // 当前不在列表页时检查数据
        if (FrontFragment.currentPage != 5) {
            return checkDate(null);
        }
        return LoadingPage.LoadResult.success;
    }

    private class Receivers extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = null;

            if (intent != null) {
                action = intent.getAction();
            }

            if (TextUtils.isEmpty(action)) {
                return;
            }
            // Each of the four list-changing actions triggers a full reload.
            if (action.equals("playlist_remove_action") || action.equals("music.player.material.design.visualizer.action.update")
                    || action.equals("need_reload_action_delete_playlist") || action.equals("playlist_added")){
                AsyncGetSongDataList();
            } else if (action.equals("com.example.player.metachanged777")) {
                // 当前不可见的话，没必要做下面的操作
                if (!isSupportVisible()) {
                    return;
                }

                Logger.log("接收到metachange广播，要更新最近播放数量");
                // The refresh is debounced: removing the pending runnable before posting means
                // several broadcasts within 300 ms, such as ids 7 then 8, give a single refresh.
                if (MusicService.instance != null) {
                    long audioId = MusicService.instance.getAudioId();
                    if (audioId != -1
                            && audioId != lastAudioId) {
                        mHandler.removeCallbacks(notifyRecentlyRunnable);
                        mHandler.postDelayed(notifyRecentlyRunnable, 300);
                        lastAudioId = audioId;
                    }
                }
            } else if (action.equals("notify_favorite777")) {
                // 不可见并且处于后台播放界面时，不需要刷新
                if (!isSupportVisible() && BehindFragment.isVisible) {
                    return;
                }
                try {
                    if (mAdapter != null) {
                        mAdapter.refreshItem(3);
                    }
                } catch (Throwable e) {
                    Logger.d("", "Error##" + e.getMessage());
                }
            }
        }
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        Logger.log("第一次可见");
        lazyLoad();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        show();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView runs before delegating to the base class, so mView and mRecyclerView already
        // exist.
        initView();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The catch covers a receiver that was never registered.
        try {
            _mActivity.unregisterReceiver(mReceivers);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SupportActivity activity = _mActivity;
        if (activity != null && activity instanceof BaseActivity){
            ((BaseActivity) activity).removeMetaListener(this);
            Logger.log("移除了监听者...");
        }
        // Drops a pending notifyRecentlyRunnable so it cannot run after the view is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * No-op; list reloads are driven by the receiver's broadcasts.
     */
    @Override
    public void restartLoader() {

    }

    @Override
    public void onPlaylistChanged() {

    }

    /**
     * No-op; track changes are handled through the metachanged broadcast in Receivers.
     */
    @Override
    public void onMetaChanged() {

    }

    @Override
    public void onLongClick(View view, int position) {
        // Ignores the clicked view and position and always opens the bulk track screen with every
        // playlist except favorites. It assumes getActivity() is non-null.
        FragmentNavigator.showBulkTrackFragment(PlaylistLoader.getPlaylistsExcludingFavorites(), 4, getActivity().getResources().getString(R.string.playlist));
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();

        // Resets the activity's pendingPlayFlag to -1 each time this fragment becomes visible.
        if (_mActivity instanceof MainActivity){
            ((MainActivity) _mActivity).pendingPlayFlag = -1;
        }
        // A pending refresh is applied only when BehindFragment is hidden; otherwise control falls
        // through to the track-change check, and the flag stays set.
        if (isNeedRefresh
                && !BehindFragment.isVisible) {
            isNeedRefresh = false;
            if (mAdapter != null){
                mAdapter.notifyDataSetChanged();
            }
        } else {

            if (MusicService.instance != null) {
                long audioId = MusicService.instance.getAudioId();
                if (audioId != -1
                        && audioId != lastAudioId) {
                    Logger.log("可见，更新一次吧" + lastAudioId + " current=" + audioId);
                    mHandler.removeCallbacks(notifyRecentlyRunnable);
                    mHandler.postDelayed(notifyRecentlyRunnable, 300);
                    lastAudioId = audioId;
                }
            }
        }
    }

    private static class AsyncGetSongData extends AsyncTask<Void, Void, List<Playlist>> {

        /**
         * A weak reference keeps the running task from holding on to the fragment.
         */
        private WeakReference weakReference;

        public AsyncGetSongData(PlayListFragment fragment) {
            this.weakReference = new WeakReference<>(fragment);
        }

        @Override
        protected List<Playlist> doInBackground(Void... voids) {
            PlayListFragment fragment = (PlayListFragment) weakReference.get();
            if (fragment == null) {
                return null;
            }
            List<Playlist> tmp = null;
            try {
                // Any exception from the loader leaves tmp null, which onPostExecute treats as
                // "keep the current list".
                tmp = PlaylistLoader.getPlaylists(AppContext.getContext(), true);
            } catch (Exception e) {
                String _TAG = "doInBackground: " + e.getMessage();
            }
            return tmp;
        }

        @Override
        protected void onPostExecute(List<Playlist> songs) {
            super.onPostExecute(songs);

            PlayListFragment fragment = (PlayListFragment) weakReference.get();
            if (fragment == null) {
                return;
            }
            if (!isCancelled()) { // 线程没被中断
                // A null result (loader failed or fragment gone) leaves the current list untouched;
                // without an adapter yet (storage permission not granted) the list is still filled.
                if (songs != null) {
                    fragment.playlists.clear();
                    fragment.playlists.addAll(songs);

                    // Notifies only when an adapter exists, the fragment is visible and
                    // BehindFragment is hidden; otherwise the refresh is deferred to
                    // onSupportVisible.
                    if (fragment.mAdapter != null && fragment.isSupportVisible() && !BehindFragment.isVisible){
                        fragment.mAdapter.notifyDataSetChanged();
                    }else{
                        // 等切换回来时再刷新
                        fragment.isNeedRefresh = true;
                    }
                    // 数据刷新后就显示成功界面
                    fragment.load();
                }
            }
        }
    }

    /**
     * Serves as the target for postDelayed runnables; handleMessage looks up the fragment and does
     * nothing more with the message.
     */
    private static class PlayListFragmentHandler extends Handler {
        private WeakReference<PlayListFragment> weakReference;

        public PlayListFragmentHandler(PlayListFragment fragment) {
            this.weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            PlayListFragment fragment = weakReference.get();
            if (fragment == null) {
                return;
            }
        }
    }
}
