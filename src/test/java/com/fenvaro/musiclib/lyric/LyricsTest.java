/*
 * Runs two lyric paths end to end under Robolectric. In the first, the search screen started by
 * LyricSearchLauncher saves an .lrc found beside the song, and LyricLoader parses it back. In the
 * second, LyricsFloatingWindow adds a LyricsView2 to the window manager and follows a
 * MediaPlayer's position. Both use the same LRC text and wait through await, which gives
 * background work time to finish while it drains the main looper.
 */
package com.fenvaro.musiclib.lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.fenvaro.musiclib.lyric.file.LyricLine;
import com.fenvaro.musiclib.lyric.file.LyricLoader;
import com.fenvaro.musiclib.model.Music;
import com.fenvaro.musiclib.model.PreferenceUtils;
import com.fenvaro.musiclib.view.LyricsView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import app.lyrics.LyricsFloatingWindow;
import host.LyricServerStandIn;
import musiclib.lyric.search.ui.LyricSearchLauncher;
import podmusic.player.equalizer.bassbooster.R;

@RunWith(RobolectricTestRunner.class)
public class LyricsTest {
    /**
     * One tag line, three timed lines, one untimed line and one blank line. The loader is expected
     * to return only the three timed rows, with "second" at 5500 ms from [00:05.50].
     */
    private static final String LRC = "[ar:Artist A]\n[00:01.00]first\nno time here\n\n[00:05.50]second\n[00:09.00]third\n";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Polls the condition up to 500 times, sleeping 10 ms and idling the main looper each round so
     * that posted results run. After about five seconds the final assertTrue fails the test.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /** The search screen finds the .lrc beside the song on the lyric server, saves it, and the loader reads its timed lines. */
    @Test
    public void lyricSearchSavesLrcThatLoaderReads() throws Exception {
        File music = app.getDir("music", Context.MODE_PRIVATE);
        File song = new File(music, "Song A.mp3");
        // The song file only has to exist, so a single byte is enough. The .lrc beside it shares
        // its base name.
        Files.write(song.toPath(), new byte[1]);
        Files.write(new File(music, "Song A.lrc").toPath(), LRC.getBytes("UTF-8"));
        // Started before the search and stopped in finally, so that a failed wait does not leave
        // it running.
        LyricServerStandIn server = new LyricServerStandIn(music);
        server.start();
        try {
            LyricSearchLauncher.start(app, 7, 1, 2, "Song A", "Artist A", "Album", 12000, 1, song.getPath(),
                    LyricConfig.searchOption, 0xff00ff00, 0xff000000, 0xffffffff, false);
            // The launcher only records an activity start, so the screen is built from that
            // recorded intent.
            final LyricSearchLauncher screen = Robolectric.buildActivity(LyricSearchLauncher.class,
                    shadowOf(app).getNextStartedActivity()).setup().get();
            ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
            // The results list is taken as the last child of the screen's root view, so this
            // depends on the layout order.
            final ListView list = (ListView) root.getChildAt(root.getChildCount() - 1);
            // Exactly one result is expected. Clicking it saves the lyrics and finishes the
            // screen.
            await(() -> list.getCount() == 1);
            list.performItemClick(null, 0, 0);
            await(screen::isFinishing);
        } finally {
            server.stop();
        }
        // Reads the saved file back by title and song path. The untimed and blank lines are
        // dropped, and the tag line yields no row.
        List<LyricLine> rows = new LyricLoader(app).getLyrics(app, "Song A", song.getPath());
        assertEquals(3, rows.size());
        assertEquals("second", rows.get(1).getText());
        assertEquals(5500, rows.get(1).getTime());
        // Saving is expected to send a broadcast with this action.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(
                i -> "music.player.material.design.visualizer.action.load.lyric".equals(i.getAction())));
    }

    /** The desktop lyrics window shows the line of the player position; its close button removes it. */
    @Test
    public void desktopLyricsShowCurrentLineAndClose() throws Exception {
        // The .lrb file is named after the song title in the external lrc folder, where the
        // floating window is expected to look.
        File lrcDir = new File(app.getExternalFilesDir(null), "lrc");
        lrcDir.mkdirs();
        Files.write(new File(lrcDir, "Song A.lrb").toPath(), LRC.getBytes("UTF-8"));
        // ShadowMediaPlayer needs media info for the path before setDataSource and prepare, here a
        // duration of 12000 ms. Seeking to 6000 lands between 5500 and 9000, so the current line
        // is "second".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/a.mp3"), new ShadowMediaPlayer.MediaInfo(12000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("/music/a.mp3");
        player.prepare();
        player.start();
        player.seekTo(6000);
        Music music = new Music(7, "Song A", "Artist A", "Album", "/music/a.mp3", 1, 12000, 2, 1);
        music.setSolderPath("/music/a.mp3");

        // A colour id that an older build saved and this one has no colour for.
        PreferenceUtils.putPreference(app, "key_desktop_lyric_color", (R.color.desktop_lyrics_color1 & 0xffff0000) | 0xfff0);

        // show is expected to add exactly one view, the LyricsView2.
        new LyricsFloatingWindow().show(app, music, player, "musicPlayer_7");
        List<android.view.View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        assertEquals(1, views.size());
        final LyricsView2 window = (LyricsView2) views.get(0);
        // The unknown stored colour id is expected to have been rewritten to desktop_lyrics_color1
        // during show.
        assertEquals(R.color.desktop_lyrics_color1, PreferenceUtils.getPreference(app, "key_desktop_lyric_color", 0));
        final OneLyricView line = window.findViewById(R.id.tv_lyrics);
        await(() -> "second".equals(line.getText().toString()));

        window.findViewById(R.id.iv_close).performClick();
        // Close must remove the view, leaving the window manager with none.
        assertEquals(0, ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().size());
    }
}
