/*
 * Shows the user's saved favorite movies in a grid and opens a movie's detail screen on tap.
 * onCreateView calls AdScheduler, sizes the grid, creates the adapter in favorites mode once per
 * instance and starts in the progress state. On each onResume and on the retry button, refreshData
 * starts a LoadFavoritesTask that reads MovieRepository.getFavorites off the main thread and then
 * fills the adapter or shows the empty message. setViewState switches among the progress, list and
 * empty containers, which onCreateView must find first. The Search menu item opens FrmCategory in
 * search mode.
 */
package com.RenleNor.MP3MusicDownloader.MovieShowBox.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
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
import com.RenleNor.MP3MusicDownloader.MovieShowBox.model.MovieDetailSource;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.model.MovieRepository;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.util.AppLog;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.util.GridColumnCalculator;
import com.RenleNor.MP3MusicDownloader.helpers.AdScheduler;
import com.RenleNor.MP3MusicDownloader.MovieShowBox.ui.adapter.MovieAdapter;

import java.util.ArrayList;

/**
 * Grid of saved favorite movies, reloaded from the repository on every onResume() call.
 */
public class FavoritesFragment extends Fragment{

	protected ArrayList<MovieDetailSource> items;

	public GridView gridView;
	protected MovieAdapter adapter;
	protected int pageIndex = 0;
	View listContainer, progressContainer, emptyContainer;
	TextView emptyText;
	Button retryButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.log("FrmFavority", "onCreateView");
        
		final View v = inflater.inflate(R.layout.frm_category, container, false);

        // Runs each time the view is created, so it runs again when the view is rebuilt; whether
        // an ad appears is decided by AdScheduler.
        AdScheduler.showAd(getActivity());
        
		gridView = (GridView) v.findViewById(R.id.myGrid);

        Configuration config = getResources().getConfiguration();
		// Uses the movie column count, which can differ from the downloads grid; spacing and
		// padding follow the same half-vertical scheme as there.
		gridView.setNumColumns(GridColumnCalculator.getMovieColumns(config, getActivity()));
		int padding = GridColumnCalculator.getSpacing(config, getActivity());
		gridView.setVerticalSpacing(padding);
		gridView.setHorizontalSpacing(padding);
		gridView.setPadding(padding, padding / 2, padding, padding / 2);

		listContainer = v.findViewById(R.id.listContainer);
        progressContainer= v.findViewById(R.id.progressContainer);
        emptyContainer=v.findViewById(R.id.emptyContainer);
        emptyText=(TextView) v.findViewById(R.id.internalEmpty);
        retryButton=(Button) v.findViewById(R.id.bnt_tryagain);
        // Retry puts the spinner back before loading, so the user sees progress until showResults
        // picks the list or the empty view.
        retryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setViewState(false, false);
				refreshData();
			}
		});
        
		gridView.setOnItemClickListener(itemClickListener);

		// The adapter is created once per instance and put in favorites mode; a recreated view reuses it
		// with its items.
		if (items == null) {
			items = new ArrayList<MovieDetailSource>();
			adapter = new MovieAdapter(getActivity(), items);
			adapter.setMode(MovieAdapter.MODE_FAVORITES);
		}

		gridView.setAdapter(adapter);
		setHasOptionsMenu(true);
		
		setViewState(false, false);
		return v;
	}

	class LoadFavoritesTask extends AsyncTask<String, Void, ArrayList<MovieDetailSource>> {

		@Override
		protected ArrayList<MovieDetailSource> doInBackground(String... params) {
			return loadFavorites(params);
		}

		@Override
		protected void onPostExecute(ArrayList<MovieDetailSource> items) {
			showResults(items);
		}
		
		protected ArrayList<MovieDetailSource> loadFavorites(String... params) {
			// Runs on the background thread; a null or empty result ends in the empty message.
			return MovieRepository.getFavorites(getActivity());
		}
		
		protected void showResults(final ArrayList<MovieDetailSource> items) {
			// The adapter's contents are replaced on each load, so a movie removed from favorites
			// elsewhere disappears on the next resume.
			if (items != null && items.size() > 0) {
				adapter.clear();
				adapter.addItems(items);
				showLoaded();
			} else {
				showEmptyMessage();
			}
			super.onPostExecute(items);
		}
	};
	
    public void showLoaded(){
        AppLog.log("FrmFavority", "loadDone");
        setViewState(true, false);
    }
    
	/**
	 * Exactly one container ends up visible: progress when loadDone is false, otherwise the empty
	 * view or the list according to isEmpty.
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
		// Matched by this exact title in onOptionsItemSelected, since the item has no id.
		MenuItem item = menu.add("Search");
		item.setIcon(R.drawable.ic_action_search);
		MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getTitle().toString().equals("Search")) {
            // Opens FrmCategory as a search screen, with Search set to true, the name Search and
            // an empty Key.
            Intent intent = new Intent(getActivity(), FrmCategory.class);
            intent.putExtra("Search", true);
            intent.putExtra("Name", "Search");
            intent.putExtra("Key", "");
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
	}

	public void showEmptyMessage() {
		emptyText.setText("You have no item favorites !");
		setViewState(true, true);
	}

	public void refreshData() {
        AppLog.log("FrmFavority", "threadRefreshData");
        new LoadFavoritesTask().execute();
	}	
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	Log.v("Grid3", "onConfigurationChanged=");
    	
		// Only the column count follows the new configuration; spacing and padding keep their
		// earlier values.
		gridView.setNumColumns(GridColumnCalculator.getMovieColumns(newConfig, getActivity()));
    	
    	super.onConfigurationChanged(newConfig);
    }
    
	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// If getMovie returns null, the detail screen still starts, but with none of the movie
			// extras.
			MovieDetailSource movie = adapter.getMovie(position);
	        Intent intent = new Intent(getActivity(), FrmMovieDetail.class);
	        if (movie != null) {
		        intent.putExtra("ID", movie.id);
		        intent.putExtra("Name", movie.name);
		        intent.putExtra("Server", movie.server);
		        intent.putExtra("Image", movie.image);
	        }
	        startActivity(intent);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume so that favorites added or removed on other screens show up
		// here.
		refreshData();
	}
}
