/*
 * Shows a list handed in through newInstance as rows with checkboxes, and applies one bulk action
 * to the rows the user ticks: delete, add to the play queue (or remove from the current playlist),
 * or add to a playlist. onCreateView inflates one of two layouts, initView binds the controls, and
 * initData builds the SongSelectAdapter and decides which buttons show. Row taps arrive in
 * selectItemListener and the select-all box goes through selectAll; both keep selectionItem, a
 * list of row positions, in step with the adapter. On a button press the positions become ids or
 * path strings through getLong or getStrings, artist, album and path choices are expanded to track
 * ids through MusicUtils, and the fragment pops itself off the back stack. From initData until
 * onDestroyView it is registered as a listener on the host BaseActivity and keeps MainActivity's
 * floating menu hidden.
 */
package com.pelnotra.bassbooster.fragments.front;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.activities.BaseActivity;
import com.pelnotra.bassbooster.activities.MainActivity;
import com.pelnotra.bassbooster.adapter.SongSelectAdapter;
import com.pelnotra.bassbooster.g.SelectItemListener;
import com.pelnotra.bassbooster.listeners.PlaybackListener;
import com.pelnotra.bassbooster.models.Album;
import com.pelnotra.bassbooster.models.AlbumItem;
import com.pelnotra.bassbooster.models.Playlist;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.utils.AppContext;
import com.pelnotra.bassbooster.utils.LogUtils;
import com.pelnotra.bassbooster.utils.MusicUtils;
import com.pelnotra.bassbooster.utils.ToastUtils;
import com.pelnotra.bassbooster.view.DividerItemDecoration;
import com.pelnotra.bassbooster.view.recyclerview_fastscroll.views.RecyclerViewBugLayoutManager;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation_swipeback.SwipeBackFragment;

import podmusic.player.equalizer.bassbooster.R;

/**
 * typeCode decides what bulkListData holds: 0 Song, 1 AlbumItem (artist rows), 2 Album, 3 String
 * paths, 4 Playlist; every action in onClick branches on it.
 */
public class BulkTrackFragment extends SwipeBackFragment implements PlaybackListener, SelectItemListener, View.OnClickListener {
    private RecyclerView mRecyclerView;
    /**
     * Action of the broadcast sent in onClick after the selected ids are removed from a playlist.
     */
    public static final String PLAYLIST_REMOVE_ACTION = "playlist_remove_action";


    /**
     * Static, so one value is shared by every instance: set when initData hides MainActivity's
     * floating menu, and cleared by the onDestroyView that shows it again. An instance that finds
     * the menu already hidden does not set it.
     */
    public static boolean isFabGone;
    //true全选，false 非全选
    private boolean isSelectAll;
    /**
     * Copy of MusicPlayerApp.fullMode, taken in onCreateView to choose between the full and half
     * layouts.
     */
    private boolean isfull;
    private ImageView selectBtn;
    private TextView bulkTitleTv;
    private CheckBox selectAll;
    private ImageView bulkAddQueueIv;
    private ImageView bulkAddPlaylistIv;
    private ImageView bulkDeleteIv;
    private ImageView backBtn;
    /**
     * Adapter positions the user has ticked, in tap order; a position is stored at most once
     * because selectItemListener checks contains before adding and selectAll clears before
     * filling. getLong and getStrings read the rows in this order.
     */
    private List<Integer> selectionItem = new ArrayList<>();
    private RelativeLayout titleBar;
    private View mView;
    private SongSelectAdapter mAdapter;
    /**
     * These three belong to each instance, so a later newInstance call does not replace the data
     * of a fragment already showing. They are not put in the arguments Bundle.
     */
    private   List<?> bulkListData;
    /**
     * Codes other than 0, 1, 2 and 4 make getLong return only zeros.
     */
    private  int typeCode;
    private  String titleName;
    /**
     * Read from the arguments in initData; only the five-argument newInstance writes them, so the
     * three-argument overload leaves false and 0.
     */
    private boolean isPlaylist;
    private long playlistId;

