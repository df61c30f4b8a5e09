/*
 * Runs a search across each source in the search-source preferences in parallel, pages through
 * further results on request, and shows them in a multi-select list whose selection drives an
 * action mode for queueing, playing or downloading. search() replaces the thread pool, creates one
 * SearchState per source and submits a SearchTask for each. Each task runs the source's search on
 * a pool thread and posts a ResultsUpdater through the Handler, which appends songs to the
 * application's shared result list and records the page count. sourceStates maps each source to
 * its latest state, and that identity check drops late pages of an earlier search. pendingTasks
 * counts work in flight, and updateViews derives the loader, empty view, spinner and load-more
 * button from it and from each state's page count. The selection list is shared by row checkboxes,
 * item clicks and the action mode, and ending the mode clears it.
 */
package com.RenleNor.MP3MusicDownloader.TinyMusic.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.UIApplication;
import com.RenleNor.MP3MusicDownloader.TinyMusic.MainActivity;
import com.RenleNor.MP3MusicDownloader.TinyMusic.SearchActivity;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.AppPreferences;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.PlaybackQueue;
import com.RenleNor.MP3MusicDownloader.TinyMusic.util.result.DownloadResult;
import com.RenleNor.MP3MusicDownloader.TinyMusic.musicservices.SearchService;
import com.RenleNor.MP3MusicDownloader.TinyMusic.musicservices.Song;
import com.RenleNor.MP3MusicDownloader.TinyMusic.musicservices.SongSource;
import com.RenleNor.MP3MusicDownloader.helpers.AdScheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchView extends Fragment {
    private static final String TAG           = SearchView.class.getName();
    /**
     * Sort modes passed to sort(); SortComparator switches on the same raw values 0, 1 and 2.
     */
    public static final Integer SORT_TITLE    = 0;
    public static final Integer SORT_ARTIST   = 1;
    public static final Integer SORT_ALBUM    = 2;
	
    /**
     * The lazy prefix skips leading text and the group keeps the first run of digits and dots, so
     * "320 kbps" gives "320" and "VBR 256 kbps" gives "256".
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile(".*?([0-9\\.]+)");
    /**
     * Application object holding the shared search results, search term, current index and action
     * mode; its result list is the one the adapter wraps.
     */
    private UIApplication app;
    private SearchActivity activity;
    private SearchResultAdapter resultsAdapter; 
    private PlaybackQueue queue;
    /**
     * Synchronized because pool threads remove finished tasks while updateViews and isResultsEmpty
     * read the size from another thread.
     */
    private List<SearchTask> pendingTasks = Collections.synchronizedList(new ArrayList<SearchTask>());
    /**
     * Futures of the first-page tasks of the current search, cancelled when a new search starts;
     * loadMore tasks are not pushed here.
     */
    private Stack<Future> futures = new Stack<Future>();
    /**
     * Latest paging state per source; each SearchTask registers its state here when constructed,
     * replacing the previous one for that source.
     */
    private Map<SongSource, SearchState> sourceStates = new HashMap<SongSource, SearchState>();
    
    /**
     * The no-argument Handler binds to the looper of the thread that creates this fragment, so
     * each ResultsUpdater runs there rather than on a pool thread.
     */
    private Handler handler = new Handler();
    
    /**
     * Replaced on every search; loadMore submits to whichever pool is current.
     */
    private ExecutorService executor;
    private String searchTerm;
    
    private View  loaderView;
    private View  emptyView;
    private Button emptySearchButton;
    private Button emptyChartButton;
    private ListView listView;
    private android.view.MenuItem searchMenuItem;
    private View footerView;
    private View loadMoreButton;
    private View loadingMoreView;
    private View headerView;
    
    /**
     * Songs ticked in the list, in selection order; contains and remove rely on Song's equals.
     */
    private List<Song> selectedSongs = new ArrayList<Song>();
    
    /**
     * Callback for the action mode that updateActionMode starts on the first selection.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Ending the mode, by finish() or by the user, clears the selection, refreshes the
            // checkboxes and forgets the mode so the next selection starts a new one.
            selectedSongs.clear();
            updateViews();
            app.setActionMode(null);
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.search_context, menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch(item.getItemId()) {
                case R.id.song_download:
                    downloadSelected();
                    return true;
                case R.id.song_add_queue:
                    queue.addSongs(PlaybackQueue.QUEUE, selectedSongs);
                    Toast.makeText(activity, activity.getResources().getString(R.string.added_to_queue, selectedSongs.size()), Toast.LENGTH_SHORT).show();
                    selectedSongs.clear();
                    // With the selection emptied, updateActionMode finishes the mode.
                    updateActionMode();
                    return true;            
                case R.id.song_menu_play:
                    playSelected();
                    return true;
            }
            return false;
        }
        
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }
    }; 
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.search_results_view, container, false);
        AdScheduler.showAd(com.facebook.d.f());
        // The host must be a SearchActivity; the cast throws otherwise.
        activity = (SearchActivity) getActivity();
        app = (UIApplication)activity.getApplicationContext();
        queue = app.getPlaybackQueue();
        // loadMore and search read prefs, so it must be set here before either runs.
        prefs = new AppPreferences(app);

        loaderView  = v.findViewById(R.id.loader);
        emptyView   = v.findViewById(R.id.empty);
        emptySearchButton = (Button) v.findViewById(R.id.empty_search_button); 
        emptyChartButton  = (Button) v.findViewById(R.id.empty_chart_button);
        listView    = (ListView) v.findViewById(R.id.search_list);
        
        // Footer with the loading spinner and load-more button; it is added before setupAdapter
        // sets the adapter, the order older ListView versions require.
        footerView = inflater.inflate(R.layout.search_footer, null, false);
        loadingMoreView = footerView.findViewById(R.id.loading_more);
        loadMoreButton  = footerView.findViewById(R.id.load_more);
        listView.addFooterView(footerView);

        headerView = inflater.inflate(R.layout.search_header, null, false);
        
        // Listeners must be set after every view above is found, since setupListeners dereferences
        // each of them.
        setupListeners();
        setupAdapter();
        // With no results and nothing pending, this shows the empty view and hides the loader.
        updateViews();
        setHasOptionsMenu(true);
        return v;
    }


	/**
	 * Runs when the collapsed search view is opened: it refills the last term without submitting
	 * it and selects the text so typing replaces it.
	 */
	class SearchViewClickListener implements OnClickListener {
        final android.support.v7.widget.SearchView searchView;
        
        SearchViewClickListener(android.support.v7.widget.SearchView searchView) {
            this.searchView = searchView;
        }
        
        @Override
        public void onClick(View v)
        {
            searchView.setQuery(app.getSearchTerm(), false);
            EditText editText = (EditText) v.findViewById(R.id.search_src_text);
            if ( editText != null )
                editText.selectAll();
        }
    }
    
    /**
     * Requests the next page from every source that has pages left; the pages append to the same
     * result list through ResultsUpdater.
     */
    public void loadMore() {
     
        for ( SongSource source : this.prefs.getSearchSources() )
        {
            SearchState state = sourceStates.get(source);
            // A source with no state yet (enabled after the search, or failed to start) is skipped;
            // an executor that is null or shut down stops paging.
            if ( state != null && state.page < state.totalPages && executor!= null && !executor.isShutdown() ) {
                // Pages start at 1, so page 1 of totalPages 3 becomes page 2 here; each call
                // submits at most one task per source.
                state.page++;
                SearchTask task = new SearchTask(state);
                pendingTasks.add(task);
                executor.submit(task);
                // Refreshing inside the loop shows the spinner as soon as the first task is
                // pending.
                updateViews();
            }
        }
    }
    

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.search_main, menu);
        // Kept so the empty-view button and the header can expand the search box and submit can
        // collapse it; it stays null until the menu is built.
        searchMenuItem = menu.findItem(R.id.search_menu_item);
        final android.support.v7.widget.SearchView searchView = (android.support.v7.widget.SearchView) MenuItemCompat.getActionView(searchMenuItem);
        setupSearchView(searchView);
    }
    
    private void setupSearchView(final android.support.v7.widget.SearchView searchView)
    {
        searchView.setSubmitButtonEnabled(true);
        searchView.setQueryHint(getResources().getString(R.string.menu_search_hint));
        searchView.setOnSearchClickListener(new SearchViewClickListener(searchView));

        searchView.setOnQueryTextListener(new android.support.v7.widget.SearchView.OnQueryTextListener() {
            
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // A submitted query opens a new SearchActivity with the term in the searchTerm
                // extra instead of searching in this fragment.
                Intent intent = new Intent(activity, SearchActivity.class);
                intent.putExtra("searchTerm", query);
                startActivity(intent);
                MenuItemCompat.collapseActionView(searchMenuItem);
                return true;
            }
            
            @Override
            public boolean onQueryTextChange(String newText)
            {
                // Returning false leaves text changes to the SearchView's default handling.
                return false;
            }
        });
    }
    
    /**
     * Keeps the action mode in step with the selection: it starts on the first selected song,
     * retitles with the count, and finishes when the selection is empty.
     */
    public void updateActionMode()
    {
        if ( selectedSongs.size() > 0 ) {
            // The mode is stored on the application, so an existing one is reused instead of
            // starting a second.
            if ( app.getActionMode() == null )
                app.setActionMode(activity.startSupportActionMode(actionModeCallback));
            
            app.getActionMode().setTitle(activity.getResources().getString(R.string.selected, selectedSongs.size()));
            
        } else if ( app.getActionMode() != null ){
            app.getActionMode().finish();
        }
    }
    
    
    public void selectAll()
    {
        // Already-selected songs are skipped, so each result is selected once.
        for ( Song song : app.getSearchResults() )
            if ( !selectedSongs.contains(song) )
                selectedSongs.add(song);
        updateViews();
        updateActionMode();
    }
    
    
    private void setupListeners() {
        
        emptySearchButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                MenuItemCompat.expandActionView(searchMenuItem);
            }
        });
        
        emptyChartButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("tab", R.string.search_tab);
                startActivity(intent);
            }
        });
        

        // Each row's checkbox is set from selectedSongs in getView, not from the ListView's own
        // checked state.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // The footer row sits at position size(), so this bound keeps footer clicks from
                // toggling a song.
                if ( i > -1 && i< app.getSearchResults().size() ) {
                    Song song = (i< app.getSearchResults().size()) ? app.getSearchResults().get(i) : null;
                    if ( selectedSongs.contains(song) )
                        selectedSongs.remove(song);
                    else
                        selectedSongs.add(song);
                    // updateViews rebinds the rows so the tapped row's checkbox shows the toggle.
                    updateViews();
                    updateActionMode();
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int i, long id) {
                if ( i > -1 && i< app.getSearchResults().size() ) {
                    Song song = app.getSearchResults().get(i);
                    
                    if ( song != null ) {
                        
                        // Unlike a plain click, the row's checkbox is set directly here without a
                        // full refresh.
                        CheckBox checkBox =  (CheckBox) view.findViewById(R.id.song_checkbox);
                        
                        if ( selectedSongs.contains(song) ) {
                            checkBox.setChecked(false);
                            selectedSongs.remove(song);
                        } else {
                            checkBox.setChecked(true);
                            selectedSongs.add(song);
                        }
                        updateActionMode();
                    }
                }
            
                // Returning true consumes the long press so no item click follows it.
                return true;
            }
        });
        
        loadMoreButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)
            {
                loadMore();
            }
        });
        
        // Both this header and the empty-view search button open the search box through the menu
        // item.
        headerView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)
            {
                MenuItemCompat.expandActionView(searchMenuItem);
            }
        });
    }
    
    /**
     * The adapter wraps the application's result list itself, so appending to that list and
     * notifying is enough to show new songs; search calls this again after clearing the list.
     */
    private void setupAdapter() {
        resultsAdapter = new SearchResultAdapter(activity, R.layout.search_row, app.getSearchResults());
        listView.setAdapter(resultsAdapter);
    }
    
    
    private void playSelected() {

        // The selection is still non-empty here, so this only retitles the mode.
        updateActionMode();
        // The index is read before the songs are queued and stored in the preferences before
        // playCurrentSong runs.
        int currentIndex = app.getCurrentIndex();
        queue.addSongs(PlaybackQueue.QUEUE, selectedSongs);
        prefs.setCurrentSongIndex(currentIndex);
        queue.notifyQueueChanged();
        activity.playCurrentSong();
        // The main screen then opens on its queue tab; the selection is not cleared here.
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("tab", R.string.queue_tab);
        startActivity(intent);
    }
    
    /**
     * Queues the selection on the downloads list and leaves starting and showing the downloads to
     * the activity; the selection stays as it is.
     */
    private void downloadSelected() {
        queue.addSongs(PlaybackQueue.DOWNLOADS, selectedSongs);
        activity.startDownloadsAndOpen();
    }
    

    /**
     * Counting pending tasks keeps the empty view hidden while first pages load; for example, zero
     * results with two sources still searching is not empty.
     */
    private boolean isResultsEmpty()
    {
        return app.getSearchResults().size() < 1 && pendingTasks.size() < 1;
    }
    
    /**
     * Case-insensitive order with nulls last: ("b", null) gives -1, so "b" sorts first.
     * Lowercasing with Locale.US keeps the device locale's case rules out of the order.
     */
    private int compareStrings(String s1, String s2) {
        int ret = 0;
        
        if ( s1 == null && s2 == null )
            ret = 0;
        else if ( s1 == null )
            ret = 1;
        else if ( s2 == null )
            ret = -1;
        else 
            ret = s1.toLowerCase(Locale.US).compareTo(s2.toLowerCase(Locale.US));
        
        return ret;
    }
    
    /**
     * Mode 0 orders by title ascending; modes 1 and 2 order by the numbers found in quality and in
     * size, highest first. Any other mode makes every pair equal, and Collections.sort is stable,
     * so the order is kept.
     */
    class SortComparator implements Comparator<Object> {      
        final int sortMode;
        
        SortComparator(int sortMode) {
            this.sortMode = sortMode;
        }
        
        @Override
        public int compare(Object object1, Object object2) {
            Song song1 = (Song)object1; 
            Song song2 = (Song)object2;
            int ret = 0;
            
            switch(sortMode) {
                case 0: ret = compareStrings(song1.getTitle(), song2.getTitle()); break;
                case 1: ret = compareNumeric(song1.getQuality(), song2.getQuality()) * -1; break;  // reversed for descending order
                case 2: ret = compareNumeric(song1.getSize(), song2.getSize()) * -1; break;  // reversed for descending order
            }
            return ret;
        }
    }
    
 // protect against NULL and non numeric values
    private int compareNumeric(String input1, String input2) {
        // Both values start at 0 and keep it when the input is null or empty, has no digits, or
        // its match fails to parse, as "1.2.3" does.
        Float numeric1 = (float) 0;
        Float numeric2 = (float) 0;
        
        try {
            if ( input1 != null && input1.length() > 0 ) {
                Matcher mtch1 = NUMBER_PATTERN.matcher(input1);
                
                if ( mtch1.find() ) {
                    numeric1 = Float.valueOf(mtch1.group(1));
                } else {
                    numeric1 = Float.valueOf("0");
                }
            }
        } catch ( Exception ex ) {}
        
        try {
            if ( input2 != null && input2.length() > 0 ) {
                Matcher mtch = NUMBER_PATTERN.matcher(input2);
                
                if ( mtch.find() ) {
                    numeric2 = Float.valueOf(mtch.group(1));
                } else {
                    numeric2 = Float.valueOf("0");
                }
            }
        } catch ( Exception ex ) {}
        
        // For example, "320 kbps" against "128 kbps" compares 320 with 128 and gives a positive
        // value, which SortComparator negates so 320 sorts first.
        return numeric1.compareTo(numeric2);
    }
    
    /**
     * Fetches one page from one source on a pool thread and hands the result to the Handler's
     * thread.
     */
    class SearchTask implements Runnable {
        
        private SearchState state;
        
        public SearchTask(SearchState state) {
            this.state = state;
            // Registering here, when the task is built, makes this state the current one for its
            // source; a ResultsUpdater holding an older state then fails the identity check.
            sourceStates.put(state.source.getSource(), state);
        }

        private void postResult(DownloadResult result) {
           handler.post(new ResultsUpdater(result));
        }
        
        @Override
        public void run() {
            // Starts as an empty result so that a thrown RuntimeException still yields an object
            // carrying its message.
            DownloadResult result = new DownloadResult();
            try {
                result = state.source.search(state.query, state.page);
            } catch (RuntimeException ex) {
                result.setError(ex.getMessage());
            }
            // The task is removed before its updater is posted, so the updater's updateViews no
            // longer counts it.
            if ( pendingTasks.contains(this))
                pendingTasks.remove(this);
            postResult(result);
        }
        
        class ResultsUpdater implements Runnable
        {
            final DownloadResult result;
            
            ResultsUpdater(DownloadResult result)
            {
                this.result = result;
            }
            
            @SuppressWarnings("unchecked")
            @Override
            public void run()
            {
                // A failed page, or one of a search that a newer search replaced, adds nothing, but
                // views still refresh so the spinner clears once no tasks remain.
                if ( result.isSuccess() && sourceStates.get(state.source.getSource()) == state ) {
                    // The data is a map with the songs list under "songs" and, optionally, the
                    // page count under "total".
                    Map<String, Object> results = (Map<String, Object>) result.getData();
                    app.getSearchResults().addAll((List<Song>) results.get("songs"));
                    // A source that reports no total gets 1, so once its page 1 has arrived the
                    // load-more button stays hidden for it.
                    state.totalPages = (results.containsKey("total")) ? (Integer) results.get("total") : 1;
                    Log.d(TAG, state + " results total pages: " + state.totalPages);
                }
                updateViews();
            }
        }
     
    }
    
    /**
     * Recomputes each visibility from the current state, so it can follow any change; the
     * full-screen loader is always hidden here.
     */
    public void updateViews() {

        synchronized(SearchView.this) {
            
            boolean empty = isResultsEmpty();

            // The null checks let this run before onCreateView has found the views.
            if ( resultsAdapter != null )
                resultsAdapter.notifyDataSetChanged();
            
            if ( loaderView != null) loaderView.setVisibility(View.GONE);
            if ( emptyView != null ) emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            if ( listView != null ) listView.setVisibility(empty ? View.GONE : View.VISIBLE);

            if ( footerView != null ) {
                loadingMoreView.setVisibility(View.GONE);
                loadMoreButton.setVisibility(View.GONE);    
                
                // A pending task shows the spinner in place of the button; otherwise the button
                // shows if any source has a page left, for example page 1 of totalPages 3.
                if ( pendingTasks.size() > 0 )
                    loadingMoreView.setVisibility(View.VISIBLE);
                else {
                    for ( SongSource source : sourceStates.keySet() ) {
                        SearchState state = sourceStates.get(source) ;
                        
                        if ( state.page < state.totalPages ) {
                            loadMoreButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }
 
    
    public void search(String term) {
        Log.d(TAG, "Start search for term: " + term);
        // Stored on the application so the search box can refill it when reopened.
        app.setSearchTerm(term);
        
        // shutdownNow interrupts the old pool, and late results from the old term are dropped on
        // arrival; loadMore tasks are stopped only this way.
        if ( executor != null && !executor.isShutdown() )
            executor.shutdownNow();

        while ( !futures.empty() ) {
            Future future = futures.pop();
            future.cancel(true);
        }
        // Tasks of the old pool that never run or finish no longer count as pending.
        pendingTasks.clear();
        
        // A fresh pool of ten threads, so up to ten sources search at once.
        executor = Executors.newFixedThreadPool(10);
        
        if ( prefs.getSearchSources().size() > 0  ) {
            searchTerm = term;
            // Clearing and rebinding before any task is submitted drops the old term's songs
            // before a new page can arrive.
            app.getSearchResults().clear();
            setupAdapter();
            showLoading();
            
            for ( SongSource source : this.prefs.getSearchSources() )
            {
                try {
                    // Each source gets a new service instance from its service class, starting at
                    // page 1 of 1 until its first result reports a total; a source whose class
                    // cannot be instantiated is logged and skipped.
                    SearchTask searchTask = new SearchTask(new SearchState(source.serviceClass.newInstance(), term, 1, 1));
                    pendingTasks.add(searchTask);
                    Future future = executor.submit(searchTask);
                    futures.push(future);
                } catch (Exception ex) {
                    Log.e(TAG, "Failed adding search source: " + source.displayName, ex);
                }
            }
            
        } else {
            // With no sources set, the old pool is already shut down and the old results stay on
            // screen.
            Toast.makeText(activity, getResources().getString(R.string.no_search_sources), Toast.LENGTH_LONG).show();
        }
    }
    
    @Override
    public void onDestroy() {
        // Interrupts running searches and drops queued ones when the fragment is destroyed.
        if ( executor != null )
            executor.shutdownNow();
        super.onDestroy();
    }

    /**
     * Shows only the full-screen loader; the next updateViews, after any result arrives, hides it
     * again.
     */
    public void showLoading() {
        loaderView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }
    
    /**
     * Sorts the shared result list in place and refreshes; pages appended later by loadMore land
     * unsorted after the sorted songs.
     */
    public void sort(int compare) {
        Collections.sort(app.getSearchResults(), new SortComparator(compare));
        this.updateViews();
    }


    class SearchResultAdapter extends ArrayAdapter<Song> {

        private Context context;
        
        /**
         * Toggles its song in the selection when the checkbox itself is tapped, then syncs the
         * action mode and the rows.
         */
        class SongCheckListener implements OnClickListener {
            final Song song;
            
            SongCheckListener(Song song) {
                this.song = song;
            }
            
            @Override
            public void onClick(View v)
            {
                if ( selectedSongs.contains(song))
                    selectedSongs.remove(song);
                else
                    selectedSongs.add(song);
                
                updateActionMode();
                updateViews();
            }
            
        }
        
        public SearchResultAdapter(Context context, int textViewResourceId, List<Song> objects)
        {
            super(context, textViewResourceId, objects);
            this.context = context;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
           
            // Rows are recycled: a reused view keeps its old content until every field and the
            // checkbox listener are set again below.
            if ( convertView == null ) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.search_row, null);
            }

            // Reads from the application's result list, the same list the adapter was built on.
            Song song = (position < app.getSearchResults().size()) ? app.getSearchResults().get(position) : null;
            
            if ( song != null ) {
                
                TextView songView = (TextView) convertView.findViewById(R.id.song);
                TextView artistView = (TextView) convertView.findViewById(R.id.artist);
                TextView albumView = (TextView) convertView.findViewById(R.id.album);
                TextView durationView = (TextView) convertView.findViewById(R.id.song_duration);
                TextView qualityView = (TextView) convertView.findViewById(R.id.quality);
                CheckBox checkBox =  (CheckBox) convertView.findViewById(R.id.song_checkbox);

                songView.setText(song.getDisplayTitle() != null ? song.getDisplayTitle() : song.getTitle());
                artistView.setText(song.getArtist());
                albumView.setText(song.getAlbum());
                durationView.setText(song.getDuration());
                
                // quality info
                String quality = "";
                if ( song.getQuality() != null )
                    quality += song.getQuality();
                
                if ( song.getSize() != null ) {
                    if ( quality.length() > 0 )
                        quality += " - ";
                    
                    quality += song.getSize();
                }
                
                
                // Appends the source's enum ordinal after an arrow; for example, quality "320
                // kbps" and size "5 MB" from the third source give "320 kbps - 5 MB  → 2".
                quality += "  \u2192 " + song.getSource().ordinal();
                
                qualityView.setText(quality);
                qualityView.setVisibility(quality.length() > 0 ? View.VISIBLE : View.GONE);
                
                
                durationView.setVisibility(song.getDuration() != null ? View.VISIBLE : View.GONE );
                artistView.setVisibility(song.getArtist() != null ? View.VISIBLE : View.GONE) ;
                albumView.setVisibility(song.getAlbum() == null ? View.GONE : View.VISIBLE);
                // The checked state comes from selectedSongs rather than the recycled view, and
                // the listener is replaced so it toggles this row's song.
                checkBox.setChecked(selectedSongs.contains(song));
                checkBox.setOnClickListener(new SongCheckListener(song));   
            }
            
            return convertView;
        }
    }
    
    /**
     * Paging state of one source for one query: page is the last page requested, starting at 1,
     * and totalPages is the count from the last successful result.
     */
    class SearchState {

        public SearchService source;
        public String query;
        public int totalPages;
        public int page;
        
        /**
         * Arguments run totalPages before page; search passes 1 for both.
         */
        public SearchState(SearchService source, String query, int totalPages, int page)
        {
            this.source = source;
            this.query = query;
            this.totalPages = totalPages;
            this.page = page;
        }
    }

    /**
     * Source list and current-song index; set in onCreateView.
     */
    private AppPreferences prefs;
    

}
