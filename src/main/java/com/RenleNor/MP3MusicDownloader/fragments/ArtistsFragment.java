/*
 * Lists the device's artists in a single-column list and filters them by name from the options
 * menu's search action. onCreateView sets an adapter with no items and starts ArtistLoadTask. That
 * task fetches the artists from MusicLibrary and builds the ArtistAdapter in the background, then
 * attaches it on the UI thread and reapplies any query typed in the meantime. refresh fetches the
 * list again and hands it to the existing adapter. Selecting an artist opens ArtistDetailActivity
 * for a result and collapses the search view if it is visible.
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
import com.RenleNor.MP3MusicDownloader.adapters.ArtistAdapter;
import com.RenleNor.MP3MusicDownloader.helpers.MusicLibrary;
import com.RenleNor.MP3MusicDownloader.custom_view.DividerItemDecoration;
import com.RenleNor.MP3MusicDownloader.models.Artist;
import com.RenleNor.MP3MusicDownloader.detail_activity.ArtistDetailActivity;

import java.util.ArrayList;

public class ArtistsFragment extends Fragment implements SearchView.OnQueryTextListener, ArtistAdapter.ArtistClickListener{

    private SearchView searchView;
    private MenuItem searchItem;

    private ArtistAdapter adapter;
    /**
     * Holds the complete artist list; searches read from it and refresh overwrites it.
     */
    private ArrayList<Artist> artists;

    /**
     * Lowercases both the query and each name, then keeps the artists whose name contains the
     * query: beat matches The Beatles, and an empty query keeps the whole list.
     */
    private ArrayList<Artist> filterArtists(ArrayList<Artist> artists, String constraint){
        constraint = constraint.toLowerCase();
        ArrayList<Artist> filteredArtists = new ArrayList<>();
        for(Artist artist : artists){
            if(artist.getName().toLowerCase().contains(constraint)){
                filteredArtists.add(artist);
            }
        }
        return filteredArtists;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.recycleList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));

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
        // Passing the RecyclerView lets the task attach the adapter itself once loading ends.
        new ArtistLoadTask(recyclerView).execute();

        return view;
    }
    class ArtistLoadTask extends AsyncTask<Void, Void, Void>{
        final RecyclerView recyclerView;

        ArtistLoadTask(RecyclerView view){
            recyclerView = view;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // In the background step both the list and the adapter are built, and the adapter
            // takes this fragment as its click listener.
            artists = MusicLibrary.getInstance().getArtists(recyclerView.getContext());
            adapter = new ArtistAdapter(recyclerView.getContext(), artists, ArtistsFragment.this);
            return null;
        }
        protected void onPostExecute(Void param){
            recyclerView.setAdapter(adapter);
            // searchView is null until the options menu exists; once it does, its current text
            // filters the newly attached adapter.
            if(searchView != null) onQueryTextChange(searchView.getQuery().toString());
        }
    }

    public void refresh(){
        Log.d("Refresh",getClass().getSimpleName());
        // The reload runs in the background and the adapter gets it afterwards on the UI thread.
        new AsyncTask<Void,Void,Void>(){
            // The context is taken when the task is created, on the calling thread, and the
            // background step uses it.
            final Context context = getActivity();
            @Override
            protected Void doInBackground(Void... params) {
                artists = MusicLibrary.getInstance().getArtists(context);
                return null;
            }

            protected void onPostExecute(Void param){
                // Depends on adapter already being set by ArtistLoadTask; tasks run one at a time.
                adapter.updateArtists(artists);
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is not called and there is no search
        // action.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main_menu, menu);
        searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Each change to the search text arrives in this fragment's onQueryTextChange.
        searchView.setOnQueryTextListener(this);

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
    public void onArtistClick(Artist artist) {
        Intent intent = new Intent(getActivity(), ArtistDetailActivity.class);
        // The artist's id and name travel as the artist_id and artist_name extras.
        intent.putExtra("artist_id", artist.getId());
        intent.putExtra("artist_name", artist.getName());
        // The host Activity starts the detail screen, so the DETAIL_REQUEST result is delivered to
        // the Activity's onActivityResult.
        getActivity().startActivityForResult(intent, MusicPlayerActivity.DETAIL_REQUEST);
        if(searchView.isShown()){
            MenuItemCompat.collapseActionView(searchItem);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // False means the submit is not consumed here; the list already follows each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters the full artist list each time, so shorter queries widen the results again;
        // before loading ends there is nothing to filter, and ArtistLoadTask applies the query.
        if(adapter == null) return true;
        adapter.setFilteredArtists(filterArtists(artists, newText));
        return true;
    }
}
