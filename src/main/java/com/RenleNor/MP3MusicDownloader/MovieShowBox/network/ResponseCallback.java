package com.RenleNor.MP3MusicDownloader.MovieShowBox.network;

/**
 * Receives the body of a movie API answer on the UI thread; an empty string when the request failed.
 */
public interface ResponseCallback {
    /**
     * Never called for a request that was cancelled before delivery.
     */
    void onResult(String result);
}
