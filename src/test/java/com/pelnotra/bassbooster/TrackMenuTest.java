/*
 * Checks the main screen's song row popup: where play-next and add-to-queue place a track in the
 * queue, the share chooser, and the detail dialog.
 */
package com.pelnotra.bassbooster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import podmusic.player.equalizer.bassbooster.R;

public class TrackMenuTest extends ScreenTestBase {

    @Test
    public void playNextAndAddToQueue() {
        start();
        // Tapping a row starts playback with the four tracks queued, and back returns to the list.
        tap("City Rain");
        controller.get().onBackPressed();
        idle();
        rowMenu("Morning Light");
        popupClick(R.id.addToQueue);
        // Add-to-queue appends, so Morning Light lands at index 4, after the four queued tracks.
        assertEquals(ids[0], MusicPlayer.getQueue()[4]);
        rowMenu("Low Tide");
        popupClick(R.id.play_next);
        assertEquals(ids[1], MusicPlayer.getQueue()[1]);
    }

    @Test
    public void shareAndDetails() {
        start();
        rowMenu("Low Tide");
        popupClick(R.id.share);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the actual send intent as its EXTRA_INTENT.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        rowMenu("Low Tide");
        popupClick(R.id.detail);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(android.R.id.content));
    }
}
