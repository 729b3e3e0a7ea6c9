/*
 * Lets the user pick songs from the device library and add them to the playlist given by the
 * "plistlistid" argument. A background AsyncGetSongData loads every song and drops those whose ids
 * appear in the static mPresenceSongList before the list reaches the SelectSongAdapter. Selection
 * is held in two forms: the isSelectAll flag, or a list of adapter positions in selectionItem, and
 * the adapter is told which form applies. The add button turns positions into song ids, calls
 * MusicPlayer.addToPlaylistFromActivity, pops the fragment and notifies the TrackPopBackListener.
 * A registered broadcast receiver reloads the library until onDestroyView removes it.
 */
package com.pelnotra.bassbooster.fragments.front;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.activities.BaseActivity;
import com.pelnotra.bassbooster.adapter.SelectSongAdapter;
import com.pelnotra.bassbooster.dataloaders.SongLoader;
import com.pelnotra.bassbooster.listeners.PlaybackListener;
import com.pelnotra.bassbooster.g.SelectItemListener;
import com.pelnotra.bassbooster.g.TrackPopBackListener;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.utils.AppContext;
import com.pelnotra.bassbooster.utils.LogUtils;
import com.pelnotra.bassbooster.utils.ToastUtils;
import com.pelnotra.bassbooster.view.DividerItemDecoration;
import com.pelnotra.bassbooster.view.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.pelnotra.bassbooster.view.recyclerview_fastscroll.views.RecyclerViewBugLayoutManager;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation_swipeback.SwipeBackFragment;

import podmusic.player.equalizer.bassbooster.R;

public class SelectTrackFragment extends SwipeBackFragment implements PlaybackListener, SelectItemListener {

    private final String TAG = SelectTrackFragment.class.getSimpleName();
    /**
     * Static flag shared by every instance; this class only ever resets it to false, in
     * onDestroyView.
     */
    public static boolean isSelectFragment = false;
    private CheckBox selectAll;
    private Toolbar mToolbar;
    private AsyncGetSongData mAsyncGetSong;

    private Receivers mReceivers;
    private FastScrollRecyclerView mRecyclerView;
    private SelectSongAdapter mAdapter;
    private View mView;
    private List<Song> songLists;
    private ImageView selectBtn;
    private RelativeLayout titleBar;
    private ImageView backBtn;

    private ImageView tabAdd;
    private long plistlistid = 0;
    private String action = "";
    private boolean isfull;
    /**
     * Positions in songLists that are ticked; empty while isSelectAll is true, because select-all
     * is carried by the flag instead.
     */
    private List<Integer> selectionItem = new ArrayList<>();
    private boolean isSelectAll;
    /**
     * Static, so the list passed to the most recent newInstance call is the one every instance
     * filters against.
     */
    private static List<Song> mPresenceSongList;

