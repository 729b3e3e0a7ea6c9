/*
 * Drives the main screen as a user would. It covers tab switching and the stored tab choice,
 * tapping a song to play it and open now-playing, the floating transport buttons and seek bar, and
 * the repeat and shuffle buttons. It also checks the switch between full and compact layouts,
 * which relaunches MainActivity each way.
 */
package com.pelnotra.bassbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.SeekBar;

import com.google.android.material.navigation.NavigationView;
import com.pelnotra.bassbooster.activities.MainActivity;

import com.pelnotra.bassbooster.fragments.behind.BehindFragment;
import com.pelnotra.bassbooster.utils.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;

import podmusic.player.equalizer.bassbooster.R;

public class MainScreenTest extends ScreenTestBase {

    @Test
    public void tabsShowTheLibraryAndTheChoiceIsKept() {
        start();
        assertNotNull(text("Deep Bass Drive"));
        tap("Albums");
        assertNotNull(text("Grey Streets"));
        // The Albums tab is stored as 3 under show_fragment; the default 1 is returned only when
        // nothing is stored.
        assertEquals(3, PreferenceStore.getPreference(activity, "show_fragment", 1));
        tap("Artists");
        assertNotNull(text("Subline"));
    }

    @Test
    public void tappingASongPlaysItAndOpensNowPlaying() {
        start();
        tap("Low Tide");
        assertTrue(MusicPlayer.isPlaying());
        assertEquals("Low Tide", MusicPlayer.getTrackName());
        assertTrue(shown() instanceof BehindFragment);
        assertNotNull(text("Low Tide"));
    }

    @Test
    public void playPauseNextPreviousAndSeekFromTheScreens() {
        start();
        tap("City Rain");
        click(R.id.playpausefloating);
        assertFalse(MusicPlayer.isPlaying());
        click(R.id.playpausefloating);
        assertTrue(MusicPlayer.isPlaying());
        // next from City Rain lands on Deep Bass Drive, and previous returns, which fixes the
        // fixture's queue order.
        click(R.id.next);
        assertEquals("Deep Bass Drive", MusicPlayer.getTrackName());
        click(R.id.previous);
        assertEquals("City Rain", MusicPlayer.getTrackName());
        SeekBar bar = activity.findViewById(R.id.song_progress);
        // Moving the bar to half its maximum must seek; the test only checks that the position
        // left zero.
        bar.setProgress(bar.getMax() / 2);
        idle();
        assertTrue(MusicPlayer.getPosition() > 0);
    }

    @Test
    public void repeatAndShuffleCycleFromNowPlaying() {
        start();
        tap("City Rain");
        // Each click advances the repeat mode from NONE to ALL to CURRENT and back to NONE; one
        // shuffle click turns on normal shuffle.
        click(R.id.ivLoopBackMode);
        assertEquals(MusicService.REPEAT_ALL, MusicPlayer.getRepeatMode());
        click(R.id.ivLoopBackMode);
        assertEquals(MusicService.REPEAT_CURRENT, MusicPlayer.getRepeatMode());
        click(R.id.ivLoopBackMode);
        assertEquals(MusicService.REPEAT_NONE, MusicPlayer.getRepeatMode());
        click(R.id.ivForwardMode);
        assertEquals(MusicService.SHUFFLE_NORMAL, MusicPlayer.getShuffleMode());
    }

    @Test
    public void fullAndCompactLayoutsSwitch() {
        start();
        click(R.id.full_screen);
        assertTrue(MusicPlayerApp.getInstance().fullMode);
        // Turning on full mode starts a new MainActivity; the test builds it from that intent to
        // check that the edge-lighting marquee view exists.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        MainActivity full = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        idle();
        assertNotNull(full.findViewById(R.id.af_marquee_view));
        ((NavigationView) full.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_window_mode, 0);
        idle();
        assertFalse(MusicPlayerApp.getInstance().fullMode);
        assertEquals(MainActivity.class.getName(), shadowOf(full).getNextStartedActivity().getComponent().getClassName());
    }
}
