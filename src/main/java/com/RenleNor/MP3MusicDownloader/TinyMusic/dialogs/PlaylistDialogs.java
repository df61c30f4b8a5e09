package com.RenleNor.MP3MusicDownloader.TinyMusic.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.MediaStore.Audio.Playlists;
import android.widget.EditText;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.SongStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialogs that pick a media store playlist: a new one by name, or one of the existing ones.
 */
public class PlaylistDialogs {

    public interface PlaylistSelectedListener {
        void onPlaylistSelected(Integer playlistId);
    }

    public static void createNewPlaylist(Activity activity, final SongStore store, final PlaylistSelectedListener listener) {
        final EditText name = new EditText(activity);
        name.setHint(R.string.playlist_name_hint);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.add_to_new)
                .setView(name)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = name.getText().toString().trim();
                        Integer playlistId = text.length() > 0 ? store.createPlaylist(text) : null;
                        if (playlistId != null) {
                            listener.onPlaylistSelected(playlistId);
                        }
                    }
                })
                .show();
    }

    public static void addToExistingPlaylist(Activity activity, SongStore store, final PlaylistSelectedListener listener) {
        final List<Integer> ids = new ArrayList<Integer>();
        List<String> names = new ArrayList<String>();
        Cursor c = activity.getContentResolver().query(Playlists.EXTERNAL_CONTENT_URI,
                new String[] {Playlists._ID, Playlists.NAME}, null, null, Playlists.NAME);
        if (c != null) {
            while (c.moveToNext()) {
                ids.add(c.getInt(0));
                names.add(c.getString(1));
            }
            c.close();
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.add_to_existing)
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPlaylistSelected(ids.get(which));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