    /**
     * On selected the back button listener
     */
    private final View.OnClickListener backBtnOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            getFragmentManager().popBackStack();
        }
    };

    /**
     * On clicking on the title bar listener
     */
    private final View.OnClickListener titleBarOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    /**
     * On clicking on the add button listener
     */
    private final View.OnClickListener selectBtnOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            selectBtnClick();
        }
    };

    private final View.OnClickListener selectAllOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                selectAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public SelectTrackFragment() {
        super();
    }

    /**
     * Maps selected positions to song ids; an empty or null selection returns null, and a position
     * outside songLists leaves 0 in that slot. Example: positions [0, 2] over songs with ids 7, 8,
     * 9 give [7, 9].
     */
    private long[] getLong(List<Integer> selectionItem) {
        if (selectionItem == null || selectionItem.size() == 0) {
            return null;
        }
        long[] list = new long[selectionItem.size()];
        if (songLists != null) {
            for (int i = 0; i < selectionItem.size(); i++) {
                if (songLists.size() > selectionItem.get(i) && selectionItem.get(i) >= 0) {
                    list[i] = songLists.get(selectionItem.get(i)).id;
                }

            }

        }

        return list;
    }

    /**
     * Needs initView to have run first, since it uses mRecyclerView, titleBar and mToolbar; it
     * ends by starting the library load.
     */
    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            plistlistid = bundle.getLong("plistlistid");
            action = bundle.getString("action");
        }

        selectAll = (CheckBox) mView.findViewById(R.id.select_all);
        selectAll.setOnClickListener(selectAllOnClick);

        selectBtn = (ImageView) mView.findViewById(R.id.iv_add_commit);
        if (selectBtn != null) {
            selectBtn.setOnClickListener(selectBtnOnClick);
        }

        if (titleBar != null) {
            titleBar.setOnClickListener(titleBarOnClick);
        }

        backBtn = (ImageView) mView.findViewById(R.id.back);
        if (backBtn != null) {
            backBtn.setOnClickListener(backBtnOnClick);
        }

        if (mToolbar != null) {

            initToolbar();
        }

        mRecyclerView.setLayoutManager(new RecyclerViewBugLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        // This same list instance is passed to the adapter constructor and later cleared and
        // refilled in place by onPostExecute.
        songLists = new ArrayList<>();

        mAdapter = new SelectSongAdapter((AppCompatActivity) getActivity(), songLists);
        mAdapter.setSelectListener(this);
        mRecyclerView.setAdapter(mAdapter);

        ((BaseActivity) getActivity()).addMetaListener(this);
        AsyncGetSongDataList();

    }

    /**
     * Any broadcast with this action reloads the song list; onDestroyView unregisters the
     * receiver.
     */
    private void initReceiver() {
        mReceivers = new Receivers();
        IntentFilter filter = new IntentFilter();
        filter.addAction("music.player.material.design.visualizer.action.update");
        getActivity().registerReceiver(mReceivers, filter);
    }

    private void initView() {
        mRecyclerView = (FastScrollRecyclerView) mView.findViewById(R.id.recyclerview);
        titleBar = (RelativeLayout) mView.findViewById(R.id.title_bar);
        mToolbar = (Toolbar) mView.findViewById(R.id.toolbar);
    }

    private void initToolbar() {
    }

    @Override
    public void onPlaylistChanged() {

    }

    @Override
    public void restartLoader() {

    }

    /**
     * Linear scan that returns true at the first song whose id equals songid.
     */
    private boolean isSongsId(long songid, List<Song> songs) {
        for (int i = 0; i < songs.size(); i++) {
            if (songid == songs.get(i).id) {
                return true;
            }
        }

        return false;
    }

    /**
     * Stores the already-present songs in a static field rather than in the arguments Bundle, so
     * they are not restored with the arguments.
     */
    public static SelectTrackFragment newInstance(long plistlistid, String action, List<Song> PresenceSongList) {
        SelectTrackFragment fragment = new SelectTrackFragment();
        Bundle args = new Bundle();
        args.putLong("plistlistid", plistlistid);
        args.putString("action", action);
        fragment.setArguments(args);
        mPresenceSongList = PresenceSongList;
        return fragment;
    }

    /**
     * Toggles select-all; both branches empty selectionItem because in this mode the adapter
     * relies on setSelectAll, and the add button is shown only while everything is selected.
     */
    private void selectAll() {
        if (!isSelectAll) {
            isSelectAll = true;
            selectAll.setChecked(true);
            selectionItem.clear();
            mAdapter.setSelectAll(isSelectAll);
            mAdapter.setSelectedPositions(selectionItem);
            mAdapter.notifyDataSetChanged();
            if (selectBtn != null) {
                selectBtn.setVisibility(View.VISIBLE);
            }

        } else {
            isSelectAll = false;
            selectAll.setChecked(false);
            selectionItem.clear();
            mAdapter.setSelectAll(isSelectAll);
            mAdapter.setSelectedPositions(selectionItem);
            mAdapter.notifyDataSetChanged();
            if (selectBtn != null) {
                selectBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A task that is still running is cancelled before a new one starts, so the last request wins;
     * execute() uses AsyncTask's default serial executor.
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

    private final class AsyncGetSongData extends AsyncTask<Void, Void, List<Song>> {

        @Override
        protected List<Song> doInBackground(Void... voids) {
            List<Song> sortedSongList = new ArrayList<>();
            // A failed load is printed and yields an empty list instead of propagating.
            try {
                sortedSongList = SongLoader.getSongs(AppContext.getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return sortedSongList;
        }

        @Override
        protected void onPostExecute(List<Song> songList) {
            super.onPostExecute(songList);

            List<Song> finalList = new ArrayList<Song>();
            // A cancelled task or a null list leaves the current rows untouched.
            if (isCancelled() || songList == null) {
                return;
            } else {
                if (songLists != null) {
                    songLists.clear();
                } else {
                    songLists = new ArrayList<Song>();
                }

                // drop songs that are already in the playlist
                if (mPresenceSongList != null && songList != null) {
                    for (int j = 0; j < songList.size(); j++) {
                        for (int i = 0; i < mPresenceSongList.size(); i++) {
                            if (songList.get(j).id == mPresenceSongList.get(i).id) {
                                finalList.add(songList.get(j));
                            }
                        }
                    }
                }

                // removeAll drops exactly the loaded objects collected above, since each one is
                // the same instance that sits in songList.
                songList.removeAll(finalList);

                songLists.addAll(songList);

                mAdapter.notifyDataSetChanged();
                // The adapter receives the filtered list both through the shared songLists and
                // through updateSongs.
                mAdapter.updateSongs(songList);

            }

        }
    }

    private class Receivers extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            if (action.equals("music.player.material.design.visualizer.action.update")) {

                //刷新音集数据
                AsyncGetSongDataList();

            }
        }
    }

    /**
     * Redraws the rows whenever the playing track changes.
     */
    @Override
    public void onMetaChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isfull = MusicPlayerApp.getInstance().fullMode;
        if (isfull) {
            // Inflated with the application context and no parent; the layout depends on full
            // mode. The order that follows matters: views first, then data and adapter, then the
            // receiver.
            mView = View.inflate(AppContext.getContext(), R.layout.fragment_full_select_tracks, null);
        } else {
            mView = View.inflate(AppContext.getContext(), R.layout.fragment_select_tracks, null);
        }

        initView();
        initData();
        initReceiver();
        return mView;
    }

    /**
     * Undoes the receiver and meta-listener registrations made in onCreateView and clears the
     * static isSelectFragment flag.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mReceivers != null) {
            getActivity().unregisterReceiver(mReceivers);
            mReceivers = null;
        }
        isSelectFragment = false;

        if (_mActivity != null) {
            if ((_mActivity instanceof BaseActivity)) {
                ((BaseActivity) _mActivity).removeMetaListener(this);
                LogUtils.debug("移除了监听者...");
            }
        }


    }

    /**
     * In select-all mode every index of songLists is expanded into selectionItem before converting
     * to ids; otherwise the ticked positions are used. The pop-back listener is always invoked, so
     * setOnSelectTrackPopBackListener must be called first.
     */
    public void selectBtnClick() {


        if (isSelectAll) {
            selectionItem.clear();

            if (songLists != null) {
                for (int i = 0; i < songLists.size(); i++) {
                    selectionItem.add(i);
                }
                long[] list = getLong(selectionItem);

                MusicPlayer.addToPlaylistFromActivity(getActivity(), list, plistlistid);
                getFragmentManager().popBackStack();

            }

        } else {
            long[] list = getLong(selectionItem);
            MusicPlayer.addToPlaylistFromActivity(getActivity(), list, plistlistid);
            getFragmentManager().popBackStack();
        }

        onSelectTrackPopBackListener.OnSelectTrackPopBack();


    }


    /**
     * Leaving select-all first expands it to an explicit list of every index, so the tap below
     * removes just that one song. Example: 3 songs and a tap on position 1 give [0, 1, 2], then
     * [0, 2].
     */
    @Override
    public void selectItemListener(int position) {
        if (isSelectAll) {
            selectAll.setChecked(false);

            isSelectAll = false;

            selectionItem.clear();
            for (int i = 0; i < songLists.size(); i++) {
                selectionItem.add(i);
            }
        }
        if (!selectionItem.contains(position)) {
            selectionItem.add(position);
        } else {
            // Iterates a copy so that indices stay stable while the matching entry is removed from
            // selectionItem by index.
            List<Integer> chexiaolist = new ArrayList<>();
            for (int i = 0; i < selectionItem.size(); i++) {
                chexiaolist.add(selectionItem.get(i));
            }
            for (int i = 0; i < chexiaolist.size(); i++) {
                if (chexiaolist.get(i) == position) {
                    selectionItem.remove(i);
                }
            }
        }
        // The add button is shown after every tap, even if the selection has just become empty.
        if (selectBtn != null) {
            selectBtn.setVisibility(View.VISIBLE);
        }

        String str = "selectionItem size" + selectionItem.size();
        mAdapter.setSelectAll(false);
        mAdapter.setSelectedPositions(selectionItem);
        mAdapter.notifyDataSetChanged();


        // Ticking every song by hand turns select-all mode back on, so the next add call expands
        // the full index range.
        if (selectionItem.size() == songLists.size()) {
            selectAll.setChecked(true);
            isSelectAll = true;
        }
    }

    /**
     * Called from selectBtnClick after the fragment is popped; it has to be set before the add
     * button is used.
     */
    TrackPopBackListener onSelectTrackPopBackListener;

    public void setOnSelectTrackPopBackListener(TrackPopBackListener onSelectTrackPopBackListener) {
        this.onSelectTrackPopBackListener = onSelectTrackPopBackListener;
    }
}
