/*
 * Shows search results in a fragment declared in the layout, for a term taken from a shared
 * ACTION_SEND intent's subject or from the "searchTerm" extra that the main screen's search box
 * sets. The term becomes the action bar title and is passed to the fragment, and later intents
 * repeat this through onNewIntent. Menu items re-sort or select results. The activity starts and
 * binds the playback service, and it can start the download service and bring the main screen to
 * its downloads tab.
 */
package com.RenleNor.MP3MusicDownloader.TinyMusic;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.UIApplication;
import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.AppPreferences;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.PlaybackQueue;
import com.RenleNor.MP3MusicDownloader.TinyMusic.fragments.SearchView;
import com.RenleNor.MP3MusicDownloader.TinyMusic.service.MusicPlaybackService;
import com.RenleNor.MP3MusicDownloader.TinyMusic.service.SongDownloadService;
import com.RenleNor.MP3MusicDownloader.helpers.AdMobHelper;
import com.RenleNor.MP3MusicDownloader.helpers.AdScheduler;
import com.RenleNor.MP3MusicDownloader.helpers.FacebookAdHelper;

public class SearchActivity extends android.support.v7.app.AppCompatActivity {

    private static final String TAG = SearchActivity.class.getName();
    /**
     * Null until onServiceConnected runs and again after a disconnect, so playCurrentSong checks
     * for null.
     */
    private MusicPlaybackService playbackService;
    private boolean isServiceBound = false;

    private UIApplication app;
    private AppPreferences prefs;
    private android.support.v7.app.ActionBar actionBar;
    private PlaybackQueue storage;
    private SearchView searchFragment;

    /**
     * Root view of the window, set in onCreate and passed to both banner loaders.
     */
    public static View rootView;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MusicPlaybackService.PlaybackBinder binder = (MusicPlaybackService.PlaybackBinder) service;
            playbackService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playbackService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        rootView = getWindow().getDecorView().getRootView();
        AdMobHelper.loadBanner(getApplicationContext(),rootView);
        FacebookAdHelper.loadBanner(getApplicationContext(),rootView);
        AdScheduler.showAd(getApplicationContext());
        app = (UIApplication)getApplication();
        storage = app.getPlaybackQueue();
        storage.initialize();
        prefs = new AppPreferences(this);
        // The fragment must be found before handleIntent runs, because applySearchQuery calls it
        // directly.
        searchFragment = (SearchView)getSupportFragmentManager().findFragmentById(R.id.search_fragment);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        startPlaybackService();

        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {

        if (intent != null) {

            final String action = intent.getAction();
            String searchTerm = null;

            // A shared intent takes its term from the subject even when a "searchTerm" extra is
            // also present.
            if (Intent.ACTION_SEND.equals(action))
                searchTerm = intent.getStringExtra(Intent.EXTRA_SUBJECT);
            else if (intent.hasExtra("searchTerm"))
                searchTerm = intent.getStringExtra("searchTerm");

            applySearchQuery(searchTerm);
        }
    }

    private void applySearchQuery(String searchTerm) {

        // A missing term leaves the title and the current results unchanged.
        if (searchTerm != null) {

            actionBar.setTitle(searchTerm);
            searchFragment.search(searchTerm);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handled items return true; any other id returns false so other handlers can take it.
        switch (item.getItemId()) {

            case R.id.sort_bitrate:
                searchFragment.sort(SearchView.SORT_ARTIST);
                break;
            case R.id.sort_title:
                searchFragment.sort(SearchView.SORT_TITLE);
                break;
            case R.id.sort_size:
                searchFragment.sort(SearchView.SORT_ALBUM);
                break;
            case R.id.select_all_search:
                searchFragment.selectAll();
                break;
            case android.R.id.home:
                // The up button simply closes this screen, returning to whatever opened it.
                finish();
                break;
            default:
                return false;
        }

        return true;
    }

    @Override
    protected void onDestroy() {

        // Unbinding does not stop the service, which was started with startService and keeps
        // running.
        unbindPlaybackService();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // A new search intent replaces the current query without creating a second search screen.
        handleIntent(intent);
        super.onNewIntent(intent);
    }

    private void openDownloads() {
        Intent intent = new Intent(this, MainActivity.class);
        // The value is a string resource id, which MainActivity matches in onStart to select its
        // downloads tab.
        intent.putExtra("tab", R.string.downloads_tab);
        startActivity(intent);
    }

    public void startDownloadsAndOpen() {
        // Starts downloading before opening the main screen so the downloads tab already has work
        // to show.
        startService(new Intent(this, SongDownloadService.class));
        openDownloads();
    }

    public void playCurrentSong() {

        // Does nothing until the playback service has connected.
        if (playbackService != null)
            playbackService.playSong(null);
    }

    public void startPlaybackService() {
        startService(new Intent(this, MusicPlaybackService.class));
        bindPlaybackService();
    }

    public void bindPlaybackService() {

        isServiceBound = true;
        // Sets the flag first so unbindPlaybackService unbinds only after a bind was attempted;
        // BIND_WAIVE_PRIORITY keeps the binding from raising the service's priority.
        bindService(new Intent(this, MusicPlaybackService.class), serviceConnection, BIND_WAIVE_PRIORITY);
    }

    public void unbindPlaybackService() {

        // Unbinding errors are logged rather than thrown, and the flag is cleared either way.
        if (isServiceBound) {

            if (serviceConnection != null) {

                try {
                    unbindService(serviceConnection);
                } catch (Exception e) {
                    Log.e(TAG, "Error unbinding playback connection", e);
                }
            }

            isServiceBound = false;
        }
    }
}
