/*
 * Shows the tracks from MusicLibrary as a vertical list that can be searched by name. onCreateView
 * installs an empty placeholder adapter and starts TrackLoaderTask. That task fetches the tracks
 * off the main thread, builds a TrackAdapter, then swaps it into the list. The loader,
 * refreshTracks and the search callbacks all share the tracks and adapter fields, and searchView
 * exists only once onCreateOptionsMenu has run. A click on a row opens FolderDetailActivity for
 * that track's path.
 */
package com.RenleNor.MP3MusicDownloader.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.RenleNor.MP3MusicDownloader.MusicPlayerActivity;
import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.adapters.TrackAdapter;
import com.RenleNor.MP3MusicDownloader.custom_view.DividerItemDecoration;
import com.RenleNor.MP3MusicDownloader.detail_activity.FolderDetailActivity;
import com.RenleNor.MP3MusicDownloader.helpers.MusicLibrary;
import com.RenleNor.MP3MusicDownloader.models.Track;

import java.util.ArrayList;

public class FolderFragment extends Fragment implements SearchView.OnQueryTextListener, TrackAdapter.TrackClickListener {
    /**
     * Stays null until onCreateOptionsMenu runs, which is why TrackLoaderTask checks it before
     * reapplying a query.
     */
    private SearchView searchView;
    private MenuItem searchItem;
    /**
     * The full unfiltered list from the last load or refresh. The loader and refresh tasks write
     * it from a background thread, and search reads it on the main thread.
     */
    private ArrayList<Track> tracks;
    private TrackAdapter adapter;

    /**
     * Matches each track's lowercased name against the lowercased query as a substring and keeps
     * the input order. An empty query keeps every track, since any string contains the empty
     * string. For example, "LOVE" becomes "love", which keeps "Lovesong" and drops "Ballad".
     */
    private ArrayList<Track> filterTracks(ArrayList<Track> tracks, String query) {
        query = query.toLowerCase();
        final ArrayList<Track> filteredTracks = new ArrayList<>();
        for (final Track track : tracks) {
            final String text = track.getName().toLowerCase();
            if (text.contains(query))
                filteredTracks.add(track);
        }

        return filteredTracks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycleList);
        // getActivity() is the host used as the context here; the list stacks rows vertically with a divider
        // between them.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));

        // Placeholder with zero items, so the RecyclerView has an adapter while loading. With a
        // count of 0 no holder is ever created, so the null from onCreateViewHolder is never used.
        RecyclerView.Adapter emptyAdapter = new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return null;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            }

            @Override
            public int getItemCount() {
                return 0;
            }
        };

        recyclerView.setAdapter(emptyAdapter);
        // Started only after the placeholder is set; the task's onPostExecute replaces the
        // placeholder with the real adapter.
        new TrackLoaderTask(recyclerView).execute();

        return rootView;
    }

    /**
     * Refresh fragment content.
     */
    public void refreshTracks() {
        Log.d("Refresh", getClass().getSimpleName());
        // The list is fetched in the background, then handed to the adapter and announced from
        // onPostExecute, on the main thread.
        new AsyncTask<Void, Void, Void>() {
            // Evaluated when the task object is built, on the calling thread, so the background
            // step never calls getActivity() itself.
            final Context context = getActivity();
            @Override
            protected Void doInBackground(Void... params) {
                tracks = MusicLibrary.getInstance().getTracks(context);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Assumes the loader task has already created the adapter; tasks run one at a time.
                adapter.setData(tracks);
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is not called, so the search view and
        // its listener are never set up.
        setHasOptionsMenu(true);
    }

    /**
     * Performs the first load for this view and keeps the RecyclerView so it can attach the
     * finished adapter.
     */
    class TrackLoaderTask extends AsyncTask<Void, Void, Void> {
        final RecyclerView recyclerView;

        TrackLoaderTask(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Both fields are set here and read by the search and refresh code; search filters
            // nothing until they are, and refresh runs after this task.
            tracks = MusicLibrary.getInstance().getTracks(recyclerView.getContext());
            adapter = new TrackAdapter(recyclerView.getContext(), tracks, FolderFragment.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // On the main thread, the placeholder gives way to the loaded adapter, and any text
            // typed during the load is run through the filter so the list agrees with the search
            // box.
            recyclerView.setAdapter(adapter);
            if (searchView != null)
                onQueryTextChange(searchView.getQuery().toString());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main_menu, menu);

        searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // From here on, every text change in this search box reaches onQueryTextChange below.
        searchView.setOnQueryTextListener(this);

        // Both callbacks return true, which lets the search item expand and collapse as usual;
        // they add no behaviour of their own.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }
        });
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Filters the full list each time rather than the previous result, so deleting characters
        // widens the matches again; before loading ends there is nothing to filter, and
        // TrackLoaderTask applies the query.
        if (adapter == null)
            return true;
        final ArrayList<Track> filteredTracks = filterTracks(tracks, query);
        adapter.setFilteredData(filteredTracks);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to SearchView's default handling, since filtering has
        // already happened on each change.
        return false;
    }

    @Override
    public void onTrackClick(Track track) {
        // The detail screen receives the clicked track's path and name as its root folder. The
        // host activity, not this fragment, receives the result under DETAIL_REQUEST.
        Intent intent = new Intent(getActivity(), FolderDetailActivity.class);
        intent.putExtra("root_folder_path", track.getPath());
        intent.putExtra("root_folder_name", track.getName());
        getActivity().startActivityForResult(intent, MusicPlayerActivity.DETAIL_REQUEST);

        // Collapses the search action view only when it is on screen, after the detail screen has
        // been requested.
        if (searchView.isShown())
            MenuItemCompat.collapseActionView(searchItem);
    }
}
