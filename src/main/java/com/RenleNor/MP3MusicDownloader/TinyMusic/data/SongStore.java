package com.RenleNor.MP3MusicDownloader.TinyMusic.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.Audio.Playlists;

import java.io.File;
import java.util.List;

/**
 * The library screens' side of PlaybackQueue: queues media store songs by audio id and edits and
 * deletes media store playlists and songs.
 */
public class SongStore extends PlaybackQueue {

    public SongStore(Context context) {
        super(context);
    }

    /**
     * Goes through addLocalSongs, so the ids must be media store audio ids.
     */
    public void appendToPlaylist(String queue, List<Integer> audioIds) {
        addLocalSongs(queue, audioIds);
    }

    /** Removes songs (by audio id) from the playlist whose members uri is given. */
    public void removeFromPlaylist(Uri membersUri, List<Integer> audioIds) {
        // One delete per id, matched as a selection argument; an empty list deletes nothing.
        for (Integer id : audioIds) {
            context.getContentResolver().delete(membersUri, Playlists.Members.AUDIO_ID + " = ?",
                    new String[] {String.valueOf(id)});
        }
    }

    /** Deletes songs from the media store and their files from the storage, and from the play queue. */
    public void deleteSongs(List<Integer> audioIds) {
        ContentResolver resolver = context.getContentResolver();
        for (Integer id : audioIds) {
            // The file path is read before the row is deleted, because the row holds the path. A
            // missing row or a null path skips the file delete.
            Uri uri = ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, id);
            Cursor c = resolver.query(uri, new String[] {Media.DATA}, null, null, null);
            if (c != null) {
                if (c.moveToFirst() && c.getString(0) != null) {
                    new File(c.getString(0)).delete();
                }
                c.close();
            }
            // The row is deleted even when the file delete failed or there was no path.
            resolver.delete(uri, null, null);
        }
        // The play queue entries go last, in one call for the whole list.
        removeSongs(QUEUE, audioIds);
    }

    /** The downloads playlist, or null before the first download was scanned. */
    public Integer getPlaylistId() {
        return findPlaylist(DOWNLOADS_PLAYLIST);
    }
}
