/*
 * Keeps the favorite movies in one private shared-preferences entry as Gson JSON, keyed by movie
 * id. Every public method is synchronized on the class and reads the whole list again, so each add
 * or remove reads, changes and writes back the full list.
 */
package com.RenleNor.MP3MusicDownloader.MovieShowBox.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The user's favorite movies, kept on the device as a JSON list in the shared preferences.
 */
public class MovieRepository {
    /**
     * The preferences file name; the whole list is stored under KEY inside it.
     */
    private static final String PREFS = "movie_favorites";
    private static final String KEY = "favorites";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The favorites, newest first; an empty list when there are none. */
    public static synchronized ArrayList<MovieDetailSource> getFavorites(Context context) {
        // A missing key falls back to "[]", which parses to an empty list; Gson returns null for
        // an empty stored text, which the next line covers.
        ArrayList<MovieDetailSource> list = new Gson().fromJson(prefs(context).getString(KEY, "[]"),
                new TypeToken<ArrayList<MovieDetailSource>>() {
                }.getType());
        return list != null ? list : new ArrayList<MovieDetailSource>();
    }

    public static synchronized boolean isFavorite(Context context, String id) {
        return indexOf(getFavorites(context), id) >= 0;
    }

    public static synchronized void addFavorite(Context context, MovieDetailSource movie) {
        ArrayList<MovieDetailSource> list = getFavorites(context);
        // Duplicate ids are ignored, so adding a stored movie again keeps its old position; a new
        // one goes to index 0, which gives the newest-first order.
        if (indexOf(list, movie.id) < 0) {
            list.add(0, movie);
            save(context, list);
        }
    }

    public static synchronized void removeFavorite(Context context, String id) {
        ArrayList<MovieDetailSource> list = getFavorites(context);
        int index = indexOf(list, id);
        if (index >= 0) {
            list.remove(index);
            save(context, list);
        }
    }

    private static int indexOf(ArrayList<MovieDetailSource> list, String id) {
        for (int i = 0; i < list.size(); i++) {
            // An entry with a null id never matches, so it cannot be found or removed by id.
            if (list.get(i).id != null && list.get(i).id.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private static void save(Context context, ArrayList<MovieDetailSource> list) {
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so the next getFavorites already sees the change.
        prefs(context).edit().putString(KEY, new Gson().toJson(list)).apply();
    }
}
