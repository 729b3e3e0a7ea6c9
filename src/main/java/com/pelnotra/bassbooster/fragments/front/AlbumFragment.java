/*
 * Shows the albums from AlbumDataLoader in a fast-scroll list and keeps that list current. The
 * loading page first calls load() to fill albumList, then createSuccessView() to inflate the
 * layout, bind an AlbumAdapter over that same list and register a broadcast receiver. The receiver
 * reloads albums on two actions: one through a background task, the other directly in onReceive on
 * the main thread. Both replace albumList's contents in place, so the adapter sees the new data.
 * While the page is hidden or BehindFragment is showing, the redraw is put off through
 * isNeedRefresh until onSupportVisible().
 */
package com.pelnotra.bassbooster.fragments.front;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnotra.bassbooster.activities.BaseActivity;
import com.pelnotra.bassbooster.activities.MainActivity;
import com.pelnotra.bassbooster.adapter.AlbumAdapter;
import com.pelnotra.bassbooster.data.loaders.AlbumDataLoader;
import com.pelnotra.bassbooster.fragments.BaseFragment;
import com.pelnotra.bassbooster.fragments.behind.BehindFragment;
import com.pelnotra.bassbooster.listeners.PlaybackListener;
import com.pelnotra.bassbooster.loading.LoadingPage;
import com.pelnotra.bassbooster.models.Album;
import com.pelnotra.bassbooster.utils.AppContext;
import com.pelnotra.bassbooster.utils.FragmentNavigator;
import com.pelnotra.bassbooster.utils.LogUtils;
import com.pelnotra.bassbooster.utils.ToastUtils;
import com.pelnotra.bassbooster.view.DividerItemDecoration;
import com.pelnotra.bassbooster.view.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.pelnotra.bassbooster.view.recyclerview_fastscroll.views.RecyclerViewBugLayoutManager;

import java.util.ArrayList;
import java.util.List;

import podmusic.player.equalizer.bassbooster.R;