    /**
     * 获取选定的item position，再转换成对应的id
     */
    private long[] getLong(List<Integer> selectList, int typeCode) {
        // A null result for no selection lets onClick show the not-selected toast. Each branch
        // maps the selected positions to ids in selection order, e.g. selection [2, 0] gives {id
        // of row 2, id of row 0}. A position out of range or a row of another type is logged and
        // leaves 0 in that slot, and a null bulkListData gives all zeros.
        if (selectList == null || selectList.size() == 0) {
            return null;
        }
        switch (typeCode) {
            case 0: // 歌曲
                long[] songs = new long[selectList.size()];
                if (bulkListData != null) {
                    int pos;
                    for (int i = 0; i < selectList.size(); i++) {
                        try {
                            pos = selectList.get(i);
                            songs[i] = ((Song) bulkListData.get(pos)).id;
                        } catch (Throwable e) {
                            LogUtils.error("", "异常##" + e.getMessage());
                        }
                    }
                }
                return songs;
            case 1: // 艺术家
                long[] artist = new long[selectList.size()];
                if (bulkListData != null) {
                    int pos;
                    for (int i = 0; i < selectList.size(); i++) {
                        try {
                            pos = selectList.get(i);
                            artist[i] = ((AlbumItem) bulkListData.get(pos)).id;
                        } catch (Throwable e) {
                            LogUtils.error("", "异常##" + e.getMessage());
                        }
                    }
                }
                return artist;
            case 2: // 专辑
                long[] array = new long[selectList.size()];
                if (bulkListData != null) {
                    int pos;
                    for (int i = 0; i < selectList.size(); i++) {
                        try {
                            pos = selectList.get(i);
                            array[i] = ((Album) bulkListData.get(pos)).id;
                        } catch (Throwable e) {
                            LogUtils.error("", "异常##" + e.getMessage());
                        }
                    }
                }
                return array;
            case 4: // 播放列表
                long[] playlist = new long[selectList.size()];
                if (bulkListData != null) {
                    int pos;
                    for (int i = 0; i < selectList.size(); i++) {
                        try {
                            pos = selectList.get(i);
                            playlist[i] = ((Playlist) bulkListData.get(pos)).id;
                        } catch (Throwable e) {
                            LogUtils.error("", "异常##" + e.getMessage());
                        }
                    }
                }
                return playlist;
        }
        // Codes without a branch, such as 3, give zeros the length of the selection; onClick sends
        // typeCode 3 to getStrings instead.
        return new long[selectList.size()];
    }
    /**
     * Path counterpart of getLong for typeCode 3: null when nothing is selected, otherwise the row
     * strings in selection order, with null left in any slot whose row could not be read or cast.
     */
    private String[] getStrings(List<Integer> selectList) {
        if (selectList == null || selectList.size() == 0) {
            return null;
        }

        String[] array = new String[selectList.size()];
        if (bulkListData != null) {
            int pos;
            for (int i = 0; i < selectList.size(); i++) {
                try {
                    pos = selectList.get(i);
                    array[i] = (String) bulkListData.get(pos);
                } catch (Throwable e) {
                    LogUtils.error("", "异常##" + e.getMessage());
                }
            }
        }
        return array;
    }




