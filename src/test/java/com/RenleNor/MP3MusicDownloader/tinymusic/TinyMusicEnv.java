package com.RenleNor.MP3MusicDownloader.tinymusic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.UIApplication;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.AppPreferences;
import com.RenleNor.MP3MusicDownloader.TinyMusic.musicservices.Song;
import com.RenleNor.MP3MusicDownloader.TinyMusic.musicservices.SongSource;
import com.RenleNor.MP3MusicDownloader.TinyMusic.service.MusicPlaybackService;
import com.RenleNor.MP3MusicDownloader.TinyMusic.service.SongDownloadService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.concurrent.Callable;

import standin.MediaStoreStandIn;
import standin.StandInServers;

/**
 * The TinyMusic tests' base: what a phone gives the music downloader, on Robolectric: the stand-in
 * servers and media store, a download folder, a media player that knows every stream (180 s long),
 * and the two services, created once and handed to whoever binds them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TinyMusicEnv {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The cast throws unless Robolectric's application for these tests is a UIApplication.
     */
    final UIApplication app = (UIApplication) RuntimeEnvironment.getApplication();
    final AppPreferences prefs = new AppPreferences(app);
    File downloads;
    MusicPlaybackService player;
    /**
     * play() reads this list while players are added to it. Copy-on-write reads never throw
     * ConcurrentModificationException.
     */
    final java.util.List<ShadowMediaPlayer> players = new java.util.concurrent.CopyOnWriteArrayList<>();
    SongDownloadService downloader;

    @Before
    public void startEnvironment() throws Exception {
        StandInServers.start();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // TemporaryFolder deletes this after each test, so no test sees another's downloads.
        downloads = folder.newFolder("songs");
        prefs.setSongDownloadDirectory(downloads.getAbsolutePath());
        // Every stream is 180000 ms long and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(shadow));
        // Only create() runs. These two instances are the ones every binding gets.
        player = Robolectric.buildService(MusicPlaybackService.class).create().get();
        downloader = Robolectric.buildService(SongDownloadService.class).create().get();
        // as on a phone, unbinding does not report a disconnect
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        bindTo(player, MusicPlaybackService.class);
        bindTo(downloader, SongDownloadService.class);
    }

    /**
     * Any later bindService with an intent for this class gets this instance's binder, not a new
     * service.
     */
    private void bindTo(Service service, Class<? extends Service> type) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
                new ComponentName(app, type), service.onBind(new Intent(app, type)));
    }

    /** Adds a song to the media store and answers its audio id. */
    int addLocalSong(String title, String artist, String album, long duration) {
        ContentValues values = new ContentValues();
        // Only the path is stored, in the parent of the download folder. No file is written there.
        values.put("_data", new File(downloads.getParentFile(), title + ".mp3").getAbsolutePath());
        values.put("title", title);
        values.put("artist", artist);
        values.put("album", album);
        values.put("duration", duration);
        Uri uri = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // The new row's id is the URI's last segment.
        return Integer.parseInt(uri.getLastPathSegment());
    }

    /** Runs the main looper until the condition holds (at most 15 s). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // This uses a wall-clock deadline. A condition already true returns after one idle and no
        // sleep.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // idle() runs the tasks queued on the main looper. The sleep gives background threads
            // time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // This runs what was posted along with the result that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs an action that loads a song, and waits until a new media player plays it. */
    void play(Runnable action) throws Exception {
        // Only a player created after this count can satisfy the wait, and the newest one must be
        // STARTED.
        int before = players.size();
        action.run();
        waitFor(() -> players.size() > before
                && players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.STARTED);
    }

    /** Hands the services the start requests the app made, as the system would. */
    void deliverStarts() {
        Intent started;
        // Each intent is taken off the queue, so each start is delivered once.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            // Only explicit intents work here: a null component throws. Every intent not for the
            // downloader goes to the player.
            if (started.getComponent().getClassName().equals(SongDownloadService.class.getName())) {
                // Flags are always 0 and startId is always 1.
                downloader.onStartCommand(started, 0, 1);
            } else {
                player.onStartCommand(started, 0, 1);
            }
        }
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
        // Takes a list position, not a child index. A position that is not on screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
