package com.RenleNor.MP3MusicDownloader.MovieShowBox.model;

import java.util.ArrayList;

/**
 * One page of movies and whether more pages follow it.
 */
public class ItemPage {
    public ArrayList<MovieDetailSource> items;
    /**
     * Either field may be missing from the answer: items then stays null and hasMore false.
     */
    public boolean hasMore;
}
