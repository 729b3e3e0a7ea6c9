package com.pelnotra.bassbooster;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnotra.bassbooster.activities.MainActivity;

import com.google.common.util.concurrent.MoreExecutors;
import com.pelnotra.bassbooster.utils.ThreadPools;
import org.robolectric.util.ReflectionHelpers;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import java.time.Duration;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import host.MediaStoreStandIn;

/** Four tracks in the MediaStore stand-in, the music service bound, and the main screen up. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public abstract class ScreenTestBase {
    static final String[] TITLES = {"Morning Light", "Low Tide", "City Rain", "Deep Bass Drive"};
    private static final String[] ARTISTS = {"Harbour", "Harbour", "Nora Vale", "Subline"};
    private static final String[] ALBUMS = {"Open Water", "Open Water", "Grey Streets", "Night Roads"};
    Application app;
    long[] ids = new long[4];
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUpLibrary() {
        app = RuntimeEnvironment.getApplication();
        // Artist pictures are asked of a closed port on this machine.
        System.setProperty("lastfm.api.url", "http://127.0.0.1:9/2.0");
        com.pelnotra.bassbooster.lastfm.LastfmClient.clear();
        // Background tasks run in line, so their results are there once the looper idles.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ReflectionHelpers.setStaticField(ThreadPools.class, "executorService", MoreExecutors.newDirectExecutorService());
        MediaStoreStandIn.install();
        for (int i = 0; i < 4; i++) {
            String path = "/sdcard/Music/" + (i < 3 ? "a" : "b") + "/t" + i + ".mp3";
            ids[i] = MediaStoreStandIn.addTrack(app, TITLES[i], ARTISTS[i], ALBUMS[i], 200000 + i * 1000, path, 2020);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(200000, 0));
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent()));
    }

    @After
    public void dropBinding() {
        // The binder sits in a static field that outlives the test.
        MusicPlayer.mService = null;
        // Screen state the app keeps in static fields starts afresh, as in a new process.
        com.pelnotra.bassbooster.fragments.front.FrontFragment.currentPage = 0;
        com.pelnotra.bassbooster.fragments.front.FrontFragment.isAlbumArt = true;
        com.pelnotra.bassbooster.fragments.behind.BehindFragment.isVisible = false;
        com.pelnotra.bassbooster.fragments.behind.BehindFragment.isPlayListExp = false;
        MainActivity.isPlaylistVisible = false;
        ReflectionHelpers.setStaticField(ThreadPools.class, "executorService", null);
    }

    MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    static void idle() {
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** The fragment in the main container. */
    androidx.fragment.app.Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(podmusic.player.equalizer.bassbooster.R.id.main_fragment);
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The shown view of the top screen whose text is exactly this, or null. */
    View text(String s) {
        androidx.fragment.app.Fragment f = shown();
        return find(f != null && f.getView() != null ? f.getView() : activity.getWindow().getDecorView(), s);
    }

    static View find(View v, String s) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && s.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), s);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Clicks the list row (or tab) that shows this text. */
    void tap(String s) {
        tap(text(s));
    }

    /** Clicks this view, or the nearest clickable view that holds it. */
    static void tap(View v) {
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    /** Turns the library to this tab (Robolectric doesn't finish a pager's long smooth scroll). */
    void page(int tab) {
        ((androidx.viewpager2.widget.ViewPager2) activity.findViewById(podmusic.player.equalizer.bassbooster.R.id.contentView)).setCurrentItem(tab, false);
        idle();
    }

    /** Opens the menu of the song row that shows this title. */
    void rowMenu(String title) {
        View row = text(title);
        while (row.findViewById(podmusic.player.equalizer.bassbooster.R.id.popup_menu) == null) row = (View) row.getParent();
        row.findViewById(podmusic.player.equalizer.bassbooster.R.id.popup_menu).performClick();
        idle();
    }

    /** The songs the MediaStore stand-in holds. */
    int songCount() {
        android.database.Cursor c = app.getContentResolver().query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** Presses the positive button of the dialog shown last. */
    static void confirm() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idle();
    }

    /** Clicks an item of the popup shown last. */
    void popupClick(int id) {
        View item = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id);
        org.junit.Assert.assertEquals(View.VISIBLE, item.getVisibility());
        item.performClick();
        idle();
    }
}
