/*
 * Builds the app's front screen. It inflates a full or normal layout and connects a six-page
 * ViewPager2 to a TabLayout, a toolbar and a search button that opens SearchFragment. When a page
 * is selected, the fragment records and saves the page, calls show() on the child fragment, and
 * sets the host's floating menu to either the current album art loaded with Glide or an
 * add-playlist icon. Track metadata callbacks, two broadcast actions and EventBus Tags events
 * update the toolbar title and home indicator. initView must run before initData, and EventBus
 * registration is paired between onResume and onPause.
 */
package com.pelnotra.bassbooster.fragments.front;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.activities.BaseActivity;
import com.pelnotra.bassbooster.activities.MainActivity;
import com.pelnotra.bassbooster.bean.Tags;
import com.pelnotra.bassbooster.fragments.BaseFragment;
import com.pelnotra.bassbooster.listeners.PlaybackListener;
import com.pelnotra.bassbooster.utils.ActivityHelper2;
import com.pelnotra.bassbooster.utils.AppContext;
import com.pelnotra.bassbooster.utils.IpodUtils;
import com.pelnotra.bassbooster.utils.LogUtils;
import com.pelnotra.bassbooster.utils.PreferenceStore;

import floatwindow.permission.rom.FloatingWindowManager;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import podmusic.player.equalizer.bassbooster.R;

public class FrontFragment extends SupportFragment implements PlaybackListener {

    private Fragment[] fragments;
    public Toolbar mToolbar;
    private ViewPager2 mViewPager;
    private TabLayout tabLayout;
    private ImageView mSearchBg;
    private ImageView mSearch;
    private View mView;

    private String[] tabNames;
    private boolean isfull;

    private AppBarLayout appBarLayout;
    /**
     * Static, so every instance shares it; it is overwritten on each page selection with the
     * selected position.
     */
    public static int currentPage;
    /**
     * Static and shared; it is false only while page 5 (the playlist tab) is selected.
     */
    public static boolean isAlbumArt = true;
    private ActionBar mActionBar;
    private Receivers mReceivers;

