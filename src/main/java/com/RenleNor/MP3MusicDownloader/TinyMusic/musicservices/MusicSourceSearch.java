/*
 * Builds the search URL, fetches it with getText, and maps each JSON song to a Song tagged with
 * this source. The songs and the page count come back in a DownloadResult. Any exception becomes
 * an unsuccessful result carrying its message instead of propagating. getText is public and
 * static, and LibraryScanner uses it with BASE_URL for the feed list.
 */
package com.RenleNor.MP3MusicDownloader.TinyMusic.musicservices;

import com.RenleNor.MP3MusicDownloader.TinyMusic.util.result.DownloadResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Searches the music source's catalog: GET api/search?q=...&page=n answers one page of songs and
 * the number of pages.
 */
public class MusicSourceSearch extends SearchService {

    public static final String BASE_URL = "http://music-source.example/";

    @Override
    public DownloadResult search(String query, int page) {
        DownloadResult result = new DownloadResult();
        try {
            // URLEncoder form-encodes the query, so "a b&c" is sent as a+b%26c and cannot split
            // the parameter list; the page number is appended as given.
            JSONObject json = new JSONObject(getText(BASE_URL + "api/search?q="
                    + URLEncoder.encode(query, "UTF-8") + "&page=" + page));
            List<Song> songs = new ArrayList<Song>();
            JSONArray items = json.getJSONArray("songs");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                Song song = new Song();
                song.setTitle(item.getString("title"));
                // With optString and a null fallback, artist, album, duration, quality and size
                // stay null when absent, while a missing title or url throws and fails the whole
                // page.
                song.setArtist(item.optString("artist", null));
                song.setAlbum(item.optString("album", null));
                song.setDuration(item.optString("duration", null));
                song.setQuality(item.optString("quality", null));
                song.setSize(item.optString("size", null));
                song.setUri(item.getString("url"));
                song.setSource(getSource());
                songs.add(song);
            }
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("songs", songs);
            // A missing pages field also fails the search, even after every song parsed.
            data.put("total", json.getInt("pages"));
            result.setData(data);
            result.setSuccess(true);
        } catch (Exception e) {
            result.setError(e.getMessage());
        }
        return result;
    }

    @Override
    public SongSource getSource() {
        return SongSource.MUSIC_SOURCE;
    }

    /** Reads a whole UTF-8 answer; anything but HTTP 200 is an error. */
    public static String getText(String url) throws java.io.IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Reads in 8 KB chunks and decodes only once at the end, so a multi-byte UTF-8
            // character split between two chunks still decodes correctly.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // Runs on both the success path and the non-200 throw, releasing the connection either
            // way.
            connection.disconnect();
        }
    }
}
