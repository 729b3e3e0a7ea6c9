/*
 * Shows the playing queue as a full-width dialog anchored to the bottom. onViewCreated binds the
 * views, then initData attaches a QueueAdapter over an empty list and starts an AsyncTask that
 * loads songs off the main thread and copies them into that list. A broadcast receiver, registered
 * after the data setup and unregistered in onDestroy, asks the adapter to refresh its highlight
 * when the watched action arrives. onStart styles the dialog window each time the dialog starts.
 */
package com.pelnotra.bassbooster.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.bassbooster.adapter.QueueAdapter;
import com.pelnotra.bassbooster.dataloaders.AudioInfoLoader;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.utils.AppContext;
import com.pelnotra.bassbooster.view.recyclerview_fastscroll.views.RecyclerViewBugLayoutManager;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import podmusic.player.equalizer.bassbooster.R;

/**
 * Dialog fragment for showing the current playlist
 */

public class QueueDialogFragment extends DialogFragment {
    private LinearLayout mPlayListLayout;
    private RecyclerView mRecyclerView;
    private List<Song> mSongList;
    private ImageView mIvPlaylistBack;
    private TextView mPlayListTitle;
    private QueueAdapter mAdapter;
    private MaterialProgressBar materialProgressBar;
    private ImageView mIvEmptyList;

    /**
     * mSongList is created here and later filled in place by onPostExecute, so the list handed to
     * the adapter is the one that receives the songs.
     */
    private void initData() {
        mSongList = new ArrayList<>();
        mAdapter = new QueueAdapter(getActivity(), mSongList, true);
        mRecyclerView.setLayoutManager(new RecyclerViewBugLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        new updateQueueSongs().execute();
    }

    //接收音乐播放服务发来的广播，刷新UI
    private void initReceiver() {
        IntentFilter iF = new IntentFilter();
        // This action string must match the one checked in onReceive; other broadcasts are ignored
        // there.
        iF.addAction("com.example.musicplayer.metachanged777");
        // Registered on the host activity, so onDestroy unregisters it from that activity.
        getActivity().registerReceiver(mReceiver, iF);
    }

    /**
     * The argument bundle is empty; the dialog takes no parameters.
     */
    public static QueueDialogFragment newInstance() {
        QueueDialogFragment fragment = new QueueDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_full_playlists_layout, container, false);
    }

    //移除广播接收者
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering throws if the receiver was never registered, for example when the view was
        // never created; the exception is caught and printed.
        try {
            getActivity().unregisterReceiver(mReceiver);
        } catch (Exception i) {
            i.printStackTrace();
        }
    }

    //修改弹框的宽和高
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setWindowAnimations(R.style.dialogAnimation);

                // A transparent window background lets the layout's own shape show, and
                // MATCH_PARENT width with WRAP_CONTENT height at BOTTOM makes the dialog a bottom
                // sheet.
                window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.BOTTOM);
            }
        }
    }

    //实现BroadcastReceiver
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.example.musicplayer.metachanged777".equals(action)) {
                // mAdapter is null until initData runs, so earlier broadcasts are skipped.
                if (mAdapter != null) {
                    mAdapter.refreshHighlight();
                }
            }
        }
    };

    //初始化控件
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPlayListLayout = (LinearLayout) view.findViewById(R.id.playListLayout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        materialProgressBar = (MaterialProgressBar) view.findViewById(R.id.loading_progress);
        mPlayListTitle = (TextView) view.findViewById(R.id.playlist_title);
        mIvPlaylistBack = (ImageView) view.findViewById(R.id.playlist_back);
        mIvEmptyList = (ImageView) view.findViewById(R.id.empty_list);
        // The layout is shown and the empty-list image hidden before loading; this class does not
        // change either later, even for an empty result.
        mPlayListLayout.setVisibility(View.VISIBLE);
        mIvEmptyList.setVisibility(View.GONE);
        initData();
        initReceiver();
    }

    //在异步任务中获取数据
    @SuppressLint("StaticFieldLeak")
    private class updateQueueSongs extends AsyncTask<String, Void, List<Song>> {

        @Override
        protected void onPreExecute() {
            // The spinner stays visible during the load and is hidden in onPostExecute whatever
            // the outcome.
            if (materialProgressBar != null)
                materialProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<Song> doInBackground(String... params) {
            // Stays null when loading throws, which onPostExecute treats as nothing to show.
            List<Song> queueSongs = null;
            try {
                queueSongs = AudioInfoLoader.loadAudioInfos(getActivity());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return queueSongs;
        }

        @Override
        protected void onPostExecute(List<Song> result) {
            if (materialProgressBar != null)
                materialProgressBar.setVisibility(View.GONE);
            // A null result or a missing list or adapter leaves the queue as it was, with the
            // spinner already hidden.
            if (result == null || mSongList == null || mAdapter == null) {
                return;
            }

            mSongList.clear();
            mSongList.addAll(result);
            result.clear();
            mAdapter.notifyDataSetChanged();
            // The title shows the count: a 12-song queue gives the playlist text followed by (12).
            if (mPlayListTitle != null)
                mPlayListTitle.setText(AppContext.getContext().getString(R.string.playlist_text) + "(" + mSongList.size() + ")");
        }
    }
}
