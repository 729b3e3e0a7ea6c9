/*
 * Shows the songs of one playlist, or of the recent list, in a swipe-back fragment and keeps that
 * list in step with playback. onCreateView first inflates the views and starts loading the current
 * track's cover into the host's floating menu. It then reads the arguments, sets the title, starts
 * a background song load, registers a broadcast receiver and a meta listener, and attaches click
 * handlers. AsyncGetSongData fills songList and installs a fresh SongAdapter3 on success. The
 * receiver and the PlaybackListener callbacks either reload the whole list, redraw it, or replace
 * one row. onDestroyView undoes both registrations, so each view creation must be matched by a
 * destroy.
 */
package com.pelnotra.bassbooster.fragments.front;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.activities.BaseActivity;
import com.pelnotra.bassbooster.activities.MainActivity;
import com.pelnotra.bassbooster.adapter.SongAdapter3;
import com.pelnotra.bassbooster.g.TrackPopBackListener;
import com.pelnotra.bassbooster.data.loader.PlaylistSongLoader;
import com.pelnotra.bassbooster.dataloaders.SongLoader;
import com.pelnotra.bassbooster.fragments.BaseFragment;
import com.pelnotra.bassbooster.fragments.behind.BehindFragment;
import com.pelnotra.bassbooster.helpers.FragmentFactory;
import com.pelnotra.bassbooster.listeners.PlaybackListener;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.utils.ActivityHelper;
import com.pelnotra.bassbooster.utils.AppContext;
import com.pelnotra.bassbooster.utils.FragmentNavigator;
import com.pelnotra.bassbooster.utils.IpodUtils;
import com.pelnotra.bassbooster.utils.LogUtils;
import com.pelnotra.bassbooster.utils.MusicUtils;
import com.pelnotra.bassbooster.utils.SharedText;
import com.pelnotra.bassbooster.utils.ToastUtils;
import com.pelnotra.bassbooster.view.DividerItemDecoration;
import com.pelnotra.bassbooster.view.recyclerview_fastscroll.views.RecyclerViewBugLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.yokeyword.fragmentation_swipeback.SwipeBackFragment;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;
import podmusic.player.equalizer.bassbooster.R;

/**
 * The fragment is its own playback listener, the click listener for the full layout's shuffle and
 * bulk views, and the item listener handed to each new SongAdapter3 after a load.
 */
public class PlaylistDetailFragment extends SwipeBackFragment implements PlaybackListener, View.OnClickListener,SongAdapter3.OnItemClickListener{
    private final String TAG="PlaylistDetailFragment";
    private String mTitleText;
    private TextView mTvTitle;
    private List<Song>songList;//歌曲数据集合
    private SongAdapter3 mSongAdapter;//适配器
    private ImageView mIvBack,mIvAdd;//增加,
    private TextView mTvNone;
    private RecyclerView mRecyclerView;
    private Toolbar mToolbar;
    /**
     * Read from the arguments under SharedText.text. It chooses the loading path in doInBackground
     * and whether the add button is shown, so it must be non-null once initData runs.
     */
    public String mPlayListAction;
    public String mPlayListName;
    private int mPlayListIndex;
    private long mPlayListId;
    private Long mAlbumId;
    /**
     * Holds the most recent load task so that a still-running one can be cancelled before a new
     * load starts.
     */
    private AsyncGetSongData mAsyncGetSong;
    /**
     * Action broadcast after tracks come back from SelectTrackFragment, so other receivers can
     * refresh their playlists.
     */
    public static final String PLAYLIST_ADDED="playlist_added";
    private MyReceivers mReceivers;
    private RelativeLayout mTitleBar,mShuffleBar;
    private long albumID=-1;//专辑的id
    /**
     * Glide target for the current track's cover. Each callback forwards the image to
     * MainActivity's floating menu only when the host is a MainActivity whose menu exists. On
     * failure it forwards the error drawable set in initView.
     */
    private final SimpleTarget<Bitmap> albumArtFabBitmap = new SimpleTarget<Bitmap>() {
        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
            if ((getActivity() != null)&&(getActivity() instanceof MainActivity)&&(((MainActivity) getActivity()).floatingMenu != null)){
                ((MainActivity) getActivity()).floatingMenu.setMusicCover(errorDrawable);
            }
        }

