package com.RenleNor.MP3MusicDownloader.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.UIApplication;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.AppPreferences;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.PlaybackQueue;
import com.RenleNor.MP3MusicDownloader.TinyMusic.service.MusicPlaybackService;

import java.util.ArrayList;
import java.util.List;

/**
 * The one place where the player hands songs to the music downloader's MusicPlaybackService
 * and its queue. Every screen of the player plays and stops through here.
 */
public class MusicPlayback {

    /**
     * Replaces the playback queue with the given media store audio ids and plays the one at index;
     * with shuffle on, the service picks the following songs at random.
     */
    public static void play(Context context, long[] songIds, int index, boolean shuffle) {
        final Context app = context.getApplicationContext();
        PlaybackQueue queue = ((UIApplication) app).getPlaybackQueue();
        // The queue is emptied first so the new ids replace it; index counts from the start of
        // songIds.
        queue.clearQueue(PlaybackQueue.CURRENT_QUEUE);
        List<Integer> ids = new ArrayList<Integer>();
        for (long id : songIds) {
            // Narrowed to int, the type the queue takes.
            ids.add((int) id);
        }
        queue.addLocalSongs(PlaybackQueue.CURRENT_QUEUE, ids);
        AppPreferences preferences = new AppPreferences(app);
        // The index and the shuffle setting are saved before the service is started and told to
        // play.
        preferences.setCurrentSongIndex(index);
        preferences.setShuffle(shuffle);

        // Started as well as bound, so playback goes on once this connection is let go.
        Intent service = new Intent(app, MusicPlaybackService.class);
        app.startService(service);
        app.bindService(service, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                ((MusicPlaybackService.PlaybackBinder) binder).getService().playSong(null);
                // Unbinds right away; the startService call above keeps the service running.
                app.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /**
     * Stops playback if the service is running (it registers itself while alive).
     */
    public static void stop() {
        // Null when no service is alive, so stop then does nothing.
        MusicPlaybackService service = MusicPlaybackService.MediaButtonReceiver.instance;
        if (service != null) {
            service.stopPlayback();
        }
    }
}
