/*
 * Shows the download queue as a cursor-backed list that can be reordered by dragging, with each
 * row's progress read from the download service's active downloads. Taps, long-presses and row
 * checkboxes toggle queue row ids in selectedIds, and each toggle calls updateActionMode, which
 * opens a contextual action mode while anything is selected and finishes it once the selection is
 * empty. The fragment binds to SongDownloadService when attached. When the connection arrives it
 * installs a listener whose callbacks call refreshViews, which requeries the cursor so rows rebind
 * with current progress. Delete and retry act on the selected ids and then clear them.
 */
package com.RenleNor.MP3MusicDownloader.TinyMusic.fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.UIApplication;
import com.RenleNor.MP3MusicDownloader.TinyMusic.MainActivity;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.DownloadItem;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.DownloadItemState;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.PlaybackQueue;
import com.RenleNor.MP3MusicDownloader.TinyMusic.service.SongDownloadService;
import com.RenleNor.MP3MusicDownloader.TinyMusic.widget.DDListView;

import java.util.ArrayList;
import java.util.List;

public class DownloadFragment extends Fragment {
	
	/**
	 * Log tag, used when unbinding the service fails.
	 */
	private static final String TAG = DownloadFragment.class.getName();

	// adapter items
	private DDListView listView;
	private View emptyView;
	private Button emptySearchButton;
	private ProgressBar loadingBar;
	private DownloadAdapter adapter;
	/**
	 * Download queue rows, replaced by loadCursor and requeried by refreshViews; listeners move it
	 * to a list position to read that row's _id.
	 */
	private Cursor cursor;
	
	// other
	private UIApplication app;
	private MainActivity activity;
	private PlaybackQueue songStore;
	/**
	 * Null until the service connects and again after it disconnects; while it is null, bindRow
	 * skips the active-download lookup, so rows show only their duration.
	 */
	private SongDownloadService downloadService;
	
	// state properties
	private boolean bound = false;
	/**
	 * Holds queue row _id values, not list positions, so a selection survives reordering and
	 * requery; selectAll adds no duplicates.
	 */
	private List<Integer> selectedIds = new ArrayList<Integer>();
	
	// Interface for drag-drop - tells us when a row is dropped
	private DDListView.DropListener dropListener = new DDListView.DropListener() {
		// List positions are turned into queue _id values first, because moveSong works on ids:
		// dragging row 0 onto row 2 moves the song whose id sits at position 0 to the place of the
		// id at position 2. refreshViews then requeries so the new order shows.
		public void onDrop(int from, int to) {
			int fromId, toId;
			
			cursor.moveToPosition(from);
			fromId = cursor.getInt(cursor.getColumnIndex("_id"));
			cursor.moveToPosition(to);
			toId = cursor.getInt(cursor.getColumnIndex("_id"));
			
			songStore.moveSong(PlaybackQueue.DOWNLOAD_QUEUE, fromId, toId);
			refreshViews();
		}
	};

	// for selection mode
	private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

