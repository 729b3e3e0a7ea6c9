/*
 * Tests the playback service without any screen. setUp registers three 200-second tracks with
 * their media info, creates MusicService and starts all three from position 0. Each test then
 * drives playback through MusicPlayer calls, commands broadcast by send, or a simulated track end
 * from endTrack. The checks cover repeat and shuffle, queue edits, the state broadcast on a track
 * change and the floating play modes, all against ids.
 */
package com.pelnotra.bassbooster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.pelnotra.bassbooster.utils.IpodUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import host.MediaStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    private Application app;
    private MusicService service;
    /**
     * Track ids in queue order; ids[i] belongs to Song i.
     */
    private long[] ids;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MediaStoreStandIn.install();
        ids = new long[3];
        for (int i = 0; i < 3; i++) {
            String path = "/sdcard/Music/song" + i + ".mp3";
            ids[i] = MediaStoreStandIn.addTrack(app, "Song " + i, "Artist", "Album", 200000, path, 2020);
            // Each path gets a 200000 ms duration so the shadowed MediaPlayer accepts it as a data
            // source.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(200000, 0));
        }
        service = Robolectric.buildService(MusicService.class).create().get();
        MusicPlayer.playAll(app, ids, 0, -1, IpodUtils.IdType.NA, false);
    }

    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        // Idling the main looper runs the registered receivers, so the assertions see the
        // command's effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void endTrack() {
        // Fires the completion listener on the service's current player, as if the track had
        // played to its end.
        shadowOf(service.eq_getCurrentMediaPlayer()).invokeCompletionListener();
    }

    @Test
    public void playsTheQueueAndAnswersEachCommandName() {
        assertTrue(MusicPlayer.isPlaying());
        assertEquals("Song 0", MusicPlayer.getTrackName());
        // Commands are accepted under several action prefixes. Trace: next moves from ids[0] to
        // ids[1], and a second next plus a previous leave ids[1]. Two toggles pause and resume
        // playback. After a seek to 5000 ms the forced previous still goes back to ids[0], and
        // pause stops playback.
        send("com.naman14.timber.next777");
        assertEquals(ids[1], MusicPlayer.getAudioId());
        send("com.exampledev.timber.next777");
        send("com.example.timber.previous777");
        assertEquals(ids[1], MusicPlayer.getAudioId());
        send("com.example.player.togglepause777");
        assertFalse(MusicPlayer.isPlaying());
        send("com.example.timber.togglepause777");
        assertTrue(MusicPlayer.isPlaying());
        MusicPlayer.seekTo(5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5000, MusicPlayer.getPosition());
        send("com.exampledev.timber.previous.force777");
        assertEquals(ids[0], MusicPlayer.getAudioId());
        send("com.naman14.timber.pause777");
        assertFalse(MusicPlayer.isPlaying());
    }

    @Test
    public void stateBroadcastsFollowPlayback() {
        // Clearing first means only broadcasts caused by this next command are scanned.
        shadowOf(app).clearBroadcastIntents();
        send("com.naman14.timber.next777");
        boolean meta = false;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            meta |= "com.naman14.timber.metachanged777".equals(intent.getAction());
        }
        assertTrue(meta);
    }

    @Test
    public void endOfQueueFollowsTheRepeatMode() {
        // Position 2 is the last entry; with the default no-repeat mode the end stops playback and
        // stays on ids[2].
        MusicPlayer.setQueuePosition(2);
        endTrack();
        assertFalse("no repeat: stops at the end", MusicPlayer.isPlaying());
        assertEquals(ids[2], MusicPlayer.getAudioId());

        MusicPlayer.cycleRepeatMode();
        assertEquals(MusicService.REPEAT_ALL, MusicPlayer.getRepeatMode());
        MusicPlayer.setQueuePosition(2);
        endTrack();
        assertEquals(ids[0], MusicPlayer.getAudioId());

        // Repeat-current replays the same track, ids[0] here, and keeps playing.
        MusicPlayer.cycleRepeatMode();
        assertEquals(MusicService.REPEAT_CURRENT, MusicPlayer.getRepeatMode());
        endTrack();
        assertEquals(ids[0], MusicPlayer.getAudioId());
        assertTrue(MusicPlayer.isPlaying());
    }

    @Test
    public void shuffleNeverRepeatsTheCurrentTrack() {
        MusicPlayer.cycleShuffleMode();
        // Ten skips over a three-track queue; each must land on a different id than the one
        // before.
        for (int i = 0; i < 10; i++) {
            long before = MusicPlayer.getAudioId();
            send("com.naman14.timber.next777");
            assertTrue(before != MusicPlayer.getAudioId());
        }
    }

    @Test
    public void queueMovesAndRemovesKeepTheCurrentTrack() {
        // Trace: the queue is [0,1,2] at position 1. Moving entry 1 to 2 gives [0,2,1], and the
        // position follows to 2. removeQueueRange(0, 1) drops the position to 1 while the current
        // track stays ids[1]. Clearing empties the queue and stops playback.
        MusicPlayer.setQueuePosition(1);
        MusicPlayer.moveQueueItem(1, 2);
        assertArrayEquals(new long[]{ids[0], ids[2], ids[1]}, MusicPlayer.getQueue());
        assertEquals(2, MusicPlayer.getQueuePosition());
        MusicPlayer.removeQueueRange(0, 1);
        assertEquals(1, MusicPlayer.getQueuePosition());
        assertEquals(ids[1], MusicPlayer.getAudioId());
        MusicPlayer.clearQueue();
        assertEquals(0, MusicPlayer.getQueue().length);
        assertFalse(MusicPlayer.isPlaying());
    }

    @Test
    public void floatingModesSetRepeatAndShuffle() {
        // playMode 3 must give repeat-current and 4 normal shuffle after each change.mode
        // broadcast.
        MusicPlayerApp.getInstance().playMode = 3;
        send("com.naman14.timber.change.mode");
        assertEquals(MusicService.REPEAT_CURRENT, MusicPlayer.getRepeatMode());
        MusicPlayerApp.getInstance().playMode = 4;
        send("com.naman14.timber.change.mode");
        assertEquals(MusicService.SHUFFLE_NORMAL, MusicPlayer.getShuffleMode());
    }
}
