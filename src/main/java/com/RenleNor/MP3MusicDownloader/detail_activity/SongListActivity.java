package com.RenleNor.MP3MusicDownloader.detail_activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.adapters.SongAdapter;
import com.RenleNor.MP3MusicDownloader.custom_view.DividerItemDecoration;
import com.RenleNor.MP3MusicDownloader.helpers.SongActions;
import com.RenleNor.MP3MusicDownloader.models.Song;
import com.RenleNor.MP3MusicDownloader.utils.MusicPlayback;
import com.RenleNor.MP3MusicDownloader.utils.PlaylistUtils;

import java.util.ArrayList;

/**
 * A detail screen: the songs of one album, artist, genre, playlist or folder, named in the
 * toolbar. A tap plays the list from that song; a long press offers the song's actions. The tab
 * host started it with request code 10 and refreshes its tabs when it returns.
 */
public abstract class SongListActivity extends AppCompatActivity implements SongAdapter.SongClickListener {
    private ArrayList<Song> songs;
    private SongAdapter adapter;

    /**
     * The songs to list, read from this screen's intent extras.
     */
    abstract ArrayList<Song> loadSongs();

    /**
     * The intent extra key whose string value becomes the toolbar title.
     */
    abstract String nameExtra();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getIntent().getStringExtra(nameExtra()));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycleList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this));
        songs = loadSongs();
        adapter = new SongAdapter(this, songs, this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Replaces the songs field as well as the adapter data, because a tap builds the queue from
     * the field.
     */
    void reload() {
        songs = loadSongs();
        adapter.setFilteredData(songs);
    }

    @Override
    public void onSongClick(Song song) {
        // The adapter shows this same list, so the tapped song's index here is also its place in
        // the queue.
        MusicPlayback.play(this, PlaylistUtils.getSongIds(songs), songs.indexOf(song), false);
    }

    @Override
    public void onSongLongClick(Song song) {
        SongActions.show(this, song, new Runnable() {
            @Override
            public void run() {
                reload();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen and returns to the one that started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
