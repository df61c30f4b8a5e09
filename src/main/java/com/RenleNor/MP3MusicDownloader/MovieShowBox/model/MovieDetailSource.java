package com.RenleNor.MP3MusicDownloader.MovieShowBox.model;

/**
 * A movie as a list page gives it, and as the detail screen holds it (title and the chosen episode).
 */
public class MovieDetailSource {
    public String id;
    public String name;
    public String server;
    public String image;
    /**
     * List pages don't carry these two; a favorite saves them when they are set.
     */
    public String title;
    public String currentEpisode;
}
