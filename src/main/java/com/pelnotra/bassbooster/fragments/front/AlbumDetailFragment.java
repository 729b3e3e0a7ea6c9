/*
 * Lists the songs of one album, using the album id and title that newInstance stores as arguments.
 * onCreateView builds the view, with the layout chosen by the app's full mode, then reads the
 * arguments. It starts an AsyncTask that loads songs off the main thread and sets a fresh adapter,
 * and it registers a broadcast receiver that reruns that load. The fragment also listens for
 * metadata changes through BaseActivity and refreshes the list only while visible; onDestroyView
 * undoes both registrations. In full mode, shuffle and bulk controls act on the loaded song list.
 */
package com.pelnotra.bassbooster.fragments.front;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.activities.BaseActivity;
import com.pelnotra.bassbooster.adapter.SongAdapter3;
import com.pelnotra.bassbooster.fragments.behind.BehindFragment;
import com.pelnotra.bassbooster.listeners.PlaybackListener;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.loader.album.AlbumSongLoader;
import com.pelnotra.bassbooster.utils.AppContext;
import com.pelnotra.bassbooster.utils.FragmentNavigator;
import com.pelnotra.bassbooster.utils.LogUtils;
import com.pelnotra.bassbooster.utils.MusicUtils;
import com.pelnotra.bassbooster.utils.ToastUtils;
import com.pelnotra.bassbooster.view.DividerItemDecoration;
import com.pelnotra.bassbooster.view.recyclerview_fastscroll.views.RecyclerViewBugLayoutManager;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation_swipeback.SwipeBackFragment;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import podmusic.player.equalizer.bassbooster.R;

