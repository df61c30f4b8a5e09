package com.RenleNor.MP3MusicDownloader.MovieShowBox.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Column counts and spacing of the movie grids, from the screen width of the configuration.
 */
public class GridColumnCalculator {
    private static final int POSTER_WIDTH_DP = 110;
    private static final int EPISODE_WIDTH_DP = 80;
    private static final int DOWNLOAD_WIDTH_DP = 240;
    private static final int SPACING_DP = 8;

    private static int columns(Configuration config, int itemWidthDp, int min) {
        return Math.max(min, config.screenWidthDp / itemWidthDp);
    }

    /** Columns of the poster grid. */
    public static int getMovieColumns(Configuration config, Context context) {
        return columns(config, POSTER_WIDTH_DP, 2);
    }

    /** Columns of the episode grid. */
    public static int getEpisodeColumns(Configuration config, Context context) {
        return columns(config, EPISODE_WIDTH_DP, 3);
    }

    public static int getDownloadColumns(Configuration config, Context context) {
        return columns(config, DOWNLOAD_WIDTH_DP, 1);
    }

    /** Space between grid cells, in pixels. */
    public static int getSpacing(Configuration config, Context context) {
        return Math.round(SPACING_DP * context.getResources().getDisplayMetrics().density);
    }
}
