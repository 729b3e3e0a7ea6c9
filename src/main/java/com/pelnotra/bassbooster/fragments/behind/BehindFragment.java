/*
 * Drives the now-playing screen. It holds a three-page pager of album art, lyrics and visualizer
 * with a sliding indicator dot, a seek bar with elapsed and total time, repeat and shuffle
 * buttons, and a favorite toggle. Outside full mode it also holds a slide-in queue list whose rows
 * can be dragged to reorder the player queue. onCreateView picks the layout from the app's
 * full-mode flag, then runs initView, initData, setWidget and setWidgetListener in that order,
 * because each step uses views or objects set up by the one before. It then registers a broadcast
 * receiver, an EventBus subscription and a meta listener, and onDestroyView releases each of them.
 * Favorite state goes through two chained tasks: the first finds the favorites playlist id, and
 * the second checks whether the current song is in that playlist.
 */
package com.pelnotra.bassbooster.fragments.behind;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.request.target.SimpleTarget;
import com.fenvaro.musiclib.model.Music;
import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.MusicService;
import com.pelnotra.bassbooster.activities.BaseActivity;
import com.pelnotra.bassbooster.activities.MainActivity;
import com.pelnotra.bassbooster.adapter.QueueAdapter;
import com.pelnotra.bassbooster.dataloaders.AudioInfoLoader;
import com.pelnotra.bassbooster.dataloaders.PlaylistLoader;
import com.pelnotra.bassbooster.dataloaders.PlaylistSongLoader;
import com.pelnotra.bassbooster.bean.Holder;
import com.pelnotra.bassbooster.fragments.BackHandledFragment;
import com.pelnotra.bassbooster.fragments.BaseFragment;
import com.pelnotra.bassbooster.listeners.PlaybackListener;
import com.pelnotra.bassbooster.models.Playlist;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.permission.PermissionUtils;
import com.pelnotra.bassbooster.utils.ActivityHelper2;
import com.pelnotra.bassbooster.utils.AppContext;
import com.pelnotra.bassbooster.utils.IpodUtils;
import com.pelnotra.bassbooster.utils.MiscUtils;
import com.pelnotra.bassbooster.utils.ScreenUtils2;
import com.pelnotra.bassbooster.utils.ToastUtils;
import com.pelnotra.bassbooster.view.DragItemTouchHelper;
import com.pelnotra.bassbooster.view.recyclerview_fastscroll.views.RecyclerViewBugLayoutManager;

import app.media.Logger;
import app.media.MusicQuery;
import app.view.LayoutUtils;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import net.fenvaro.android.xmlparser.e0;
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

import podmusic.player.equalizer.bassbooster.R;

public class BehindFragment extends BackHandledFragment implements PlaybackListener {

    public static final String TAG = BehindFragment.class.getSimpleName();
    /**
     * Static, so it is shared by every instance. showPlayLists sets it to true and hidePlayLists
     * sets it back to false.
     */
    public static boolean isPlayListExp = false;
    /**
     * Static flag set to true in onSupportVisible and to false in onPause, so other code can tell
     * whether the player page is showing.
     */
    public static boolean isVisible;

    /**
     * Filled from a string array in setViewpager; its length is the page count the pager adapter
     * reports, and it is 0 while the array is null.
     */
    private String[] tabNames;
    private ViewPager2 mViewPager;

    /**
     * Horizontal pixel distance between the first two indicator dots, measured once after layout.
     * Until that measurement it is 0, so onPageScrolled keeps the red dot at margin 0.
     */
    private int pointSpacing;

    private View mView;
    private LinearLayout mGuidPointGroup;
    private View mguidPointRed;
    private TextView mTvSongDuration, mTvElapsedtime;
    private SeekBar mSeekBar;
    private ImageView mIvLoopBackMode;
    private ImageView mIvForwardMode;
    private RelativeLayout mRlBack, mRlBehindBg;
    private ImageView mIvLove2;
    private ImageView mIvPlaylist;

    // List
    private RecyclerView mRecyclerView;
    private RelativeLayout mPlayListLayout;
    private ImageView mIvPlaylistBack;
    private TextView mPlayListTitle;
    private ImageView mIvEmptyList;
    private ImageView mShadowIma;
    private MaterialProgressBar materialProgressBar;

    /**
     * The same list instance is handed to QueueAdapter, and updateQueueSongs refills it in place.
     * Replacing the reference after the adapter is built would leave the adapter showing a stale
     * list.
     */
    private List<Song> mSongList;
    /**
     * Null when registration failed or after unregistering; onDestroyView checks it so it
     * unregisters only a receiver that was registered.
     */
    private Receivers mReceivers;

    // AlbumArt
    private LyricFragment lyricFragment;
    private AlbumArtFragment albumArtFragment;//专辑
    private Visualizer2Fragment visualizerFragment;//能量波动

    private QueueAdapter mAdapter;
    private Toolbar mToolbar;
    /**
     * Id of the playlist whose name equals the localized favorites string. addToPlayListAsync
     * writes it before starting addToloadUserCreatedPlaylist, which reads it back to add or remove
     * the current song.
     */
    private long favoriteId;
    /**
     * Copy of the app-wide full-mode flag, re-read in onCreateView, setWidget, updateMusicData and
     * updateFavoriteItem. It selects the layout, the mode and heart icons, the background and the
     * menu items.
     */
    private boolean isfull = false;
    /**
     * Set in initToolbar; stays 0 when the status bar dimension cannot be found.
     */
    private int statueBarHeight;
    private LinearLayout mllMusicOption;
    private LinearLayout mllAllOption;
    /**
     * Taken from a layout inflated without a parent, so it is not part of mView. It is attached to
     * the menu only while non-null, and onDestroyView clears it.
     */
    private GiftSwitchView switchView;

