/*
 * Drives the playlist screens through the main activity that ScreenTestBase sets up. Playlists are
 * made with the library tab's new-playlist dialog, and songs are filed into them from song row
 * menus. Results are checked on screen and also through PlaylistLoader and PlaylistSongLoader.
 * Each test calls start() first, because the helpers look up views in the activity it creates.
 */
package com.pelnotra.bassbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import podmusic.player.equalizer.bassbooster.R;

public class PlaylistsTest extends ScreenTestBase {

    /**
     * Opens tab 5, where these tests find the playlist rows, and taps its new-playlist view. It
     * types the name into the EditText that forms the whole dialog view, then presses the positive
     * button.
     */
    private void createPlaylist(String name) {
        page(5);
        click(R.id.fmm_onclick_view);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        confirm();
    }

    /**
     * item is a position in the list dialog that the row menu opens. The second test expects
     * position 2 to file the song into the new "Road Trip" and position 1 to file it into
     * Favorites.
     */
    private void addToPlaylist(String title, int item) {
        rowMenu(title);
        popupClick(R.id.addToPlaylist);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        idle();
    }

    @Test
    public void playlistsAreCreatedRenamedAndDeleted() {
        start();
        createPlaylist("Road Trip");
        assertNotNull(text("Road Trip"));
        rowMenu("Road Trip");
        popupClick(R.id.tv_playlist_rename);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_playlist)).setText("Night Drive");
        // The rename dialog has its own save view rather than an AlertDialog button, so confirm()
        // does not apply here.
        rename.findViewById(R.id.tv_save).performClick();
        idle();
        assertNotNull(text("Night Drive"));
        assertNull(text("Road Trip"));
        rowMenu("Night Drive");
        // Delete asks for no confirmation: the row is expected to be gone right after the popup
        // click.
        popupClick(R.id.delete);
        assertNull(text("Night Drive"));
    }

    @Test
    public void songsAreAddedToAndRemovedFromAPlaylist() {
        start();
        createPlaylist("Road Trip");
        page(1);
        addToPlaylist("Low Tide", 2);
        addToPlaylist("City Rain", 1);
        page(5);
        tap("Road Trip");
        assertNotNull(text("Low Tide"));
        assertNull(text("City Rain"));
        // Back leaves the "Road Trip" song list, so the Favorites row is on screen to tap.
        activity.onBackPressed();
        idle();
        tap("Favorites");
        // All four tracks are queued from index 0, so the removal below can be checked against the
        // play queue.
        MusicPlayer.playAll(app, ids, 0, -1, com.pelnotra.bassbooster.utils.IpodUtils.IdType.NA, false);
        idle();
        rowMenu("City Rain");
        popupClick(R.id.remove);
        assertNull(text("City Rain"));
        // Removing City Rain from Favorites is expected to drop ids[2] from the queue as well,
        // leaving the other three in order.
        org.junit.Assert.assertArrayEquals(new long[]{ids[0], ids[1], ids[3]}, MusicPlayer.getQueue());
    }

    @Test
    public void songsTickedOnTheAddScreenLandInThePlaylist() {
        start();
        createPlaylist("Gym Mix");
        tap("Gym Mix");
        click(R.id.iv_add);
        assertNotNull(text("Morning Light"));
        tap("Low Tide");
        tap("Deep Bass Drive");
        click(R.id.iv_add_commit);
        assertNotNull(text("Low Tide"));
        assertNotNull(text("Deep Bass Drive"));
        assertNull(text("City Rain"));
        java.util.List<String> titles = new java.util.ArrayList<>();
        // Only playlists named "Gym Mix" add titles. The expected list keeps the order in which
        // the songs were ticked, not title order.
        for (com.pelnotra.bassbooster.models.Playlist list : com.pelnotra.bassbooster.dataloaders.PlaylistLoader.getPlaylists(app, false)) {
            if (!list.name.equals("Gym Mix")) continue;
            for (com.pelnotra.bassbooster.models.Song song : com.pelnotra.bassbooster.dataloaders.PlaylistSongLoader.getSongsInPlaylist(app, list.id)) {
                titles.add(song.title);
            }
        }
        assertEquals(java.util.Arrays.asList("Low Tide", "Deep Bass Drive"), titles);
    }
}
