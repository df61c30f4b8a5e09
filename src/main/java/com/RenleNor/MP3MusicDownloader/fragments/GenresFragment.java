/*
 * Shows genres from MusicLibrary as a vertical list that can be searched by name. The path from
 * creation to display mirrors the other list tabs. A zero-item placeholder adapter is shown first,
 * then GenreLoaderTask loads the genres in the background and installs a GenreAdapter on the main
 * thread. Later, refreshGenres reloads the shared genres field and pushes it into that same
 * adapter. Search text filters the list through the adapter's filtered data, and a click opens
 * GenresDetailActivity with the genre's id and name.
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
import com.RenleNor.MP3MusicDownloader.adapters.GenreAdapter;
import com.RenleNor.MP3MusicDownloader.custom_view.DividerItemDecoration;
import com.RenleNor.MP3MusicDownloader.detail_activity.GenresDetailActivity;
import com.RenleNor.MP3MusicDownloader.helpers.MusicLibrary;
import com.RenleNor.MP3MusicDownloader.models.Genre;

import java.util.ArrayList;

public class GenresFragment extends Fragment implements SearchView.OnQueryTextListener, GenreAdapter.GenreClickListener {
    /**
     * Assigned in onCreateOptionsMenu; before that it is null, and GenreLoaderTask skips
     * reapplying the query.
     */
    private SearchView searchView;
    private MenuItem searchItem;
    /**
     * Latest complete genre list. Filtering always starts from this list, and it is replaced
     * wholesale by each load or refresh.
     */
    private ArrayList<Genre> genres;
    private GenreAdapter adapter;

    /**
     * Keeps genres whose lowercased name contains the lowercased query, in their original order.
     * For example, "JA" keeps "Jazz" and "Ninja Beats". An empty query returns a new list holding
     * every genre.
     */
    private ArrayList<Genre> filterGenres(ArrayList<Genre> genres, String query) {
        query = query.toLowerCase();
        final ArrayList<Genre> filteredGenres = new ArrayList<>();
        for (final Genre genre : genres) {
            final String text = genre.getName().toLowerCase();
            if (text.contains(query)) {
                filteredGenres.add(genre);
            }
        }

        return filteredGenres;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycleList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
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
        // The placeholder must be attached first; GenreLoaderTask swaps it out when the genres are
        // ready.
        new GenreLoaderTask(recyclerView).execute();

        return rootView;
    }

    /**
     * Refresh fragment content.
     */
    public void refreshGenres() {
        Log.d("Refresh", getClass().getSimpleName());
        new AsyncTask<Void, Void, Void>() {
            // Captured when the task is constructed, on the calling thread, before doInBackground
            // runs on a worker thread.
            final Context context = getActivity();
            @Override
            protected Void doInBackground(Void... params) {
                genres = MusicLibrary.getInstance().getGenres(context);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The data is swapped and the change announced on the main thread; this needs the
                // adapter from the loader task, which runs first.
                adapter.setData(genres);
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, and that is the only place searchView and
        // searchItem are assigned.
        setHasOptionsMenu(true);
    }

    /**
     * First-time loader for this view. It holds the RecyclerView because the adapter can only be
     * attached on the main thread after the background work finishes.
     */
    class GenreLoaderTask extends AsyncTask<Void, Void, Void> {
        final RecyclerView recyclerView;

        GenreLoaderTask(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Both the list and the adapter are built off the main thread. Search and refresh
            // treat a non-null adapter as meaning that loading has finished.
            genres = MusicLibrary.getInstance().getGenres(recyclerView.getContext());
            adapter = new GenreAdapter(recyclerView.getContext(), genres, GenresFragment.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Replaces the placeholder, then reapplies any query typed while loading so the shown
            // list agrees with the search box.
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
        searchView.setOnQueryTextListener(this);

        // Both callbacks return true, so the search item's expand and collapse proceed as usual.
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
        // Each keystroke filters the full list, so shortening a query restores matches; before
        // loading ends there is nothing to filter, and GenreLoaderTask applies the query.
        if (adapter == null)
            return true;
        final ArrayList<Genre> filteredGenres = filterGenres(genres, query);
        adapter.setFilteredData(filteredGenres);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets SearchView handle submit itself; the list was already filtered as
        // the text changed.
        return false;
    }

    @Override
    public void onGenreClick(Genre genre) {
        // GenresDetailActivity gets the genre's id and display name. The host activity starts it
        // and receives the result under DETAIL_REQUEST.
        Intent intent = new Intent(getActivity(), GenresDetailActivity.class);
        intent.putExtra("genres_id", genre.getId());
        intent.putExtra("genres_name", genre.getName());
        getActivity().startActivityForResult(intent, MusicPlayerActivity.DETAIL_REQUEST);

        // If the search box is visible when a genre is picked, it is collapsed.
        if (searchView.isShown())
            MenuItemCompat.collapseActionView(searchItem);
    }
}
