/*
 * Shows audio rows from a MediaStore content URI in a list, loaded through a CursorLoader, and
 * lets the user select several songs and act on them through a contextual action mode. setFilter
 * switches the URI, the SQL filter and the playlist or downloads mode, then restarts the loader.
 * onLoadFinished stores the cursor that the adapter, the click handlers, refreshCheckBoxes and
 * selectAll all read. selectedIds is the shared selection: row clicks, long clicks and checkbox
 * taps toggle it, updateSelectionUi opens or closes the action mode kept on the application
 * object, and each menu action uses the ids and then clears them. onCreateView must run first,
 * because it sets the activity, app, songStore, playlistManager and listView fields that every
 * other method uses.
 */
package com.RenleNor.MP3MusicDownloader.TinyMusic.fragments;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.UIApplication;
import com.RenleNor.MP3MusicDownloader.TinyMusic.LibrarySongActivity;
import com.RenleNor.MP3MusicDownloader.TinyMusic.MainActivity;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.PlaylistManager;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.SongStore;
import com.RenleNor.MP3MusicDownloader.TinyMusic.dialogs.PlaylistDialogs;
import com.RenleNor.MP3MusicDownloader.TinyMusic.util.text.TimeFormatter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class LibrarySongView extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = LibrarySongView.class.getName();

    protected android.support.v7.app.AppCompatActivity activity;
    protected SongStore songStore;
    private UIApplication app;
    protected String filter;
    private ImageLoader imageLoader;
    /**
     * Song ids taken from the column named by getIdColumn, in the order they were selected;
     * playSelected relies on that order.
     */
    protected List<Integer> selectedIds = new ArrayList<Integer>();

    private ListView listView;
    private LibrarySongView.LibrarySongAdapter adapter;
    /**
     * Latest cursor from the loader, or null until the first load finishes; the adapter is given
     * the same object in onLoadFinished.
     */
    private Cursor cursor;
    protected Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    /**
     * Set by setFilter; it decides the id column, the sort order and which delete or remove item
     * the context menu shows.
     */
    protected boolean isPlaylistMode = false;
    protected boolean isDownloadsMode = false;
    private boolean loadPending = false;
    private Handler handler = new Handler();
    private PlaylistManager playlistManager;

    private void setItemListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // A click that comes before the first load is ignored; list positions map one to
                // one onto cursor rows.
                if (cursor != null) {
                    cursor.moveToPosition(pos);
                    Integer songId = cursor.getInt(cursor.getColumnIndex(getIdColumn()));
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.song_checkbox);

                    if (selectedIds.contains(songId)) {
                        // songId is an Integer, so remove(Object) is chosen and the value is
                        // removed, not the element at that index.
                        selectedIds.remove(songId);
                        checkBox.setChecked(false);
                    } else {
                        selectedIds.add(songId);
                        checkBox.setChecked(true);
                    }

                    updateSelectionUi();
                    // Re-syncs every visible checkbox with selectedIds, not only the one in the
                    // clicked row.
                    refreshCheckBoxes();
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id) {

                if (cursor != null) {
                    cursor.moveToPosition(pos);
                    Integer songId = cursor.getInt(cursor.getColumnIndex(getIdColumn()));

                    if (songId != null) {
                        CheckBox checkBox = (CheckBox) view.findViewById(R.id.song_checkbox);

                        if (selectedIds.contains(songId)) {
                            checkBox.setChecked(false);
                            selectedIds.remove(songId);
                        } else {
                            checkBox.setChecked(true);
                            selectedIds.add(songId);
                        }

                        updateSelectionUi();
                    }
                }

                // Returning true consumes the long press, so the normal click listener does not
                // toggle the same row a second time.
                return true;
            }
        });

    }

    private void setupAdapter() {
        // attach the cursor adapter for the library and start loading
        adapter = new LibrarySongView.LibrarySongAdapter(activity, R.layout.library_song_row, null, new String[] {}, new int[] {}, 0);
        listView.setAdapter(adapter);
        // Loader id 0 is the one that reloadCursor restarts; the results arrive in onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
    }

    protected ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        // called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // inflate a menu resource providing context menu items
            android.view.MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.library_song_context, menu);

            // The two conditions negate each other, so exactly one item is shown: Remove for an
            // ordinary playlist, Delete for the library or the downloads list.
            menu.findItem(R.id.remove_library_song).setVisible(isPlaylistMode && !isDownloadsMode);
            menu.findItem(R.id.delete_library_song).setVisible(!isPlaylistMode || isDownloadsMode);
            return true;
        }

        // called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {return false;}

        // called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.song_menu_play:
                    playSelected();
                    return true;
                case R.id.add_to_queue:
                    songStore.appendToPlaylist(SongStore.QUEUE, selectedIds);
                    selectedIds.clear();
                    updateSelectionUi();
                    reloadCursor();
                    return true;
                case R.id.add_to_new:
                    addToNewPlaylist();
                    return true;
                case R.id.add_to_existing:
                    addToExistingPlaylist();
                    return false;
                case R.id.remove_library_song:
                    removeFromPlaylist();
                    return true;
                case R.id.delete_library_song:
                    confirmDelete();
                    return true;
                default:
                    return false;
            }
        }

        // called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the mode on the application lets the next updateSelectionUi call start a
            // fresh action mode.
            selectedIds.clear();
            refreshCheckBoxes();
            app.setActionMode(null);
        }
    };

    private void removeFromPlaylist() {
        // contentUri is the list currently shown, so the songs are removed from that playlist.
        songStore.removeFromPlaylist(contentUri, selectedIds);
        android.widget.Toast.makeText(
                activity,
                activity.getResources().getString(R.string.message_songs_removed_from_playlist, selectedIds.size()),
                android.widget.Toast.LENGTH_SHORT
        ).show();
        selectedIds.clear();
        reloadCursor();
        updateSelectionUi();
    }

    // add the selected songs to a new playlist
    // created through the createNewPlaylist dialog
    private void addToNewPlaylist() {
        PlaylistDialogs.createNewPlaylist(activity, songStore, new PlaylistDialogs.PlaylistSelectedListener() {
            @Override
            public void onPlaylistSelected(Integer playlistId) {
                // Runs only after the user picks a name in the dialog, and uses whatever selection
                // exists at that moment.
                songStore.addToPlaylist(playlistId, selectedIds);
                android.widget.Toast.makeText(
                        activity,
                        activity.getResources().getString(R.string.message_songs_added_to_new_playlist, selectedIds.size()),
                        android.widget.Toast.LENGTH_SHORT
                ).show();
                selectedIds.clear();
                reloadCursor();
                updateSelectionUi();
            }
        });
    }

    // add the selected songs to an existing playlist
    // and open addToExistingPlaylist dialog
    private void addToExistingPlaylist() {

        PlaylistDialogs.addToExistingPlaylist(activity, songStore, new PlaylistDialogs.PlaylistSelectedListener() {
            @Override
            public void onPlaylistSelected(Integer playlistId) {
                songStore.addToPlaylist(playlistId, selectedIds);
                android.widget.Toast.makeText(
                        activity,
                        activity.getResources().getString(R.string.message_songs_added_to_existing_playlist, selectedIds.size()),
                        android.widget.Toast.LENGTH_SHORT
                ).show();
                selectedIds.clear();
                reloadCursor();
                updateSelectionUi();
            }
        });
    }

    // append all selected items to the queue
    // and start playing from the first selected song found in it
    private void playSelected() {

        // The current index is read before the append, then written back, so adding to the queue
        // does not change the playing position.
        int currentIndex = app.getCurrentIndex();
        songStore.appendToPlaylist(SongStore.QUEUE, selectedIds);
        playlistManager.setCurrentPosition(currentIndex);
        songStore.notifyQueueChanged();

        // Walks the selection in order and jumps to the first id that findPosition locates; for
        // example, selection [42, 7] with 42 at queue position 5 sets the position to 5.
        for (Integer id : selectedIds) {
            Integer pos = songStore.findPosition(SongStore.QUEUE, id);
            if (pos != null) {
                playlistManager.setCurrentPosition(pos);
                songStore.notifyQueueChanged();
                break;
            }
        }

        // When hosted by LibrarySongActivity, the caller receives RESULT_OK with action "play" and
        // this screen closes; MainActivity refreshes its playback instead.
        if (activity instanceof LibrarySongActivity) {
            Intent result = new Intent();
            result.putExtra("action", "play");
            activity.setResult(activity.RESULT_OK, result);
            activity.finish();
        } else if (activity instanceof MainActivity) {
            ((MainActivity)activity).refreshPlayback();
        }
    }

    // ask for confirmation, then delete the selected songs
    private void confirmDelete() {

        // Cancel does nothing, so the selection and the action mode stay as they are; deletion
        // happens only on OK.
        new AlertDialog.Builder(activity)
                .setNegativeButton(R.string.cancel, null)
                .setTitle(R.string.delete_songs_title)
                .setMessage(R.string.delete_songs_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        songStore.deleteSongs(selectedIds);
                        selectedIds.clear();
                        updateSelectionUi();
                        reloadCursor();
                    }
                })
                .create()
                .show();
    }

    private String getIdColumn() {
        // In playlist mode the song id comes from audio_id, otherwise from _id; selection, binding
        // and lookups all use this same column.
        return isPlaylistMode ? "audio_id" : "_id";
    }

    // return the correct sort order for CursorLoader
    private String getSortOrder() {

        // Library rows sort by title, downloads by newest modification first, and playlists by
        // their play order; downloads mode takes priority because it also sets playlist mode.
        String result = "title";

        if (isDownloadsMode) {
            result = "date_modified DESC";
        } else if (isPlaylistMode) {
            result = "play_order";
        }

        return result;
    }

    // create the loader for the library cursor
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // _id is always listed because CursorAdapter requires a column of that name; in library
        // mode it therefore appears twice.
        String[] CURSOR_COLS = new String[] {
                getIdColumn(),
                "_id",
                "_data",
                "title",
                "artist",
                "album_id",
                "album",
                "duration",
                "is_music"
        };

        String sortOrder = getSortOrder();
        // Only rows flagged as music are shown; a filter is added as raw SQL, so filter
        // "artist='X'" gives "is_music != 0 AND artist='X'", with no selection arguments.
        String whereClause = "is_music != 0";

        if (filter != null) {
            whereClause += " AND " + filter;
        }

        return new CursorLoader(
                activity,
                contentUri,
                CURSOR_COLS,
                whereClause,
                null,
                sortOrder);
    }

    /**
     * Builds its rows by hand and reads checkbox state from selectedIds, so recycled rows always
     * show the current selection.
     */
    class LibrarySongAdapter extends SimpleCursorAdapter {

        protected int itemLayout;

        public LibrarySongAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
            itemLayout = layout;
        }

        // click listener for checkbox
        class CheckClickListener implements  View.OnClickListener {

            /**
             * The id is captured when the row is bound, so a tap toggles the song shown in that
             * row even after the view is recycled.
             */
            final Integer songId;

            CheckClickListener(Integer songId) {
                this.songId = songId;
            }

            @Override
            public void onClick(View v) {

                // Integer argument, so this removes by value; the checkbox has already changed
                // itself, and refreshCheckBoxes re-syncs the rest.
                if (selectedIds.contains(songId)) {
                    selectedIds.remove(songId);
                } else {
                    selectedIds.add(songId);
                }

                updateSelectionUi();
                refreshCheckBoxes();
            }
        }

        // listener that shows the spinner while album art is loading
        class ArtLoadingListener extends SimpleImageLoadingListener {

            /**
             * Spinner of the same row as the image; it is hidden when the load either completes or
             * fails.
             */
            final ProgressBar progressBar;

            ArtLoadingListener(ProgressBar progressBar) {
                this.progressBar = progressBar;
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressBar.setVisibility(View.GONE);
            }
        }

        /**
         * Shared by newView and bindView, so new and recycled rows are filled in the same way.
         */
        protected void bindViewContents(Cursor cursor, View view) {

            // get the audio id for the row
            Integer audioId = cursor.getInt(cursor.getColumnIndex(getIdColumn()));

            // get the album art id and the song details
            Long albumId = cursor.getLong(cursor.getColumnIndex("album_id"));
            String songTitle = cursor.getString(cursor.getColumnIndex("title"));
            String songArtist = cursor.getString(cursor.getColumnIndex("artist"));
            String songAlbum = cursor.getString(cursor.getColumnIndex("album"));

            // get song duration if available
            long duration = cursor.getLong(cursor.getColumnIndex("duration"));
            // A duration of zero or less leaves the label empty instead of formatting a zero time.
            String songDuration = duration > 0 ?
                    TimeFormatter.formatTime(duration) : "";

            // set the album art for the row
            ImageView songArt = (ImageView) view.findViewById(R.id.art);
            ProgressBar spinner = (ProgressBar) view.findViewById(R.id.spinner);
            Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
            Uri albumArt = ContentUris.withAppendedId(albumArtUri, albumId);
            // The image is loaded by the shared ImageLoader, and the listener shows the row
            // spinner until it finishes.
            imageLoader.displayImage(albumArt.toString(), songArt, new ArtLoadingListener(spinner));

            // find all the text views that will need to be set
            TextView songView = (TextView) view.findViewById(R.id.song);
            TextView artistView = (TextView) view.findViewById(R.id.artist);
            TextView albumView = (TextView) view.findViewById(R.id.album);
            TextView durationView = (TextView) view.findViewById(R.id.song_duration);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.song_checkbox);

            // set the values and attach update selection listener to checkbox
            checkBox.setChecked(selectedIds.contains(audioId));
            songView.setText(songTitle);
            artistView.setText(songArtist);
            albumView.setText(songAlbum);
            durationView.setText(songDuration);
            // A new listener is set on each bind, replacing the one from the row's earlier use.
            checkBox.setOnClickListener(new CheckClickListener(audioId));
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            bindViewContents(cursor, view);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            // inflate the row layout and bind it
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View rowView = layoutInflater.inflate(itemLayout, parent, false);
            bindViewContents(cursor, rowView);
            return(rowView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        View v = inflater.inflate(R.layout.library_type_view, container, false);

        // get the hosting activity and application objects
        activity = (android.support.v7.app.AppCompatActivity) getActivity();
        // The action mode is kept on this application object, so it is shared with anything else
        // that reads it there.
        app = (UIApplication) activity.getApplication();
        playlistManager = new PlaylistManager(app);
        songStore = app.getSongStore();

        // get the listView and set up the image loader
        listView = (ListView) v.findViewById(android.R.id.list);
        imageLoader = ImageLoader.getInstance();
        // Initialises the shared ImageLoader with the app configuration before any row asks it for
        // album art.
        imageLoader.init(app.getImageLoaderConfig());
        // listView must be found before the listeners and adapter are attached to it.
        setItemListeners();
        setupAdapter();

        return v;
    }

    /**
     * Starts the action mode only when none exists, then shows the count in its title; an empty
     * selection goes through clearSelection, which finishes the mode.
     */
    public void updateSelectionUi() {

        // if at least one item is selected
        if (selectedIds.size() > 0) {

            if (app.getActionMode() == null) {
                app.setActionMode(activity.startSupportActionMode(actionModeCallback));
            }

            app.getActionMode().setTitle(activity.getResources().getString(R.string.selected, selectedIds.size()));

        } else {
            clearSelection(); // if none was selected, close action menu
        }
    }

    // set the content uri and filter, then reload the cursor
    public void setFilter(Uri contentUri, String filter, String playlistName) {
        this.contentUri = contentUri;
        this.filter = filter;
        // A downloads name also makes playlistName non-null, so downloads mode always implies
        // playlist mode; a null name gives plain library mode.
        isDownloadsMode = SongStore.DOWNLOADS_PLAYLIST.equals(playlistName);
        isPlaylistMode = playlistName != null;
        // Syncs the action mode with the current selection before the new list is loaded.
        updateSelectionUi();
        reloadCursor();
    }

    // called when cursor is unset
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            adapter.swapCursor(null);
        }
    }

    // called when cursor is set; once loader has completed with results
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Kept before the swap so that click handlers and the adapter read the same cursor.
        this.cursor = data;
        if (adapter != null) {
            try {
                // A failed swap is only logged, so the list keeps showing its previous data.
                adapter.swapCursor(data);
            } catch (Exception e) {
                Log.e(TAG, "Failed to swap cursor", e);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.library_song_main, menu);
        // Re-applies the selection state whenever the options menu is rebuilt.
        updateSelectionUi();
    }

    // tell CursorLoader to re-fetch the result cursor
    public void reloadCursor() {

        // The restart is skipped while the fragment is not attached, since the loader manager
        // belongs to it.
        if (isAdded()) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    // refresh the checkbox UI for visible rows
    public void refreshCheckBoxes() {
        try {
            // Only rows on screen are updated; off-screen rows get their state when they are
            // bound.
            int first = listView.getFirstVisiblePosition();
            int last = listView.getLastVisiblePosition();

            for (int i=first; i<=last; i++) {

                // Children are indexed from the first visible row, so first=10 and last=14 map to
                // children 0 to 4.
                View view = listView.getChildAt(i - first);

                // Skips the work if the cursor is closed or a visible position lies past its last
                // row.
                if (!cursor.isClosed() && i < cursor.getCount()) {
                    cursor.moveToPosition(i);
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.song_checkbox);
                    checkBox.setChecked(selectedIds.contains(cursor.getInt(cursor.getColumnIndex(getIdColumn()))));
                }
            }
        } catch (Exception e) {
            // Any failure here, such as a cursor that has not loaded yet, is logged instead of
            // thrown.
            Log.e(TAG, "Error updating visible rows", e);
        }
    }

    // clear all selected items
    public void clearSelection() {
        selectedIds.clear();
        refreshCheckBoxes();

        // Finishing the mode calls onDestroyActionMode, which clears the selection again and sets
        // the stored mode to null.
        if (app.getActionMode() != null) {
            app.getActionMode().finish();
        }
    }

    // select every item in the result set
    public void selectAll() {

        if (cursor != null) {
            // Walks every row of the cursor and skips ids already selected, so no id is listed
            // twice; the cursor is left after its last row.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Integer songId = cursor.getInt(cursor.getColumnIndex(getIdColumn()));
                if (!selectedIds.contains(songId)) {
                    selectedIds.add(songId);
                }
                cursor.moveToNext();
            }
            updateSelectionUi();
            refreshCheckBoxes();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks for a garbage collection once the fragment has been destroyed.
        System.gc();
    }
}