        @Override
        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> glideAnimation) {
            if ((getActivity() instanceof MainActivity) && (((MainActivity) getActivity()).floatingMenu != null)) {
                ((MainActivity) getActivity()).floatingMenu.setMusicCover(resource);
            }
        }
    };
    private View mView;
    /**
     * Copy of MusicPlayerApp's fullMode taken when the view is built. It decides which layout is
     * inflated and whether the shuffle row and bulk icon are wired.
     */
    private boolean isfull;
    private RelativeLayout shuffleAllRl;
    private ImageView bulkIv;//批量操作按钮
    private MaterialProgressBar progress;//进度条

    /**
     * Looks up the platform's status_bar_height dimension by name. It returns 0 below API 19, or
     * when getIdentifier finds no such resource and returns 0.
     */
    private int getStatueBarHeight(){
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = 0;
        if (Build.VERSION.SDK_INT >= 19&& resourceId > 0) {
            height = (int) getResources().getDimension(resourceId);
        }
        return height;
    }
    /**
     * Must run after initView because it writes into mTvTitle, mIvAdd, mToolbar and mTitleBar. It
     * expects arguments built by newInstance: mPlayListAction is compared with equals below, so it
     * cannot be null.
     */
    private void initData() {
        if (getArguments() != null) {
            mPlayListAction= getArguments().getString(SharedText.text);
            mPlayListIndex= getArguments().getInt("playlist_index");
            mPlayListId= getArguments().getLong("playlist_id");
            mAlbumId=getArguments().getLong("album_id");
             mPlayListName = getArguments().getString("playlist_name");
        }
        LogUtils.log(getClass().getSimpleName(),"#mTvTitle\u663e\u793a\u540d\u79f0\u4e3a\uff1a#"+mPlayListName);
        mTvTitle.setText(mPlayListName);
        if (mToolbar != null){
            initToolbar();
        }
        if (mTitleBar != null){
            mTitleBar.setOnClickListener(mTitleBarClick);
        }

        // For these three actions the add-tracks button is hidden; every other action shows it.
        if (mPlayListAction.equals("navigate_playlist_lastadded")
                || mPlayListAction.equals("navigate_playlist_recent")
                || mPlayListAction.equals("navigate_playlist_toptracks")){
            mIvAdd.setVisibility(View.GONE);
        }else{
            mIvAdd.setVisibility(View.VISIBLE);
        }
        /**
         * Asynchronous get LocalSong
         */
        AsyncGetSongDataList();
        //初始化广播操作
        initReceiver();
        // Registers for meta changes only when the host is a BaseActivity; onDestroyView removes
        // the listener under the same check.
        if ((getActivity() != null)&& getActivity() instanceof BaseActivity)
            ((BaseActivity)getActivity()).addMetaListener(this);
    }
    /**
     * Registers on the host activity rather than on the fragment, so onDestroyView has to
     * unregister it on the same activity. On API 33 and above, RECEIVER_NOT_EXPORTED keeps
     * broadcasts from other apps from reaching it.
     */
    private void initReceiver() {
        mReceivers = new MyReceivers();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("music.player.material.design.visualizer.action.list");
        intentFilter.addAction("com.playerdev.timber.update.service.msg777");//service
        intentFilter.addAction("com.playerdev.timber.next777");//下一首
        intentFilter.addAction("notify_favorite777");//本地歌曲收藏
        intentFilter.addAction("com.playerdev.timber.previous777");//上一首
        intentFilter.addAction("music.player.material.design.visualizer.action.update");
        intentFilter.addAction("playlist_remove_action");//播放列表或者是最近播放列表刷新
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(mReceivers, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mReceivers, intentFilter);
        }
    }

    /**
     * Turns the layout's toolbar into the activity's support action bar, so the host must be an
     * AppCompatActivity. The up arrow then routes to the activity's onBackPressed.
     */
    private void initToolbar() {
        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
        androidx.appcompat.app.ActionBar _ab=((AppCompatActivity)getActivity()).getSupportActionBar();
        _ab.setHomeAsUpIndicator(R.drawable.ic_back_arrow_selector);
        _ab.setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(mToolbarOnClickListener);

        LogUtils.log(getClass().getSimpleName(),"##\u663e\u793a\u7684Toolbar\u540d\u79f0\u4e3a\uff1a"+mPlayListName);
        mToolbar.setTitle(mPlayListName);
    }
    /**
     * Both layouts must provide the recycler view, title, back, none, add and title-bar ids used
     * below. Only the full layout wires the shuffle row and bulk icon to onClick. In the compact
     * layout the shuffle row is hidden and bulkIv stays null.
     */
    private void initView(LayoutInflater inflater) {
         isfull = MusicPlayerApp.getInstance().fullMode;

        if (isfull){
            mView = inflater.inflate(R.layout.fragment_full_album_detail, null);
            shuffleAllRl =(RelativeLayout) mView.findViewById(R.id.rl_shffle_all);
            bulkIv =(ImageView)mView.findViewById(R.id.iv_bulk);
            shuffleAllRl.setOnClickListener(this);
            bulkIv.setOnClickListener(this);
            shuffleAllRl.setVisibility(View.VISIBLE);

        }else {
            mView = inflater.inflate(R.layout.fragment_album_detail, null);

            shuffleAllRl = (RelativeLayout) mView.findViewById(R.id.rl_shffle_all);
            shuffleAllRl.setVisibility(View.GONE);
        }

        // Items are stacked with a divider. The shared BaseFragment.onScrolled listener receives
        // this list's scroll events.
        mRecyclerView = ((RecyclerView) mView.findViewById(R.id.recyclerview));
        mRecyclerView.setLayoutManager(new RecyclerViewBugLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        mRecyclerView.addOnScrollListener(BaseFragment.onScrolled);

        progress = (MaterialProgressBar)mView.findViewById(R.id.loading_progress);

        mTvTitle = (TextView) mView.findViewById(podmusic.player.equalizer.bassbooster.R.id.title);
        mIvBack = (ImageView) mView.findViewById(R.id.back);
        mTvNone = (TextView) mView.findViewById(podmusic.player.equalizer.bassbooster.R.id.none);
        mToolbar = (Toolbar) mView.findViewById(R.id.toolbar);
        mIvAdd = (ImageView) mView.findViewById(R.id.iv_add);
        mTitleBar = (RelativeLayout) mView.findViewById(R.id.title_bar);

        // Raised while this view exists and lowered again in onDestroyView.
        FrontFragment.isAlbumArt=true;

        //浮动按钮的对应图片操作
        final com.bumptech.glide.RequestBuilder<Bitmap> request = com.bumptech.glide.Glide.with(AppContext.get())
                .asBitmap();
        // The cover URI comes from the currently playing track's audio and album ids, not from
        // this playlist's songs.
        request.load(IpodUtils.getAlbumArtUriOrFromFile(MusicPlayer.getAudioId(), MusicPlayer.getAlbumId()).toString());
        request.placeholder(R.drawable.home_icon08_icon)
                .error(R.drawable.home_icon08_icon)
                .dontAnimate()
                .into(albumArtFabBitmap);


    }

    /**
     * Packs the arguments under exactly the keys initData reads back. For example,
     * newInstance(action, 2, 15L, 0L, name) yields mPlayListIndex 2, mPlayListId 15 and mAlbumId
     * 0.
     */
    public static PlaylistDetailFragment newInstance(String key,
                                           int index,
                                           long id,
                                           long albumId,
                                           String name) {

        PlaylistDetailFragment fragment = new PlaylistDetailFragment();
        Bundle args = new Bundle();
        args.putString(SharedText.text, key);
        args.putInt("playlist_index", index);
        args.putLong("playlist_id", id);
        args.putLong("album_id", albumId);
        args.putString("playlist_name", name);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * mIvBack and mIvAdd are found in both layouts, so these two handlers are attached whichever
     * layout was inflated.
     */
    private void setWidgetListener() {
        mIvBack.setOnClickListener(mBackOnClick);
        mIvAdd.setOnClickListener(mIvAddOnClick);
    }
    /**
     * Starts a fresh load each time it is called. A task that is still RUNNING is cancelled with
     * interruption first, and its onPostExecute then bails out on isCancelled. A pending or
     * finished task is simply replaced. With no application context it only shows a retry toast.
     */
    public void AsyncGetSongDataList() {
        if (!(AppContext.get() != null)){
            ToastUtils.showLongToast(AppContext.get(), R.string.retry);
        }else {
            if ((mAsyncGetSong != null) && (mAsyncGetSong.getStatus() == AsyncTask.Status.RUNNING))
            {
                    mAsyncGetSong.cancel(true);
                    mAsyncGetSong = null;
            }
            mAsyncGetSong = new AsyncGetSongData();
            mAsyncGetSong.execute();
        }
    }
    /**
     * Called when SelectTrackFragment pops back. It reloads this list so newly added tracks
     * appear, then announces PLAYLIST_ADDED if still attached.
     */
    private TrackPopBackListener onSelectTrackPopBack = new TrackPopBackListener() {
        @Override
        public void OnSelectTrackPopBack() {
            AsyncGetSongDataList();
            if (getActivity()!=null)
            getActivity().sendBroadcast(new Intent(PLAYLIST_ADDED));//发送更新播放列表的广播
        }
    };
    //随机播放
    private final View.OnClickListener mShuffleBarOnClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View paramAnonymousView)
        {
            // Forces repeat mode 0 and shuffle mode 1 and broadcasts the mode change before
            // playing. With an empty or null list only the modes change.
            MusicPlayer.setRepeatMode(0);
            MusicPlayer.setShuffleMode(1);
            AppContext.get().sendBroadcast(new Intent("com.playerdev.timber.change.mode"));
            Random random = new Random();
            if ((songList != null) && (songList.size() > 0))
            {
                // Picks the starting index in [0, size). For example, with 5 songs, i is between 0
                // and 4 and playAll starts at that song.
                int i = random.nextInt(songList.size());
                MusicPlayer.playAll(getActivity(), IpodUtils.toIdArray(songList), i, -1L, IpodUtils.IdType.NA, false);
                if (mSongAdapter != null) {
                    mSongAdapter.notifyDataSetChanged();
                }
            }
        }
    };
    /**
     * Uses the current activity's fragment manager when ActivityHelper has one, otherwise this
     * fragment's. SelectTrackFragment gets the playlist id, action and current songs, is added
     * over main_fragment and pushed on the back stack. Any failure in that step is only logged.
     * The later lines cast the host to MainActivity, so they assume that host.
     */
    public void addClick() {
        androidx.fragment.app.FragmentManager _fragmanager;
        //向自己选择列表添加
        if ((AppCompatActivity) ActivityHelper.getCurrentActivity() == null) {
            _fragmanager = getFragmentManager();
        } else {
            _fragmanager = ((AppCompatActivity) ActivityHelper.getCurrentActivity()).getSupportFragmentManager();
        }
        try {
            FragmentTransaction fragmentTransaction = _fragmanager.beginTransaction();
            Fragment fragment = FragmentFactory.createFragment(_fragmanager, SelectTrackFragment.class.getSimpleName(),
                    new Object[]{mPlayListId, mPlayListAction,songList},3);
            fragmentTransaction.add(R.id.main_fragment, fragment, SelectTrackFragment.class.getSimpleName());
            fragmentTransaction.addToBackStack(SelectTrackFragment.class.getSimpleName());
            // commitAllowingStateLoss lets the transaction go through even after the activity has
            // saved its state.
            fragmentTransaction.commitAllowingStateLoss();
            ((SelectTrackFragment) fragment).setOnSelectTrackPopBackListener(onSelectTrackPopBack);

        } catch (Throwable e) {
            LogUtils.log("", "Error##" + e.getMessage());
        }
        //不显示快捷按钮
        if (((MainActivity) getActivity()).floatingMenu.getVisibility() == View.VISIBLE) {
            ((MainActivity) getActivity()).starSmallAnim(((MainActivity) getActivity()).floatingMenu);
        }
        //停止隐藏动画
        ((MainActivity) getActivity()).cancelScheduledHide();
    }

    @Override
    public void restartLoader() {

    }
    /**
     * onMetaChanged ignores updates while hidden. On becoming visible again, the rows are redrawn
     * so they catch up, unless BehindFragment is showing or no songs have loaded yet.
     */
    @Override
    public void onSupportVisible()
    {
        super.onSupportVisible();
        if ((BehindFragment.isVisible) || (mSongAdapter == null)) {
            return;
        }
        mSongAdapter.notifyDataSetChanged();
    }
    private final View.OnClickListener mTitleBarClick = new View.OnClickListener() {
        @Override
        public void onClick(View paramAnonymousView) {
        }
    };
    private final View.OnClickListener mToolbarOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().onBackPressed();
        }
    };
    /**
     * Pops the activity's back stack only when it has entries, so with an empty stack the tap does
     * nothing.
     */
    private final View.OnClickListener mBackOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            androidx.fragment.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            }
        }
    };
    private final View.OnClickListener mIvAddOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View paramAnonymousView) {
            addClick();
        }
    };

    @Override
    public void onPlaylistChanged() {
        if (mSongAdapter!=null)
            mSongAdapter.notifyDataSetChanged();
    }

    /**
     * Redraws the rows only while the fragment is visible; onSupportVisible covers the changes
     * missed while hidden.
     */
    @Override
    public void onMetaChanged() {
        if (!isSupportVisible())
            return;
        if (mSongAdapter!=null)
            mSongAdapter.notifyDataSetChanged();
    }

    /**
     * Ignores which row was pressed and opens the bulk screen with the whole list, starting at
     * index 0.
     */
    @Override
    public void onLongClick(View view, int position) {
        FragmentNavigator.showBulkTrackFragmentWithExtras(songList,0,
               mPlayListName, true, mPlayListId);
    }

    //异步获取歌曲信息 start
    private final class AsyncGetSongData extends AsyncTask<Void,Void,List<Song>>{

        /**
         * Shows the spinner before the load; onPostExecute hides it unless the task was cancelled.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //显示进度条加载中
            if (progress!=null)
                progress.setVisibility(View.VISIBLE);
        }

        /**
         * Returns null when the fragment is detached. For the recent action it queries all songs,
         * applies getSongsAboveFilter, then filterRecentSongs. Every other action goes through
         * PlaylistSongLoader with the action and playlist id. Any exception becomes an empty list,
         * which onPostExecute shows as "none".
         */
        @Override
        protected List<Song> doInBackground(Void... voids) {
            if (!(PlaylistDetailFragment.this.getActivity() != null))
                return null;
            List<Song> _songs;
            try {
                if ("navigate_playlist_recent".equals(mPlayListAction)) {
                    List<Song> infoList = SongLoader.filterRecentSongs(PlaylistDetailFragment.this.getActivity(), SongLoader.getSongsAboveFilter(PlaylistDetailFragment.this.getActivity(), SongLoader.querySongs(PlaylistDetailFragment.this.getActivity(), null, null)));
                    _songs = infoList;
                } else {
                    FragmentActivity mContext = PlaylistDetailFragment.this.getActivity();
                    _songs = new PlaylistSongLoader().load(mContext,
                            0, mPlayListAction, mPlayListId);

                }
                return _songs;
            } catch (Exception e) {

                return new ArrayList<>();
            }
        }

        /**
         * On a non-empty result it replaces songList and builds a new adapter each time instead of
         * updating the old one. On a null or empty result it shows the "none" text and empties any
         * list already on screen.
         */
        @Override
        protected void onPostExecute(List<Song> infoList) {
            super.onPostExecute(infoList);

            if(isCancelled()){
                return;
            }
            //取消进度条加载中
            if (progress!=null)
                progress.setVisibility(View.GONE);
            LogUtils.log(AsyncGetSongData.class.getSimpleName(),"##\u8fd9\u91cc\u8d70\u5230\u8fd9\u91cc\u4e86");
            //如果获取的数据成功,加载所有的信息
            if ((infoList != null) && (infoList.size() > 0)){
                mTvNone.setVisibility(View.GONE);
                songList = infoList;
                mSongAdapter = new SongAdapter3((AppCompatActivity) getActivity(), songList);
                if (getActivity()==null){
                    return;
                }
                String favName=getActivity().getResources().getString(R.string.favorites);
                // Favorite mode is chosen by comparing the playlist's display name with the
                // localized favorites string. Any playlist with that exact name is therefore
                // treated as favorites.
                if (favName.equals(mPlayListName)){
                    mSongAdapter.setFavoriteMode(true,mPlayListId);
                }
                mRecyclerView.setAdapter(mSongAdapter);
                try{
                    mSongAdapter.setOnItemClickListener(PlaylistDetailFragment.this);
                }catch (Throwable e){
                    LogUtils.log("","\u5f02\u5e38##"+e.getMessage());
                }
            }else{
                mTvNone.setVisibility(View.VISIBLE);
                if (mSongAdapter != null && songList != null) {
                    songList.clear();
                    mSongAdapter.notifyDataSetChanged();
                }
            }
        }
    }
    //异步获取歌曲信息 end
    //实现广播的操作
    private class MyReceivers extends BroadcastReceiver {

        /**
         * Three kinds of broadcast are handled here. The favorite, remove and update actions
         * trigger a full reload. The service, next and previous actions redraw or move the
         * highlight. The list action swaps one song in place. Every action except the reloads is
         * ignored until a load has produced an adapter.
         */
        @Override
        public void onReceive(Context context,final Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action){
                case "notify_favorite777":
                case "playlist_remove_action"://提供刷新数据的操作
                    LogUtils.logMessage("##\u8fd9\u91cc\u63a5\u6536\u5230\u4e86\u5237\u65b0\u4fe1\u53f7");
                    //刷新或者是加载歌曲信息
                    AsyncGetSongDataList();//异步获取数据集
                    break;
                case "com.playerdev.timber.update.service.msg777":
                    if (mSongAdapter==null) {
                        return;
                    }
                    // Missing extras default to 0. For example, pos 7 with mode 3 marks row 7,
                    // redraws everything and scrolls to row 7. Mode 2 marks and scrolls without a
                    // full redraw, and any other mode only redraws.
                    int pos = intent.getIntExtra("currentPlayPosition", 0);
                    int mode=intent.getIntExtra("currentPlayListMode", 0);
                    if(mode==2) {
                        mSongAdapter.setCurrentPosition(pos);
                        mRecyclerView.scrollToPosition(pos);
                    }else if (mode == 3){
                        mSongAdapter.setCurrentPosition(pos);
                        mSongAdapter.notifyDataSetChanged();
                        mRecyclerView.scrollToPosition(pos);
                    }else{
                        mSongAdapter.notifyDataSetChanged();
                    }
                    break;
                case "com.playerdev.timber.next777":
                    if (mSongAdapter==null) {
                        return;
                    }
                    //下一首
                    mSongAdapter.notifyDataSetChanged();
                    break;
                case "com.playerdev.timber.previous777":
                    if (mSongAdapter==null) {
                        return;
                    }
                    //上一首
                    mSongAdapter.notifyDataSetChanged();
                    break;
                case "music.player.material.design.visualizer.action.list":
                    if (mSongAdapter==null) {
                        return;
                    }
                    //更新列表中歌曲数据
                    int position = intent.getIntExtra("position", 0);
                    // Rebuilds the song purely from extras; absent string extras become null and
                    // absent numbers become 0.
                    Song song = new Song();
                    song.title = intent.getStringExtra("title");
                    song.artist = intent.getStringExtra("artist");
                    song.album = intent.getStringExtra("album");
                    song.albumId = intent.getLongExtra("albumId", 0);
                    song.path = intent.getStringExtra("path");
                    song.id = intent.getLongExtra("id", 0);
                    song.duration = intent.getIntExtra("duration", 0);
                    song.artistId = intent.getLongExtra("artistId", 0);
                    // Out-of-range positions are dropped. For example, position 10 on a 10-song
                    // list changes nothing.
                    if (songList != null && position >= 0 && position < songList.size()) {
                        songList.set(position, song);
                        mSongAdapter.updateSong(songList, position);
                    }
                    break;
                case "music.player.material.design.visualizer.action.update":
                    // 更新歌曲列表
                    AsyncGetSongDataList();
                    break;
                default:
                    break;
            }
        }
    }
    //记得释放对象
    @Override
    public void onDestroyView() {

        // Reverses what initView and initData set up: it lowers the album-art flag and restores
        // the floating menu's add-playlist icon on MainActivity. It also unregisters the receiver
        // and removes the meta listener.
        super.onDestroyView();
        FrontFragment.isAlbumArt=false;
        if (getActivity() instanceof MainActivity)
            ((MainActivity)getActivity()).floatingMenu.setMenuIcon(getResources().getDrawable(R.drawable.ic_add_playlist), true);
        if (getActivity()!=null)
            getActivity().unregisterReceiver(mReceivers);
        if ((getActivity() != null)&& getActivity() instanceof BaseActivity)
            ((BaseActivity)getActivity()).removeMetaListener(this);
    }
    /**
     * The order matters: the views must exist before initData fills them and starts loading, and
     * the back and add handlers are attached last. The layout was inflated without a parent, so
     * the container is not used.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initView(inflater);
        initData();
        setWidgetListener();
        return mView;
    }

    /**
     * Reached only from the full layout, where shuffleAllRl and bulkIv were given this listener.
     * Shuffle-all plays the loaded songs through MusicUtils.playShuffled and redraws the rows. The
     * bulk icon opens the bulk screen for the whole list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_shffle_all:
                MusicUtils.playShuffled(songList);
                if (mSongAdapter!=null)
                    mSongAdapter.notifyDataSetChanged();
                break;
            case R.id.iv_bulk:
                /*批量操作的界面*/
                FragmentNavigator.showBulkTrackFragmentWithExtras(songList,0,
                       mPlayListName, true, mPlayListId);
                break;
        }

    }
}
