package com.RenleNor.MP3MusicDownloader.utils;

import java.util.Locale;

public class TimeUtils {

    /**
     * "m:ss" below an hour, "h:mm:ss" from an hour on; e.g. 90000 gives "1:30".
     */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
