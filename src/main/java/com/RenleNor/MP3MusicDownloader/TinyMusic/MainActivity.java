/*
 * Builds the main screen of the music player. It has four action-bar tabs: the charts, downloads
 * and queue tabs swap a fragment into one container, and the library tab instead shows a five-page
 * ViewPager over the same area. On creation it starts and binds the playback service and may ask
 * the media scanner to index downloaded files. It also starts background library updates on first
 * run, or when the last recorded update is over a day old. The "tab" intent extra is held in
 * pendingTab and applied on the next onStart, so other screens can open a chosen tab. Menu items
 * go to the fragment that owns the current view, and exiting stops both the playback and download
 * services.
 */
package com.RenleNor.MP3MusicDownloader.TinyMusic;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.UIApplication;
import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.AppPreferences;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.PlaybackQueue;
import com.RenleNor.MP3MusicDownloader.TinyMusic.library.LibraryScanner;
import com.RenleNor.MP3MusicDownloader.TinyMusic.fragments.AlbumFragment;
import com.RenleNor.MP3MusicDownloader.TinyMusic.fragments.ArtistFragment;
import com.RenleNor.MP3MusicDownloader.TinyMusic.fragments.DownloadFragment;
import com.RenleNor.MP3MusicDownloader.TinyMusic.fragments.LibrarySongView;
import com.RenleNor.MP3MusicDownloader.TinyMusic.fragments.PlaylistFragment;
import com.RenleNor.MP3MusicDownloader.TinyMusic.fragments.PlaylistSongView;
import com.RenleNor.MP3MusicDownloader.TinyMusic.fragments.QueueFragment;
import com.RenleNor.MP3MusicDownloader.TinyMusic.fragments.SearchFeedFragment;
import com.RenleNor.MP3MusicDownloader.TinyMusic.service.MusicPlaybackService;
import com.RenleNor.MP3MusicDownloader.TinyMusic.service.SongDownloadService;
import com.RenleNor.MP3MusicDownloader.helpers.AdMobHelper;
import com.RenleNor.MP3MusicDownloader.helpers.AdScheduler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class MainActivity extends android.support.v7.app.AppCompatActivity
{

    private static final String TAG = MainActivity.class.getName();
    // one day in milliseconds
    private static final long STALE_LIBRARY_TIMEOUT = 86400000L;
    private UIApplication app;
    private AppPreferences prefs;
    private ViewPager viewPager;
    /**
     * Set only by FragmentTabListener when its tab is selected; while the library pager is showing
     * it still holds the last container fragment.
     */
    private Fragment currentFragment;
    private SearchFeedFragment chartsFragment;
    private QueueFragment queueFragment;
    private DownloadFragment downloadsFragment;
    private MenuItem searchMenuItem;
    /**
     * Application-wide playback queue, also used here for the download paths to scan and for the
     * storage-availability check.
     */
    private PlaybackQueue storage;
    private AlertDialog storageDialog;
    private View fragmentContainer;
    private android.support.v7.app.ActionBar.Tab chartsTab;
    private android.support.v7.app.ActionBar.Tab downloadsTab;
    private android.support.v7.app.ActionBar.Tab queueTab;
    private android.support.v7.app.ActionBar.Tab libraryTab;

    private MainPagerAdapter pagerAdapter;
    /**
     * Last pager page selected, kept in step by the page-change listener; select_all_library
     * relies on page 0 being the downloads list and page 1 the song list.
     */
    private int libraryPage = 0;

    /**
     * Null until onServiceConnected runs and again after a disconnect, so each use checks for null
     * first.
     */
    private MusicPlaybackService playbackService;
    /**
     * Set before bindService is called, so unbindPlaybackService unbinds only after a bind was
     * attempted.
     */
    private boolean isServiceBound = false;
    /**
     * Chooses which menu resource onCreateOptionsMenu inflates, and is flipped by the library tab
     * listener.
     */
    private boolean isLibraryVisible = false;
    /**
     * String resource id of the tab to open, taken from the "tab" extra; 0 means nothing is
     * pending.
     */
    private int pendingTab = 0;
    private LibraryScanner libraryScanner;

    /**
     * Root view of the window, set in onCreate and handed to the banner loader.
     */
    public static View rootView;

    /**
     * Keeps a reference to the bound playback service so refreshPlayback can start playback
     * directly.
     */
    private android.content.ServiceConnection serviceConnection = new android.content.ServiceConnection() {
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
        setContentView(R.layout.activity_main_tiny);
        rootView = getWindow().getDecorView().getRootView();
        AdMobHelper.loadBanner(getApplicationContext(),rootView);
        AdScheduler.showAd(getApplicationContext());
        com.nostra13.universalimageloader.utils.L.disableLogging();
        app = (UIApplication) getApplication();
        prefs = new AppPreferences(this);

        storage = app.getPlaybackQueue();
        // The queue is initialized here, before scanDownloads and checkStorage read download paths
        // and storage state from it.
        storage.initialize();

        libraryScanner = new LibraryScanner(app);

        viewPager = (ViewPager)findViewById(R.id.pager);
        fragmentContainer = findViewById(R.id.fragment_container);

        final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        // Tab navigation mode makes each tab's listener decide what fills the content area.
        actionBar.setNavigationMode(android.support.v7.app.ActionBar.NAVIGATION_MODE_TABS);

        chartsTab = actionBar.newTab().setText(R.string.charts);
        libraryTab = actionBar.newTab().setText(R.string.library_tab);
        downloadsTab = actionBar.newTab().setText(R.string.downloads_tab);
        queueTab = actionBar.newTab().setText(R.string.queue_tab);

        chartsFragment = new SearchFeedFragment();
        queueFragment = new QueueFragment();
        downloadsFragment = new DownloadFragment();


        chartsTab.setTabListener(new FragmentTabListener(chartsFragment));
        queueTab.setTabListener(new FragmentTabListener(queueFragment));
        downloadsTab.setTabListener(new FragmentTabListener(downloadsFragment));
        libraryTab.setTabListener(new LibraryTabListener());

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // Tabs are added in this order, so navigation indexes are 0 charts, 1 downloads, 2 library
        // and 3 queue, and the saved currentTabPosition refers to these indexes.
        actionBar.addTab(chartsTab);
        actionBar.addTab(downloadsTab);
        actionBar.addTab(libraryTab);
        actionBar.addTab(queueTab);

        // Starting before binding keeps the service running after this activity unbinds in
        // onDestroy; only exitApp stops it.
        startPlaybackService();
        setupViewPager();

        if (prefs.getScanMediaOnLoad())
            scanDownloads();

        // On first run an incremental update starts, and scanIfStale may start a separate full
        // update; each call runs its own AsyncTask.
        refreshLibraryIfNeeded();
        handleUpgrade();
        scanIfStale();
        checkStorage();

        if (savedInstanceState != null && savedInstanceState.containsKey("currentTabPosition"))
            actionBar.setSelectedNavigationItem(savedInstanceState.getInt("currentTabPosition"));

        // Read last, so a pending tab from the launching intent is applied in onStart after the
        // restored tab position and overrides it.
        readTabExtra(getIntent());
    }

    @Override
    protected void onStart() {
        super.onStart();

        // pendingTab holds a string resource id, not a tab index; search_tab maps to the charts
        // tab, and any other id, such as the library tab's, is ignored.
        if (pendingTab != 0) {
            switch (pendingTab) {

                case R.string.search_tab:
                    chartsTab.select();
                    break;
                case R.string.queue_tab:
                    queueTab.select();
                    break;
                case R.string.downloads_tab:
                    downloadsTab.select();
                    break;
                default:
                    break;
            }

            // Reset so the requested tab is applied only once and later onStart calls keep the
            // user's choice.
            pendingTab = 0;
        }


    }

    private void setupViewPager() {

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageSelected(int position) {

                // Leaving a page ends any selection action mode, so a selection never carries over
                // to a different list.
                clearActionMode();
                libraryPage = position;
            }
        });
    }

    /**
     * The action mode is stored on the application object; it is finished and then its reference
     * cleared so later checks see none active.
     */
    private void clearActionMode() {

        if (app.getActionMode() != null) {

            app.getActionMode().finish();
            app.setActionMode(null);
        }
    }

    /**
     * Pre-fills the expanding search field with the term stored on the application and selects its
     * text, so typing replaces it.
     */
    private class SearchClickListener implements View.OnClickListener {

        final SearchView searchView;

        SearchClickListener(SearchView searchView) {
            this.searchView = searchView;
        }

        @Override
        public void onClick(View v) {

            // false sets the text without submitting a new search.
            searchView.setQuery(app.getSearchTerm(), false);

            final EditText searchEditText = (EditText)v.findViewById(R.id.search_src_text);

            // The search text view may not be found under the clicked view; then the selection
            // step is skipped.
            if (searchEditText != null)
                searchEditText.selectAll();
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Library and main screens use different menu resources, and both must contain
        // search_menu_item for the lookup below.
        if (isLibraryVisible)
            getMenuInflater().inflate(R.menu.library_main, menu);
        else
            getMenuInflater().inflate(R.menu.activity_main, menu);

        searchMenuItem = menu.findItem(R.id.search_menu_item);
        setupSearchView((SearchView)MenuItemCompat.getActionView(searchMenuItem));
        return true;
    }

    private void setupSearchView(SearchView searchView) {

        searchView.setSubmitButtonEnabled(true);
        searchView.setQueryHint(getResources().getString(R.string.menu_search_hint));
        searchView.setOnSearchClickListener(new SearchClickListener(searchView));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                AdScheduler.showAd(getApplicationContext());
                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                intent.putExtra("searchTerm", query);

                startActivity(intent);
                // Collapsing the search field after starting the new screen leaves the action bar
                // closed when the user returns.
                MenuItemCompat.collapseActionView(searchMenuItem);

                // Returning true marks the submit as handled so the SearchView does not run its
                // default action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false lets the SearchView handle text changes itself; nothing is
                // searched while typing.
                return false;
            }
        });
    }

    /**
     * An intent without the extra yields 0, which clears any earlier pending tab.
     */
    private void readTabExtra(Intent intent) {

        if (intent != null)
            pendingTab = intent.getIntExtra("tab", 0);
    }

    /**
     * Stopping both started services before finish lets playback and downloads end with the
     * activity; any failure is logged and the activity stays open.
     */
    private void exitApp() {

        try {

            stopService(new Intent(this, MusicPlaybackService.class));
            stopService(new Intent(this, SongDownloadService.class));
            finish();
        } catch (Exception e) {
            Log.e(TAG, "Error exiting app", e);
        }
    }

    /**
     * A full update starts once the stored update time plus one day is in the past; e.g. 25 hours
     * after the last update, T + 24h < T + 25h, so execute(true) runs.
     */
    private void scanIfStale() {

        long libraryWriteTicks = prefs.getLastFeedListUpdate().getTime();
        long nowTicks = new Date().getTime();

        if (libraryWriteTicks + STALE_LIBRARY_TIMEOUT < nowTicks)
            (new UpdateLibraryTask()).execute(true);
    }

    private void refreshLibraryIfNeeded() {

        if (prefs.isFirstRun())
            (new UpdateLibraryTask()).execute();
    }

    private void handleUpgrade() {

        try {

            final PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);

            // Example: stored version 4 and installed 5 resets preferences and stores 5; on the
            // next launch 5 > 5 is false, so the reset runs once per new version.
            if (info.versionCode > prefs.getLastVersion()) {

                prefs.resetAfterUpgrade();
                prefs.setLastVersion(info.versionCode);
            }
        } catch (Exception e) {
            // Any failure in the version check is only logged, so onCreate continues.
            Log.e(TAG, "Failed checking for upgraded version", e);
        }
    }

    private void checkStorage() {

        if (!storage.isStorageAvailable()) {

            // Kept in a field so onDestroy can dismiss it if still showing.
            storageDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.no_storage_title)
                    .setMessage(R.string.no_storage_message)
                    .setPositiveButton(R.string.ok, null)
                    .create();

            storageDialog.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // An ad is requested before most actions, but not for select_all_library or exit; unknown
        // ids return false so other handlers may take them.
        switch (item.getItemId()) {

            case R.id.settings:
                AdScheduler.showAd(getApplicationContext());
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.rescan_downloads:
                AdScheduler.showAd(getApplicationContext());
                scanDownloads();
                Toast.makeText(this, R.string.scanning_downloads, Toast.LENGTH_LONG).show();
                return true;
            case R.id.stop_downloads:
                AdScheduler.showAd(getApplicationContext());
                downloadsFragment.stopDownloadService();
                return true;
            case R.id.start_downloads:
                AdScheduler.showAd(getApplicationContext());
                downloadsFragment.startDownloadService();
                return true;
            case R.id.select_all_queue:
                AdScheduler.showAd(getApplicationContext());
                queueFragment.selectAll();
                return true;
            case R.id.select_all_library:

                // Only pages 0 and 1 support select-all; on the artist, album or playlist pages
                // the item does nothing but is still reported as handled.
                if (pagerAdapter != null) {

                    if (libraryPage == 0 && pagerAdapter.libraryDownloads != null)
                        pagerAdapter.libraryDownloads.selectAll();

                    if (libraryPage == 1 && pagerAdapter.libraryMain != null)
                        pagerAdapter.libraryMain.selectAll();
                }

                return true;
            case R.id.exit:
                exitApp();
                return true;
            case R.id.select_all_downloads:
                AdScheduler.showAd(getApplicationContext());
                downloadsFragment.selectAll();
                return true;
        }

        return false;
    }

    @Override
    protected void onDestroy() {

        // Dismissing a still-showing dialog here keeps it from outliving the activity's window.
        clearActionMode();
        unbindPlaybackService();

        if (storageDialog != null && storageDialog.isShowing())
            storageDialog.dismiss();

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // Stores the selected tab index under the key onCreate reads back on re-creation.
        if (savedInstanceState != null && getSupportActionBar() != null)
            savedInstanceState.putInt("currentTabPosition", getSupportActionBar().getSelectedNavigationIndex());

        super.onSaveInstanceState(savedInstanceState);
    }

    public void setLibraryVisible(boolean visible) {

        isLibraryVisible = visible;

        // The pager and the fragment container share one area, so exactly one of them is visible
        // at a time; INVISIBLE keeps their layout space.
        viewPager.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        fragmentContainer.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Does nothing until onCreateOptionsMenu has stored the search item.
     */
    public void expandSearch() {

        if (searchMenuItem != null)
            MenuItemCompat.expandActionView(searchMenuItem);
    }

    /**
     * Starts the download service and then switches to the downloads tab so progress is visible.
     */
    public void startDownloadService() {
        startService(new Intent(this, SongDownloadService.class));
        downloadsTab.select();
    }

    /**
     * Asks the system media scanner to index every stored download path; the listener refreshes
     * the queue once all of them report back.
     */
    public void scanDownloads() {

        final Set<String> paths = storage.getDownloadPaths();

        MediaScannerConnection.scanFile(
                this,
                paths.toArray(new String[0]),
                null,
                new ScanCompletedListener(new ArrayList<String>(), paths));
    }

    /**
     * Tab selection is posted to the main looper so it runs after the current callback finishes;
     * playback starts only if the service is already bound.
     */
    public void refreshPlayback() {

        (new Handler()).post(new Runnable() {
            @Override
            public void run() {

                if (queueTab != null)
                    queueTab.select();
            }
        });

        if (playbackService != null)
            playbackService.playSong(null);
    }

    public void startPlaybackService() {
        startService(new Intent(this, MusicPlaybackService.class));
        bindPlaybackService();
    }

    /**
     * BIND_WAIVE_PRIORITY keeps this binding from raising the service's process priority.
     */
    public void bindPlaybackService() {

        isServiceBound = true;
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

    public void showLibraryTab() {
        libraryTab.select();
    }

    /**
     * The new tab request is stored here and applied by onStart.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        readTabExtra(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 9 with RESULT_OK triggers refreshPlayback; any other result is
        // ignored.
        if (requestCode == 9 && resultCode == RESULT_OK)
            refreshPlayback();
    }

    /**
     * Counts per-file scan callbacks against the set of paths that were submitted for scanning.
     */
    private class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {

        final List scannedPaths;
        final Set expectedPaths;

        ScanCompletedListener(List scannedPaths, Set expectedPaths) {
            this.scannedPaths = scannedPaths;
            this.expectedPaths = expectedPaths;
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {

            scannedPaths.add(path);

            // Example: with 3 paths, the first two callbacks only collect paths; the third reaches
            // 3 >= 3, refreshes the queue and clears the list.
            if (scannedPaths.size() >= expectedPaths.size()) {

                storage.refresh();
                scannedPaths.clear();
            }
        }
    }

    /**
     * Shows the library pager and hides the fragment container while selected, and reverses that
     * when unselected.
     */
    class LibraryTabListener implements android.support.v7.app.ActionBar.TabListener {

        @Override
        public void onTabSelected(android.support.v7.app.ActionBar.Tab tab, FragmentTransaction ft) {

            clearActionMode();
            setLibraryVisible(true);
        }

        @Override
        public void onTabUnselected(android.support.v7.app.ActionBar.Tab tab, FragmentTransaction ft) {
            setLibraryVisible(false);
        }

        @Override
        public void onTabReselected(android.support.v7.app.ActionBar.Tab tab, FragmentTransaction ft) {

        }
    }

    /**
     * Each instance owns one fragment that it puts into the shared container on selection and
     * removes on unselection.
     */
    class FragmentTabListener implements android.support.v7.app.ActionBar.TabListener {

        public Fragment fragment;

        public FragmentTabListener(Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onTabSelected(android.support.v7.app.ActionBar.Tab tab, FragmentTransaction ft) {

            clearActionMode();
            currentFragment = fragment;
            // replace drops whatever fragment the previous tab left in the container.
            ft.replace(R.id.fragment_container, fragment);
        }

        @Override
        public void onTabUnselected(android.support.v7.app.ActionBar.Tab tab, FragmentTransaction ft) {
            ft.remove(fragment);
        }

        @Override
        public void onTabReselected(android.support.v7.app.ActionBar.Tab tab, FragmentTransaction ft) {

        }
    }

    /**
     * Serves the five library pages from fragments created once with the adapter; getItem returns
     * the same instances each time.
     */
    public class MainPagerAdapter extends FragmentPagerAdapter {

        LibrarySongView libraryMain = new LibrarySongView();
        LibrarySongView libraryDownloads = new PlaylistSongView();
        ArtistFragment artistsFragment = new ArtistFragment();
        AlbumFragment albumsFragment = new AlbumFragment();
        PlaylistFragment playlistsFragment = new PlaylistFragment();

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0: return libraryDownloads;
                case 1: return libraryMain;
                case 2: return artistsFragment;
                case 3: return albumsFragment;
                case 4: return playlistsFragment;
            }

            // Positions outside 0 to 4 return null, but getCount limits the pager to those five.
            return null;
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            String title;

            switch (position) {
                case 0:
                    title = getResources().getString(R.string.library_downloads);
                    break;
                case 1:
                    title = getResources().getString(R.string.library_songs);
                    break;
                case 2:
                    title = getResources().getString(R.string.library_artists);
                    break;
                case 3:
                    title = getResources().getString(R.string.library_albums);
                    break;
                case 4:
                    title = getResources().getString(R.string.library_playlists);
                    break;
                default:
                    // Unknown positions get an empty title instead of null.
                    title = "";
                    break;
            }

            return title;
        }
    }

    /**
     * Runs the library scan off the main thread and refreshes the charts list when it finishes.
     */
    class UpdateLibraryTask extends AsyncTask<Boolean, Void, Void> {

        protected Void updateLibrary(Boolean... data) {

            // Passing true runs a full update; no argument or false runs the incremental update.
            if (data.length > 0 && data[0])
                libraryScanner.fullUpdate();
            else
                libraryScanner.update();

            return null;
        }

        /**
         * Called from onPostExecute on the main thread, so it can touch the charts fragment
         * directly.
         */
        protected void onLibraryUpdated(Void data) {

            if (chartsFragment != null)
                chartsFragment.refreshCursor();
        }

        @Override
        protected Void doInBackground(Boolean... data) {
            return updateLibrary(data);
        }

        @Override
        protected void onPostExecute(Void result) {
            onLibraryUpdated(result);
        }
    }

    /**
     * Lets fragments reach the container fragment, the queue and the downloads list held by this
     * activity.
     */
    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    public QueueFragment getQueueFragment() {
        return queueFragment;
    }

    public DownloadFragment getDownloadsFragment() {
        return downloadsFragment;
    }
}
