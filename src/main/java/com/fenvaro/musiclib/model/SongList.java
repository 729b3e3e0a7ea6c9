/*
 * Serializable holder for one playlist: its id and title, its member count, and the album id,
 * album and artist of its first member, as PlaylistDao.getSongLists fills them in.
 */
package com.fenvaro.musiclib.model;

import java.io.Serializable;

public class SongList implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String title;
	private int songCounts;
	private int firstAlbumID;
	public String album;
	public String artist;

	public int getFirstAlbumID()
	{
		return firstAlbumID;
	}
	public int getId() {
		return id;
	}

	public int getSongCounts() {
		return songCounts;
	}
	public String getTitle() {
		return title;
	}
	public void setFirstAlbumID(int firstAlbumID) {
		this.firstAlbumID = firstAlbumID;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setSongCounts(int songCounts) {
		this.songCounts = songCounts;
	}
	public void setTitle(String title) {
		this.title = title;
	}

}
