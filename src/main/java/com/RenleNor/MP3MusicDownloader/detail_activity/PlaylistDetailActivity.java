package com.RenleNor.MP3MusicDownloader.detail_activity;

import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.dialogs.MusicDialogs;
import com.RenleNor.MP3MusicDownloader.helpers.MusicLibrary;
import com.RenleNor.MP3MusicDownloader.models.Playlist;
import com.RenleNor.MP3MusicDownloader.models.Song;
import com.RenleNor.MP3MusicDownloader.utils.PlaylistUtils;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;

/**
 * A playlist's songs, with the playlist's rename and delete in the toolbar menu.
 */
public class PlaylistDetailActivity extends SongListActivity {

    @Override
    ArrayList<Song> loadSongs() {
        return MusicLibrary.getInstance().getPlaylistSongs(this, getIntent().getLongExtra("playlist_id", 0));
    }

    @Override
    String nameExtra() {
        return "playlist_name";
    }

    private Playlist playlist() {
        return new Playlist(getIntent().getLongExtra("playlist_id", 0), getTitle().toString());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.playlist_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_rename) {
            MusicDialogs.showRenamePlaylistDialog(this, playlist(), new MaterialDialog.InputCallback() {
                @Override
                public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                    PlaylistUtils.renamePlaylist(PlaylistDetailActivity.this, playlist().getId(), input.toString());
                    setTitle(input.toString());
                }
            });
            return true;
        }
        if (item.getItemId() == R.id.action_delete) {
            MusicDialogs.showDeletePlaylistDialog(this, playlist(), new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    PlaylistUtils.deletePlaylist(PlaylistDetailActivity.this, playlist().getId());
                    finish();
                }
            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
