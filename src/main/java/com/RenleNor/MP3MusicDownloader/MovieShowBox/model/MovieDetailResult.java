package com.RenleNor.MP3MusicDownloader.MovieShowBox.model;

import java.util.ArrayList;

/**
 * A movie's episodes with its texts.
 */
public class MovieDetailResult {
    public String name;
    public String description;
    /**
     * Null when the answer has no episodes field; otherwise in the API's order.
     */
    public ArrayList<MovieItem> episodes;
}
