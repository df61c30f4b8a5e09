package com.RenleNor.MP3MusicDownloader.player;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.RenleNor.MP3MusicDownloader.MusicPlayerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.MediaStoreStandIn;

/** Fills the media store as a phone's scanner would, opens the player, and waits on its lists. */
final class PlayerScreens {
    static long moonId, trainId, rockId, rollingId, quietId, jazzId, morningId;

    private PlayerScreens() {
    }

    /** Five songs in three albums, artists and folders; genres Jazz and Rock; playlist Morning with two songs. */
    static void fillMediaStore() {
        MediaStoreStandIn.register();
        moonId = song("Blue Moon", "Ella", 1, "Night", "/music/jazz/blue_moon.mp3");
        trainId = song("Night Train", "Ella", 1, "Night", "/music/jazz/night_train.mp3");
        rockId = song("Rock Song", "The Band", 2, "Loud", "/music/rock/rock_song.mp3");
        rollingId = song("Rolling", "The Band", 2, "Loud", "/music/rock/rolling.mp3");
        quietId = song("Quiet", "Solo", 3, "Calm", "/music/calm/quiet.mp3");
        jazzId = member(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, "Jazz", moonId, trainId);
        member(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, "Rock", rockId, rollingId);
        morningId = member(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, "Morning", quietId, moonId);
    }

    private static long song(String title, String artist, long id, String album, String path) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("artist", artist);
        values.put("artist_id", id);
        values.put("album", album);
        values.put("album_id", id);
        values.put("_data", path);
        values.put("is_music", 1);
        return Long.parseLong(resolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values).getLastPathSegment());
    }

    private static long member(Uri uri, String name, long... songIds) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        long id = Long.parseLong(resolver().insert(uri, values).getLastPathSegment());
        for (int i = 0; i < songIds.length; i++) {
            ContentValues member = new ContentValues();
            member.put("audio_id", songIds[i]);
            member.put("play_order", i + 1);
            resolver().insert(uri.buildUpon().appendPath(String.valueOf(id)).appendPath("members").build(), member);
        }
        return id;
    }

    static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    static MusicPlayerActivity openPlayer() throws Exception {
        MusicPlayerActivity player = Robolectric.setupActivity(MusicPlayerActivity.class);
        waitFor(() -> list(player, 0).getAdapter().getItemCount() == 5);
        return player;
    }

    /** The list of tab page (0 tracks, 1 albums, ... 5 folders). */
    static RecyclerView list(MusicPlayerActivity player, int page) {
        android.support.v4.app.Fragment tabs = player.getSupportFragmentManager()
                .findFragmentById(com.RenleNor.MP3MusicDownloader.R.id.tabsContainer);
        return (RecyclerView) tabs.getChildFragmentManager().getFragments().get(page).getView();
    }

    /** Runs the main looper until the condition holds (background loads post their results). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(10);
        }
    }
}
