package com.RenleNor.MP3MusicDownloader.MovieShowBox.ui;

import android.app.Application;

import com.RenleNor.MP3MusicDownloader.MovieShowBox.model.Genre;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.AppPreferences;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.PlaybackQueue;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.SongStore;
import com.RenleNor.MP3MusicDownloader.TinyMusic.musicservices.Song;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * The application object: state that the app's screens and services share.
 */
public class UIApplication extends Application {
    // The movie genres (the movies home fills them); the image loader of the posters.
    public List<Genre> genres = new ArrayList<Genre>();

    @Override
    public void onCreate() {
        super.onCreate();
        // The image loader is a process-wide singleton; it is set up only when nothing has done so
        // yet.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(getImageLoaderConfig());
        }
    }

    // chat: the login token and the rate-us choices (opened on use, once the context is attached)
    public static com.RenleNor.MP3MusicDownloader.chat.util.ChatPreferences preferences;
    {
        preferences = new com.RenleNor.MP3MusicDownloader.chat.util.ChatPreferences(this);
    }

    // TinyMusic (the music downloader): its queue database, the shared action mode, the
    // search results and the player's history
    public static final Integer NOTIFICATION_ID = 1;
    private SongStore songStore;
    private android.support.v7.view.ActionMode actionMode;
    private String searchTerm;
    /**
     * The same list object for the app's life; callers change it in place.
     */
    private final List<Song> searchResults = new ArrayList<Song>();
    /**
     * Back and forward stacks of song indexes; resetPlayerHistory clears only the back stack.
     */
    private final Stack<Integer> playerHistory = new Stack<Integer>();
    private final Stack<Integer> forwardHistory = new Stack<Integer>();
    private ImageLoaderConfiguration imageLoaderConfig;

    /**
     * Created on first use, not in onCreate; synchronized so two threads get the same store.
     */
    public synchronized SongStore getSongStore() {
        if (songStore == null) {
            songStore = new SongStore(this);
        }
        return songStore;
    }

    public PlaybackQueue getPlaybackQueue() {
        // The song store serves as the play queue.
        return getSongStore();
    }

    public android.support.v7.view.ActionMode getActionMode() {
        return actionMode;
    }

    public void setActionMode(android.support.v7.view.ActionMode actionMode) {
        this.actionMode = actionMode;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    public void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
    }

    public List<Song> getSearchResults() {
        return searchResults;
    }

    /** The play queue's song at the current index, or null. */
    public Song getCurrentSong() {
        return getPlaybackQueue().getSongAt(getCurrentIndex());
    }

    public int getQueueSize() {
        return getPlaybackQueue().getQueueSize();
    }

    public int getCurrentIndex() {
        // A new preferences reader on every call, so the index is never cached here.
        return new AppPreferences(this).getCurrentSongIndex();
    }

    public Stack<Integer> getPlayerHistory() {
        return playerHistory;
    }

    public Stack<Integer> getForwardHistory() {
        return forwardHistory;
    }

    public void resetPlayerHistory() {
        playerHistory.clear();
    }

    /**
     * Built once and reused; synchronized so it is never built twice.
     */
    public synchronized ImageLoaderConfiguration getImageLoaderConfig() {
        if (imageLoaderConfig == null) {
            imageLoaderConfig = new ImageLoaderConfiguration.Builder(this).build();
        }
        return imageLoaderConfig;
    }
}
