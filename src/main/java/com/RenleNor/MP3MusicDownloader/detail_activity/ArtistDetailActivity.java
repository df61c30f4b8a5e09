package com.RenleNor.MP3MusicDownloader.detail_activity;

import android.provider.MediaStore;

import com.RenleNor.MP3MusicDownloader.helpers.MusicLibrary;
import com.RenleNor.MP3MusicDownloader.models.Song;

import java.util.ArrayList;

public class ArtistDetailActivity extends SongListActivity {

    @Override
    ArrayList<Song> loadSongs() {
        return MusicLibrary.getInstance().getSongs(this, MediaStore.Audio.Media.ARTIST_ID, getIntent().getLongExtra("artist_id", 0));
    }

    @Override
    String nameExtra() {
        return "artist_name";
    }
}
