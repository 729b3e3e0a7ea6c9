/*
 * Opens the settings screen through the main activity's drawer, then fires preference listeners
 * and the sleep-timer dialog directly. It checks the effect on MusicPlayerApp fields, on playback
 * and on the media-button receiver. The helpers are static and take a ScreenTestBase, so other
 * tests can reach settings the same way. Robolectric only records the intent that a drawer tap
 * starts, so openSettings builds SettingActivity from that intent itself while the main activity
 * stays running behind it.
 */
package com.pelnotra.bassbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelnotra.bassbooster.activities.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import podmusic.player.equalizer.bassbooster.R;

/** Settings and sleep timer, from the drawer. */
public class SettingsTest extends ScreenTestBase {

    /**
     * Returns the settings activity, while test.activity still holds the main screen that the
     * tests go on to use.
     */
    static Activity openSettings(ScreenTestBase test) {
        startFull(test);
        Intent next = drawer(test, R.id.nav_settings);
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        Activity settings = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        idle();
        return settings;
    }

    /** The drawer is there in full mode. */
    static void startFull(ScreenTestBase test) {
        MusicPlayerApp.getInstance().setFullMode(true);
        test.start();
    }

    /** Taps a drawer entry; returns the activity it starts. */
    static Intent drawer(ScreenTestBase test, int item) {
        ((com.google.android.material.navigation.NavigationView) test.activity.findViewById(R.id.nav_view))
                .getMenu().performIdentifierAction(item, 0);
        // Lets the item's handling finish before reading the started intent, which is null if the
        // tap started nothing.
        idle();
        return shadowOf(test.activity).getNextStartedActivity();
    }

    static Preference pref(Activity settings, String key) {
        // The screen uses the framework PreferenceFragment, reached through the framework fragment
        // manager rather than the support one. findPreference returns null for an unknown key.
        PreferenceFragment f = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settting_fragment);
        return f.findPreference(key);
    }

    /** What a tap on a check box or a list entry does. */
    static void change(Activity settings, String key, Object value) {
        // Only the change listener runs, so the result is whatever that listener applies. The
        // second pref lookup supplies the preference argument.
        pref(settings, key).getOnPreferenceChangeListener().onPreferenceChange(pref(settings, key), value);
        idle();
    }

    @Test
    public void eachPreferenceReachesItsReader() {
        Activity settings = openSettings(this);
        change(settings, "auto_nowplaying", false);
        change(settings, "enable_vibration", false);
        change(settings, "key_headset", false);
        // The list entry value is the string "6", which the assert below expects to show up as
        // 60000.
        change(settings, "filter_duration", "6");
        assertFalse(MusicPlayerApp.getInstance().virtualBassEnabled);
        assertEquals(60000, MusicPlayerApp.getInstance().filterDuration);
        // The main screen reads the auto-now-playing choice when a track is tapped.
        tap("Low Tide");
        assertTrue(MusicPlayer.isPlaying());
        assertFalse(shown() instanceof com.pelnotra.bassbooster.fragments.behind.BehindFragment);
        // With headset buttons off, the headset key leaves playback alone.
        Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_HEADSETHOOK));
        new com.pelnotra.bassbooster.helpers.MediaButtonIntentReceiver().onReceive(app, key);
        // Two seconds of looper time let any delayed work the receiver posts run before playback
        // is checked.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(MusicPlayer.isPlaying());
    }

    @Test
    public void sleepTimerPausesPlaybackWhenItRunsOut() {
        Activity settings = openSettings(this);
        MusicPlayer.playAll(app, ids, 0, -1, com.pelnotra.bassbooster.utils.IpodUtils.IdType.NA, false);
        // Each track's media info gives 200000 ms, so the four last 800 s in all, which is under
        // the 15 minutes waited below. Repeat-all keeps playback going, so only the timer can stop
        // it.
        MusicPlayer.setRepeatMode(MusicService.REPEAT_ALL);
        idle();
        assertTrue(MusicPlayer.isPlaying());
        pref(settings, "sleep").getOnPreferenceClickListener().onPreferenceClick(pref(settings, "sleep"));
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) listIn(dialog.getWindow().getDecorView());
        // Picks position 1 in the timer list. The checks below expect it to still be playing after
        // 14 minutes and to have stopped by 15 minutes 1 second.
        list.performItemClick(null, 1, 1);
        ((android.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(14, java.util.concurrent.TimeUnit.MINUTES);
        assertTrue(MusicPlayer.isPlaying());
        ShadowLooper.idleMainLooper(61, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(MusicPlayer.isPlaying());
    }

    /**
     * Depth-first search for the first ListView. Unlike find, it ignores visibility.
     */
    private static View listIn(View v) {
        if (v instanceof ListView) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = listIn(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }
}
