/*
 * Lists albums by name through NamedItemAdapter and hands a tapped album to the listener; long
 * presses keep the base behaviour of not being consumed.
 */
package com.RenleNor.MP3MusicDownloader.adapters;

import android.content.Context;

import com.RenleNor.MP3MusicDownloader.models.Album;

import java.util.ArrayList;

public class AlbumAdapter extends NamedItemAdapter<Album> {
    private final AlbumClickListener listener;

    public interface AlbumClickListener {
        void onAlbumClick(Album item);
    }

    public AlbumAdapter(Context context, ArrayList<Album> items, AlbumClickListener listener) {
        super(context, items);
        this.listener = listener;
    }

    /**
     * Does not redraw, so the caller must notify the adapter; setFilteredAlbums redraws at once.
     */
    public void updateAlbums(ArrayList<Album> items) {
        replaceItems(items);
    }

    public void setFilteredAlbums(ArrayList<Album> items) {
        showItems(items);
    }

    @Override
    String getTitle(Album item) {
        return item.getName();
    }

    @Override
    void onItemClick(Album item) {
        listener.onAlbumClick(item);
    }
}
