/*
 * Writes a lyric file for Low Tide into the app's lrc folder, plays the song, waits for the lyric
 * view, and checks the line index the page chooses for two positions and where its button seeks.
 */
package com.pelnotra.bassbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelnotra.bassbooster.fragments.behind.LyricFragment;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import androidx.fragment.app.Fragment;
import fenvaro.musiclibrary.music.localLyric.LyricView;
import podmusic.player.equalizer.bassbooster.R;

public class LyricPageTest extends ScreenTestBase {

    /** The now-playing lyric page reads the song's lyrics, finds the line of the play position, and a picked line seeks. */
    @Test
    public void lyricPageFollowsThePositionAndSeeksToAPickedLine() throws Exception {
        File dir = new File(app.getExternalFilesDir(null), "lrc");
        dir.mkdirs();
        Files.write(new File(dir, "Low Tide.lrb").toPath(),
                "[ti:Low Tide]\n[00:01.00]first\nno time here\n[00:05.50]second\n[00:09.00]third\n".getBytes("UTF-8"));
        start();
        tap("Low Tide");
        LyricFragment page = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof LyricFragment) page = (LyricFragment) f;
        }
        page.show();
        // Polls up to 100 times with a real 20 ms sleep, so about two seconds at most, because the
        // lyric view is not there right after show().
        for (int i = 0; i < 100 && page.getView().findViewById(R.id.playLyricView) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        MusicPlayer.togglePlayPause();
        MusicPlayer.seekTo(6000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, page.getIndex());
        // 5500 is exactly the second line's time, so reaching a timestamp already selects that
        // line.
        MusicPlayer.seekTo(5500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, page.getIndex());

        LyricView lyrics = page.getView().findViewById(R.id.playLyricView);
        // touchLine 2 is the 9000 ms line; the button must seek there, with up to 500 ms of slack.
        lyrics.touchLine = 2;
        page.getView().findViewById(R.id.lyricBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        long position = MusicPlayer.getPosition();
        assertTrue(position >= 9000 && position < 9500);
    }
}
