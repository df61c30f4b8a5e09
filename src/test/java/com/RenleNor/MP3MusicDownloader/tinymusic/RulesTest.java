/*
 * Tests the ordering rules by calling the player and the downloader directly rather than through
 * the UI. Each test starts with local songs A, B and C (1000 ms each) queued in that order. The
 * player is checked through its state and the current song's title, and the downloader through a
 * listener that records its callbacks together with the files left in the downloads folder.
 */
package com.RenleNor.MP3MusicDownloader.tinymusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.provider.MediaStore;

import com.RenleNor.MP3MusicDownloader.TinyMusic.data.DownloadItem;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.DownloadItemState;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.PlaybackQueue;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.PlayerState;
import com.RenleNor.MP3MusicDownloader.TinyMusic.service.SongDownloadService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the player and the downloader follow. */
public class RulesTest extends TinyMusicEnv {
    private PlaybackQueue queue;
    private List<Integer> songs;

    @Before
    public void setUp() throws Exception {
        queue = app.getPlaybackQueue();
        songs = Arrays.asList(addLocalSong("A", "Ann", "X", 1000), addLocalSong("B", "Bob", "X", 1000),
                addLocalSong("C", "Cy", "X", 1000));
        app.getSongStore().appendToPlaylist(PlaybackQueue.QUEUE, songs);
    }

    /**
     * Title of the app's current song, used to tell A, B and C apart.
     */
    private String current() {
        return app.getCurrentSong().getTitle();
    }

    @Test
    public void repeatOffStopsAtTheEndRepeatOneReplaysRepeatAllWraps() throws Exception {
        // C is the last song and the repeat mode starts at 0, so next stops the player and C stays
        // current.
        play(() -> player.playSong(songs.get(2)));
        player.playNext();
        assertEquals(PlayerState.STOPPED, player.getState());
        assertEquals("C", current());

        // Mode 2 replays the same song, while mode 1 (next block) wraps from C to A.
        prefs.setRepeatMode(2);
        play(() -> player.playNext());
        assertEquals("C", current());

        prefs.setRepeatMode(1);
        play(() -> player.playNext());
        assertEquals("A", current());
        play(() -> player.playNext());
        assertEquals("B", current());
        // Previous from B goes to A, so the order is kept in both directions.
        play(() -> player.playPrevious());
        assertEquals("A", current());
    }

    @Test
    public void shuffleGoesBackThroughTheHistoryAndForwardAgain() throws Exception {
        // With shuffle on, each next picks a song not yet played in this run. A, then one other,
        // then the last, which makes all three distinct.
        prefs.setShuffle(true);
        play(() -> player.playSong(songs.get(0)));
        play(() -> player.playNext());
        String shuffled = current();
        assertNotEquals("A", shuffled);
        play(() -> player.playNext());
        assertFalse(Arrays.asList("A", shuffled).contains(current()));
        String third = current();

        // Previous walks back through the played order rather than picking new songs at random.
        play(() -> player.playPrevious());
        assertEquals(shuffled, current());
        play(() -> player.playPrevious());
        assertEquals("A", current());
        // Next after going back replays the saved forward history instead of shuffling again.
        play(() -> player.playNext());
        assertEquals(shuffled, current());
        // the forward history still holds the third song
        play(() -> player.playNext());
        assertEquals(third, current());
    }

    @Test
    public void afterThreeFailuresInARowThePlayerStopsAdvancing() throws Exception {
        // Repeat-all would otherwise wrap forever. Each song's URI is registered with
        // ShadowMediaPlayer to throw an IOException, so every attempt to play fails.
        prefs.setRepeatMode(1);
        for (Integer id : songs) {
            Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            ShadowMediaPlayer.addException(DataSource.toDataSource(app, uri, new java.util.HashMap<>()), new IOException("bad file"));
        }
        player.playSong(songs.get(0));
        // After A, B and C each fail, the player ends FAILED with C current.
        waitFor(() -> player.getState() == PlayerState.FAILED && "C".equals(current()));
        // The pause gives any pending retry time to run. C still being current afterwards shows no
        // fourth attempt was made.
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals("C", current());
        assertEquals(PlayerState.FAILED, player.getState());
    }

