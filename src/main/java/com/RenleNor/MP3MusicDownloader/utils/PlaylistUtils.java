/*
 * Static helpers that turn a song list into an id array for playback, and that create, rename or
 * delete playlists. Rename and delete write the media store directly, with the playlist id bound
 * as a selection argument, while create goes through the application's playback queue.
 */
package com.RenleNor.MP3MusicDownloader.utils;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;

import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.UIApplication;
import com.RenleNor.MP3MusicDownloader.models.Song;

import java.util.ArrayList;

/**
 * Playlist changes in the Android media store, and the id list of a queue.
 */
public class PlaylistUtils {

    public static long[] getSongIds(ArrayList<Song> songs) {
        // The array follows the list's order, so a list index is also a queue index.
        long[] ids = new long[songs.size()];
        for (int i = 0; i < songs.size(); i++) {
            ids[i] = songs.get(i).getId();
        }
        return ids;
    }

    public static void createPlaylist(Context context, String name) {
        ((UIApplication) context.getApplicationContext()).getPlaybackQueue().createPlaylist(name);
    }

    public static void renamePlaylist(Context context, long playlistId, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        context.getContentResolver().update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values,
                MediaStore.Audio.Playlists._ID + " = ?", new String[]{String.valueOf(playlistId)});
    }

    public static void deletePlaylist(Context context, long playlistId) {
        // Removes only the row whose _ID equals the given id; an unknown id deletes nothing.
        context.getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Playlists._ID + " = ?", new String[]{String.valueOf(playlistId)});
    }
}
