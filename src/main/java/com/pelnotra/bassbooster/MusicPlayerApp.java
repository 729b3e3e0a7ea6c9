/*
 * Application subclass that prepares the process and holds app-wide state. attachBaseContext
 * installs MultiDex and stops the finalizer watchdog. onCreate publishes the singleton, records
 * the main thread, configures the image loader, loads cached preference flags, and registers
 * callbacks that broadcast foreground and background transitions and trim Glide caches. Playback
 * fields such as musicList and currentIndex are public and shared through getInstance(), and each
 * setter updates its cached flag and persists it under the key loadPreferences reads.
 */
package com.pelnotra.bassbooster;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.fenvaro.marquee.MarqueeUtils;
import com.fenvaro.musiclib.model.Music;
import com.fenvaro.musiclib.model.PreferenceUtils;
import com.fenvaro.musicwidgetlib.helper.ServiceHelperActivity;
import com.google.ads.consent.DebugGeography;
import com.pelnotra.bassbooster.h.PlaylistDbManager;
import com.pelnotra.bassbooster.helpers.WidgetBridge;
import com.pelnotra.bassbooster.utils.LogUtils;
import com.pelnotra.bassbooster.utils.MediaStoreCompat;
import com.pelnotra.bassbooster.utils.PreferenceStore;
import com.pelnotra.bassbooster.utils.ScreenUtils2;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import me.yokeyword.fragmentation.Fragmentation;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

public class MusicPlayerApp extends AbstractApplication {
    public static MusicService musicService;
    /**
     * Set in onCreate, so getInstance returns null until then.
     */
    private static MusicPlayerApp instance;
    /**
     * Captured in onCreate, which runs on the main thread, so this holds that thread's id.
     */
    private static int mainThreadId;
    private static Handler mainHandler;
    public long[] selectedIds;
    public List<Music> playlist;
    public List<Music> recentList;
    public List<Music> musicList;
    /**
     * Index into musicList; getCurrentMusic resets it to 0 when it is out of range.
     */
    public int currentIndex = 0;
    public int playMode = 1;
    public boolean playing;
    public long sessionStart;
    /**
     * Number of started activities, excluding ServiceHelperActivity, used to detect the app
     * entering or leaving the foreground.
     */
    public int frontBackCount = 0;
    public PlaylistDbManager effectConfig;
    public boolean fullMode;
    /**
     * Stored scaled by 10000: a saved preference of 3 becomes 30000 here.
     */
    public int filterDuration;
    public boolean clickHotApp;
    public boolean clickSlide;
    public boolean clickWidget;
    public boolean clickMarquee;
    public boolean eqEnabled;
    public boolean virtualBassEnabled;
    public boolean boostEnabled;
    public boolean effectEnabled;

    public static Handler getMainHandler() {
        return mainHandler;
    }

