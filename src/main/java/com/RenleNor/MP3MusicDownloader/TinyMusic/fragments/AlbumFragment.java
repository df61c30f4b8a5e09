/*
 * Shows every album in the device's external media store as a list row with its title, song count
 * and album art, and opens LibrarySongActivity limited to that album's tracks when a row is
 * tapped. onCreateView sets up the image loader and the click listener, then builds an adapter
 * with no cursor and starts loader 0. The loader's query result reaches both the adapter and the
 * cursor field in onLoadFinished. The click listener reads the tapped row from that same cursor,
 * so taps do nothing until the first load has finished.
 */
package com.RenleNor.MP3MusicDownloader.TinyMusic.fragments;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Albums;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.UIApplication;
import com.RenleNor.MP3MusicDownloader.TinyMusic.LibrarySongActivity;
import com.RenleNor.MP3MusicDownloader.TinyMusic.MainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class AlbumFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Shared singleton; bindAlbumRow uses it to fetch each row's art asynchronously.
	 */
	private ImageLoader imageLoader;
	private AlbumAdapter adapter;
	private ListView listView;
	/**
	 * Latest loader result, kept so the click listener can read the tapped row; it stays null
	 * until onLoadFinished first runs.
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

		this.imageLoader = ImageLoader.getInstance();
		// Configured from the application before initAdapter runs, because rows bound by the
		// adapter call displayImage on this loader.
		imageLoader.init(app.getImageLoaderConfig());

		setItemClickListener();

		initAdapter();

		return view;
	}

	private void initAdapter() {
		int layout = R.layout.library_album_row;
		// Empty from/to arrays mean SimpleCursorAdapter maps no columns itself, so every field is
		// filled by bindAlbumRow; the cursor arrives later through swapCursor.
		adapter = new AlbumAdapter(activity, layout, null,
				new String[] {}, new int[] {});

		listView.setAdapter(adapter);
		// Loader id 0 is the only one this fragment uses; if a loader with that id already exists,
		// LoaderManager reuses it instead of querying again.
		getLoaderManager().initLoader(0, null, this);
	}

	/**
	 * Passes the title, the SQL selection and the content URI as string extras; starting through
	 * the activity sends the result to MainActivity with request code 9.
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
					// List positions match cursor rows one to one because the adapter is backed by
					// this same cursor, so the cursor must be moved before its columns are read.
					cursor.moveToPosition(position);
					final int albumId = cursor.getInt(cursor
							.getColumnIndex(MediaStore.Audio.Albums._ID));
					// The filter is a selection on the media table, e.g. album id 42 gives
					// "album_id = 42".
					startLibrarySongActivity(
							cursor.getString(cursor
									.getColumnIndex(MediaStore.Audio.Albums.ALBUM)),
							Media.EXTERNAL_CONTENT_URI,
							Media.ALBUM_ID + " = " + albumId);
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
		// Projects exactly the columns that bindAlbumRow and the click listener read, with no
		// selection so all albums are returned, sorted by album name.
		return new CursorLoader(activity,
				Albums.EXTERNAL_CONTENT_URI, new String[] { Albums._ID,
						Albums.ALBUM, Albums.ARTIST, Albums.NUMBER_OF_SONGS },
				null, null, Albums.ALBUM);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		this.cursor = cursor;
		// swapCursor does not close the previous cursor; closing it is left to the loader that
		// owns it.
		adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}

	class AlbumAdapter extends SimpleCursorAdapter {

		/**
		 * Kept because newView inflates the row layout itself rather than relying on the
		 * superclass.
		 */
		protected int layoutResId;

		public AlbumAdapter(Context context, int layoutResId, Cursor c,
				String[] from, int[] to) {
			super(context, layoutResId, c, from, to);
			this.layoutResId = layoutResId;
		}

		@Override
		public void bindView(View row, Context context, Cursor cursor) {
			// Recycled rows and newly inflated rows are both filled by bindAlbumRow.
			bindAlbumRow(cursor, row);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View row = inflater.inflate(layoutResId, parent, false);
			bindAlbumRow(cursor, row);
			return row;
		}

		protected void bindAlbumRow(Cursor cursor, View row) {
			final String title = cursor.getString(cursor
					.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
			// The song count is wrapped in brackets, e.g. 12 songs shows as "(12)".
			final String count = "("
					+ cursor.getInt(cursor
							.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS))
					+ ")";
			// The album's _ID is also the key of its artwork: it becomes the last path segment of
			// the albumart URI.
			final Integer albumArtId = cursor.getInt(cursor
					.getColumnIndex(MediaStore.Audio.Albums._ID));

			TextView countTextView = (TextView) row.findViewById(R.id.count);
			ImageView artImageView = (ImageView) row.findViewById(R.id.art);
			ProgressBar spinner = (ProgressBar) row
					.findViewById(R.id.spinner);

			final Uri artworkUri = Uri
					.parse("content://media/external/audio/albumart");
			final Uri albumArtUri = ContentUris.withAppendedId(
					artworkUri, albumArtId);

			((TextView) row.findViewById(R.id.title)).setText(title);

			countTextView.setText(count);

			// Loading is asynchronous; the listener holds this row's spinner and shows or hides it
			// as the image request progresses.
			imageLoader.displayImage(albumArtUri.toString(),
					artImageView, new ProgressListener(spinner));
		}

		// Shows the spinner while the album art loads
		class ProgressListener extends SimpleImageLoadingListener {

			final ProgressBar progressBar;

			ProgressListener(ProgressBar progressBarView) {
				this.progressBar = progressBarView;
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				// A failed load hides the spinner as well, so a row without art does not keep
				// showing progress.
				progressBar.setVisibility(View.GONE);

			}
		}
	}
}
