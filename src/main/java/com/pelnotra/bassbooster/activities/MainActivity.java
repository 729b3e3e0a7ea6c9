/*
 * Runs the player's main screen in one of two layouts, chosen by the app-wide fullMode flag.
 * onCreate applies the matching theme and content view, binds views, sets up ads and, in full
 * mode, the navigation drawer; it then checks storage permission, and once it is granted
 * loadEverything starts the music service, wires the buttons and shows FrontFragment. Playback
 * changes reach the screen through ActionReceiver broadcasts, EventBus events and onMetaChanged,
 * which refresh the play/pause drawable, marquee borders, track title, floating menu cover and
 * progress, and the queue list. Switching layouts goes through restartActivity, which sets
 * restarting so that onStop and onDestroy leave the static instance and the shared objects alone.
 * MessageHandler carries the delayed work: the promotion poll, the debounced play/pause toggle,
 * the delayed BehindFragment and message 10021, which grows the floating menu back.
 */
package com.pelnotra.bassbooster.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.fenvaro.marquee.MarqueeCache;
import com.fenvaro.marquee.MarqueeSetup;
import com.fenvaro.marquee.MarqueeSmallCircleView;
import com.fenvaro.marquee.MarqueeSweepGradientView;
import com.fenvaro.marquee.MarqueeUtils;
import com.fenvaro.musiclib.model.Music;
import com.fenvaro.musiclib.model.PreferenceUtils;
import com.fenvaro.musicwidgetlib.utils.WidgetUtils;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;
import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.MusicService;
import com.pelnotra.bassbooster.adapter.QueueAdapter;
import com.pelnotra.bassbooster.animation.AnimationFactory;
import com.pelnotra.bassbooster.boot.VolumeOverlay;
import com.pelnotra.bassbooster.g.FragmentCallback;
import com.pelnotra.bassbooster.h.PlaylistDbManager;
import com.pelnotra.bassbooster.dataloaders.AudioInfoLoader;
import com.pelnotra.bassbooster.dataloaders.PlaylistLoader;
import com.pelnotra.bassbooster.dataloaders.PlaylistSongLoader;
import com.pelnotra.bassbooster.dialogs.CreatePlaylistDialog;
import com.pelnotra.bassbooster.bean.Config;
import com.pelnotra.bassbooster.bean.Defaults;
import com.pelnotra.bassbooster.bean.Holder;
import com.pelnotra.bassbooster.bean.Settings2;
import com.pelnotra.bassbooster.bean.Tags;
import com.pelnotra.bassbooster.floatingbutton.FloatingMusicMenu;
import com.pelnotra.bassbooster.fragments.BackHandledFragment;
import com.pelnotra.bassbooster.fragments.BaseFragment;
import com.pelnotra.bassbooster.fragments.behind.AlbumArtFragment;
import com.pelnotra.bassbooster.fragments.behind.BehindFragment;
import com.pelnotra.bassbooster.fragments.equalizer.EqualizerFragment;
import com.pelnotra.bassbooster.fragments.front.FrontFragment;
import com.pelnotra.bassbooster.helpers.FragmentFactory;
import com.pelnotra.bassbooster.lastfm.LastfmClient;
import com.pelnotra.bassbooster.models.Playlist;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.permission.PermissionCallback;
import com.pelnotra.bassbooster.permission.PermissionUtils;
import com.pelnotra.bassbooster.utils.ActivityHelper2;
import com.pelnotra.bassbooster.utils.AdActionHelper;
import com.pelnotra.bassbooster.utils.AppContext;
import com.pelnotra.bassbooster.utils.FragmentNavigator;
import com.pelnotra.bassbooster.utils.IpodUtils;
import com.pelnotra.bassbooster.utils.MediaStoreCompat;
import com.pelnotra.bassbooster.utils.MiscUtils;
import com.pelnotra.bassbooster.utils.PreferenceStore;
import com.pelnotra.bassbooster.utils.ScreenUtils2;
import com.pelnotra.bassbooster.utils.ThreadPools;
import com.pelnotra.bassbooster.utils.ToastUtils;
import com.pelnotra.bassbooster.view.DragItemTouchHelper;
import com.pelnotra.bassbooster.view.IconBadgeDrawable;
import com.pelnotra.bassbooster.view.PlayPauseDrawable;
import com.pelnotra.bassbooster.view.recyclerview_fastscroll.views.RecyclerViewBugLayoutManager;
import com.umeng.analytics.MobclickAgent;

import app.equalizer.EqualizerManager;
import lib.core.common.utils.DensityUtils;
import app.media.Logger;
import floatwindow.permission.rom.FloatingWindowManager;
import lib.core.guide.app.update.UpdateHelper;
import app.view.LayoutUtils;

