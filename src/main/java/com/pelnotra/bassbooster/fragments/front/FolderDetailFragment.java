/*
 * Shows the songs of one folder in a list, with the folder path and title passed in as arguments
 * by newInstance. onCreateView builds the view, reads the arguments, wires listeners and registers
 * a broadcast receiver, in that order. Songs load on an AsyncTask, and each finished load installs
 * a new SongAdapter3. The registered broadcast starts a fresh load. Metadata callbacks from
 * BaseActivity and the fragment becoming visible only rebind the current adapter's rows.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.activities.BaseActivity;
import com.pelnotra.bassbooster.adapter.SongAdapter3;
import com.pelnotra.bassbooster.data.loader.SongLoader;
import com.pelnotra.bassbooster.fragments.BaseFragment;
import com.pelnotra.bassbooster.fragments.behind.BehindFragment;
import com.pelnotra.bassbooster.listeners.PlaybackListener;
import com.pelnotra.bassbooster.models.Song;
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

/**
 * Implements PlaybackListener so BaseActivity can push metadata changes, and takes clicks from the
 * full-mode header views and long presses forwarded by SongAdapter3.
 */
public class FolderDetailFragment extends SwipeBackFragment implements PlaybackListener
        , View.OnClickListener, SongAdapter3.OnItemClickListener{

    private View mView;
    private RecyclerView mRecyclerView;
    private SongAdapter3 mSongAdapter;
    private List<Song> songList;
    /**
     * Argument keys: newInstance writes them into the Bundle and initData reads them back.
     */
    private final static String FOLDERDETAIL_PATH="folder_detail_path";
    private final static String FOLDERDETAIL_TITLE="folder_detail_title";
    private Receivers mReceivers;//注册的广播接收者
    private MaterialProgressBar progress;
    private String mPath;//点击item传递过来的路径
    private String mTitle;//标题
    private TextView mTvTitle;
    private Toolbar mToolbar;
    private RelativeLayout shuffleAllRl;
    private ImageView bulkIv;
    private ImageView mIvBack;
    private ImageView mIvAdd;
    /**
     * Keeps the latest load task so AsyncGetSongDataList can cancel one that is still running
     * before starting another.
     */
    private AsyncGetSongData mAsyncGetSong;
    /**
     * Copied from the app-wide fullMode flag in initView; it picks the layout, and only the full
     * layout has the shuffle and bulk views wired to onClick.
     */
    private boolean isfull;

    private final View.OnClickListener mToolbarOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //点击toobar(后退)
           getActivity().onBackPressed();
        }
    };

    /**
     * Pops exactly one back-stack entry, and does nothing when the stack is empty.
     */
    private final View.OnClickListener mBackOnClick =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //获取管理器,判断栈中有fragment,则出栈一个
            FragmentManager manager = getActivity().getSupportFragmentManager();
            int count=manager.getBackStackEntryCount();
            if (count>0){
                manager.popBackStack();
            }
        }
    };
    private final View.OnClickListener mIvAddOnClick =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    //得到状态栏的高度
    private int getStatueBarHeight() {
        // Stays 0 when the platform dimen is not found or the API level is below 19.
        int heightpx=0;
        /**
         * 获取状态栏高度
         * */
        int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        //根据资源ID获取响应的尺寸值
        if (Build.VERSION.SDK_INT >= 19  && statusBarHeightId > 0) {
            heightpx = (int) getResources().getDimension(statusBarHeightId);
        }
        return heightpx;
    }

    //初始化数据
    private void initData() {
        // Arguments are null only when the fragment was built without newInstance; mPath and
        // mTitle then stay null and the loader receives a null path.
        if (getArguments() != null) {
            //接收传递过来的路径和标题
            mPath = getArguments().getString(FOLDERDETAIL_PATH);
            mTitle = getArguments().getString(FOLDERDETAIL_TITLE);
        }
        //设置标题
        mTvTitle.setText(this.mTitle);

        //设置toolbar的参数
        if (mToolbar!=null) {
            initToolbar();
        }

        //异步任务加载数据
        AsyncGetSongDataList();

        // Each registration is paired with removeMetaListener in onDestroyView.
        if (getActivity()!=null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).addMetaListener(this);
        }
    }

    //初始化接收广播
    private void initReceiver() {
        mReceivers=new Receivers();
        IntentFilter intentFilter=new IntentFilter();
        //添加听歌可视化Action
        intentFilter.addAction("music.player.material.design.visualizer.action.update");
        // Paired with unregisterReceiver in onDestroyView; any broadcast with this action reruns
        // the song load.
        getActivity().registerReceiver(mReceivers,intentFilter);
    }


    //设置toolbar
    private void initToolbar() {
        //设置toolbar
        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
        // Read after setSupportActionBar so the ActionBar wraps mToolbar, letting the back arrow
        // and its click listener apply to it.
        androidx.appcompat.app.ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        //后退按钮
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back_arrow_selector);
        actionBar.setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(mToolbarOnClickListener);
        mToolbar.setTitle(mTitle);
    }

    private void initView(LayoutInflater inflater) {
        isfull = MusicPlayerApp.getInstance().fullMode;
        //加载对应的视图
        if(isfull){
            // Inflated with no parent, so the returned root becomes mView directly.
            mView = inflater.inflate(R.layout.fragment_full_folder_detail,null);
            shuffleAllRl = mView.findViewById(R.id.rl_shffle_all);
            bulkIv = mView.findViewById(R.id.iv_bulk);
            shuffleAllRl.setOnClickListener(this);
            bulkIv.setOnClickListener(this);

        }else {
            mView = inflater.inflate(R.layout.fragment_folder_detail, null);
        }
        //实例化rv
        mRecyclerView=mView.findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new RecyclerViewBugLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));

        //添加滚动监听
        mRecyclerView.addOnScrollListener(BaseFragment.onScrolled);

        //loading图
        progress = mView.findViewById(R.id.loading_progress);

        //标题的控件
        mTvTitle = mView.findViewById(R.id.title);
        mIvBack = mView.findViewById(R.id.back);
        mToolbar = mView.findViewById(R.id.toolbar);
        mIvAdd = mView.findViewById(R.id.iv_add);
    }

    /**
     * Stores path and title as fragment arguments rather than fields, so Android restores them
     * when it recreates the fragment.
     */
    public static FolderDetailFragment newInstance(String path, String title) {
        FolderDetailFragment folderDetailFragment = new FolderDetailFragment();
        Bundle bundle=new Bundle();
        bundle.putString(FOLDERDETAIL_PATH,path);
        bundle.putString(FOLDERDETAIL_TITLE,title);
        folderDetailFragment.setArguments(bundle);
        return folderDetailFragment;
    }

    //设置控件监听
    private void setWidgetListener() {
        mIvBack.setOnClickListener(mBackOnClick);
        // findViewById returns null when the inflated layout has no such view, so the listener is
        // only set if the view exists.
        if (mIvAdd!=null) {
            mIvAdd.setOnClickListener(mIvAddOnClick);
        }
    }

    private class Receivers extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            //获取接收的action
            String action=intent.getAction();
            if (action.equals("music.player.material.design.visualizer.action.update")){
                //重新加载歌曲数据
                AsyncGetSongDataList();
            }
        }
    }

    public void AsyncGetSongDataList(){
        if(AppContext.getContext()==null){
            ToastUtils.showLongToast(AppContext.getContext(), R.string.retry);
        }else{
            // Only a RUNNING task is cancelled; a pending or finished one is simply replaced.
            // Cancelling makes the old task's onPostExecute return early, so only the newest load
            // fills the list.
            if(mAsyncGetSong!=null&&mAsyncGetSong.getStatus()== AsyncTask.Status.RUNNING){
                mAsyncGetSong.cancel(true);
                mAsyncGetSong=null;
            }
            mAsyncGetSong=new AsyncGetSongData();
            mAsyncGetSong.execute();
        }
    }

    private final class  AsyncGetSongData extends AsyncTask<Void,Void,List<Song>>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progress != null) {
                progress.setVisibility(View.VISIBLE);
            }
        }

        /***
         * 加载歌曲的方法
         */
        @Override
        protected List<Song> doInBackground(Void... voids) {
            List<Song> list;

            // Any loader exception yields an empty list, so onPostExecute still installs an
            // adapter and the list shows as empty rather than unset.
            try {
                list = new SongLoader().loadSongs(0,mPath);


            }catch (Exception e){
                list=new ArrayList<>();
            }
            return list;

        }

        @Override
        protected void onPostExecute(List<Song> songs) {
            super.onPostExecute(songs);
            // A cancelled task must not overwrite the adapter installed by the task that replaced
            // it.
            if (isCancelled()){//如果已经取消
                return;
            }

            if(progress!=null){
                progress.setVisibility(View.GONE);
            }
            // A new adapter is built on every load rather than updating the old one, so a reload
            // triggered by the broadcast replaces the whole list.
            if(songs!=null){
                //添加数据源
                songList=songs;
                //设置适配器
                mSongAdapter = new SongAdapter3((AppCompatActivity) getActivity(),songList);
                mRecyclerView.setAdapter(mSongAdapter);

                try {
                    // Any failure while attaching the click listener is only logged, so the list
                    // still displays without click handling.
                    mSongAdapter.setOnItemClickListener(FolderDetailFragment.this);
                }catch (Throwable e){
                    LogUtils.d("","异常##"+e.getMessage());
                }
            }

        }
    }

    @Override
    public void restartLoader() {

    }

    @Override
    public void onPlaylistChanged() {

    }

    @Override
    public void onClick(View v) {
        // These ids exist only in the full-mode layout, the only layout where this listener is
        // attached.
        switch (v.getId()){
            case R.id.rl_shffle_all:
                // songList stays null until the first load finishes.
                MusicUtils.playShuffled(songList);
                if(mSongAdapter != null){
                    // Rebinds every row after shuffled playback starts.
                    mSongAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.iv_bulk:
                // Opens the bulk view over the whole folder list, titled with the folder name,
                // just like a long press.
                FragmentNavigator.showBulkTrackFragment(songList,0,mTitle);
                break;
        }
    }

    @Override
    public void onLongClick(View view, int position) {
        // The pressed position is ignored; the bulk view always receives the full list.
        FragmentNavigator.showBulkTrackFragment(songList,0,mTitle);
    }

    /**
     * The order matters: initData and setWidgetListener use views found in initView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //加载视图
        initView(inflater);
        //初始化数据
        initData();
        //设置返回按钮的监听
        setWidgetListener();
        //实例化广播
        initReceiver();
        return mView;
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //取消注册广播接收者
        if (mReceivers!=null){
            // Undoes the registration made in initReceiver, and nulls the field so a second call
            // does not unregister twice.
            getActivity().unregisterReceiver(mReceivers);
            mReceivers=null;
        }
        if (getActivity()!=null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).removeMetaListener(this);
        }
    }

    /**
     * 接收到广播,设置刷新
     */
    @Override
    public void onMetaChanged() {
        // Skips the refresh while hidden; onSupportVisible rebinds once the fragment is shown
        // again.
        if(!isSupportVisible()){
            return;
        }
        if (mSongAdapter != null) {
            //刷新列表
            mSongAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // While the static BehindFragment flag is set, becoming visible does not rebind the rows.
        if(BehindFragment.isVisible){
            return;
        }
        if (mSongAdapter != null) {
            mSongAdapter.notifyDataSetChanged();
        }
    }
}
