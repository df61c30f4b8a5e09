/*
 * Lists saved feeds from the playback queue store below a search header. Tapping the header
 * expands search, and tapping a feed row opens FeedActivity with that feed's id and title. The
 * cursor is loaded once in onCreateView and requeried by refreshCursor, which also hides the
 * loading view. The action mode callback inflates a context menu but handles none of its items,
 * and its destroy step refreshes and clears the shared action mode.
 */
package com.RenleNor.MP3MusicDownloader.TinyMusic.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.RenleNor.MP3MusicDownloader.R;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.UIApplication;
import com.RenleNor.MP3MusicDownloader.TinyMusic.FeedActivity;
import com.RenleNor.MP3MusicDownloader.TinyMusic.MainActivity;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.AppPreferences;
import com.RenleNor.MP3MusicDownloader.TinyMusic.data.PlaybackQueue;

public class SearchFeedFragment extends Fragment {
	
	private static final String TAG = SearchFeedFragment.class.getName();
	
	// adapter items
	private ListView feedList;
	private FeedAdapter adapter;
	private View emptyView;
	private View headerView;
	private Cursor cursor;
	private View loadingView;
	// other
	private UIApplication app;
	private MainActivity activity;
	private PlaybackQueue songStore;
	private AppPreferences prefs;
	private Handler handler = new Handler();	
	/**
	 * No item is handled, so onActionItemClicked always returns false.
	 */
	private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.search_context, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			boolean handled = true;

			switch (item.getItemId()) {
			default:
				handled = false;
				break;
			}

			return handled;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Requeries the list and clears the shared mode reference, so a later mode can start.
			refreshCursor();
			app.setActionMode(null);
		}
	};
	
    private void setupListeners() {
    	feedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent;
				
				// The header view takes list position 0, so positions shift down by one: a tap at
				// 1 reads cursor row 0. A header tap becomes -1 and is ignored here, because the
				// header has its own click listener.
				position = position - 1;
				if (position > -1 && position < cursor.getCount()) {
					cursor.moveToPosition(position);
					intent = new Intent(activity, FeedActivity.class);
					intent.putExtra("feed_id", cursor.getInt(cursor.getColumnIndex("_id")));
					intent.putExtra("feed_title", cursor.getString(cursor.getColumnIndex("title")));
					activity.startActivity(intent);
				}
			}
		});
    	
    	headerView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				activity.expandSearch();
			}
    	});
    }
    
    /**
     * Releases any earlier cursor before the activity starts managing the new one for the current
     * view.
     */
    private void loadCursor() {
		if (cursor != null) {
			activity.stopManagingCursor(cursor);
			cursor.close();
		}
		cursor = songStore.getFeedsCursor();
		activity.startManagingCursor(cursor);
		
		adapter = new FeedAdapter(activity, 
				R.layout.feed_row, 
				cursor, 
				new String[] {}, 
				new int[] {});
			
		feedList.setAdapter(adapter);
    }
    
    class FeedAdapter extends SimpleCursorAdapter {
		
		protected int layoutRes;
		
		public FeedAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
			super(context, layout, c, from, to);
			layoutRes = layout;
		}
		
		protected void bindTitle(Cursor cursor, View view) {
			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(cursor.getString(cursor.getColumnIndex("title")));
		}
		
		public void bindView(View view, Context context, Cursor cursor) {
			bindTitle(cursor, view);
		}

		/**
		 * Inflates the layout passed to the constructor and binds the title at once from the given
		 * cursor.
		 */
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater;
			View view;
			
			inflater = LayoutInflater.from(context);
			view = inflater.inflate(layoutRes, parent, false);
			bindTitle(cursor, view);
			
			return view;
		}
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view;
    	
    	view = inflater.inflate(R.layout.search_feed_view, container, false);
    	activity = (MainActivity) getActivity();
		app = (UIApplication) activity.getApplicationContext();
		songStore = app.getPlaybackQueue();
		prefs = new AppPreferences(app);
		
		loadingView = view.findViewById(R.id.loader);
		emptyView = view.findViewById(R.id.empty);
		
		feedList = (ListView) view.findViewById(R.id.feed_list);

		// create a header view
		headerView = inflater.inflate(R.layout.search_header, null, false);
		feedList.addHeaderView(headerView);
		
		setupListeners();
		loadCursor();
		refreshCursor();
		setHasOptionsMenu(true);
    	
    	return view;
    }
    
    /**
     * Requeries the feed cursor if one exists, then hides the loading view whether or not the
     * requery ran.
     */
    public void refreshCursor() {
		if (cursor != null) {
			cursor.requery();
		}
		
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}
    
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.feeds_main, menu);
	}


}
