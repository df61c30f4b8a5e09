package com.RenleNor.MP3MusicDownloader.detail_activity;

import com.RenleNor.MP3MusicDownloader.helpers.MusicLibrary;
import com.RenleNor.MP3MusicDownloader.models.Song;

import java.util.ArrayList;

public class FolderDetailActivity extends SongListActivity {

    @Override
    ArrayList<Song> loadSongs() {
        return MusicLibrary.getInstance().getFolderSongs(this, getIntent().getStringExtra("root_folder_path"));
    }

    @Override
    String nameExtra() {
        return "root_folder_name";
    }
}
