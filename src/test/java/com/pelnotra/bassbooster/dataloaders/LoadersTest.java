/*
 * Fills the media store with five tracks in setUp and reads them back through the app's loaders:
 * song lists, albums, artists, folders, playlists, recent plays, recently added and search. The
 * expectations follow from the setUp data. Above all, Short lasts only 20000 ms and the default
 * duration filter drops it from song lists, and Drift sits one folder below the other rock tracks.
 * The Application is MusicPlayerApp, so its instance and settings exist for the loaders.
 */
package com.pelnotra.bassbooster.dataloaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;

import com.fenvaro.musiclib.model.RecentPlayDao;
import com.pelnotra.bassbooster.MusicPlayer;
import com.pelnotra.bassbooster.MusicPlayerApp;
import com.pelnotra.bassbooster.data.loader.FolderLoader;
import com.pelnotra.bassbooster.data.loaders.AlbumDataLoader;
import com.pelnotra.bassbooster.data.loaders.ArtistDataLoader;
import com.pelnotra.bassbooster.data.repository.SongRepository;
import com.pelnotra.bassbooster.data.store.SongListStore;
import com.pelnotra.bassbooster.loader.album.AlbumSongLoader;
import com.pelnotra.bassbooster.models.Album;
import com.pelnotra.bassbooster.models.AlbumItem;
import com.pelnotra.bassbooster.models.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.MediaStoreStandIn;

