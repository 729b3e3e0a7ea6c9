/*
 * Holds the library fields of one track, filled either by the nine-argument constructor or field
 * by field through setters. The class does no checking or computing, and every getter returns what
 * was last stored. folderPath and songPath are filled only through their setters. album is also a
 * public field, so it can change without setAlbum.
 */
package com.fenvaro.musiclib.model;

/**
 * One track of the media library on the com.fenvaro.musiclib side. The code also names it
 * app.media.data.model.MusicItem and app.music.resource.model.MusicItem.
 */
public class Music {
    private long id;
    private String title;
    private String artist;
    /**
     * Public, so reads and writes can bypass getAlbum and setAlbum.
     */
    public String album;
    private String data;
    private int size;
    private int duration;
    private long artistId;
    private long albumId;
    private String folderPath;
    private String songPath;
    /**
     * Starts false in both constructors and changes only through setFavorite.
     */
    private boolean favorite;

    public Music() {
    }

    /**
     * Leaves folderPath, songPath and favorite at their defaults (null, null, false), so callers
     * that need them must set them afterwards.
     */
    public Music(long id, String title, String artist, String album, String data, int size,
                 int duration, long artistId, long albumId) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.data = data;
        this.size = size;
        this.duration = duration;
        this.artistId = artistId;
        this.albumId = albumId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getArtistId() {
        return artistId;
    }

    public void setArtistId(long artistId) {
        this.artistId = artistId;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    /** The song file's absolute path, read back by getSongPath. */
    public void setSolderPath(String songPath) {
        this.songPath = songPath;
    }

    /**
     * Returns null until setSolderPath is called, since neither constructor fills songPath.
     */
    public String getSongPath() {
        return songPath;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
