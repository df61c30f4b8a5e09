/*
 * Builds each movie API address by appending a path to the base address and adding query
 * parameters through Uri.Builder, which percent-encodes them; list requests end with page and
 * size. For example, buildSearchUrl("a b", 2, 20) gives the base followed by
 * "movies?keyword=a%20b&page=2&size=20".
 */
package com.RenleNor.MP3MusicDownloader.MovieShowBox.network;

import android.net.Uri;

import com.RenleNor.MP3MusicDownloader.helpers.AdConfig;

/**
 * The movie API addresses, built on the API address that the remote config gives (url_main).
 */
public class UrlBuilder {

    private static Uri.Builder api(String path) {
        // Plain string concatenation, so the base must end in a slash for "genres" to become its
        // own path segment.
        return Uri.parse(AdConfig.mainUrl + path).buildUpon();
    }

    private static String page(Uri.Builder builder, int page, int pageSize) {
        // page and pageSize are written as given; no range is checked here.
        return builder.appendQueryParameter("page", String.valueOf(page))
                .appendQueryParameter("size", String.valueOf(pageSize)).build().toString();
    }

    public static String buildGenresUrl() {
        return api("genres").build().toString();
    }

    public static String buildGenreUrl(String genreId, int page, int pageSize) {
        return page(api("movies").appendQueryParameter("genre", genreId), page, pageSize);
    }

    public static String buildSearchUrl(String keyword, int page, int pageSize) {
        return page(api("movies").appendQueryParameter("keyword", keyword), page, pageSize);
    }

    public static String buildFilteredUrl(String keyword, String genreId, int page, int pageSize) {
        // Keyword comes before genre, and both come before the paging parameters.
        return page(api("movies").appendQueryParameter("keyword", keyword)
                .appendQueryParameter("genre", genreId), page, pageSize);
    }

    public static String buildEpisodesUrl(String movieId) {
        return api("episodes").appendQueryParameter("id", movieId).build().toString();
    }

    public static String buildStreamUrl(String link) {
        return api("streams").appendQueryParameter("link", link).build().toString();
    }
}
