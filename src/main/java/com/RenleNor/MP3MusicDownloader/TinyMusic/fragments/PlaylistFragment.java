/*
 * Lists the device's playlists, opening a playlist's songs on tap and letting the user delete or
 * play a playlist after selecting it with a long-press. Taps and long-presses read the row from
 * the cursor kept by onLoadFinished. A long-press stores the playlist id in selectedPlaylistId and
 * calls updateSubtitle, which starts a support action mode stored on the application and titles it
 * with the playlist name. The action-mode callback acts on that stored id through the
 * application's PlaybackQueue. Ending the action mode, whether from resetSelection or by the user,
 * clears both the selection and the application's reference to the mode.
 */
package com.RenleNor.MP3MusicDownloader.TinyMusic.fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Playlists;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.UIApplication;
import com.RenleNor.MP3MusicDownloader.TinyMusic.LibrarySongActivity;
import com.RenleNor.MP3MusicDownloader.TinyMusic.MainActivity;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.AppPreferences;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.PlaybackQueue;

public class PlaylistFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	private PlaylistAdapter adapter;
	private ListView listView;
	private Cursor cursor;
	/**
	 * Id of the long-pressed playlist, or null when nothing is selected; the action-mode menu
	 * items rely on it being non-null.
	 */
	private Long selectedPlaylistId = null;
	/**
	 * Taken from the application, so deletions and queue changes made here are shared with the
	 * rest of the player.
	 */
	private PlaybackQueue playbackQueue;
	/**
	 * Used here only to reset the current song index.
	 */
	private AppPreferences prefs;
	private UIApplication app;
	private MainActivity activity;
	private ContentResolver contentResolver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.library_type_view, container, false);

		activity = (MainActivity) getActivity();
		app = (UIApplication) activity.getApplication();
		contentResolver = activity.getContentResolver();
		playbackQueue = app.getPlaybackQueue();
		prefs = new AppPreferences(app);

		listView = (ListView) view.findViewById(android.R.id.list);

		setItemClickListeners();

		initAdapter();

		return view;
	}

	private void initAdapter() {
		int layout = R.layout.library_type_row;

		adapter = new PlaylistAdapter(activity, layout, null,
				new String[] {}, new int[] {});

		listView.setAdapter(adapter);
		getLoaderManager().initLoader(0, null, this);
	}

	private void setItemClickListeners() {
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The playlist only opens when the queue allows it, so a tap can be silently
				// ignored.
				if (cursor != null && playbackQueue.canOpenPlaylist()) {
					cursor.moveToPosition(position);
					final int playlistId = cursor.getInt(cursor
							.getColumnIndex(MediaStore.Audio.Playlists._ID));
					// The members URI already limits results to this playlist, so no filter string
					// is passed.
					startLibrarySongActivity(
							cursor.getString(cursor
									.getColumnIndex(MediaStore.Audio.Playlists.NAME)),
							Playlists.Members.getContentUri(
									"external", playlistId), null);
				}
			}
		});

		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (cursor != null) {
					cursor.moveToPosition(position);
					// Returns true below so the long-press is consumed and does not also fire the
					// normal click that would open the playlist.
					selectedPlaylistId = cursor
							.getLong(cursor
									.getColumnIndex(MediaStore.Audio.Playlists._ID));
					updateSubtitle();
				}
				return true;
			}
		});
	}

	private void startLibrarySongActivity(String mediaTitle, Uri mediaUri,
			String mediaFilter) {
		final Intent intent = new Intent(activity,
				LibrarySongActivity.class);
		intent.putExtra("mediaTitle", mediaTitle);
		intent.putExtra("mediaFilter", mediaFilter);
		intent.putExtra("mediaUri", mediaUri.toString());

		activity.startActivityForResult(intent, 9);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.library_main, menu);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(activity,
				Playlists.EXTERNAL_CONTENT_URI, new String[] {
						Playlists._ID, Playlists.NAME
				}, null, null, Playlists.NAME);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		this.cursor = cursor;
		adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}

	class PlaylistAdapter extends SimpleCursorAdapter {

		protected int layoutResId;

		public PlaylistAdapter(Context context, int layoutResId,
				Cursor cursor, String[] from, int[] to) {
			super(context, layoutResId, cursor, from, to);
			this.layoutResId = layoutResId;
		}

		@Override
		public void bindView(View row, Context context, Cursor cursor) {
			bindPlaylistRow(cursor, row);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View row = inflater.inflate(layoutResId, parent, false);
			bindPlaylistRow(cursor, row);
			return row;
		}

		protected void bindPlaylistRow(Cursor cursor, View row) {
			String name = cursor.getString(cursor
					.getColumnIndex(Playlists.NAME));
			((TextView) row.findViewById(R.id.title)).setText(name);
		}
	}

	private void restartLoader() {
		// getLoaderManager needs the fragment to be attached, so a reload requested after
		// detaching is skipped.
		if (isAdded()) {
			getLoaderManager().restartLoader(0, null, this);
		}
	}

	/**
	 * Finishing the mode triggers onDestroyActionMode, which also clears the application's
	 * action-mode reference.
	 */
	public void resetSelection() {
		selectedPlaylistId = null;
		if (app.getActionMode() != null) {
			app.getActionMode().finish();
		}
	}

	// Shows the selected playlist's name in the action mode, or ends it when nothing is selected
	public void updateSubtitle() {
		// The action mode is started only once and kept on the application; later selections just
		// retitle it.
		if (selectedPlaylistId != null) {
			if (app.getActionMode() == null) {
				app.setActionMode(activity
						.startSupportActionMode(actionModeCallback));
			}

			// Looks the name up again by id, so the title comes from the stored selection rather
			// than from the list cursor's position.
			Cursor cursor = activity.getContentResolver().query(
					Playlists.EXTERNAL_CONTENT_URI,
					new String[] {
						Playlists.NAME
					},
					Playlists._ID + " = " + selectedPlaylistId,
					null, null);
			cursor.moveToFirst();

			final String subtitle = cursor.getString(cursor
					.getColumnIndex(Playlists.NAME));

			cursor.close();
			app.getActionMode().setTitle(subtitle);
		} else {
			resetSelection();
		}
	}

	protected ActionMode.Callback actionModeCallback =
			new ActionMode.Callback() {
				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					mode.getMenuInflater().inflate(
							R.menu.playlist_context, menu);
					return true;
				}

				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					// Returning false tells the framework the menu was not changed.
					return false;
				}

				@Override
				public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
					switch (item.getItemId()) {
						case R.id.delete_playlist:
							// After deleting, clearing the id makes updateSubtitle take the
							// resetSelection path, which ends the action mode; restartLoader then
							// reloads the list without the deleted playlist.
							playbackQueue.deletePlaylist(selectedPlaylistId.longValue());
							selectedPlaylistId = null;
							updateSubtitle();
							restartLoader();
							break;
						case R.id.playlist_menu_play:
							if (playbackQueue.canPlayPlaylist()) {
								// Reads all member rows of the selected playlist; each row's
								// AUDIO_ID column identifies the track to queue.
								Cursor cursor = contentResolver.query(
										Playlists.Members.getContentUri("external", selectedPlaylistId.longValue()),
										null, null, null, null);

								// The current queue is emptied before the members are added, and
								// the song index is reset to 0 so playback starts at the
								// playlist's first track.
								playbackQueue.clearQueue(PlaybackQueue.CURRENT_QUEUE);
								playbackQueue.addFromCursor(PlaybackQueue.CURRENT_QUEUE, cursor, Playlists.Members.AUDIO_ID);
								selectedPlaylistId = null;
								prefs.setCurrentSongIndex(0);
								playbackQueue.notifyQueueChanged();
								activity.refreshPlayback();
								cursor.close();
							}
							break;
						default:
							break;
					}
					return false;
				}

				@Override
				public void onDestroyActionMode(ActionMode mode) {
					// Runs whenever the mode ends, including after resetSelection, so selection
					// state and the application's reference never outlive the mode.
					selectedPlaylistId = null;
					app.setActionMode(null);
				}
			};
}
