package com.RenleNor.MP3MusicDownloader.MovieShowBox.model;

/**
 * A movie genre as the movie API lists it.
 */
public class Genre {
    /**
     * The id travels as the "ID" extra when a genre opens FrmCategory.
     */
    public String id;
    public String name;

    public Genre(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
