/*
 * Lists genres by name through NamedItemAdapter and passes a tapped genre to the listener, leaving
 * the subtitle and long press at the base defaults.
 */
package com.RenleNor.MP3MusicDownloader.adapters;

import android.content.Context;

import com.RenleNor.MP3MusicDownloader.models.Genre;

import java.util.ArrayList;

public class GenreAdapter extends NamedItemAdapter<Genre> {
    private final GenreClickListener listener;

    public interface GenreClickListener {
        void onGenreClick(Genre item);
    }

    public GenreAdapter(Context context, ArrayList<Genre> items, GenreClickListener listener) {
        super(context, items);
        this.listener = listener;
    }

    /**
     * Leaves redrawing to the caller, unlike setFilteredData, which calls notifyDataSetChanged
     * straight away.
     */
    public void setData(ArrayList<Genre> items) {
        replaceItems(items);
    }

    public void setFilteredData(ArrayList<Genre> items) {
        showItems(items);
    }

    @Override
    String getTitle(Genre item) {
        return item.getName();
    }

    @Override
    void onItemClick(Genre item) {
        listener.onGenreClick(item);
    }
}