    /**
     * Needs the views bound by initView. A null list is replaced by an empty one, so the adapter
     * and the size checks in selectAll and selectItemListener always have a list to read.
     */
    private void initData() {
        if (bulkListData == null) {
            bulkListData = new ArrayList<>();
        }
        mRecyclerView.setLayoutManager(new RecyclerViewBugLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        mAdapter = new SongSelectAdapter((AppCompatActivity)getActivity(),bulkListData,titleName,typeCode);
        mAdapter.setItemSelectListener(this);
        mRecyclerView.setAdapter(mAdapter);
        ((BaseActivity) getActivity()).addMetaListener(this);
        // Only a visible menu is hidden and flagged, so onDestroyView brings back only a menu that
        // this code hid.
        if (getActivity() instanceof MainActivity) {
            if (((MainActivity) getActivity()).floatingMenu.getVisibility() == View.VISIBLE) {
                ((MainActivity) getActivity()).floatingMenu.setVisibility(View.GONE);
                ((MainActivity) getActivity()).floatingMenuClickView.setVisibility(View.GONE);
                isFabGone = true;
            }
        }
        // Arguments exist only when the five-argument newInstance was used. In playlist mode the
        // queue button shows a remove-from-playlist icon, and it is hidden outright when the title
        // matches one of the last added, top tracks or recently played playlist names.
        if(getArguments()!=null){
            isPlaylist=getArguments().getBoolean("isPlaylist",false);
            playlistId=getArguments().getLong("playlistId",0);
            if(isPlaylist){
                bulkAddQueueIv.setImageResource(R.drawable.bulk_remove_playlist);
            }
            if(titleName!=null){
                if(titleName.equals(getActivity().getResources().getString(R.string.playlist_last_added))
                        || titleName.equals(getActivity().getResources().getString(R.string.playlist_top_tracks))
                        || titleName.equals(getActivity().getResources().getString(R.string.playlist_recently_played))){
                    bulkAddQueueIv.setVisibility(View.GONE);
                }
            }
        }
        // The title comes from titleName and may be null.
        if (bulkTitleTv!=null)
            bulkTitleTv.setText(titleName);
        // Playlist rows offer only delete, so the queue and add-to-playlist buttons are hidden.
        if(typeCode== 4){
            bulkAddQueueIv.setVisibility(View.GONE);
            bulkAddPlaylistIv.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the controls of whichever layout onCreateView inflated, so both layouts must provide
     * these ids or the setOnClickListener calls throw; all five clickable views route to onClick.
     */
    private void initView() {
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recyclerview);
        titleBar = (RelativeLayout) mView.findViewById(R.id.title_bar);
        selectAll = (CheckBox) mView.findViewById(R.id.select_all);

        backBtn = (ImageView) mView.findViewById(R.id.back);
        bulkTitleTv = (TextView) mView.findViewById(R.id.bulk_title);
        bulkAddQueueIv = (ImageView) mView.findViewById(R.id.bulk_add_queue_iv);
        bulkAddPlaylistIv = (ImageView) mView.findViewById(R.id.bulk_add_playlist_iv);
        bulkDeleteIv = (ImageView) mView.findViewById(R.id.bulk_delete_iv);

        bulkAddQueueIv.setOnClickListener(this);
        bulkAddPlaylistIv.setOnClickListener(this);
        bulkDeleteIv.setOnClickListener(this);
        selectAll.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }


    //获取data
    public static BulkTrackFragment newInstance(List<?> bulkListData, int typeCode, String titleName) {
        // The data goes into fields, not arguments, so getArguments stays null and initData leaves
        // isPlaylist false and playlistId 0.
        BulkTrackFragment fragment=new BulkTrackFragment();
        fragment.bulkListData=bulkListData;
        fragment.typeCode=typeCode;
        fragment.titleName=titleName;
        return fragment;
    }

    /**
     * The flag and id go into the arguments Bundle, where initData reads them, while the list,
     * code and title go into fields as in the shorter overload.
     */
    public static BulkTrackFragment newInstance(List<?> bulkListData, int typeCode, String titleName,boolean isPlaylist,long playlistId) {
        BulkTrackFragment fragment=new BulkTrackFragment();
        Bundle bundle=new Bundle();
        bundle.putBoolean("isPlaylist",isPlaylist);
        bundle.putLong("playlistId",playlistId);
        fragment.setArguments(bundle);
        fragment.bulkListData=bulkListData;
        fragment.typeCode=typeCode;
        fragment.titleName=titleName;
        return fragment;
    }

    /**
     * Toggles between all and none. Turning on fills selectionItem with every position 0..n-1
     * (three rows give [0, 1, 2]) and marks the adapter all-selected; turning off empties it and
     * passes the empty list to the adapter. Either way the whole list is redrawn.
     */
    private void selectAll() {
        
        if (!isSelectAll) {
            isSelectAll = true;
            selectAll.setChecked(true);
            selectionItem.clear();
            for (int i = 0; i < bulkListData.size(); i++) {
                selectionItem.add(i);
            }
            mAdapter.setAllSelected(isSelectAll);
            mAdapter.notifyDataSetChanged();
            if (selectBtn != null) {
                selectBtn.setVisibility(View.VISIBLE);
            }
        } else {
            isSelectAll = false;
            selectAll.setChecked(false);
            selectionItem.clear();
            mAdapter.setAllSelected(isSelectAll);
            mAdapter.setSelectedPositions(selectionItem);
            mAdapter.notifyDataSetChanged();
            if (selectBtn != null) {
                selectBtn.setVisibility(View.GONE);
            }
        }
    }





    /**
     * Each action button first turns selectionItem into ids, or paths for typeCode 3, and stops
     * with a toast when nothing is selected, leaving the screen open; otherwise it runs the action
     * and pops this fragment.
     */
    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.select_all) {
            // Any exception from the toggle is printed and swallowed, so the click does not crash
            // the screen.
            try {
                selectAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.back) {
            getFragmentManager().popBackStack();

        } else if (v.getId() == R.id.bulk_delete_iv) {
            long[] tracks = null;
            String[] pathList = null;
            // 类型3的数据为路径字符串
            if (typeCode == 3) {
                pathList = getStrings(selectionItem);
                if (pathList == null || pathList.length == 0) {
                    ToastUtils.showToast(R.string.not_select_file);
                    return;
                }
            } else {
                tracks = getLong(selectionItem, typeCode);
                if (tracks == null || tracks.length == 0) {
                    ToastUtils.showToast(R.string.not_select_file);
                    return;
                }
            }

            // Songs are deleted by their own ids; artist and album ids are first expanded to their
            // track ids, paths are looked up as track ids, and playlist rows are removed as whole
            // playlists.
            if (typeCode == 0) {
                MusicUtils.confirmDeleteMusic(getActivity(), tracks);
            } else if (typeCode == 1) {
                long[] audioId = MusicUtils.getTrackIdsByArtistIds(MusicPlayerApp.getInstance(), tracks);
                MusicUtils.confirmDeleteAndRefresh(getActivity(), audioId, true);
            } else if (typeCode == 2) {
                long[] audioId = MusicUtils.getTrackIdsByAlbumIds(MusicPlayerApp.getInstance(), tracks);
                MusicUtils.confirmDeleteAndRefresh(getActivity(), audioId, true);
            } else if (typeCode == 3) {
                long[] audioId = MusicUtils.getTrackIdsByPaths(pathList);
                MusicUtils.confirmDeleteAndRefresh(getActivity(), audioId, true);
            } else if (typeCode == 4) {
                MusicUtils.deletePlaylists(getActivity(), tracks, true);
            }

            // The fragment is popped as soon as the MusicUtils call returns.
            getFragmentManager().popBackStack();

        } else if (v.getId() == R.id.bulk_add_queue_iv) {
            long[] tracks = null;
            String[] pathList = null;
            if (typeCode == 3) {
                pathList = getStrings(selectionItem);
                if (pathList == null || pathList.length == 0) {
                    ToastUtils.showToast(R.string.not_select_file);
                    return;
                }
            } else {
                tracks = getLong(selectionItem, typeCode);
                if (tracks == null || tracks.length == 0) {
                    ToastUtils.showToast(R.string.not_select_file);
                    return;
                }

            }

            //从playlist中移除
           if (isPlaylist) {

                MusicUtils.removeFromPlaylist(tracks, playlistId);
                //删除后发送广播
                getActivity().sendBroadcast(new Intent(PLAYLIST_REMOVE_ACTION));
            }else {
                // Artist, album and path selections are expanded to track ids before addTracksToQueue.
                // typeCode 4 has no branch here, and initData hides this button for it.
                if (typeCode == 0) {
                    MusicUtils.addTracksToQueue(tracks);
                } else if (typeCode == 1) {
                    MusicUtils.addTracksToQueue(MusicUtils.getTrackIdsByArtistIds(MusicPlayerApp.getInstance(), tracks));
                } else if (typeCode == 2) {
                    MusicUtils.addTracksToQueue(MusicUtils.getTrackIdsByAlbumIds(MusicPlayerApp.getInstance(), tracks));
                } else if (typeCode == 3) {
                    MusicUtils.addTracksToQueue(MusicUtils.getTrackIdsByPaths(pathList));
                }
            }
           
            getFragmentManager().popBackStack();

        } else if (v.getId() == R.id.bulk_add_playlist_iv) {
            long[] tracks = null;
            String[] pathList = null;
            if (typeCode == 3) {
                pathList = getStrings(selectionItem);
                if (pathList == null || pathList.length == 0) {
                    ToastUtils.showToast(R.string.not_select_file);
                    return;
                }
            } else {
                tracks = getLong(selectionItem, typeCode);
                if (tracks == null || tracks.length == 0) {
                    ToastUtils.showToast(R.string.not_select_file);
                    return;
                }
            }

            //开启创建或者添加到播放列表的面板
            if (typeCode == 0) {
                MusicUtils.showAddToPlaylistDialog(getActivity(), tracks);
            } else if (typeCode == 1) {
                long[] audioId = MusicUtils.getTrackIdsByArtistIds(MusicPlayerApp.getInstance(), tracks);
                MusicUtils.showAddToPlaylistDialog(getActivity(), audioId);
            } else if (typeCode == 2) {
                long[] audioId = MusicUtils.getTrackIdsByAlbumIds(MusicPlayerApp.getInstance(), tracks);
                MusicUtils.showAddToPlaylistDialog(getActivity(), audioId);
            } else if (typeCode == 3) {
                long[] audioId = MusicUtils.getTrackIdsByPaths(pathList);
                MusicUtils.showAddToPlaylistDialog(getActivity(), audioId);
            }

            getFragmentManager().popBackStack();
        }
    }


    /**
     * initView must run before initData, because initData writes to the views that initView binds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isfull = MusicPlayerApp.getInstance().fullMode;
        if (isfull) {
            mView = View.inflate(AppContext.getContext(), R.layout.fragment_bulk_full, null);
        } else {
            mView = View.inflate(AppContext.getContext(), R.layout.fragment_bulk_half, null);
        }
        initView();
        initData();
        return mView;
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();


        // Undoes initData: this fragment stops listening, and the floating menu is shown again
        // only if it is still hidden and isFabGone says it was hidden here.
        if (_mActivity != null && _mActivity instanceof BaseActivity) {
            ((BaseActivity) _mActivity).removeMetaListener(this);
            LogUtils.info("移除了监听者...");
        }

        if (getActivity() instanceof MainActivity) {
            if (((MainActivity) getActivity()).floatingMenu.getVisibility() == View.GONE && isFabGone) {
                ((MainActivity) getActivity()).floatingMenu.setVisibility(View.VISIBLE);
                ((MainActivity) getActivity()).floatingMenuClickView.setVisibility(View.VISIBLE);
                isFabGone = false;
            }
        }
    }



    /**
     * Playback metadata changes only redraw the rows; selectionItem is left as it is.
     */
    @Override
    public void onMetaChanged() {
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * Both reload callbacks do nothing; the rows come only from the list passed to newInstance.
     */
    @Override
    public void restartLoader() {

    }

    @Override
    public void onPlaylistChanged() {

    }

    /**
     * Toggles one position. If everything was selected, the implicit set is first made explicit as
     * 0..n-1 and the flag is cleared, so the tap unticks just that row: with three rows and row 1
     * tapped, the selection becomes [0, 2].
     */
    @Override
    public void selectItemListener(int positon) {
        if (isSelectAll) {
            selectAll.setChecked(false);
            isSelectAll = false;

            selectionItem.clear();
            for (int i = 0; i < bulkListData.size(); i++) {
                selectionItem.add(i);
            }
        }
        if (!selectionItem.contains(positon)) {
            selectionItem.add(positon);
        } else {
            // Removal walks a copy and removes by index; since a position is never stored twice,
            // the matching index is the same in both lists. Example: [3, 5, 7] with 5 tapped
            // matches at index 1, leaving [3, 7].
            List<Integer> deleteSelectTemp = new ArrayList<>();
            for (int i = 0; i < selectionItem.size(); i++) {
                deleteSelectTemp.add(selectionItem.get(i));
            }
            for (int i = 0; i < deleteSelectTemp.size(); i++) {
                if (deleteSelectTemp.get(i) == positon) {
                    selectionItem.remove(i);
                }
            }

        }

        if (selectBtn != null) {
            selectBtn.setVisibility(View.VISIBLE);
        }
        // From here on the adapter follows the explicit list, so its all-selected flag is switched
        // off.
        mAdapter.setAllSelected(false);
        mAdapter.setSelectedPositions(selectionItem);
        mAdapter.notifyDataSetChanged();

        // Ticking the last unticked row turns select-all back on: with two of three rows chosen,
        // tapping the third makes the size 3, equal to the list size.
        if (selectionItem.size() == bulkListData.size()) {
            selectAll.setChecked(true);
            isSelectAll= true ;
        }
    }


}
