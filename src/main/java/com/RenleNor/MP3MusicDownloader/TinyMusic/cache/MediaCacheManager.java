package com.RenleNor.MP3MusicDownloader.TinyMusic.cache;

import android.content.Context;

/**
 * The playback service's media cache. The service only creates it: songs stream straight from
 * their source, so nothing is cached yet.
 */
public class MediaCacheManager {

    public MediaCacheManager(Context context) {
    }
}
