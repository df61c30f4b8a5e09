/*
 * Tests the TinyMusic screens with the inherited app, prefs, waitFor and row members. The charts
 * tab loads its feeds on first start, a feed opens its entries, and an entry opens its link.
 * Settings save the search sources and download folder and show an about dialog. The exit menu
 * item stops both services and finishes the main screen.
 */
package com.RenleNor.MP3MusicDownloader.tinymusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.TinyMusic.FeedActivity;
import com.RenleNor.MP3MusicDownloader.TinyMusic.MainActivity;
import com.RenleNor.MP3MusicDownloader.TinyMusic.SettingsActivity;
import com.RenleNor.MP3MusicDownloader.TinyMusic.service.MusicPlaybackService;
import com.RenleNor.MP3MusicDownloader.TinyMusic.service.SongDownloadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashSet;
import java.util.Set;

public class ChartsAndSettingsTest extends TinyMusicEnv {

    @Test
    public void theChartsTabListsTheFeedsAndAFeedItsEntries() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ListView feeds = main.findViewById(R.id.feed_list);
        // the header, then the feeds the first start loaded from the music source
        waitFor(() -> feeds.getAdapter().getCount() == 3);
        assertTrue(prefs.getLastFeedListUpdate().getTime() > 0);
        assertEquals("New releases", ((TextView) row(feeds, 2).findViewById(R.id.title)).getText().toString());

        // Row 0 is the header, so row 1 is the first feed. Its click starts FeedActivity, which is
        // built here with that same intent.
        feeds.performItemClick(row(feeds, 1), 1, 1);
        Intent open = shadowOf(main).getNextStartedActivity();
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class, open).setup().visible().get();
        assertEquals("Top 10 this week", feed.getTitle().toString());
        ListView entries = feed.findViewById(R.id.feed_entries);
        assertEquals(3, entries.getAdapter().getCount());
        assertEquals("Golden Field - Mara Quill", ((TextView) row(entries, 0).findViewById(R.id.title)).getText().toString());
        entries.performItemClick(row(entries, 0), 0, 0);
        // Tapping an entry starts an activity whose data is the entry's link.
        assertEquals("http://music-source.example/charts/top10/2", shadowOf(feed).getNextStartedActivity().getDataString());
    }

    @Test
    public void settingsKeepSourcesAndFolderAboutShowsAndExitStopsBothServices() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(main).clickMenuItem(R.id.settings);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        SettingsActivity settings = controller.get();
        CheckBox source = (CheckBox) ((LinearLayout) settings.findViewById(R.id.search_sources)).getChildAt(0);
        assertEquals("Music Source", source.getText().toString());
        // The only source starts checked, so one click leaves the stored set of sources empty.
        source.performClick();
        assertTrue(prefs.getSearchSources().isEmpty());
        ((EditText) settings.findViewById(R.id.download_folder)).setText("/sdcard/Music");
        settings.findViewById(R.id.about).performClick();
        assertEquals("About TinyTunes v1.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The typed folder is expected in preferences once the settings screen pauses.
        controller.pause();
        assertEquals("/sdcard/Music", prefs.getSongDownloadDirectory());

        shadowOf(main).clickMenuItem(R.id.exit);
        Set<String> stopped = new HashSet<>();
        Intent intent;
        // Every stopped-service intent is drained into a set, so the check doesn't depend on the
        // order the services were stopped.
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            stopped.add(intent.getComponent().getClassName());
        }
        assertTrue(stopped.contains(MusicPlaybackService.class.getName()));
        assertTrue(stopped.contains(SongDownloadService.class.getName()));
        assertTrue(main.isFinishing());
    }
}
