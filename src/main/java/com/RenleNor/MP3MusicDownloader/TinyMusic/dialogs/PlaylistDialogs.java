/*
 * Both methods open a dialog and return at once, so the caller's follow-up work runs inside
 * PlaylistSelectedListener. That listener fires at most once per dialog, and never when no
 * playlist id comes out.
 */
package com.RenleNor.MP3MusicDownloader.TinyMusic.dialogs;

import android.app.Activity;
import android.view.View;

import com.RenleNor.MP3MusicDownloader.TinyMusic.data.SongStore;
import com.RenleNor.MP3MusicDownloader.dialogs.MusicDialogs;
import com.RenleNor.MP3MusicDownloader.helpers.MusicLibrary;
import com.RenleNor.MP3MusicDownloader.models.Playlist;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

/**
 * Picks a media store playlist through the player's playlist dialogs: a new one by name, or one
 * of the existing ones.
 */
public class PlaylistDialogs {

    public interface PlaylistSelectedListener {
        /**
         * Gets a media store playlist id, which is never null when these methods call it.
         */
        void onPlaylistSelected(Integer playlistId);
    }

    public static void createNewPlaylist(Activity activity, final SongStore store, final PlaylistSelectedListener listener) {
        MusicDialogs.showNewPlaylistDialog(activity, new MaterialDialog.InputCallback() {
            @Override
            public void onInput(MaterialDialog dialog, CharSequence input) {
                // Trimming makes a name of only spaces count as empty, so no playlist is created
                // and the listener stays silent; "  Road  " becomes "Road".
                String text = input.toString().trim();
                Integer playlistId = text.length() > 0 ? store.createPlaylist(text) : null;
                if (playlistId != null) {
                    listener.onPlaylistSelected(playlistId);
                }
            }
        });
    }

    public static void addToExistingPlaylist(Activity activity, SongStore store, final PlaylistSelectedListener listener) {
        // The list is read once, before the dialog opens, and the chosen position indexes this
        // same list.
        final ArrayList<Playlist> playlists = MusicLibrary.getInstance().getPlaylists(activity, true);
        MusicDialogs.showChoosePlaylistDialog(activity, playlists, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                listener.onPlaylistSelected((int) playlists.get(position).getId());
            }
        });
    }
}
