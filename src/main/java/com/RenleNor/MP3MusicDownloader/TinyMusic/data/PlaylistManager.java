package com.RenleNor.MP3MusicDownloader.TinyMusic.data;

import android.content.Context;

/**
 * Writes the play queue's current position, the same preference AppPreferences keeps as the
 * current song index.
 */
public class PlaylistManager extends AppPreferences {

    public PlaylistManager(Context context) {
        super(context);
    }

    /**
     * Writes the same preference as setCurrentSongIndex, so both names change one stored value.
     */
    public void setCurrentPosition(int position) {
        setCurrentSongIndex(position);
    }
}
