package com.RenleNor.MP3MusicDownloader.TinyMusic.util.text;

/**
 * Formats a time in milliseconds as m:ss, or h:mm:ss from one hour on.
 */
public class TimeFormatter {

    public static String formatTime(long ms) {
        // A negative time shows as 0:00, and fractions of a second are dropped. For example,
        // 3,725,000 ms is 3725 s and formats as 1:02:05.
        long seconds = Math.max(ms, 0) / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds / 60) % 60;
        seconds = seconds % 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%d:%02d", minutes, seconds);
    }
}
