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
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the player and the downloader follow. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private TinyMusicEnv env;
    private PlaybackQueue queue;
    private List<Integer> songs;

    @Before
    public void setUp() throws Exception {
        env = new TinyMusicEnv(folder.newFolder("songs"));
        queue = env.app.getPlaybackQueue();
        songs = Arrays.asList(env.addLocalSong("A", "Ann", "X", 1000), env.addLocalSong("B", "Bob", "X", 1000),
                env.addLocalSong("C", "Cy", "X", 1000));
        env.app.getSongStore().appendToPlaylist(PlaybackQueue.QUEUE, songs);
    }

    private String current() {
        return env.app.getCurrentSong().getTitle();
    }

    @Test
    public void repeatOffStopsAtTheEndRepeatOneReplaysRepeatAllWraps() throws Exception {
        env.play(() -> env.player.playSong(songs.get(2)));
        env.player.playNext();
        assertEquals(PlayerState.STOPPED, env.player.getState());
        assertEquals("C", current());

        env.prefs.setRepeatMode(2);
        env.play(() -> env.player.playNext());
        assertEquals("C", current());

        env.prefs.setRepeatMode(1);
        env.play(() -> env.player.playNext());
        assertEquals("A", current());
        env.play(() -> env.player.playNext());
        assertEquals("B", current());
        env.play(() -> env.player.playPrevious());
        assertEquals("A", current());
    }

    @Test
    public void shuffleGoesBackThroughTheHistoryAndForwardAgain() throws Exception {
        env.prefs.setShuffle(true);
        env.play(() -> env.player.playSong(songs.get(0)));
        env.play(() -> env.player.playNext());
        String shuffled = current();
        assertNotEquals("A", shuffled);
        env.play(() -> env.player.playNext());
        assertFalse(Arrays.asList("A", shuffled).contains(current()));
        String third = current();

        env.play(() -> env.player.playPrevious());
        assertEquals(shuffled, current());
        env.play(() -> env.player.playPrevious());
        assertEquals("A", current());
        env.play(() -> env.player.playNext());
        assertEquals(shuffled, current());
        // the forward history still holds the third song
        env.play(() -> env.player.playNext());
        assertEquals(third, current());
    }

    @Test
    public void afterThreeFailuresInARowThePlayerStopsAdvancing() throws Exception {
        env.prefs.setRepeatMode(1);
        for (Integer id : songs) {
            Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            ShadowMediaPlayer.addException(DataSource.toDataSource(env.app, uri, new java.util.HashMap<>()), new IOException("bad file"));
        }
        env.player.playSong(songs.get(0));
        TinyMusicEnv.waitFor(() -> env.player.getState() == PlayerState.FAILED && "C".equals(current()));
        Thread.sleep(300);
        TinyMusicEnv.waitFor(() -> true);
        assertEquals("C", current());
        assertEquals(PlayerState.FAILED, env.player.getState());
    }

    @Test
    public void aMissingStreamFailsWithItsMessageAndARemovedSongIsCanceled() throws Exception {
        List<String> events = new ArrayList<>();
        List<DownloadItem> items = new ArrayList<>();
        env.downloader.setListener(new SongDownloadService.DownloadListener() {
            public void onDownloadStarted(DownloadItem item) { }
            public void onDownloadCanceled(DownloadItem item) { events.add("canceled " + item.getState() + " " + item.getFilePath()); }
            public void onDownloadError(DownloadItem item) { items.add(item); }
            public void onDownloadProgress(DownloadItem item) { }
            public void onDownloadRemoved(Integer songId) { events.add("removed"); }
            public void onQueueEmpty() { events.add("empty"); }
        });
        queue.addSongs(PlaybackQueue.DOWNLOADS, Arrays.asList(DownloadTest.song("Gone", "Nobody", "missing"),
                DownloadTest.song("Blue Hour", "Mara Quill", "s5")));
        List<Integer> ids = queue.getSongIds(PlaybackQueue.DOWNLOADS);
        env.downloader.startNextDownload();
        TinyMusicEnv.waitFor(() -> items.size() == 1 && new File(env.downloads, "Mara Quill - Blue Hour.mp3.incomplete").exists());
        assertEquals(DownloadItemState.ERROR, items.get(0).getState());
        assertEquals("Server answered HTTP 404", items.get(0).getFilePath());

        // removing the song that downloads cancels it: its file is never finished
        queue.removeSongs(PlaybackQueue.DOWNLOADS, ids.subList(1, 2));
        env.downloader.onSongsRemoved(ids.subList(1, 2));
        assertEquals("canceled CANCELLED Download canceled", events.get(0));
        TinyMusicEnv.waitFor(() -> events.contains("empty"));
        assertFalse(new File(env.downloads, "Mara Quill - Blue Hour.mp3").exists());
        assertFalse(events.contains("removed"));
    }
}
