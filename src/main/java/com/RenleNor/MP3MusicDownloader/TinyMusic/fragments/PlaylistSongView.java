/*
 * Lists a playlist's songs: when songStore holds a playlist id, it points the inherited loader at
 * that playlist's external MediaStore members before LibrarySongView builds the loader.
 */
package com.RenleNor.MP3MusicDownloader.TinyMusic.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.Loader;

public class PlaylistSongView extends LibrarySongView {

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle)
    {
        Integer playlistId =  songStore.getPlaylistId();

        // With no playlist id, the inherited URI and flags stay as they are.
        if ( playlistId != null ) {
            contentUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
            isPlaylistMode = true;
            isDownloadsMode = true;    
        }
        
        return super.onCreateLoader(id, bundle);
    }
    
}
