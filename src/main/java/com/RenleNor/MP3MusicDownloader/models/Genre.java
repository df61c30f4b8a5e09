package com.RenleNor.MP3MusicDownloader.models;

/**
 * A media store genre: its id and its name.
 */
public class Genre {
    private long id;
    private String name;

    /**
     * Built by MusicLibrary.getGenres; the id selects the songs for getGenreSongs.
     */
    public Genre(long id, String name) {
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
