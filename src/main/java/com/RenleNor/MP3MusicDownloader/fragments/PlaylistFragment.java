/*
 * Shows playlists from MusicLibrary as a vertical list that can be searched by name, and can
 * create new playlists. A zero-item placeholder adapter is attached first. PlaylistLoaderTask then
 * loads the playlists and builds a PlaylistAdapter in the background, attaching it on the main
 * thread. refreshPlaylists reloads the shared playlists field into that adapter. Creating a
 * playlist through the dialog triggers this refresh, and MainTabsFragment also calls it. A click
 * opens PlaylistDetailActivity with the playlist's id and name.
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
import com.RenleNor.MP3MusicDownloader.adapters.PlaylistAdapter;
import com.RenleNor.MP3MusicDownloader.custom_view.DividerItemDecoration;
import com.RenleNor.MP3MusicDownloader.detail_activity.PlaylistDetailActivity;
import com.RenleNor.MP3MusicDownloader.dialogs.MusicDialogs;
import com.RenleNor.MP3MusicDownloader.helpers.MusicLibrary;
import com.RenleNor.MP3MusicDownloader.models.Playlist;
import com.RenleNor.MP3MusicDownloader.utils.PlaylistUtils;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

public class PlaylistFragment extends Fragment implements SearchView.OnQueryTextListener, PlaylistAdapter.PlaylistClickListener {
    /**
     * The complete list from the latest load; the loader and refresh tasks write it off the main
     * thread, and search reads it on the main thread.
     */
    private ArrayList<Playlist> playlists;
    private PlaylistAdapter adapter;
    /**
     * Null until onCreateOptionsMenu, so the loader checks it before reapplying the current query.
     */
    private SearchView searchView;
    private MenuItem searchItem;

    /**
     * Lowercases the query and each playlist name, then keeps the names that contain it, in list
     * order. For example, "GYM" matches "Gym mix" but not "Chill". An empty query keeps every
     * playlist.
     */
    private ArrayList<Playlist> filterPlaylists(ArrayList<Playlist> playlists, String query) {
        query = query.toLowerCase();
        final ArrayList<Playlist> filteredPlaylist = new ArrayList<>();
        for (final Playlist playlist : playlists) {
            final String text = playlist.getName().toLowerCase();
            if (text.contains(query))
                filteredPlaylist.add(playlist);
        }

        return filteredPlaylist;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycleList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
        // Holds zero items so the list has an adapter during loading; RecyclerView never asks it
        // for a holder, so the null return is unused.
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
        // Runs after the placeholder is attached, because the task's onPostExecute replaces it
        // with the loaded adapter.
        new PlaylistLoaderTask(recyclerView).execute();

        return rootView;
    }

    /**
     * MainTabsFragment calls this when its button is pressed on the playlist tab.
     */
    public void showCreatePlaylistDialog() {
        MusicDialogs.showNewPlaylistDialog(getActivity(), new MaterialDialog.InputCallback() {
            @Override
            public void onInput(MaterialDialog dialog, CharSequence input) {
                // The new playlist is created with the entered text as its name, and then the list
                // is reloaded so it appears.
                PlaylistUtils.createPlaylist(getActivity(), input.toString());
                refreshPlaylists();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets onCreateOptionsMenu run for this fragment, which is where the search view is found
        // and given this listener.
        setHasOptionsMenu(true);
    }

    /**
     * Initial loader that keeps the RecyclerView so it can attach the finished adapter on the main
     * thread.
     */
    class PlaylistLoaderTask extends AsyncTask<Void, Void, Void> {
        final RecyclerView recyclerView;

        PlaylistLoaderTask(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Both fields are filled here, in the background. A non-null adapter is what search
            // and refresh take as the sign that loading is done.
            playlists = MusicLibrary.getInstance().getPlaylists(recyclerView.getContext(), false);
            adapter = new PlaylistAdapter(recyclerView.getContext(), playlists, PlaylistFragment.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Swaps out the placeholder, then filters with any text already in the search box so
            // the list matches it.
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

        // Both callbacks return true, allowing the search item to expand and collapse normally.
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
    public void onPlaylistClick(Playlist playlist) {
        // PlaylistDetailActivity receives the playlist's id and name. The result goes to the host
        // activity under DETAIL_REQUEST.
        Intent intent = new Intent(getActivity(), PlaylistDetailActivity.class);
        intent.putExtra("playlist_id", playlist.getId());
        intent.putExtra("playlist_name", playlist.getName());
        getActivity().startActivityForResult(intent, MusicPlayerActivity.DETAIL_REQUEST);

        // Collapses the search action view if it is visible when a playlist is opened.
        if (searchView.isShown())
            MenuItemCompat.collapseActionView(searchItem);
    }

    /**
     * Refresh fragment content.
     */
    public void refreshPlaylists() {
        Log.d("Refresh", getClass().getSimpleName());
        new AsyncTask<Void, Void, Void>() {
            // Read once when the task is built, on the calling thread, for use in the background
            // step.
            final Context context = getActivity();
            @Override
            protected Void doInBackground(Void... params) {
                playlists = MusicLibrary.getInstance().getPlaylists(context, false);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Swapped and notified on the main thread; the adapter exists from the loader task,
                // which runs first.
                adapter.setData(playlists);
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Filters the whole list each time, so a shorter query widens results; before loading
        // ends there is nothing to filter, and PlaylistLoaderTask applies the query.
        if (adapter == null)
            return true;
        final ArrayList<Playlist> filteredPlaylists = filterPlaylists(playlists, query);
        adapter.setFilteredData(filteredPlaylists);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false hands submit to SearchView's default behaviour, since filtering already
        // follows every text change.
        return false;
    }
}