public class AlbumFragment extends BaseFragment implements PlaybackListener
        , AlbumAdapter.OnAlbumLongClickListener {
    /**
     * Shared with the adapter. It is cleared and refilled rather than reassigned, so the adapter
     * keeps pointing at the live data.
     */
    private List<Album> albumList = new ArrayList<>();
    private View mView;
    private FastScrollRecyclerView mRecyclerView;
    private AlbumAdapter mAdapter;
    private Receivers mReceivers;
    /**
     * Set when new data arrived while the list could not be redrawn. onSupportVisible() consumes
     * it once.
     */
    private boolean isNeedRefresh;

    /**
     * Must run after initView(), because it uses mRecyclerView. Any exception is only printed, so
     * a failure here leaves mAdapter null; the crop branch of the receiver and onSupportVisible()
     * check for that.
     */
    private void initData() {
        try {
            mRecyclerView.setLayoutManager(new RecyclerViewBugLayoutManager(getActivity()));
            mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
            mAdapter = new AlbumAdapter((AppCompatActivity) getActivity(), albumList);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.setOnAlbumLongClickListener(this);

            // Registers for playback callbacks. onDestroyView() removes the same listener.
            if (getActivity() instanceof BaseActivity) {
                ((BaseActivity)getActivity()).addMetaListener(this);
            }

            mRecyclerView.addOnScrollListener(onScrolled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The update action starts the background reload and the crop action reloads synchronously;
     * see Receivers. Without an activity nothing is registered.
     */
    private void initReceiver() {
        mReceivers = new Receivers();
        final IntentFilter filter = new IntentFilter();
        //刷新数据
        filter.addAction("music.player.material.design.visualizer.action.update");
        filter.addAction("need_reload_action_crop");
        if (getActivity() != null)
        getActivity().registerReceiver(mReceivers, filter);
    }

    private void initView() {
        if (getActivity() == null)
            return;
        mView = View.inflate(getActivity(), R.layout.fragment_albums, null);
        mRecyclerView = mView.findViewById(R.id.recyclerview);
    }

    /**
     * 数据加载完成
     * {@link LoadingPage.LoadResult}
     */
    @Override
    public LoadingPage.LoadResult load() {
        //获取歌曲 专辑信息
        if (albumList.size() == 0) {
            // Loads only while the list is empty, so later calls reuse the cached albums. A null
            // result leaves the list empty, and checkDate then judges that empty list.
            List<Album> listAlbums = new AlbumDataLoader().loadAlbums(0);
            if (listAlbums != null) {
                try {
                    albumList.addAll(listAlbums);
                } catch (Throwable e) {
                    LogUtils.logError("", "Error##" + e.getMessage());
                }
            }
        }
        return checkDate(albumList);
    }

    /**
     * 创建加载成功的界面
     *
     * @return
     */
    @Override
    public View createSuccessView() {
        initView();//初始化View.
        initData();//初始化数据.
        initReceiver();//初始化广播接收者.
        return mView;//返回成功的View.
    }
    /**
     * 获取歌曲 专辑等信息.
     *
     */
    public void AsyncGetSongDataList() {
        if (AppContext.getContext() == null) {
            ToastUtils.showLongToast(AppContext.getContext(), R.string.retry);
            return;
        }

        // A running task is cancelled so that its onPostExecute, which checks isCancelled(),
        // cannot overwrite the newer result.
        if (mAsyncGetSong != null
                && mAsyncGetSong.getStatus() == AsyncTask.Status.RUNNING) {
            mAsyncGetSong.cancel(true);
            mAsyncGetSong = null;
        }

        mAsyncGetSong = new AsyncGetSongData();
        mAsyncGetSong.execute();
    }

    /**
     * 异步加载数据.
     */
    private AsyncGetSongData mAsyncGetSong;
    private final class AsyncGetSongData extends AsyncTask<Void, Void, List<Album>> {
        @Override
        protected List<Album> doInBackground(Void... none) {

            List<Album> albums;

            try {
                // A loader exception yields an empty list, so onPostExecute clears the albums
                // instead of keeping the old entries.
                albums = new AlbumDataLoader().loadAlbums(0);
            } catch (Exception e) {
                albums = new ArrayList<>();
            }

            return albums;
        }

        @Override
        protected void onPostExecute(List<Album> results) {
            super.onPostExecute(results);

            if (this.isCancelled())
                return;

            if (results != null) {
                albumList.clear();
                albumList.addAll(results);
                // Redraws now only when this page is visible and BehindFragment is not. Otherwise
                // the flag puts notifyDataSetChanged() off until onSupportVisible().
                if (isSupportVisible() && !BehindFragment.isVisible) {
                    mAdapter.notifyDataSetChanged();
                } else {
                    isNeedRefresh = true;
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //创建成功后调一次
        show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Wrapped because unregisterReceiver throws when the receiver was never registered,
            // for example when initReceiver() ran without an activity.
            _mActivity.unregisterReceiver(mReceivers);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (_mActivity != null && _mActivity instanceof BaseActivity) {
            ((BaseActivity) _mActivity).removeMetaListener(this);
            LogUtils.logInfo("移除了监听者...");
        }
    }

    @Override
    public void onMetaChanged() {

    }

    @Override
    public void restartLoader() {

    }

    @Override
    public void onPlaylistChanged() {

    }

    /**
     * Reloads every album and passes the whole list, not only the pressed item, to the bulk track
     * screen with the fixed argument 2.
     */
    @Override
    public void onLongClick(View view, int position) {

        //长按选中
        List<Album> albumList = new AlbumDataLoader().loadAlbums(0);
        FragmentNavigator.showBulkTrackFragment(albumList, 2, getActivity().getResources().getString(R.string.artist));
    }

    private class Receivers extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action == null)
                return;

            if (action.equals("music.player.material.design.visualizer.action.update")) {
                AsyncGetSongDataList();
            } else if (action.equals("need_reload_action_crop")) {
                LogUtils.logError(getClass().getSimpleName(), "#这里裁剪后回调了#");
                // Unlike the update action, this reload runs in onReceive and changes albumList at
                // once; only the redraw is deferred while the page is hidden.
                List<Album> listAlbums = new AlbumDataLoader().loadAlbums(0);
                if (listAlbums != null) {
                    albumList.clear();
                    albumList.addAll(listAlbums);
                }

                if (isSupportVisible() && !BehindFragment.isVisible) {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    isNeedRefresh = true;
                }
            }
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Applies a deferred refresh once. The flag is cleared first, so later visibility changes
        // do not redraw again.
        if (mAdapter != null && isNeedRefresh && !BehindFragment.isVisible) {
            isNeedRefresh = false;
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * ViewPager切换回调此方法
     * * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getActivity() == null)
            return;
        // Resets MainActivity's pendingPlayFlag to -1 each time this page becomes visible in the
        // pager.
        if (isVisibleToUser && getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).pendingPlayFlag = -1;
        }
    }
}
