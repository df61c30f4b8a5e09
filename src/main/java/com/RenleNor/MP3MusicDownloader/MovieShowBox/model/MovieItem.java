package com.RenleNor.MP3MusicDownloader.MovieShowBox.model;

/**
 * An episode of a movie; link names it when its streams are asked for.
 */
public class MovieItem {
    public String name;
    /**
     * Sent as the link query parameter of the streams address.
     */
    public String link;
}
