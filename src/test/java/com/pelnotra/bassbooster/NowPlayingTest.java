/*
 * Tests the now-playing screen. openQueue plays City Rain and opens the queue list, which the
 * queue tests edit by tapping, clearing, dragging a row's handle with synthetic touches and
 * removing through a row menu; the assertions show the queue starting as [ids2, ids3, ids1, ids0].
 * Other tests toggle favourites from the heart button and the toolbar menu, and check that the
 * visualizer page enables its Visualizer.
 */
package com.pelnotra.bassbooster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.audiofx.Visualizer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.robolectric.annotation.Config;

import host.ShadowVisualizerLimits;
import org.robolectric.util.ReflectionHelpers;

import podmusic.player.equalizer.bassbooster.R;

public class NowPlayingTest extends ScreenTestBase {

    /**
     * Returns the queue list of whatever fragment is shown after the playlist button is clicked.
     */
    private RecyclerView openQueue() {
        start();
        tap("City Rain");
        click(R.id.ivPlaylist);
        return shown().getView().findViewById(R.id.recyclerview);
    }

    @Test
    public void queueOpensJumpsAndClears() {
        RecyclerView list = openQueue();
        assertEquals(4, list.getAdapter().getItemCount());
        tap("Morning Light");
        assertEquals("Morning Light", MusicPlayer.getTrackName());
        click(R.id.empty_list);
        confirm();
        assertEquals(0, MusicPlayer.getQueue().length);
        assertFalse(MusicPlayer.isPlaying());
    }

    @Test
    public void queueRowDraggedByItsHandleMoves() {
        RecyclerView list = openQueue();
        View handle = list.getChildAt(0).findViewById(R.id.drag);
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        int[] listAt = new int[2];
        list.getLocationInWindow(listAt);
        // Window coordinates are made relative to the list, since events dispatched to it use its
        // own coordinate space; the point is the handle's centre.
        float x = at[0] - listAt[0] + handle.getWidth() / 2f;
        float y = at[1] - listAt[1] + handle.getHeight() / 2f;
        // The drop target is 2 px above the third row's bottom, so the dragged first row ends in
        // position 2: [2,3,1,0] becomes [3,1,2,0].
        float to = list.getChildAt(2).getBottom() - 2;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, to, 0));
        idle();
        assertArrayEquals(new long[]{ids[3], ids[1], ids[2], ids[0]}, MusicPlayer.getQueue());
    }

    @Test
    public void queueRowMenuRemovesThatSong() {
        RecyclerView list = openQueue();
        View more = list.getChildAt(3).findViewById(R.id.moreBtn);
        long t = SystemClock.uptimeMillis();
        // A down and up at (1,1) inside the button open its row menu; row 3 holds ids[0], so
        // removing it leaves [2,3,1].
        more.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        more.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        popupClick(R.id.remove);
        assertArrayEquals(new long[]{ids[2], ids[3], ids[1]}, MusicPlayer.getQueue());
        assertEquals("City Rain", MusicPlayer.getTrackName());
    }

    @Test
    public void favouriteToggles() {
        start();
        tap("Low Tide");
        click(R.id.ivlove2);
        assertTrue(MusicPlayer.isFavorite(activity, ids[1]));
        click(R.id.ivlove2);
        assertFalse(MusicPlayer.isFavorite(activity, ids[1]));
        // Three clicks leave Low Tide, ids[1], a favourite again.
        click(R.id.ivlove2);
        // song 1 is a favourite before the toolbar's list first loads, song 2 is not
        for (int song : new int[]{1, 2}) {
            boolean was = song == 1;
            // Going back returns to the list so the next title can be tapped.
            activity.onBackPressed();
            idle();
            tap(TITLES[song]);
            assertEquals(was, MusicPlayer.isFavorite(activity, ids[song]));
            // Each menu click flips the state, so two clicks restore it.
            shadowOf(activity).clickMenuItem(R.id.favorite_action);
            idle();
            assertEquals(!was, MusicPlayer.isFavorite(activity, ids[song]));
            shadowOf(activity).clickMenuItem(R.id.favorite_action);
            idle();
            assertEquals(was, MusicPlayer.isFavorite(activity, ids[song]));
        }
    }

    @Test
    @Config(shadows = ShadowVisualizerLimits.class)
    public void visualizerPageFollowsPlayback() {
        start();
        tap("Low Tide");
        ViewPager2 pages = shown().getView().findViewById(R.id.contentView);
        // Page 2 is the visualizer page; false jumps to it without a smooth scroll.
        pages.setCurrentItem(2, false);
        idle();
        // The Visualizer is read from the view's private field by reflection; the shadow class
        // named in Config backs it.
        Visualizer visualizer = ReflectionHelpers.getField(shown().getView().getRootView().findViewById(R.id.visualizer_view), "visualizer");
        assertTrue(visualizer.getEnabled());
    }
}
