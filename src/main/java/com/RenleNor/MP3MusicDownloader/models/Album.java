package com.RenleNor.MP3MusicDownloader.models;

/**
 * A media store album: its id and its name.
 */
public class Album {
    private long id;
    private String name;

    /**
     * Built by MusicLibrary.getAlbums from the _ID and ALBUM columns.
     */
    public Album(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
