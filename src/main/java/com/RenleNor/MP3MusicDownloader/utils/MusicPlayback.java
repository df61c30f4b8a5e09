package com.RenleNor.MP3MusicDownloader.utils;

import android.content.Context;
import android.util.Log;

/**
 * THE PLAYBACK JOIN: the one place where the player hands songs to the music downloader's
 * MusicPlaybackService and its queue. Every screen of the player plays and stops through here.
 */
public class MusicPlayback {

    /**
     * Replaces the playback queue with the given media store audio ids and plays the one at index.
     */
    public static void play(Context context, long[] songIds, int index, boolean shuffle) {
        // JOIN PENDING: TinyMusic (PlaybackQueue, AppPreferences, MusicPlaybackService) is not in
        // the build yet.
        Log.w("MusicPlayback", "playback join pending: " + songIds.length + " songs, index " + index);
    }

    public static void stop(Context context) {
        // JOIN PENDING, as above.
        Log.w("MusicPlayback", "playback join pending: stop");
    }
}
