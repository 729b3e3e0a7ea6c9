/*
 * Opens drive mode from the drawer after playing "Low Tide", then checks that its next, mode and
 * previous controls change the queue position, the repeat mode and the current track.
 */
package com.pelnotra.bassbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import com.pelnotra.bassbooster.activities.DriveModeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import podmusic.player.equalizer.bassbooster.R;

/** Drive mode from the drawer shows the song and its controls drive the player. */
public class DriveModeTest extends ScreenTestBase {

    @Test
    public void drawerOpensDriveModeWhoseControlsDriveThePlayer() {
        SettingsTest.startFull(this);
        tap("Low Tide");
        Intent next = SettingsTest.drawer(this, R.id.nav_car_mode);
        assertEquals(DriveModeActivity.class.getName(), next.getComponent().getClassName());
        DriveModeActivity drive = Robolectric.buildActivity(DriveModeActivity.class, next).setup().get();
        idle();
        View root = drive.getWindow().getDecorView();
        assertNotNull(find(root, "Low Tide"));
        // Taken before "next" so that the step can be checked as exactly one.
        int position = MusicPlayer.getQueuePosition();
        find(root, drive.getString(R.string.fenvaro_next_track)).performClick();
        idle();
        assertEquals(position + 1, MusicPlayer.getQueuePosition());
        assertNotNull(find(root, MusicPlayer.getTrackName()));
        // This control is expected to switch the repeat mode to REPEAT_ALL.
        find(root, drive.getString(R.string.nomalMode)).performClick();
        idle();
        assertEquals(MusicService.REPEAT_ALL, MusicPlayer.getRepeatMode());
        // Going back one step from the track after "Low Tide" returns to "Low Tide".
        find(root, drive.getString(R.string.fenvaro_prev_track)).performClick();
        idle();
        assertEquals("Low Tide", MusicPlayer.getTrackName());
    }
}
