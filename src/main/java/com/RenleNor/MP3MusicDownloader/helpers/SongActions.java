/*
 * Builds the long-press dialog chain with MaterialDialog: a list of actions titled with the song's
 * name, leading either to a playlist picker or to a delete confirmation. Both paths write through
 * the application's song store. They cast the application context to UIApplication and narrow the
 * media store ids to int.
 */
package com.RenleNor.MP3MusicDownloader.helpers;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.UIApplication;
import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.dialogs.MusicDialogs;
import com.RenleNor.MP3MusicDownloader.models.Playlist;
import com.RenleNor.MP3MusicDownloader.models.Song;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The actions a long press offers on a song: add it to a playlist, or delete it.
 */
public class SongActions {

    /**
     * afterDelete runs once the song is gone, so the screen can reload its list.
     */
    public static void show(final Context context, final Song song, final Runnable afterDelete) {
        new MaterialDialog.Builder(context).title(song.getTitle()).items(R.array.song_actions)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // Position 0 of R.array.song_actions adds the song to a playlist; any
                        // other position deletes it.
                        if (position == 0) {
                            choosePlaylist(context, song);
                        } else {
                            confirmDelete(context, song, afterDelete);
                        }
                    }
                }).show();
    }

    private static void choosePlaylist(final Context context, final Song song) {
        // Playlists in creation order. The list is final so the callback can map the picked
        // position back to a playlist id.
        final ArrayList<Playlist> playlists = MusicLibrary.getInstance().getPlaylists(context, false);
        // The picked position indexes the same list the dialog was built from.
        MusicDialogs.showChoosePlaylistDialog(context, playlists, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                ((UIApplication) context.getApplicationContext()).getSongStore().addToPlaylist(
                        (int) playlists.get(position).getId(), Collections.singletonList((int) song.getId()));
            }
        });
    }

    private static void confirmDelete(final Context context, final Song song, final Runnable afterDelete) {
        MusicDialogs.showDeleteSongDialog(context, song, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                ((UIApplication) context.getApplicationContext()).getSongStore().deleteSongs(
                        Collections.singletonList((int) song.getId()));
                // Runs right after deleteSongs, inside this button callback; if the callback never
                // fires, the list is not reloaded.
                afterDelete.run();
            }
        });
    }
}