public class AlbumDetailFragment extends SwipeBackFragment
        implements PlaybackListener, View.OnClickListener, SongAdapter3.OnItemClickListener {

    /**
     * Stays -1 when no arguments are given.
     */
    private long albumID = -1;
    private String mTitleText;
    private RecyclerView mRecyclerView;
    private TextView mTvTitle;
    private MaterialProgressBar progress;
    private SongAdapter3 mSongAdapter;
    private ImageView mIvBack;
    /**
     * Last loaded list, null until the first load finishes; the shuffle and bulk actions use it.
     */
    private List<Song> songList;
    private AsyncGetSongData mAsyncGetSong;
    private View mView;
    private Receivers mReceivers;

    private Toolbar mToolbar;

    /**
     * True when the full-mode layout, which has the shuffle and bulk controls, was inflated.
     */
    private boolean isfull;

    private RelativeLayout shuffleAllRl;
    private ImageView bulkIv;

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();

        // Skips the refresh while BehindFragment's static visibility flag is set.
        if (BehindFragment.isVisible) {
            return;
        }

        if (mSongAdapter != null) {
            LogUtils.log("可见，刷新一次吧");
            mSongAdapter.notifyDataSetChanged();
        }
    }

    private class Receivers extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each matching broadcast starts a new load, replacing a task that is still running.
            if (intent.getAction().equals("music.player.material.design.visualizer.action.update")) {

                AsyncGetSongDataList();
            }
        }
    }

    /**
     * Registered on the activity once per created view; onDestroyView unregisters it, so the two
     * calls stay paired.
     */
    private void initReceiver() {
        mReceivers = new Receivers();
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("music.player.material.design.visualizer.action.update");
        _mActivity.registerReceiver(mReceivers, mIntentFilter);
    }

    /**
     * Toolbar navigation goes through the activity's back handling, unlike mBackOnClick, which
     * pops the fragment back stack directly.
     */
    private final View.OnClickListener mToolbarOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            _mActivity.onBackPressed();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initData and setWidgetListener use the views that initView finds.
        initView(inflater);
        initData();
        setWidgetListener();
        initReceiver();
        return mView;
    }

    private void initView(LayoutInflater inflater) {

        // Assigns and tests in one step; the shuffle and bulk views exist only in the full layout
        // and stay null otherwise.
        if ( isfull = MusicPlayerApp.getInstance().fullMode ) {

            mView = inflater.inflate(R.layout.fragment_full_album_detail, null);

            shuffleAllRl = (RelativeLayout) mView.findViewById(R.id.rl_shffle_all);
            bulkIv = (ImageView) mView.findViewById(R.id.iv_bulk);

            shuffleAllRl.setOnClickListener(this);
            bulkIv.setOnClickListener(this);

        } else {

            mView = inflater.inflate(R.layout.fragment_album_detail, null);

        }

        mRecyclerView = (RecyclerView)mView.findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new RecyclerViewBugLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(_mActivity, LinearLayoutManager.VERTICAL));

        progress = (MaterialProgressBar) mView.findViewById(R.id.loading_progress);

        mTvTitle = (TextView) mView.findViewById(podmusic.player.equalizer.bassbooster.R.id.title);
        mIvBack = (ImageView) mView.findViewById(R.id.back);
        mToolbar = (Toolbar) mView.findViewById(R.id.toolbar);
    }

    private void initData() {

        if(getArguments() != null){
            albumID  = getArguments().getLong("album_id");
            mTitleText = getArguments().getString("album_title");
        }
        mTvTitle.setText(mTitleText);

        // findViewById returns null when the inflated layout has no toolbar, so toolbar setup is
        // skipped then.
        if (mToolbar != null) {
            initToolbar();
        }

        AsyncGetSongDataList();

        if ( getActivity() != null &&  getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).addMetaListener(this);
        }
    }

    private void setWidgetListener(){
        mIvBack.setOnClickListener(mBackOnClick);
    }

    private final View.OnClickListener mBackOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentManager fm = _mActivity.getSupportFragmentManager();
            // Nothing happens when the back stack is empty.
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            }
        }
    };

    public void AsyncGetSongDataList(){
        if(AppContext.getContext() == null){
            ToastUtils.showLongToast(AppContext.getContext(), R.string.retry);
            return;
        }

        // Only a running task is cancelled; a pending or finished one is simply replaced by the
        // new task.
        if (mAsyncGetSong != null) {
            if (mAsyncGetSong.getStatus() == AsyncTask.Status.RUNNING) {
                mAsyncGetSong.cancel(true);
                mAsyncGetSong = null;
            }
        }
        mAsyncGetSong = new AsyncGetSongData();
        mAsyncGetSong.execute();
    }

    private final class AsyncGetSongData extends AsyncTask<Void, Void, List<Song>>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(progress != null)
                progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<Song> doInBackground(Void... params) {
            List<Song> songList = null;
            try {
                songList = new AlbumSongLoader().loadAlbumSongs(0, albumID);
            } catch (Exception e) {
                songList = new ArrayList<>();
            }
            return songList;
        }

        @Override
        protected void onPostExecute(List<Song> result) {
            super.onPostExecute(result);
            // Ignores results from a cancelled task; AsyncTask normally routes those to
            // onCancelled instead.
            if(isCancelled()) return;

            if(progress != null)
                progress.setVisibility(View.GONE);

            // Each load builds a new adapter and replaces the old one; a null result keeps the
            // previous list on screen.
            if(result != null){
                songList = result;
                // adapter
                mSongAdapter = new SongAdapter3(_mActivity,songList);
                mRecyclerView.setAdapter(mSongAdapter);
                try {
                    mSongAdapter.setOnItemClickListener(AlbumDetailFragment.this);
                } catch (Throwable e) {
                    LogUtils.logError("", "异常##" + e.getMessage());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch ( v.getId() ) {

            case R.id.rl_shffle_all: // 随机播放

                // songList is still null if this is pressed before the first load completes; the
                // list is refreshed after playback starts.
                MusicUtils.playShuffled(songList);

                if (mSongAdapter != null) {
                    mSongAdapter.notifyDataSetChanged();
                }

                break;

            case R.id.iv_bulk: // 批量操作界面

                FragmentNavigator.showBulkTrackFragment(songList, 0, mTitleText);

                break;
        }

    }

    /**
     * The pressed position is not used; bulk mode always opens on the whole album list with 0.
     */
    @Override
    public void onLongClick(View view, int position) {
        FragmentNavigator.showBulkTrackFragment(songList, 0, mTitleText);
    }

    /**
     * Makes the toolbar the activity's action bar; the casts require an AppCompatActivity host.
     */
    private void initToolbar() {

        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);

        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back_arrow_selector);
        actionBar.setDisplayHomeAsUpEnabled(true);

        mToolbar.setNavigationOnClickListener(mToolbarOnClickListener);

        mToolbar.setTitle(mTitleText);
    }

    /**
     * Reads the platform status_bar_height dimension; returns 0 below KITKAT or when that resource
     * is not found.
     */
    private int getStatueBarHeight() {
        int height = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && resourceId > 0) {
            height = (int) getResources().getDimension(resourceId);
        }
        return height;
    }

    /**
     * Stores the arguments that initData reads back under the same keys.
     */
    public static AlbumDetailFragment newInstance(long album_id, String title, String transitionName) {
        AlbumDetailFragment albumDetailFragment = new AlbumDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("album_id", album_id);
        bundle.putString("album_title", title);
        bundle.putString("transition_name", transitionName);
        albumDetailFragment.setArguments(bundle);
        return albumDetailFragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulled after unregistering so a repeated onDestroyView does not unregister the same
        // receiver twice.
        if (mReceivers != null) {
            _mActivity.unregisterReceiver(mReceivers);
            mReceivers = null;
        }

        if ( getActivity() != null &&  getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).removeMetaListener(this);
        }
    }

    @Override
    public void onPlaylistChanged() {

    }

    @Override
    public void onMetaChanged() {

        // Changes that arrive while the fragment is hidden are not drawn here; onSupportVisible
        // refreshes the list when it shows again.
        if ( !isSupportVisible() ) {
            return;
        }

        if (mSongAdapter != null) {

            mSongAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void restartLoader() {

    }
}
