package com.RenleNor.MP3MusicDownloader.models;

/**
 * A media store artist: its id and its name.
 */
public class Artist {
    private long id;
    private String name;

    /**
     * Built by MusicLibrary.getArtists from the _ID and ARTIST columns.
     */
    public Artist(long id, String name) {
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
