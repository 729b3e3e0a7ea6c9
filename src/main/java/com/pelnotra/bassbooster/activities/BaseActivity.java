/*
 * Hosts the shared plumbing for screens that show playback state. It binds to the music service
 * through MusicPlayer, listens for the service's broadcast actions while started, and passes each
 * playback callback on to every PlaybackListener added with addMetaListener. The binding is made
 * in onCreate and checked again in onResume, and onServiceConnected publishes the binder as
 * MusicPlayer.mService. The receiver is registered in onStart and unregistered in onStop. It also
 * builds the options menu from whichever fragment fills main_fragment, opens the search fragment
 * from the menu or a launching intent, and sends volume keys through VolumeOverlay.
 */
package com.pelnotra.bassbooster.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pelnotra.bassbooster.IMusicService;
import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.MusicService;
import com.pelnotra.bassbooster.boot.VolumeOverlay;
import com.pelnotra.bassbooster.bean.Settings2;
import com.pelnotra.bassbooster.bean.Tags;
import com.pelnotra.bassbooster.fragments.behind.BehindFragment;
import com.pelnotra.bassbooster.fragments.front.AlbumDetailFragment;
import com.pelnotra.bassbooster.fragments.front.FolderDetailFragment;
import com.pelnotra.bassbooster.fragments.front.FrontFragment;
import com.pelnotra.bassbooster.fragments.front.PlaylistDetailFragment;
import com.pelnotra.bassbooster.fragments.front.SearchFragment;
import com.pelnotra.bassbooster.fragments.front.SelectTrackFragment;
import com.pelnotra.bassbooster.helpers.FragmentFactory;
import com.pelnotra.bassbooster.listeners.PlaybackListener;
import com.pelnotra.bassbooster.permission.PermissionCallback;
import com.pelnotra.bassbooster.permission.PermissionUtils;
import com.pelnotra.bassbooster.utils.AppContext;
import com.pelnotra.bassbooster.utils.ActivityHelper2;
import com.pelnotra.bassbooster.utils.EqualizerBroadcasts;
import com.pelnotra.bassbooster.utils.MiscUtils;

import app.media.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import me.yokeyword.fragmentation.SupportActivity;

import net.fenvaro.android.xmlparser.gift.GiftWithGameActivity;

import podmusic.player.equalizer.bassbooster.R;

/**
 * Base activity that binds to the music service and forwards playback
 * events to the registered listeners.
 */
