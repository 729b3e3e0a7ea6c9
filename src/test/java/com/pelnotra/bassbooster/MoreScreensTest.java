/*
 * Covers screens reached from the main activity's menus, plus the permission flows. Each test
 * starts the main screen and triggers one entry point. It then either checks the started intent or
 * builds the target activity and feeds its effect back. The track menu's crop entry hands path and
 * title to the cutter, and the drawer's widget item opens a grid whose second item pins a standard
 * widget. The edge-lighting switch toggles the border, and denied microphone or storage
 * permissions lead to an explanation or a deferred library load. The view-tree helpers search
 * depth-first.
 */
package com.pelnotra.bassbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.fenvaro.marquee.ui.MarqueeSettings2Activity;
import com.fenvaro.musiccutter.CutterActivity;
import com.fenvaro.musicwidgetlib.widget.WidgetActivity;
import com.fenvaro.musicwidgetlib.widget.WidgetStandard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;

import host.MediaStoreStandIn;
import podmusic.player.equalizer.bassbooster.R;

/** The cutter hand-off, the add-widget screen, edge lighting, the storage permission. */
public class MoreScreensTest extends ScreenTestBase {

    /** The first view under v with a click listener. */
    static View clickable(View v) {
        // Pre-order and depth-first: a view with a listener wins over its children, and children
        // are tried in index order; returns null if none match. It is package-private and static
        // so GalleryCoverTest can use it.
        if (v.hasOnClickListeners()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = clickable(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void trackMenuHandsTheSongToTheCutter() throws Exception {
        File file = new File(app.getFilesDir(), "cut.mp3");
        file.createNewFile();
        // The empty file only needs to exist; the added track points at its path so the cutter
        // intent can carry it.
        MediaStoreStandIn.addTrack(app, "Aa Cut Me", "Subline", "Night Roads", 190000, file.getPath(), 2020);
        // Registers a 190000 ms duration for that path so the shadowed MediaPlayer knows this data
        // source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(190000, 0));
        start();
        View row = text("Aa Cut Me");
        while (row.findViewById(R.id.popup_menu) == null) row = (View) row.getParent();
        row.findViewById(R.id.popup_menu).performClick();
        idle();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.crop).performClick();
        idle();
        Intent cutter = shadowOf(activity).getNextStartedActivity();
        assertEquals(CutterActivity.class.getName(), cutter.getComponent().getClassName());
        assertEquals(file.getPath(), cutter.getStringExtra(CutterActivity.EXTRA_PATH));
        assertEquals("Aa Cut Me", cutter.getStringExtra(CutterActivity.EXTRA_TITLE));
    }

    @Test
    public void drawerOpensTheWidgetScreenWhichPinsTheChosenWidget() {
        // Without this, the shadowed manager reports that pinning widgets is unsupported.
        shadowOf(AppWidgetManager.getInstance(app)).setRequestPinAppWidgetSupported(true);
        SettingsTest.startFull(this);
        Intent next = SettingsTest.drawer(this, R.id.nav_widget);
        assertEquals(WidgetActivity.class.getName(), next.getComponent().getClassName());
        WidgetActivity screen = Robolectric.buildActivity(WidgetActivity.class, next).setup().get();
        idle();
        GridView grid = find(screen.getWindow().getDecorView());
        // Grid position 1 is the item expected to pin WidgetStandard; exactly one such widget must
        // exist afterwards.
        clickable(grid.getChildAt(1)).performClick();
        idle();
        assertEquals(1, AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, WidgetStandard.class)).length);
    }

    /**
     * Same depth-first search as clickable, returning the first GridView in the tree or null.
     */
    private static GridView find(View v) {
        if (v instanceof GridView) return (GridView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                GridView f = find(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void edgeLightingSwitchShowsAndHidesTheBorder() {
        SettingsTest.startFull(this);
        View border = activity.findViewById(R.id.af_marquee_view);
        // Two rounds make the border change both ways, whatever its starting visibility.
        for (int i = 0; i < 2; i++) {
            int before = border.getVisibility();
            Intent next = SettingsTest.drawer(this, R.id.nav_marquee);
            assertEquals(MarqueeSettings2Activity.class.getName(), next.getComponent().getClassName());
            Activity settings = Robolectric.buildActivity(MarqueeSettings2Activity.class, next).setup().get();
            settings.findViewById(R.id.marquee_switch).performClick();
            // The settings screen is not asked for its result; the main activity gets RESULT_OK
            // with no data, and the assertion shows it updates the border from that alone.
            shadowOf(activity).receiveResult(next, Activity.RESULT_OK, null);
            idle();
            assertEquals(before == View.VISIBLE ? View.GONE : View.VISIBLE, border.getVisibility());
        }
    }

    @Test
    public void theSpectrumAsksForTheMicrophoneAndExplainsARefusal() {
        // With the microphone denied, opening now-playing must request only RECORD_AUDIO;
        // answering with a refusal must show a dialog that mentions the spectrum.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        start();
        tap("Low Tide");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), Arrays.asList(request.requestedPermissions));
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("spectrum"));
    }

    @Test
    public void theLibraryLoadsOnceStorageIsGranted() {
        // With storage denied, the start asks for permissions and no songs show; granting them and
        // replaying the result must load the library without a restart.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        assertEquals(null, text("Low Tide"));
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // Result codes must line up one to one with the requested permissions, so the array takes
        // their count.
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        idle();
        assertNotNull(text("Low Tide"));
    }
}

