package com.RenleNor.MP3MusicDownloader.MovieShowBox.network;

import com.RenleNor.MP3MusicDownloader.MovieShowBox.model.Genre;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.model.ItemPage;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.model.MovieDetailResult;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.model.StreamList;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Reads the decoded JSON answers of the movie API. Each method returns null when the text is not
 * such an answer.
 */
public class ResponseParser {
    /**
     * Gson instances are thread-safe, so one is shared by every caller.
     */
    private static final Gson gson = new Gson();

    /**
     * Only parse errors become null here; Gson also returns null for empty or "null" text.
     */
    private static <T> T read(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** A page: {"items": [{"id", "name", "server", "image"}], "hasMore": bool}. */
    public static ItemPage parsePage(String json) {
        return read(json, ItemPage.class);
    }

    /** A movie: {"name", "description", "episodes": [{"name", "link"}]}. */
    public static MovieDetailResult parseMovieDetail(String json) {
        return read(json, MovieDetailResult.class);
    }

    /** An episode's streams: {"items": [{"quality", "url"}]}. */
    public static StreamList parseStreamList(String json) {
        return read(json, StreamList.class);
    }

    /** The genre list: [{"id", "name"}]. */
    public static ArrayList<Genre> parseGenres(String json) {
        // The TypeToken subclass keeps the element type, so the list holds Genre objects rather
        // than maps.
        return read(json, new TypeToken<ArrayList<Genre>>() {
        }.getType());
    }
}
