/*
 * Shows the files in the app's download folder as a grid and lets the user play, delete or open
 * each one in another player. onCreateView builds the grid and adapter and starts in the progress
 * state. refreshData runs on every onResume, on the retry button and after each delete; it starts
 * a LoadDownloadsTask that lists the folder off the main thread and then fills the adapter or
 * shows the empty message. setViewState switches among the progress, list and empty containers, so
 * onCreateView must find those views before any load finishes. The options menu adds an item that
 * opens the system downloads screen.
 */
package com.RenleNor.MP3MusicDownloader.MovieShowBox.ui;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.model.DownloadItem;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.util.AppLog;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.util.DownloadStorage;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.util.GridColumnCalculator;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.player.ProVideoPlayer;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.adapter.DownloadAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of files in the download folder; the list is reloaded on every onResume() call, so it reflects
 * deletions made from the item dialog.
 */
public class DownloadsFragment extends Fragment{

	/**
	 * Backing list for the adapter, made together with it; it stays null until the first
	 * onCreateView, which is how that method tells a fresh instance from a recreated view.
	 */
	protected ArrayList<DownloadItem> items;

	public GridView gridView;
	protected DownloadAdapter adapter;
	protected int pageIndex = 0;
	View listContainer, progressContainer, emptyContainer;
	TextView emptyText;
	Button retryButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.log("FrmFavority", "onCreateView");
        
		// Uses the same layout as FavoritesFragment, so both depend on the same ids for grid,
		// containers, empty text and retry button.
		final View v = inflater.inflate(R.layout.frm_category, container, false);