    private final View.OnClickListener mViewPagerOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Adds the search screen over R.id.main_fragment with a back-stack entry so Back removes it.
     * commitAllowingStateLoss lets the commit happen after state is saved, and
     * executePendingTransactions runs it immediately.
     */
    private final View.OnClickListener mSearchOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Fragment fragment = SearchFragment.newInstance();
                if (!fragment.isAdded()) {
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.add(R.id.main_fragment, fragment);
                        transaction.addToBackStack("SearchFragment");
                        transaction.commitAllowingStateLoss();
                        getActivity().getSupportFragmentManager().executePendingTransactions();
                }
            } catch (java.lang.Throwable e) {
                LogUtils.d("","Error##" + e.getMessage());
                // Returning here leaves the floating menu alone when the transaction failed.
                return;
            }
            // Shrinks MainActivity's floating menu only if it is currently visible, so the search
            // screen is not covered.
            if (getActivity() instanceof MainActivity){
                if (((MainActivity) getActivity()).floatingMenu.getVisibility() == View.VISIBLE){
                    ((MainActivity)getActivity()).starSmallAnim(((MainActivity) getActivity()).floatingMenu);
                }
            }
        }
    };

    /**
     * Builds all six fragments on every call and returns one of them. The order must match the
     * front_tab_names array and the page-5 playlist check below, so index 5 gives
     * PlayListFragment. An index outside 0..5 throws ArrayIndexOutOfBoundsException.
     */
    private Fragment getFragment(int index) {
        Fragment[] fragments = new Fragment[]{new RecentFragment(), new TrackFragment(), new ArtistFragment(), new AlbumFragment(),
                new FolderFragment(),new PlayListFragment()  };
        return fragments[index];
    }

    /**
     * Reads the system "status_bar_height" dimension; it returns 0 below API 19 or when the
     * resource is not found (id 0).
     */
    private int getStatueBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (Build.VERSION.SDK_INT >= 19) {
            if (resourceId > 0) {
                return (int) getResources().getDimension(resourceId);
            }
        }
        return 0;
    }

    /**
     * Glide target for the floating menu cover. On failure it receives the error drawable
     * (home_icon08_icon) and shows that instead. It casts the host to MainActivity, so it assumes
     * that activity.
     */
    private final SimpleTarget<Bitmap> albumArtFabBitmap = new SimpleTarget<Bitmap>() {
        @Override
        public void onLoadFailed(Drawable drawable) {
            super.onLoadFailed(drawable);
            if (getActivity() != null && ((MainActivity) getActivity()).floatingMenu != null) {
                ((MainActivity) getActivity()).floatingMenu.setMusicCover(drawable);
            }
        }

        @Override
        public void onResourceReady(Bitmap res, Transition<? super Bitmap> transition) {
            if (getActivity() != null && ((MainActivity) getActivity()).floatingMenu != null) {
                ((MainActivity) getActivity()).floatingMenu.setMusicCover(res);
            }
        }
    };

    /**
     * Depends on initView having set mViewPager and mToolbar. Tab names are loaded before the
     * adapter is built because getItemCount and the tab labels read them. The saved page is
     * restored last, once the adapter exists.
     */
    private void initData(){
        tabNames = getActivity().getResources().getStringArray(R.array.front_tab_names);
        initViewPager();
        mViewPager.setOnClickListener(mViewPagerOnClick);
        if (mToolbar != null) initToolbar();
        ((BaseActivity)getActivity()).addMetaListener(this);
        initShowFragment();
    }

    private void initReceiver() {
        // Guards against registering a second receiver if the view is created again.
        if (mReceivers != null) return;
        mReceivers = new Receivers();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.music.library.action.CREATE_LYRICS_WINDOW");
        filter.addAction("com.example.timber.close_notification.exit7");
        // Registered once on the first view creation and unregistered only in onDestroy.
        getActivity().registerReceiver(mReceivers,filter);
    }

    private void initShowFragment() {
        // Defaults to page 1 (tracks) when nothing was saved; false jumps without a smooth-scroll
        // animation.
        int current = (int) PreferenceStore.getPreference(getActivity(),"show_fragment",1);
        mViewPager.setCurrentItem(current,false);
    }

    private void initToolbar() {
        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
        mActionBar = ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setHomeAsUpIndicator(updateIcon());
        mActionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void initView() {
        mViewPager = mView.findViewById(R.id.contentView);
        tabLayout = mView.findViewById(R.id.tabs);
        mSearchBg = mView.findViewById(R.id.search_bg);
        mSearch = mView.findViewById(R.id.search);
        mToolbar = mView.findViewById(R.id.toolbar);

        appBarLayout = mView.findViewById(R.id.appbar);

        // Rotating the search background 180 degrees mirrors it for right-to-left layouts.
        if (ActivityHelper2.isRtl()){
            mSearchBg.setRotation(180f);
        }else{
            mSearchBg.setRotation(0f);
        }
    }

    private void initViewPager() {
        mViewPager.setAdapter(new FragmentStateAdapter(FrontFragment.this) {

            @Override
            public Fragment createFragment(int position) {
                return getFragment(position);
            }

            @Override
            public int getItemCount() {
                // Returns 0 pages until the tab names are loaded, so no fragments are created
                // before that.
                return (tabNames == null)? 0 : tabNames.length;
            }
        });
        // attach() needs the adapter already set (TabLayoutMediator throws IllegalStateException
        // otherwise), so this must follow setAdapter.
        new TabLayoutMediator(tabLayout, mViewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                tab.setText(tabNames[position]);
            }
        }).attach();
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int currentPage) {
                super.onPageSelected(currentPage);
                FrontFragment.currentPage = currentPage;
                if (getActivity() == null) return;
                // "f" + position is FragmentStateAdapter's default tag for the child at that
                // position. If it is not found or is not a BaseFragment, the error is only logged
                // and the rest of the update still runs.
                try {
                    ((BaseFragment)getChildFragmentManager().findFragmentByTag("f" + currentPage)).show();
                } catch (java.lang.Throwable e) {
                    LogUtils.d("","异常##" + e.getMessage());
                }
                // Re-expands the floating menu if a previous action, such as opening search,
                // shrank it.
                if (getActivity() instanceof MainActivity){
                    if (((MainActivity) getActivity()).floatingMenu.getVisibility() != View.VISIBLE){
                        ((MainActivity)getActivity()).startBigAnim(((MainActivity) getActivity()).floatingMenu);
                    }
                }
                // The playlist page shows an add icon instead of the album art
                if (currentPage == 5) {
                    isAlbumArt = false;
                } else {
                    isAlbumArt = true;
                }
                if (isAlbumArt) {
                    if (getActivity() != null && ((MainActivity) getActivity()).floatingMenu != null) {
                        // Uses the application context, so the request is not tied to this
                        // fragment's lifecycle. The same icon serves as both placeholder and error
                        // image.
                        RequestBuilder<Bitmap> requestBuilder = Glide.with(AppContext.getContext()).asBitmap();
                        requestBuilder.load(IpodUtils.getAlbumArtUriOrFromFile(MusicPlayer.getAudioId(), MusicPlayer.getAlbumId()).toString());
                        requestBuilder.placeholder(R.drawable.home_icon08_icon).error(R.drawable.home_icon08_icon).dontAnimate().into(albumArtFabBitmap);
                    }
                } else {
                    if (getActivity() != null && ((MainActivity) getActivity()).floatingMenu != null) {
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).floatingMenu.setMenuIcon(getResources().getDrawable(R.drawable.ic_add_playlist), true);
                        }
                    }
                }
                // Saved so that initShowFragment reopens this page next time.
                PreferenceStore.putPreference(getActivity(),"show_fragment",currentPage);
            }
        });
    }

    private boolean isHasPermission() {
        if (FloatingWindowManager.getInstance().hasPermission(getActivity())){
            return true;
        }else{
            return false;
        }
    }

    private void setWidgetListener() {
        mSearch.setOnClickListener(mSearchOnClick);
    }

    /**
     * Returns a drawable id, not a color. The plain image is used only when all four click flags
     * are true; if any one is false, the dotted variant is shown.
     */
    private int updateIcon() {
        int color = MusicPlayerApp.getInstance().clickSlide && MusicPlayerApp.getInstance().clickHotApp
        && MusicPlayerApp.getInstance().clickWidget && MusicPlayerApp.getInstance().clickMarquee ?
                R.drawable.bg_home_top : R.drawable.bg_home_top_dot;
        return color;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Full mode selects the alternate layout; both layouts must contain the view ids that
        // initView looks up.
        isfull = MusicPlayerApp.getInstance().fullMode;
        if (isfull)
            mView = inflater.inflate(R.layout.fragment_full_front_content, null);
        else
            mView = inflater.inflate(R.layout.fragment_front_content, null);

        // Order matters: views are bound, the pager and toolbar are set up, then the receiver and
        // click listener are added.
        initView();
        initData();
        initReceiver();
        setWidgetListener();
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the call is wrapped and failures are only logged.
        try {
            if (getActivity() != null)
                getActivity().unregisterReceiver(mReceivers);
        }catch (Throwable e){
            LogUtils.d("","Error##" + e.getMessage());
        }

        // Uses the Fragmentation library's cached activity to remove the meta listener added in
        // initData.
        SupportActivity activity = _mActivity;
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).removeMetaListener(this);
        }
        fragments = null;
    }

    /**
     * Delivered only while resumed, because registration happens in onResume and is removed in
     * onPause.
     */
    @Subscribe
    public void onEvent(Tags event) {
        if (mActionBar!= null)
            mActionBar.setHomeAsUpIndicator(updateIcon());

    }

    @Override
    public void restartLoader() {

    }

    @Override
    public void onPlaylistChanged() {

    }

    /**
     * Shows the current track name in white; the title is left unchanged when no name is
     * available.
     */
    @Override
    public void onMetaChanged() {
        if (mToolbar != null && MusicPlayer.getTrackName() != null) {
            mToolbar.setTitle(MusicPlayer.getTrackName());
            mToolbar.setTitleTextColor(Color.WHITE);
        }
    }

    /**
     * One action refreshes the home indicator dot; the other resets the toolbar title to the app
     * name.
     */
    private class Receivers extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!(intent == null || intent.getAction() == null)){
                String action = intent.getAction();
                if (action.equals("com.example.music.library.action.CREATE_LYRICS_WINDOW")){
                    if (mActionBar != null)
                        mActionBar.setHomeAsUpIndicator(updateIcon());
                }else if (action.equals("com.example.timber.close_notification.exit7")){
                    LogUtils.d(getClass().getSimpleName(),"##这里接收close_notification广播");
                    if (mToolbar != null)
                        mToolbar.setTitle(AppContext.getString(podmusic.player.equalizer.bassbooster.R.string.app_name));
                }
            }
        }
    }

    /**
     * Unregistering here balances the registration in onResume; registering the same subscriber
     * twice would make EventBus throw.
     */
    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d(getClass().getSimpleName(),"#onResume#");
        EventBus.getDefault().register(this);
    }
}