		// Called when the action mode is created; startSupportActionMode() was called
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.download_context, menu);
			return true;
		}

		// Called each time the action mode is shown. Always called after onCreateActionMode, but
		// may be called multiple times if the mode is invalidated.
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false; // Return false if nothing is done
		}

		// Called when the user selects a contextual menu item
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			boolean handled = true;
			
			switch (item.getItemId()) {
			case R.id.delete:
				// Removes the rows from the store first, then tells the service, if bound, which
				// ids are gone.
				songStore.removeSongs(PlaybackQueue.DOWNLOAD_QUEUE, selectedIds);
				if (downloadService != null) {
					downloadService.onSongsRemoved(selectedIds);
				}
				
				// The selection is cleared before updateActionMode, so the now empty selection
				// finishes the action mode.
				selectedIds.clear();
				refreshViews();
				updateActionMode();
				break;
			case R.id.option_retry_downloads:
				retryDownloads();
				break;
			default:
				handled = false;
				break;
			}
			return handled;
		}

		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// manually unselect any items that are selected
			selectedIds.clear();
			// Rebinds the rows so every checkbox shows unchecked, then clears the shared action
			// mode so the next selection starts a new one.
			refreshViews();
			app.setActionMode(null);
		}
	};
	
	/**
	 * While the service is bound, drops each selected id's entry from the service's shared
	 * activeDownloads, then starts the service, which also binds it if needed. Finally it clears
	 * the selection, refreshes the list and finishes the action mode.
	 */
	private void retryDownloads() {
		if (downloadService != null && SongDownloadService.activeDownloads != null) {
			for (Integer i : selectedIds) {
				// clear out any download tasks
				if (SongDownloadService.activeDownloads.indexOfKey(i) > -1) {
					SongDownloadService.activeDownloads.remove(i);
				}
			}
		}
		
		// start or restart the service
		startDownloadService();
		
		// refresh and clean up
		selectedIds.clear();
		refreshViews();
		updateActionMode();
	}
	
	private ServiceConnection serviceConnection = new ServiceConnection() {
    	public void onServiceConnected(ComponentName className, IBinder binder) {
    		// The binder is cast to SongDownloadService.SongBinder to reach the running service.
    		downloadService = (((SongDownloadService.SongBinder) binder).getService());
    		downloadService.setListener(new SongDownloadService.DownloadListener() {
				public void onQueueEmpty() {
					// With nothing left to download, the service is unbound and stopped; the
					// refresh then shows the final row states.
					stopDownloadService();
					refreshViews();
				}

				public void onDownloadStarted(DownloadItem item) {
					refreshViews();
				}

				public void onDownloadRemoved(Integer value) {
					refreshViews();
				}

				public void onDownloadProgress(DownloadItem item) {
					refreshViews();
				}

				public void onDownloadCanceled(DownloadItem item) {
					refreshViews();
				}

				public void onDownloadError(DownloadItem item) {
					refreshViews();
				}
    		});
    		
    		// Started only after the listener is set, so the first download's events already
    		// refresh this list.
    		downloadService.startNextDownload();
    	}
    	
        // Detaches the listener before dropping the reference, so the service holds no callback
        // into this fragment.
        public void onServiceDisconnected(ComponentName className) {
        	if (downloadService != null) {
        		downloadService.setListener(null);
        		downloadService = null;
        	}
        }
    };
    
    private void setupListeners() {
    	// Drops are forwarded to dropListener, which maps positions to ids.
    	listView.setDropListener(new DDListView.DropListener() {
			public void onDrop(int from, int to) {
				dropListener.onDrop(from, to);
			}
    	});
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's _id is read at the clicked position; the selection is keyed by id, not
				// by position.
				cursor.moveToPosition(position);
				Integer songId = cursor.getInt(cursor.getColumnIndex("_id"));
				
				if (songId != null) {
					if (selectedIds.contains(songId)) {
						// songId is an Integer, so this calls remove(Object) and removes the
						// value, not the element at that index.
						selectedIds.remove(songId);
					} else {
						selectedIds.add(songId);
					}
					
					updateActionMode();
					refreshViews();
				}
			}
		});
    	listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				CheckBox check;
				
				cursor.moveToPosition(position);
				Integer songId = cursor.getInt(cursor.getColumnIndex("_id"));
				
				if (songId != null) {
					// A long-press sets the checkbox directly and only updates the action mode,
					// without requerying. Returning true consumes the press, so the click listener
					// does not toggle the row a second time.
					check = (CheckBox) view.findViewById(R.id.song_checkbox);

					if (selectedIds.contains(songId)) {
						check.setChecked(false);
						selectedIds.remove(songId);
					} else {
						check.setChecked(true);
						selectedIds.add(songId);
					}
					updateActionMode();
				}
				return true;
			}
		});


    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view;
    	
		// Fields are filled before setupListeners and loadCursor, which need listView, app and
		// activity. refreshViews runs after the cursor exists, so the empty view is correct from
		// the start.
		view = inflater.inflate(R.layout.download_view, container, false);
		activity = (MainActivity) getActivity();
		app = (UIApplication) activity.getApplicationContext();
		
		songStore = app.getPlaybackQueue();
		
		loadingBar = (ProgressBar) view.findViewById(R.id.loader);
		
		emptyView = view.findViewById(R.id.empty);
		emptySearchButton = (Button) view.findViewById(R.id.empty_search_button);
		
		listView = (DDListView) view.findViewById(android.R.id.list);
		// Multiple-choice mode lets several rows be checked at once.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		emptySearchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				activity.expandSearch();				
			}
		});
		
		setupListeners();
		loadCursor();
		
		setHasOptionsMenu(true);
		refreshViews();
		
		return view;
    }

    /**
     * Adds every row id not yet selected, without clearing first, so ids already selected stay
     * selected once.
     */
    public void selectAll() {
    	// Does nothing when no cursor is loaded yet. The cursor is left past the last row, but the
    	// row listeners always move to a position before reading.
    	if (cursor != null) {
    		cursor.moveToFirst();
    		
    		while(!cursor.isAfterLast()) {
    			if (!selectedIds.contains(cursor.getInt(cursor.getColumnIndex("_id"))))
    				selectedIds.add(cursor.getInt(cursor.getColumnIndex("_id")));
    			cursor.moveToNext();
    		}
    		refreshViews();
    		updateActionMode();
    	}
    }
    
    @Override
    public void onAttach(Activity activity) {
    	// activity is set here, before onCreateView, because bindDownloadService needs it to bind.
    	this.activity = (MainActivity) activity;
    	bindDownloadService();
    	
    	super.onAttach(activity);
    }
    
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.download_main, menu);
		updateActionMode();
	}
	
	public void loadCursor() {
		// The cursor is managed by the activity, so it is requeried and closed together with the
		// activity lifecycle; the one from an earlier view is released first.
		if (cursor != null) {
			activity.stopManagingCursor(cursor);
			cursor.close();
		}
		cursor = app.getPlaybackQueue().getQueueCursor(PlaybackQueue.DOWNLOAD_QUEUE);
		activity.startManagingCursor(cursor);
		
		// The from and to arrays are empty because bindRow fills every view in the row itself.
		adapter = new DownloadAdapter(activity, 
				R.layout.download_row, 
				cursor, 
				new String[] {}, 
				new int[] {});
			

		listView.setAdapter(adapter);	
	}
    
    class DownloadAdapter extends SimpleCursorAdapter {
    	
    	/**
    	 * Captures the row id at bind time, so a checkbox tap toggles that id in the same way a
    	 * row click does.
    	 */
    	class SongCheckListener implements View.OnClickListener {
    		
    		final Integer songId;
    		
    		SongCheckListener(Integer songId) {
    			this.songId = songId;
    		}
    		
			public void onClick(View view) {
				if (selectedIds.contains(songId)) {
					selectedIds.remove(songId);
				} else {
					selectedIds.add(songId);
			}
			updateActionMode();
			refreshViews();
			}
		}

		LayoutInflater inflater;
		protected int layoutRes;
		
		public DownloadAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
			super(context, layout, c, from, to);
			layoutRes = layout;
			inflater = LayoutInflater.from(context);
		}

		/**
		 * The title is numbered from 1 by cursor position: row 0 titled "Intro" reads "1 - Intro".
		 * A row whose id has an entry in the service's active downloads shows progress; any other
		 * row shows its length.
		 */
		protected void bindRow(Cursor cursor, View view) {
			
			String name = (cursor.getPosition() + 1) + " - " + cursor.getString(cursor.getColumnIndex("title"));
			Integer songId = cursor.getInt(cursor.getColumnIndex("_id"));
			String length = cursor.getString(cursor.getColumnIndex("length"));
			
			TextView title = (TextView) view.findViewById(R.id.song_title);
			CheckBox check = (CheckBox) view.findViewById(R.id.song_checkbox);
			TextView progressMessage = (TextView) view.findViewById(R.id.progress_message);
			TextView progressPercent = (TextView) view.findViewById(R.id.progress_percent);
			ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
			TextView duration = (TextView) view.findViewById(R.id.song_duration);
			DownloadItem download = null;
			
			if (downloadService != null) {
				download = SongDownloadService.activeDownloads.get(songId);
			}
			
			if (download != null) {
				duration.setVisibility(View.GONE);
				progressMessage.setText(download.getMessage());
				progressPercent.setText(download.getProgress() + "%");
				progressBar.setProgress(download.getProgress());
				// While a download is running it shows the percentage and the bar; any other state
				// shows the message text in its place.
				progressMessage.setVisibility(download.getState() == DownloadItemState.DOWNLOADING ? View.GONE : View.VISIBLE);
				progressPercent.setVisibility(download.getState() == DownloadItemState.DOWNLOADING ? View.VISIBLE : View.GONE);
				progressBar.setVisibility(download.getState() == DownloadItemState.DOWNLOADING ? View.VISIBLE : View.GONE);
				
				// PROCESSING and DOWNLOADING messages are white; every other state shows its
				// message in red.
				switch (download.getState()) {
				case PROCESSING:
				case DOWNLOADING:
					progressMessage.setTextColor(getResources().getColor(android.R.color.white));
					break;
				default:
					progressMessage.setTextColor(Color.RED);
					break;
				}
			} else {
				duration.setVisibility(View.VISIBLE);
				progressMessage.setVisibility(View.GONE);
				progressPercent.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
			}
			title.setText(name);
			duration.setText(length);
			check.setChecked(selectedIds.contains(songId));
			check.setOnClickListener(new SongCheckListener(songId));
		}
		
		public void bindView(View view, Context context, Cursor cursor) {
			bindRow(cursor, view);
		}

		/**
		 * The new row is bound right away with the adapter's current cursor.
		 */
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final Cursor theCursor;
			View view;
			
			theCursor = getCursor();
			view = inflater.inflate(R.layout.download_row, parent, false);
			bindRow(theCursor, view);
			
			return view;
		}
    	
    }
    
    /**
     * Starting the service before binding keeps it running after this fragment unbinds, until
     * stopDownloadService stops it. Binding is skipped if it is already bound.
     */
    public void startDownloadService() {
    	activity.startService(new Intent(activity, SongDownloadService.class));
    	bindDownloadService();
    }
    
    public void stopDownloadService() {
    	// Does nothing before an activity is attached.
    	if (activity != null) {
    		unbindDownloadService();
    		activity.stopService(new Intent(activity, SongDownloadService.class));
    	}
    }
    
    public void bindDownloadService() {
    	if (!bound) {
    		// The flag is set before bindService, so repeated calls bind only once.
    		// BIND_WAIVE_PRIORITY keeps this binding from raising the service's process priority.
    		bound = true;
    		activity.bindService(new Intent(activity, SongDownloadService.class), serviceConnection, Context.BIND_WAIVE_PRIORITY);
    	}
    }
    
    public void unbindDownloadService() {
    	if (bound) {
    		if (serviceConnection != null) {
    			try {
    				// A failure to unbind is logged, and the flag is still reset so a later bind
    				// can proceed.
    				activity.unbindService(serviceConnection);
    			} catch (Exception e) {
    				Log.e(TAG, "Error unbinding connection", e);
    			}
    		}
    		bound = false;
    	}
    }
    
	public void refreshViews() {
		boolean empty = true;
		
		// A null or closed cursor counts as empty and shows the empty view.
		if (cursor != null && !cursor.isClosed()) {
			// Emptiness is read after the requery, so it reflects the refreshed query rather than
			// the previous one.
			cursor.requery();
			empty = cursor.getCount() < 1;
		}
		listView.setVisibility(empty ? View.GONE : View.VISIBLE);
		emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
	}
	
	public void updateActionMode() {
		// Clears the up arrow on the support action bar on every call.
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		
		// The action mode is only shown while this fragment is the current one; an existing mode
		// is reused rather than started again.
		if (selectedIds.size() > 0 && activity.getCurrentFragment() == activity.getDownloadsFragment()) {
			if (app.getActionMode() == null) {
				app.setActionMode(activity.startSupportActionMode(actionModeCallback));
			}
			// Updates the title with the selected count on every change.
			app.getActionMode().setTitle(activity.getResources().getString(R.string.selected, selectedIds.size()));
		} else if (app.getActionMode() != null) {
			// Finishing calls onDestroyActionMode, which clears the selection and the shared mode
			// reference.
			app.getActionMode().finish();
		}
	}
	
	// lifecycle callback: updates the action mode and unbinds from the download service
	@Override
	public void onDetach() {
		// Updates the action mode while activity is still set, then releases the service binding.
		updateActionMode();
		unbindDownloadService();
		super.onDetach();
	}
}