        gridView = (GridView) v.findViewById(R.id.myGrid);
        listContainer = v.findViewById(R.id.listContainer);
        progressContainer= v.findViewById(R.id.progressContainer);
        emptyContainer=v.findViewById(R.id.emptyContainer);
        emptyText=(TextView) v.findViewById(R.id.internalEmpty);
        retryButton=(Button) v.findViewById(R.id.bnt_tryagain);
        // Retry shows the progress state again before loading, so the spinner stays up until
        // showResults picks the list or the empty view.
        retryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setViewState(false, false);
				refreshData();
			}
		});
        
        Configuration config = getResources().getConfiguration();
        // set Grid
		gridView.setNumColumns(GridColumnCalculator.getDownloadColumns(config, getActivity()));
		gridView.setOnItemClickListener(itemClickListener);

		// The adapter and list are made once per instance; when only the view is recreated, the
		// old adapter and its items are attached to the new grid.
		if (items == null) {
			items = new ArrayList<DownloadItem>();
			adapter = new DownloadAdapter(getActivity(), items);
		}

		gridView.setBackgroundColor(0xff333333);
		// One spacing value sets both gaps and the side padding, with half of it above and below;
		// for example, spacing 8 gives gaps of 8, padding 8 left and right and 4 top and bottom.
		int padding = GridColumnCalculator.getSpacing(config, getActivity());
		gridView.setVerticalSpacing(padding);
		gridView.setHorizontalSpacing(padding);
		gridView.setPadding(padding, padding / 2, padding, padding / 2);
		gridView.setAdapter(adapter);
		// Without this call onCreateOptionsMenu is not invoked for this fragment.
		setHasOptionsMenu(true);
		
		// Starts in the progress state; onResume() then triggers the load that switches to list or empty.
		setViewState(false, false);
		return v;
	}

	/**
	 * Afterwards exactly one container is visible: progress when loadDone is false (isEmpty is
	 * then ignored), otherwise the empty view or the list according to isEmpty.
	 */
	public void setViewState(boolean loadDone, boolean isEmpty) {
		if (loadDone) {
			if (isEmpty) {
				emptyContainer.setVisibility(View.VISIBLE);
				listContainer.setVisibility(View.GONE);
			} else {
				listContainer.setVisibility(View.VISIBLE);
				emptyContainer.setVisibility(View.GONE);
			}
			progressContainer.setVisibility(View.GONE);
		} else {
			emptyContainer.setVisibility(View.GONE);
			progressContainer.setVisibility(View.VISIBLE);
			listContainer.setVisibility(View.GONE);
		}
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The item has no id; onOptionsItemSelected finds it by this exact title, so the two
		// strings must change together.
		MenuItem item = menu.add("Downloading");
		item.setIcon(R.drawable.download);
		MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        AppLog.log("FrmFavority", item.getTitle().toString());
        if (item.getTitle().toString().equals("Downloading")) {
            openDownloads();
        }
        return super.onOptionsItemSelected(item);
	}

	public void showEmptyMessage() {
		emptyText.setText("You have no item download !");
		setViewState(true, true);
	}

	public void openDownloads() {
		Intent intent = new Intent();
		// Opens the system Download Manager list through an implicit intent; startActivity throws
		// ActivityNotFoundException if no app handles this action.
		intent.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
		startActivity(intent);
	}
	
    public void onLoadDone(){
        AppLog.log("FrmFavority", "loadDone");
        setViewState(true, false);
    }

	public void refreshData() {
        AppLog.log("FrmFavority", "threadRefreshData");
        // Each call starts a new task, and tasks do not cancel one another; each task's result
        // replaces the adapter contents when it finishes.
        new LoadDownloadsTask().execute();
	}



	/**
	 * loadDownloads runs on a background thread; showResults then runs on the main thread with its
	 * result.
	 */
	class LoadDownloadsTask extends AsyncTask<String, Void, ArrayList<DownloadItem>> {

		@Override
		protected ArrayList<DownloadItem> doInBackground(String... params) {
			return loadDownloads(params);
		}

		@Override
		protected void onPostExecute(ArrayList<DownloadItem> items) {
			showResults(items);
		}

		protected ArrayList<DownloadItem> loadDownloads(String... params) {
			// A null result covers three cases: storage not ready, no folder, or an exception
			// while listing. Like an empty folder, it ends in the empty message.
			boolean storageReady = DownloadStorage.isStorageReady();
			if (storageReady) {
				File f = null;
				try {
					f = DownloadStorage.getDownloadFolder(getActivity());
					if (f != null) {
						AppLog.log("FrmFavority", "file.getPath()=" + f.getPath());
						return DownloadStorage.listDownloads(f.getPath());
					} else {
						return null;
					}
				} catch (Exception e) {

				}
			}
			return null;
		}

		protected void showResults(final ArrayList<DownloadItem> items) {
			// Null and an empty list both lead to the empty message. Otherwise the adapter's
			// contents are replaced, not appended, so a reload after a delete drops the removed
			// file.
			if (items != null && items.size() > 0) {
				adapter.clearItems();
				adapter.addItems(items);
                onLoadDone();
			} else {
				showEmptyMessage();
			}
			super.onPostExecute(items);
		}
	};

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	Log.v("Grid3", "onConfigurationChanged=");
    	
		// On rotation only the column count is recomputed; spacing and padding keep the values set
		// in onCreateView.
		gridView.setNumColumns(GridColumnCalculator.getDownloadColumns(newConfig, getActivity()));
    	
    	super.onConfigurationChanged(newConfig);
    }
    
	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A click on an item with a null or empty path does nothing; otherwise a dialog titled
			// with the item offers play, a custom player and, where supported, delete.
			DownloadItem item = (DownloadItem) adapter.getItem(position);
			final Context context = getActivity();
			if (!TextUtils.isEmpty(item.path)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(item.title);
				builder.setPositiveButton(context.getString(R.string.play), new PlayVideoListener(context, item));
				// Delete is offered only on Gingerbread (API 9) or newer; older devices get a
				// dialog with just the play and custom buttons.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
					builder.setNegativeButton(context.getString(R.string.delete), new DeleteDownloadListener(context, item));
				}
				builder.setNeutralButton(context.getString(R.string.custom), new ChooseVideoPlayerListener(item, context));
				AlertDialog alert = builder.create();
				// Tapping outside the dialog dismisses it without any action.
				alert.setCanceledOnTouchOutside(true);
				alert.show();
			}
		}

		class PlayVideoListener implements DialogInterface.OnClickListener {
			private final Context context;
			private final DownloadItem item;

			PlayVideoListener(Context context, DownloadItem item) {
				this.context = context;
				this.item = item;
			}

			public void onClick(DialogInterface dialog, int which) {
				// Plays in the app's own player, passing the file path as the DOWNLOAD_LINK extra.
				Intent medialIntent = new Intent(context, ProVideoPlayer.class);
				medialIntent.putExtra("DOWNLOAD_LINK", item.path);
				context.startActivity(medialIntent);
			}
		}

		class DeleteDownloadListener implements DialogInterface.OnClickListener {
			private final Context context;
			private final DownloadItem item;

			DeleteDownloadListener(Context context, DownloadItem item) {
				this.context = context;
				this.item = item;
			}

			public void onClick(DialogInterface dialog, int which) {
				// refreshData does not switch to the progress state, so the grid keeps showing the
				// deleted item until the reload's result replaces the contents.
				DownloadStorage.delete(context, item.path);

				refreshData();
			}
		}

		class ChooseVideoPlayerListener implements DialogInterface.OnClickListener {
			private final DownloadItem item;
			private final Context context;

			ChooseVideoPlayerListener(DownloadItem item, Context context) {
				this.item = item;
				this.context = context;
			}

			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.path));
				intent.putExtra("title", item.title);
				intent.setDataAndType(Uri.parse(item.path), "video/*");
				context.startActivity(Intent.createChooser(intent, "Choose Player ..."));
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume picks up files added or removed while the fragment was not
		// visible.
		refreshData();
	}
}
