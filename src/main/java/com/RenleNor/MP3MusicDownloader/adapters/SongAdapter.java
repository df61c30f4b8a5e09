package com.RenleNor.MP3MusicDownloader.adapters;

import android.content.Context;

import com.RenleNor.MP3MusicDownloader.models.Song;

import java.util.ArrayList;

/**
 * Songs by title and artist; a tap plays, a long press offers the song's actions.
 */
public class SongAdapter extends NamedItemAdapter<Song> {
    private final SongClickListener listener;

    public interface SongClickListener {
        void onSongClick(Song song);

        void onSongLongClick(Song song);
    }

    public SongAdapter(Context context, ArrayList<Song> songs, SongClickListener listener) {
        super(context, songs);
        this.listener = listener;
    }

    public void setFilteredData(ArrayList<Song> songs) {
        showItems(songs);
    }

    @Override
    String getTitle(Song song) {
        return song.getTitle();
    }

    @Override
    String getSubtitle(Song song) {
        return song.getArtist();
    }

    @Override
    void onItemClick(Song song) {
        listener.onSongClick(song);
    }

    @Override
    boolean onItemLongClick(Song song) {
        listener.onSongLongClick(song);
        return true;
    }
}
