/*
 * Checks that the library tabs list the fixture songs: Recent, Albums, Artists, Folders and search
 * each show matching titles and leave out others, and tapping a song makes it the player's track.
 * One test visits the tabs out of order to check that pages still load.
 */
package com.pelnotra.bassbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.SearchView;

import com.pelnotra.bassbooster.fragments.front.SearchFragment;

import org.junit.Test;

import podmusic.player.equalizer.bassbooster.R;

public class LibraryTabsTest extends ScreenTestBase {

    @Test
    public void recentTabListsNewSongsAndPlaysOne() {
        start();
        tap("Recent");
        tap("Deep Bass Drive");
        assertEquals("Deep Bass Drive", MusicPlayer.getTrackName());
    }

    @Test
    public void tabsShowTheirContentWhateverTheVisitOrder() {
        start();
        tap("Playlists");
        tap("Songs");
        tap("Recent");
        // Pages are found by the tag f plus their position, the tag a ViewPager2
        // FragmentStateAdapter gives with default item ids; here page 0 is Recent and page 5
        // Playlists.
        assertNull(pageText(0, "Loading failed"));
        assertNotNull(pageText(0, "Deep Bass Drive"));
        tap("Folders");
        tap("Playlists");
        assertNull(pageText(5, "Loading failed"));
        assertNotNull(pageText(5, "Favorites"));
    }

    private android.view.View pageText(int tab, String s) {
        return find(shown().getChildFragmentManager().findFragmentByTag("f" + tab).getView(), s);
    }

    @Test
    public void albumOpensItsSongs() {
        start();
        tap("Albums");
        tap("Open Water");
        assertNotNull(text("Low Tide"));
        assertNull(text("City Rain"));
        tap("Low Tide");
        assertEquals("Low Tide", MusicPlayer.getTrackName());
    }

    @Test
    public void artistOpensItsAlbum() {
        start();
        tap("Artists");
        tap("Harbour");
        tap("Open Water");
        assertNotNull(text("Morning Light"));
        assertNull(text("Deep Bass Drive"));
    }

    @Test
    public void folderOpensItsSongs() {
        start();
        // Tab position 4 holds the folders list; b is the folder that holds Deep Bass Drive but
        // not Low Tide.
        page(4);
        tap("b");
        assertNotNull(text("Deep Bass Drive"));
        assertNull(text("Low Tide"));
    }

    @Test
    public void searchFindsSongs() {
        start();
        click(R.id.search);
        SearchView search = shown().getView().findViewById(R.id.searchView);
        // Passing false changes the query without submitting it, so the list must filter while the
        // text is typed.
        search.setQuery("tide", false);
        idle();
        assertNotNull(text("Low Tide"));
        assertNull(text("City Rain"));
    }
}
