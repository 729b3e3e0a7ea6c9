/*
 * Checks multi-select in the song list: a long press on a row enters selection, taps pick the
 * songs, and the bulk buttons send them to the queue or to the playlist picked in a dialog.
 */
package com.pelnotra.bassbooster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import podmusic.player.equalizer.bassbooster.R;

public class BulkSelectTest extends ScreenTestBase {

    /**
     * Long-presses "Low Tide" by climbing from its text view to the first long-clickable ancestor,
     * lets the result settle, then taps each given title.
     */
    private void select(String... titles) {
        View row = text("Low Tide");
        while (!row.isLongClickable()) row = (View) row.getParent();
        row.performLongClick();
        idle();
        for (String title : titles) tap(title);
    }

    @Test
    public void selectedSongsGoToTheQueue() {
        start();
        tap("City Rain");
        activity.onBackPressed();
        idle();
        select("Low Tide", "Morning Light");
        click(R.id.bulk_add_queue_iv);
        // The queue from playing "City Rain" is expected to come first, with the selected songs
        // ids[1] and ids[0] appended at its end.
        assertArrayEquals(new long[]{ids[2], ids[1], ids[0], ids[3], ids[1], ids[0]}, MusicPlayer.getQueue());
    }

    @Test
    public void selectedSongsGoToAPlaylist() {
        start();
        select("Low Tide", "Deep Bass Drive");
        click(R.id.bulk_add_playlist_iv);
        // Item 1 of the picker is the playlist that isFavorite reads.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        idle();
        assertTrue(MusicPlayer.isFavorite(activity, ids[1]) && MusicPlayer.isFavorite(activity, ids[3]));
    }
}
