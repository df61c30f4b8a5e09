/*
 * Shows every music-store track in a RecyclerView, and a search box in the options menu narrows
 * the view by title. onCreateView installs an adapter over an empty list and calls refresh, which
 * loads the songs off the main thread through MusicLibrary and swaps them into the adapter. The
 * songs field always holds the full, unfiltered list, while the adapter may show a filtered
 * subset. Taps, shuffle and long presses all work from songs, so playback indices count into the
 * full list, and a delete from the long-press menu reloads through refresh.
 */
package com.RenleNor.MP3MusicDownloader.fragments;

import android.content.Context;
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

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.adapters.SongAdapter;
import com.RenleNor.MP3MusicDownloader.custom_view.DividerItemDecoration;
import com.RenleNor.MP3MusicDownloader.helpers.MusicLibrary;
import com.RenleNor.MP3MusicDownloader.helpers.SongActions;
import com.RenleNor.MP3MusicDownloader.models.Song;
import com.RenleNor.MP3MusicDownloader.utils.MusicPlayback;
import com.RenleNor.MP3MusicDownloader.utils.PlaylistUtils;

import java.util.ArrayList;
import java.util.Random;

/**
 * Lists every track with a search filter over the titles; a tap plays the track within the
 * whole list, and the tab host's shuffle button plays the whole list shuffled.
 */
public class TracksFragment extends Fragment implements SearchView.OnQueryTextListener, SongAdapter.SongClickListener {
    /**
     * The full list from the last load. refresh replaces it with a new list rather than changing
     * it, and it is the source both for filtering and for the id array handed to playback.
     */
    private ArrayList<Song> songs;
    private SongAdapter adapter;

    /**
     * Case-insensitive substring match on the title; an empty query keeps every track.
     */
    private ArrayList<Song> filterSongs(ArrayList<Song> songs, String query) {
        // Lowercased once, outside the loop, since the query is the same for every title.
        query = query.toLowerCase();
        final ArrayList<Song> filteredSongs = new ArrayList<>();
        for (final Song song : songs) {
            // Each title is lowercased per song, so the title "Blue" matches the query "BLU" once
            // both become "blue" and "blu".
            if (song.getTitle().toLowerCase().contains(query))
                filteredSongs.add(song);
        }
        // A new list, so songs itself stays whole for later queries and for playback.
        return filteredSongs;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycleList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
        // Empty until the tracks are loaded, like the sibling tabs.
        songs = new ArrayList<>();
        // The adapter starts on the same empty list; refresh later hands it a new list through
        // setFilteredData rather than filling this one.
        adapter = new SongAdapter(getActivity(), songs, this);
        recyclerView.setAdapter(adapter);
        // Loading starts as soon as the view exists, so the rows fill in after the background load
        // returns.
        refresh();

        return rootView;
    }

    /**
     * Reloads the tracks in the background and redraws on the main thread.
     */
    public void refresh() {
        Log.d("Refresh", getClass().getSimpleName());
        new AsyncTask<Void, Void, ArrayList<Song>>() {
            // The activity is captured when the task is built, on the main thread, so the
            // background thread never calls getActivity.
            final Context context = getActivity();
            @Override
            protected ArrayList<Song> doInBackground(Void... params) {
                // Runs off the main thread, because it is a media store query.
                return MusicLibrary.getInstance().getSongs(context);
            }

            @Override
            protected void onPostExecute(ArrayList<Song> loaded) {
                // songs is reassigned here on the main thread, so clicks and filters after this
                // point see the new list, and the adapter shows the whole list with no filter
                // applied.
                songs = loaded;
                adapter.setFilteredData(songs);
            }
        }.execute();
    }

    /**
     * Plays all tracks in shuffle mode, starting at a random one.
     */
    public void shuffleClick() {
        // Needed because Random.nextInt(0) throws IllegalArgumentException on an empty list.
        if (songs.isEmpty())
            return;
        // The start index is uniform over 0 to size-1; 5 songs give 0 to 4. The true argument
        // turns shuffle on.
        MusicPlayback.play(getActivity(), PlaylistUtils.getSongIds(songs), new Random().nextInt(songs.size()), true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called for the fragment, so there would be no
        // search box.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main_menu, menu);

        // The search view is the action view of the menu's search item; this fragment becomes its
        // text listener.
        MenuItem searchItem = menu.findItem(R.id.action_search);
        ((SearchView) MenuItemCompat.getActionView(searchItem)).setOnQueryTextListener(this);
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Each keystroke filters the full list, not the last filtered one, so deleting characters
        // widens the result again.
        adapter.setFilteredData(filterSongs(songs, query));
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's own handling; filtering has already
        // happened on each change.
        return false;
    }

    @Override
    public void onSongClick(Song song) {
        // indexOf looks the song up in the full list, so the index matches the id array even while
        // a filter narrows the view. Tapping the only row of a filtered view whose song is third
        // in songs plays index 2.
        MusicPlayback.play(getActivity(), PlaylistUtils.getSongIds(songs), songs.indexOf(song), false);
    }

    @Override
    public void onSongLongClick(Song song) {
        SongActions.show(getActivity(), song, new Runnable() {
            @Override
            public void run() {
                // After a delete, the whole list is reloaded from the media store.
                refresh();
            }
        });
    }
}
