/*
 * Keeps its own list of movies for a poster grid: addItems appends a page at the end, clear
 * empties it, and each change notifies the grid. Each cell shows the name, a badge only in
 * MODE_FAVORITES, and the poster loaded by the shared ImageLoader, which UIApplication initialises
 * at start.
 */
package com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.model.MovieDetailSource;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Poster grid of movies. addItems adds a page to the movies shown; MODE_FAVORITES
 * marks each poster as a favorite.
 */
public class MovieAdapter extends BaseAdapter {
    /**
     * Any other mode, including the default 0, hides the badge.
     */
    public static final int MODE_FAVORITES = 1;

    private final LayoutInflater inflater;
    private final ArrayList<MovieDetailSource> items;
    private int mode;
    /**
     * One placeholder covers loading, an empty image address and a failed load; loaded posters
     * stay in the memory cache.
     */
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.thumb)
            .showImageForEmptyUri(R.drawable.thumb)
            .showImageOnFail(R.drawable.thumb)
            .cacheInMemory(true)
            .build();

    public MovieAdapter(Context context, ArrayList<MovieDetailSource> items) {
        this.inflater = LayoutInflater.from(context);
        // A copy, so addItems and clear never change the caller's list.
        this.items = new ArrayList<MovieDetailSource>(items);
    }

    public void setMode(int mode) {
        this.mode = mode;
        // A mode change redraws every cell so the badges appear or vanish together.
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<MovieDetailSource> page) {
        items.addAll(page);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /** The movie at the position, or null outside the list. */
    public MovieDetailSource getMovie(int position) {
        // Out-of-range positions, such as -1 or the list size, give null instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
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
            view = inflater.inflate(R.layout.movies_item_poster, parent, false);
        }
        MovieDetailSource movie = items.get(position);
        ((TextView) view.findViewById(R.id.poster_name)).setText(movie.name);
        // The badge is set on every bind because a recycled cell keeps the visibility of the movie
        // it showed before.
        view.findViewById(R.id.poster_badge).setVisibility(mode == MODE_FAVORITES ? View.VISIBLE : View.GONE);
        // displayImage replaces any load still pending for a recycled ImageView, so fast scrolling
        // does not leave an older poster in the cell.
        ImageLoader.getInstance().displayImage(movie.image, (ImageView) view.findViewById(R.id.poster_image), options);
        return view;
    }
}
