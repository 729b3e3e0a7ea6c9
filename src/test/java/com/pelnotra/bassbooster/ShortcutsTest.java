/*
 * Sends launcher shortcut actions through OnePiexlActivity to the music service bound in setUp,
 * with no main activity started. After each one it checks the current track, play state and queue.
 * The proxy test checks only the intent that OnePiexlProxyActivity fires before it closes.
 */
package com.pelnotra.bassbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelnotra.bassbooster.activities.MainActivity;
import com.pelnotra.bassbooster.activities.OnePiexlActivity;
import com.pelnotra.bassbooster.activities.OnePiexlProxyActivity;
import com.pelnotra.bassbooster.utils.IpodUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Launcher shortcuts through OnePiexlActivity, OnePiexlProxyActivity recreating the main screen. */
public class ShortcutsTest extends ScreenTestBase {

    private void shortcut(String action) {
        Intent intent = new Intent(action).setClass(app, OnePiexlActivity.class);
        // The shortcut activity is expected to be finishing already by the end of setup.
        assertTrue(Robolectric.buildActivity(OnePiexlActivity.class, intent).setup().get().isFinishing());
        // A service start with the shortcut reaches the service as the system would deliver it.
        Intent start = shadowOf(app).getNextStartedService();
        // Called with flags 0 and start id 1. It is skipped when the shortcut started no service.
        if (start != null) MusicService.instance.onStartCommand(start, 0, 1);
        idle();
    }

    @Test
    public void shortcutsStepShuffleAndContinue() {
        // Playback starts at index 1, Low Tide, so next should move to ids[2] and previous back to
        // ids[1].
        MusicPlayer.playAll(app, ids, 1, -1, IpodUtils.IdType.NA, false);
        idle();
        shortcut("com.naman14.timber.next777");
        assertEquals(ids[2], MusicPlayer.getAudioId());
        shortcut("com.naman14.timber.previous777");
        assertEquals(ids[1], MusicPlayer.getAudioId());
        // Pauses playback, so the continue shortcut must resume the same track.
        MusicPlayer.togglePlayPause();
        idle();
        shortcut("com.pelnotra.bassbooster.continue_last_playlist");
        assertTrue(MusicPlayer.isPlaying());
        assertEquals(ids[1], MusicPlayer.getAudioId());
        // With the queue empty, shuffle is expected to queue all four tracks and start playing.
        MusicPlayer.clearQueue();
        shortcut("com.pelnotra.bassbooster.shuffle_play");
        assertTrue(MusicPlayer.isPlaying());
        assertEquals(4, MusicPlayer.getQueue().length);
    }

    @Test
    public void proxyRecreatesTheMainScreen() {
        Intent intent = new Intent("com.pelnotra.bassbooster.recreate_mainactivity").setClass(app, OnePiexlProxyActivity.class);
        OnePiexlProxyActivity proxy = Robolectric.buildActivity(OnePiexlProxyActivity.class, intent).setup().get();
        assertTrue(proxy.isFinishing());
        Intent next = shadowOf(proxy).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The new main activity must clear the existing task.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
