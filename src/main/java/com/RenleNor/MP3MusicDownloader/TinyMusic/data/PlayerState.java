package com.RenleNor.MP3MusicDownloader.TinyMusic.data;

/**
 * What MusicPlaybackService's player is doing.
 */
public enum PlayerState {
    STOPPED, LOADING, BUFFERING, PLAYING, PAUSED, COMPLETE, FAILED
}
