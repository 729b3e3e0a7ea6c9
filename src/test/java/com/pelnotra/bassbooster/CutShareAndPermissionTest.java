/*
 * Checks two flows on the track screen. In the cutter flow, an unsupported file raises a dialog
 * and starts nothing, while a supported one starts CutterActivity, and a saved result makes the
 * app broadcast a reload. In the permission flow, a refused storage permission shows a dialog and
 * no songs. settle runs after each test and also inside the cutter test, so that queued background
 * loads finish before any assertion or the next test.
 */
package com.pelnotra.bassbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenvaro.musiccutter.CutterActivity;
import com.pelnotra.bassbooster.fragments.front.TrackFragment;
import com.pelnotra.bassbooster.models.Song;
import com.pelnotra.bassbooster.utils.ThreadPools;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CutShareAndPermissionTest extends ScreenTestBase {

    /**
     * Depth-first search through the fragments and their child managers. It returns the first
     * instance of the type found, or null.
     */
    static <T> T findFragment(Class<T> type, FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T child = findFragment(type, f.getChildFragmentManager());
            if (child != null) return child;
        }
        return null;
    }

    /**
     * Waits for the loads queued on AsyncTask's serial executor and on the app's three-thread
     * pool (all three threads free at once), then runs their results.
     */
    @After
    public void settle() throws InterruptedException {
        // A task on the serial executor runs only after every task queued before it, so its
        // countdown marks that earlier work as done.
        CountDownLatch serial = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(serial::countDown);
        serial.await(20, TimeUnit.SECONDS);
        // Each of the three tasks blocks until all three have counted down, so they must hold
        // every pool thread at once. That happens only after earlier work has left the threads.
        // Every wait gives up after 20 seconds.
        CountDownLatch pool = new CountDownLatch(3);
        for (int i = 0; i < 3; i++) {
            ThreadPools.getExecutorService().execute(() -> {
                pool.countDown();
                try {
                    pool.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            });
        }
        pool.await(20, TimeUnit.SECONDS);
        idle();
    }

    /**
     * Every song built here is titled "Low Tide", so the file path alone decides the outcome.
     */
    static Song song(long id, String path) {
        Song s = new Song();
        s.id = id;
        s.title = "Low Tide";
        s.path = path;
        return s;
    }

    @Test
    public void anUnsupportedFileNeverReachesTheCutterAndASavedCutReloadsTheList() throws Exception {
        start();
        TrackFragment tracks = findFragment(TrackFragment.class, activity.getSupportFragmentManager());
        File mp3 = new File(app.getCacheDir(), "t1.mp3");
        assertTrue(mp3.createNewFile());
        // Index 0 picks the .flac entry. The dialog's message is expected to end in " flac", and
        // no activity is started.
        tracks.cropClick(Arrays.asList(song(ids[1], "/sdcard/Music/a/t1.flac"), song(ids[1], mp3.getPath())), 0);
        assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).endsWith(" flac"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Index 1 picks the existing .mp3, which must reach CutterActivity with its path as
        // EXTRA_PATH.
        tracks.cropClick(Arrays.asList(song(ids[1], "/sdcard/Music/a/t1.flac"), song(ids[1], mp3.getPath())), 1);
        Intent cutter = shadowOf(activity).getNextStartedActivity();
        assertEquals(CutterActivity.class.getName(), cutter.getComponent().getClassName());
        assertEquals(mp3.getPath(), cutter.getStringExtra(CutterActivity.EXTRA_PATH));
        shadowOf(activity).receiveResult(cutter, CutterActivity.RESULT_SAVED, null);
        // Drains the background work started by the saved result before the broadcast check.
        settle();
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "need_reload_action_crop".equals(i.getAction())));
    }

    @Test
    public void refusedStoragePermissionAsksAgainThroughADialog() {
        // Denied before start, so the very first request is the one that gets refused.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // A result of -1 is PERMISSION_DENIED for each entry.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1});
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // A null result means the song list was never loaded.
        assertNull(text("Deep Bass Drive"));
    }
}
