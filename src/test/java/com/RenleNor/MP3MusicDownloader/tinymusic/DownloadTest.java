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
import com.RenleNor.MP3MusicDownloader.TinyMusic.musicservices.Song;
import com.RenleNor.MP3MusicDownloader.TinyMusic.musicservices.SongSource;
import com.RenleNor.MP3MusicDownloader.TinyMusic.service.SongDownloadService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private TinyMusicEnv env;
    private PlaybackQueue queue;

    @Before
    public void setUp() throws Exception {
        env = new TinyMusicEnv(folder.newFolder("songs"));
        queue = env.app.getPlaybackQueue();
    }

    static Song song(String title, String artist, String id) {
        Song song = new Song();
        song.setTitle(title);
        song.setArtist(artist);
        song.setDuration("3:00");
        song.setSource(SongSource.MUSIC_SOURCE);
        song.setUri("http://music-source.example/songs/" + id + ".mp3");
        return song;
    }

    static View row(ListView list, int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private MainActivity openDownloads() {
        Intent intent = new Intent(env.app, MainActivity.class).putExtra("tab", R.string.downloads_tab);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
    }

    @Test
    public void selectedResultsDownloadOneByOneIntoTheFolder() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("searchTerm", "lanterns")).setup().visible().get();
        TinyMusicEnv.waitFor(() -> env.app.getSearchResults().size() == 3);
        ListView results = search.findViewById(R.id.search_list);
        results.performItemClick(row(results, 0), 0, 0);
        results.performItemClick(row(results, 2), 2, 2);
        env.app.getActionMode().getMenu().performIdentifierAction(R.id.song_download, 0);
        assertEquals(2, queue.getSongIds(PlaybackQueue.DOWNLOADS).size());

        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(R.string.downloads_tab, next.getIntExtra("tab", 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        ListView list = main.getDownloadsFragment().getView().findViewById(android.R.id.list);
        // a row shows its progress while its song downloads, and only one runs at a time
        TinyMusicEnv.waitFor(() -> list.getChildCount() > 0
                && row(list, 0).findViewById(R.id.progress_bar).getVisibility() == View.VISIBLE);
        assertTrue(env.downloads.list((d, n) -> n.endsWith(".incomplete")).length <= 1);

        File first = new File(env.downloads, "The Lanterns - Blue River.mp3");
        File second = new File(env.downloads, "The Lanterns - Paper Boats.mp3");
        TinyMusicEnv.waitFor(() -> queue.getSongIds(PlaybackQueue.DOWNLOADS).isEmpty() && second.exists());
        assertEquals(300000, first.length());
        assertEquals(210000, second.length());
        assertEquals(2, env.downloads.list().length);
        // the media scanner took them in and they are in the downloads playlist
        TinyMusicEnv.waitFor(() -> env.app.getSongStore().getPlaylistId() != null
                && count(android.provider.MediaStore.Audio.Playlists.Members.getContentUri("external",
                        env.app.getSongStore().getPlaylistId())) == 2);

        shadowOf(main).clickMenuItem(R.id.rescan_downloads);
        assertEquals("Scanning the downloads…", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(first.getAbsolutePath()));
    }

    private int count(android.net.Uri uri) {
        android.database.Cursor c = env.app.getContentResolver().query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void failuresShowInRedAndCanBeRetriedReorderedDeletedStoppedAndStarted() throws Exception {
        // the folder cannot be made: every download fails
        File blocked = folder.newFile("not-a-folder");
        env.prefs.setSongDownloadDirectory(new File(blocked, "songs").getAbsolutePath());
        queue.addSongs(PlaybackQueue.DOWNLOADS, Arrays.asList(song("Golden Field", "Mara Quill", "s8"),
                song("Paper Boats", "The Lanterns", "s9"), song("Gone", "Nobody", "missing")));
        List<Integer> ids = queue.getSongIds(PlaybackQueue.DOWNLOADS);
        MainActivity main = openDownloads();
        ListView list = main.getDownloadsFragment().getView().findViewById(android.R.id.list);
        TinyMusicEnv.waitFor(() -> SongDownloadService.activeDownloads.size() == 3
                && ((TextView) row(list, 2).findViewById(R.id.progress_message)).getCurrentTextColor() == Color.RED);
        TextView message = row(list, 0).findViewById(R.id.progress_message);
        assertEquals("Could not create the file", message.getText().toString());

        // drag the third row by its grip onto the first
        float x = list.getWidth() - 10;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, row(list, 2).getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, row(list, 0).getTop() + 5, 0));
        assertEquals(Arrays.asList(ids.get(2), ids.get(0), ids.get(1)), queue.getSongIds(PlaybackQueue.DOWNLOADS));

        // delete the missing song, then retry the others with a usable folder
        list.performItemClick(row(list, 0), 0, 0);
        env.app.getActionMode().getMenu().performIdentifierAction(R.id.delete, 0);
        assertEquals(Arrays.asList(ids.get(0), ids.get(1)), queue.getSongIds(PlaybackQueue.DOWNLOADS));
        env.prefs.setSongDownloadDirectory(env.downloads.getAbsolutePath());
        shadowOf(main).clickMenuItem(R.id.select_all_downloads);
        env.app.getActionMode().getMenu().performIdentifierAction(R.id.option_retry_downloads, 0);
        env.deliverStarts();
        TinyMusicEnv.waitFor(() -> queue.getSongIds(PlaybackQueue.DOWNLOADS).isEmpty());
        assertTrue(new File(env.downloads, "Mara Quill - Golden Field.mp3").exists());
        assertTrue(new File(env.downloads, "The Lanterns - Paper Boats.mp3").exists());

        // stop unbinds and stops the service; start binds it again and the queue goes on
        shadowOf(main).clickMenuItem(R.id.stop_downloads);
        assertEquals(SongDownloadService.class.getName(), shadowOf(env.app).getNextStoppedService().getComponent().getClassName());
        queue.addSongs(PlaybackQueue.DOWNLOADS, Arrays.asList(song("Long Way Home", "Ada Finch", "s10")));
        shadowOf(main).clickMenuItem(R.id.start_downloads);
        TinyMusicEnv.waitFor(() -> new File(env.downloads, "Ada Finch - Long Way Home.mp3").exists());
        assertFalse(new File(env.downloads, "Ada Finch - Long Way Home.mp3.incomplete").exists());
        assertNotNull(shadowOf(env.app).getNextStartedService());
    }
}
