/*
 * Shows the playback queue as a drag-reorderable list read from a PlaybackQueue cursor, with
 * transport controls that drive MusicPlaybackService. Attaching starts and binds the service and
 * launches a background thread that posts seek-bar and time updates to the UI handler about every
 * 200 ms; detaching unbinds the service and stops that thread. Checked rows are kept as queue _id
 * values in selectedIds, which list long-clicks, row checkbox handles, selectAll and the
 * contextual action mode all share; delete and download act on those ids. After each queue change,
 * updateEmptyState requeries the cursor and switches between the list and the empty view.
 */
package com.RenleNor.MP3MusicDownloader.TinyMusic.fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.UIApplication;
import com.RenleNor.MP3MusicDownloader.TinyMusic.MainActivity;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.AppPreferences;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.PlaybackQueue;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.PlayerState;
import com.RenleNor.MP3MusicDownloader.TinyMusic.musicservices.Song;
import com.RenleNor.MP3MusicDownloader.TinyMusic.service.MusicPlaybackService;
import com.RenleNor.MP3MusicDownloader.TinyMusic.util.text.TimeFormatter;
import com.RenleNor.MP3MusicDownloader.TinyMusic.widget.DDListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class QueueFragment extends Fragment {
	private static final String logTag = QueueFragment.class.getName();
	private UIApplication app = null;
	/**
	 * Holds the _id values of checked queue rows, not list positions, so a selection survives
	 * reordering and requeries.
	 */
	private List<Integer> selectedIds = new ArrayList<Integer>();
	private PlaybackQueue dataStore = null;
	private QueueAdapter adapter = null;
	/**
	 * Written on the UI thread and read by the progress thread; volatile makes a stop request
	 * visible to the loop.
	 */
	private volatile boolean running = false;
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * ProgressUpdater posts run there.
	 */
	private Handler handler = new Handler();
	/**
	 * Shared by the drop, click, select, download and checkmark code, which all move its position,
	 * so every reader must position it before reading.
	 */
	private Cursor cursor = null;
	private AppPreferences playerSettings = null;
	private ImageLoader imageLoader = null;
	
	// views
	private ProgressBar loaderProgress = null;
	private DDListView listView = null;
	private View emptyView = null;
	private Button playButton = null, pauseButton = null, previousButton = null, nextButton = null, shuffleButton = null, repeatButton = null, emptyLibraryButton = null;
	private SeekBar seekBar = null;
	private TextView durationText = null, progressText = null, statusMessage = null;
	
	// reference to services
	private MainActivity activity = null;
	private MusicPlaybackService playbackService = null;
	private Thread updateThread;
	/**
	 * bound keeps unbindService to one call per bind; playWhenBound carries a play request made
	 * before the service connected.
	 */
	private boolean bound = false, playWhenBound = false;

	private DDListView.DropListener dropListener = new DDListView.DropListener() {
		// Converts the two list positions into row ids, then moves the song by id. For example,
		// dragging row 4 to row 1 reads _id at position 4, then _id at position 1.
		public void onDrop(int from, int to) {
			cursor.moveToPosition(from);
			int songId = cursor.getInt(cursor.getColumnIndex("_id"));
			cursor.moveToPosition(to);
			dataStore.moveSong(PlaybackQueue.QUEUE, songId, cursor.getInt(cursor.getColumnIndex("_id")));

			// Requeries the cursor so the list redraws in the new order.
			updateEmptyState();
		}
	};

	// main action mode (contextual title bar)
	private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
		public void onDestroyActionMode(ActionMode actionMode) {
			// Finishing the mode, whether by the user or by updateActionMode, drops the whole
			// selection. Clearing app's reference lets the next selection start a fresh mode.
			selectedIds.clear();
			updateCheckmarks();
			app.setActionMode(null);
		}

		public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
			actionMode.getMenuInflater().inflate(R.menu.queue_context, menu);
			return true;
		}

		public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
			boolean handled = false;

			// Only the delete item sets handled to true.
			switch (menuItem.getItemId()) {
			case R.id.delete:
				deleteSelected();
				handled = true;
				break;
			case R.id.song_download:
				downloadSelected();
			}

			return handled;
		}

		public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
			// False tells the framework the menu was not changed.
			return false;
		}
	};

	/**
	 * Removes all checked songs from the underlying data store.
	 */
	private void deleteSelected() {
		// Playback stops first when the current song is among the rows being removed.
		if(playbackService != null && app.getCurrentSong() != null && selectedIds.contains(app.getCurrentSong().getId()))
			playbackService.stopPlayback();
		
		// one remove call to update everything
		dataStore.removeSongs(PlaybackQueue.QUEUE, selectedIds);
		// With the selection now empty, updateActionMode finishes the contextual bar.
		selectedIds.clear();
		updateEmptyState();
		updateActionMode();
	}

	/**
	 * Adds all checked songs that are not local content to the download queue
	 * and starts the download service.
	 */
	private void downloadSelected() {
		if(cursor == null || cursor.isClosed())
			return;

		List<Song> songs = new ArrayList<Song>();
		cursor.moveToFirst();
		Song selectedSong = null;

		// Every row is walked because selectedIds holds only ids. dataStore.getSong builds a Song
		// from the row the cursor is on, and the cursor is left past the last row.
		while (!cursor.isAfterLast()) {
			selectedSong = dataStore.getSong(cursor);

			// add checked songs unless they point to local content
			if (selectedIds.contains(selectedSong.getId()) && selectedSong.getUri() != null && !selectedSong.getUri().startsWith("content://"))
				songs.add(selectedSong);
		
			cursor.moveToNext();
		}
		
		// Runs even when no selected song qualified, so the download service is started either
		// way.
		dataStore.addSongs(PlaybackQueue.DOWNLOADS, songs);
		activity.startDownloadService();
	}

	private void resetProgressViews() {
		durationText.setText(TimeFormatter.formatTime(0L));
		progressText.setText(TimeFormatter.formatTime(0L));
		seekBar.setProgress(0);
		// Secondary progress at 100 shows a full buffer until the service reports a buffer
		// percent.
		seekBar.setSecondaryProgress(100);
	}

	/**
	 * Starts a thread that updates progress.
	 */
	private void startProgressThread() {
		// Stops any earlier thread first so only one loop posts updates at a time.
		stopProgressThread();
		running = true;
		
		updateThread = new Thread(new Runnable() {
			public void run() {
				progressLoop();
			}
		});
		updateThread.start();
		
	}
	
	/**
	 * Safely stops thread.
	 */
	private void stopProgressThread() {
		// Cleared before the interrupt so that, once the interrupted sleep throws, the running
		// check ends the loop.
		running = false;
		
		if(updateThread != null) {
			// The field is nulled through a local copy so a later startProgressThread creates a
			// fresh thread.
			Thread t = updateThread;
			updateThread = null;
			t.interrupt();
		}
	}
	
	private void progressLoop() {	
		while (true) {
			try {
				// The percent is position over duration times 100. For example, 30000 ms of 120000
				// ms posts 25.0. A zero duration yields a NaN or infinite float rather than an
				// exception.
				if(playbackService != null)
					handler.post(new ProgressUpdater(((float)playbackService.getPosition() / (float)playbackService.getDuration()) * 100));
				
				// Interruption and any other exception in the body are swallowed; the check below
				// alone decides when the loop exits.
				Thread.sleep(200);
			} catch (Exception ie) {}
			
			if(!running)
				break;
		}
	}
	
	private void togglePlayPause() {
		// With no service yet, the play request is remembered and replayed from
		// onServiceConnected. A paused player resumes; any other state calls playSong with null.
		if (playbackService == null) {
			playWhenBound = true;
			bindPlaybackService();
		} else if (playbackService.getState() == PlayerState.PAUSED) {
			playbackService.resumePlayback();
		} else {
			playbackService.playSong(null);
		}
	}
	
	private void setupButtonListeners() {
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { togglePlayPause(); }
		});
		
		pauseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { playbackService.pausePlayback(); }
		});
		
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { playbackService.playNext(); }
		});
		
		previousButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { playbackService.playPrevious(); }
		});
		
		shuffleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playerSettings.setShuffle(!playerSettings.getShuffle());
				updateControls();
			}
		});
		
		repeatButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cycles the repeat mode 0, 1, 2 and back to 0; for example, (2 + 1) % 3 = 0.
				// updateControls maps each value to a drawable.
				playerSettings.setRepeatMode((playerSettings.getRepeatMode() + 1) % 3);
				updateControls();
			}
		});
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }
			public void onStartTrackingTouch(SeekBar seekBar) { }
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks only when the thumb is released, passing progress on the same percent
				// scale that ProgressUpdater writes.
				playbackService.seekToPercent(seekBar.getProgress());
			}
		});
		
		emptyLibraryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { activity.showLibraryTab(); }
		});
		
		// Run once here so shuffle and repeat show the saved preferences before the service
		// connects.
		updateControls();
	}
	
	/**
	 * Refreshes the status text, the play/pause toggle and the shuffle and repeat buttons from the
	 * service state and the preferences.
	 */
	private void updateControls() {
        // toggle play/pause
        String statusText = "";
        boolean hideToggle = false;
        
        // hideToggle means the pause button is shown. PLAYING, BUFFERING and LOADING show pause.
        // FAILED, PAUSED, any other state, or no service show play; FAILED also shows a status
        // message.
        if(playbackService != null) {
        	switch(playbackService.getState()) {
        	case FAILED:
        		statusText = activity.getResources().getString(R.string.failed_playing);
        		break;
        	case BUFFERING:
        		hideToggle = true;
        		statusText = activity.getResources().getString(R.string.buffering);
        		break;
        	case LOADING:
        		hideToggle = true;
        		statusText = activity.getResources().getString(R.string.loading);
        		break;
        	case PLAYING:
        		hideToggle = true;
        		break;
        	}
        }
       
    	statusMessage.setText(statusText);
        // An empty status string hides the message view entirely.
        statusMessage.setVisibility(statusText.length() > 0 ? View.VISIBLE : View.GONE);

        // show/hide play/pause
        playButton.setVisibility(hideToggle ? View.INVISIBLE : View.VISIBLE);
        pauseButton.setVisibility(hideToggle ? View.VISIBLE : View.INVISIBLE);
        
        // toggle shuffle
        shuffleButton.setSelected(playerSettings.getShuffle());
        
        // toggle repeat
        switch(playerSettings.getRepeatMode()) {
        // Only repeat modes 0, 1 and 2 change the drawable; any other value leaves the current
        // one.
        case 0: repeatButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ic_media_repeat)); break;
        case 1: repeatButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ic_media_repeat_on)); break;
        case 2: repeatButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ic_media_repeat_one_on)); break;
        }
	}

	private void setupListListeners() {
		listView.setDropListener(new DDListView.DropListener() {
			public void onDrop(int fromPosition, int toPosition) {
				dropListener.onDrop(fromPosition, toPosition);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps are ignored until the service is bound and the cursor is open.
				if(cursor == null || cursor.isClosed() || playbackService == null)
					return;

				// start playing the touched song
				cursor.moveToPosition(position);
				playbackService.playSong(cursor.getInt(cursor.getColumnIndex("_id")));
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if(cursor == null || cursor.isClosed())
					return true;
				
				// get the song id for the pressed item
				cursor.moveToPosition(position);
				Integer songId = cursor.getInt(cursor.getColumnIndex("_id"));

				if (songId != null) {
					CheckBox cb = (CheckBox) view.findViewById(R.id.song_checkbox);
					
					if (selectedIds.contains(songId)) {
						cb.setChecked(false);
						// songId is an Integer, so remove(Object) drops the id value rather than
						// the element at that index.
						selectedIds.remove(songId);
					} else {
						cb.setChecked(true);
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
		View view = inflater.inflate(R.layout.queue_view, container, false);

		// get object reference to parent activity
		activity = ((MainActivity) getActivity());
		app = ((UIApplication) activity.getApplicationContext());
		dataStore = app.getPlaybackQueue();
		playerSettings = new AppPreferences(activity);
		loaderProgress = (ProgressBar) view.findViewById(R.id.loader);
		listView = (DDListView) view.findViewById(android.R.id.list);
		emptyView = view.findViewById(R.id.empty);
		playButton = (Button) view.findViewById(R.id.play);
		pauseButton = (Button) view.findViewById(R.id.pause);
		previousButton = (Button) view.findViewById(R.id.previous);
		nextButton = (Button) view.findViewById(R.id.next);
		shuffleButton = (Button) view.findViewById(R.id.shuffle);
		repeatButton = (Button) view.findViewById(R.id.repeat);
		emptyLibraryButton = (Button) view.findViewById(R.id.empty_library_button); 
		seekBar = (SeekBar) view.findViewById(R.id.seekbar);
		durationText = (TextView) view.findViewById(R.id.duration);
		progressText = (TextView) view.findViewById(R.id.progress_time);
		statusMessage = (TextView) view.findViewById(R.id.player_status_message);
		imageLoader = ImageLoader.getInstance();
        imageLoader.init(app.getImageLoaderConfig());

		setupButtonListeners();
		setupListListeners();
		// The adapter and cursor must exist before updateEmptyState, which would otherwise treat
		// the queue as empty.
		initAdapter();

        setHasOptionsMenu(true);
        updateEmptyState();
		return view;
	}
	
	public void startPlaybackService() {
    	// Starting the service before binding keeps it running after this fragment unbinds.
    	activity.startService(new Intent(activity, MusicPlaybackService.class));
    	bindPlaybackService();
	}
	
	@Override
    public void onAttach(Activity activity) {
		// The activity is stored before startPlaybackService, which needs it. The progress thread
		// starts before any views exist; ProgressUpdater swallows the failures of early posts.
		this.activity = (MainActivity)activity;
    	startPlaybackService();
    	startProgressThread();
    	super.onAttach(activity);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.queue_main, menu);
		// Re-syncs the contextual bar with the current selection whenever the options menu is
		// built.
		updateActionMode();
	}

	public void updateActionMode() {
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		
		// A bar is shown only while something is selected and this fragment is the current one;
		// otherwise an open bar is finished. Finishing runs onDestroyActionMode, which clears the
		// selection.
		if(selectedIds.size() > 0 && activity.getCurrentFragment() == activity.getQueueFragment()) {
			if (app.getActionMode() == null)
				app.setActionMode(activity.startSupportActionMode(actionModeCallback));
			
			// The title carries the selected count through the R.string.selected format.
			app.getActionMode().setTitle(activity.getResources().getString(R.string.selected, selectedIds.size()));
		} else if(app.getActionMode() != null)
			app.getActionMode().finish();
	}

	public void selectAll() {
		if(cursor == null)
			return;

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			// The contains check keeps ids unique, so repeated selectAll calls add nothing.
			if (!selectedIds.contains(cursor.getInt(cursor.getColumnIndex("_id"))))
				selectedIds.add(cursor.getInt(cursor.getColumnIndex("_id")));
			cursor.moveToNext();
		}

		updateCheckmarks();
		updateActionMode();
	}

	public void updateEmptyState() {
		boolean empty = true;
		
		// A null or closed cursor counts as empty, and the empty view is shown.
		if(cursor != null && !cursor.isClosed()) {
			// Emptiness is decided from the count read after the requery.
			cursor.requery();
			empty = cursor.getCount() < 1;
		}
		
		listView.setVisibility(empty ? View.GONE : View.VISIBLE);
		emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
	}

	public void updateCheckmarks() {
		// Only rows on screen are updated, with child index i - start. Rows scrolled in later get
		// their state from bindRow. Any failure, such as a null cursor, is logged and skipped.
		try {
			int start = listView.getFirstVisiblePosition();

			for (int i = start, j = listView.getLastVisiblePosition(); i <= j; i++) {
				View view = listView.getChildAt(i - start);

				// get the song id for the visible row
				cursor.moveToPosition(i);
				Integer songId = cursor.getInt(cursor.getColumnIndex("_id"));
				CheckBox cb = (CheckBox) view.findViewById(R.id.song_checkbox);
				ImageView playingIcon = (ImageView) view.findViewById(R.id.playing_icon);
				
				playingIcon.setVisibility((app.getCurrentSong() != null && app.getCurrentSong().getId() == songId) ? View.VISIBLE : View.GONE);
				cb.setChecked(selectedIds.contains(songId));
			}
		} catch (Exception e) {
			Log.e(logTag, "Error updating checkmarks", e);
		}
	}
	
	public void initAdapter() {
		// The queue cursor is handed to the activity to manage, and every id lookup in this
		// fragment reads its _id column. The one from an earlier view is released first.
		if (cursor != null) {
			activity.stopManagingCursor(cursor);
			cursor.close();
		}
		cursor = app.getPlaybackQueue().getQueueCursor(PlaybackQueue.QUEUE);
		activity.startManagingCursor(cursor);

		// The from/to arrays are empty because bindRow fills every view by hand.
		adapter = new QueueAdapter(
				activity,
				R.layout.queue_row,
				cursor,
				new String[] {},
				new int[] {});

		listView.setAdapter(adapter);
	}
			
	public void bindPlaybackService() {
		// Marked bound before the connection arrives, so unbindPlaybackService will unbind even if
		// onServiceConnected has not run yet.
		bound = true;
		activity.bindService(new Intent(activity, MusicPlaybackService.class), serviceConnection, Context.BIND_WAIVE_PRIORITY);
	}
	
	public void unbindPlaybackService() {
		// Resetting bound makes repeated unbind calls do nothing.
		if(bound) {
			if (serviceConnection != null) {
				try {
					activity.unbindService(serviceConnection);
				} catch (Exception e) {
					Log.e(logTag, "Error unbinding playback connection", e);
				}
			}
			
			bound = false;
		}
	}
		
	@Override
	public void onDetach() {
		// The bar is re-synced before the service and thread are released.
		updateActionMode();
		unbindPlaybackService();
		stopProgressThread();
		super.onDetach();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Scrolls to the saved current-song index. The progress views show zero until the next
		// progress post.
		listView.setSelection(playerSettings.getCurrentSongIndex());
		resetProgressViews();
	}
			
	// service connection to control the playback service
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// called when the connection with the service is established
			playbackService = ((MusicPlaybackService.PlaybackBinder) service).getService();
			// State changes refresh the controls and the playing icons; buffer updates read the
			// service's percent rather than the argument.
			playbackService.setListener(new MusicPlaybackService.PlaybackListener() {
				public void onStateChanged(PlayerState newState) {
					updateControls();
					updateCheckmarks();
				}
				
				public void onBufferPercent(int percent) {
					seekBar.setSecondaryProgress(playbackService.getBufferPercent());
				}
			});
			
			if(playWhenBound) {
				// Cleared before the call, so togglePlayPause, now seeing a service, plays instead
				// of binding again.
				playWhenBound = false;
				togglePlayPause();
			}
			
			updateControls();
        }

		public void onServiceDisconnected(ComponentName name) {
			// called when the connection with the service disconnects
			if(playbackService != null) {
				// The listener is detached so the service stops calling back into this fragment.
				playbackService.setListener(null);
				playbackService = null;
			}
		}
	};
	
	/**
	 * Carries a percent computed on the progress thread. The time texts are read from the service
	 * when run() executes, and any failure, such as a service disconnected in the meantime, is
	 * ignored.
	 */
	class ProgressUpdater implements Runnable {
		final Float progress;
		
		ProgressUpdater(Float p) {
			progress = p;
		}
		
		public void run() {
			try {
				seekBar.setProgress(progress.intValue());
				durationText.setText(TimeFormatter.formatTime(playbackService.getDuration()));
				progressText.setText(TimeFormatter.formatTime(playbackService.getPosition()));
			} catch (Exception e) {}
		}
    }
	
	/**
	 * Binds each queue row by hand in bindRow, reading columns by name from the queue cursor.
	 */
	class QueueAdapter extends SimpleCursorAdapter {
		protected int layoutResId = 0;

		public QueueAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
			super(context, layout, c, from, to);
			layoutResId = layout;
		}

		protected void bindRow(Cursor c, View row) {
			// get data from the cursor
			String songTitle = (c.getPosition() + 1) + " - " + c.getString(c.getColumnIndex("title"));
			Integer songId = c.getInt(c.getColumnIndex("_id"));
			Integer albumId = c.getInt(c.getColumnIndex("album_id"));
			String duration = c.getString(c.getColumnIndex("length"));
			String artist = c.getString(c.getColumnIndex("artist_name"));
			String url = c.getString(c.getColumnIndex("song_uri"));

			// get references to the views
			TextView title = (TextView) row.findViewById(R.id.song_title);
			CheckBox checkbox = (CheckBox) row.findViewById(R.id.song_checkbox);
			ImageView playingIcon = (ImageView) row.findViewById(R.id.playing_icon);
			TextView durationText = (TextView) row.findViewById(R.id.song_duration);
			TextView artistText = (TextView) row.findViewById(R.id.artist);
			View streamView = row.findViewById(R.id.song_stream);
			View checkboxHandle = row.findViewById(R.id.checkbox_handle);

			boolean isCurrentSong = app.getCurrentSong() != null && app.getCurrentSong().getId() == songId;

			if (isCurrentSong) {
				playingIcon.setVisibility(View.VISIBLE);
			} else {
				playingIcon.setVisibility(View.GONE);
			}
			
			title.setText(songTitle);
			artistText.setText(artist);
			durationText.setText(duration);

			// The stream marker shows only for URLs other than content: URIs, and the artist line
			// only when there is an artist.
			streamView.setVisibility((url != null && !url.startsWith("content:")) ? View.VISIBLE : View.GONE);

			if(artist == null) {
				artistText.setVisibility(View.GONE);
			} else {
				artistText.setVisibility((artist != null && artist.length() > 0) ? View.VISIBLE : View.GONE);
			}
			
			checkbox.setChecked(selectedIds.contains(songId));
			// A new listener is set on each bind because rows are recycled and must act on the id
			// now shown.
			checkboxHandle.setOnClickListener(new CheckBoxClickListener(songId, checkbox));
			// Album art is loaded asynchronously from the media store albumart URI with the album
			// id appended; album 7 gives ".../albumart/7". The row spinner shows until the load
			// ends.
			imageLoader.displayImage(ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId).toString(), (ImageView)row.findViewById(R.id.art), 
				new AlbumArtLoadingListener((ProgressBar)row.findViewById(R.id.spinner)));
		}

		/**
		 * Class and methods to handle listening for async album art
		 * load events.
		 */
		class AlbumArtLoadingListener extends SimpleImageLoadingListener {
			/**
			 * Spinner in the row whose art is loading; it is hidden on both success and failure.
			 */
			final ProgressBar spinner;
			
			AlbumArtLoadingListener(ProgressBar s) {
				spinner = s;
			}
			
			@Override
	        public void onLoadingStarted(String imageUri, View view) {
	        	spinner.setVisibility(View.VISIBLE);
	        }
			
			@Override
	        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				spinner.setVisibility(View.GONE);
	        }
			
			@Override
	        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				spinner.setVisibility(View.GONE);
	        }
		}

		/**
		 * Handles checkbox click events.
		 */
		class CheckBoxClickListener implements View.OnClickListener {
			final Integer songId;
			final CheckBox checkBox;
			
			CheckBoxClickListener(Integer id, CheckBox cb) {
				songId = id;
				checkBox = cb;
			}
			
			/**
			 * Toggles this song's id in the shared selection, the same way a long-press does, then
			 * re-syncs the contextual bar.
			 */
			public void onClick(View v) {
				if (selectedIds.contains(songId)) {
					checkBox.setChecked(false);
					selectedIds.remove(songId);
				} else {
					checkBox.setChecked(true);
					selectedIds.add(songId);
				}

				updateActionMode();
			}
		}

		@Override
		public void bindView(View row, Context context, Cursor c) {
			bindRow(c, row);
		}

		@Override
		public View newView(Context context, Cursor c, ViewGroup parent) {
			// getCursor() is already at the row being created. CursorAdapter then calls bindView
			// on the same row, so a new row is bound twice.
			Cursor adapterCursor = getCursor();
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(layoutResId, parent, false);

			bindRow(adapterCursor, view);
			return view;
		}
	}
}
