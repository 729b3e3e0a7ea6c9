/*
 * Shows artists from ArtistDataLoader as an expandable grid, where each artist item carries
 * sub-items from AlbumSongLoader. The loading page calls load() to fill artistList, then
 * createSuccessView(). That method's initData() starts a background task which reloads the
 * artists, rebuilds expandListData through generateData() and refreshes the ExpandableItemAdapter.
 * A broadcast receiver runs that task again on its update and crop actions. While the page is
 * hidden or BehindFragment is showing, isNeedRefresh puts the rebuild off until
 * onSupportVisible(). Both lists are handed to the adapter once and afterwards only cleared and
 * refilled, never reassigned.
 */
package com.pelnotra.bassbooster.fragments.front;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.pelnotra.bassbooster.activities.BaseActivity;
import com.pelnotra.bassbooster.activities.MainActivity;
import com.pelnotra.bassbooster.adapter.ExpandableItemAdapter;
import com.pelnotra.bassbooster.data.loaders.ArtistDataLoader;
import com.pelnotra.bassbooster.dataloaders.AlbumSongLoader;
import com.pelnotra.bassbooster.fragments.BaseFragment;
import com.pelnotra.bassbooster.fragments.behind.BehindFragment;
import com.pelnotra.bassbooster.listeners.PlaybackListener;
import com.pelnotra.bassbooster.loading.LoadingPage;
import com.pelnotra.bassbooster.models.Album;
import com.pelnotra.bassbooster.models.AlbumItem;
import com.pelnotra.bassbooster.utils.ActivityHelper;
import com.pelnotra.bassbooster.utils.AppContext;
import com.pelnotra.bassbooster.utils.FragmentNavigator;
import com.pelnotra.bassbooster.utils.LogUtils;
import com.pelnotra.bassbooster.utils.ToastUtils;
import com.pelnotra.bassbooster.view.DividerItemDecoration;
import com.pelnotra.bassbooster.view.FastScroller;

import java.util.ArrayList;
import java.util.List;

import podmusic.player.equalizer.bassbooster.R;

