/*
 * Robolectric tests that run the downloads screen end to end. Songs chosen in SearchActivity are
 * put on the PlaybackQueue's DOWNLOADS list, SongDownloadService writes them into the downloads
 * folder one at a time, and the tests watch three things: the list rows, the DOWNLOADS ids and the
 * files on disk. The first test follows a successful run through to the media store playlist and a
 * manual rescan. The second forces every download to fail through an unusable folder, then checks
 * reordering, delete, retry, stop and start on that same queue.
 */
package com.RenleNor.MP3MusicDownloader.tinymusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.TinyMusic.MainActivity;
import com.RenleNor.MP3MusicDownloader.TinyMusic.SearchActivity;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.PlaybackQueue;
import com.RenleNor.MP3MusicDownloader.TinyMusic.service.SongDownloadService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class DownloadTest extends TinyMusicEnv {
    /**
     * The app's queue, fetched before each test. Its DOWNLOADS ids shrink as songs finish, so an
     * empty list means all pending work is done.
     */
    private PlaybackQueue queue;

    @Before
    public void setUp() throws Exception {
        queue = app.getPlaybackQueue();
    }

    private MainActivity openDownloads() {
        // The "tab" extra holds the label's string resource id, which opens MainActivity on the
        // downloads tab. visible() attaches the views so rows are laid out and touch and click
        // events reach them.
        Intent intent = new Intent(app, MainActivity.class).putExtra("tab", R.string.downloads_tab);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
    }

    @Test
    public void selectedResultsDownloadOneByOneIntoTheFolder() throws Exception {
        MainActivity main = openDownloads();
        ListView list = main.getDownloadsFragment().getView().findViewById(android.R.id.list);
        // a row shows its progress while its song downloads, and only one runs at a time
        boolean[] progressShown = {false};
        // The one-element array lets the anonymous observer set a flag the test reads later, since
        // a captured local must stay effectively final. The observer runs on every adapter change,
        // so both checks are made at each step of the download.
        list.getAdapter().registerDataSetObserver(new android.database.DataSetObserver() {
            public void onChanged() {
                // "|=" keeps the flag true once any change has shown row 0's progress bar as
                // visible. getView(0, null, list) builds a fresh row view for the check.
                progressShown[0] |= list.getAdapter().getCount() > 0 && list.getAdapter().getView(0, null, list)
                        .findViewById(R.id.progress_bar).getVisibility() == View.VISIBLE;
                // A partly written song carries the ".incomplete" suffix, so at most one such file
                // at any change means downloads never overlap.
                assertTrue(downloads.list((d, n) -> n.endsWith(".incomplete")).length <= 1);
            }
        });

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("searchTerm", "lanterns")).setup().visible().get();
        // "lanterns" yields three results. Rows 0 and 2 are picked and the middle one skipped, so
        // only the two selected songs should reach the DOWNLOADS list.
        waitFor(() -> app.getSearchResults().size() == 3);
        ListView results = search.findViewById(R.id.search_list);
        results.performItemClick(row(results, 0), 0, 0);
        results.performItemClick(row(results, 2), 2, 2);
        // The download action both queues the selection (2 ids) and starts MainActivity on the
        // downloads tab, which the next two asserts check.
        app.getActionMode().getMenu().performIdentifierAction(R.id.song_download, 0);
        assertEquals(2, queue.getSongIds(PlaybackQueue.DOWNLOADS).size());
        assertEquals(R.string.downloads_tab, shadowOf(search).getNextStartedActivity().getIntExtra("tab", 0));
        deliverStarts();

        File first = new File(downloads, "The Lanterns - Blue River.mp3");
        File second = new File(downloads, "The Lanterns - Paper Boats.mp3");
        // A song leaves the queue when its download ends, so an empty queue plus the second file
        // on disk means both downloads are done.
        waitFor(() -> queue.getSongIds(PlaybackQueue.DOWNLOADS).isEmpty() && second.exists());
        assertTrue(progressShown[0]);
        // The exact sizes (300000 and 210000 bytes) show each file was written in full. Two
        // entries in the folder show no ".incomplete" file was left behind.
        assertEquals(300000, first.length());
        assertEquals(210000, second.length());
        assertEquals(2, downloads.list().length);
        // the media scanner took them in and they are in the downloads playlist
        waitFor(() -> app.getSongStore().getPlaylistId() != null
                && count(android.provider.MediaStore.Audio.Playlists.Members.getContentUri("external",
                        app.getSongStore().getPlaylistId())) == 2);

        // The rescan item shows a toast and hands the folder's files to the media scanner. The
        // shadow records the paths it was given.
        shadowOf(main).clickMenuItem(R.id.rescan_downloads);
        assertEquals("Scanning the downloads…", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(first.getAbsolutePath()));
    }

    /**
     * Runs a query with no projection, filter or order and returns its row count, closing the
     * cursor before returning.
     */
    private int count(android.net.Uri uri) {
        android.database.Cursor c = app.getContentResolver().query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Failures are forced first. The later steps then run against the same three queued ids.
     */
    @Test
    public void failuresShowInRedAndCanBeRetriedReorderedDeletedStoppedAndStarted() throws Exception {
        // the folder cannot be made: every download fails
        File blocked = folder.newFile("not-a-folder");
        // A directory can't be created beneath a regular file, so every download fails at file
        // creation with the same message.
        prefs.setSongDownloadDirectory(new File(blocked, "songs").getAbsolutePath());
        queue.addSongs(PlaybackQueue.DOWNLOADS, Arrays.asList(song("Golden Field", "Mara Quill", "s8"),
                song("Paper Boats", "The Lanterns", "s9"), song("Gone", "Nobody", "missing")));
        List<Integer> ids = queue.getSongIds(PlaybackQueue.DOWNLOADS);
        MainActivity main = openDownloads();
        ListView list = main.getDownloadsFragment().getView().findViewById(android.R.id.list);
        // Waits until all three songs have an entry in activeDownloads and the last row's message
        // is drawn in red, meaning each one has been tried and has failed.
        waitFor(() -> SongDownloadService.activeDownloads.size() == 3
                && ((TextView) row(list, 2).findViewById(R.id.progress_message)).getCurrentTextColor() == Color.RED);
        TextView message = row(list, 0).findViewById(R.id.progress_message);
        assertEquals("Could not create the file", message.getText().toString());

        // drag the third row by its grip onto the first
        float x = list.getWidth() - 10;
        // x sits 10 pixels inside the right edge, where the drag grip is. The DOWN event on row 2
        // and the UP event on row 0 share one timestamp, so the row is carried and dropped in a
        // single gesture.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, row(list, 2).getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, row(list, 0).getTop() + 5, 0));
        // The third id moves to the front and the other two shift down by one: [2, 0, 1].
        assertEquals(Arrays.asList(ids.get(2), ids.get(0), ids.get(1)), queue.getSongIds(PlaybackQueue.DOWNLOADS));

        // delete the missing song, then retry the others with a usable folder
        list.performItemClick(row(list, 0), 0, 0);
        // After the reorder, row 0 is the "missing" song, so deleting the selection leaves [0, 1].
        app.getActionMode().getMenu().performIdentifierAction(R.id.delete, 0);
        assertEquals(Arrays.asList(ids.get(0), ids.get(1)), queue.getSongIds(PlaybackQueue.DOWNLOADS));
        // The folder is pointed at a usable directory before the retry, so the retried songs can
        // now be written.
        prefs.setSongDownloadDirectory(downloads.getAbsolutePath());
        shadowOf(main).clickMenuItem(R.id.select_all_downloads);
        app.getActionMode().getMenu().performIdentifierAction(R.id.option_retry_downloads, 0);
        deliverStarts();
        waitFor(() -> queue.getSongIds(PlaybackQueue.DOWNLOADS).isEmpty());
        assertTrue(new File(downloads, "Mara Quill - Golden Field.mp3").exists());
        assertTrue(new File(downloads, "The Lanterns - Paper Boats.mp3").exists());

        // stop unbinds and stops the service; start binds it again and the queue goes on
        shadowOf(main).clickMenuItem(R.id.stop_downloads);
        // Stop issues a stopService call for SongDownloadService, which the shadow records.
        assertEquals(SongDownloadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // This song is queued while the service is stopped. It only downloads after the start item
        // is clicked.
        queue.addSongs(PlaybackQueue.DOWNLOADS, Arrays.asList(song("Long Way Home", "Ada Finch", "s10")));
        shadowOf(main).clickMenuItem(R.id.start_downloads);
        waitFor(() -> new File(downloads, "Ada Finch - Long Way Home.mp3").exists());
        // After the download finishes, only the final name remains and no ".incomplete" copy is
        // left.
        assertFalse(new File(downloads, "Ada Finch - Long Way Home.mp3.incomplete").exists());
        assertNotNull(shadowOf(app).getNextStartedService());
    }
}
