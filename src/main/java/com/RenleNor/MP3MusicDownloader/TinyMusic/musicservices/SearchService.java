package com.RenleNor.MP3MusicDownloader.TinyMusic.musicservices;

import com.RenleNor.MP3MusicDownloader.TinyMusic.util.result.DownloadResult;

/**
 * One search source. search() runs off the UI thread; on success its data is a map with "songs"
 * (List of Song) and "total" (the number of pages).
 */
public abstract class SearchService {

    /**
     * page is handed to the source as given. The shown source reports failures in the result
     * instead of throwing.
     */
    public abstract DownloadResult search(String query, int page);

    public abstract SongSource getSource();
}
