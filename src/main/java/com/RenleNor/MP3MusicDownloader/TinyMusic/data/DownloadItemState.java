package com.RenleNor.MP3MusicDownloader.TinyMusic.data;

/**
 * State of one song in SongDownloadService's download queue.
 */
public enum DownloadItemState {
    PROCESSING, DOWNLOADING, CANCELLED, ERROR
}