    // Stops the finalizer watchdog so slow finalizers do not crash the process.
    public static void disableFinalizerWatchdog() {
        // The stop method is looked up on the watchdog's superclass and invoked on the static
        // INSTANCE field. Any failure, such as a runtime without this class, is caught and only
        // printed.
        try {
            Class<?> clazz = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
            Method method = clazz.getSuperclass().
                    getDeclaredMethod("stop");
            method.setAccessible(true);
            Field field = clazz.getDeclaredField("INSTANCE");
            field.setAccessible(true);
            method.invoke(field.get(null));
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    public static synchronized MusicPlayerApp getInstance() {
        return instance;
    }

    public static int getMainThreadId() {
        return mainThreadId;
    }

    private void initFragmentation() {
        Fragmentation.FragmentationBuilder builder = Fragmentation.builder();
        builder.stackViewMode(0);
        builder.debug(false);
        builder.handleException(e -> LogUtils.log("", "##Fragment catch Error:" + e.getMessage()));
        builder.install();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed and the watchdog stopped here, before onCreate runs.
        MultiDex.install(this);
        disableFinalizerWatchdog();
    }

    public Music getCurrentMusic() {
        // A null or empty list yields a new empty Music rather than null.
        if (musicList == null || musicList.size() <= 0)
            return new Music();
        // An out-of-range index is written back as 0: with 5 songs and currentIndex 7, this
        // returns the first song and leaves currentIndex at 0.
        currentIndex = currentIndex >= 0 && currentIndex < musicList.size() ? currentIndex : 0;
        if (currentIndex < musicList.size())
            return musicList.get(currentIndex);
        return new Music();
    }

    public void loadPreferences() {
        fullMode = (boolean) PreferenceStore.getPreference(this, "isfull", false);
        // The stored value is an unscaled step count, so the default 3 becomes 30000, matching the
        // scaling in setFilterDuration.
        filterDuration = (int) PreferenceUtils.getPreference(this, "filter_duration", 3) * 10000;
        clickHotApp = (boolean) PreferenceStore.getPreference(this, "is_click_hot_app", false);
        clickSlide = (boolean) PreferenceStore.getPreference(this, "is_click_slide", false);
        clickWidget = (boolean) PreferenceStore.getPreference(this, "is_click_widget", false);
        clickMarquee = (boolean) PreferenceStore.getPreference(this, "is_click_marquee", false);
        eqEnabled = (boolean) PreferenceStore.getPreference(this, "enable_eq", true);
        virtualBassEnabled = (boolean) PreferenceStore.getPreference(this, "enable_vb", true);
        boostEnabled = (boolean) PreferenceStore.getPreference(this, "VolumeBoost.boost_enable", true);
        effectEnabled = (boolean) PreferenceStore.getPreference(this, "EffectManager.EFFECT_ENABLE", false);
        // Read through getInstance(), so this call needs onCreate to have set instance first.
        String modifyAllMusic = (String) PreferenceStore.getPreference(MusicPlayerApp.getInstance(), "modifyAllMusic", "");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // A comma-separated value like "12,40" becomes the array ["12", "40"], and an empty
            // string passes null instead. Before Android Q this step is skipped.
            MediaStoreCompat.markUpdatedIds(TextUtils.isEmpty(modifyAllMusic) ? null : modifyAllMusic.split(","));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first because loadPreferences and the setters reach the singleton through
        // getInstance().
        instance = this;
        // The song loaders refill this list once it exists.
        playlist = new ArrayList<>();
        ScreenUtils2.initDisplayMetrics(this);
        String lrcRootPath = getExternalFilesDir("lyric") + File.separator;
        mainThreadId = android.os.Process.myTid();
        // The no-argument Handler binds to the current thread's Looper, which here is the main
        // one.
        mainHandler = new Handler();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this).build();
        ImageLoader.getInstance().init(config);
        com.nostra13.universalimageloader.utils.L.writeLogs(false);
        com.nostra13.universalimageloader.utils.L.disableLogging();
        com.nostra13.universalimageloader.utils.L.writeDebugLogs(false);
        loadPreferences();
        MarqueeUtils.init(this);
        WidgetBridge.register(this);

        // Broadcasts when the app moves to the foreground or the background.
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // ServiceHelperActivity is left out of the count, so starting or stopping it never
                // changes the foreground state.
                if (activity instanceof ServiceHelperActivity)
                    return;
                // Only the 0-to-1 and 1-to-0 transitions broadcast. Starting A then B gives one
                // true broadcast, and stopping both gives one false broadcast, after the second
                // stop.
                frontBackCount++;
                if (frontBackCount == 1) {
                    Intent intent = new Intent("app_back_or_front_running");
                    intent.putExtra("isFrontBack", true);
                    sendBroadcast(intent);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (activity instanceof ServiceHelperActivity)
                    return;
                frontBackCount--;
                if (frontBackCount == 0) {
                    Intent intent = new Intent("app_back_or_front_running");
                    intent.putExtra("isFrontBack", false);
                    sendBroadcast(intent);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
        registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                // When the UI is hidden, the Glide memory cache is cleared outright, and every
                // level, that one included, is also passed to trimMemory.
                if (level == TRIM_MEMORY_UI_HIDDEN) {
                    com.bumptech.glide.Glide.get(getApplicationContext()).clearMemory();
                }
                com.bumptech.glide.Glide.get(getApplicationContext()).trimMemory(level);
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {

            }

            @Override
            public void onLowMemory() {
                com.bumptech.glide.Glide.get(getApplicationContext()).clearMemory();
            }
        });
        initFragmentation();
    }

    /**
     * Fixed answers for the base class: zero and empty configuration, no test mode, no test device
     * ids and a null debug geography.
     */
    @Override
    public int getIntConfig() {
        return 0;
    }

    @Override
    public boolean isTestMode() {
        return false;
    }

    @Override
    public String getStringConfig() {
        return "";
    }

    @Override
    public String[] getTestDeviceIds() {
        return new String[0];
    }

    @Override
    public DebugGeography getDebugGeography() {
        return null;
    }

    /**
     * Each setter updates the cached field and persists the value under the key loadPreferences
     * reads, so both agree after a restart. Some setters write through getInstance() and some
     * through this; these are the same object once onCreate has run.
     */
    public void setEffectEnabled(boolean effectEnabled) {
        this.effectEnabled = effectEnabled;
        PreferenceStore.putPreference(this, "EffectManager.EFFECT_ENABLE", effectEnabled);
    }

    /**
     * The caller passes the unscaled step count: 5 is saved as 5 and cached as 50000.
     */
    public void setFilterDuration(int filterDuration) {
        getInstance().filterDuration = filterDuration * 10000;
        PreferenceUtils.putPreference(this, "filter_duration", filterDuration);
    }

    public void setHotAppClickEnabled(boolean clickEnabled) {
        getInstance().clickHotApp = clickEnabled;
        PreferenceStore.putPreference(this, "is_click_hot_app", clickEnabled);
    }

    public void setMarqueeClickEnabled(boolean clickEnabled) {
        getInstance().clickMarquee = clickEnabled;
        PreferenceStore.putPreference(this, "is_click_marquee", clickEnabled);
    }

    public void setSlideClickEnabled(boolean clickEnabled) {
        getInstance().clickSlide = clickEnabled;
        PreferenceStore.putPreference(this, "is_click_slide", clickEnabled);
    }

    public void setWidgetClickEnabled(boolean clickEnabled) {
        getInstance().clickWidget = clickEnabled;
        PreferenceStore.putPreference(this, "is_click_widget", clickEnabled);
    }

    public void setEqEnabled(boolean enabled) {
        getInstance().eqEnabled = enabled;
        PreferenceStore.putPreference(this, "enable_eq", enabled);
    }

    public void setFullMode(boolean enabled) {
        getInstance().fullMode = enabled;
        PreferenceStore.putPreference(this, "isfull", enabled);

    }

    public void setBoostEnabled(boolean enabled) {
        this.boostEnabled = enabled;
        PreferenceStore.putPreference(this, "VolumeBoost.boost_enable", enabled);
    }

    public void setVirtualBassEnabled(boolean enabled) {
        getInstance().virtualBassEnabled = enabled;
        PreferenceStore.putPreference(this, "enable_vb", enabled);

    }

}
