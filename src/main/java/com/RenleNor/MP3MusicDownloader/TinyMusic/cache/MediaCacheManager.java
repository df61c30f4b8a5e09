package com.RenleNor.MP3MusicDownloader.TinyMusic.cache;

import android.content.Context;

import java.io.File;

/**
 * The playback service's media cache folder; files older than a day are dropped when it starts.
 */
public class MediaCacheManager {
    private static final long MAX_AGE = 86400000L;
    private final File cacheDir;

    public MediaCacheManager(Context context) {
        cacheDir = new File(context.getCacheDir(), "media");
        cacheDir.mkdirs();
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.lastModified() + MAX_AGE < System.currentTimeMillis()) {
                    file.delete();
                }
            }
        }
    }
}
