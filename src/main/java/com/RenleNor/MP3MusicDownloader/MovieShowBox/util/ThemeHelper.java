package com.RenleNor.MP3MusicDownloader.MovieShowBox.util;

import android.content.res.Resources;
import android.util.TypedValue;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.UIApplication;

/**
 * Colours of the app's theme.
 */
public class ThemeHelper {
    /** The accent colour (colorAccent) of the app's theme in the manifest. */
    public static int getAccentColor(UIApplication app) {
        Resources.Theme theme = app.getResources().newTheme();
        theme.applyStyle(app.getApplicationInfo().theme, true);
        TypedValue value = new TypedValue();
        theme.resolveAttribute(R.attr.colorAccent, value, true);
        return value.data;
    }
}
