/*
 * Lists the device's music folder paths in a fast-scroll list that sits inside BaseFragment's
 * loading-page flow. load fills the path list, and createSuccessView builds the view, attaches the
 * adapter and registers a receiver. A reload broadcast refills the list on the spot and rebinds
 * the rows at once if the fragment is visible, or else sets a flag that onSupportVisible clears
 * when it rebinds. A long press reloads the paths and opens the bulk view over all folders.
 */
package com.pelnotra.bassbooster.fragments.front;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnotra.bassbooster.activities.BaseActivity;
import com.pelnotra.bassbooster.activities.MainActivity;
import com.pelnotra.bassbooster.adapter.FolderAdapter;
import com.pelnotra.bassbooster.data.loader.FolderLoader;
import com.pelnotra.bassbooster.fragments.BaseFragment;
import com.pelnotra.bassbooster.listeners.PlaybackListener;
import com.pelnotra.bassbooster.loading.LoadingPage;
import com.pelnotra.bassbooster.utils.AppContext;
import com.pelnotra.bassbooster.utils.FragmentNavigator;
import com.pelnotra.bassbooster.utils.LogUtils;
import com.pelnotra.bassbooster.view.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.pelnotra.bassbooster.view.recyclerview_fastscroll.views.RecyclerViewBugLayoutManager;

import java.util.ArrayList;
import java.util.List;

import podmusic.player.equalizer.bassbooster.R;

public class FolderFragment extends BaseFragment implements PlaybackListener ,FolderAdapter.FolderLongClickListener{
    private View mView;
    private FastScrollRecyclerView mRecyclerView;
    /**
     * Always filled in place with clear then addAll, never replaced, so the instance handed to
     * FolderAdapter in initData stays the one being updated.
     */
    List<String> folderPathList=new ArrayList<>();
    private FolderAdapter mAdapter;
    private Receivers mReceivers;
    /**
     * Set when a reload arrives while the fragment is hidden; onSupportVisible consumes it once.
     */
    boolean isNeedRefresh;

    /**
     * Must follow initView, which sets mRecyclerView.
     */
    private void initData() {
        mRecyclerView.setLayoutManager(new RecyclerViewBugLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new com.pelnotra.bassbooster.view.DividerItemDecoration(getActivity(), 1));
        //创建适配器
        mAdapter = new FolderAdapter((AppCompatActivity) getActivity(),folderPathList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setLongClickListener(this);

        if (getActivity()!=null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).addMetaListener(this);
        }
        mRecyclerView.addOnScrollListener(onScrolled);
    }

    private void initReceiver() {
        mReceivers = new Receivers();
        //创建意图过滤器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("need_reload_action_crop");
        //注册广播接收者
        if (getActivity()!=null) {
            getActivity().registerReceiver(mReceivers, intentFilter);
        }
    }

    private void initView() {
        // Inflated from the application context with no parent.
        mView=View.inflate(AppContext.getContext(), R.layout.fragment_folder,null);
        mRecyclerView=mView.findViewById(R.id.recyclerview);

    }

    /**
     * 收到裁剪后的广播,重新加载文件夹列表
     */
    private class Receivers extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action == null){
                return;
            }
            if (action.equals("need_reload_action_crop")) {
                LogUtils.d(getClass().getSimpleName(),"#这里裁剪后回调了#");
                if (folderPathList!=null){
                    folderPathList.clear();
                }
                // The loader runs inside onReceive, which for this registration runs on the main
                // thread.
                List<String> folderPaths = new FolderLoader().loadFolderPaths(0);
                // A null result leaves the list empty after the clear above.
                if (folderPaths != null) {
                    folderPathList.addAll(folderPaths);
                }
                if(isSupportVisible()){
                    if(mAdapter != null){
                        mAdapter.notifyDataSetChanged();
                    }
                }else{
                    isNeedRefresh = true;
                }
            }
        }
    }

    @Override
    public View createSuccessView() {
        initView();
        initData();
        initReceiver();
        return mView;
    }

    @Override
    public LoadingPage.LoadResult load() {
        // The loader only runs while the list is empty, so later calls reuse paths already loaded;
        // a null result keeps the list as it is.
        if(folderPathList.size() == 0){
            List<String> deleteFolderPaths = new FolderLoader().loadFolderPaths(0);
            if (deleteFolderPaths != null) {
                folderPathList.clear();
                folderPathList.addAll(deleteFolderPaths);
            }
        }
        return checkDate(folderPathList);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        show();
    }

    @Override
    public void restartLoader() {
    }

    @Override
    public void onPlaylistChanged() {
    }

    @Override
    public void onMetaChanged() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //反注册广播接收者
        if(mReceivers!=null){
            _mActivity.unregisterReceiver(mReceivers);
            mReceivers=null;
        }
        if (_mActivity!=null && _mActivity instanceof BaseActivity) {
            ((BaseActivity) _mActivity).removeMetaListener(this);
            LogUtils.log("移除了监听者...");
        }
    }

    @Override
    public void onLongClick(View view, int position) {
        // Reloads before navigating so the bulk view receives the current folder paths; the
        // pressed position is not used.
        List<String> deleteFolderPaths = new FolderLoader().loadFolderPaths(0);
        if (deleteFolderPaths != null) {
            folderPathList.clear();
            folderPathList.addAll(deleteFolderPaths);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
        FragmentNavigator.showBulkTrackFragment(folderPathList,3,getActivity().getResources().getString(R.string.folder));
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if(mAdapter != null){
            // Clears the flag before rebinding, so each deferred reload causes only one refresh.
            if (isNeedRefresh) {
                isNeedRefresh = false;
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fragment的setUserVisibleHint方法决定了当前Fragment是否可见，
     * 切换Fragment的时候，该方法会被触发
     *
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before the fragment is attached, when there is no activity yet.
        if (getActivity() == null) return;
        if(isVisibleToUser){
            if(getActivity()!=null && getActivity() instanceof MainActivity){
                ((MainActivity) getActivity()).pendingPlayFlag = -1;
            }
        }
    }

}