    /**
     * 顶部导航条返回
     */
    private final View.OnClickListener mToolbarOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The click can arrive after the fragment has been detached, when getActivity()
            // returns null.
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }
    };

    private final View.OnClickListener mllAllOptionOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };

    private final View.OnClickListener mIvEmptyListOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens a confirmation dialog; the queue is cleared only if the user confirms.
            clearMusicList();
        }
    };

    /**
     * 导航点容器
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mGuidPointGroupListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {

            // Removing the listener first means the spacing is measured only on the first layout
            // pass, not again on later passes.
            mGuidPointGroup.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            //得到两个点之间的距离
            pointSpacing = mGuidPointGroup.getChildAt(1).getLeft()
                    - mGuidPointGroup.getChildAt(0).getLeft();

        }
    };
    /**
     * Called by the drag item touch helper after two items have
     * swapped views on the screen.
     */
    DragItemTouchHelper.OnItemMovedListener onItemMovedListener = (fromPosition, toPosition) -> {
        // The adapter list is changed first so the drop position shows the moved song. Example:
        // moving from 2 to 5 removes index 2, the rows after it shift up, and the song is
        // reinserted at 5.
        Song removedSong = mAdapter.getSong(fromPosition);
        mAdapter.removeSong(fromPosition);
        mAdapter.addSong(toPosition, removedSong);
        // A full refresh is used, and initData sets the item animator to null, so rows are rebound
        // without change animations.
        mAdapter.notifyDataSetChanged();
        // The player queue gets the same two indices, so the on-screen order and the playback
        // order stay in step.
        MusicPlayer.moveQueueItem(fromPosition, toPosition);
    };

    private View.OnClickListener mIvLoopBackModeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The order matters here. After cycling, updateState may reset an unhandled
            // repeat/shuffle pair to 0/0, and showModeTip then reads those values after the reset,
            // so the toast matches the icons.
            MusicPlayer.cycleRepeatMode();
            updateState();
            showModeTip();

            Logger.d("", "#updateCursor# send meta changed3");
            // Broadcast so other components listening for this action refresh after the mode
            // change.
            AppContext.getContext().sendBroadcast(new Intent("com.naman14.timber.metachanged777"));
        }
    };

    private View.OnClickListener mIvForwardModeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same order as the repeat button: cycle, redraw the icons (which may reset the
            // modes), then toast the mode that is now in effect.
            MusicPlayer.cycleShuffleMode();
            updateState();
            showModeTip();

            Logger.d("", "#updateCursor# send meta changed4");
            AppContext.getContext().sendBroadcast(new Intent("com.naman14.timber.metachanged777"));
        }
    };

    private final View.OnClickListener mRlBehindBgListner = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Tapping the background opens the queue panel, the same as the playlist icon;
            // showPlayLists does nothing in full mode because the panel is not bound there.
            showPlayLists();
        }
    };

    private final View.OnClickListener mPlaylistListner = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showPlayLists();
        }
    };

    private final View.OnClickListener mPlaylistBackListner = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Slides the queue panel back off screen.
            hidePlayLists();
        }
    };

    private final View.OnClickListener mOnFavoriteListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Arguments (false, true) mean toggle mode: the second task adds or removes the
            // current song instead of only drawing the heart.
            new addToPlayListAsync(false, true).execute();
        }
    };

    private final View.OnClickListener mBackListner = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // getActivity() is used without a null check here; the click is expected only while
            // attached.
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            try {
                // Pops only when an entry exists, then resets MainActivity state: no current
                // fragment, the floating menu animation restarted, and pendingPlayFlag set to -1,
                // meaning no pager page is pending.
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStack();
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).currentFragment = null;
                        ((MainActivity) getActivity()).startBigAnim(((MainActivity) getActivity()).floatingMenu);
                        ((MainActivity) getActivity()).pendingPlayFlag = -1;
                    }
                }
            } catch (Throwable t) {
                // Any failure while popping or touching MainActivity is only logged; the fragment
                // stays as it is.
                Logger.d("", "Error##" + t.getMessage());
            }
        }
    };
    private final SimpleTarget<Bitmap> glideBgTarget = new SimpleTarget<Bitmap>() {

        @Override
        public void onResourceReady(Bitmap arg0,
                                    com.bumptech.glide.request.transition.Transition<? super Bitmap> arg1) {
            BitmapDrawable mDrawablesSources = new BitmapDrawable(arg0);
            // The background is applied only outside full mode, because mPlayListLayout is bound
            // only in that mode.
            if (!MusicPlayerApp.getInstance().fullMode) {
                mPlayListLayout.setBackground(mDrawablesSources);
            }
        }

    };

    public BehindFragment() {
    }

    private void clearMusicList() {
        // Confirmation dialog for emptying the queue; the negative button passes no listener, so
        // cancelling just dismisses it.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(R.string.clean_playlist_tip);
        dialog.setTitle(R.string.tip);
        dialog.setPositiveButton(R.string.comfirms, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The panel is hidden whatever happens next, even when there turns out to be
                // nothing to clear.
                hidePlayLists();
                // The song list is loaded synchronously on the UI thread just to test whether it
                // is empty; an empty result only shows a "no music" toast.
                if (AudioInfoLoader.loadAudioInfos(getActivity()).size() > 0) {
                    if (MusicPlayer.isPlaying()) {
                        // 消除原有的鼓点效果
                        getActivity().sendBroadcast(new Intent("music.player.material.design.visualizer.action.STOP"));

                    }
                    // After the queue is cleared, notifyMusicWindow reloads the list so the panel
                    // and its count show the emptied queue.
                    MusicPlayer.clearQueue();
                    notifyMusicWindow();
                    if (getActivity() != null) {
                        // Broadcast so the notification can be closed now that nothing is queued.
                        getActivity().sendBroadcast(new Intent("com.naman14.timber.close_notification.exit7"));
                    }
                } else {
                    ToastUtils.showShortToast(getActivity(), R.string.no_musics);
                }
            }
        });
        dialog.setNegativeButton(R.string.cancel_s, null);
        // The dialog is shown only while the activity is alive, so it is never attached to a
        // finishing activity.
        if (MiscUtils.isActivityAlive(getActivity())) {
            dialog.create().show();
        }
    }

    /**
     * 释放顶部导航条图标
     */
    private void destoryToolbar() {
        // Detaches the navigation listener and drops the toolbar so the fragment's views are no
        // longer referenced from it.
        if (mToolbar != null) {
            mToolbar.setNavigationOnClickListener(null);
            mToolbar = null;
        }
        // Clears the activity's cached favorite menu item, which otherwise could still point at
        // this fragment's menu.
        if (_mActivity instanceof BaseActivity) {
            if (((BaseActivity) _mActivity).favoriteMenuItem != null) {
                ((BaseActivity) _mActivity).favoriteMenuItem = null;
            }
        }
        // Removes this fragment's toolbar as the activity's action bar; it runs in onDestroyView
        // after the toolbar has been dropped.
        _mActivity.setSupportActionBar(null);
    }

    private void doDisplaySwitchAd(Menu menu) {
        // In full mode the gift item is always hidden, and the switch item's visibility depends on
        // the condition below. Outside full mode both items are hidden.
        if (isfull) {
            // 需要显示
            MenuItem views = menu.findItem(R.id.ml_menu_gift);

            views.setVisible(false);

            MenuItem item = menu.findItem(R.id.menu_main_switch);
            try {

                // The switch item is shown only when both checks in this condition pass; the
                // custom view is attached only if switchView has not been cleared yet.
                if (net.fenvaro.android.xmlparser.j0.a.h(_mActivity) && !e0.y()) {
                    // 调节是否显示跳转
                    item.setVisible(true);

                    // 设置自定义目录
                    if (switchView != null) {
                        e0.a0(_mActivity, item, switchView);
                    }
                } else {
                    item.setVisible(false);
                }

            } catch (Throwable ex) {
                // Any failure is logged, and the switch item keeps whatever visibility it already
                // had.
                Logger.d("", "Error##" + ex.getMessage());
            }

        } else {
            // 不需要显示
            menu.findItem(R.id.ml_menu_gift).setVisible(false);
            menu.findItem(R.id.menu_main_switch).setVisible(false);
        }
    }

    /**
     * Maps pages 0, 1 and 2 to album art, lyrics and visualizer. Any other index, for example 3 if
     * the tab array grew, returns the album art instance again.
     */
    private Fragment getFragment(int position) {
        if (position == 0) {
            return albumArtFragment;
        } else if (position == 1) {
            return lyricFragment;
        } else if (position == 2) {
            return visualizerFragment;
        } else {
            return albumArtFragment;
        }
    }

    /**
     * Returns the platform status_bar_height dimension in pixels, or 0 when the SDK is below 19 or
     * the resource id is not found.
     */
    private int getStatueBarHeight() {
        /**
         * 获取状态栏高度——status_bar_height
         */
        int statusBarHeight1 = 0;
        //获取status_bar_height资源的ID
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (Build.VERSION.SDK_INT >= 19) {
            //根据资源ID获取响应的尺寸值
            if (resourceId > 0) {
                statusBarHeight1 = (int) getResources().getDimension(resourceId);
            }
        }
        return statusBarHeight1;
    }

    /**
     * Must run after initView, since every step uses views bound there. If storage permission is
     * missing, updateMusicData returns early, but the adapter, pager and dots are still set up.
     */
    private void initData() {
        loadBg();

        // This runs before mSongList exists; updateMusicData does not touch the list, so the order
        // is acceptable.
        updateMusicData();

        mSongList = new ArrayList<Song>();

        mAdapter = new QueueAdapter(getActivity(), mSongList);
        /**
         * 青春版
         */
        if (!MusicPlayerApp.getInstance().fullMode) {
            // 设置拖动管理控件
            mRecyclerView.setLayoutManager(new RecyclerViewBugLayoutManager(getActivity()));
            // No item animator, so the full refresh after each drag move rebinds rows without
            // change animations.
            mRecyclerView.setItemAnimator(null);

            // 拖动事件
            DragItemTouchHelper drags = new DragItemTouchHelper();
            drags.setDragHandleId(R.id.drag);
            drags.setOnItemMovedListener(onItemMovedListener);
            mRecyclerView.addItemDecoration(drags);
            mRecyclerView.addOnItemTouchListener(drags);
            mRecyclerView.addOnScrollListener(drags.getScrollListener());

            // The adapter is attached only outside full mode; in full mode mRecyclerView is never
            // bound, so none of this setup can run.
            mRecyclerView.setAdapter(mAdapter);
        }

        // The pager is set up before the dots are added; pointSpacing is measured later by the
        // layout listener.
        setViewpager();

        // 设置导航点
        setPointData();

        // 设置toolbar
        if (mToolbar != null) {
            initToolbar();
        }
        ((BaseActivity) getActivity()).addMetaListener(this);
    }

    private void initReceiver() {
        try {
            // If any step throws, the receiver is treated as not registered: mReceivers is set
            // back to null so onDestroyView does not unregister it.
            mReceivers = new Receivers();
            IntentFilter filter = new IntentFilter();
            // Three actions: a queue update reloads the list, a mode change redraws the repeat and
            // shuffle icons, and a position change moves the seek bar.
            filter.addAction("music.player.material.design.visualizer.action.update");
            filter.addAction("com.naman14.timber.change.mode");
            filter.addAction("com.naman14.timber.positionchanged");
            getActivity().registerReceiver(mReceivers, filter);
        } catch (Throwable ex) {
            Logger.d("", "Error##" + ex.getMessage());
            mReceivers = null;
        }
    }

    private void initToolbar() {
        // Making the fragment toolbar the support action bar is what lets the options menu and the
        // up indicator appear on it.
        _mActivity.setSupportActionBar(mToolbar);
        androidx.appcompat.app.ActionBar ab = _mActivity.getSupportActionBar();
        if (ab != null) {
            ab.setHomeAsUpIndicator(R.drawable.ic_back_arrow_selector);// 覆盖默认返回图标
            ab.setDisplayHomeAsUpEnabled(true);
        }
        statueBarHeight = getStatueBarHeight();

        mToolbar.setNavigationOnClickListener(mToolbarOnClickListener);
        // setToolbarTitle dereferences mToolbar, so it runs only after this method has been
        // entered with a non-null toolbar.
        setToolbarTitle();
    }

    private void initView() {
        // Views common to both layouts; the queue panel views below exist only in the non-full
        // layout and stay null in full mode.
        mRlBehindBg = mView.findViewById(R.id.behind_bg);
        mSeekBar = mView.findViewById(R.id.song_progress);
        mTvElapsedtime = mView.findViewById(R.id.song_elapsed_time);
        mTvSongDuration = mView.findViewById(R.id.song_duration);
        mRlBack = mView.findViewById(R.id.back);
        mIvLoopBackMode = mView.findViewById(R.id.ivLoopBackMode);
        mIvForwardMode = mView.findViewById(R.id.ivForwardMode);
        mIvLove2 = mView.findViewById(R.id.ivlove2);
        mIvPlaylist = mView.findViewById(R.id.ivPlaylist);

        mViewPager = mView.findViewById(R.id.contentView);
        mGuidPointGroup = mView.findViewById(R.id.guid_point_group);
        mguidPointRed = mView.findViewById(R.id.guid_point_red);

        mToolbar = mView.findViewById(R.id.toolbar);
        mllAllOption = mView.findViewById(R.id.ll_all_option);
        mllMusicOption = mView.findViewById(R.id.ll_music_option);

        // 青春版
        if (!MusicPlayerApp.getInstance().fullMode) {
            // These stay null in full mode, and the rest of the class guards on mPlayListLayout,
            // mShadowIma or the fullMode flag before using them.
            mPlayListLayout = mView.findViewById(R.id.playListLayout);
            mShadowIma = mView.findViewById(R.id.shadowIma);
            mRecyclerView = mView.findViewById(R.id.recyclerview);
            mIvPlaylistBack = mView.findViewById(R.id.playlist_back);
            mPlayListTitle = mView.findViewById(podmusic.player.equalizer.bassbooster.R.id.title);
            mIvEmptyList = mView.findViewById(R.id.empty_list);
            materialProgressBar = mView.findViewById(R.id.loading_progress);
        }

        // Inflated with a null parent, so this view lives outside mView and is used only for the
        // menu switch item.
        View view = LayoutInflater.from(_mActivity).inflate(R.layout.layout_toolbar_gift_item, null);
        switchView = view.findViewById(R.id.iv_gift_cover);

        /**
         * 兼容rtl
         */
        if (ActivityHelper2.isRtl()) {
            // In right-to-left layouts the back control is rotated 180 degrees so its arrow points
            // the other way.
            mRlBack.setRotation(180);
        } else {
            mRlBack.setRotation(0);
        }
    }

    private void initViewPager() {
        albumArtFragment = new AlbumArtFragment();
        lyricFragment = new LyricFragment();
        visualizerFragment = Visualizer2Fragment.newInstance();
        // A limit of 3 keeps all three pages alive, so swiping back to lyrics or the visualizer
        // does not recreate them.
        mViewPager.setOffscreenPageLimit(3);

        // The adapter is built from the activity, so the page fragments are hosted by the
        // activity's fragment manager. createFragment returns the instances made just above
        // instead of new ones.
        mViewPager.setAdapter(new FragmentStateAdapter(getActivity()) {
            @Override
            public Fragment createFragment(int position) {
                return getFragment(position);
            }

            @Override
            public int getItemCount() {
                return tabNames == null ? 0 : tabNames.length;
            }
        });

        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // Moves the red dot in proportion to the swipe. Example: with pointSpacing 39,
                // position 1 and offset 0.5, the value is 39 * 0.5 + 1 * 39 = 58.5, which is
                // truncated to 58.
                int totalPositionOffset = (int) (pointSpacing * positionOffset + position * pointSpacing);

                if (ActivityHelper2.isRtl()) {
                    // In RTL the start margin runs the other way, so the offset is negated (58
                    // becomes -58).
                    totalPositionOffset *= -1;
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mguidPointRed.getLayoutParams();

                // A start margin, rather than a left margin, is set so the same value works in
                // both layout directions.
                params.setMarginStart(totalPositionOffset);
                mguidPointRed.setLayoutParams(params);
            }

            @Override
            public void onPageSelected(int position) {
                // Records the selected page on MainActivity. setViewpager and the back button
                // reset this value to 0 and -1.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).pendingPlayFlag = position;
                }

                try {
                    Fragment fragment = getFragment(position);

                    ((BaseFragment) fragment).show();
                } catch (Throwable t) {
                    Logger.d("", "Error##" + t.getMessage());
                }

            }
        });
    }

    /**
     * Loads the background for the current isfull value, with the same drawable used on error.
     * glideBgTarget applies it only outside full mode.
     */
    private void loadBg() {
        ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(AppContext.getContext())
                .asBitmap().load(isfull ? R.drawable.bg_full_screen
                        : R.drawable.visualizerview_bg)
                .dontAnimate()).error(isfull
                ? R.drawable.bg_full_screen
                : R.drawable.visualizerview_bg)).into(glideBgTarget);
    }

    private void setPointData() {
        // Always adds exactly three gray dots, each 3 dp square, whatever the number of tabs.
        for (int i = 0; i < 3; i++) {
            View point = new View(AppContext.getContext());
            point.setBackgroundResource(R.drawable.shape_point_gray);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppContext.dp2px(3),
                    AppContext.dp2px(3));
            // Only dots after the first get a 10 dp start margin, so the spacing measured later is
            // the dot width plus that margin.
            if (i > 0) {
                params.setMarginStart(AppContext.dp2px(10));
            }
            point.setLayoutParams(params);

            try {
                // A failing addView is logged and the loop goes on to the next dot.
                mGuidPointGroup.addView(point);
            } catch (Throwable t) {
                Logger.d("", "Error##" + t.getMessage());
            }
        }
        // 导航点容器的布局测量完毕的监听
        mGuidPointGroup.getViewTreeObserver().addOnGlobalLayoutListener(
                mGuidPointGroupListener);
    }

    private void setSeekBarListener() {
        // Without a seek bar no listener is set, and dragging has no effect on playback.
        if (mSeekBar != null) {
            mSeekBar.setOnSeekBarChangeListener(mSeekBarListener);
        }
    }

    private void setViewpager() {
        // The tab names are loaded before initViewPager because getItemCount reads their length.
        tabNames = getActivity().getResources().getStringArray(
                R.array.behind_tab_names);

        initViewPager();

        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            // pendingPlayFlag starts at 0 for a normal open. When the screen was opened by an
            // intent (intentPlayFlag >= 0), the pager is set to the requested page once.
            activity.pendingPlayFlag = 0;//正常显示状态下默认为0
            if (activity.intentPlayFlag >= 0) {//代表是意图进来的
                Logger.d(this.getClass().getSimpleName(),
                        "##go to setViewPager currentItem="
                                + activity.intentPlayFlag);
                activity.pendingPlayFlag = activity.intentPlayFlag;
                mViewPager.setCurrentItem(activity.intentPlayFlag, false);
                // Resetting the value to -1 consumes the intent request, so a later recreation of
                // the view opens on page 0.
                activity.intentPlayFlag = -1;
            }
        }
    }

    private void setWidget() {
        // Re-reads the full-mode flag and hides the extra music option row in full mode.
        isfull = MusicPlayerApp.getInstance().fullMode;
        if (isfull) {
            mllMusicOption.setVisibility(View.GONE);
        } else {
            mllMusicOption.setVisibility(View.VISIBLE);
        }
    }

    private void setWidgetListener() {
        // Listeners for views that exist in both layouts are set first.
        mRlBack.setOnClickListener(mBackListner);
        mIvLoopBackMode.setOnClickListener(mIvLoopBackModeListener);
        mIvForwardMode.setOnClickListener(mIvForwardModeListener);
        mIvLove2.setOnClickListener(mOnFavoriteListener);

        mRlBehindBg.setOnClickListener(mRlBehindBgListner);

        mllAllOption.setOnClickListener(mllAllOptionOnClick);

        // 青春版
        if (!MusicPlayerApp.getInstance().fullMode) {
            // Only outside full mode, because these three views are null in the full layout.
            mIvEmptyList.setOnClickListener(mIvEmptyListOnClick);
            mIvPlaylist.setOnClickListener(mPlaylistListner);
            mIvPlaylistBack.setOnClickListener(mPlaylistBackListner);
        }

        // Set last so the seek bar listener is attached after the other controls.
        setSeekBarListener();
    }

    /**
     * Toast for each (repeat, shuffle) pair that updateState draws: (0,0), (0,1), (2,0), (1,0) and
     * (2,1). Any other pair shows no toast.
     */
    private void showModeTip() {
        if (MusicPlayer.getRepeatMode() == 0
                && MusicPlayer.getShuffleMode() == 0) {
            ToastUtils.showShortToast(AppContext.getContext(),
                    R.string.nomalMode);
        } else if (MusicPlayer.getRepeatMode() == 0
                && MusicPlayer.getShuffleMode() == 1) {
            ToastUtils.showShortToast(AppContext.getContext(),
                    R.string.shuffle_all);
        } else if (MusicPlayer.getRepeatMode() == 2
                && MusicPlayer.getShuffleMode() == 0) {
            ToastUtils.showShortToast(AppContext.getContext(),
                    R.string.list_romdom_playback_Mode);
        } else if (MusicPlayer.getRepeatMode() == 1
                && MusicPlayer.getShuffleMode() == 0) {
            ToastUtils.showShortToast(AppContext.getContext(),
                    R.string.single_cycle_play_Mode);
        } else if (MusicPlayer.getRepeatMode() == 2
                && MusicPlayer.getShuffleMode() == 1) {
            ToastUtils.showShortToast(AppContext.getContext(),
                    R.string.Loop_random_play);
        }
    }

    private void updateFavorite() {
        // Arguments (true, false) mean init mode: the heart icon is only drawn to match
        // membership, and nothing is written.
        new addToPlayListAsync(true, false).execute();
    }

    private void updateFavoriteItem() {
        // Outside full mode nothing happens; in full mode MainActivity's favorite menu state is
        // toggled with false. This runs from onPrepareOptionsMenu each time the menu is prepared.
        isfull = MusicPlayerApp.getInstance().fullMode;
        if (isfull) {
            if (getActivity() != null) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).toggleFavorite(false);
                }
            }
        }
    }

    private void updateMusicData() {
        // Without storage permission nothing is refreshed: no icons, no duration, and no progress
        // updates start.
        if (!PermissionUtils.hasStoragePermission(getActivity())) {
            return;
        }
        // The icons are redrawn with the isfull value from before the re-read below, which is
        // normally the same as the one set in onCreateView.
        updateState();

        try {
            isfull = MusicPlayerApp.getInstance().fullMode;
        } catch (Throwable ex) {
            Logger.d("", "异常##" + ex.getMessage());
        }

        if (!isfull) {
            // The heart is drawn only outside full mode; updateFavoriteItem handles the menu in
            // full mode.
            updateFavorite();
        }

        MusicQuery mQuery = new MusicQuery();
        try {
            // The total duration label comes from a media query by the current audio id; the value
            // is divided by 1000 before formatting, the same scale used for elapsed time.
            Music audio = mQuery.getMusicById(AppContext.getContext(),
                    MusicPlayer.getAudioId());
            if (audio != null) {
                mTvSongDuration.setText(IpodUtils.formatDuration(audio
                        .getDuration() / 1000));
            }
        } catch (Throwable t) {
            Logger.d("", "Error##" + t.getMessage());
        }

        // seekbar
        if (mSeekBar != null) {
            // The seek bar range is the player's duration, so progress values use the player's own
            // position scale.
            mSeekBar.setMax((int) MusicPlayer.getDuration());

            if (mUpdateProgress != null) {
                // Any pending run is removed before posting, so repeated meta changes never start
                // two update loops at once.
                mSeekBar.removeCallbacks(mUpdateProgress);
            }
            mSeekBar.postDelayed(mUpdateProgress, 100);
        }
    }

    /**
     * Does nothing unless both mode buttons exist. Icons are chosen from the (repeat, shuffle)
     * pair, with a separate drawable set for full mode.
     */
    private void updateState() {
        if (mIvLoopBackMode != null) {
            if (mIvForwardMode != null) {
                if (MusicPlayer.getRepeatMode() == 0
                        && MusicPlayer.getShuffleMode() == 0) {
                    if (isfull) {
                        mIvLoopBackMode
                                .setImageDrawable(AppContext
                                        .getDrawable(R.drawable.playmode_full_no_circle_selector));
                        mIvForwardMode
                                .setImageDrawable(AppContext
                                        .getDrawable(R.drawable.playmode_full_list_selector));
                    } else {
                        mIvLoopBackMode
                                .setImageDrawable(AppContext
                                        .getDrawable(R.drawable.playmode_nocircle_selector));
                        mIvForwardMode
                                .setImageDrawable(AppContext
                                        .getDrawable(R.drawable.playmode_list_selector));
                    }
                } else if (MusicPlayer.getRepeatMode() == 0
                        && MusicPlayer.getShuffleMode() == 1) {
                    if (isfull) {
                        mIvLoopBackMode
                                .setImageDrawable(AppContext
                                        .getDrawable(R.drawable.playmode_full_no_circle_selector));
                        mIvForwardMode
                                .setImageDrawable(AppContext
                                        .getDrawable(R.drawable.playmode_full_shuffle_selector));
                    } else {
                        mIvLoopBackMode
                                .setImageDrawable(AppContext
                                        .getDrawable(R.drawable.playmode_nocircle_selector));
                        mIvForwardMode
                                .setImageDrawable(AppContext
                                        .getDrawable(R.drawable.playmode_shuffle_selector));
                    }
                } else if (MusicPlayer.getRepeatMode() == 2
                        && MusicPlayer.getShuffleMode() == 0) {
                    if (isfull) {
                        mIvLoopBackMode
                                .setImageDrawable(AppContext
                                        .getDrawable(R.drawable.playmode_full_circle_selector));
                        mIvForwardMode
                                .setImageDrawable(AppContext
                                        .getDrawable(R.drawable.playmode_full_list_selector));
                    } else {
                        mIvLoopBackMode
                                .setImageDrawable(AppContext
                                        .getDrawable(R.drawable.playmode_circle_list_selector));
                        mIvForwardMode
                                .setImageDrawable(AppContext
                                        .getDrawable(R.drawable.playmode_list_selector));
                    }
                } else if (MusicPlayer.getRepeatMode() == 1
                        && MusicPlayer.getShuffleMode() == 0) {
                    if (isfull) {
                        mIvLoopBackMode
                                .setImageDrawable(AppContext
                                        .getDrawable(R.drawable.playmode_full_circle_one_selector));
                        mIvForwardMode
                                .setImageDrawable(AppContext
                                        .getDrawable(R.drawable.playmode_full_list_selector));
                    } else {
                        mIvLoopBackMode
                                .setImageDrawable(AppContext
                                        .getDrawable(R.drawable.playmode_cirle_one_selector));
                        mIvForwardMode
                                .setImageDrawable(AppContext
                                        .getDrawable(R.drawable.playmode_list_selector));
                    }
                } else {
                    // Any pair not handled above, for example repeat 1 with shuffle 1, is forced
                    // back to 0/0 in the player, and the normal icons are drawn.
                    MusicPlayer.setRepeatMode(0);
                    MusicPlayer.setShuffleMode(0);
                    if (isfull) {
                        mIvLoopBackMode.setImageDrawable(AppContext.getDrawable(
                                R.drawable.playmode_full_no_circle_selector));
                        mIvForwardMode.setImageDrawable(AppContext.getDrawable(
                                R.drawable.playmode_full_list_selector));
                    } else {
                        mIvLoopBackMode.setImageDrawable(AppContext.getDrawable(
                                R.drawable.playmode_nocircle_selector));
                        mIvForwardMode.setImageDrawable(AppContext.getDrawable(
                                R.drawable.playmode_list_selector));
                    }
                }
            }
        }
    }

    public long getFavoriteId() {
        return favoriteId;
    }

    /**
     * The shadow is hidden at once; mShadowIma is bound together with mPlayListLayout, so it is
     * non-null here.
     */
    public void hidePlayLists() {
        if (mPlayListLayout != null) {
            mShadowIma.setVisibility(View.GONE);
            // Animates the panel's Y from 0 to the screen height, moving it fully below the
            // visible area.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0,
                    ScreenUtils2.screenHeight);
            valueAnimator
                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int curHeight = (Integer) valueAnimator.getAnimatedValue();
                            LayoutUtils.setY(mPlayListLayout, curHeight);
                        }
                    });
            // With a duration of 0 the animator jumps straight to its end value, so the panel
            // moves in one step.
            valueAnimator.setDuration(0);
            valueAnimator.start();
            isPlayListExp = false;
        }
    }

    public void notifyMusicWindow() {
        // Starts a new background load on each call; if two loads overlap, the last one to finish
        // decides the list shown.
        new updateQueueSongs().execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // 配置主菜单切换应用列表
        doDisplaySwitchAd(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.d(this.getClass().getSimpleName(), "##go to onCreateView");
        // Needed so onCreateOptionsMenu and onPrepareOptionsMenu are called for this fragment.
        setHasOptionsMenu(true);
        isfull = MusicPlayerApp.getInstance().fullMode;
        try {
            if (isfull) {
                // Full mode and the normal mode use different layouts, and only the normal layout
                // contains the queue panel.
                mView = inflater.inflate(
                        R.layout.fragment_full_behind_content, null);
            } else {
                mView = inflater.inflate(
                        R.layout.fragment_behind_content, null);
            }
        } catch (OutOfMemoryError ex) {
            Logger.d("BehindFragment", "内存溢出异常##" + ex.getMessage());
            // If inflation runs out of memory, the host activity is finished.
            getActivity().finish();
        }
        // Setup runs in a fixed order; any failure stops the rest of the setup and is only logged,
        // so a partly wired view can still be returned.
        try {
            initView();
            initData();
            setWidget();
            setWidgetListener();
        } catch (Throwable t) {
            Logger.d("", "Error##" + t.getMessage());
        }

        // 注册广播
        initReceiver();
        // Subscribes for Holder events, which close the queue panel; onDestroyView unsubscribes.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Static flag cleared so other code knows this display is no longer ready.
        ScreenUtils2.displayReady = false;

        // Once switchView is cleared, doDisplaySwitchAd skips attaching it to the menu item.
        if (switchView != null) {
            Logger.log("走到stop了");
            switchView.p();
            switchView = null;
        }

        destoryToolbar();
        if (mReceivers != null) {
            // Unregistered only when initReceiver succeeded, so a missing registration is never
            // unregistered.
            getActivity().unregisterReceiver(mReceivers);
            mReceivers = null;
        }

        if (_mActivity != null && _mActivity instanceof BaseActivity) {
            ((BaseActivity) _mActivity).removeMetaListener(this);
            Logger.log("移除了监听者...");
        }

        try {
            // Unregistering is wrapped so a missing subscription cannot break the teardown.
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        } catch (Throwable ex) {
            Logger.d("", "Error##" + ex.getMessage());
        }

    }

    @org.greenrobot.eventbus.Subscribe
    public void onEvent(Holder holder) {
        // Any posted Holder event closes the queue panel; the event's contents are not read.
        hidePlayLists();
    }

    @Override
    public void onMetaChanged() {
        // Called by the activity when the track changes: it refreshes the duration, icons, heart
        // and progress loop.
        updateMusicData();
        if (mSongList != null) {
            // The queue list is reloaded here only when it is still empty; otherwise the panel
            // reloads it each time it opens.
            if (mSongList.size() == 0) {
                notifyMusicWindow();
            }
        }
        if (mToolbar != null) {
            setToolbarTitle();
        }
        if (mAdapter != null) {
            // Moves the playing-row highlight to the new track without reloading the list.
            mAdapter.refreshHighlight();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
        Logger.log("播放页不可见了");
    }

    @Override
    public void onPlaylistChanged() {

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Keeps MainActivity's favorite menu state in line each time the menu is prepared.
        updateFavoriteItem();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        isVisible = true;
        Logger.log("播放页可见了");
    }

    @Override
    public boolean onBackPressed() {
        // Always reports the back press as handled by this fragment.
        return true;
    }

    @Override
    public void restartLoader() {

    }

    /**
     * Sets the ToolBar title and secondary title
     */
    public void setToolbarTitle() {
        // Title and subtitle come from the running service, so nothing changes while it has no
        // instance. Callers must make sure mToolbar is non-null.
        if (MusicService.instance != null) {
            mToolbar.setTitle(MusicService.instance.getTrackName());
            mToolbar.setSubtitle(MusicService.instance.getArtistName());
            mToolbar.setTitleTextColor(Color.WHITE);
            mToolbar.setSubtitleTextColor(Color.WHITE);
        }
    }

    public void setFavoriteId(long favoriteId) {
        this.favoriteId = favoriteId;
    }

    public void showPlayLists() {
        // Only outside full mode, where both the panel and its shadow are bound.
        if (mPlayListLayout != null) {
            if (mShadowIma != null) {
                mPlayListLayout.setVisibility(View.VISIBLE);
                mShadowIma.setVisibility(View.VISIBLE);

                // go to update
                notifyMusicWindow();

                // Animates from the panel's current Y to 0, the top. Like hidePlayLists, a
                // duration of 0 makes it a single jump.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(
                        (int) mPlayListLayout.getY(), 0);
                valueAnimator
                        .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            public void onAnimationUpdate(
                                    ValueAnimator valueAnimator) {
                                int curHeight = (Integer) valueAnimator
                                        .getAnimatedValue();
                                LayoutUtils.setY(mPlayListLayout, curHeight);
                            }
                        });
                valueAnimator.setDuration(0);
                valueAnimator.start();
                isPlayListExp = true;
            }
        }
    }

    /**
     * start run
     */
    public Runnable mUpdateProgress = new Runnable() {

        // Polling loop for playback progress. Each run copies the player position into the seek
        // bar, and posts itself again after 1000 ms only while playing, so pausing ends the loop
        // until updateMusicData posts it again.
        @Override
        public void run() {
            if (mSeekBar != null) {
                long pos = MusicPlayer.getPosition();
                mSeekBar.setProgress((int) pos);
                if (mTvElapsedtime != null) {
                    if (AppContext.getContext() != null) {
                        // The elapsed time is clamped to the seek bar's progress, which cannot
                        // pass its max. Example: with max 200000 and position 200400, the progress
                        // is 200000, so the label shows 200000 / 1000 = 200, not more than the
                        // duration.
                        if (pos > mSeekBar.getProgress()) {
                            pos = mSeekBar.getProgress();
                        }
                        mTvElapsedtime.setText(IpodUtils.formatDuration(pos / 1000));
                    }
                }
            }
            if (MusicPlayer.isPlaying()) {//是的播放的
                if (mSeekBar != null) {
                    mSeekBar.postDelayed(mUpdateProgress, 1000);
                }
            }
        }
    };

    /**
     * seekbar changed anttibute
     */
    private final SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        // Updates the elapsed label for both user drags and programmatic progress changes, so the
        // label follows the thumb while dragging.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            mTvElapsedtime.setText(IpodUtils.formatDuration(progress / 1000));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks only when the finger lifts; positions passed over during the drag change the
            // label but not playback.
            MusicPlayer.seekTo(seekBar.getProgress());
        }
    };

    /**
     * Each action handled here runs on the main thread, so it can touch views directly.
     */
    private class Receivers extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals("music.player.material.design.visualizer.action.update")) {
                    // 更新列表
                    notifyMusicWindow();
                } else if (intent.getAction().equals("com.naman14.timber.change.mode")) {
                    // 更新播放模式
                    updateState();
                } else if (intent.getAction().equals("com.naman14.timber.positionchanged")) {
                    if (mSeekBar != null) {
                        if (mTvElapsedtime != null) {
                            if (MusicService.instance != null) {
                                // The position is read straight from the service instance, and the
                                // seek bar is moved without checking whether playback is running.
                                int data = (int) MusicService.instance.position();
                                mSeekBar.setProgress(data);
                                mTvElapsedtime.setText(IpodUtils.formatDuration(data / 1000));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the queue off the UI thread and shows the progress bar while it runs.
     */
    private class updateQueueSongs extends AsyncTask<String, Void, List<Song>> {

        @Override
        protected void onPreExecute() {
            if (materialProgressBar != null) {
                materialProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected List<Song> doInBackground(String... params) {
            // A failed load returns null, and onPostExecute then leaves the current list
            // unchanged.
            List<Song> data = null;
            try {
                data = AudioInfoLoader.loadAudioInfos(getActivity());
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(List<Song> result) {
            if (materialProgressBar != null) {
                materialProgressBar.setVisibility(View.GONE);
            }
            // Applied only when the shared list and the adapter still exist; otherwise the result
            // is dropped.
            if (result != null) {
                if (mSongList != null) {
                    if (mAdapter != null) {
                        mSongList.clear();
                        mSongList.addAll(result);
                        // The result is cleared after its contents are copied into mSongList, so
                        // the shared list keeps every song.
                        result.clear();
                        mAdapter.notifyDataSetChanged();

                        if (mPlayListTitle != null) {
                            // The title shows the count in brackets. Example: a 12-song queue
                            // gives the playlist label followed by "(12)".
                            mPlayListTitle
                                    .setText(AppContext.getContext()
                                            .getString(R.string.playlist_text)
                                            + "("
                                            + mSongList.size() + ")");
                        }
                    }
                }
            }
        }
    }

    /**
     * Second stage of the favorite flow: it loads the songs of one playlist and checks whether the
     * current track is among them. The two flags passed in choose between only drawing the heart
     * and toggling the song.
     */
    private class addToloadUserCreatedPlaylist extends
            AsyncTask<Long, Void, List<Song>> {

        boolean isInitFavorite;
        boolean isAddToFraorite;

        public addToloadUserCreatedPlaylist(boolean isInitFavorite, boolean isAddToFraorite) {
            this.isAddToFraorite = isAddToFraorite;
            this.isInitFavorite = isInitFavorite;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<Song> doInBackground(Long... params) {
            // Only the first argument, the playlist id, is used to load its songs.
            return PlaylistSongLoader.getSongsInPlaylist(AppContext.getContext(),
                    params[0]);
        }

        @Override
        protected void onPostExecute(List<Song> result) {
            boolean isContainSong = false;
            // The check compares song ids with the current audio id and stops at the first match.
            for (Song song : result) {
                if (song.id == MusicPlayer.getAudioId()) {
                    isContainSong = true;
                    break;
                }
            }
            // Init mode only draws the filled or empty heart, in the full-mode or normal variant,
            // and writes nothing.
            if (isInitFavorite) {
                // 初始化收藏按钮状态
                if (isContainSong) {// 包含了则显示白色爱心
                    if (isfull) {
                        mIvLove2.setImageDrawable(AppContext.getResources()
                                .getDrawable(R.drawable.home_full_button14_on));
                    } else {
                        mIvLove2.setImageDrawable(AppContext.getResources()
                                .getDrawable(R.drawable.home_button14_on));
                    }
                } else {
                    if (isfull) {
                        mIvLove2.setImageDrawable(AppContext.getResources()
                                .getDrawable(R.drawable.home_full_button14));
                    } else {
                        mIvLove2.setImageDrawable(AppContext.getResources()
                                .getDrawable(R.drawable.home_button14));
                    }
                }
            } else {
                // Toggle mode: the heart is switched first, then the playlist is changed. If both
                // flags are false, nothing happens.
                if (isAddToFraorite) {
                    if (isContainSong) {
                        if (isfull) {
                            mIvLove2.setImageDrawable(AppContext.getResources()
                                    .getDrawable(R.drawable.home_full_button14));
                        } else {
                            mIvLove2.setImageDrawable(AppContext.getResources()
                                    .getDrawable(R.drawable.home_button14));
                        }
                        // Removes the current song from the playlist whose id addToPlayListAsync
                        // stored in favoriteId.
                        IpodUtils.removeFromPlaylist(AppContext.getContext(), MusicPlayer.getAudioId(),
                                getFavoriteId());
                        ToastUtils.showShortToast(AppContext.getContext(),
                                R.string.remove_from_favorite);
                    } else {
                        if (isfull) {
                            mIvLove2.setImageDrawable(AppContext.getResources()
                                    .getDrawable(R.drawable.home_full_button14_on));
                        } else {
                            mIvLove2.setImageDrawable(AppContext.getResources()
                                    .getDrawable(R.drawable.home_button14_on));
                        }
                        // Adds the current song to the favorites playlist as a one-element id
                        // array.
                        long[] audios = new long[1];
                        audios[0] = MusicPlayer.getAudioId();
                        MusicPlayer.addToPlaylist(AppContext.getContext(), audios,
                                getFavoriteId());
                        ToastUtils.showShortToast(AppContext.getContext(),
                                R.string.add_to_favorite);
                    }
                    // 发送广播更新状态
                    AppContext.getContext()
                            .sendBroadcast(new Intent("notify_favorite777"));
                }
            }
        }
    }

    /**
     * First stage of the favorite flow: it lists the playlists in the background, finds the one
     * named as the favorites string, saves its id and starts addToloadUserCreatedPlaylist with the
     * same flags.
     */
    private final class addToPlayListAsync extends
            AsyncTask<Void, Void, List<Playlist>> {

        boolean isInitFavorite;
        boolean isAddToFraorite;

        public addToPlayListAsync(boolean isInitFavorite, boolean isAddToFraorite) {
            this.isAddToFraorite = isAddToFraorite;
            this.isInitFavorite = isInitFavorite;
        }

        @Override
        protected List<Playlist> doInBackground(Void... params) {
            List<Playlist> result = null;
            try {
                // A failing load is logged and returns null, and onPostExecute then does nothing.
                result = PlaylistLoader.getPlaylists(AppContext.getContext(),
                        false);
            } catch (Throwable ex) {
                Logger.d("", "Error##" + ex.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<Playlist> playlist) {
            super.onPostExecute(playlist);
            if (playlist != null) {
                for (int i = 0; i < playlist.size(); i++) {
                    if (playlist.get(i) != null) {
                        if (playlist.get(i).name != null) {
                            // Matching is by exact name against the localized favorites string; if
                            // no playlist matches, nothing happens and favoriteId keeps its old
                            // value.
                            if (playlist
                                    .get(i)
                                    .name
                                    .equals(AppContext
                                            .getContext()
                                            .getResources()
                                            .getString(
                                                    R.string.favorites))) {

                                // 收藏源
                                setFavoriteId(playlist.get(i).id);
                                // Membership is checked only for a positive audio id; otherwise,
                                // outside init mode, a "no media selected" toast is shown.
                                if (MusicPlayer.getAudioId() > 0) {
                                    long[] audios = new long[1];
                                    audios[0] = MusicPlayer.getAudioId();
                                    new addToloadUserCreatedPlaylist(isInitFavorite, isAddToFraorite)
                                            .execute(playlist.get(i).id, audios[0]);
                                } else {
                                    if (!isInitFavorite) {
                                        if (getActivity() != null) {
                                            Toast
                                                    .makeText(
                                                            getActivity(),
                                                            R.string.music_eq_mr_controller_no_media_selected,
                                                            Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    }
                                }
                                // Stops at the first matching playlist, so any later playlist with
                                // the same name is ignored.
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

}
