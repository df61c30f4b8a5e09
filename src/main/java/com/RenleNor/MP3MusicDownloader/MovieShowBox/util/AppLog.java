package com.RenleNor.MP3MusicDownloader.MovieShowBox.util;

import android.util.Log;

/**
 * The movie screens' debug log.
 */
public class AppLog {
    public static void log(String tag, String msg) {
        // Debug level; StreamRequestRunner logs each request address here.
        Log.d(tag, msg);
    }
}
