package com.RenleNor.MP3MusicDownloader.adapters;

import android.content.Context;

import com.RenleNor.MP3MusicDownloader.models.Playlist;

import java.util.ArrayList;

public class PlaylistAdapter extends NamedItemAdapter<Playlist> {
    private final PlaylistClickListener listener;

    public interface PlaylistClickListener {
        void onPlaylistClick(Playlist item);
    }

    public PlaylistAdapter(Context context, ArrayList<Playlist> items, PlaylistClickListener listener) {
        super(context, items);
        this.listener = listener;
    }

    public void setData(ArrayList<Playlist> items) {
        replaceItems(items);
    }

    public void setFilteredData(ArrayList<Playlist> items) {
        showItems(items);
    }

    @Override
    String getTitle(Playlist item) {
        return item.getName();
    }

    @Override
    void onItemClick(Playlist item) {
        listener.onPlaylistClick(item);
    }
}