    @Test
    public void aMissingStreamFailsWithItsMessageAndARemovedSongIsCanceled() throws Exception {
        // events records cancel, remove and queue-empty callbacks in the order they arrive, and
        // items collects the errors.
        List<String> events = new ArrayList<>();
        List<DownloadItem> items = new ArrayList<>();
        downloader.setListener(new SongDownloadService.DownloadListener() {
            public void onDownloadStarted(DownloadItem item) { }
            public void onDownloadCanceled(DownloadItem item) { events.add("canceled " + item.getState() + " " + item.getMessage()); }
            public void onDownloadError(DownloadItem item) { items.add(item); }
            public void onDownloadProgress(DownloadItem item) { }
            public void onDownloadRemoved(Integer songId) { events.add("removed"); }
            public void onQueueEmpty() { events.add("empty"); }
        });
        queue.addSongs(PlaybackQueue.DOWNLOADS, Arrays.asList(song("Gone", "Nobody", "missing"),
                song("Endless Road", "Kite Runners", "s11")));
        List<Integer> ids = queue.getSongIds(PlaybackQueue.DOWNLOADS);
        // The "missing" song fails first with its server status as the message. The next song then
        // starts, which the presence of its ".incomplete" file shows.
        downloader.startNextDownload();
        waitFor(() -> items.size() == 1 && new File(downloads, "Kite Runners - Endless Road.mp3.incomplete").exists());
        assertEquals(DownloadItemState.ERROR, items.get(0).getState());
        assertEquals("Server answered HTTP 404", items.get(0).getMessage());

        // removing the song that downloads cancels it: its file is never finished
        queue.removeSongs(PlaybackQueue.DOWNLOADS, ids.subList(1, 2));
        // The song is removed from the queue first and the downloader told afterwards. The running
        // download ends with the CANCELLED state and its "Download canceled" message.
        downloader.onSongsRemoved(ids.subList(1, 2));
        assertEquals("canceled CANCELLED Download canceled", events.get(0));
        waitFor(() -> events.contains("empty"));
        // The canceled song's final file never appears, and cancellation doesn't fire
        // onDownloadRemoved.
        assertFalse(new File(downloads, "Kite Runners - Endless Road.mp3").exists());
        assertFalse(events.contains("removed"));
    }

    @Test
    public void aCanceledDownloadKeepsItsTextAndLeavesTheNextOneAlone() throws Exception {
        // Records every item whose download starts.
        List<DownloadItem> started = new ArrayList<>();
        downloader.setListener(new SongDownloadService.DownloadListener() {
            public void onDownloadStarted(DownloadItem item) { started.add(item); }
            public void onDownloadCanceled(DownloadItem item) { }
            public void onDownloadError(DownloadItem item) { }
            public void onDownloadProgress(DownloadItem item) { }
            public void onDownloadRemoved(Integer songId) { }
            public void onQueueEmpty() { }
        });
        queue.addSongs(PlaybackQueue.DOWNLOADS, Arrays.asList(song("Long Way Home", "Ada Finch", "s10"),
                song("Endless Road", "Kite Runners", "s11")));
        List<Integer> ids = queue.getSongIds(PlaybackQueue.DOWNLOADS);
        downloader.startNextDownload();
        waitFor(() -> new File(downloads, "Ada Finch - Long Way Home.mp3.incomplete").exists());
        queue.removeSongs(PlaybackQueue.DOWNLOADS, ids.subList(0, 1));
        // The first song is canceled while its partial file exists. Once the queue is empty, the
        // canceled song and the next one have both started, which makes two starts.
        downloader.onSongsRemoved(ids.subList(0, 1));
        waitFor(() -> queue.getSongIds(PlaybackQueue.DOWNLOADS).isEmpty());
        assertEquals(2, started.size());
        // activeDownloads keeps the canceled item, and its message stays as it was set when it was
        // canceled.
        assertEquals("Download canceled", SongDownloadService.activeDownloads.get(ids.get(0)).getMessage());
    }
}