import androidx.core.view.MenuItemCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import net.fenvaro.android.xmlparser.GiftEntity;
import net.fenvaro.android.xmlparser.GiftLoadListener;
import net.fenvaro.android.xmlparser.PromotionHelper;
import net.fenvaro.android.xmlparser.RemoveAdsListener;
import net.fenvaro.android.xmlparser.ads.AdCloseListener;
import net.fenvaro.android.xmlparser.ads.AdsManager;
import net.fenvaro.android.xmlparser.gift.GiftWithGameActivity;
import net.fenvaro.android.xmlparser.promotion.PromotionUtils;
import net.fenvaro.android.xmlparser.widget.view.GiftBadgeActionView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseActivity implements FragmentCallback, GiftLoadListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Set true by showPlaylist and false by hidePlaylist. It is static, so it survives a
     * restartActivity relaunch. Back handling and the insets listener read it to decide whether to
     * hide the queue panel or re-adjust its bottom margin.
     */
    public static boolean isPlaylistVisible;
    /**
     * Pixel size of audioRootLayout in the half-screen layout. onWindowFocusChanged refreshes it
     * on every focus change, and updateMarquee fills it lazily while either dimension is still 0;
     * the half-screen marquee borders are sized from it.
     */
    public static int backgroundWidth;
    /**
     * onRequestPermissionsResult handles a result only when its request code equals this value;
     * results carrying any other code are left to the superclass.
     */
    public static int permissionRequestCode = 1;
    public static int backgroundHeight;
    private ActionReceiver actionReceiver;
    /**
     * Lets checkPermissionAndLoad hand the request to the system once when no rationale is due. On
     * later calls in that same state it shows showPermissionDialog instead of asking again.
     */
    private boolean firstPermissionRequest = true;
    /**
     * Created in onCreate before setupLayout, because showPromotion posts to it during layout
     * setup. onDestroy removes every callback and message queued on it.
     */
    MessageHandler messageHandler;
    private ImageView emptyListView;
    /**
     * Set in onCreate, and again in onResume when null. onStop and onDestroy clear it unless
     * restarting is set, so a layout switch does not wipe the reference the relaunched instance
     * relies on.
     */
    public static MainActivity instance;
    private boolean giftActivityOpened = false;
    boolean navBarHidden;
    /**
     * Forwarded as the playFlag extra by restartActivity when it is 0 or more. Backing out of a
     * BehindFragment resets it to -1, so later restarts no longer reopen that fragment.
     */
    public int pendingPlayFlag = -1;
    /**
     * Read from the launch intent in showFrontFragment. A value of 0 or more sets
     * showBehindOnResume, so onResume adds BehindFragment 200 ms later.
     */
    public int intentPlayFlag = -1;
    /**
     * Reported by fragments through showFragment. onBackPressedSupport asks it first whether it
     * consumed the back press before falling back to the drawer, the queue panel, the back stack
     * or exit.
     */
    public BackHandledFragment currentFragment;
    private RecyclerView playlistRecycler;
    private LinearLayout playlistLayout;
    private ImageView playlistShadow;
    private MaterialProgressBar loadingProgress;
    private TextView playlistTitle;
    private ImageView playlistBack;
    private QueueAdapter playlistAdapter;
    /**
     * The same list object is handed to QueueAdapter in setupPlaylistList, so PlaylistLoadTask
     * refills it in place and only has to call notifyDataSetChanged. It stays null in half mode.
     */
    private List<Song> playlistItems;
    private boolean drawerOpen = false;
    /**
     * Gate for the self-reposting promotionRunnable. showPromotion and onResume set it; onPause
     * clears it in half mode only.
     */
    private boolean promotionPolling = false;
    /**
     * Refreshes the promotion icon, then schedules itself again 10000 ms later while
     * promotionPolling is true. When onPause clears the flag, the chain still runs one more time
     * and then stops.
     */
    private Runnable promotionRunnable = new Runnable() {
        @Override
        public void run() {
            PromotionHelper.showPromotionIcon(MainActivity.this, MainActivity.this.promotionLayout, MainActivity.this.promotionIcon, MainActivity.this.promotionText);
            if (MainActivity.this.promotionPolling && MainActivity.this.messageHandler != null) {
                MainActivity.this.messageHandler.postDelayed(MainActivity.this.promotionRunnable, 10000L);
            }

        }
    };
    /**
     * Cleared on the first focus gain, so UpdateHelper.onFirstWindowFocus runs once per activity
     * instance.
     */
    private boolean firstFocus = true;
    /**
     * Mirrors a drag in the queue list into both the adapter and the player queue. The song is
     * removed at oldPosition and reinserted at newPosition: moving 1 to 4 shifts the former items
     * 2 to 4 up by one and lands the song at 4. MusicPlayer.moveQueueItem then applies the same
     * move, keeping list rows and queue positions aligned.
     */
    DragItemTouchHelper.OnItemMovedListener dragListener = (oldPosition, newPosition) -> {
        Song item = MainActivity.this.playlistAdapter.getSong(oldPosition);
        MainActivity.this.playlistAdapter.removeSong(oldPosition);
        MainActivity.this.playlistAdapter.addSong(newPosition, item);
        MainActivity.this.playlistAdapter.notifyDataSetChanged();
        // Runs after the adapter update with the same two indexes, so if either side rejects the
        // move the list and the queue no longer match.
        MusicPlayer.moveQueueItem(oldPosition, newPosition);
    };
    public ViewAnimator viewFlipper;
    private TextView appsBadgeView;
    private MarqueeSmallCircleView smallCircleMarquee;
    private GiftBadgeActionView giftBadge;
    /**
     * Set the first time refreshPlayState sees playback running, so its audio-activity check runs
     * at most once per activity instance.
     */
    private boolean musicStarted;
    /**
     * Set by restartActivity. onStop and onDestroy read it to skip clearing instance and releasing
     * shared objects; onDestroy resets it to false.
     */
    private boolean restarting;
    /**
     * Dispatches drawer item taps by menu id. Every path returns true, unknown ids included, which
     * tells NavigationView to treat the tap as handled.
     */
    private final NavigationView.OnNavigationItemSelectedListener navigationListener = new NavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {
            switch(menuItem.getItemId()) {
                case podmusic.player.equalizer.bassbooster.R.id.nav_apps:
                    // First tap on the apps entry: swaps the badged icon for the plain one,
                    // records the tap app-wide and posts a Tags event on the default EventBus.
                    // Later taps skip this and only open the gift screen.
                    if (!MusicPlayerApp.getInstance().clickHotApp) {
                        if (MainActivity.this.appsMenuItem != null) {
                            MainActivity.this.appsMenuItem.setIcon(podmusic.player.equalizer.bassbooster.R.drawable.side_icon08);
                        }

                        MusicPlayerApp.getInstance().setHotAppClickEnabled(true);
                        EventBus.getDefault().post(new Tags());
                    }

                    // Recorded before the gift screen starts; the entry also closes the drawer
                    // right after launching it.
                    MainActivity.this.giftActivityOpened = true;
                    MainActivity.this.startActivity(new Intent(MainActivity.this, GiftWithGameActivity.class));
                    MainActivity.this.drawerLayout.closeDrawers();
                    break;
                case podmusic.player.equalizer.bassbooster.R.id.nav_car_mode:
                    // The drive-mode screen is started only from the AdActionHelper callback, so
                    // it opens once that helper reports it has finished.
                    AdActionHelper.runAfterAd(new AdActionHelper.AdCallback() {
                        @Override
                        public void onFinished() {
                            MainActivity.this.startActivity(new Intent(MainActivity.this, DriveModeActivity.class));
                        }
                    });
                    break;
                case podmusic.player.equalizer.bassbooster.R.id.nav_eq:
                    // showInterstitial returning false means no ad was shown, so the screen opens
                    // at once; when it returns true, the screen opens from onAdClosed. The
                    // settings, widget and window-mode entries use the same pattern.
                    if (!AdsManager.getInstance().showInterstitial(new AdCloseListener() {
                        @Override
                        public void onAdClosed() {
                            MainActivity.this.startActivity(new Intent(MainActivity.this, EQActivity.class));
                        }
                    })) {
                        MainActivity.this.startActivity(new Intent(MainActivity.this, EQActivity.class));
                    }
                    break;
                case podmusic.player.equalizer.bassbooster.R.id.nav_marquee:
                    // Marks the marquee entry as seen in the same way as the apps entry. The
                    // marquee settings open only when the app is in full mode; in half mode the
                    // tap only clears the badge.
                    final boolean isFullMode = MusicPlayerApp.getInstance().fullMode;

                    if (!MusicPlayerApp.getInstance().clickMarquee) {
                        if (MainActivity.this.marqueeMenuItem != null) {
                            MainActivity.this.marqueeMenuItem.setIcon(podmusic.player.equalizer.bassbooster.R.drawable.sidebar_ic_marquee);
                        }

                        MusicPlayerApp.getInstance().setMarqueeClickEnabled(true);
                        EventBus.getDefault().post(new Tags());
                    }

                    if (isFullMode) {
                        FragmentNavigator.openMarqueeSettings(MainActivity.this);
                    }
                    break;
                case podmusic.player.equalizer.bassbooster.R.id.nav_rate:
                    // Any throwable from the rate dialog is logged and dropped, so the drawer
                    // handler still returns true.
                    try {
                        PromotionUtils.showRateDialog(MainActivity.this);
                    } catch (Throwable e) {
                        Logger.debug("MainActivity", "nav_rate异常##" + e.getMessage());
                    }
                    break;
                case podmusic.player.equalizer.bassbooster.R.id.nav_remove_ads:
                    MainActivity.this.removeAds();
                    break;
                case podmusic.player.equalizer.bassbooster.R.id.nav_settings:
                    if (!AdsManager.getInstance().showInterstitial(new AdCloseListener() {
                        @Override
                        public void onAdClosed() {
                            MainActivity.this.startActivity(new Intent(MainActivity.this, SettingActivity.class));
                        }
                    })) {
                        MainActivity.this.startActivity(new Intent(MainActivity.this, SettingActivity.class));
                    }
                    break;
                case podmusic.player.equalizer.bassbooster.R.id.nav_widget:
                    if (!MusicPlayerApp.getInstance().clickWidget) {
                        if (MainActivity.this.widgetMenuItem != null) {
                            MainActivity.this.widgetMenuItem.setIcon(podmusic.player.equalizer.bassbooster.R.drawable.side_icon09);
                        }

                        MusicPlayerApp.getInstance().setWidgetClickEnabled(true);
                        EventBus.getDefault().post(new Tags());
                    }

                    if (!AdsManager.getInstance().showInterstitial(new AdCloseListener() {
                        @Override
                        public void onAdClosed() {
                            WidgetUtils.showAddWidgetDialog(MainActivity.this, podmusic.player.equalizer.bassbooster.R.color.colorPrimary);
                        }
                    })) {
                        WidgetUtils.showAddWidgetDialog(MainActivity.this, podmusic.player.equalizer.bassbooster.R.color.colorPrimary);
                    }
                    break;
                case podmusic.player.equalizer.bassbooster.R.id.nav_window_mode:
                    // fullMode is stored as false before restartActivity in both branches, so the
                    // relaunched instance's setupLayout inflates activity_main and skips the
                    // drawer.
                    if (!AdsManager.getInstance().showInterstitial(new AdCloseListener() {
                        @Override
                        public void onAdClosed() {
                            MusicPlayerApp.getInstance().setFullMode(false);
                            MainActivity.this.restartActivity(false);
                        }
                    })) {
                        MusicPlayerApp.getInstance().setFullMode(false);
                        MainActivity.this.restartActivity(false);
                    }
                    break;
                default:
                    break;
            }

            return true;
        }
    };
    private FrameLayout adContainer;
    private RelativeLayout audioRootLayout;
    private MarqueeSweepGradientView amAudioMarquee;
    private MarqueeSweepGradientView amEqMarquee;
    public FloatingMusicMenu floatingMenu;
    public View floatingMenuClickView;
    private ImageView controlBackground;
    private ImageView playButtonImage;
    private boolean showBehindOnResume;
    private FloatingActionButton playPauseButton;
    private PlayPauseDrawable playButtonDrawable;
    private ImageView nextButton;
    private ImageView previousButton;
    private ImageView upVolumeButton;
    private ImageView downVolumeButton;
    private AudioManager audioManager;
    private ImageView equalizerButton;
    private ImageView settingsButton;
    private FrameLayout mainFragmentContainer;
    private ImageView closeButton;
    private TextView titleView;
    private ImageView logoView;
    private MarqueeSweepGradientView afMarqueeView;
    private ImageView fullScreenButton;
    private RelativeLayout visualizerLayout;
    private boolean playlistsAdded;
    private boolean everythingLoaded;
    private EqualizerFragment equalizerFragment;
    private ImageView playlistButton;
    private AdView adView;
    private com.google.android.gms.ads.reward.RewardedVideoAd adController;
    private ImageView loopModeButton;
    private ImageView forwardModeButton;
    private ImageView equalizerImageButton;
    private TextView promotionText;
    private TextView slidePromotionText;
    private View promotionLayout;
    private View slidePromotionLayout;
    private ImageView promotionIcon;
    private ImageView slidePromotionIcon;

    /**
     * The banner goes into adLayout only when ads have not been removed. The interstitial is
     * loaded in either case, and MobileAds initialisation and muting sit inside a catch-all, so a
     * failure there only logs.
     */
    private void setupAds() {
        if (!PromotionHelper.isAdsRemoved(this)) {
            FrameLayout adLayout = (FrameLayout)this.findViewById(podmusic.player.equalizer.bassbooster.R.id.adLayout);
            boolean isFullMode = MusicPlayerApp.getInstance().fullMode;
            this.adContainer = adLayout;
            this.adContainer.setVisibility(View.VISIBLE);
            this.adView = AdsManager.getInstance().loadBanner(this, this.adContainer);
        }

        // Loaded up front so the showInterstitial calls in the drawer and button listeners can
        // have an ad ready; the arguments are passed as they stand.
        AdsManager.getInstance().loadInterstitial(this, 4, false);

        try {
            MobileAds.initialize(this);
            MobileAds.setAppMuted(true);
        } catch (Throwable e) {
            Logger.debug("", "Error##" + e.getMessage());
        }

    }
    private androidx.legacy.app.ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;
    private MenuItem marqueeMenuItem;
    private MenuItem appsMenuItem;
    private MenuItem widgetMenuItem;
    private MenuItem slideMenuItem;
    private CheckBox floatingCheckBox;
    private DrawerLayout drawerLayout;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Relies on super having already inflated a menu that contains ml_menu_gift; its action
        // view is kept as giftBadge so onResume can refresh it.
        super.onCreateOptionsMenu(menu);
        MenuItem item = menu.findItem(podmusic.player.equalizer.bassbooster.R.id.ml_menu_gift);
        this.giftBadge = (GiftBadgeActionView) MenuItemCompat.getActionView(item);
        return true;
    }

    @Override
    public boolean onGiftsLoaded(ArrayList<GiftEntity> gifts) {
        if(gifts != null && gifts.size() != 0) {
            PromotionHelper.setGifts(gifts);
            PromotionHelper.refreshGifts(this);
            return true;
        }

        this.invalidateOptionsMenu();
        return true;
    }

    /**
     * Called only in full mode, from setupLayout after bindViews has found drawerLayout. It looks
     * up the four drawer entries and gives each one the plain icon if its click flag is set, or an
     * animated IconBadgeDrawable otherwise. It then wires the floating-window checkbox and builds
     * the drawer toggle.
     */
    private void setupNavigation() {
        this.navigationView = (NavigationView)this.findViewById(podmusic.player.equalizer.bassbooster.R.id.nav_view);
        // A null tint list stops NavigationView from recolouring item icons, so the badge
        // drawables keep their own colours.
        this.navigationView.setItemIconTintList((ColorStateList)null);
        // The first child of NavigationView is its menu list; its scrollbar is hidden when that
        // child exists.
        NavigationMenuView nmv = (NavigationMenuView)this.navigationView.getChildAt(0);
        if(nmv != null) {
            nmv.setVerticalScrollBarEnabled(false);
        }

        this.slideMenuItem = this.navigationView.getMenu().findItem(podmusic.player.equalizer.bassbooster.R.id.am_nav_slide);
        this.appsMenuItem = this.navigationView.getMenu().findItem(podmusic.player.equalizer.bassbooster.R.id.nav_apps);
        this.widgetMenuItem = this.navigationView.getMenu().findItem(podmusic.player.equalizer.bassbooster.R.id.nav_widget);
        this.marqueeMenuItem = this.navigationView.getMenu().findItem(podmusic.player.equalizer.bassbooster.R.id.nav_marquee);
        // Badge text view inside the apps entry's action view; it shows the gift count when the
        // drawer opens and in onResume.
        this.appsBadgeView = (TextView)this.appsMenuItem.getActionView().findViewById(podmusic.player.equalizer.bassbooster.R.id.tv_badge);
        // The apps entry is visible only while promotions are enabled.
        if(PromotionUtils.isPromotionEnabled(this)) {
            this.appsMenuItem.setVisible(true);
        } else {
            this.appsMenuItem.setVisible(false);
        }

        if(MusicPlayerApp.getInstance().clickHotApp) {
            this.appsMenuItem.setIcon(podmusic.player.equalizer.bassbooster.R.drawable.side_icon08);
        } else {
            // Badge settings of gravity 51, padding 4 and offsets 0 and -10 are repeated for every
            // badged drawer icon here and in ActionReceiver, so they must be changed together to
            // keep the badges consistent.
            IconBadgeDrawable slideIdb = IconBadgeDrawable.create(this, this.getResources().getDrawable(podmusic.player.equalizer.bassbooster.R.drawable.side_icon08));
            slideIdb.setGravity(51);
            slideIdb.setPadding(4);
            slideIdb.setOffsetX(0);
            slideIdb.setOffsetY(-10);
            slideIdb.setAnimated(true);
            this.appsMenuItem.setIcon(slideIdb);
        }

        if(MusicPlayerApp.getInstance().clickWidget) {
            this.widgetMenuItem.setIcon(podmusic.player.equalizer.bassbooster.R.drawable.side_icon09);
        } else {
            IconBadgeDrawable slideIdb = IconBadgeDrawable.create(this, this.getResources().getDrawable(podmusic.player.equalizer.bassbooster.R.drawable.side_icon09));
            slideIdb.setGravity(51);
            slideIdb.setPadding(4);
            slideIdb.setOffsetX(0);
            slideIdb.setOffsetY(-10);
            slideIdb.setAnimated(true);
            this.widgetMenuItem.setIcon(slideIdb);
        }

        if(MusicPlayerApp.getInstance().clickMarquee) {
            this.marqueeMenuItem.setIcon(podmusic.player.equalizer.bassbooster.R.drawable.sidebar_ic_marquee);
        } else {
            IconBadgeDrawable slideIdb = IconBadgeDrawable.create(this, this.getResources().getDrawable(podmusic.player.equalizer.bassbooster.R.drawable.sidebar_ic_marquee));
            slideIdb.setGravity(51);
            slideIdb.setPadding(4);
            slideIdb.setOffsetX(0);
            slideIdb.setOffsetY(-10);
            slideIdb.setAnimated(true);
            this.marqueeMenuItem.setIcon(slideIdb);
        }

        // The small marquee preview inside the marquee entry; it is initialised at the end of this
        // method and again when result 1022 arrives.
        this.smallCircleMarquee = (MarqueeSmallCircleView)this.navigationView.getMenu().findItem(podmusic.player.equalizer.bassbooster.R.id.nav_marquee).getActionView().findViewById(podmusic.player.equalizer.bassbooster.R.id.marqueeSmallCircleView);
        this.floatingCheckBox = (CheckBox)this.slideMenuItem.getActionView().findViewById(podmusic.player.equalizer.bassbooster.R.id.am_cb_slide);
        // The listener is attached before the setChecked calls below, so any call that changes the
        // box state already runs onCheckedChanged.
        this.floatingCheckBox.setOnCheckedChangeListener(this);

        // If the header fails to inflate, the method returns early, and the item listener, drawer
        // toggle, remove-ads visibility, checkbox sync and slide icon are never set.
        try {
            this.navigationView.inflateHeaderView(podmusic.player.equalizer.bassbooster.R.layout.nav_header);
        } catch (Throwable e) {
            Logger.debug("", "Error##" + e.getMessage());
            return;
        }

        this.navigationView.setNavigationItemSelectedListener(this.navigationListener);
        this.setupNavHeader();
        // The toggle passes 0 for both accessibility strings; its callbacks keep drawerOpen in
        // step for onBackPressedSupport.
        this.drawerToggle = new androidx.legacy.app.ActionBarDrawerToggle(this, this.drawerLayout, podmusic.player.equalizer.bassbooster.R.drawable.home_slide_top_menu_selector, 0, 0) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // In full mode each drawer opening refreshes the promotion row in the header.
                if(MusicPlayerApp.getInstance().fullMode) {
                    PromotionHelper.showSlidePromotionIcon(MainActivity.this, MainActivity.this.slidePromotionLayout, MainActivity.this.slidePromotionIcon, MainActivity.this.slidePromotionText);
                }

                MainActivity.this.drawerOpen = true;
                // Re-syncs the checkbox with the open_floating preference and the live
                // floating-window state; a state change here fires onCheckedChanged and its
                // broadcast.
                if(MainActivity.this.floatingCheckBox != null) {
                    if((Boolean) PreferenceUtils.getPreference(MainActivity.this, "open_floating", Boolean.FALSE) && FloatingWindowManager.getInstance().isFloatingShown(MainActivity.this)) {
                        MainActivity.this.floatingCheckBox.setChecked(true);
                    } else {
                        MainActivity.this.floatingCheckBox.setChecked(false);
                    }
                }

                // Shows the gift count on the apps badge, e.g. 3 gifts shows "3"; a count of 0
                // hides the badge.
                if(PromotionHelper.getGiftCount() > 0) {
                    MainActivity.this.appsBadgeView.setText("" + PromotionHelper.getGiftCount());
                    MainActivity.this.appsBadgeView.setVisibility(View.VISIBLE);
                } else {
                    MainActivity.this.appsBadgeView.setVisibility(View.GONE);
                }

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                MainActivity.this.drawerOpen = false;
            }
        };
        // Registers the toggle as the drawer's only listener, so drawerOpen depends on it.
        this.drawerLayout.setDrawerListener(this.drawerToggle);
        // Hides the remove-ads entry when PromotionHelper reports ads already removed; hideAds
        // does the same after a successful removal.
        if(PromotionHelper.isAdsRemoved(this)) {
            Logger.debug("remove", "true");
            this.navigationView.getMenu().findItem(podmusic.player.equalizer.bassbooster.R.id.nav_remove_ads).setVisible(false);
        }

        // With the box unchecked, setChecked(true) fires onCheckedChanged, which stores the
        // preference again and broadcasts the create action. setChecked(false) on an unchecked box
        // changes nothing and fires nothing.
        if((Boolean) PreferenceUtils.getPreference(this, "open_floating", Boolean.FALSE) && FloatingWindowManager.getInstance().isFloatingShown(this)) {
            this.floatingCheckBox.setChecked(true);
        } else {
            this.floatingCheckBox.setChecked(false);
        }

        // The slide entry gets the plain icon while the floating window is shown and the badged
        // one otherwise; ActionReceiver applies the same rule on CREATE_LYRICS_WINDOW.
        if(FloatingWindowManager.getInstance().isFloatingShown(this)) {
            this.slideMenuItem.setIcon(podmusic.player.equalizer.bassbooster.R.drawable.side_icon10);
        } else {
            IconBadgeDrawable slideIdb = IconBadgeDrawable.create(this, this.getResources().getDrawable(podmusic.player.equalizer.bassbooster.R.drawable.side_icon10));
            slideIdb.setGravity(51);
            slideIdb.setPadding(4);
            slideIdb.setOffsetX(0);
            slideIdb.setOffsetY(-10);
            slideIdb.setAnimated(true);
            this.slideMenuItem.setIcon(slideIdb);
        }

        MarqueeUtils.initSmallCircle(this, this.smallCircleMarquee);
    }

    /**
     * On API 29 and above, copies the system MediaStore playlists into the app's
     * PlaylistDbManager. Each song id is kept only if it still exists in MediaStore.Audio.Media. A
     * playlist named "Favorites" has its surviving songs added to the app's own Favorites list;
     * every other playlist becomes a new Playlist row. It runs on a pool thread from
     * loadPlaylistsAsync, so it touches no views and reports completion with the playlist_added
     * broadcast.
     */
    private void addMediaStorePlaylists() {
        if(Build.VERSION.SDK_INT >= 29) {
            // Once isAddPlaylist is true, every later call returns here, so the copy happens once
            // per install unless the preference is cleared.
            boolean result = (Boolean)PreferenceStore.getPreference(MusicPlayerApp.getInstance(), "isAddPlaylist", Boolean.FALSE);
            Logger.info("走了这里...");
            if(result) {
                return;
            }

            // With no system playlists the method returns before setting isAddPlaylist, so the
            // import is tried again by a later instance.
            List<Playlist> systemPlaylists = PlaylistLoader.getPlaylistsWithCounts(this);
            if(systemPlaylists == null || systemPlaylists.size() == 0) {
                return;
            }

            // Created lazily here as well as in setupLayout, because this runs on a pool thread
            // that may start before or after setupLayout's check.
            if(MusicPlayerApp.getInstance().effectConfig == null) {
                MusicPlayerApp.getInstance().effectConfig = new PlaylistDbManager(MusicPlayerApp.getInstance());
            }

            StringBuilder sb = new StringBuilder();
            Logger.info("这里之前总长度为：" + systemPlaylists.size());
            // Only _id is projected because the query below just tests whether each song row still
            // exists.
            String[] projection = new String[]{"_id"};

            for(int i = 0; i < systemPlaylists.size(); ++i) {
                // Playlists with an id of 0 or less, or with a null name, are skipped entirely.
                if(((Playlist)systemPlaylists.get(i)).getId() > 0L && ((Playlist)systemPlaylists.get(i)).getName() != null) {
                    List<Long> songIds = PlaylistLoader.getSongIds(this, ((Playlist)systemPlaylists.get(i)).getId());
                    boolean isFav = ((Playlist)systemPlaylists.get(i)).getName().equals("Favorites");
                    // The builder is reused across playlists, so it must be emptied before
                    // collecting each playlist's ids.
                    sb.setLength(0);
                    // Null and empty id lists both give a size of 0; such a playlist is still
                    // copied, with an empty id string and a count of 0.
                    int songsSize = songIds == null ? 0 : songIds.size();
                    int songsCount = 0;
                    if(songIds != null && songsSize != 0) {
                        for(int j = 0; j < songsSize; ++j) {
                            Cursor cursor = null;

                            try {
                                // One query per song id. For ids [5, 9, 12] where 9 no longer
                                // exists, this leaves "5,12," in the builder and songsCount at 2.
                                // A failed query is logged and counts as missing.
                                cursor = MusicPlayerApp.getInstance().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, "_id = ?", new String[]{String.valueOf(songIds.get(j))}, (String)null);
                                if(cursor != null && cursor.getCount() > 0) {
                                    ++songsCount;
                                    sb.append(songIds.get(j) + ",");
                                }
                            } catch (Throwable e) {
                                Logger.debug("", "Error##" + e.getMessage());
                            } finally {
                                if(cursor != null) {
                                    cursor.close();
                                }
                            }
                        }
                    } else {
                        sb.append("");
                    }

                    // The name match is exact and case-sensitive, so only a playlist named exactly
                    // "Favorites" is merged rather than copied.
                    if(isFav) {
                        try {
                            // A negative id means the app has no Favorites list; then nothing is
                            // merged for this playlist.
                            long playlistId = MusicPlayerApp.getInstance().effectConfig.getPlaylistIdByName("Favorites");
                            if(playlistId >= 0L) {
                                // split drops the trailing empty string, so "5,12," gives two
                                // entries that fill the two slots sized by songsCount. An empty
                                // builder gives a single empty entry, which is skipped, leaving a
                                // zero-length array.
                                String[] songIdsStrArr = sb.toString().split(",");
                                long[] longSongIds = new long[songsCount];

                                for(int k = 0; k < songIdsStrArr.length; ++k) {
                                    if(!songIdsStrArr[k].equals("")) {
                                        longSongIds[k] = Long.parseLong(songIdsStrArr[k]);
                                    }
                                }

                                MusicPlayerApp.getInstance().effectConfig.addSongsToPlaylist(playlistId, longSongIds);
                            }
                        } catch (Exception e) {
                            Logger.debug("", "Error##" + e.getMessage());
                        }
                    } else {
                        // Keeps the system playlist id and name.
                        Playlist playlist = new Playlist();
                        playlist.setId(((Playlist)systemPlaylists.get(i)).getId());
                        // The count is the number of surviving songs, not the system playlist's
                        // size. The id string keeps its trailing comma, e.g. "5,12,".
                        playlist.setSongCount(songsCount);
                        playlist.setAllMusicIds(sb.toString());
                        playlist.setName(((Playlist)systemPlaylists.get(i)).getName());
                        MusicPlayerApp.getInstance().effectConfig.addPlaylist(playlist);
                    }
                }
            }

            Logger.info("数据库添加完成...这里通知播放列表更新");
            // Set after the loop, since per-song and Favorites failures are caught inside it. An
            // exception from a call outside those catches reaches loadPlaylistsAsync instead, and
            // the preference stays unset.
            PreferenceStore.putPreference(MusicPlayerApp.getInstance(), "isAddPlaylist", Boolean.TRUE);
            // Sent after the preference is stored, so a receiver that reloads playlists sees the
            // finished import.
            this.sendBroadcast(new Intent("playlist_added"));
        }

    }

    /**
     * Called from loadEverything. It creates playButtonDrawable, which refreshPlayState and
     * onMetaChanged use later, starts the background playlist import, and in full mode wires the
     * queue list.
     */
    private void initPlayback() {
        this.playButtonDrawable = new PlayPauseDrawable();
        // Runs on the shared pool, so the import overlaps the rest of startup instead of blocking
        // it.
        this.loadPlaylistsAsync();
        this.audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
        if(this.audioManager != null) {
            this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }

        // The queue RecyclerView and its buttons exist only in the full-screen layout, so the list
        // is wired only in that mode.
        if(MusicPlayerApp.getInstance().fullMode) {
            this.setupPlaylistList();
        }

    }

    /**
     * Shows FrontFragment in main_fragment. When the app-wide playing flag is set, as
     * restartActivity does, it first pops the framework FragmentManager's back stack once per
     * entry; that manager is separate from the support manager used for the transaction below. The
     * replace uses commitAllowingStateLoss, so it still goes through after state has been saved. A
     * playFlag extra of 0 or more then schedules BehindFragment for onResume.
     */
    private void showFrontFragment() {
        if(MusicPlayerApp.getInstance().playing) {
            try {
                Logger.debug("Fragment", "##走了");
                FragmentManager fm = this.getFragmentManager();
                int backStackCount = fm.getBackStackEntryCount();

                // The count is read once and one pop is queued per entry, e.g. 2 entries queue 2
                // pops.
                for(int i = 0; i < backStackCount; ++i) {
                    Logger.debug("Fragment", "##Fragment退出了");
                    fm.popBackStack();
                }
            } catch (Throwable e) {
                Logger.debug("", "Error##" + e.getMessage());
            }
        }

        try {
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            // replace removes whatever occupies main_fragment and tags the new fragment with
            // FrontFragment's simple name, the tag FragmentFactory is given as well.
            transaction.replace(podmusic.player.equalizer.bassbooster.R.id.main_fragment, FragmentFactory.createFragment(this.getSupportFragmentManager(), FrontFragment.class.getSimpleName(), null, 0), FrontFragment.class.getSimpleName());
            transaction.commitAllowingStateLoss();
        } catch (Throwable e) {
            Logger.debug("", "Error##" + e.getMessage());
            return;
        }

        // This only sets a flag; onResume does the actual fragment display after a 200 ms delay.
        if(this.getIntent() != null) {
            this.intentPlayFlag = this.getIntent().getIntExtra("playFlag", -1);
            if(this.intentPlayFlag >= 0) {
                Logger.debug(this.getClass().getSimpleName(), "##BehindFragmentFactory isClear");
                this.showBehindOnResume = true;
            }
        }

    }

    /**
     * Posted 100 ms after a play/pause tap. playPauseListener removes any pending copy first, so
     * quick repeated taps end in a single toggle.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Both state setters are called with true before MusicPlayer toggles playback;
            // refreshPlayState and onMetaChanged set the icon again afterwards with false.
            MainActivity.this.playButtonDrawable.setPlayState(true);
            MainActivity.this.playButtonDrawable.setPauseState(true);
            MusicPlayer.playOrPauseFromButton(MainActivity.this);
        }
    };
    /**
     * Used for every storage permission request made here; on grant it runs the full startup
     * through loadEverything.
     */
    final PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onGranted() {
            Logger.debug("#允许后#persition", "permissionReadstorageCallback");
            MainActivity.this.loadEverything();
        }
    };

    /**
     * Picks theme and layout from fullMode before any view lookup, so bindViews finds the views of
     * the layout actually inflated. Full mode also builds the drawer, goes full screen and listens
     * for window insets. Half mode starts the promotion poll when promotions are enabled.
     * PromotionHelper is set up first with the bundled list path and this activity as gift
     * listener.
     */
    private void setupLayout() {
        PromotionHelper.init(this, "/MediaAppList.xml");
        PromotionHelper.setGiftListener(this, this);
        boolean fullMode = MusicPlayerApp.getInstance().fullMode;
        if(fullMode) {
            // setTheme must come before setContentView so the inflated views use the chosen theme.
            this.setTheme(podmusic.player.equalizer.bassbooster.R.style.fulltheme);
            this.setContentView(podmusic.player.equalizer.bassbooster.R.layout.activity_fullscreen);
            this.bindViews();
            this.setupAds();
            this.setupNavigation();
            MusicPlayerApp.getInstance().setFullMode(fullMode);
            ActivityHelper2.setFullScreen(this, true);
            // Only full mode tracks the navigation bar, because only its queue panel needs its
            // bottom margin adjusted.
            this.setupInsetsListener(this);
        } else {
            this.setTheme(podmusic.player.equalizer.bassbooster.R.style.mytheme);
            this.setContentView(podmusic.player.equalizer.bassbooster.R.layout.activity_main);
            this.bindViews();
            this.setupAds();
            MusicPlayerApp.getInstance().setFullMode(fullMode);
            // showPromotion posts to messageHandler, which onCreate has already created at this
            // point.
            if(PromotionUtils.isPromotionEnabled(this)) {
                this.showPromotion();
            }
        }

        // Makes sure the playlist database exists before any API 29 code path reads effectConfig.
        if(Build.VERSION.SDK_INT >= 29 && MusicPlayerApp.getInstance().effectConfig == null) {
            MusicPlayerApp.getInstance().effectConfig = new PlaylistDbManager(MusicPlayerApp.getInstance());
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        if(PermissionUtils.hasStoragePermission(this)) {
            try {
                PromotionHelper.initAds(this);
            } catch (Exception e) {
                Logger.debug("测试", "--异常#MainActivity#initAd#" + e.getMessage());
            }
        }

    }

    /**
     * Looks up views from whichever layout setupLayout inflated. Views absent from that layout
     * come back null, which is why later code null-checks most of them. Full mode also binds the
     * full-screen marquee and the queue panel; half mode binds the two marquee borders and
     * audio_root_rl used for sizing. It ends by registering ActionReceiver, which onDestroy
     * unregisters.
     */
    private void bindViews() {
        this.playPauseButton = (FloatingActionButton)this.findViewById(podmusic.player.equalizer.bassbooster.R.id.playpausefloating);
        this.floatingMenu = (FloatingMusicMenu)this.findViewById(podmusic.player.equalizer.bassbooster.R.id.fmm);
        this.floatingMenuClickView = this.findViewById(podmusic.player.equalizer.bassbooster.R.id.fmm_onclick_view);
        this.controlBackground = (ImageView)this.findViewById(podmusic.player.equalizer.bassbooster.R.id.controlBg);
        this.playButtonImage = (ImageView)this.findViewById(podmusic.player.equalizer.bassbooster.R.id.playBtn);
        this.nextButton = (ImageView)this.findViewById(podmusic.player.equalizer.bassbooster.R.id.next);
        this.previousButton = (ImageView)this.findViewById(podmusic.player.equalizer.bassbooster.R.id.previous);
        this.upVolumeButton = (ImageView)this.findViewById(podmusic.player.equalizer.bassbooster.R.id.upVolume);
        this.downVolumeButton = (ImageView)this.findViewById(podmusic.player.equalizer.bassbooster.R.id.downVolume);
        this.equalizerButton = (ImageView)this.findViewById(podmusic.player.equalizer.bassbooster.R.id.eq_btn);
        RelativeLayout mainLayout = (RelativeLayout)this.findViewById(podmusic.player.equalizer.bassbooster.R.id.main_layout);
        RelativeLayout audioLayout = (RelativeLayout)this.findViewById(podmusic.player.equalizer.bassbooster.R.id.audio_layout);
        RelativeLayout equalizerLayout = (RelativeLayout)this.findViewById(podmusic.player.equalizer.bassbooster.R.id.equalizer_layout);
        this.viewFlipper = (ViewAnimator)this.findViewById(podmusic.player.equalizer.bassbooster.R.id.viewFlipper);
        this.closeButton = (ImageView)this.findViewById(podmusic.player.equalizer.bassbooster.R.id.close_btn);
        this.closeButton.setOnClickListener(this.closeListener);
        this.settingsButton = (ImageView)this.findViewById(podmusic.player.equalizer.bassbooster.R.id.settings_btn);
        this.titleView = (TextView)this.findViewById(podmusic.player.equalizer.bassbooster.R.id.title);
        this.logoView = (ImageView)this.findViewById(podmusic.player.equalizer.bassbooster.R.id.logo);
        this.fullScreenButton = (ImageView)this.findViewById(podmusic.player.equalizer.bassbooster.R.id.full_screen);
        this.drawerLayout = (DrawerLayout)this.findViewById(podmusic.player.equalizer.bassbooster.R.id.drawer_layout);
        ImageView fullBottom = (ImageView)this.findViewById(podmusic.player.equalizer.bassbooster.R.id.full_bottom);
        this.visualizerLayout = (RelativeLayout)this.findViewById(podmusic.player.equalizer.bassbooster.R.id.visualizer_layout);
        this.mainFragmentContainer = (FrameLayout)this.findViewById(podmusic.player.equalizer.bassbooster.R.id.main_fragment);
        this.playlistButton = (ImageView)this.findViewById(podmusic.player.equalizer.bassbooster.R.id.iv_playlist);
        this.loopModeButton = (ImageView)this.findViewById(podmusic.player.equalizer.bassbooster.R.id.iv_loopBackMode);
        this.forwardModeButton = (ImageView)this.findViewById(podmusic.player.equalizer.bassbooster.R.id.iv_forwardMode);
        this.equalizerImageButton = (ImageView)this.findViewById(podmusic.player.equalizer.bassbooster.R.id.iv_eq);
        // The two layouts carry different marquee views, so exactly one of afMarqueeView or the
        // amAudioMarquee/amEqMarquee pair is bound.
        if(MusicPlayerApp.getInstance().fullMode) {
            this.afMarqueeView = (MarqueeSweepGradientView)this.findViewById(podmusic.player.equalizer.bassbooster.R.id.af_marquee_view);
            this.bindPlaylistViews();
        } else {
            this.amAudioMarquee = (MarqueeSweepGradientView)this.findViewById(podmusic.player.equalizer.bassbooster.R.id.am_marquee_view_audio);
            this.amEqMarquee = (MarqueeSweepGradientView)this.findViewById(podmusic.player.equalizer.bassbooster.R.id.am_marquee_view_equalizer);
            this.audioRootLayout = (RelativeLayout)this.findViewById(podmusic.player.equalizer.bassbooster.R.id.audio_root_rl);
        }

        // Registered once per activity instance; both onDestroy branches unregister it.
        this.registerActionReceiver();
    }

    /**
     * Subscribes to the playback, mode, favourite, permission, floating-window and position
     * broadcasts; ActionReceiver dispatches each action string.
     */
    private void registerActionReceiver() {
        this.actionReceiver = new ActionReceiver();
        IntentFilter f = new IntentFilter();
        f.addAction("music.player.material.design.visualizer.action.list");
        f.addAction("music.player.material.design.visualizer.action.update");
        f.addAction("music.player.material.design.visualizer.action.update.play.pause.state");
        f.addAction("com.example.music.library.action.CANCEL_REQUEST_PERMISSION");
        f.addAction("com.example.music.library.action.CREATE_LYRICS_WINDOW");
        f.addAction("com.naman14.timber.metachanged777");
        f.addAction("com.naman14.timber.favorite");
        f.addAction("com.naman14.timber.change.mode");
        f.addAction("com.pelnotra.bassbooster.action.update.mode");
        f.addAction("com.naman14.timber.positionchanged");
        this.registerReceiver(this.actionReceiver, f);
    }

    /**
     * Runs once storage permission is available, from checkPermissionAndLoad, the permission
     * callback, onRequestPermissionsResult or onResume. everythingLoaded is set first, but only
     * onResume checks it. initPlayback must come before refreshPlayState, because it creates
     * playButtonDrawable, which refreshPlayState needs in order to draw the button.
     */
    private void loadEverything() {
        this.everythingLoaded = true;
        this.startMusicService();
        Logger.debug("", "##走了loadEverything");
        this.initPlayback();
        this.refreshPlayState();
        this.setListeners();
        this.showFrontFragment();
    }

    /**
     * Starts or sizes the marquee border after the next layout pass, since view sizes are 0 before
     * layout. In half mode the border rectangle is the background area grown by the stroke on each
     * side. With the marquee_width preference at 2 and dpToPx(0.5) coming to 1 px, a 1000x600
     * background becomes 1002x602, with 5 dp padding all round.
     */
    private void updateMarquee() {
        if(MusicPlayerApp.getInstance().fullMode) {
            if(this.afMarqueeView != null) {
                this.afMarqueeView.post(new Runnable() {
                    @Override
                    public void run() {
                        MarqueeUtils.startMarquee(MainActivity.this, MainActivity.this.afMarqueeView, MusicPlayer.isPlaying());
                    }
                });
            }
        } else if(this.amAudioMarquee != null && this.amEqMarquee != null) {
            this.amAudioMarquee.post(new Runnable() {
                @Override
                public void run() {
                    // Falls back to measuring audioRootLayout here when onWindowFocusChanged has
                    // not yet stored a size.
                    if((MainActivity.backgroundWidth == 0 || MainActivity.backgroundHeight == 0) && MainActivity.this.audioRootLayout != null) {
                        MainActivity.backgroundWidth = MainActivity.this.audioRootLayout.getWidth();
                        MainActivity.backgroundHeight = MainActivity.this.audioRootLayout.getHeight();
                        Logger.info("the background height=" + MainActivity.backgroundHeight + " width=" + MainActivity.backgroundWidth);
                    }

                    // View.post already runs on the main thread, so runOnUiThread executes this
                    // block immediately, inside the posted run.
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int padding = DensityUtils.dpToPx(MainActivity.this, 5.0F);
                            // Stroke width comes from the setting_preference store, 2 when unset;
                            // subtracting 1.5 gives the dp added on each side.
                            int borderStroke = MainActivity.this.getSharedPreferences("setting_preference", 0).getInt("marquee_width", 2);
                            int marqueeBorderStroke = DensityUtils.dpToPx(MainActivity.this, (float)borderStroke - 1.5F);
                            int width = MainActivity.backgroundWidth + marqueeBorderStroke * 2;
                            int height = MainActivity.backgroundHeight + marqueeBorderStroke * 2;
                            Logger.debug(this.getClass().getSimpleName(), "##go to onResume runOnUIThread");
                            MarqueeUtils.setMarqueeSize(new MarqueeSweepGradientView[]{MainActivity.this.amAudioMarquee, MainActivity.this.amEqMarquee}, width, height);
                            MarqueeUtils.setMarqueePadding(MainActivity.this, new MarqueeSweepGradientView[]{MainActivity.this.amAudioMarquee, MainActivity.this.amEqMarquee}, padding, padding, padding, padding, MusicPlayer.isPlaying());
                        }
                    });
                }
            });
        }

    }

    /**
     * Called from loadEverything and from the play/pause and meta-changed broadcasts. The first
     * time it sees MusicPlayer playing while AudioManager reports no active music and the service
     * exists, it releases the equaliser, calls gotoNext then prev on the service, and returns
     * without touching the button. Otherwise it redraws the play/pause button and, when
     * frontBackCount is positive, starts or stops the marquee to match.
     */
    private void refreshPlayState() {
        Logger.debug("", "##setWidget");
        boolean isPlaying = MusicPlayer.isPlaying();
        // musicStarted is set before the check, so the recovery below runs at most once per
        // instance even when it returns early.
        if(!this.musicStarted && isPlaying) {
            this.musicStarted = true;
            if(this.audioManager == null) {
                this.audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
            }

            if(this.audioManager != null && !this.audioManager.isMusicActive() && MusicService.instance != null) {
                Logger.debug("", "#ERROR#occu exception please gotoNext.");
                if(EqualizerManager.getInstance().getEqualizer() != null) {
                    EqualizerManager.getInstance().getEqualizer().releaseAll();
                }

                // gotoNext followed by prev steps forward and back again, ending on the same queue
                // position.
                MusicService.instance.gotoNext(true);
                MusicService.instance.prev(true);
                return;
            }
        }

        // Both are null until loadEverything has run, and the button exists only in layouts that
        // have it, so early broadcasts do nothing here.
        if(this.playPauseButton != null && this.playButtonDrawable != null) {
            // Colour value 0 has zero alpha, so the button's background tint is fully transparent
            // and only the drawable shows.
            this.playPauseButton.setBackgroundTintList(ColorStateList.valueOf(0));
            // -1 is opaque white as an ARGB int, and multiplying by white leaves the drawable's
            // colours unchanged.
            this.playButtonDrawable.setColorFilter(-1, PorterDuff.Mode.MULTIPLY);
            this.playPauseButton.setImageDrawable(this.playButtonDrawable);
            if(isPlaying) {
                this.playButtonDrawable.setPauseState(false);
                // The marquee is animated only when frontBackCount is positive.
                if(MusicPlayerApp.getInstance().frontBackCount > 0) {
                    this.setMarqueeRunning(true);
                }
            } else {
                this.playButtonDrawable.setPlayState(false);
                if(MusicPlayerApp.getInstance().frontBackCount > 0) {
                    this.setMarqueeRunning(false);
                }
            }
        }

    }

    /**
     * Attaches every button listener; each view is null-checked because either layout may lack it.
     * The same buttonTouchListener drives the pressed artwork of five controls. A catch-all keeps
     * a failure here from aborting loadEverything before showFrontFragment runs.
     */
    private void setListeners() {
        try {
            if(this.playPauseButton != null) {
                this.playPauseButton.setOnClickListener(this.playPauseListener);
                this.playPauseButton.setOnTouchListener(this.buttonTouchListener);
            }

            if(this.floatingMenuClickView != null) {
                // The floating-menu click view, the logo and the title share behindClickListener,
                // which branches on the view id.
                this.floatingMenuClickView.setOnClickListener(this.behindClickListener);
            }

            if(this.previousButton != null) {
                this.previousButton.setOnClickListener(this.previousListener);
                this.previousButton.setOnTouchListener(this.buttonTouchListener);
            }

            if(this.nextButton != null) {
                this.nextButton.setOnClickListener(this.nextListener);
                this.nextButton.setOnTouchListener(this.buttonTouchListener);
            }

            if(this.upVolumeButton != null) {
                this.upVolumeButton.setOnClickListener(this.volumeUpListener);
                this.upVolumeButton.setOnTouchListener(this.buttonTouchListener);
            }

            if(this.downVolumeButton != null) {
                this.downVolumeButton.setOnClickListener(this.volumeDownListener);
                this.downVolumeButton.setOnTouchListener(this.buttonTouchListener);
            }

            if(this.equalizerButton != null) {
                this.equalizerButton.setOnClickListener(this.openEqualizerListener);
            }

            if(this.settingsButton != null) {
                this.settingsButton.setOnClickListener(this.settingsListener);
            }

            if(this.closeButton != null) {
                // The close button already has closeListener from bindViews; the long press added
                // here exits playback through a broadcast instead.
                this.closeButton.setOnLongClickListener(this.closeLongClickListener);
            }

            if(this.logoView != null) {
                this.logoView.setOnClickListener(this.behindClickListener);
            }

            if(this.titleView != null) {
                this.titleView.setOnClickListener(this.behindClickListener);
            }

            if(this.fullScreenButton != null) {
                this.fullScreenButton.setOnClickListener(this.fullScreenListener);
            }

            // Repeat, shuffle, equaliser-screen and panel listeners exist only in the full-screen
            // layout.
            if(MusicPlayerApp.getInstance().fullMode) {
                if(this.visualizerLayout != null) {
                    this.visualizerLayout.setOnClickListener(this.visualizerClickListener);
                }

                if(this.mainFragmentContainer != null) {
                    this.mainFragmentContainer.setOnClickListener(this.frameClickListener);
                }

                if(this.loopModeButton != null) {
                    this.loopModeButton.setOnClickListener(this.loopModeListener);
                }

                if(this.forwardModeButton != null) {
                    this.forwardModeButton.setOnClickListener(this.shuffleModeListener);
                }

                if(this.equalizerImageButton != null) {
                    this.equalizerImageButton.setOnClickListener(this.equalizerActivityListener);
                }
            }
        } catch (Throwable e) {
            Logger.debug("", "Error##" + e.getMessage());
        }

    }

    /**
     * Binds the promotion row of the half-screen layout and starts the self-reposting
     * promotionRunnable; onResume restarts the poll after onPause has stopped it.
     */
    private void showPromotion() {
        this.promotionLayout = this.findViewById(podmusic.player.equalizer.bassbooster.R.id.promotion_play_icon_layout);
        this.promotionIcon = (ImageView)this.findViewById(podmusic.player.equalizer.bassbooster.R.id.promotion_play_icon_layout_icon);
        this.promotionText = (TextView)this.findViewById(podmusic.player.equalizer.bassbooster.R.id.promotion_play_icon_layout_app_info);
        // Set before posting, so the first run already reschedules itself.
        this.promotionPolling = true;
        if(this.messageHandler != null) {
            this.messageHandler.post(this.promotionRunnable);
        }

    }

    /**
     * Restyles the promotion row in the drawer header: 40 dp tall, a 20 dp square icon with a 20
     * dp left margin, and white 14 sp text with a 30 dp left margin. At density 3 the icon is 60
     * px square and the text margin is 90 px.
     */
    private void setupNavHeader() {
        LinearLayout headerLayout = (LinearLayout)this.navigationView.getHeaderView(0);
        this.slidePromotionLayout = headerLayout.findViewById(podmusic.player.equalizer.bassbooster.R.id.promotion_play_icon_layout);
        this.slidePromotionIcon = (ImageView)headerLayout.findViewById(podmusic.player.equalizer.bassbooster.R.id.promotion_play_icon_layout_icon);
        this.slidePromotionText = (TextView)headerLayout.findViewById(podmusic.player.equalizer.bassbooster.R.id.promotion_play_icon_layout_app_info);
        // Casts to RelativeLayout.LayoutParams, so the header layout must keep this row inside a
        // RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.slidePromotionLayout.getLayoutParams();
        layoutParams.height = AppContext.dp2px(40);
        this.slidePromotionLayout.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams)this.slidePromotionIcon.getLayoutParams();
        // Width and height are written straight into the icon's existing layout params; the margin
        // call below changes that same params object.
        this.slidePromotionIcon.getLayoutParams().width = (int)(this.getResources().getDisplayMetrics().density * 20.0F);
        this.slidePromotionIcon.getLayoutParams().height = (int)(this.getResources().getDisplayMetrics().density * 20.0F);
        iconLayoutParams.setMargins((int)(this.getResources().getDisplayMetrics().density * 20.0F), 0, 0, 0);
        // A single-argument setTextSize is read as sp.
        this.slidePromotionText.setTextSize(14.0F);
        this.slidePromotionText.setTextColor(-1);
        RelativeLayout.LayoutParams tvlayoutParams = (RelativeLayout.LayoutParams)this.slidePromotionText.getLayoutParams();
        tvlayoutParams.setMargins((int)(this.getResources().getDisplayMetrics().density * 30.0F), 0, 0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(Build.VERSION.SDK_INT >= 29) {
            MediaStoreCompat.clearPendingCallbacks(this);
        }

        // Removes every pending message and runnable first, so the promotion poll, the play
        // toggle, the delayed BehindFragment and message 10021 cannot run against a destroyed
        // activity.
        if(this.messageHandler != null) {
            this.messageHandler.removeCallbacksAndMessages((Object)null);
        }

        try {
            // The old instance's onDestroy can run after the new one's onCreate, so clearing
            // instance or effectConfig here would take them from the new screen.
            if(this.restarting) {
                Logger.info("##不走onDestroy");
                this.restarting = false;
                EventBus.getDefault().unregister(this);
                this.unregisterReceiver(this.actionReceiver);
            } else {
                // Unregistered before the rest of the teardown, so EventBus handlers stop being
                // called while views are released.
                EventBus.getDefault().unregister(this);
                if(this.adController != null) {
                    this.adController.destroy(this);
                }

                if(this.floatingMenu != null) {
                    this.floatingMenu.clearAnimation();
                }

                if(this.adView != null) {
                    this.adView.destroy();
                    this.adView = null;
                }

                if(this.adContainer != null) {
                    this.adContainer.removeAllViews();
                    this.adContainer = null;
                }

                PromotionHelper.release();
                this.unregisterReceiver(this.actionReceiver);
                Logger.info("走了destory");
                if(instance != null) {
                    instance = null;
                }

                // The playlist database is only created on API 29 and above, so it is only
                // released there.
                if(Build.VERSION.SDK_INT >= 29 && MusicPlayerApp.getInstance().effectConfig != null) {
                    MusicPlayerApp.getInstance().effectConfig.release();
                }
            }

            // Both caches are cleared even during a relaunch, so the new instance refills them.
            LastfmClient.clear();
            MarqueeCache.clear();
        } catch (Throwable e) {
            Logger.debug("", "Error##" + e.getMessage());
        }

    }

    /**
     * Runs on the shared thread pool. On API 29 and above, the synchronized check-and-set on
     * playlistsAdded lets only the first call on this instance run the MediaStore import. Below 29
     * it makes sure a playlist named by R.string.favorites exists instead. Any throwable is logged
     * and not rethrown.
     */
    private void loadPlaylistsAsync() {
        ThreadPools.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if(Build.VERSION.SDK_INT >= 29) {
                        boolean doImport;
                        // Locks on the activity so two pool threads cannot both read false before
                        // either writes true.
                        synchronized(MainActivity.this) {
                            doImport = !MainActivity.this.playlistsAdded;
                            MainActivity.this.playlistsAdded = true;
                        }
                        if(doImport) {
                            MainActivity.this.addMediaStorePlaylists();
                        }
                    } else {
                        // Passes the application context, so this background work holds no
                        // reference to the activity.
                        MusicPlayer.getOrCreatePlaylist(MainActivity.this.getApplicationContext(), MainActivity.this.getResources().getString(podmusic.player.equalizer.bassbooster.R.string.favorites));
                    }
                } catch (Throwable e) {
                    Logger.error("Error##" + e.getMessage());
                }

            }
        });
    }

    /**
     * Hands the rebuild to MusicLoadTask on the shared pool; that task posts
     * toggleFavorite(favChange) back to the UI thread when it is done.
     */
    public void updateFavoritesAsync(final boolean favChange) {
        ThreadPools.getExecutorService().execute(new MusicLoadTask(this, favChange));
    }

    /**
     * Refreshes everything tied to the current track: in full mode the repeat and shuffle icons
     * and the favourite icon, then the floating menu cover and progress, the play/pause icon, the
     * title-or-logo header and the queue highlight. Its callers include the superclass's
     * meta-change handling and ActionReceiver's update action.
     */
    @Override
    public void onMetaChanged() {
        Logger.debug("", "##onMetaCHange on MainActivity");
        super.onMetaChanged();
        // Only the full-screen layout has the repeat, shuffle and favourite controls these two
        // calls update.
        if(MusicPlayerApp.getInstance().fullMode) {
            this.updateRepeatIcons();
            this.onFavoriteEqClicked();
        }

        try {
            if(this.floatingMenu != null) {
                if(FrontFragment.isAlbumArt) {
                    // Loads through the application context, so Glide ties the request to the
                    // application lifecycle rather than this activity.
                    RequestBuilder requestBuilder = Glide.with(AppContext.getContext()).asBitmap();
                    // The placeholder and error image are the same drawable, and coverTarget
                    // passes the error image to the menu on failure.
                    requestBuilder.load(IpodUtils.getAlbumArtUriOrFromFile(MusicPlayer.getAudioId(), MusicPlayer.getAlbumId()).toString());
                    ((RequestBuilder)((RequestBuilder)((RequestBuilder)requestBuilder.placeholder(podmusic.player.equalizer.bassbooster.R.drawable.home_icon08_icon)).error(podmusic.player.equalizer.bassbooster.R.drawable.home_icon08_icon)).dontAnimate()).into(this.coverTarget);
                } else {
                    this.floatingMenu.setMenuIcon(this.getResources().getDrawable(podmusic.player.equalizer.bassbooster.R.drawable.ic_add_playlist), true);
                }

                // Starts the 50 ms progress loop after a 1000 ms delay; the loop stops itself when
                // playback is paused.
                this.floatingMenu.postDelayed(this.progressRunnable, 1000L);
            }
        } catch (Throwable e) {
            Logger.debug("", "Error##" + e.getMessage());
        }

        // playButtonDrawable is null until initPlayback runs, so meta changes before permission
        // leave the button alone.
        if(this.playButtonDrawable != null) {
            if(MusicPlayer.isPlaying()) {
                this.playButtonDrawable.setPauseState(false);
            } else {
                this.playButtonDrawable.setPlayState(false);
            }
        }

        // An audio id of 0 or less means no track is loaded, so the logo shows in place of the
        // title.
        if(MusicPlayer.getAudioId() > 0L) {
            if(this.titleView != null) {
                this.titleView.setText(MusicPlayer.getTrackName());
                this.titleView.setVisibility(View.VISIBLE);
                // Selecting the title lets a marquee-ellipsized TextView scroll long track names.
                this.titleView.setSelected(true);
            }

            if(this.logoView != null) {
                this.logoView.setVisibility(View.GONE);
            }
        } else {
            if(this.titleView != null) {
                this.titleView.setVisibility(View.GONE);
            }

            if(this.logoView != null) {
                this.logoView.setVisibility(View.VISIBLE);
            }
        }

        // Moves the queue list's highlight to the new track when the full-screen queue exists.
        if(this.playlistAdapter != null) {
            this.playlistAdapter.refreshHighlight();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.handleIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }

        if(this.drawerLayout != null) {
            this.drawerLayout.openDrawer(8388611);
        } else {
            super.onBackPressed();
        }

        return true;
    }

    /**
     * Acts only when the intent carries doEQActivity set to true. Full mode starts EQActivity.
     * Half mode attaches one EqualizerFragment to equalizer_layout, kept in equalizerFragment, and
     * flips viewFlipper from its first child to the next. A failed transaction returns before the
     * flip.
     */
    private void handleIntent(Intent intent) {
        if(intent != null && intent.getBooleanExtra("doEQActivity", false)) {
            if(MusicPlayerApp.getInstance().fullMode) {
                this.startActivity(new Intent(this, EQActivity.class));
            } else {
                try {
                    // Created once per instance; later calls reuse the attached fragment and only
                    // flip the view.
                    if(this.equalizerFragment == null) {
                        this.equalizerFragment = EqualizerFragment.newInstance();
                        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
                        transaction.replace(podmusic.player.equalizer.bassbooster.R.id.equalizer_layout, this.equalizerFragment);
                        transaction.commitAllowingStateLoss();
                    }
                } catch (Throwable e) {
                    return;
                }

                // Flips only from child 0, so a repeated intent does not move past the equaliser
                // page.
                if(this.viewFlipper != null && this.viewFlipper.getDisplayedChild() == 0) {
                    this.viewFlipper.showNext();
                }
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        if(!this.restarting) {
            instance = null;
        }

    }

    @Override
    public void onBackPressedSupport() {
        try {
            // currentFragment.onBackPressed returning false counts as not consumed, so the
            // activity-level steps below handle the press.
            if(this.currentFragment == null || !this.currentFragment.onBackPressed()) {
                if(this.getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    if(this.drawerOpen) {
                        this.drawerLayout.closeDrawers();
                    } else if(MusicPlayerApp.getInstance().fullMode && isPlaylistVisible) {
                        this.hidePlaylist();
                    } else {
                        this.exitWithAnimation();
                    }
                } else {
                    this.getSupportFragmentManager().popBackStack();
                }
            } else if(this.getSupportFragmentManager().getBackStackEntryCount() == 0) {
                this.currentFragment = null;
                this.exitWithAnimation();
            } else if(isPlaylistVisible) {
                if(MusicPlayerApp.getInstance().fullMode) {
                    this.hidePlaylist();
                }
            } else {
                // Resetting pendingPlayFlag stops a later restartActivity from reopening
                // BehindFragment.
                if(this.currentFragment instanceof BehindFragment) {
                    Logger.debug(this.getClass().getSimpleName(), "##back from BehindFragment ");
                    this.pendingPlayFlag = -1;
                }

                this.currentFragment = null;
                this.startBigAnim(this.floatingMenu);
                this.setSettingsVisibility(View.VISIBLE);
                this.getSupportFragmentManager().popBackStack();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the rewarded remove-ads video; hideAds runs only from its success callback.
     */
    private void removeAds() {
        AdsManager.getInstance().showRemoveAdsVideo(this, new RemoveAdsListener() {
            @Override
            public void onSuccessRemoveVideo() {
                MainActivity.this.hideAds();
            }
        });
    }

    /**
     * Empties and hides the banner container and hides the drawer's remove-ads entry; both
     * references are null-checked because either may be missing in the current layout.
     */
    public void hideAds() {
        if(this.adContainer != null) {
            this.adContainer.removeAllViews();
            this.adContainer.setVisibility(View.GONE);
        }

        if(this.navigationView != null) {
            this.navigationView.getMenu().findItem(podmusic.player.equalizer.bassbooster.R.id.nav_remove_ads).setVisible(false);
        }

    }

    /**
     * In full mode the settings button is hidden whatever visibility is asked for. In half mode
     * the visibility is set only when it differs from the current one.
     */
    private void setSettingsVisibility(int visibility) {
        if(this.settingsButton != null) {
            if(MusicPlayerApp.getInstance().fullMode) {
                this.settingsButton.setVisibility(View.GONE);
            } else if(this.settingsButton.getVisibility() != visibility) {
                this.settingsButton.setVisibility(visibility);
            }
        }

    }

    /**
     * Plays the marquee exit overlay, passing whether the marquee border is visible, and shows the
     * exit dialog once the overlay reports it is hidden.
     */
    private void exitWithAnimation() {
        try {
            boolean isFullMode = MusicPlayerApp.getInstance().fullMode;
            if(isFullMode) {
                MarqueeUtils.showMarqueeOverlay(this, this.afMarqueeView.getVisibility() == View.VISIBLE, new MarqueeUtils.MarqueeCallback() {
                    @Override
                    public void onMarqueeHidden() {
                        PromotionHelper.showExitDialog(MainActivity.this);
                    }
                });
            } else {
                MarqueeUtils.showMarqueeOverlay(this, this.amAudioMarquee.getVisibility() == View.VISIBLE, new MarqueeUtils.MarqueeCallback() {
                    @Override
                    public void onMarqueeHidden() {
                        PromotionHelper.showExitDialog(MainActivity.this);
                    }
                });
            }
        } catch (Exception e) {
            // Any exception, such as a marquee view missing from the current layout, skips the
            // overlay and dialog and finishes the activity directly.
            this.finish();
        }

    }

    /**
     * Loads at once when storage permission is already granted. If neither permission reports a
     * rationale, the first call asks the system and later calls show showPermissionDialog. If
     * either does report one, the system request is made directly. Grants come back through
     * permissionCallback or onRequestPermissionsResult.
     */
    private void checkPermissionAndLoad() {
        if(PermissionUtils.hasStoragePermission(this)) {
            this.loadEverything();
        } else if(!PermissionUtils.shouldShowRationale(this, "android.permission.READ_EXTERNAL_STORAGE") && !PermissionUtils.shouldShowRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            Logger.debug(this.getClass().getSimpleName(), "#checkPermissionAndThenLoad#第一次请求或者勾选了不再提醒");
            if(this.firstPermissionRequest) {
                this.firstPermissionRequest = false;
                PermissionUtils.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, this.permissionCallback);
            } else {
                this.showPermissionDialog();
            }
        } else {
            Logger.debug(this.getClass().getSimpleName(), "#checkPermissionAndThenLoad#没有勾选不再提醒，即还能请求");
            PermissionUtils.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, this.permissionCallback);
        }

    }

    /**
     * Attaches the equaliser fragment to equalizer_layout on first use only, then flips
     * viewFlipper right-to-left. A failed transaction returns before the flip, so the view never
     * turns to an empty page.
     */
    private void showEqualizer() {
        try {
            if(this.equalizerFragment == null) {
                this.equalizerFragment = EqualizerFragment.newInstance();
                FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
                transaction.replace(podmusic.player.equalizer.bassbooster.R.id.equalizer_layout, this.equalizerFragment);
                transaction.commitAllowingStateLoss();
            }
        } catch (Throwable e) {
            Logger.debug("", "Error##" + e.getMessage());
            return;
        }

        AnimationFactory.flip(this.viewFlipper, AnimationFactory.FlipDirection.RIGHT_LEFT);
    }

    @Override
    public void onFavoriteAction() {
        super.onFavoriteAction();
        if(this.favoriteMenuItem != null) {
            Logger.debug("fav", "clickEQAction");
            this.toggleFavorite(true);
        } else {
            Logger.debug("fav", "favorite==null");
        }

    }

    /**
     * When BehindFragment is current and the favourite item exists, it runs toggleFavorite(false),
     * which only sets the heart icon to match the stored state and changes nothing.
     */
    public void onFavoriteEqClicked() {
        if(this.currentFragment != null && this.currentFragment instanceof BehindFragment && this.favoriteMenuItem != null) {
            Logger.debug("fav", "clickEQAction");
            this.removeFavorite();
        }

    }

    private void removeFavorite() {
        this.toggleFavorite(false);
    }

    /**
     * Adds BehindFragment over FrontFragment instead of replacing it, with a back stack entry
     * named BehindFragment.TAG, so back pops it and reveals FrontFragment. starSmallAnim schedules
     * message 10021, and the cancelScheduledHide call below removes it, so the floating menu stays
     * hidden while BehindFragment is up.
     */
    private void showBehindFragment() {
        Logger.debug("", "##go to this");

        try {
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.add(podmusic.player.equalizer.bassbooster.R.id.main_fragment, FragmentFactory.createFragment(this.getSupportFragmentManager(), BehindFragment.class.getSimpleName(), null, 0), BehindFragment.class.getSimpleName());
            transaction.addToBackStack(BehindFragment.TAG);
            transaction.commitAllowingStateLoss();
        } catch (Throwable e) {
            Logger.debug("", "Error##" + e.getMessage());
            return;
        }

        if(this.floatingMenu.getVisibility() == View.VISIBLE) {
            this.starSmallAnim(this.floatingMenu);
        }

        this.cancelScheduledHide();
    }
    /**
     * Maps the player's (repeat, shuffle) pair to the two icons: (0,0), (0,1), (2,0) and (1,0)
     * each have their own pair. Any other pair, such as (2,1) or (1,1), gets the default icons and
     * resets both modes to 0 in MusicPlayer.
     */
    private void updateRepeatIcons() {
        if(this.loopModeButton != null && this.forwardModeButton != null) {
            if(MusicPlayer.getRepeatMode() == 0 && MusicPlayer.getShuffleMode() == 0) {
                this.loopModeButton.setImageDrawable(AppContext.getDrawable(podmusic.player.equalizer.bassbooster.R.drawable.button03_02_selector));
                this.forwardModeButton.setImageDrawable(AppContext.getDrawable(podmusic.player.equalizer.bassbooster.R.drawable.button04_01_selector));
            } else if(MusicPlayer.getRepeatMode() == 0 && MusicPlayer.getShuffleMode() == 1) {
                this.loopModeButton.setImageDrawable(AppContext.getDrawable(podmusic.player.equalizer.bassbooster.R.drawable.button03_02_selector));
                this.forwardModeButton.setImageDrawable(AppContext.getDrawable(podmusic.player.equalizer.bassbooster.R.drawable.button04_02_selector));
            } else if(MusicPlayer.getRepeatMode() == 2 && MusicPlayer.getShuffleMode() == 0) {
                this.loopModeButton.setImageDrawable(AppContext.getDrawable(podmusic.player.equalizer.bassbooster.R.drawable.button03_03_selector));
                this.forwardModeButton.setImageDrawable(AppContext.getDrawable(podmusic.player.equalizer.bassbooster.R.drawable.button04_01_selector));
            } else if(MusicPlayer.getRepeatMode() == 1 && MusicPlayer.getShuffleMode() == 0) {
                this.loopModeButton.setImageDrawable(AppContext.getDrawable(podmusic.player.equalizer.bassbooster.R.drawable.button08_selector));
                this.forwardModeButton.setImageDrawable(AppContext.getDrawable(podmusic.player.equalizer.bassbooster.R.drawable.button04_01_selector));
            } else {
                this.loopModeButton.setImageDrawable(AppContext.getDrawable(podmusic.player.equalizer.bassbooster.R.drawable.button03_02_selector));
                this.forwardModeButton.setImageDrawable(AppContext.getDrawable(podmusic.player.equalizer.bassbooster.R.drawable.button04_01_selector));
                MusicPlayer.setRepeatMode(0);
                MusicPlayer.setShuffleMode(0);
            }
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked) {
            PreferenceUtils.putPreference(this, "open_floating", Boolean.TRUE);
            this.sendBroadcast(new Intent("com.example.music.library.action.create_floating"));
        } else {
            this.sendBroadcast(new Intent("com.example.music.library.action.remove_floating"));
        }

        if(!MusicPlayerApp.getInstance().clickSlide) {
            MusicPlayerApp.getInstance().setSlideClickEnabled(true);
            if(this.slideMenuItem != null) {
                this.slideMenuItem.setIcon(podmusic.player.equalizer.bassbooster.R.drawable.side_icon10);
            }

            EventBus.getDefault().post(new Tags());
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MarqueeSetup.init(this, true);
        instance = this;
        this.messageHandler = new MessageHandler(this);
        this.setupLayout();
        this.setWindowBackground(podmusic.player.equalizer.bassbooster.R.drawable.transparent_bg);
        this.checkPermissionAndLoad();
        EventBus.getDefault().register(this);
        this.handleIntent(this.getIntent());

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(!MusicPlayerApp.getInstance().fullMode && this.audioRootLayout != null) {
            backgroundWidth = this.audioRootLayout.getWidth();
            backgroundHeight = this.audioRootLayout.getHeight();
        }

        // Triggers UpdateHelper only when focus is actually gained for the first time, not on the
        // first focus loss.
        if(this.firstFocus && hasFocus) {
            this.firstFocus = false;
            UpdateHelper.onFirstWindowFocus(this);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // onStop clears instance when not restarting, so it is set back here.
        if(instance == null) {
            instance = this;
        }

        if(this.adController != null) {
            this.adController.resume(this);
        }

        MobclickAgent.onResume(this.getApplication());
        // Restarts the poll only in half mode and only after showPromotion has bound the three
        // promotion views.
        if(PromotionUtils.isPromotionEnabled(this) && this.promotionLayout != null && this.promotionIcon != null && this.promotionText != null && !MusicPlayerApp.getInstance().fullMode) {
            this.promotionPolling = true;
            this.messageHandler.post(this.promotionRunnable);
        }
        // After it sets "isFirstSetting" to true, this branch is skipped while that preference
        // stays true. It skips loadEverything when this instance has already loaded.
        if(Build.VERSION.SDK_INT >= 23) {
            // Reads the platform permission state directly; the loadEverything call below is also
            // skipped when this instance has already loaded.
            boolean permissionStatus = androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE");
            boolean enabled = androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
            boolean isFirstSetting = (Boolean) PreferenceStore.getPreference(this, "isFirstSetting", Boolean.FALSE);
            if (!permissionStatus && enabled && !isFirstSetting) {
                PreferenceStore.putPreference(this, "isFirstSetting", Boolean.TRUE);
                if(!this.everythingLoaded) {
                    this.loadEverything();
                }
            }
        }

        if(PromotionHelper.hasPendingDialog()) {
            PromotionHelper.showPendingDialog(this);
        }

        // Closes a drawer left open, e.g. after a drawer entry launched another screen.
        if(this.drawerLayout != null && this.drawerLayout.isDrawerOpen(8388611)) {
            this.drawerLayout.closeDrawers();
        }

        PromotionHelper.refreshOnResume(this);
        // Same badge rule as in the drawer callback: a positive count shows the number, 0 hides
        // the badge.
        int adCount = PromotionHelper.getGiftCount();
        if(this.appsBadgeView != null) {
            if(adCount > 0) {
                this.appsBadgeView.setText("" + adCount);
                this.appsBadgeView.setVisibility(View.VISIBLE);
            } else {
                this.appsBadgeView.setVisibility(View.GONE);
            }
        }

        this.updateMarquee();
        // One-shot flag from showFrontFragment; it is cleared before posting so a second resume
        // does not add BehindFragment twice.
        if(this.showBehindOnResume) {
            this.showBehindOnResume = false;
            // The 200 ms delay lets the FrontFragment transaction committed earlier finish before
            // BehindFragment is added above it.
            this.messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.showBehindFragment();
                }
            }, 200L);
        }

        if(this.giftBadge != null) {
            this.giftBadge.refresh();
        }

        // Forces onCreateOptionsMenu to run again, so the gift action view is rebuilt.
        this.invalidateOptionsMenu();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(this.adController != null) {
            this.adController.pause(this);
        }

        if(!MusicPlayerApp.getInstance().fullMode) {
            this.promotionPolling = false;
        }

        MobclickAgent.onPause(this.getApplication());
        if(this.isFinishing() && this.equalizerFragment != null) {
            this.equalizerFragment.releaseEq();
        }

    }

    @Override
    public void showFragment(BackHandledFragment fragment) {
        this.currentFragment = fragment;
    }

    /**
     * Starts MusicService only when MiscUtils does not find it running; a failure to start is
     * printed and startup goes on.
     */
    private void startMusicService() {
        if(!MiscUtils.isServiceRunning(this, MusicService.class.getName())) {
            try {
                this.startService(new Intent(this, MusicService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * On confirm it hides the queue panel. If the device has no songs, it only shows a toast.
     * Otherwise it stops playback if playing, clears the queue, reloads the list and broadcasts
     * the close-notification action. The dialog is shown only while the activity is alive.
     */
    private void showClearPlaylistDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(podmusic.player.equalizer.bassbooster.R.string.clean_playlist_tip);
        builder.setTitle(podmusic.player.equalizer.bassbooster.R.string.tip);
        builder.setPositiveButton(podmusic.player.equalizer.bassbooster.R.string.comfirms, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.hidePlaylist();
                if(AudioInfoLoader.loadAudioInfos(MainActivity.this).size() <= 0) {
                    ToastUtils.showShortToast(MainActivity.this, podmusic.player.equalizer.bassbooster.R.string.no_musics);
                } else {
                    if(MusicPlayer.isPlaying()) {
                        MainActivity.this.sendBroadcast(new Intent("music.player.material.design.visualizer.action.STOP"));
                    }

                    MusicPlayer.clearQueue();
                    MainActivity.this.loadPlaylists();
                    MainActivity.this.sendBroadcast(new Intent("com.naman14.timber.close_notification.exit7"));
                }

            }
        });
        builder.setNegativeButton(podmusic.player.equalizer.bassbooster.R.string.cancel_s, (DialogInterface.OnClickListener)null);
        if(MiscUtils.isActivityAlive(this)) {
            builder.create().show();
        }

    }

    /**
     * Shows one toast for each recognised (repeat, shuffle) pair: (0,0), (0,1), (2,0), (1,0) and
     * (2,1). Any other pair shows nothing.
     */
    private void showPlayModeToast() {
        if(MusicPlayer.getRepeatMode() == 0 && MusicPlayer.getShuffleMode() == 0) {
            ToastUtils.showShortToast(AppContext.getContext(), podmusic.player.equalizer.bassbooster.R.string.nomalMode);
        } else if(MusicPlayer.getRepeatMode() == 0 && MusicPlayer.getShuffleMode() == 1) {
            ToastUtils.showShortToast(AppContext.getContext(), podmusic.player.equalizer.bassbooster.R.string.shuffle_all);
        } else if(MusicPlayer.getRepeatMode() == 2 && MusicPlayer.getShuffleMode() == 0) {
            ToastUtils.showShortToast(AppContext.getContext(), podmusic.player.equalizer.bassbooster.R.string.list_romdom_playback_Mode);
        } else if(MusicPlayer.getRepeatMode() == 1 && MusicPlayer.getShuffleMode() == 0) {
            ToastUtils.showShortToast(AppContext.getContext(), podmusic.player.equalizer.bassbooster.R.string.single_cycle_play_Mode);
        } else if(MusicPlayer.getRepeatMode() == 2 && MusicPlayer.getShuffleMode() == 1) {
            ToastUtils.showShortToast(AppContext.getContext(), podmusic.player.equalizer.bassbooster.R.string.Loop_random_play);
        }

    }

    /**
     * Cannot be dismissed by tapping outside. OK asks the system again when either permission
     * reports a rationale, otherwise it opens the app's settings page. Cancel finishes the
     * activity.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage((CharSequence)"External Storage R/W permission is required by Pod Music, Please allow it.");
        builder.setPositiveButton(this.getString(podmusic.player.equalizer.bassbooster.R.string.main_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (PermissionUtils.shouldShowRationale(MainActivity.this, "android.permission.READ_EXTERNAL_STORAGE") || PermissionUtils.shouldShowRationale(MainActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    PermissionUtils.requestPermissions(MainActivity.this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, MainActivity.this.permissionCallback);
                } else {
                    ActivityHelper2.openAppSettings(MainActivity.this);
                }
                if(MiscUtils.isActivityAlive(MainActivity.this)) {
                    dialog.dismiss();
                }

            }
        });
        builder.setNegativeButton(this.getString(podmusic.player.equalizer.bassbooster.R.string.cancel_s), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.finish();
                if(MiscUtils.isActivityAlive(MainActivity.this)) {
                    dialog.dismiss();
                }

            }
        });
        if(MiscUtils.isActivityAlive(this)) {
            builder.show();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(MainActivity.permissionRequestCode == requestCode) {
            Logger.warn("MainActivity", "nsc onRequestPermissionsResult=" + permissions);
            if(permissions.length != 0) {
                if(grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    this.showPermissionDialog();
                } else {
                    this.loadEverything();
                    Logger.warn("MainActivity", "nsc 请求权限成功 ==");
                }
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCodeCompat, int resultCode, Intent data) {
        super.onActivityResult(requestCodeCompat, resultCode, data);
        if(Build.VERSION.SDK_INT >= 29) {
            MediaStoreCompat.handleActivityResult(this, requestCodeCompat, resultCode, data);
        }

        if(requestCodeCompat == 1022) {
            this.refreshMarqueeSize();
            MarqueeUtils.initSmallCircle(this, this.smallCircleMarquee);
        }

        if(MusicPlayerApp.getInstance().fullMode) {
            MarqueeUtils.handleResult(this, requestCodeCompat);
        } else {
            MarqueeUtils.handleResult(this, requestCodeCompat);
        }

        PromotionHelper.onActivityResult(this, requestCodeCompat, resultCode);
        if(UpdateHelper.handleActivityResult(this, requestCodeCompat)) {
            this.sendBroadcast(new Intent("com.example.music.library.action.UPDATE_NOTIFICATION"));
        }

    }

    /**
     * In full mode it restarts the full-screen marquee; in half mode it resets only the 5 dp
     * padding of both borders, not their size, unlike updateMarquee.
     */
    public void refreshMarqueeSize() {
        if(MusicPlayerApp.getInstance().fullMode) {
            if(this.afMarqueeView != null) {
                MarqueeUtils.startMarquee(this, this.afMarqueeView, MusicPlayer.isPlaying());
            }
        } else if(this.amAudioMarquee != null && this.amEqMarquee != null) {
            int padding = DensityUtils.dpToPx(this, 5.0F);
            MarqueeUtils.setMarqueePadding(this, new MarqueeSweepGradientView[]{this.amAudioMarquee, this.amEqMarquee}, padding, padding, padding, padding, MusicPlayer.isPlaying());
        }

    }

    /**
     * Tracks whether the navigation bar is showing, on API levels above 20. The bar counts as
     * showing only when the bottom inset exactly equals MiscUtils' navigation bar height; e.g. 126
     * and 126 means showing, while an inset of 0 means hidden. Either way a visible queue panel
     * gets its margin readjusted. The insets are returned unchanged.
     */
    public void setupInsetsListener(final Activity activity) {
        if(Build.VERSION.SDK_INT > 20) {
            activity.getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    if(insets != null) {
                        boolean navBarShowing = insets.getSystemWindowInsetBottom() == MiscUtils.getNavigationBarHeight(activity);//是否有虚拟按键
                        if(navBarShowing) {
                            Logger.error("isShowing");
                            MainActivity.this.navBarHidden = false;
                            if(MainActivity.isPlaylistVisible) {
                                MainActivity.this.adjustPlaylistMargin();
                            }
                        } else {
                            Logger.error("not showing...");
                            MainActivity.this.navBarHidden = true;
                            if(MainActivity.isPlaylistVisible) {
                                MainActivity.this.adjustPlaylistMargin();
                            }
                        }
                    }

                    return insets;
                }
            });
        }

    }

    /**
     * Full mode only. It binds a fresh song list to QueueAdapter, installs DragItemTouchHelper as
     * item decoration, touch listener and scroll listener so rows can be dragged by their drag
     * handle, and wires the panel's open, back, shadow and clear controls.
     */
    private void setupPlaylistList() {
        try {
            ArrayList<Song> items = new ArrayList<>();
            this.playlistItems = items;
            this.playlistAdapter = new QueueAdapter(this, items);
            this.playlistRecycler.setLayoutManager(new RecyclerViewBugLayoutManager(this));
            // With no item animator, the notifyDataSetChanged calls after a drag or reload redraw
            // rows without change animations.
            this.playlistRecycler.setItemAnimator(null);
            DragItemTouchHelper dragHelper = new DragItemTouchHelper();
            dragHelper.setDragHandleId(podmusic.player.equalizer.bassbooster.R.id.drag);
            dragHelper.setOnItemMovedListener(this.dragListener);
            this.playlistRecycler.addItemDecoration(dragHelper);
            this.playlistRecycler.addOnItemTouchListener(dragHelper);
            this.playlistRecycler.addOnScrollListener(dragHelper.getScrollListener());
            this.playlistRecycler.setAdapter(this.playlistAdapter);
            this.playlistButton.setOnClickListener(this.openPlaylistListener);
            this.playlistBack.setOnClickListener(this.hidePlaylistListener);
            this.playlistShadow.setOnClickListener(this.shadowClickListener);
            // The empty_list view acts as the clear-queue button and opens the confirmation
            // dialog.
            this.emptyListView.setOnClickListener(this.clearPlaylistListener);
        } catch (Exception e) {
        }

    }

    /**
     * Sets the queue panel's bottom margin to the virtual bar height while the bar shows and to 0
     * while it is hidden; e.g. a height of 126 with the bar visible gives a 126 px margin. A
     * negative height leaves the margin unchanged.
     */
    private void adjustPlaylistMargin() {
        int h = ActivityHelper2.getVirtualBarHeight(this);
        Logger.info("virtualBarHeight=" + h);
        if(h >= 0) {
            RelativeLayout.LayoutParams loParams = (RelativeLayout.LayoutParams)this.playlistLayout.getLayoutParams();
            loParams.setMargins(0, 0, 0, this.navBarHidden?0:h);
            this.playlistLayout.setLayoutParams(loParams);
        }

    }

    /**
     * Maps the app's playMode values 1 to 4 to icon pairs; any other value leaves both icons
     * unchanged.
     */
    private void updateModeIcons(int playMode) {
        if(this.loopModeButton != null && this.forwardModeButton != null) {
            switch (playMode) {
                case 1:
                    this.loopModeButton.setImageDrawable(AppContext.getDrawable(podmusic.player.equalizer.bassbooster.R.drawable.button03_02_selector));
                    this.forwardModeButton.setImageDrawable(AppContext.getDrawable(podmusic.player.equalizer.bassbooster.R.drawable.button04_01_selector));
                    break;
                case 3:
                    this.loopModeButton.setImageDrawable(AppContext.getDrawable(podmusic.player.equalizer.bassbooster.R.drawable.button08_selector));
                    this.forwardModeButton.setImageDrawable(AppContext.getDrawable(podmusic.player.equalizer.bassbooster.R.drawable.button04_01_selector));
                    break;
                case 2:
                    this.loopModeButton.setImageDrawable(AppContext.getDrawable(podmusic.player.equalizer.bassbooster.R.drawable.button03_03_selector));
                    this.forwardModeButton.setImageDrawable(AppContext.getDrawable(podmusic.player.equalizer.bassbooster.R.drawable.button04_01_selector));
                    break;
                case 4:
                    this.loopModeButton.setImageDrawable(AppContext.getDrawable(podmusic.player.equalizer.bassbooster.R.drawable.button03_02_selector));
                    this.forwardModeButton.setImageDrawable(AppContext.getDrawable(podmusic.player.equalizer.bassbooster.R.drawable.button04_02_selector));
            }
        }

    }

    /**
     * Binds the queue panel's views; called from bindViews in full mode only, so these fields stay
     * null in half mode.
     */
    private void bindPlaylistViews() {
        this.playlistLayout = (LinearLayout)this.findViewById(podmusic.player.equalizer.bassbooster.R.id.playListLayout);
        this.playlistShadow = (ImageView)this.findViewById(podmusic.player.equalizer.bassbooster.R.id.shadowIma);
        this.playlistRecycler = (RecyclerView)this.findViewById(podmusic.player.equalizer.bassbooster.R.id.recyclerview);
        this.loadingProgress = (MaterialProgressBar)this.findViewById(podmusic.player.equalizer.bassbooster.R.id.loading_progress);
        this.playlistTitle = (TextView)this.findViewById(podmusic.player.equalizer.bassbooster.R.id.playlist_title);
        this.playlistBack = (ImageView)this.findViewById(podmusic.player.equalizer.bassbooster.R.id.playlist_back);
        this.emptyListView = (ImageView)this.findViewById(podmusic.player.equalizer.bassbooster.R.id.empty_list);
    }

    /**
     * Same ad-then-open pattern as the drawer's settings entry.
     */
    private final View.OnClickListener settingsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(!AdsManager.getInstance().showInterstitial(new AdCloseListener() {
                @Override
                public void onAdClosed() {
                    MainActivity.this.startActivity(new Intent(MainActivity.this, SettingActivity.class));
                }
            })) {
                MainActivity.this.startActivity(new Intent(MainActivity.this, SettingActivity.class));
            }

        }
    };
    /**
     * overridePendingTransition is called right after each startActivity, which is where the
     * platform expects it, so EQActivity slides in with bottom_top.
     */
    private View.OnClickListener equalizerActivityListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!AdsManager.getInstance().showInterstitial(new AdCloseListener() {
                @Override
                public void onAdClosed() {
                    MainActivity.this.startActivity(new Intent(MainActivity.this, EQActivity.class));
                    MainActivity.this.overridePendingTransition(podmusic.player.equalizer.bassbooster.R.anim.bottom_top, 0);
                }
            })) {
                MainActivity.this.startActivity(new Intent(MainActivity.this, EQActivity.class));
                MainActivity.this.overridePendingTransition(podmusic.player.equalizer.bassbooster.R.anim.bottom_top, 0);
            }

        }
    };
    /**
     * Vibrates for 30 ms after no initial delay, with -1 meaning no repeat, then broadcasts the
     * exit command. Returning true consumes the long press, so no click follows it.
     */
    private final View.OnLongClickListener closeLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            Vibrator vibrator = (Vibrator)MainActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(new long[]{0L, 30L}, -1);
            MainActivity.this.sendBroadcast(new Intent("com.naman14.timber.musicservicecommand.exit7"));
            return true;
        }
    };
    /**
     * The repeat mode is cycled first, then the icons and toast follow. updateRepeatIcons runs
     * before the toast, so a pair it resets is already back to (0,0) when the toast is chosen. The
     * meta-changed broadcast lets other receivers pick up the mode change.
     */
    private View.OnClickListener loopModeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MusicPlayer.cycleRepeatMode();
            MainActivity.this.updateRepeatIcons();
            MainActivity.this.showPlayModeToast();
            Logger.debug("", "#updateCursor# send meta changed2");
            AppContext.getContext().sendBroadcast(new Intent("com.naman14.timber.metachanged777"));
        }
    };
    /**
     * Same sequence as loopModeListener, but it cycles the shuffle mode.
     */
    private View.OnClickListener shuffleModeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MusicPlayer.cycleShuffleMode();
            MainActivity.this.updateRepeatIcons();
            MainActivity.this.showPlayModeToast();
            Logger.debug("", "#updateCursor# send meta changed1");
            AppContext.getContext().sendBroadcast(new Intent("com.naman14.timber.metachanged777"));
        }
    };
    private final View.OnClickListener openPlaylistListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MainActivity.this.showPlaylist();
        }
    };
    private final View.OnClickListener hidePlaylistListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MainActivity.this.hidePlaylist();
        }
    };
    private final View.OnClickListener shadowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MainActivity.this.hidePlaylist();
        }
    };
    private final View.OnClickListener clearPlaylistListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MainActivity.this.showClearPlaylistDialog();
        }
    };
    private final View.OnClickListener frameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };
    private final View.OnClickListener visualizerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };
    /**
     * Stores fullMode as true before relaunching, so the new instance inflates
     * activity_fullscreen. equalizerFragment is dropped because the full-screen layout opens
     * EQActivity instead.
     */
    private final View.OnClickListener fullScreenListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MusicPlayerApp.getInstance().setFullMode(true);
            MainActivity.this.equalizerFragment = null;
            MainActivity.this.restartActivity(true);
        }
    };
    /**
     * Shows the in-screen equaliser either directly or after the interstitial closes.
     */
    private final View.OnClickListener openEqualizerListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(!AdsManager.getInstance().showInterstitial(new AdCloseListener() {
                @Override
                public void onAdClosed() {
                    MainActivity.this.showEqualizer();
                }
            })) {
                MainActivity.this.showEqualizer();
            }

        }
    };
    private final View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MainActivity.this.exitWithAnimation();
        }
    };
    /**
     * Lowers the music stream by one step, not going below 0: at 0 it stays 0. Flags 0 suppress
     * the system volume UI, and VolumeOverlay shows the new level instead.
     */
    private final View.OnClickListener volumeDownListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(MainActivity.this.audioManager == null) {
                MainActivity.this.audioManager = (AudioManager)MainActivity.this.getSystemService(Context.AUDIO_SERVICE);
            }

            int streamVolume = MainActivity.this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if(--streamVolume < 0) {
                streamVolume = 0;
            }

            try {
                MainActivity.this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            VolumeOverlay.getInstance().show(MainActivity.this, streamVolume);
        }
    };
    /**
     * Raises the music stream by one step, capped at the stream maximum: at 15 of 15 the new value
     * is still 15. VolumeOverlay shows the level in place of the system UI.
     */
    private final View.OnClickListener volumeUpListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(MainActivity.this.audioManager == null) {
                MainActivity.this.audioManager = (AudioManager)MainActivity.this.getSystemService(Context.AUDIO_SERVICE);
            }

            int currentVolume = MainActivity.this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = MainActivity.this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int newVolume = ++currentVolume > maxVolume?maxVolume:currentVolume;

            try {
                MainActivity.this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            VolumeOverlay.getInstance().show(MainActivity.this, newVolume);
        }
    };
    /**
     * Receives the album art bitmap requested in onMetaChanged; on failure the error drawable from
     * that request is handed to the menu.
     */
    private final SimpleTarget<Bitmap> coverTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
            MainActivity.this.floatingMenu.setMusicCover(errorDrawable);
        }

        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            MainActivity.this.floatingMenu.setMusicCover(resource);
        }
    };
    /**
     * Converts playback position into a whole percentage for the floating menu ring: 45000 ms of
     * 180000 ms gives 25. While playing it runs every 50 ms; when paused, or when the duration is
     * 0 or less, it stops rescheduling itself. The product pos * 100 uses int arithmetic, so it
     * stays in range only for positions below 21474836 ms.
     */
    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            int pos = (int)MusicPlayer.getPosition();
            int duration = (int)MusicPlayer.getDuration();
            if(duration > 0) {
                int progress = pos * 100 / duration;
                if(MainActivity.this.floatingMenu != null) {
                    MainActivity.this.floatingMenu.setProgress(progress);
                    if(MusicPlayer.isPlaying()) {
                        MainActivity.this.floatingMenu.postDelayed(MainActivity.this.progressRunnable, 50L);
                    } else {
                        MainActivity.this.floatingMenu.removeCallbacks(this);
                    }

                }
            }
        }
    };
    /**
     * Track skipping goes through broadcasts handled by the playback side; this screen changes no
     * state directly.
     */
    private final View.OnClickListener previousListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MainActivity.this.sendBroadcast(new Intent("com.naman14.timber.previous.force777"));
        }
    };
    private final View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.debug("MainActivity#nextListener", "#点击了下一首哦");
            MainActivity.this.sendBroadcast(new Intent("com.naman14.timber.next777"));
        }
    };
    /**
     * Swaps the control artwork while a button is held: on action 0 the art matching the touched
     * control is shown, and on 1 or 3 both backgrounds return to their resting art. Returning
     * false leaves the event unconsumed, so the click listeners still fire.
     */
    private View.OnTouchListener buttonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean fullMode = MusicPlayerApp.getInstance().fullMode;
            int id = v.getId();
            int action = event.getAction();
            switch(action) {
                case 0:
                    if(MainActivity.this.controlBackground != null) {
                        if(id == podmusic.player.equalizer.bassbooster.R.id.previous) {
                            MainActivity.this.controlBackground.setImageResource(fullMode?podmusic.player.equalizer.bassbooster.R.drawable.home_full_button08_bg_left:podmusic.player.equalizer.bassbooster.R.drawable.home_button08_bg_left);
                        } else if(id == podmusic.player.equalizer.bassbooster.R.id.next) {
                            MainActivity.this.controlBackground.setImageResource(fullMode?podmusic.player.equalizer.bassbooster.R.drawable.home_full_button08_bg_right:podmusic.player.equalizer.bassbooster.R.drawable.home_button08_bg_right);
                        } else if(id == podmusic.player.equalizer.bassbooster.R.id.upVolume) {
                            MainActivity.this.controlBackground.setImageResource(fullMode?podmusic.player.equalizer.bassbooster.R.drawable.home_full_button08_bg_up:podmusic.player.equalizer.bassbooster.R.drawable.home_button08_bg_up);
                        } else if(id == podmusic.player.equalizer.bassbooster.R.id.downVolume) {
                            MainActivity.this.controlBackground.setImageResource(fullMode?podmusic.player.equalizer.bassbooster.R.drawable.home_full_button08_bg_under:podmusic.player.equalizer.bassbooster.R.drawable.home_button08_bg_under);
                        } else if(id == podmusic.player.equalizer.bassbooster.R.id.playpausefloating && MainActivity.this.playButtonImage != null) {
                            MainActivity.this.playButtonImage.setImageResource(fullMode?podmusic.player.equalizer.bassbooster.R.drawable.home_full_button08_bg_2_on:podmusic.player.equalizer.bassbooster.R.drawable.home_button08_bg_2_on);
                        }
                    }
                    break;
                case 1:
                case 3:
                    if(MainActivity.this.controlBackground != null) {
                        MainActivity.this.controlBackground.setImageResource(fullMode?podmusic.player.equalizer.bassbooster.R.drawable.home_full_button08_bg:podmusic.player.equalizer.bassbooster.R.drawable.home_button08_bg);
                    }

                    if(MainActivity.this.playButtonImage != null) {
                        MainActivity.this.playButtonImage.setImageResource(fullMode?podmusic.player.equalizer.bassbooster.R.drawable.home_full_button08_bg_2:podmusic.player.equalizer.bassbooster.R.drawable.home_button08_bg_2);
                    }
            }

            return false;
        }
    };

    /**
     * Debounces the toggle: each tap removes the pending refreshRunnable and schedules a new one
     * 100 ms later.
     */
    private final View.OnClickListener playPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MainActivity.this.messageHandler.removeCallbacks(MainActivity.this.refreshRunnable);
            MainActivity.this.messageHandler.postDelayed(MainActivity.this.refreshRunnable, 100L);
        }
    };
    /**
     * The logo and title open the now-playing view, or pop it when BehindFragment already occupies
     * main_fragment and then schedule the menu's return. The floating-menu overlay opens
     * now-playing in album-art mode and the create-playlist dialog otherwise. Any other view opens
     * now-playing.
     */
    private final View.OnClickListener behindClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == podmusic.player.equalizer.bassbooster.R.id.logo) {
                if(!(MainActivity.this.getSupportFragmentManager().findFragmentById(podmusic.player.equalizer.bassbooster.R.id.main_fragment) instanceof BehindFragment)) {
                    MainActivity.this.openNowPlaying(true);
                } else {
                    MainActivity.this.getSupportFragmentManager().popBackStack();
                    MainActivity.this.scheduleAutoHide();
                }
            } else if(v.getId() == podmusic.player.equalizer.bassbooster.R.id.title) {
                if(!(MainActivity.this.getSupportFragmentManager().findFragmentById(podmusic.player.equalizer.bassbooster.R.id.main_fragment) instanceof BehindFragment)) {
                    MainActivity.this.openNowPlaying(true);
                } else {
                    MainActivity.this.getSupportFragmentManager().popBackStack();
                    MainActivity.this.scheduleAutoHide();
                }
            } else if(v.getId() == podmusic.player.equalizer.bassbooster.R.id.fmm_onclick_view) {
                if(FrontFragment.isAlbumArt) {
                    MainActivity.this.openNowPlaying(true);
                } else {
                    try {
                        CreatePlaylistDialog.getInstance().show(MainActivity.this.getSupportFragmentManager(), "CREATE_PLAYLIST");
                    } catch (Throwable e) {
                        Logger.debug("", "异常##" + e.getMessage());
                    }
                }
            } else {
                MainActivity.this.openNowPlaying(true);
            }

        }
    };

    /**
     * Starts or stops the marquee animation on whichever border views the current layout bound.
     */
    private void setMarqueeRunning(boolean create) {
        if(MusicPlayerApp.getInstance().fullMode) {
            if(this.afMarqueeView != null) {
                MarqueeUtils.animateMarquee(this, this.afMarqueeView, create);
            }
        } else if(this.amAudioMarquee != null && this.amEqMarquee != null) {
            MarqueeUtils.animateMarquees(this, new MarqueeSweepGradientView[]{this.amAudioMarquee, this.amEqMarquee}, create);
        }

    }

    /**
     * Slides the queue panel from Y 0 down to the screen height over 400 ms and hides the shadow
     * at once. isPlaylistVisible is cleared immediately rather than when the slide ends, and the
     * panel stays VISIBLE, just off screen.
     */
    public void hidePlaylist() {
        if(this.playlistLayout != null) {
            this.playlistShadow.setVisibility(View.GONE);
            Logger.debug("playlist", "hidePlayLists:" + (int)this.playlistLayout.getY());
            ValueAnimator animator = ValueAnimator.ofInt(new int[]{0, ScreenUtils2.screenHeight});
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int curValue = ((Integer)animation.getAnimatedValue()).intValue();
                    LayoutUtils.setY(MainActivity.this.playlistLayout, curValue);
                }
            });
            animator.setDuration(400L);
            animator.start();
            isPlaylistVisible = false;
        }

    }

    /**
     * Adjusts the bottom margin, shows shadow and panel, reloads the song list, and slides the
     * panel from its current Y to 0 over 400 ms. Starting from the current Y lets it begin where
     * hidePlaylist left it.
     */
    public void showPlaylist() {
        if(this.playlistLayout != null && this.playlistShadow != null) {
            this.adjustPlaylistMargin();
            this.playlistShadow.setVisibility(View.VISIBLE);
            this.playlistLayout.setVisibility(View.VISIBLE);
            this.loadPlaylists();
            Logger.debug("MainActivity#showPlaylist", "showPlayLists:" + (int)this.playlistLayout.getY());
            ValueAnimator animator = ValueAnimator.ofInt(new int[]{(int)this.playlistLayout.getY(), 0});
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int curValue = ((Integer)animation.getAnimatedValue()).intValue();
                    LayoutUtils.setY(MainActivity.this.playlistLayout, curValue);
                }
            });
            animator.setDuration(400L);
            animator.start();
            isPlaylistVisible = true;
        }

    }

    /**
     * Each call creates a new PlaylistLoadTask, since an AsyncTask instance can run only once;
     * execute queues it on the default serial executor.
     */
    public void loadPlaylists() {
        (new PlaylistLoadTask()).execute(new String[0]);
    }

    /**
     * Removes a pending message 10021, so the floating menu does not grow back.
     */
    public void cancelScheduledHide() {
        if(this.messageHandler != null) {
            this.messageHandler.removeMessages(10021);
        }

    }

    // The floating menu comes back after two seconds unless cancelled
    public void scheduleAutoHide() {
        // Cancelling first keeps at most one message pending, so each call restarts the two-second
        // countdown.
        this.cancelScheduledHide();
        if(this.messageHandler != null) {
            this.messageHandler.sendEmptyMessageDelayed(10021, 2000L);
        }

    }

    /**
     * showToast true toggles the current track's favourite state: it updates the stored favourites
     * playlist, shows a toast, broadcasts notify_favorite777 and updates recentList in memory.
     * showToast false only sets the heart icon: button07_on when the track is found, button07 when
     * it is not. While recentList is null it rebuilds that list first through
     * updateFavoritesAsync, which calls back with the same flag.
     */
    public void toggleFavorite(boolean showToast) {
        if(MusicPlayerApp.getInstance().recentList != null) {
            // With no service or no loaded track the id is 0 or less, and the toggle only shows a
            // no-media toast.
            long audioId = MusicService.instance == null?-1L:MusicService.instance.getAudioId();
            if(audioId <= 0L) {
                if(showToast) {
                    Toast.makeText(this, podmusic.player.equalizer.bassbooster.R.string.music_eq_mr_controller_no_media_selected, Toast.LENGTH_SHORT).show();
                }

            } else {
                boolean find = false;
                int fOnId = podmusic.player.equalizer.bassbooster.R.drawable.button07_on;

                try {
                    Iterator<Music> iterator = MusicPlayerApp.getInstance().recentList.iterator();

                    while(iterator.hasNext()) {
                        Music m = iterator.next();
                        if(m != null && m.getId() == audioId) {
                            if(this.favoriteMenuItem != null) {
                                find = true;
                                // With showToast true a found track gets the unfilled icon, since
                                // it is about to be removed. With false it gets the filled icon
                                // and the method returns.
                                this.favoriteMenuItem.setIcon(showToast?podmusic.player.equalizer.bassbooster.R.drawable.button07:podmusic.player.equalizer.bassbooster.R.drawable.button07_on);
                            }

                            if(!showToast) {
                                return;
                            }
                        }
                    }
                } catch (Throwable e) {
                    Logger.debug("", "Error##" + e.getMessage());
                }

                if(this.favoriteMenuItem != null) {
                    // For showToast true, a found track shows button07 and a missing one shows
                    // button07_on. For false, reaching this line means the track was not found, so
                    // button07 is shown.
                    this.favoriteMenuItem.setIcon(!showToast || find?podmusic.player.equalizer.bassbooster.R.drawable.button07:fOnId);
                    if(!showToast) {
                        return;
                    }
                }

                if(showToast) {
                    try {
                        String message;
                        if(find) {
                            // sessionStart is used as the favourites playlist id for both removing
                            // and adding, the same playlist MusicLoadTask reads.
                            IpodUtils.removeFromPlaylist(this, audioId, MusicPlayerApp.getInstance().sessionStart);
                            // The toast text replaces $title in the string resource with the
                            // current track name.
                            message = MusicPlayerApp.getInstance().getResources().getString(podmusic.player.equalizer.bassbooster.R.string.remove_favorite_suc).replace("$title", MusicService.instance.getTrackName());
                            Toast.makeText(MusicPlayerApp.getInstance(), message, Toast.LENGTH_SHORT).show();
                        } else {
                            MusicPlayer.addToPlaylist(this, new long[]{audioId}, MusicPlayerApp.getInstance().sessionStart);
                            message = MusicPlayerApp.getInstance().getResources().getString(podmusic.player.equalizer.bassbooster.R.string.add_favorite_suc).replace("$title", MusicService.instance.getTrackName());
                            Toast.makeText(MusicPlayerApp.getInstance(), message, Toast.LENGTH_SHORT).show();
                        }

                        this.sendBroadcast(new Intent("notify_favorite777"));
                    } catch (Throwable e) {
                        Logger.debug("", "Error##" + e.getMessage());
                        return;
                    }
                }

                try {
                    // Mirrors the change in recentList: a new favourite is added with its Music
                    // entry from the app playlist, or nothing is added when the track is not in
                    // that playlist.
                    if(showToast && !find) {
                        if(MusicPlayerApp.getInstance().playlist != null) {
                            for(Music m : MusicPlayerApp.getInstance().playlist) {
                                if(m.getId() == audioId) {
                                    if(MusicPlayerApp.getInstance().recentList != null) {
                                        MusicPlayerApp.getInstance().recentList.add(m);
                                    }
                                    return;
                                }
                            }
                        }
                        return;
                    }

                    // Removes the first Music entry whose id matches; any later duplicates stay.
                    if(showToast && find && MusicPlayerApp.getInstance().recentList != null) {
                        List<Music> favorites = MusicPlayerApp.getInstance().recentList;

                        for(int i = 0; i < favorites.size(); ++i) {
                            if(favorites.get(i).getId() == audioId) {
                                if(MusicPlayerApp.getInstance().recentList != null) {
                                    MusicPlayerApp.getInstance().recentList.remove(favorites.get(i));
                                }

                                return;
                            }
                        }
                    }
                } catch (Throwable e) {
                    Logger.debug("", "Error##" + e.getMessage());
                }

            }
        } else {
            this.updateFavoritesAsync(showToast);
        }
    }

    /**
     * Rebuilds recentList, the in-memory favourites, on the shared pool. It always assigns a
     * non-null list, so the toggleFavorite call it posts back takes the in-memory branch and does
     * not start another load.
     */
    private static class MusicLoadTask implements Runnable {
        private final MainActivity activity;
        private final boolean favChange;

        MusicLoadTask(MainActivity activity, boolean favChange) {
            this.activity = activity;
            this.favChange = favChange;
        }

        @Override
        public void run() {
            // Builds the favorites list from the favorites playlist, then repeats the toggle on the UI thread
            List<Music> favorites = new ArrayList<>();
            // Ids are matched against the app's playlist, so favourite ids with no entry there are
            // dropped; a null id list or null playlist yields an empty list.
            List<Long> favoriteIds = PlaylistSongLoader.getSongIdsInPlaylist(this.activity, MusicPlayerApp.getInstance().sessionStart);
            if(favoriteIds != null && MusicPlayerApp.getInstance().playlist != null) {
                for(Music music : MusicPlayerApp.getInstance().playlist) {
                    if(music != null && favoriteIds.contains(music.getId())) {
                        favorites.add(music);
                    }
                }
            }

            MusicPlayerApp.getInstance().recentList = favorites;
            this.activity.runOnUiThread(() -> this.activity.toggleFavorite(this.favChange));
        }
    }

    /**
     * Loads every song on the device into the queue panel. The spinner shows before loading and
     * hides afterwards. A failed load gives null and keeps the current rows; a successful one
     * replaces them and sets the title to the count, e.g. the playlist_text string followed by
     * "(37)".
     */
    private class PlaylistLoadTask extends AsyncTask<String, Void, List<Song>> {
        private PlaylistLoadTask() {
        }

        @Override
        protected void onPreExecute() {
            if(MainActivity.this.loadingProgress != null) {
                MainActivity.this.loadingProgress.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected List<Song> doInBackground(String... params) {
            List<Song> data;

            try {
                // Runs off the main thread; any exception becomes a null result and is handled in
                // onPostExecute.
                data = AudioInfoLoader.loadAudioInfos(MainActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
                data = null;
            }

            return data;
        }

        @Override
        protected void onPostExecute(List<Song> result) {
            if(MainActivity.this.loadingProgress != null) {
                MainActivity.this.loadingProgress.setVisibility(View.GONE);
            }

            // Guards on playlistItems and playlistAdapter, which exist only once the full-mode
            // queue list is wired.
            if(result != null && MainActivity.this.playlistItems != null && MainActivity.this.playlistAdapter != null) {
                MainActivity.this.playlistItems.clear();
                MainActivity.this.playlistItems.addAll(result);
                // The songs were copied into playlistItems first, so clearing the loaded list does
                // not affect the adapter.
                result.clear();
                MainActivity.this.playlistAdapter.notifyDataSetChanged();
                if(MainActivity.this.playlistTitle != null) {
                    MainActivity.this.playlistTitle.setText(AppContext.getContext().getString(podmusic.player.equalizer.bassbooster.R.string.playlist_text) + "(" + MainActivity.this.playlistItems.size() + ")");
                }

            }
        }
    }

    /**
     * Static, and it holds the activity only through a WeakReference, so delayed messages do not
     * keep a destroyed activity reachable. Created in onCreate on the main thread, so it uses the
     * main looper. Posted runnables run normally; only message 10021 is handled here.
     */
    static class MessageHandler extends Handler {
        private WeakReference<MainActivity> activityRef;

        public MessageHandler(MainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MainActivity activity = this.activityRef.get();
            if(activity == null) {
                return;
            }

            // Message 10021 comes from scheduleAutoHide and grows the floating menu back into
            // view.
            if(msg.what == 10021 && activity.floatingMenu != null) {
                activity.startBigAnim(activity.floatingMenu);
            }

        }
    }

    /**
     * Relaunches MainActivity into a fresh task; NEW_TASK with CLEAR_TASK removes this instance.
     * restarting makes onStop and onDestroy keep instance and the shared objects. playing set to
     * true makes the new showFrontFragment clear the framework back stack. A pendingPlayFlag of 0
     * or more goes along as playFlag, so the new instance reopens BehindFragment. Ads and
     * PromotionHelper are released here, because onDestroy skips them while restarting.
     */
    private void restartActivity(boolean half2Full) {
        this.restarting = true;
        MusicPlayerApp.getInstance().playing = true;
        Intent intent = new Intent(this, MainActivity.class);
        if(this.pendingPlayFlag >= 0) {
            intent.putExtra("playFlag", this.pendingPlayFlag);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(intent);
        if(half2Full) {
            Logger.debug(this.getClass().getSimpleName(), "##isHalfToFull");
            // The transition is applied right after startActivity, so it animates this switch:
            // scale-in for half to full, fade-in for full to half.
            this.overridePendingTransition(podmusic.player.equalizer.bassbooster.R.anim.activity_scale_in, podmusic.player.equalizer.bassbooster.R.anim.activity_fade_out);
        } else {
            Logger.debug(this.getClass().getSimpleName(), "##isFullToHalf");
            this.overridePendingTransition(podmusic.player.equalizer.bassbooster.R.anim.activity_fade_in, podmusic.player.equalizer.bassbooster.R.anim.activity_scale_out);
        }

        if(this.adView != null) {
            this.adView.destroy();
            this.adView = null;
        }

        if(this.adContainer != null) {
            this.adContainer.removeAllViews();
            this.adContainer = null;
        }

        PromotionHelper.release();
    }

    /**
     * Dispatches the actions registered in registerActionReceiver, one branch each. It is an inner
     * class, so every branch works on the live activity fields.
     */
    private class ActionReceiver extends BroadcastReceiver {
        private ActionReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Reloads the queue panel's song list.
            if("music.player.material.design.visualizer.action.list".equals(action)) {
                MainActivity.this.loadPlaylists();
            } else if("music.player.material.design.visualizer.action.update".equals(action)) {
                // Updates the count in the panel title from the current items, then runs the full
                // onMetaChanged refresh.
                if(MainActivity.this.playlistTitle != null) {
                    MainActivity.this.playlistTitle.setText(AppContext.getContext().getString(podmusic.player.equalizer.bassbooster.R.string.playlist_text) + "(" + MainActivity.this.playlistItems.size() + ")");
                }

                MainActivity.this.onMetaChanged();
            } else if("music.player.material.design.visualizer.action.update.play.pause.state".equals(action)) {
                MainActivity.this.refreshPlayState();
            } else if("com.example.music.library.action.CANCEL_REQUEST_PERMISSION".equals(action)) {
                // Re-syncs the checkbox with the floating window's actual state. A change fires
                // onCheckedChanged, which broadcasts the matching create or remove action.
                if(MainActivity.this.floatingCheckBox != null) {
                    if(FloatingWindowManager.getInstance().isFloatingShown(MainActivity.this)) {
                        MainActivity.this.floatingCheckBox.setChecked(true);
                    } else {
                        MainActivity.this.floatingCheckBox.setChecked(false);
                    }
                }
            } else if("com.example.music.library.action.CREATE_LYRICS_WINDOW".equals(action)) {
                // Sets the slide entry's icon by the same rule as setupNavigation, and closes an
                // open drawer once the floating window is shown.
                if(MainActivity.this.slideMenuItem == null) {
                    return;
                }

                if(FloatingWindowManager.getInstance().isFloatingShown(MainActivity.this)) {
                    MainActivity.this.slideMenuItem.setIcon(podmusic.player.equalizer.bassbooster.R.drawable.side_icon10);
                    if(MainActivity.this.drawerLayout.isDrawerOpen(8388611)) {
                        MainActivity.this.drawerLayout.closeDrawers();
                    }
                } else {
                    Drawable iconDrawable = MainActivity.this.getResources().getDrawable(podmusic.player.equalizer.bassbooster.R.drawable.side_icon10);
                    IconBadgeDrawable slideIdb = IconBadgeDrawable.create(MainActivity.this, iconDrawable);
                    slideIdb.setGravity(51);
                    slideIdb.setPadding(4);
                    slideIdb.setOffsetX(0);
                    slideIdb.setOffsetY(-10);
                    slideIdb.setAnimated(true);
                    MainActivity.this.slideMenuItem.setIcon(slideIdb);
                }
            } else if("com.naman14.timber.metachanged777".equals(action)) {
                // Unlike the update action, this branch refreshes only the play state and marquee,
                // not the title, cover or queue highlight.
                MainActivity.this.refreshPlayState();
            } else if("com.naman14.timber.favorite".equals(intent.getAction())) {
                // Sets the heart icon from MusicPlayer's stored favourite flag for the current
                // audio id.
                if(MusicPlayer.isFavorite(MainActivity.this, MusicPlayer.getAudioId())) {
                    MainActivity.this.favoriteMenuItem.setIcon(podmusic.player.equalizer.bassbooster.R.drawable.button07_on);
                } else {
                    MainActivity.this.favoriteMenuItem.setIcon(podmusic.player.equalizer.bassbooster.R.drawable.button07);
                }
            } else if("com.naman14.timber.change.mode".equals(action)) {
                // Reads the numeric mode from the application object and maps it through
                // updateModeIcons.
                MusicPlayerApp app = (MusicPlayerApp)MainActivity.this.getApplication();
                MainActivity.this.updateModeIcons(app.playMode);
            } else if("com.pelnotra.bassbooster.action.update.mode".equals(action)) {
                try {
                    MainActivity.this.updateRepeatIcons();
                } catch (Throwable e) {
                    Logger.debug("", "Error##" + e.getMessage());
                }
            } else if("com.naman14.timber.positionchanged".equals(action) && MainActivity.this.floatingMenu != null && MusicService.instance != null) {
                int timeMs = (int)MusicPlayer.getPosition();
                int totleMs = (int)MusicPlayer.getDuration();
                if(totleMs <= 0) {
                    return;
                }

                int pos = timeMs * 100 / totleMs;
                MainActivity.this.floatingMenu.setProgress(pos);
            }
        }
    }

    /**
     * Shrinks the view to 0 while rotating it from 360 to 0 degrees over 500 ms, around a pivot 5
     * dp below its centre, and hides it when the animation ends. The shared isSmall and isBig
     * flags are updated first. The click overlay is hidden at once, and scheduleAutoHide brings
     * the menu back after two seconds unless something cancels it.
     */
    public void starSmallAnim(final View view) {
        BaseFragment.isSmall = true;
        BaseFragment.isBig = false;
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator ObjectAnimator_Rotation = ObjectAnimator.ofFloat(view, "rotation", new float[]{360.0F, 0.0F});
        ObjectAnimator ObjectAnimator_Scale1 = ObjectAnimator.ofFloat(view, "scaleX", new float[]{1.0F, 0.0F});
        ObjectAnimator ObjectAnimator_Scale2 = ObjectAnimator.ofFloat(view, "scaleY", new float[]{1.0F, 0.0F});
        view.setPivotX((float)(view.getWidth() / 2));
        view.setPivotY((float)(view.getHeight() / 2 + IpodUtils.dpToPx(AppContext.getContext(), 5.0F)));
        animatorSet.setDuration(500L);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(ObjectAnimator_Rotation).with(ObjectAnimator_Scale1).with(ObjectAnimator_Scale2);
        animatorSet.start();
        // The listener is added after start, but the end callback still arrives because the
        // animation finishes on a later frame.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        if(this.floatingMenuClickView != null) {
            this.floatingMenuClickView.setVisibility(View.GONE);
        }

        this.scheduleAutoHide();
    }

    /**
     * Reverse of starSmallAnim: the view is made VISIBLE first so the growth can be seen, the
     * overlay returns, and any pending message 10021 is cancelled because the menu is already
     * back.
     */
    public void startBigAnim(final View view) {
        BaseFragment.isSmall = false;
        BaseFragment.isBig = true;
        view.setVisibility(View.VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator ObjectAnimator_rotation = ObjectAnimator.ofFloat(view, "rotation", new float[]{0.0F, 360.0F});
        ObjectAnimator ObjectAnimator_Scale1 = ObjectAnimator.ofFloat(view, "scaleX", new float[]{0.0F, 1.0F});
        ObjectAnimator ObjectAnimator_Scale2 = ObjectAnimator.ofFloat(view, "scaleY", new float[]{0.0F, 1.0F});
        view.setPivotX((float)(view.getWidth() / 2));
        view.setPivotY((float)(view.getHeight() / 2 + IpodUtils.dpToPx(AppContext.getContext(), 5.0F)));
        animatorSet.setDuration(500L);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(ObjectAnimator_rotation).with(ObjectAnimator_Scale1).with(ObjectAnimator_Scale2);
        animatorSet.start();
        if(this.floatingMenuClickView != null) {
            this.floatingMenuClickView.setVisibility(View.VISIBLE);
        }

        this.cancelScheduledHide();
    }

    /**
     * Sets AlbumArtFragment to reload its bitmap, then acts only when main_fragment does not
     * already hold BehindFragment. With is_auto_nowplaying true, the default, it shows
     * BehindFragment. With false, anim true shows it too, while anim false only grows the floating
     * menu back if it is hidden.
     */
    public void openNowPlaying(boolean anim) {
        AlbumArtFragment.isNeedToReloadBitmap = true;
        if(!(this.getSupportFragmentManager().findFragmentById(podmusic.player.equalizer.bassbooster.R.id.main_fragment) instanceof BehindFragment) && (Boolean) PreferenceStore.getPreference(AppContext.getContext(), "is_auto_nowplaying", Boolean.TRUE)) {
            this.showBehindFragment();
            Logger.debug(this.getClass().getSimpleName(), "#addBenhindFragment#跳转1");
        } else if(!(this.getSupportFragmentManager().findFragmentById(podmusic.player.equalizer.bassbooster.R.id.main_fragment) instanceof BehindFragment) && !(Boolean) PreferenceStore.getPreference(AppContext.getContext(), "is_auto_nowplaying", Boolean.TRUE)) {
            Logger.debug(this.getClass().getSimpleName(), "#addBenhindFragment#跳转2");
            if(!anim) {
                if(this.floatingMenu.getVisibility() != View.VISIBLE) {
                    this.startBigAnim(this.floatingMenu);
                }
            } else {
                this.showBehindFragment();
            }
        }

    }
    /**
     * A Holder event on the default EventBus hides the queue panel.
     */
    @Subscribe
    public void onEvent(Holder event) {
        this.hidePlaylist();
    }
    @Subscribe
    public void onEvent(Defaults event) {
        if(!MiscUtils.isServiceRunning(this, "com.pelnotra.bassbooster.MusicService")) {
            this.serviceToken = MusicPlayer.bindToService(this, this);
        }

    }
    @Subscribe
    public void onEvent(Config event) {
        this.startActivity(new Intent(this, MainActivity.class));
        this.finish();
    }
    @Subscribe
    public void onEvent(Settings2 event) {
        if(this.appsMenuItem != null) {
            this.appsMenuItem.setIcon(podmusic.player.equalizer.bassbooster.R.drawable.side_icon08);
        }

    }

}
