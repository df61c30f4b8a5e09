/*
 * Robolectric tests of the search screen: each builds a SearchActivity from an Intent, then waits
 * on the application's shared search result list, which the search fills from a background thread
 * and the main looper delivers. The first test follows one search through row rendering, paging
 * with the load-more button, the three sort menu items and select-all. The others check the toast
 * shown when no source is enabled, that a newer search discards a page still queued from an older
 * one, and that a shared text searches for its subject.
 */
package com.RenleNor.MP3MusicDownloader.tinymusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.TinyMusic.SearchActivity;
import com.RenleNor.MP3MusicDownloader.TinyMusic.fragments.SearchView;
import com.RenleNor.MP3MusicDownloader.TinyMusic.musicservices.Song;
import com.RenleNor.MP3MusicDownloader.TinyMusic.musicservices.SongSource;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchTest extends TinyMusicEnv {

    /**
     * setup() takes the activity through create, start and resume, and visible() attaches its
     * window so views are laid out and measured, which the height comparison in the first test
     * needs.
     */
    private SearchActivity search(Intent intent) {
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().visible().get();
    }

    /**
     * The SearchView fragment at R.id.search_fragment is driven directly by some tests, through
     * search and loadMore, instead of through the screen.
     */
    private SearchView results(SearchActivity activity) {
        return (SearchView) activity.getSupportFragmentManager().findFragmentById(R.id.search_fragment);
    }

    /**
     * Reads titles from the application's result list rather than from the list's views, so the
     * sort checks see the order of all seven results, including rows not on screen; each call
     * builds a new list.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Song song : app.getSearchResults()) {
            titles.add(song.getTitle());
        }
        return titles;
    }

    @Test
    public void resultsArrivePageBySortAndSelectAll() throws Exception {
        SearchActivity activity = search(new Intent().putExtra("searchTerm", "blue"));
        // waitFor idles the main looper on each pass, so results posted from the background thread
        // are delivered.
        waitFor(() -> app.getSearchResults().size() == 3);
        assertEquals("blue", activity.getSupportActionBar().getTitle());

        ListView list = activity.findViewById(R.id.search_list);
        // the ad container, which never fills, leaves the screen to the results
        assertTrue(list.getHeight() > activity.findViewById(R.id.fbadViewContainer).getHeight());
        // A null convertView makes the adapter build a new row for position 0 instead of reusing
        // one.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Blue River", ((TextView) row.findViewById(R.id.song)).getText().toString());
        assertEquals("The Lanterns", ((TextView) row.findViewById(R.id.artist)).getText().toString());
        assertEquals("Night Roads", ((TextView) row.findViewById(R.id.album)).getText().toString());
        assertEquals("3:41", ((TextView) row.findViewById(R.id.song_duration)).getText().toString());
        assertEquals("320 kbps - 0.29 MB  \u2192 1", ((TextView) row.findViewById(R.id.quality)).getText().toString());

        // 7 hits, 3 a page: load more twice, then the button goes
        View loadMore = activity.findViewById(R.id.load_more);
        // The next page comes back asynchronously, so each click is followed by waitFor on the new
        // total.
        loadMore.performClick();
        waitFor(() -> app.getSearchResults().size() == 6);
        // The button stays while hits remain, 6 of 7 here, and is gone once all 7 are loaded.
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        loadMore.performClick();
        waitFor(() -> app.getSearchResults().size() == 7);
        assertEquals(View.GONE, loadMore.getVisibility());

        shadowOf(activity).clickMenuItem(R.id.sort_title);
        assertEquals("Blue Hour", titles().get(0));
        assertEquals("Rivers of Blue", titles().get(6));
        // The checks expect the highest bitrate first, since the first entry's quality begins with
        // 320.
        shadowOf(activity).clickMenuItem(R.id.sort_bitrate);
        assertEquals("Blue Lines", titles().get(6));
        assertTrue(app.getSearchResults().get(0).getQuality().startsWith("320"));
        shadowOf(activity).clickMenuItem(R.id.sort_size);
        assertEquals("Blue Hour", titles().get(0));
        assertEquals("Blue Lines", titles().get(6));

        // Clicking the first row starts selection, and only then does select_all_search apply; the
        // title then counts all seven results.
        list.performItemClick(row(list, 0), 0, 0);
        shadowOf(activity).clickMenuItem(R.id.select_all_search);
        assertEquals("7 selected", app.getActionMode().getTitle());
    }

    @Test
    public void noEnabledSourceShowsTheToast() throws Exception {
        // Sources are cleared before the activity starts, so the search has nothing to query and
        // shows the toast.
        prefs.setSearchSources(new ArrayList<>());
        SearchActivity activity = search(new Intent().putExtra("searchTerm", "blue"));
        assertEquals("No search source is enabled; turn one on in Settings.", ShadowToast.getTextOfLatestToast());
        // a source turned on after the search has no paging state yet
        prefs.setSearchSources(Arrays.asList(SongSource.MUSIC_SOURCE));
        results(activity).loadMore();
    }

    @Test
    public void aNewSearchDropsTheOldOnesLateResults() throws Exception {
        // Without a searchTerm extra the activity starts no search of its own, so both searches go
        // through the fragment.
        SearchView results = results(search(new Intent()));
        results.search("blue");
        // The sleep lets the blue page return and sit on the main looper, which runs nothing until
        // waitFor idles it.
        Thread.sleep(1000); // the blue page arrives and waits on the main looper
        // When the looper idles, the queued blue page and the golden page are both delivered, and
        // only the golden one may be kept.
        results.search("golden");
        waitFor(() -> titles().contains("Golden Field"));
        assertEquals(Arrays.asList("Golden Field"), titles());
    }

    @Test
    public void aSharedTextSearchesForItsSubject() throws Exception {
        // The subject is the search term; the body is ignored, as the title check confirms.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "golden").putExtra(Intent.EXTRA_TEXT, "ignored body");
        SearchActivity activity = search(send);
        waitFor(() -> app.getSearchResults().size() == 1);
        assertEquals("Golden Field", titles().get(0));
        assertEquals("golden", activity.getSupportActionBar().getTitle());
    }
}
