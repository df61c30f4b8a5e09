package com.RenleNor.MP3MusicDownloader.models;

/**
 * One audio file of the media store. Plain fields, so Gson can store and load it (InventoryStore).
 */
public class Song {
    private long id;
    private String title;
    private String artist;
    private String path;

    /**
     * The argument order matches the columns MusicLibrary reads by position: id, title, artist,
     * path.
     */
    public Song(long id, String title, String artist, String path) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getPath() {
        return path;
    }
}
