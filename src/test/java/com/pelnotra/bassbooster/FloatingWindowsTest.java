/*
 * Checks the overlay windows. The edge player is opened from the drawer switch or the settings
 * switch, and desktop lyrics from settings. Without the overlay permission, either settings switch
 * starts SuspensionPermissionActivity, which sends the user to the system overlay screen, and a
 * granted result makes the window appear. The windows are found by type among the views held by
 * the shadow window manager, and ShadowSettings toggles whether overlays are allowed.
 */
package com.pelnotra.bassbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.widget.CheckBox;

import com.fenvaro.musiclib.view.LyricsView2;
import com.pelnotra.bassbooster.activities.SettingActivity;
import com.pelnotra.bassbooster.activities.SuspensionPermissionActivity;
import com.pelnotra.bassbooster.slide.FloatingMusicPlayView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import podmusic.player.equalizer.bassbooster.R;

/** Floating edge player, desktop lyrics, the overlay permission. */
public class FloatingWindowsTest extends ScreenTestBase {

    /**
     * Every view currently added through the app's window manager.
     */
    private List<android.view.View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * The first window of the given type, or null if none is showing.
     */
    private <T> T window(Class<T> type) {
        for (android.view.View v : windows()) if (type.isInstance(v)) return type.cast(v);
        return null;
    }

    @Test
    public void drawerSwitchOpensThePlayerWhoseListPlaysAndClosesIt() {
        // With overlays allowed, the drawer switch shows the player at once, with no permission
        // screen.
        ShadowSettings.setCanDrawOverlays(true);
        SettingsTest.startFull(this);
        tap("Low Tide");
        CheckBox box = activity.findViewById(R.id.am_cb_slide);
        box.setChecked(true);
        idle();
        FloatingMusicPlayView player = window(FloatingMusicPlayView.class);
        assertNotNull(player);
        // Opens the player's song list, where a tap must start that song.
        player.findViewById(R.id.rl_all_music_top).performClick();
        idle();
        tap(find(player, "City Rain"));
        assertTrue(MusicPlayer.isPlaying());
        assertEquals("City Rain", MusicPlayer.getTrackName());
        // Unchecking removes the player window again.
        box.setChecked(false);
        idle();
        assertEquals(null, window(FloatingMusicPlayView.class));
    }

    @Test
    public void withoutPermissionTheSettingsSwitchAsksForIt() {
        // With overlays refused, turning the setting on must start SuspensionPermissionActivity
        // instead of showing the player.
        ShadowSettings.setCanDrawOverlays(false);
        SettingsTest.startFull(this);
        ActivityController<SettingActivity> settingsScreen = Robolectric.buildActivity(SettingActivity.class,
                SettingsTest.drawer(this, R.id.nav_settings)).setup();
        Activity settings = settingsScreen.get();
        SettingsTest.change(settings, "key_floating", true);
        Intent asked = shadowOf(settings).getNextStartedActivity();
        assertEquals(SuspensionPermissionActivity.class.getName(), asked.getComponent().getClassName());
        assertEquals(100, asked.getIntExtra("permissionType", 0));
        // Granted: the player shows and, back on Settings, the switch is on; then off, on again,
        // and on after the drawer's switch turned it off, each shows or removes it.
        ActivityController<SuspensionPermissionActivity> screen = Robolectric.buildActivity(SuspensionPermissionActivity.class, asked).setup();
        screen.get().findViewById(R.id.tv_permission_set).performClick();
        Intent system = shadowOf(screen.get()).getNextStartedActivity();
        // The permission is granted before the result arrives, so the screen sees it as held.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(screen.get()).receiveResult(system, Activity.RESULT_OK, null);
        // The permission screen is torn down and Settings resumes. The player is expected to show
        // then, and the switch to read as checked.
        screen.pause().stop().destroy();
        idle();
        settingsScreen.pause().resume();
        assertNotNull(window(FloatingMusicPlayView.class));
        assertTrue(((CheckBoxPreference) SettingsTest.pref(settings, "key_floating")).isChecked());
        SettingsTest.change(settings, "key_floating", false);
        assertEquals(null, window(FloatingMusicPlayView.class));
        SettingsTest.change(settings, "key_floating", true);
        assertNotNull(window(FloatingMusicPlayView.class));
        // The drawer switch and the settings switch are expected to stay in step. Turning the
        // player off from the drawer still lets the settings switch bring it back.
        CheckBox box = activity.findViewById(R.id.am_cb_slide);
        box.setChecked(true);
        box.setChecked(false);
        idle();
        assertEquals(null, window(FloatingMusicPlayView.class));
        SettingsTest.change(settings, "key_floating", true);
        assertNotNull(window(FloatingMusicPlayView.class));
    }

    @Test
    public void desktopLyricsShowOnceThePermissionIsGranted() {
        ShadowSettings.setCanDrawOverlays(false);
        Activity settings = SettingsTest.openSettings(this);
        // Playback must be running, so the lyrics window has a song to show once it opens.
        MusicPlayer.playAll(app, ids, 1, -1, com.pelnotra.bassbooster.utils.IpodUtils.IdType.NA, false);
        idle();
        SettingsTest.change(settings, "key_desktop_lyric", true);
        Intent asked = shadowOf(settings).getNextStartedActivity();
        assertEquals(101, asked.getIntExtra("permissionType", 0));
        ActivityController<SuspensionPermissionActivity> screen = Robolectric.buildActivity(SuspensionPermissionActivity.class, asked).setup();
        screen.get().findViewById(R.id.tv_permission_set).performClick();
        Intent system = shadowOf(screen.get()).getNextStartedActivity();
        // The permission screen must send the user to the system overlay settings, and finish once
        // the result comes back.
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, system.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(screen.get()).receiveResult(system, Activity.RESULT_OK, null);
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        idle();
        assertNotNull(window(LyricsView2.class));
        // With the permission held, the switch alone closes and opens the window.
        SettingsTest.change(settings, "key_desktop_lyric", false);
        assertEquals(null, window(LyricsView2.class));
        SettingsTest.change(settings, "key_desktop_lyric", true);
        assertNotNull(window(LyricsView2.class));
    }
}