/** The library lists read through the app's loaders. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MusicPlayerApp.class)
public class LoadersTest {
    private Context context;
    /**
     * Ids of the tracks the tests refer to later. Short's id is not kept.
     */
    private long blue, alpha, crest, drift;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        shadowOf(MusicPlayerApp.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_AUDIO);
        MediaStoreStandIn.install();
        blue = MediaStoreStandIn.addTrack(context, "Blue Moon", "Ann", "Nights", 200000, "/music/rock/blue.mp3", 2001);
        alpha = MediaStoreStandIn.addTrack(context, "Alpha", "Ann", "Days", 180000, "/music/rock/alpha.mp3", 1999);
        crest = MediaStoreStandIn.addTrack(context, "Crest", "Bob", "Waves", 240000, "/music/pop/crest.mp3", 2010);
        MediaStoreStandIn.addTrack(context, "Short", "Bob", "Waves", 20000, "/music/pop/short.mp3", 2010);
        // Only Short's 20000 ms and the folder paths drive the asserts below; the other durations
        // and years do not.
        drift = MediaStoreStandIn.addTrack(context, "Drift", "Cy", "Live", 300000, "/music/rock/live/drift.mp3", 2015);
    }

    private static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) titles.add(song.title);
        return titles;
    }

    @Test
    public void tracksAreListedByTitleWithoutTooShortOnes() {
        // Sorted by title, with Short missing because of the duration filter.
        assertEquals(Arrays.asList("Alpha", "Blue Moon", "Crest", "Drift"), titles(new SongRepository().loadSongs(0)));
    }

    @Test
    public void durationFilterSettingLetsShortTracksIn() {
        // A filter setting of 1 is low enough to let the 20000 ms track in, and it sorts last.
        MusicPlayerApp.getInstance().setFilterDuration(1);
        assertEquals(Arrays.asList("Alpha", "Blue Moon", "Crest", "Drift", "Short"), titles(SongLoader.getSongs(context)));
    }

    @Test
    public void albumsAndArtistsAreGrouped() {
        List<String> albums = new ArrayList<>();
        for (Album album : new AlbumDataLoader().loadAlbums(0)) albums.add(album.title + "/" + album.artistName + "/" + album.songCount);
        // Waves counts 2 songs, so album counts include Short even though song lists drop it.
        assertEquals(Arrays.asList("Days/Ann/1", "Live/Cy/1", "Nights/Ann/1", "Waves/Bob/2"), albums);

        List<AlbumItem> artists = new ArtistDataLoader().loadArtists(0);
        assertEquals("Ann", artists.get(0).artistName);
        assertEquals(2, artists.get(0).albumCount);
        List<String> annAlbums = new ArrayList<>();
        // This AlbumSongLoader, from the dataloaders package, takes an artist id and returns that
        // artist's albums, here in title order.
        for (Album album : com.pelnotra.bassbooster.dataloaders.AlbumSongLoader.loadSongs(context, artists.get(0).id)) annAlbums.add(album.title);
        assertEquals(Arrays.asList("Days", "Nights"), annAlbums);
        // The imported AlbumSongLoader from loader.album lists an album's songs. Waves yields only
        // Crest, because Short is filtered here.
        assertEquals(Arrays.asList("Crest"), titles(new AlbumSongLoader().loadAlbumSongs(0, SongLoader.getSongById(context, crest).albumId)));
    }

    @Test
    public void foldersListTheirOwnSongsOnly() {
        // Only folders that hold tracks directly appear, so /music itself is absent.
        assertEquals(Arrays.asList("/music/pop", "/music/rock", "/music/rock/live"), new FolderLoader().loadFolderPaths(0));
        // Drift, in /music/rock/live, is not listed for /music/rock.
        assertEquals(Arrays.asList("Alpha", "Blue Moon"), titles(new com.pelnotra.bassbooster.data.loader.SongLoader().loadSongs(0, "/music/rock")));
    }

    @Test
    public void playlistCreateAddRemoveDelete() {
        long id = MusicPlayer.getOrCreatePlaylist(context, "Road");
        // In SQL LIKE, the underscore matches any one character, so such a comparison would make
        // "R_ad" match "Road". The assert requires a separate playlist.
        long other = MusicPlayer.getOrCreatePlaylist(context, "R_ad");
        assertNotEquals(id, other);
        PlaylistLoader.deletePlaylist(context, other);
        PlaylistLoader.addSongsToPlaylist(context, id, Arrays.asList(crest, alpha));
        // Expected in title order, not in the order the ids were added.
        assertEquals(Arrays.asList("Alpha", "Crest"), titles(PlaylistSongLoader.getSongsInPlaylist(context, id)));
        PlaylistLoader.removeSongFromPlaylist(context, crest, id);
        assertEquals(Arrays.asList("Alpha"), titles(PlaylistSongLoader.getSongsInPlaylist(context, id)));
        PlaylistLoader.deletePlaylist(context, id);
        List<String> names = new ArrayList<>();
        for (com.pelnotra.bassbooster.models.Playlist playlist : PlaylistLoader.getPlaylists(context, false)) names.add(playlist.name);
        // Favorites remains after both created playlists are deleted, although the test never made
        // it.
        assertEquals(Arrays.asList("Favorites"), names);
    }

    @Test
    public void playHistoryAndLastAddedSmartLists() {
        RecentPlayDao.getInstance(context).addRecentPlay(alpha);
        RecentPlayDao.getInstance(context).addRecentPlay(drift);
        RecentPlayDao.getInstance(context).addRecentPlay(alpha);
        // The loader is built only for its effect; the static getCursor then yields the
        // RecentSongs query. Alpha, played twice, appears once and first.
        new TopTracksLoader(context, TopTracksLoader.QueryType.RecentSongs);
        assertEquals(Arrays.asList("Alpha", "Drift"), titles(SongLoader.getSongsAboveFilter(context, TopTracksLoader.getCursor())));

        ContentValues old = new ContentValues();
        // DATE_ADDED counts seconds, and 60 * 24 * 3600 = 5184000 s puts Blue Moon 60 days back.
        // The same ContentValues is then reused to put Drift 10 s ahead.
        old.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000 - 60L * 24 * 3600);
        context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, old, "_id = ?", new String[]{String.valueOf(blue)});
        old.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000 + 10);
        context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, old, "_id = ?", new String[]{String.valueOf(drift)});
        assertEquals("Drift", new SongListStore().getSongs(0).get(0).title);
        // Of the five tracks, Short is filtered and Blue Moon is too old, which leaves Alpha,
        // Crest and Drift, with Drift first as the newest.
        assertEquals(3, new SongListStore().getSongs(0).size());
    }

    @Test
    public void searchPutsPrefixMatchesFirst() {
        MediaStoreStandIn.addTrack(context, "Secret Crest", "Dee", "Hidden", 200000, "/music/pop/secret.mp3", 2020);
        MediaStoreStandIn.addTrack(context, "Cry Cry", "Dee", "Hidden", 200000, "/music/pop/cry.mp3", 2020);
        // Crest and Cry Cry start with "Cr", so they come before Secret Crest, which holds it
        // further in. A limit of 1 keeps only Crest.
        assertEquals(Arrays.asList("Crest", "Cry Cry", "Secret Crest"), titles(SongLoader.searchSongs(context, "Cr", 10)));
        assertEquals(Arrays.asList("Crest"), titles(SongLoader.searchSongs(context, "Cr", 1)));
    }

    @Test
    public void floatingListMarksWholeFavouriteIdsOnly() {
        // A favourite whose id is the digits of Blue Moon's and Alpha's ids run together.
        for (com.fenvaro.musiclib.model.Music music : new app.media.MusicQuery().getFilteredMusicList(context, "" + blue + alpha + ",", 0)) {
            // The title is the failure message, so a wrongly marked track is named.
            assertFalse(music.getTitle(), music.isFavorite());
        }
    }
}
