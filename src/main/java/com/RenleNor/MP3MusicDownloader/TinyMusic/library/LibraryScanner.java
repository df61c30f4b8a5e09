/*
 * Fetches the feed list with a blocking HTTP call and turns each JSON feed and its entries into
 * FeedEntry objects. It hands the whole map to PlaybackQueue.saveFeeds in a single call, where the
 * replace flag picks merging or replacing. The last-update time is written only after that save
 * returns. Any network or parse failure is logged and drops the whole batch, so nothing partial is
 * saved and the previous timestamp stays.
 */
package com.RenleNor.MP3MusicDownloader.TinyMusic.library;

import android.util.Log;

import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.UIApplication;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.AppPreferences;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.FeedEntry;
import com.RenleNor.MP3MusicDownloader.TinyMusic.musicservices.MusicSourceSearch;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Loads the chart feeds from the music source (GET api/feeds) into PlaybackQueue, where the charts
 * tab reads them, and records when that was done. Runs off the UI thread.
 */
public class LibraryScanner {
    private static final String TAG = LibraryScanner.class.getName();
    private final UIApplication app;

    public LibraryScanner(UIApplication app) {
        this.app = app;
    }

    /** Adds the feeds and entries not stored yet. */
    public void update() {
        load(false);
    }

    /** Replaces the stored feeds with the source's list. */
    public void fullUpdate() {
        load(true);
    }

    private void load(boolean replace) {
        try {
            // Publish dates are plain yyyy-MM-dd and are read as midnight UTC, so the stored
            // instant does not depend on the device's time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            JSONArray items = new JSONObject(MusicSourceSearch.getText(MusicSourceSearch.BASE_URL + "api/feeds"))
                    .getJSONArray("feeds");
            // LinkedHashMap keeps the feeds in the order the source lists them.
            Map<FeedEntry, List<FeedEntry>> feeds = new LinkedHashMap<FeedEntry, List<FeedEntry>>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                FeedEntry feed = new FeedEntry();
                feed.setTitle(item.getString("title"));
                feed.setLink(item.getString("link"));
                List<FeedEntry> entries = new ArrayList<FeedEntry>();
                JSONArray entryItems = item.getJSONArray("entries");
                for (int j = 0; j < entryItems.length(); j++) {
                    JSONObject entryItem = entryItems.getJSONObject(j);
                    FeedEntry entry = new FeedEntry();
                    entry.setTitle(entryItem.getString("title"));
                    entry.setLink(entryItem.getString("link"));
                    // A missing or malformed published field throws and aborts the whole load, not
                    // just this entry.
                    entry.setPublishDate(dateFormat.parse(entryItem.getString("published")));
                    entries.add(entry);
                }
                feeds.put(feed, entries);
            }
            app.getPlaybackQueue().saveFeeds(feeds, replace);
            // Stamped with the device clock at the moment the save finished.
            new AppPreferences(app).setLastFeedListUpdate(new Date());
        } catch (Exception e) {
            Log.e(TAG, "Could not load the feed list", e);
        }
    }
}
