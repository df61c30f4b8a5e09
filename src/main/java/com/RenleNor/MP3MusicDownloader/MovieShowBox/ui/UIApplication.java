package com.RenleNor.MP3MusicDownloader.MovieShowBox.ui;

import android.app.Application;

/**
 * The application object: state that the app's screens and services share.
 */
public class UIApplication extends Application {
}
