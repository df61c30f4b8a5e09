/*
 * Lists artists by name on top of NamedItemAdapter and sends a tapped artist to the listener; the
 * empty base subtitle and unconsumed long press are kept.
 */
package com.RenleNor.MP3MusicDownloader.adapters;

import android.content.Context;

import com.RenleNor.MP3MusicDownloader.models.Artist;

import java.util.ArrayList;

public class ArtistAdapter extends NamedItemAdapter<Artist> {
    private final ArtistClickListener listener;

    public interface ArtistClickListener {
        void onArtistClick(Artist item);
    }

    public ArtistAdapter(Context context, ArrayList<Artist> items, ArtistClickListener listener) {
        super(context, items);
        this.listener = listener;
    }

    /**
     * Swaps in the list without notifying, leaving the redraw to the caller; the filtered variant
     * notifies by itself.
     */
    public void updateArtists(ArrayList<Artist> items) {
        replaceItems(items);
    }

    public void setFilteredArtists(ArrayList<Artist> items) {
        showItems(items);
    }

    @Override
    String getTitle(Artist item) {
        return item.getName();
    }

    @Override
    void onItemClick(Artist item) {
        listener.onArtistClick(item);
    }
}