public class BaseActivity extends SupportActivity implements
        ServiceConnection, PlaybackListener {

    /**
     * Listeners that receive onMetaChanged, onPlaylistChanged and restartLoader in the order they
     * were added. Duplicates are kept, so a listener added twice is called twice. The list is
     * emptied in onDestroy.
     */
    private final ArrayList<PlaybackListener> metaListeners = new ArrayList<>();
    /**
     * Created in onCreate, and again in onStart if still null. It is registered in onStart and
     * unregistered in onStop, so broadcasts reach this activity only between those two callbacks.
     */
    private ActivityReceiver receiver;
    /**
     * Token from MusicPlayer.bindToService; null means not bound yet or already unbound in
     * onDestroy, and onResume binds again in that case.
     */
    protected MusicPlayer.ServiceToken serviceToken;
    private ViewGroup contentRoot;
    /**
     * Set once the search intent has been handled, so later resumes of the same instance never add
     * another SearchFragment for it.
     */
    private boolean searchStarted;
    /**
     * Copy of the app's fullMode flag taken in onCreate; it decides whether the gift menu item may
     * be shown at all.
     */
    private boolean giftEnabled;
    public MenuItem favoriteMenuItem;
    /**
     * True until the first onServiceConnected call; it limits the equalizer-state sync to that
     * first connection.
     */
    public boolean firstServiceConnect = true;

    /**
     * Opens SearchFragment when the activity was launched with the search_songs action. This runs
     * on every onResume, so both the searchStarted flag and the overwritten action are needed to
     * keep it to one search screen per launch intent.
     */
    private void handleSearchIntent() {
        if (getIntent() == null || getIntent().getAction() == null) {
            return;
        }
        String action = getIntent().getAction();
        Logger.d(getClass().getSimpleName(), "##接收到了Action为：" + action);
        if (action.equals("com.pelnotra.bassbooster.search_songs")) {
            if (!searchStarted) {
                searchStarted = true;
                // Overwrite the action so the intent no longer matches the search action if it is
                // read again.
                getIntent().setAction(
                        "");
                try {
                    // commitAllowingStateLoss lets the commit go through even after state has been
                    // saved, and the back stack entry lets Back remove the search screen. Any
                    // failure returns early, so the floating menu animation is skipped.
                    androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.add(R.id.main_fragment,
                            FragmentFactory.createFragment(getSupportFragmentManager(), SearchFragment.class.getSimpleName(), null, 0),
                            SearchFragment.class.getSimpleName()).addToBackStack("SearchFragment");
                    ft.commitAllowingStateLoss();
                } catch (Throwable t) {
                    Logger.d("", "Error##" + t.getMessage());
                    return;
                }
                // Only MainActivity has floatingMenu, and the animation runs only while that view
                // is visible.
                if (this instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) this;
                    if (mainActivity.floatingMenu.getVisibility() == View.VISIBLE) {
                        Logger.log("startSmallAnim");
                        mainActivity.starSmallAnim(mainActivity.floatingMenu);
                    }
                }
            }
        }
    }

    /**
     * Registering the activity itself is refused because the callbacks loop over this list. The
     * activity would call its own onMetaChanged, which would loop again without end. Subclasses
     * override the callbacks instead. Null is ignored.
     */
    public void addMetaListener(PlaybackListener metaListener) {
        if (metaListener == this) {
            throw new UnsupportedOperationException(
                    "Override the method, don't add a listener");
        }
        if (metaListener != null) {
            metaListeners.add(metaListener);
        }
    }

    /**
     * ArrayList.remove drops only the first matching entry, so a listener added twice is still
     * registered once afterwards.
     */
    public void removeMetaListener(PlaybackListener metaListener) {
        if (metaListener != null) {
            metaListeners.remove(metaListener);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Clearing the saved fragment state under this key before super.onCreate leaves the
        // fragment manager nothing to restore from the bundle.
        if (savedInstanceState != null) {
            savedInstanceState.putParcelable("android:support:fragments", null);
        }

        super.onCreate(savedInstanceState);
        ActivityHelper2.setupWindowStyle(this, true);
        // If any setup step throws, the activity finishes instead of running half set up. The
        // receiver is created here so onStart can register it.
        try {
            giftEnabled = MusicPlayerApp.getInstance().fullMode;
            serviceToken = MusicPlayer.bindToService(this, this);
            receiver = new ActivityReceiver(this);

            // Hardware volume keys then target the music stream while this activity is in front.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            Logger.d("BaseActiviy#onCreate", "#...#");
            AppContext.getResources().getColor(R.color.navigation_bg);
            AppContext.getResources().getColor(R.color.seekbar_seekeq);
        } catch (Throwable t) {
            Logger.d("BaseActivity", "异常##" + t.getMessage());
            finish();
        }

    }

    /**
     * Inflates the shared menu, then sets visibility by the type of fragment in main_fragment.
     * FrontFragment shows search and hides favorite; it shows the gift item only when gift mode is
     * on and GiftUtils allows it. BehindFragment hides search and shows favorite.
     * PlaylistDetailFragment with a set action shows search and hides favorite, and shows add only
     * for playlists other than last added, recent and top tracks. Album detail, folder detail and
     * any other fragment keep the visibility from the menu resource.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menu == null) {
            return false;
        }
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);
        // Public so subclasses can change the favorite item after the menu is built.
        favoriteMenuItem = menu.findItem(R.id.favorite_action);
        if (getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof FrontFragment) {
            menu.findItem(R.id.action_search).setVisible(true);
            if (giftEnabled) {
                MenuItem giftMenu = menu.findItem(R.id.ml_menu_gift);
                if (net.fenvaro.android.xmlparser.promo.GiftUtils.isGiftEnabled(this)) {
                    giftMenu.setVisible(true);
                } else {
                    giftMenu.setVisible(false);
                }

            } else {
                menu.findItem(R.id.ml_menu_gift).setVisible(false);
            }
            menu.findItem(R.id.favorite_action).setVisible(false);
        } else if (getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof BehindFragment) {
            menu.findItem(R.id.action_search).setVisible(false);
            menu.findItem(R.id.favorite_action).setVisible(true);
        } else if (getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof PlaylistDetailFragment) {
            PlaylistDetailFragment pf = (PlaylistDetailFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.main_fragment);
            if (pf != null && pf.mPlayListAction != null) {
                if (pf.mPlayListAction.equals("navigate_playlist_lastadded")
                        || pf.mPlayListAction.equals("navigate_playlist_recent") || pf.mPlayListAction.equals("navigate_playlist_toptracks")) {
                    menu.findItem(R.id.action_search).setVisible(true);
                    menu.findItem(R.id.favorite_action).setVisible(false);
                    menu.findItem(R.id.add_action).setVisible(false);
                } else {
                    menu.findItem(R.id.action_search).setVisible(true);
                    menu.findItem(R.id.favorite_action).setVisible(false);
                    menu.findItem(R.id.add_action).setVisible(true);
                }
            }
        } else if (getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof AlbumDetailFragment) {
        } else if (getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof FolderDetailFragment) {
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The receiver is normally already unregistered by onStop, so unregisterReceiver here can
     * throw. It is last in the try block and the exception is ignored, and the volume overlay is
     * dismissed either way.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (contentRoot != null) {
            contentRoot.removeAllViews();
        }
        try {
            if (serviceToken != null)
                MusicPlayer.unbindService(serviceToken);
            serviceToken = null;
            metaListeners.clear();
            unregisterReceiver(receiver);
        } catch (final Exception ignored) {
        }
        VolumeOverlay.getInstance().dismiss();
    }

    /**
     * VolumeOverlay decides first. A result of 0 returns false, leaving the key unhandled here; 1
     * consumes it; any other value falls back to the default key handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int result = VolumeOverlay.getInstance().adjustVolume(this, keyCode);
        if (result == 0) {
            return false;
        }
        if (result == 1) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Forwards to each registered listener; a subclass that overrides this without calling super
     * stops the forwarding.
     */
    @Override
    public void onMetaChanged() {
        for (final PlaybackListener metaListener : metaListeners) {
            if (metaListener != null) {
                metaListener.onMetaChanged();
            }
        }
    }

    /**
     * On Android 6.0 and later every menu action first needs WRITE_EXTERNAL_STORAGE. Without it,
     * the tap only starts a permission request whose callback does nothing, and the item falls
     * through to super unhandled, so the user has to tap again after granting.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
                    @Override
                    public void onResult() {

                    }
                });
            } else {
                switch (item.getItemId()) {
                    case android.R.id.home: // Respond to the action bar's Up/Home
                        // button
                        super.onBackPressed();
                        return true;
                    case R.id.action_search:
                        try {
                            androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            // Same search-opening sequence as handleSearchIntent, but run on every
                            // tap, with no searchStarted check.
                            ft.add(R.id.main_fragment,
                                    FragmentFactory.createFragment(getSupportFragmentManager(), SearchFragment.class.getSimpleName(), null, 0),
                                    SearchFragment.class.getSimpleName()).addToBackStack("SearchFragment");
                            ft.commitAllowingStateLoss();
                        } catch (Throwable t) {
                            Logger.d("", "Error##" + t.getMessage());
                            return true;
                        }
                        if (this instanceof MainActivity) {
                            MainActivity mainActivity = (MainActivity) this;
                            if (mainActivity.floatingMenu.getVisibility() == View.VISIBLE) {
                                Logger.log("startSmallAnim");
                                mainActivity.starSmallAnim(mainActivity.floatingMenu);
                            }
                        }
                        return true;
                    case R.id.favorite_action:
                        onFavoriteAction();
                        return true;
                    case R.id.add_action:
                        // The static flag on SelectTrackFragment is set even when the front
                        // fragment is not a playlist detail screen.
                        SelectTrackFragment.isSelectFragment = true;
                        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment);
                        if (fragment != null) {
                            if (fragment instanceof PlaylistDetailFragment) {
                                ((PlaylistDetailFragment) fragment).addClick();
                            }
                        }
                        return true;
                    // On first use it sets the app's hot-app flag and posts a Tags and a Settings2
                    // event on the default EventBus. Every tap then opens GiftWithGameActivity.
                    case R.id.iv_gift_cover:
                        Logger.d(getClass().getSimpleName(), "##点击了1");
                        if (!MusicPlayerApp.getInstance().clickHotApp) {
                            MusicPlayerApp.getInstance().setHotAppClickEnabled(true);
                            org.greenrobot.eventbus.EventBus.getDefault().post(new Tags());
                            org.greenrobot.eventbus.EventBus.getDefault().post(new Settings2());
                        }
                        startActivity(new Intent(BaseActivity.this,
                                GiftWithGameActivity.class));
                        return true;
                }
            }
        } else {
            // Below Android 6.0 storage permission is granted at install, so the items run
            // directly. In this branch the gift item is consumed without any action.
            switch (item.getItemId()) {
                case android.R.id.home: // Respond to the action bar's Up/Home
                    // button
                    super.onBackPressed();
                    return true;
                case R.id.action_search:
                    try {
                        androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.add(R.id.main_fragment,
                                FragmentFactory.createFragment(getSupportFragmentManager(), SearchFragment.class.getSimpleName(), null, 0),
                                SearchFragment.class.getSimpleName()).addToBackStack("SearchFragment");
                        ft.commitAllowingStateLoss();
                    } catch (Throwable t) {
                        Logger.d("", "Error##" + t.getMessage());
                        return true;
                    }
                    if (this instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity) this;
                        if (mainActivity.floatingMenu.getVisibility() == View.VISIBLE) {
                            Logger.log("startSmallAnim");
                            mainActivity.starSmallAnim(mainActivity.floatingMenu);
                        }
                    }
                    return true;
                case R.id.favorite_action:
                    onFavoriteAction();
                    return true;
                case R.id.add_action:
                    SelectTrackFragment.isSelectFragment = true;
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment);
                    if (fragment != null) {
                        if (fragment instanceof PlaylistDetailFragment) {
                            ((PlaylistDetailFragment) fragment).addClick();
                        }
                    }
                    return true;
                case R.id.iv_gift_cover:
                    return true;
            }
        }

        // Reached for unhandled ids and, on 6.0 and later, whenever the storage permission was
        // missing.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }

    @Override
    public void onPlaylistChanged() {
        for (final PlaybackListener metaListener : metaListeners) {
            if (metaListener != null) {
                metaListener.onPlaylistChanged();
            }
        }
    }

    /**
     * Runs the search check, then makes sure a binding exists. It binds when no token exists, or
     * binds again when a token exists but MusicService is not running. In that second case the new
     * token is discarded, so serviceToken keeps the first one. Listeners are refreshed last so
     * they show the current track even if no broadcast arrived while stopped.
     */
    @Override
    public void onResume() {
        super.onResume();
        handleSearchIntent();
        if (serviceToken == null) {
            serviceToken = MusicPlayer.bindToService(this, this);
        } else {
            if (!MiscUtils.isServiceRunning(this, MusicService.class.getName())) {
                try {
                    MusicPlayer.bindToService(BaseActivity.this, this);
                } catch (Throwable e) {
                    Logger.d("ServiceHelperActivity", "异常#doStartService#" + e.getMessage());
                }
            }
        }
        onMetaChanged();
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder obj) {
        MusicPlayer.mService = IMusicService.MusicServiceStub.asInterface(obj);
        onMetaChanged();
        // On the first connection only, the equalizer flag starts from the app-wide value. It is
        // replaced by the service's own sound-effect state when MusicService.instance exists, then
        // written back to the app and, if on, announced by broadcast. Example: the app holds false
        // but the service reports true, so the app flag becomes true and the broadcast is sent.
        if (firstServiceConnect) {

            boolean eqEnable = MusicPlayerApp.getInstance().eqEnabled;

            MusicService musicService = MusicService.instance;
            if (musicService != null) {
                eqEnable = musicService.eq_isSoundEffect();
                MusicPlayerApp.getInstance().setEqEnabled(eqEnable);
            }
            firstServiceConnect = false;
            if (eqEnable) {
                EqualizerBroadcasts.sendEqStatusBroadcast(BaseActivity.this);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName classname) {
        // Cleared so MusicPlayer no longer holds the interface of the lost binder.
        MusicPlayer.mService = null;
    }

    @Override
    protected void onStart() {
        // If super.onStart throws, finish is requested but the rest of onStart still runs,
        // including receiver registration.
        try {
            super.onStart();
        } catch (Throwable t) {
            Logger.d("BaseActivity#onStart", "异常##" + t.getMessage());
            finish();
        }
        // These are the actions ActivityReceiver reacts to.
        IntentFilter f = new IntentFilter();
        f.addAction("com.exampledev.timber.playstatechanged");
        f.addAction("com.exampledev.timber.metachanged777");
        f.addAction("com.exampledev.timber.refresh");
        f.addAction("com.exampledev.timber.playlistchanged777");
        f.addAction("com.exampledev.timber.trackerror");
        if (receiver == null)
            receiver = new ActivityReceiver(this);
        if (receiver != null)
            registerReceiver(receiver, f);
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (receiver != null)
                unregisterReceiver(receiver);
        } catch (final Exception ignored) {
        }
    }

    /**
     * Hook for the favorite menu item; empty here, for subclasses to override.
     */
    public void onFavoriteAction() {
    }

    /**
     * Forwarded to every listener when ActivityReceiver gets the refresh action.
     */
    @Override
    public void restartLoader() {
        for (final PlaybackListener metaListener : metaListeners) {
            if (metaListener != null) {
                metaListener.restartLoader();
            }
        }
    }

    /**
     * Holds the activity only through a WeakReference, so the registered receiver does not keep a
     * destroyed activity reachable, and broadcasts are ignored once it is collected. The
     * play-state action is matched but does nothing, and a track error shows a short toast.
     */
    private static final class ActivityReceiver extends BroadcastReceiver {
        private final WeakReference<BaseActivity> activityRef;

        public ActivityReceiver(BaseActivity a) {
            activityRef = new WeakReference<>(a);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final BaseActivity baseActivity = activityRef.get();
            if (baseActivity != null) {
                if (action.equals("com.exampledev.timber.metachanged777")) {
                    baseActivity.onMetaChanged();
                } else if ("com.exampledev.timber.playstatechanged".equals(action)) {
                } else if ("com.exampledev.timber.refresh".equals(action)) {
                    baseActivity.restartLoader();
                } else if ("com.exampledev.timber.playlistchanged777".equals(action)) {
                    baseActivity.onPlaylistChanged();
                } else if ("com.exampledev.timber.trackerror".equals(action)) {

                    Toast.makeText(baseActivity, context.
                            getString(R.string.music_eq_cannot_play_track), Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    protected void setWindowBackground(int drawableRes) {
        getWindow().setBackgroundDrawableResource(drawableRes);
    }

}
