/*
 * Lists every artist in the external media store with their track count, and opens
 * LibrarySongActivity filtered to that artist's tracks when a row is tapped. onCreateView installs
 * the click listener, attaches an adapter with no cursor and starts loader 0. onLoadFinished hands
 * the sorted query result to the adapter and also keeps it in the cursor field, which the click
 * listener reads. Rows are filled by bindArtistRow instead of SimpleCursorAdapter's column
 * mapping.
 */
package com.RenleNor.MP3MusicDownloader.TinyMusic.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Artists;
import android.provider.MediaStore.Audio.Media;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.UIApplication;
import com.RenleNor.MP3MusicDownloader.TinyMusic.LibrarySongActivity;
import com.RenleNor.MP3MusicDownloader.TinyMusic.MainActivity;

public class ArtistFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	private ArtistAdapter adapter;
	private ListView listView;
	/**
	 * Set in onLoadFinished; until then it is null and taps on the list are ignored.
	 */
	private Cursor cursor;
	private UIApplication app;
	private MainActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.library_type_view, container, false);

		activity = (MainActivity) getActivity();
		app = (UIApplication) activity.getApplication();

		listView = (ListView) view.findViewById(android.R.id.list);

		setItemClickListener();

		initAdapter();

		return view;
	}

	private void initAdapter() {
		int layout = R.layout.library_type_row;

		// Empty from/to arrays leave all binding to bindArtistRow; the cursor is supplied later by
		// the loader.
		adapter = new ArtistAdapter(activity, layout, null,
				new String[] {}, new int[] {});

		listView.setAdapter(adapter);
		// Reuses an existing loader with id 0 if one is already registered, rather than querying
		// again.
		getLoaderManager().initLoader(0, null, this);
	}

	/**
	 * Sends the title, the selection string and the URI as string extras; the result returns to
	 * MainActivity under request code 9.
	 */
	private void startLibrarySongActivity(String mediaTitle, Uri mediaUri,
			String mediaFilter) {
		final Intent intent = new Intent(activity,
				LibrarySongActivity.class);
		intent.putExtra("mediaTitle", mediaTitle);
		intent.putExtra("mediaFilter", mediaFilter);
		intent.putExtra("mediaUri", mediaUri.toString());

		activity.startActivityForResult(intent, 9);
	}

	private void setItemClickListener() {
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (cursor != null) {
					// Moves the shared cursor to the tapped row, which lines up with list
					// positions because the adapter is backed by the same cursor.
					cursor.moveToPosition(position);
					final int artistId = cursor.getInt(cursor
							.getColumnIndex(MediaStore.Audio.Artists._ID));
					// Restricts the media table to this artist, e.g. artist id 5 becomes
					// "artist_id = 5".
					startLibrarySongActivity(
							cursor.getString(cursor
									.getColumnIndex(MediaStore.Audio.Artists.ARTIST)),
							Media.EXTERNAL_CONTENT_URI,
							Media.ARTIST_ID + " = " + artistId);
				}
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.library_main, menu);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Includes NUMBER_OF_ALBUMS, although only _ID, ARTIST and NUMBER_OF_TRACKS are read here;
		// results are ordered by artist name.
		return new CursorLoader(activity,
				Artists.EXTERNAL_CONTENT_URI, new String[] {
						Artists._ID, Artists.ARTIST,
						Artists.NUMBER_OF_ALBUMS, Artists.NUMBER_OF_TRACKS },
				null, null, Artists.ARTIST);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		this.cursor = cursor;
		// swapCursor leaves the old cursor open, since the loader owns and closes its cursors.
		adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Detaches the adapter from the cursor the loader is about to release.
		adapter.swapCursor(null);
	}

	class ArtistAdapter extends SimpleCursorAdapter {

		protected int layoutResId;

		public ArtistAdapter(Context context, int layoutResId, Cursor c,
				String[] from, int[] to) {
			super(context, layoutResId, c, from, to);
			this.layoutResId = layoutResId;
		}

		@Override
		public void bindView(View row, Context context, Cursor cursor) {
			bindArtistRow(cursor, row);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View row = inflater.inflate(layoutResId, parent, false);
			bindArtistRow(cursor, row);
			return row;
		}

		/**
		 * Fills the title and count views; the row layout must contain both R.id.title and
		 * R.id.count.
		 */
		protected void bindArtistRow(Cursor cursor, View row) {
			final String title = cursor.getString(cursor
					.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
			// Shows the track count, not the album count, in brackets, e.g. "(30)".
			final String count = "("
					+ cursor.getInt(cursor
							.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS))
					+ ")";

			TextView countTextView = (TextView) row.findViewById(R.id.count);

			((TextView) row.findViewById(R.id.title)).setText(title);

			countTextView.setText(count);
		}
	}

}
