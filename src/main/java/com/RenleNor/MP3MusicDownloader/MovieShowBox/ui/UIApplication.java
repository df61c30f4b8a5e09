package com.RenleNor.MP3MusicDownloader.MovieShowBox.ui;

import android.app.Application;

/**
 * The application object: state that the app's screens and services share.
 */
public class UIApplication extends Application {

    // chat: the login token and the rate-us choices (opened on use, once the context is attached)
    public static com.RenleNor.MP3MusicDownloader.chat.util.ChatPreferences preferences;
    {
        preferences = new com.RenleNor.MP3MusicDownloader.chat.util.ChatPreferences(this);
    }
}
