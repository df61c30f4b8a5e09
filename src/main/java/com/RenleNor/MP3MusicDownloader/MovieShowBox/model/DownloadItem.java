package com.RenleNor.MP3MusicDownloader.MovieShowBox.model;

/**
 * A video file in the download folder.
 */
public class DownloadItem {
    /**
     * Absolute path of the file; title is its bare file name.
     */
    public String path;
    public String title;

    public DownloadItem(String path, String title) {
        this.path = path;
        this.title = title;
    }
}
