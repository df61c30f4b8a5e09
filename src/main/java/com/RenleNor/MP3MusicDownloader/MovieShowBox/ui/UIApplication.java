package com.RenleNor.MP3MusicDownloader.MovieShowBox.ui;

import android.app.Application;

import com.RenleNor.MP3MusicDownloader.MovieShowBox.model.Genre;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The application object: state that the app's screens and services share.
 */
public class UIApplication extends Application {
    // part: movies. The movie genres (the movies home fills them); the image loader of the posters.
    public List<Genre> genres = new ArrayList<Genre>();

    @Override
    public void onCreate() {
        super.onCreate();
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
    }

    // chat: the login token and the rate-us choices (opened on use, once the context is attached)
    public static com.RenleNor.MP3MusicDownloader.chat.util.ChatPreferences preferences;
    {
        preferences = new com.RenleNor.MP3MusicDownloader.chat.util.ChatPreferences(this);
    }
}
