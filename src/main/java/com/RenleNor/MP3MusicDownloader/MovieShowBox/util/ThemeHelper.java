package com.RenleNor.MP3MusicDownloader.MovieShowBox.util;

import android.util.TypedValue;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.UIApplication;

/**
 * Colours of the app's theme.
 */
public class ThemeHelper {
    /** The theme's accent colour (colorAccent). */
    public static int getAccentColor(UIApplication app) {
        TypedValue value = new TypedValue();
        app.getTheme().resolveAttribute(R.attr.colorAccent, value, true);
        return value.data;
    }
}
