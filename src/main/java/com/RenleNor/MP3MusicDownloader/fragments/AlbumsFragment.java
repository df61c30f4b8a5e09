/*
 * Shows the device's albums in a two-column grid and filters them by name from a search action in
 * the options menu. onCreateView first sets an adapter with no items and starts AlbumLoadTask.
 * That task loads the albums from MusicLibrary and builds the AlbumAdapter in the background, then
 * attaches the adapter and reapplies any query already typed. refresh loads the album list again
 * in the background and hands it to the existing adapter. Tapping an album opens
 * AlbumDetailActivity for a result and collapses the search view if it is shown.
 */
package com.RenleNor.MP3MusicDownloader.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.GridLayoutManager;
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
import com.RenleNor.MP3MusicDownloader.adapters.AlbumAdapter;
import com.RenleNor.MP3MusicDownloader.helpers.MusicLibrary;
import com.RenleNor.MP3MusicDownloader.models.Album;
import com.RenleNor.MP3MusicDownloader.detail_activity.AlbumDetailActivity;

import java.util.ArrayList;

public class AlbumsFragment extends Fragment implements SearchView.OnQueryTextListener, AlbumAdapter.AlbumClickListener{

    /**
     * The unfiltered album list, written by both background loads and replaced on each refresh.
     */
    private ArrayList<Album> albums;
    private MenuItem searchItem;
    private SearchView searchView;
    private AlbumAdapter adapter;


    /**
     * Case-insensitive substring match on the album name: the query ROCK keeps an album named Hard
     * Rock Hits. An empty query keeps every album, since every string contains the empty string.
     */
    private ArrayList<Album> filterAlbums(ArrayList<Album> albums, String constraint){
        constraint = constraint.toLowerCase();
        ArrayList<Album> filteredAlbums = new ArrayList<>();
        for(Album album : albums){
            if(album.getName().toLowerCase().contains(constraint)){
                filteredAlbums.add(album);
            }
        }
        return filteredAlbums;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grid, container, false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.gridAlbum);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        //Empty adapter
        recyclerView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return null;
            }
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {}

            @Override
            public int getItemCount() {
                return 0;
            }
        });
        // The task keeps this RecyclerView so it can attach the real adapter itself when loading
        // ends.
        new AlbumLoadTask(recyclerView).execute();

        return view;
    }

    class AlbumLoadTask extends AsyncTask<Void, Void, Void>{
        final RecyclerView recyclerView;

        AlbumLoadTask(RecyclerView view){
            recyclerView = view;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread; both fields set here are read on the UI thread in
            // onPostExecute.
            albums = MusicLibrary.getInstance().getAlbums(recyclerView.getContext());
            adapter = new AlbumAdapter(recyclerView.getContext(), albums, AlbumsFragment.this);
            return null;
        }
        protected void onPostExecute(Void param){
            recyclerView.setAdapter(adapter);
            // searchView is null until the options menu exists; if it was created before loading
            // finished, its current text is applied to the new adapter.
            if(searchView != null) onQueryTextChange(searchView.getQuery().toString());
        }
    }

    public void refresh(){
        Log.d("Refresh",getClass().getSimpleName());
        // The list is reloaded in the background and handed to the adapter on the UI thread.
        new AsyncTask<Void,Void,Void>(){
            // getActivity is read once when the task is created, on the calling thread, and the
            // background step uses that context.
            final Context context = getActivity();
            @Override
            protected Void doInBackground(Void... params) {
                albums = MusicLibrary.getInstance().getAlbums(context);
                return null;
            }

            protected void onPostExecute(Void param){
                // This needs the adapter that AlbumLoadTask created; tasks run one at a time, so it exists.
                adapter.updateAlbums(albums);
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main_menu, menu);
        searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);

        // Both handlers return true, so the search action is allowed to expand and collapse with
        // no extra work.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                return true;
            }
        });
    }

    @Override
    public void onAlbumClick(Album album) {
        Intent intent = new Intent(getActivity(), AlbumDetailActivity.class);
        // The detail screen receives the album's id and name as the album_id and album_name
        // extras.
        intent.putExtra("album_id", album.getId());
        intent.putExtra("album_name", album.getName());
        // Started from the host Activity, so the DETAIL_REQUEST result comes back to the
        // Activity's onActivityResult, not to this fragment.
        getActivity().startActivityForResult(intent, MusicPlayerActivity.DETAIL_REQUEST);
        if(searchView.isShown()){
            MenuItemCompat.collapseActionView(searchItem);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to the SearchView's default handling; the grid already
        // follows each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Always filters the full album list, so deleting characters brings items back; before
        // loading ends there is nothing to filter, and AlbumLoadTask applies the query.
        if(adapter == null) return true;
        adapter.setFilteredAlbums(filterAlbums(albums, newText));

        return true;
    }
}