public class ArtistFragment extends BaseFragment implements PlaybackListener
        , ExpandableItemAdapter.OnItemLongClickListener {
    /**
     * Flat artist list, read by the adapter and by the bulk track screen. load(), the background
     * task, the receiver and onLongClick() each refill it in place.
     */
    private List<AlbumItem> artistList = new ArrayList<>();
    /****** 新版二级菜单相关 *********************************************/
    private ArrayList<MultiItemEntity> expandListData = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private ExpandableItemAdapter mAdapter;
    private View mView;
    private Receivers mReceivers;
    /**
     * Set when rows should be rebuilt but the page could not show them. onSupportVisible()
     * consumes it once.
     */
    private boolean isNeedRefresh;

    /**
     * 生成Expand列表的数据..
     *
     * @param musicItemList
     * @return
     */
    private ArrayList<MultiItemEntity> generateData(final List<AlbumItem> musicItemList) {
        // Builds one AlbumItem per entry, copying its id, name and counts, with children
        // loaded by the artist id. Each entry costs one song query, so 50 artists mean 50 queries. A null
        // input throws, and the caller catches that.
        ArrayList<MultiItemEntity> res = new ArrayList<>();
        final int listSize = musicItemList.size();
        for (int i = 0; i < listSize; i++) {
            // A new item is built instead of adding sub-items to the input item. Each rebuild
            // therefore starts from empty children rather than adding them again to artistList's
            // entries.
            final AlbumItem artistItem = new AlbumItem(musicItemList.get(i).id,
                    musicItemList.get(i).artistName, musicItemList.get(i).albumCount, musicItemList.get(i).songCount);

            ArrayList<Album> songList = AlbumSongLoader.loadSongs(getActivity(), musicItemList.get(i).id);

            //add the sub items
            for (int i1 = 0; i1 < songList.size(); i1++)
                artistItem.addSubItem(songList.get(i1));
            //add the item to the list
            res.add(artistItem);
        }

        return res;
    }

    /**
     * Returns early when initView() did not produce a view, leaving mAdapter null, which
     * onPostExecute and onSupportVisible() both check.
     */
    private void initData() {
        if (mRecyclerView == null)
            return;
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        FastScroller mFastScroller = mView.findViewById(R.id.fastscroller);
        mFastScroller.setRecyclerView(mRecyclerView);
        // The fast scroller is attached to the list but kept hidden.
        mFastScroller.setVisibility(View.GONE);
        // Started before mAdapter exists. onPostExecute runs later on the main thread and
        // null-checks the adapter.
        AsyncGetSongDataList();
        mAdapter = new ExpandableItemAdapter(getActivity(), expandListData, artistList);
        // Three columns. The lookup gives items of view type 2 one column and every other type the
        // full width, so type-2 items fit up to three per row. If the adapter throws, the item
        // falls back to the full span count.
        final GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanCount = manager.getSpanCount();
                try {
                    spanCount = mAdapter.getItemViewType(position) == 2 ? 1 : manager.getSpanCount();
                } catch (Throwable e) {
                    LogUtils.logError("", "Error##" + e.getMessage());
                }

                return spanCount;
            }
        });
        //RecyclerView
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(manager);
        //设置长按监听
        mAdapter.setOnItemLongClickListener(this);

        //添加播放状态监听者
        if (((BaseActivity) getActivity()) != null) {
            ((BaseActivity) getActivity()).addMetaListener(this);
        }

        mRecyclerView.addOnScrollListener(onScrolled);
    }

    /**
     * 初始化广播接收者
     */
    private void initReceiver() {
        // Same two actions as the album list. A registration failure is only logged, and
        // onDestroyView() then absorbs the failed unregister.
        mReceivers = new Receivers();
        IntentFilter filter = new IntentFilter();
        filter.addAction("music.player.material.design.visualizer.action.update");
        filter.addAction("need_reload_action_crop");//剪裁后回调
        try {
            if (getActivity() != null)
                getActivity().registerReceiver(mReceivers, filter);
        } catch (Throwable e) {
            LogUtils.logError("ArtistFragment#initReceiver", "异常##" + e.getMessage());
        }
    }

    private void initView() {
        // Inflates with ActivityHelper's current activity rather than getActivity(). With no
        // current activity, mView and mRecyclerView stay null, createSuccessView() returns null
        // and initData() exits at once.
        if (ActivityHelper.getCurrentActivity() == null)
            return;
        try {
            mView = View.inflate(ActivityHelper.getCurrentActivity(), R.layout.fragment_artists, null);
            mRecyclerView = mView.findViewById(R.id.recyclerview);
        } catch (Throwable e) {
            LogUtils.logError("", "Error##" + e.getMessage());
        }
    }

    /**
     * 获取歌曲 专辑等信息.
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
     *
     * <p>
     * Load songs async.
     */
    private AsyncGetSongData mAsyncGetSong;
    private final class AsyncGetSongData extends AsyncTask<Void, Void, List<MultiItemEntity>> {
        @Override
        protected List<MultiItemEntity> doInBackground(Void... none) {

            List<MultiItemEntity> multiItemEntities = null;

            try {
                // If the loader returns null, artistList keeps its old contents and
                // generateData(null) throws. The inner catch absorbs that, so the task returns
                // null and onPostExecute leaves the rows unchanged.
                List<AlbumItem> list = new ArtistDataLoader().loadArtists(0);

                if (list != null) {
                    artistList.clear();
                    artistList.addAll(list);
                }

                try {
                    multiItemEntities = generateData(list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                // Only an exception from the artist loader reaches here. It gives an empty result,
                // which clears the expandable rows.
                multiItemEntities = new ArrayList<>();
            }

            return multiItemEntities;
        }

        @Override
        protected void onPostExecute(List<MultiItemEntity> results) {
            super.onPostExecute(results);

            if (this.isCancelled())
                return;

            // A null result keeps the previous rows. Any other result replaces them in place.
            if (results != null) {
                //先清空
                expandListData.clear();

                expandListData.addAll(results);
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 数据加载完成
     * {@link LoadingPage.LoadResult}
     */
    @Override
    public LoadingPage.LoadResult load() {
        //获取歌曲 专辑信息
        if (artistList.size() == 0) {
            // Loads artists synchronously only while the list is empty. The expandable rows are
            // built separately by the task started in initData().
            List<AlbumItem> list = new ArtistDataLoader().loadArtists(0);
            artistList.clear();
            artistList.addAll(list);
        }

        try {
            //当前界面不可见时标记需要刷新
            if (!isSupportVisible()) {
                // Loading while hidden marks the rows for a rebuild when the page is next shown.
                isNeedRefresh = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return checkDate(artistList);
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
            // Wrapped because unregistering fails if initReceiver() did not register the receiver.
            getActivity().unregisterReceiver(mReceivers);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (_mActivity != null && _mActivity instanceof BaseActivity) {
            ((BaseActivity) _mActivity).removeMetaListener(this);
            LogUtils.logInfo("移除了监听者...");
        }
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
     * Refreshes artistList from the loader, then opens the bulk track screen with the whole list
     * and the fixed argument 1. The pressed position does not change what is passed.
     */
    @Override
    public void onLongClick(View view, int position) {
        //长按后弹出多选菜单..
        List<AlbumItem> albumItems = new ArtistDataLoader().loadArtists(0);
        if (albumItems != null) {
            artistList.clear();
            artistList.addAll(albumItems);
        }
        FragmentNavigator.showBulkTrackFragment(artistList, 1, getActivity().getResources().getString(R.string.artist));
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
                // The crop action reloads the flat list inside onReceive. The rows are rebuilt by
                // the task now if the page is shown, or else on the next onSupportVisible().
                List<AlbumItem> list = new ArtistDataLoader().loadArtists(0);
                artistList.clear();
                artistList.addAll(list);
                try {
                    if (isSupportVisible() && !BehindFragment.isVisible) {
                        AsyncGetSongDataList();
                    } else {
                        //重置标志量 告之下次进入时是否需要刷新..
                        isNeedRefresh = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Needs mAdapter, so a flag set before createSuccessView() waits until the view exists.
        // The flag is cleared before the task starts, so one rebuild runs per deferred change.
        if (mAdapter != null && isNeedRefresh && !BehindFragment.isVisible) {
            isNeedRefresh = false;
            AsyncGetSongDataList();
        }
    }

    /**
     * ViewPager切换回调此方法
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
