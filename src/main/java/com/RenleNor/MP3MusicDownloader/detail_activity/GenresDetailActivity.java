package com.RenleNor.MP3MusicDownloader.detail_activity;

import com.RenleNor.MP3MusicDownloader.helpers.MusicLibrary;
import com.RenleNor.MP3MusicDownloader.models.Song;

import java.util.ArrayList;

public class GenresDetailActivity extends SongListActivity {

    @Override
    ArrayList<Song> loadSongs() {
        return MusicLibrary.getInstance().getGenreSongs(this, getIntent().getLongExtra("genres_id", 0));
    }

    @Override
    String nameExtra() {
        return "genres_name";
    }
}
