/*
 * A plain data holder for one playlist, with public fields and matching accessors; the
 * constructors or setters fill its id, name and song count, and it does no checking of its own.
 */
package com.pelnotra.bassbooster.models;

/**
 * A playlist. The code also names it com.pelnotra.bassbooster.model.Playlist and
 * com.pelnotra.bassbooster.n.Playlist. allMusicIds holds the song ids comma-separated, e.g. "3,7,".
 */
public class Playlist {
    public long id;
    public String name;
    public int songCount;
    /**
     * Starts empty rather than null, so a new playlist reads as holding no ids.
     */
    public String allMusicIds = "";
    public String description;
    public int type;

    /**
     * Leaves id at 0 and name null for the caller to set.
     */
    public Playlist() {
    }

    public Playlist(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Playlist(long id, String name, int songCount) {
        this(id, name);
        this.songCount = songCount;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSongCount() {
        return songCount;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }

    public String getAllMusicIds() {
        return allMusicIds;
    }

    public void setAllMusicIds(String allMusicIds) {
        this.allMusicIds = allMusicIds;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(int type) {
        this.type = type;
    }
}
