/*
 * A data holder for one media-library track; the constructors that take a path also derive the
 * file name and folder from that path.
 */
package com.pelnotra.bassbooster.models;

import java.io.File;

/**
 * One track of the media library. The code also names it com.pelnotra.bassbooster.model.Song.
 */
public class Song {
    public long id;
    public long albumId;
    public long artistId;
    public String title;
    public String artist;
    public String album;
    public int duration;
    public int trackNumber;
    public String path;
    public String displayName;
    public String folderPath;
    public int size;
    public String lyricId;

    public Song() {
        // An empty song gets id -1 instead of the default 0.
        this.id = -1;
    }

    public Song(long id, long albumId, long artistId, String title, String artist, String album,
                int duration, int trackNumber, String path) {
        this.id = id;
        this.albumId = albumId;
        this.artistId = artistId;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.duration = duration;
        this.trackNumber = trackNumber;
        this.path = path;
        // For path "/music/rock/a.mp3", displayName becomes "a.mp3" and folderPath "/music/rock";
        // a null path leaves both null.
        if (path != null) {
            File file = new File(path);
            this.displayName = file.getName();
            this.folderPath = file.getParent();
        }
    }

    public Song(long id, long albumId, long artistId, String title, String artist, String album,
                int duration, int trackNumber, String path, int size) {
        this(id, albumId, artistId, title, artist, album, duration, trackNumber, path);
        // Size is set after the shared constructor has filled the other fields and derived the
        // names.
        this.size = size;
    }

    public String getFilePath() {
        return path;
    }

    public void setLyricId(String lyricId) {
        this.lyricId = lyricId;
    }
}
