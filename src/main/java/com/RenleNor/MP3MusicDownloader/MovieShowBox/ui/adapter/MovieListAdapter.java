/*
 * Holds the episodes twice: apiOrder as given, and items as shown, rebuilt from apiOrder on each
 * setItems or sort so that any order can be undone. The selected episode is matched by name, so
 * every episode with that name is highlighted.
 */
package com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.model.MovieItem;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Grid of a movie's episodes; the episode last chosen is highlighted. sort(true) shows the
 * episodes in the reverse of the API's order, sort(false) in that order.
 */
public class MovieListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<MovieItem> items = new ArrayList<MovieItem>();
    private final ArrayList<MovieItem> apiOrder = new ArrayList<MovieItem>();
    /**
     * Kept so setItems applies the last chosen order to a new list; it starts false, which is the
     * API's order.
     */
    private boolean descending;
    private String selectedEpisode;

    public MovieListAdapter(Context context, ArrayList<MovieItem> items, String currentEpisode) {
        this.inflater = LayoutInflater.from(context);
        this.selectedEpisode = currentEpisode;
        // setItems copies the list, so sorting never changes the caller's list.
        setItems(items);
    }

    public void setItems(ArrayList<MovieItem> list) {
        apiOrder.clear();
        apiOrder.addAll(list);
        // Example: with API order [1, 2, 3] and descending true, items becomes [3, 2, 1]; a later
        // setItems with [4, 5] then shows [5, 4].
        sort(descending);
    }

    public void clearItems() {
        setItems(new ArrayList<MovieItem>());
    }

    /**
     * The shown list itself, not a copy; changes made to it skip apiOrder and are lost on the next
     * sort or setItems.
     */
    public ArrayList<MovieItem> getItems() {
        return items;
    }

    public void sort(boolean descending) {
        this.descending = descending;
        items.clear();
        items.addAll(apiOrder);
        if (descending) {
            Collections.reverse(items);
        }
        notifyDataSetChanged();
    }

    public MovieItem getMovie(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public void setSelectedEpisode(String name) {
        selectedEpisode = name;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getMovie(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.movies_item_episode, parent, false);
        }
        MovieItem item = items.get(position);
        // The inflated layout's root must be a TextView, or this cast throws.
        TextView name = (TextView) view;
        name.setText(item.name);
        // The highlight comes from the view's selected state; an episode with a null name never
        // matches.
        name.setSelected(item.name != null && item.name.equals(selectedEpisode));
        return view;
    }
}
